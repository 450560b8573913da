/*
 * Lets the user crop the picture named by the starting intent's data, and writes the result to the
 * intent's output Uri. init decodes a downsampled bitmap; if that fails it cancels and finishes,
 * otherwise it puts a CropView into the container. The view maps the bitmap into itself with one
 * matrix and keeps the frame in view coordinates. Tapping the save button calls save, which asks
 * the view for the frame in bitmap pixels, cuts and optionally scales that region, compresses it
 * and finishes. save depends on the bitmap and cropView that init sets.
 */
package com.valdevio.im.widget.wavefar.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.R;
import com.valdevio.im.widget.topBar.TopBarBtnItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: shows the picture of the intent's data with a crop frame of the asked aspect
 * (aspectX:aspectY) that can be moved, and resized at its corners. Saving cuts the framed part,
 * scales it to outputX x outputY (when scale is set), writes it in outputFormat to the "output"
 * Uri and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class CropImageEx extends NoSearchActivity {

    /** The picture is decoded at most this many pixels on its longer side. */
    private static final int MAX_DECODE_SIDE = 2048;
    /**
     * The key given to the save button, matched again in onTopbarBtnClick.
     */
    private static final int BTN_KEY_SAVE = 1;

    /**
     * The decoded picture. It is shared with CropView for drawing and is the source that save cuts
     * from.
     */
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        init();
    }

    @Override
    public void init() {
        super.init();
        tb_bopbar.setShowMenu(false);
        tb_bopbar.addRightBtn(new TopBarBtnItem(BTN_KEY_SAVE, getString(R.string.btn_save)));
        // A null result (no data Uri or a read failure) ends the screen as cancelled, and the
        // return keeps the crop view from being built.
        bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        // Missing aspect extras arrive as 0, which CropView treats as a frame of free shape.
        cropView = new CropView(this, bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        ((ViewGroup) findViewById(R.id.crop_image_container)).addView(cropView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Decodes the picture, sampled down so its longer side is at most MAX_DECODE_SIDE.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so the stream is opened a second time for the
            // real decode, because the first one has been read through.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For a 5000x3000 picture, 5000
            // and 2500 exceed 2048 but 1250 does not, so it ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        if (key == BTN_KEY_SAVE) {
            save();
        }
    }

    @Override
    public void onTopbarBack() {
        setResult(RESULT_CANCELED);
        super.onTopbarBack();
    }

    private void save() {
        Intent intent = getIntent();
        try {
            Rect crop = cropView.getCropRect();
            // The rectangle is already in bitmap pixels and clamped to the bitmap by getCropRect.
            Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
            int outputX = intent.getIntExtra("outputX", 0);
            int outputY = intent.getIntExtra("outputY", 0);
            // Scaling is on unless "scale" is false, and it needs both output sizes to be
            // positive.
            if (intent.getBooleanExtra("scale", true) && outputX > 0 && outputY > 0) {
                cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            String formatName = intent.getStringExtra("outputFormat");
            if (formatName != null) {
                // valueOf takes the enum constant's exact name, such as "PNG".
                format = Bitmap.CompressFormat.valueOf(formatName);
            }
            Uri output = intent.getParcelableExtra("output");
            OutputStream out = getContentResolver().openOutputStream(output);
            // Quality 90 applies to lossy formats such as JPEG; PNG is lossless and ignores it.
            cropped.compress(format, 90, out);
            out.close();
            // The result carries the output Uri as its data.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open or write reports cancelled, and the screen finishes in both cases.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The picture, fitted into the view, with the crop frame over it; outside the frame it is
     * dimmed. The frame starts as the largest one of the aspect, centred.
     */
    static class CropView extends View {

        private final Bitmap bitmap;
        /**
         * The width-to-height ratio the frame must keep; 0 lets the frame take any shape.
         */
        private final float aspect;
        /**
         * Maps bitmap pixels to view coordinates; its inverse is used in getCropRect.
         */
        private final Matrix matrix = new Matrix();
        /** Where the picture is drawn, and the frame, in view coordinates. */
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The distance in px, from 24 dp, within which a press counts as grabbing a corner.
         */
        private final float touchSize;
        private final float minSize;
        /**
         * The previous touch position, used to get the move delta on each move event.
         */
        private float lastX, lastY;
        /** Moving the frame, or resizing it with the opposite corner (anchor) fixed. */
        private boolean moving, resizing;
        private float anchorX, anchorY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            // For example, 4:3 gives about 1.333, and any non-positive part gives 0.
            this.aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
            float density = getResources().getDisplayMetrics().density;
            touchSize = 24 * density;
            minSize = 32 * density;
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // CENTER scales with the aspect kept and centres the result. A 1000x500 bitmap in a
            // 500x800 view scales by 0.5 to 500x250, with its top at 275.
            matrix.setRectToRect(new RectF(imageRect), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.mapRect(imageRect);
            float width = imageRect.width();
            float height = imageRect.height();
            if (aspect > 0) {
                // Cuts the wider or taller side to fit the ratio. With aspect 1 and a 500x250
                // image area, 2 > 1, so the width becomes 250 and the frame is a centred 250x250
                // square.
                if (width / height > aspect) {
                    width = height * aspect;
                } else {
                    height = width / aspect;
                }
            }
            cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                    imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            // These four strips cover everything outside the frame: top and bottom span the full
            // width, and left and right fill the frame's height between them.
            canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    moving = resizing = false;
                    // The corners are ordered top-left, top-right, bottom-left, bottom-right, so
                    // index 3 - i is the diagonally opposite corner (0 with 3, 1 with 2), which
                    // becomes the fixed anchor.
                    float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                            {cropRect.left, cropRect.bottom}, {cropRect.right, cropRect.bottom}};
                    for (int i = 0; i < corners.length; i++) {
                        // When the frame is smaller than the grab zone, several corners can match,
                        // and the last one checked sets the anchor.
                        if (Math.abs(x - corners[i][0]) < touchSize && Math.abs(y - corners[i][1]) < touchSize) {
                            resizing = true;
                            anchorX = corners[3 - i][0];
                            anchorY = corners[3 - i][1];
                        }
                    }
                    // A press inside the frame but away from the corners moves the frame; a press
                    // elsewhere does nothing.
                    moving = !resizing && cropRect.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        // Clamps the delta so the frame stays inside the picture. With 10 px left
                        // between the frame and the picture's left edge, a -30 px move becomes
                        // -10.
                        float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
                        float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
                        cropRect.offset(dx, dy);
                    } else if (resizing) {
                        resize(x, y);
                    }
                    invalidate();
                    break;
            }
            // Stored on every event, down included, so the first move measures from the press
            // point.
            lastX = x;
            lastY = y;
            return true;
        }

        /**
         * Spans the frame from the anchor to the finger, kept inside the picture, at least
         * minSize wide and of the asked aspect.
         */
        private void resize(float x, float y) {
            // The room from the anchor to the picture's edge on the side the finger is on, which
            // caps the width.
            float maxW = x < anchorX ? anchorX - imageRect.left : imageRect.right - anchorX;
            float maxH = y < anchorY ? anchorY - imageRect.top : imageRect.bottom - anchorY;
            // The finger's distance is capped by the room available and raised to at least
            // minSize.
            float w = Math.max(minSize, Math.min(Math.abs(x - anchorX), maxW));
            float h = Math.max(minSize, Math.min(Math.abs(y - anchorY), maxH));
            if (aspect > 0) {
                // The width is also capped so the derived height fits. With aspect 1, w = 200 and
                // maxH = 150, the width becomes 150 and the height 150.
                w = Math.min(w, maxH * aspect);
                h = w / aspect;
            }
            // The frame lies on the finger's side of the anchor, so dragging past the anchor flips
            // it over.
            float left = x < anchorX ? anchorX - w : anchorX;
            float top = y < anchorY ? anchorY - h : anchorY;
            cropRect.set(left, top, left + w, top + h);
        }

        /**
         * The frame in the picture's pixels.
         */
        Rect getCropRect() {
            // Maps the frame back through the inverse of the display matrix into bitmap pixels,
            // rounds it, and clips it to the bitmap's bounds.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF r = new RectF(cropRect);
            inverse.mapRect(r);
            Rect rect = new Rect();
            r.round(rect);
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return rect;
        }
    }
}
