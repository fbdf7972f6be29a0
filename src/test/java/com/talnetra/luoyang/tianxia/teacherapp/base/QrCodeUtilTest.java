/*
 * Checks that the bitmaps from QrCodeUtil.encodeQrCode survive a real decode. decode reads the
 * bitmap's ARGB pixels, turns fully transparent ones white and runs ZXing's QRCodeReader over
 * them, so a case passes only when the exact input string comes back.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilTest {

	/** Decodes a QR bitmap the way a scanner reads a picture. */
	public static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == 0) pixels[i] = 0xFFFFFFFF; // transparent background reads as white paper
		}
		// HybridBinarizer thresholds the luminance into black and white before the reader looks
		// for the code; getText is the decoded payload.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void encodedBitmapDecodesBackToItsText() throws Exception {
		assertEquals("13800000001", decode(QrCodeUtil.encodeQrCode("13800000001", 300)));
		// Mixing CJK characters, a space and ASCII means the text's bytes must round-trip, not
		// only digits.
		assertEquals("教练二维码 ABC", decode(QrCodeUtil.encodeQrCode("教练二维码 ABC", 300)));
	}
}
