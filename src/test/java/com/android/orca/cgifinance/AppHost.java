package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android would do it: starts an activity,
 * starts in turn each activity of this app that it starts, and reads or draws the screen reached.
 * What a user types and taps is left to the caller.
 */
public final class AppHost {
    /** The last intent for another program (browser, viewer, camera) that the app started. */
    public static Intent outsideIntent;
    private static android.app.Application application;
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    private AppHost() {
    }

    /**
     * Lets the app run for about the given real time (at least one frame): the main looper's clock moves a
     * frame at a time, so that its work, the frames and what background threads post to it all run.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (millis > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails after the given time. */
    public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle(0);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The system's answer to the activity's last permission request: the user grants every permission asked. */
    public static void grantRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A user's login on the login screen; returns the home screen it opens, once its first sync is over. */
    public static MaqueActivity login(String login, String password) throws Exception {
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        ((TextView) auth.findViewById(R.id.et_login)).setText(login);
        ((TextView) auth.findViewById(R.id.et_pwd)).setText(password);
        auth.findViewById(R.id.btn_connect).performClick();
        waitFor("the home screen", () -> shadowOf(auth).peekNextStartedActivity() != null, 60000);
        final MaqueActivity home = (MaqueActivity) follow(auth);
        grantRequestedPermissions(home);
        final android.content.SharedPreferences synced = home.getSharedPreferences("CGIFinance", 0);
        waitFor("the first sync", () -> synced.contains("vac_json") && synced.contains("get_vendeur_list") && synced.contains("get_concessionaire_list")
                && (home.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, 60000);
        return home;
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        newProcess();
        // Frames run only as idle() moves the clock, so that an endless animation (the blinking mail button) can't hold it.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // A tablet: its screen is a touch screen, so windows open in touch mode.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup().visible();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Each test is a new run of the app (a new Application), but the JVM keeps the app's statics: the API
     * singleton would still hold the previous run's context, hence its preferences (credentials, auth_response).
     */
    private static void newProcess() {
        if (application == org.robolectric.RuntimeEnvironment.getApplication()) {
            return;
        }
        application = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            java.lang.reflect.Field instance = com.android.orca.cgifinance.distant.CgiFinanceApi.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.token = "";
        // The tablet's storage is mounted: the barème files go to this run's own folder, not the shared java.io.tmpdir.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** The user leaves the activity for another program (a viewer, a browser) and comes back to it. */
    public static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().resume();
        idle(0);
    }

    /** Starts each activity of this app that the current one starts, until one starts none; returns the last. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) throws ClassNotFoundException {
        while (true) {
            idle(0);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            if (next.getComponent() == null) {
                outsideIntent = next;
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = start(cls, next);
        }
    }

    /** The dialog on top of the screen, if one shows. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts a user sees: the activity's, then its top dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen (and its top dialog, centred) to a PNG file. */
    public static File screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1280;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
