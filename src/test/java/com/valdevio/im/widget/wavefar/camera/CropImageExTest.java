/*
 * Checks a head crop from end to end, using Robolectric with native graphics so that Bitmap,
 * Canvas and the encoders really draw and encode. The test writes a half-red, half-blue PNG to the
 * host's cache and asks ImageLoadUtils.openCutHead to start the crop screen. It then builds
 * CropImageEx from the intent the host recorded, lets its queued main-looper work run, and clicks
 * top-bar button 1. It expects RESULT_OK and a 360 x 360 JPEG whose left side is red and right
 * side is blue.
 */
package com.valdevio.im.widget.wavefar.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.valdevio.im.util.ImageLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageExTest {

    @Test
    public void aHeadCropWritesTheFramedSquareAtTheAskedSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 400 x 200: red left half, blue right half.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.RED);
        // The clip limits the next fill to the right half, so x 200 to 399 turns blue.
        canvas.clipRect(200, 0, 400, 200);
        canvas.drawColor(Color.BLUE);
        File in = new File(host.getCacheDir(), "in.png");
        FileOutputStream out = new FileOutputStream(in);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream must be closed before the crop screen reads the file.
        out.close();
        File head = new File(host.getCacheDir(), "head.jpg");

        ImageLoadUtils.openCutHead(host, Uri.fromFile(in), Uri.fromFile(head), 7);
        // The shadow records started activities instead of launching them, so the test builds the
        // crop activity from this intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        CropImageEx crop = Robolectric.buildActivity(CropImageEx.class, intent).setup().get();
        // Runs the work the crop activity queued on the main looper, so the click finds the screen
        // ready.
        shadowOf(Looper.getMainLooper()).idle();
        crop.onTopbarBtnClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(head.getPath());
        assertEquals(360, result.getWidth());
        assertEquals(360, result.getHeight());
        // The frame starts as the largest centred square, x 100 to 300 of the source.
        assertEquals(Color.RED, nearest(result.getPixel(40, 180)));
        // The 200-pixel frame is scaled to 360, a factor of 1.8, so source x 200 lands at output x
        // (200 - 100) * 1.8 = 180. Output x 40 comes from source x of about 122, which is red, and
        // output x 320 comes from about 278, which is blue; both sit well away from the blended
        // edge.
        assertEquals(Color.BLUE, nearest(result.getPixel(320, 180)));
    }

    /** The pure colour a JPEG pixel stands for. */
    private static int nearest(int pixel) {
        // JPEG shifts the colours, so the stronger of the red and blue channels decides.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
