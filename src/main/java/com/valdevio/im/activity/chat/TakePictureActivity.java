/*
 * Shows the picture stored at the path given in the "filepath" extra. Any top-bar key returns that
 * same path to the caller under the "filename" key with RESULT_OK.
 */
package com.valdevio.im.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.util.FileUtils;

public class TakePictureActivity extends ImActivityBase {

    /**存储抓取的图片的路径*/
    public static final String PARAME_KEY_FILEPATH = "filepath";

    private String filePath;
    private ImageView iv_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);

        this.init();
    }
    @Override
    public void init() {
        super.init();

        filePath = this.getIntent().getStringExtra(PARAME_KEY_FILEPATH);
        iv_pic = (ImageView) findViewById(R.id.take_picture_image);

        // If loading fails, the error is only printed and the view stays empty. The path is still
        // returned when the user confirms.
        try {
            Bitmap pic = FileUtils.getInstance().getBitmap(filePath, 960, 960);
            iv_pic.setImageBitmap(pic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {

        Intent intent = new Intent();
        intent.putExtra("filename", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
