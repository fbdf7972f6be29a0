/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause, while the preview surface arrives separately through the holder callbacks; preview
 * starts only once both exist, whichever arrives last calling startPreview. Each preview frame is
 * decoded with zxing. The first success releases the camera and finishes with the text under
 * "result" and RESULT_OK, and the back button finishes with RESULT_CANCELED.
 */
package com.talnetra.luoyang.tianxia.teacherapp.menu3;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;

import java.io.IOException;

//扫一扫: 相机预览的每一帧用zxing解二维码, 扫到后以"result"返回
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Camera camera;
    SurfaceHolder holder;
    /**
     * Tracks surface lifetime so onResume knows whether it can start preview now or must wait for
     * surfaceCreated.
     */
    boolean hasSurface;
    QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
        ((ImageView) findViewById(R.id.capture_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opening throws RuntimeException when the camera cannot be opened; camera then stays
            // null, so no preview starts and no frames arrive.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtil.showToast(this, "无法打开相机", Toast.LENGTH_SHORT);
            return;
        }
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is freed while the screen is in the
        // background.
        releaseCamera();
        super.onPause();
    }

    void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no further frames reach onPreviewFrame
            // once the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null marks the released state that onPreviewFrame and surfaceCreated check.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame delivered after release is dropped.
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Released before finishing so no later frame decodes a second result.
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //解一帧NV21数据(只用Y平面), 没有二维码时返回null
    String decode(byte[] data, int width, int height) {
        // The luminance plane needs width*height bytes, e.g. 640x480 needs 307200; a shorter
        // buffer returns null.
        if (data == null || data.length < width * height) {
            return null;
        }
        try {
            // Uses the whole frame from offset 0,0, not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset in finally clears reader state between frames, on success and failure alike.
            reader.reset();
        }
    }
}
