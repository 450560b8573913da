/*
 * Opens the camera in onResume, or asks for the permission first, and starts the preview in
 * startPreview once both the camera and the surface exist. Each frame comes through a one-shot
 * callback, so at most one decode is pending at a time. onPreviewFrame posts the frame to a
 * HandlerThread made in onResume, and the text or null comes back to onDecoded on the UI thread.
 * onDecoded either asks for the next frame or finishes with the result. onPause closes the camera
 * and quits the thread, and the next onResume builds both again.
 */
package com.valdevio.im.activity.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.util.QRcodeManager;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: shows the camera and decodes its preview frames, one at a time off the main thread,
 * until one holds a QR code; its text goes to QRcodeManager.action and the screen closes. The
 * optional extra "title" replaces the title.
 */
public class QRScanActivity extends ActivityBase implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String PARAME_KEY_TITLE = "title";
    private static final int REQUEST_CODE_CAMERA = 1;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Only decode, on the decode thread, uses the reader; init limits it to QR codes.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        init();
    }

    @Override
    public void init() {
        super.init();
        tb_bopbar.setShowMenu(false);
        String title = getIntent().getStringExtra(PARAME_KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            tb_bopbar.setTitle(title);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        surfaceHolder = ((SurfaceView) findViewById(R.id.qrscan_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh thread each time, because onPause quits the previous one and a quit
        // HandlerThread can't be started again.
        decodeThread = new HandlerThread("QRScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult; an empty grantResults, as from a
            // cancelled request, counts as a denial there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showToast(R.string.tips_qrscan_no_camera);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        // The camera is closed first so no new frame gets posted; quit drops decodes still queued.
        decodeThread.quit();
    }

    private void openCamera() {
        // Guards against a second open when both onResume and the permission result call this.
        if (camera == null) {
            try {
                // Camera.open returns null without a back camera and throws when the camera is
                // busy; both end in the toast below.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                showToast(R.string.tips_qrscan_no_camera);
                finish();
                return;
            }
            // Turns only what is shown; the bytes given to onPreviewFrame keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            startPreview();
        }
    }

    /**
     * Starts once both the camera and the surface are there, and asks for the first frame.
     */
    private void startPreview() {
        // Called from openCamera and surfaceCreated, so whichever happens second finds both ready;
        // a failed setPreviewDisplay is only logged.
        if (camera != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears the pending one-shot callback before release so no frame is delivered to a
            // released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // surfaceCreated runs startPreview again when the surface comes back.
            camera.stopPreview();
        }
    }

    /**
     * A preview frame (NV21, whose first width x height bytes are the brightness) is decoded on the
     * decode thread; without a code there the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The luminance source below needs the frame's size, e.g. 1280 x 720.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Camera calls and finish happen back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        // Crops nothing (left 0, top 0, full width and height) and doesn't mirror; for 1280 x 720
        // it reads the first 921,600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs after each attempt, found or not, so the next frame starts fresh.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // A result can arrive after finish has been called, and is then dropped.
        if (isFinishing()) {
            return;
        }
        if (text == null) {
            // camera is null after onPause, so no new frame is asked for then.
            if (camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
        } else {
            playVibrate();
            // Stops the camera before the text is handled and the screen closes.
            closeCamera();
            QRcodeManager.action(this, text);
            finish();
        }
    }
}
