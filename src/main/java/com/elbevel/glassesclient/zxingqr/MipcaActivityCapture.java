/*
 * Scans QR codes from the camera preview. The surface callbacks open the camera when the surface
 * exists and release it when it goes away. Each preview frame is decoded until one yields
 * digits-dash-digits text. On that match the camera is released, QrOrderActivity starts with the
 * text as the qrString extra, and this screen finishes.
 */
package com.elbevel.glassesclient.zxingqr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览，逐帧解码；店内商品码"体验店id-商品id"交给QrOrderActivity
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * Non-null only between surfaceCreated and closeCamera; closeCamera nulls it, so a second
     * release is skipped.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Tinting is set up only on API 19 and later; SystemBarTintManager itself applies the
        // color only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The no-argument open uses the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rotates only the on-screen preview, for portrait; frames passed to onPreviewFrame keep
        // the sensor orientation.
        camera.setDisplayOrientation(90);
        // Frames arrive on the thread that opened the camera, here the main thread, so decoding
        // runs there.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching onPreviewFrame once the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 一帧预览（NV21）：取亮度平面解码，解不出则等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The parameter camera shadows the field, which may already be null after closeCamera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Taking width x height from offset 0 reads only the Y plane at the start of the NV21
        // buffer; for 640x480 that is the first 307200 bytes, and the chroma after them is
        // ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String qrString;
        try {
            // Any ReaderException means no code was read in this frame, and the scan waits for the
            // next one.
            qrString = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        }
        // The whole text must match: "12-345" passes, while "12-", "a-1" or a URL are ignored and
        // scanning continues.
        if (!qrString.matches("\\d+-\\d+")) {
            return;
        }
        // Releasing first frees the camera and stops later frames from starting a second
        // QrOrderActivity.
        closeCamera();
        startActivity(new Intent(this, QrOrderActivity.class).putExtra("qrString", qrString));
        finish();
    }
}
