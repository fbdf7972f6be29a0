/*
 * Loads bitmaps by address through a memory map, a file cache in the given directory and a network
 * fallback. loadImage answers a memory hit synchronously; on a miss it returns null and starts a
 * thread that runs load, stores the result in the map and posts the callback to the main thread.
 * The map is guarded by its own lock because worker threads write it while the caller reads it.
 */
package com.talnetra.luoyang.tianxia.teacherapp.huanxin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像加载：内存缓存命中直接返回，否则在后台从缓存目录或网络加载，完成后在主线程回调
 */
public class ImageLoader {

	public interface ImageLoadCallback {
		void onImageLoaded(ImageView imageView, Bitmap bitmap);
	}

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File dir;

	public ImageLoader(Context context, String dir) {
		this.dir = new File(dir);
	}

	/**
	 * The callback fires only for a miss that loads successfully, never for a hit. A repeated miss
	 * while a load is running starts another thread, since only finished bitmaps enter the map.
	 */
	public Bitmap loadImage(final ImageView imageView, final String url, final ImageLoadCallback callback) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(imageView, bitmap);
					}
				});
			}
		}).start();
		return null;
	}

	private Bitmap load(String url) {
		// The cache file is named by the address's hash code in decimal, so the same address
		// always maps to the same file.
		File file = new File(dir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies until read returns zero or less, collecting the whole body in memory first.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// Disk-write failures are swallowed; the bitmap is still decoded from the bytes in
			// memory.
			try {
				dir.mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (Exception ignored) {
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
