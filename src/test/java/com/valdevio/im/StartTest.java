package com.valdevio.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valdevio.im.activity.WelcomActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the stand-in server, then the app as Android starts it on a new device (the
 * Application that the manifest names, then the launcher intent), pointed at the server by the
 * JVM's proxy setting; the screen it shows is drawn into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void firstStartShowsTheWelcomeScreen() throws Exception {
        Activity shown = AppDriver.launch();
        assertTrue(shown instanceof WelcomActivity);
        File png = new File("target/start.png");
        AppDriver.snapshot(shown, png);
        System.out.println("The app shows " + shown.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }
}
