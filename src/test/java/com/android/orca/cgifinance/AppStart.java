package com.android.orca.cgifinance;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.backoffice.BackOffice;

/**
 * The app's start (README: "Start the app"), not a test: the back-office stand-in, then the launcher
 * activity Splashscreen on a tablet-size screen; its 3 s pass and each activity it starts is started in
 * turn; the screen reached is printed and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackOffice.start(8089);
        Activity splash = AppHost.start(Splashscreen.class, null);
        AppHost.idle(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(3, java.util.concurrent.TimeUnit.SECONDS);
        Activity screen = AppHost.follow(splash);
        AppHost.idle(1000);
        screen = AppHost.follow(screen);
        File png = AppHost.screenshot(screen, "target/screen.png");
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
