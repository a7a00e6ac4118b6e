/*
 * Inflates every layout resource of the app under Robolectric on a landscape xlarge screen, then
 * fails once with the list of layouts that threw, each with its exception and cause.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates, with its widgets, on the tablet-size screen the app runs on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesOnTablet() throws Exception {
        // setup() takes the bare Activity through its lifecycle, so the inflater has a themed,
        // resumed context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        // R.layout's public static int fields are the layout ids; getInt(null) reads each one as a
        // static value.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout params
                // resolve without adding the view to the parent.
                inflater.inflate(layout.getInt(null), parent, false);
            } catch (RuntimeException e) {
                failures.add(layout.getName() + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
            }
        }
        // Comparing with an empty list makes one failure message show every broken layout at once.
        assertEquals(new ArrayList<String>(), failures);
    }
}
