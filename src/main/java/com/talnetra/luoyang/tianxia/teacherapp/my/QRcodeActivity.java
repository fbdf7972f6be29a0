/*
 * Shows the coach's phone number, read from LoginL under "id", and a 600-pixel QR code encoding it
 * with the app icon in the centre. Any exception while building the image shows a toast and leaves
 * the image view as laid out.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.QrCodeUtil;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;

//我的二维码：教练手机号（LoginL "id"）生成的二维码，中间加应用图标
public class QRcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode);
        findViewById(R.id.qrcode_back).setOnClickListener(v -> finish());
        String phone = getSharedPreferences("LoginL", MODE_PRIVATE).getString("id", "");
        ((TextView) findViewById(R.id.qrcode_phone)).setText(phone);
        try {
            // addLogo scales the logo to 1/5 of the code, more than the default error correction restores:
            // a transparent margin halves the icon so the code still reads
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // The logo is twice the icon's size and starts fully transparent; e.g. a 96x96 icon
            // gives a 192x192 logo.
            Bitmap logo = Bitmap.createBitmap(icon.getWidth() * 2, icon.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // Drawing at half the icon size, e.g. 48,48 for 96x96, centres the icon with a
            // transparent border as wide as half the icon.
            new Canvas(logo).drawBitmap(icon, icon.getWidth() / 2f, icon.getHeight() / 2f, null);
            ((ImageView) findViewById(R.id.qrcode_img)).setImageBitmap(QrCodeUtil.addLogo(QrCodeUtil.encodeQrCode(phone, 600), logo));
        } catch (Exception e) {
            ToastUtil.showToast(this, "二维码生成失败", Toast.LENGTH_SHORT);
        }
    }
}
