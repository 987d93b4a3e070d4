package com.aldano.hddzz;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (README): mvn -B -q test -Dtest=AppStart. Android's part is Robolectric's:
 * the Application from the manifest, the launcher activity, then each activity the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver driver = new AppDriver();
        System.out.println("start: backend stand-in at " + AppDriver.backend().sdkHost());
        driver.startGame();
        Activity shown = driver.run(Long.getLong("start.ms", 3000));
        File png = new File("target/start-screen.png");
        AppDriver.screenshot(shown, png);
        System.out.println("start: " + shown.getClass().getName() + " shown; screen written to " + png.getAbsolutePath());
    }
}
