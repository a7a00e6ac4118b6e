/*
 * Shows the splash layout for three seconds, then opens the authentication screen. If the activity
 * is paused when the timer fires, opening is deferred to the next onResume, using the two flags
 * shared between the callbacks.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splashscreen extends Activity {
    /**
     * Splash delay in milliseconds.
     */
    private final int SPLASH_DISPLAY_LENGHT = 3000;
    private boolean inPause = false;
    private boolean splashSkipped = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /* Open the authentication screen unless the splash screen was paused. */
                if (!inPause) {
                    openLogin();
                } else {
                    // Records that the timer expired while paused, so onResume opens the login
                    // screen instead.
                    splashSkipped = true;
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inPause = false;
        if (splashSkipped) {
            splashSkipped = false;
            openLogin();
        }
    }

    private void openLogin() {
        Intent mainIntent = new Intent(Splashscreen.this,
                AuthenticationActivity.class);
        startActivity(mainIntent);
        // finish removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    protected void onPause() {
        inPause = true;
        super.onPause();

    }
}
