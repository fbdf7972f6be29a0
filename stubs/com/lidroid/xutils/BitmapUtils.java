// Stands in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image over HTTP and sets it on an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    /**
     * The cache is in memory only, holds at most 64 bitmaps counted per entry, and is shared by
     * all instances; xUtils also keeps a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);
    private static final Map<ImageView, String> WANTED = Collections.synchronizedMap(new WeakHashMap<>());

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, String uri) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        // URLs pass through HttpUtils.rewrite, so the api.server property changes where images are
        // loaded from; xUtils loads the given URI unchanged.
        final String url = HttpUtils.rewrite(uri);
        WANTED.put(view, url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUtils.POOL.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                byte[] bytes;
                try (InputStream in = c.getInputStream()) {
                    bytes = in.readAllBytes();
                } finally {
                    c.disconnect();
                }
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    main.post(() -> {
                        CACHE.put(url, bitmap);
                        if (url.equals(WANTED.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception ignored) {
                // a failing url leaves the view as it is
            }
        });
    }
}
