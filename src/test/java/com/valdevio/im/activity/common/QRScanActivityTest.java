/*
 * Checks that the QR scan screen turns camera preview frames into navigation. frame() builds raw
 * NV21 frames, optionally with a QR code drawn into them. The test feeds them to onPreviewFrame,
 * and waitForStart polls for the activity the scan screen starts. A blank frame must leave the
 * screen open, and a user code must open that user's card and finish the scanner.
 */
package com.valdevio.im.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.util.QRcodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRScanActivityTest {

    /**
     * Preview size of every frame; the camera in the test is set to the same size so the bytes are
     * read with the layout frame() uses.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    /** An NV21 preview frame: the brightness plane, then the (grey) colour plane. */
    private static byte[] frame(String text) throws Exception {
        // NV21 takes 1.5 bytes per pixel: 320 × 240 = 76800 brightness bytes plus 38400 colour
        // bytes, 115200 in all.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        // Fills both planes with one mid-light value, so a null text gives an even frame with
        // nothing to decode.
        Arrays.fill(data, (byte) 200);
        if (text != null) {
            // Encodes into a 200 × 200 module matrix, which fits inside the 320 × 240 brightness
            // plane with room to spare.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Draws the code at offset (60, 20), so it covers rows 20–219 and columns
                    // 60–259, inside the frame; dark modules are 20 and light ones 230, against
                    // the 200 background.
                    data[(y + 20) * WIDTH + x + 60] = (byte) (matrix.get(x, y) ? 20 : 230);
                }
            }
        }
        return data;
    }

    /**
     * Polls up to tries times, about 10 ms apart, so a start posted after the frame is handled is
     * still caught; returns null if none appears.
     */
    private static Intent waitForStart(QRScanActivity activity, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            // Runs what is queued on the main looper before each check, since a start posted there
            // shows only after it runs.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void aFrameWithAUserCodeOpensThatUsersCard() throws Exception {
        // The permission is granted before the activity is built, so it exists from the screen's
        // creation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);

        // A frame without a code: scanning goes on.
        activity.onPreviewFrame(frame(null), camera);
        // Only 50 tries here, about half a second, as the test just checks that nothing starts.
        assertNull(waitForStart(activity, 50));
        assertFalse(activity.isFinishing());

        // The code string is built the same way the app builds it, with the user type and account
        // id "42".
        activity.onPreviewFrame(frame(QRcodeManager.buildCodeString("42", QRcodeManager.TYPE_USER)), camera);
        Intent started = waitForStart(activity, 500);
        assertEquals(PersonnalShowActivity.class.getName(), started.getComponent().getClassName());
        // The user's id reaches the card screen in the "voip" extra.
        assertEquals("42", started.getStringExtra("voip"));
        assertTrue(activity.isFinishing());
    }
}
