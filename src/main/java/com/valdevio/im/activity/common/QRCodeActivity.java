package com.valdevio.im.activity.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.zxing.encoding.EncodingHandler;

/**
 * 二维码
 */
public class QRCodeActivity extends ActivityBase {

    /**
     * Text to encode. A null or empty value shows a toast instead of a code.
     */
    public static final String PARAME_KEY_CODESTRING = "codeString";

    private ImageView iv_qrcode;
    private String codeString;
    private int codeSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        init();
    }

    @Override
    public void init() {
        super.init();
        // The code bitmap is square, with this many pixels per side, taken from a dimension
        // resource.
        this.codeSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        this.codeString = getIntent().getStringExtra(PARAME_KEY_CODESTRING);
        this.iv_qrcode = (ImageView) findViewById(R.id.qrcode_image);
        buildQRCode();

    }

    private void buildQRCode() {
        if (codeString != null && !codeString.equals("")) {
            try {
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
                        codeString, codeSize);
                iv_qrcode.setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            showToast("Text can not be empty");
        }
    }
}
