package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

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
            ((ImageView) findViewById(R.id.qrcode_img)).setImageBitmap(QrCodeUtil.addLogo(
                    QrCodeUtil.encodeQrCode(phone, 600), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)));
        } catch (Exception e) {
            ToastUtil.showToast(this, "二维码生成失败", 0);
        }
    }
}
