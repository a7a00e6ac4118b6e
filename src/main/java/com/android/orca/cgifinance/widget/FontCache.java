/*
 * Loads Typefaces from the app assets by file name and keeps them in a static Hashtable, so each
 * font file is read once per process however many custom views ask for it.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        // A failed load returns null and caches nothing, so the next request for that name tries
        // the asset again.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);

            } 
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
