/*
 * Renders text as a QR code bitmap with ZXing and can stamp a logo into its centre. encodeQrCode
 * turns the module matrix into ARGB pixels. addLogo draws a QR bitmap onto a new bitmap and places
 * a logo on top, scaled to a fifth of the code's width.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;
import java.util.Map;

public final class QrCodeUtil {
	private static final int BLACK = 0xFF000000;
	/**
	 * 将传入的String内容生成一张二维码位图
	 *
	 * @param contents 需要生成二维码内容
	 * @param widthAndHeight 需要生成二维码的大小（像素）
	 * @return 指定宽高的二维码图片
	 */
	public static Bitmap encodeQrCode(String contents, int widthAndHeight)
			throws WriterException {
		// 配置参数
		Map<EncodeHintType, Object> hints = new Hashtable<>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 图像数据转换，使用了矩阵转换
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, widthAndHeight,
				widthAndHeight, hints);
		// The sizes are read back from the matrix instead of reusing the argument.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 下面这里按照二维码的算法，逐个生成二维码的图片，
		// 两个for循环是图片横列扫描的结果
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only set modules are written; all other pixels stay 0, which in ARGB is fully
				// transparent, not white.
				if (matrix.get(x, y)) {
					pixels[y * width + x] = BLACK;
				}

			}
		}
		// 生成二维码图片的格式，使用ARGB_8888
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because pixels is laid out row by row at index y * width + x.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 在二维码中间添加Logo图案
	 * @param qrBitmap 二维码图片
	 * @param logoBitmap logo图片
	 * @return 添加了Logo的二维码图片
	 */
	public static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
		int qrBitmapWidth = 0;              
		int qrBitmapHeight = 0;             
		int logoBitmapWidth = 0;            
		int logoBitmapHeight = 0;           

		// A missing or empty QR bitmap yields null, while a missing or empty logo returns the QR
		// bitmap itself rather than a new one.
		if (qrBitmap == null) {
			return null;
		}  
		if (logoBitmap == null) {
			return qrBitmap;
		}
		qrBitmapWidth = qrBitmap.getWidth();
		qrBitmapHeight = qrBitmap.getHeight();
		logoBitmapWidth = logoBitmap.getWidth();
		logoBitmapHeight = logoBitmap.getHeight();
		if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
			return null;
		}
		if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
			return qrBitmap;
		}
		// logo缩放为二维码宽度的五分之一
		float sx = qrBitmapWidth * 1.0f / 5.0f / logoBitmapWidth;
		Bitmap bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(qrBitmap, 0, 0, null);
			// The logo is drawn centred at full size and the scale about the centre shrinks it: a
			// 500 px code and a 200 px logo give sx 0.5, so the logo drawn from 150 to 350 lands
			// on 200 to 300, 100 px wide. The height uses the same factor.
			canvas.scale(sx, sx, qrBitmapWidth / 2, qrBitmapHeight / 2);
			canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {        
			bitmap = null;          
			e.getStackTrace();
		}
		return bitmap;
	}
}
