/*
 * Reads identifying and screen properties of the running device and returns each one as a short
 * string, with a fixed placeholder when a value cannot be found. The static methods share no state
 * and need no call order. The identifier and model results have their spaces turned into %20. The
 * display methods read either the default display of the given activity's window manager or the
 * context's configuration.
 */
package com.android.orca.cgifinance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Méthodes utilitaires pour le téléphone utilisé.
 * 
 */
public class DeviceInfo {
    // Log
    @SuppressWarnings("unused")
    private static final String LOG_TAG = DeviceInfo.class.getSimpleName();

    // -------------PRIVATE CONSTRUCTOR--------------------------- //
    /**
     * constructor.
     */
    private DeviceInfo() {
    }

    // -------------GetDeviceId--------------------------- //
    /**
     * retourne l'identification du device.
     * 
     * @param cntx
     *            context du handler
     * @return identifiant du device
     */
    public static String GetDeviceId(final Context cntx) {
        String id = null;

        // Build.VERSION.SDK is a string, so it is parsed into a number before the API level is
        // compared with 8.
        final Integer sdk = new Integer(Build.VERSION.SDK);

        // The source depends on the device: a system setting for the Archos5 model, the telephony
        // device id below API level 8, and Settings.Secure.ANDROID_ID otherwise.
        if (Build.MODEL.equals("Archos5")) {
            id = android.provider.Settings.System.getString(cntx.getContentResolver(), "archos.product_key");

        } else if (sdk.intValue() < 8) {
            final TelephonyManager tm = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();

        } else {
            id = android.provider.Settings.Secure.getString(cntx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        // A found id has each space replaced by %20. With no id, the model name is used instead
        // with its spaces turned into underscores, so model "A B" gives "no_id_A_B".
        if (id != null) {
            id = id.replace(" ", "%20");
        } else if (Build.MODEL != null) {
            id = "no_id_" + Build.MODEL.replace(" ", "_");
        } else {
            // Reached only when there is neither an id nor a model name.
            id = "no_id_no_model";
        }

        return id;
    }

    // -------------GetDeviceModel--------------------------- //
    /**
     * retourne le model.
     * 
     * @return modèle du device
     */
    public static String GetDeviceModel() {

        String model = "";

        // A null model is reported as "emulator", and spaces then become %20, so "A B" gives
        // "A%20B".
        if (Build.MODEL == null) {
            model = "emulator";
        } else {
            model = Build.MODEL;
        }

        model = model.replace(" ", "%20");

        return model;
    }

    // -------------GetDeviceDisplayDensity--------------------------- //
    /**
     * retourne la densité.
     * 
     * @param act
     *            activité
     * @return densité de l'écran
     */
    public static String GetDeviceDisplayDensity(final Activity act) {

        String displayDensity = "";

        final WindowManager wm = act.getWindowManager();
        final Display d = wm.getDefaultDisplay();

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        // With no default display the metrics are never read, and the result falls through to
        // "no_density".
        if (d != null) {
            d.getMetrics(displayMetrics);

            // Only the four exact dpi constants map to a name; any other value, such as 480,
            // leaves the string empty.
            if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                displayDensity = "ldpi"; // 120
            } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                displayDensity = "mdpi"; // 160
            } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                displayDensity = "hdpi"; // 240
            } else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                displayDensity = "xhdpi"; // 320
            }
        }

        // An empty result, from a missing display or an unmatched density, becomes "no_density".
        if (displayDensity.equals("")) {
            displayDensity = "no_density";
        }

        return displayDensity;
    }

    // -------------GetDeviceDisplaySize--------------------------- //
    /**
     * retourne la taille en pixel de l'écran.
     * 
     * @param act
     *            activité
     * @return taille de l'écran
     */
    public static String GetDeviceDisplaySize(final Activity act) {

        String displaySize = "";

        final WindowManager wm = act.getWindowManager();
        final Display d = wm.getDefaultDisplay();

        // Width and height in pixels are joined by x, so 480 and 800 give "480x800"; with no
        // display the result is "no_size".
        if (d != null) {
            displaySize = String.valueOf(d.getWidth()) + "x" + String.valueOf(d.getHeight());
        } else {
            displaySize = "no_size";
        }

        return displaySize;
    }

    // -------------GetDeviceDisplayLayoutSize--------------------------- //
    /**
     * retourne la taille en taille de layout.
     * 
     * @param cntx
     *            context du handler
     * @return taille de layout
     */
    public static String GetDeviceDisplayLayoutSize(final Context cntx) {

        String layoutSize = "";

        // The size bits of screenLayout are isolated with SCREENLAYOUT_SIZE_MASK and compared with
        // small, normal, large and the literal 4, which is treated as xlarge. Any other value,
        // such as an undefined size, gives "no_layoutsize".
        if ((cntx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            layoutSize = "small";
        } else if ((cntx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            layoutSize = "normal";
        } else if ((cntx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            layoutSize = "large";
        } else if ((cntx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            layoutSize = "xlarge";
        } else {
            layoutSize = "no_layoutsize";
        }

        return layoutSize;
    }
}
