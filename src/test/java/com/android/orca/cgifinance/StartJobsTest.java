/*
 * Exercises the app's splash, login and home screens under Robolectric on a large landscape tablet
 * configuration, against a local back-office server started once on port 8089 before any test
 * runs. Each test starts activities through AppHost, types into or clicks views, then checks
 * visible texts, toasts, started intents or values saved in the "CGIFinance" shared preferences.
 * Helpers read the server over HTTP, read those preferences, submit the login form, search a
 * dialog for its text field and poll for a text. One test changes an account's active flag inside
 * the server's user map by reflection and restores it in a finally block, so later tests still see
 * the account as active.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, login and home jobs, from the app's start, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartJobsTest {
    @BeforeClass
    public static void backOffice() {
        // The port has to match the URL built in get, and setActif calls start with this same port
        // to reach the user map.
        BackOffice.start(8089);
    }

    /**
     * Returns the whole response body of a GET to the local server, for example the "outbox" path
     * read after a password reset.
     */
    static String get(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://localhost:8089/" + path).openStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the entire
            // stream in one token; an empty body has no token and yields "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    static SharedPreferences prefs() {
        // Tests read keys the app writes here, such as username, password, loa_json and the update
        // dates.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
    }

    /**
     * Opens a fresh login screen, fills both fields and clicks connect without waiting, so callers
     * must wait for the toast, text or started activity they expect.
     */
    private static AuthenticationActivity submit(String login, String password) {
        AuthenticationActivity auth = AppHost.start(AuthenticationActivity.class, null);
        ((TextView) auth.findViewById(R.id.et_login)).setText(login);
        ((TextView) auth.findViewById(R.id.et_pwd)).setText(password);
        auth.findViewById(R.id.btn_connect).performClick();
        return auth;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none; it finds the reset dialog's input field, which the test cannot look up by id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForText(Activity screen, String text) throws Exception {
        // Polls for up to 10000 ms until the text appears on the screen, passing the quoted text
        // to waitFor as the description of what it waits for.
        AppHost.waitFor("\"" + text + "\"", () -> AppHost.texts(screen).contains(text), 10000);
    }

    @Test
    public void splashOpensLoginAfterThreeSecondsUnlessPaused() throws Exception {
        Activity splash = AppHost.start(Splashscreen.class, null);
        // At 2900 ms nothing has started yet; 200 ms more brings the clock to 3100 ms, past the
        // three-second delay, so the login screen must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.follow(splash) instanceof AuthenticationActivity);
        assertTrue(splash.isFinishing());

        // Pausing right after setup shows that the delay does not open the login screen while the
        // splash is paused, even after 4 s, and that resuming opens it.
        org.robolectric.android.controller.ActivityController<Splashscreen> pause = Robolectric.buildActivity(Splashscreen.class).setup().pause();
        Activity paused = pause.get();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(shadowOf(paused).peekNextStartedActivity());
        pause.resume();
        assertTrue(AppHost.follow(paused) instanceof AuthenticationActivity);
        assertTrue(paused.isFinishing());
    }

    @Test
    public void vendeurLogsInAndReachesHomeWithMarkets() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.cap", "Vente2026!");
        assertTrue(AppHost.texts(home).contains("Bonjour Julie Rossi"));
        // For this account the cgi market entry is shown and the sgb entry is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cgi).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sgb).getVisibility());
    }

    @Test
    public void loginRefusalsAndStoredCredentials() throws Exception {
        // A deactivated account gets an error text and no activity is started.
        AuthenticationActivity auth = submit("ancien.vendeur", "Ancien2026!");
        waitForText(auth, "Cet utilisateur est désactivé");
        assertNull(shadowOf(auth).peekNextStartedActivity());

        auth = submit("vendeur.sud", "Mauvais2026!");
        waitForText(auth, "Identifiant ou mot de passe incorrect");

        // The empty login is reported before the password is looked at; the next call checks the
        // empty-password toast on its own.
        submit("", "Vente2026!");
        assertEquals("Veuillez saisir votre identifiant", ShadowToast.getTextOfLatestToast());
        submit("vendeur.sud", "");
        assertEquals("Veuillez saisir votre mot de passe", ShadowToast.getTextOfLatestToast());

        // A successful login stores the credentials, so opening the login screen again forwards
        // straight to the home screen.
        AppHost.login("vendeur.sud", "Vente2026!");
        assertTrue(AppHost.follow(AppHost.start(AuthenticationActivity.class, null)) instanceof MaqueActivity);

        // This qualifier change stays in effect for the rest of the test; on a normal-size screen
        // the login screen shows the incompatible-device dialog, and confirming it finishes the
        // activity.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-normal-land-mdpi");
        AuthenticationActivity phone = AppHost.start(AuthenticationActivity.class, null);
        assertTrue(AppHost.texts(phone).contains(phone.getString(R.string.device_non_compatible)));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void passwordResetMailsTheUser() throws Exception {
        AuthenticationActivity auth = AppHost.start(AuthenticationActivity.class, null);
        auth.findViewById(R.id.reinitialiseMdp).performClick();
        AppHost.idle(0);
        AlertDialog dialog = (AlertDialog) AppHost.dialog();
        // Types a login into the dialog's only text field; the server is then expected to have
        // mailed that user's address.
        editText(dialog.getWindow().getDecorView()).setText("vendeur.breizh");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the result", () -> auth.getString(R.string.reinitialiseMdpMsg).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(get("outbox").contains("erwan.kerjean@breizh-nautisme.example"));
    }

    @Test
    public void versionLineOpensTheUpdate() throws Exception {
        AuthenticationActivity auth = AppHost.start(AuthenticationActivity.class, null);
        TextView version = auth.findViewById(R.id.tv_version);
        // The label reads "V3.8.194" with no space, while the update dialog shows "V 3.8.194" with
        // one.
        assertEquals("TariPro V3.8.194", version.getText().toString());
        version.performClick();
        AppHost.idle(0);
        assertTrue(AppHost.texts(auth).contains("TariPro V 3.8.194"));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        Intent browser = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(auth.getString(R.string.install_cgi_url), browser.getDataString());
    }

    @Test
    public void firstSyncFetchesBaremesAndNetworkIntoPreferences() throws Exception {
        // This account's first sync runs after home opens; once permissions are granted, the
        // progress panel sits lower on screen (translationY above 0) while data loads.
        AuthenticationActivity auth = submit("rs.sud", "Sud2026!");
        AppHost.waitFor("the home screen", () -> shadowOf(auth).peekNextStartedActivity() != null, 10000);
        MaqueActivity home = (MaqueActivity) AppHost.follow(auth);
        AppHost.grantRequestedPermissions(home);
        AppHost.idle(200);
        View progress = home.findViewById(R.id.progress_layout);
        assertTrue(progress.getTranslationY() > 0);
        // The sync is done once the panel is back at 0 and the seller network is saved, which can
        // take up to 20 s.
        AppHost.waitFor("the sync", () -> progress.getTranslationY() == 0 && prefs().getString("PREF_GET_RESEAU_VENDEUR", null) != null, 20000);
        for (String key : new String[]{"get_bareme_response", "vac_json", "loa_json", "locassurance_json",
                "credit_assurance_plaisance_json", "loa_ballon_json", "get_vendeur_list", "get_concessionaire_list", "PREF_GET_MESSAGE"}) {
            assertNotNull(key, prefs().getString(key, null));
        }
        assertTrue(prefs().getString("PREF_GET_RESEAU_VENDEUR", "").contains("Nautic Sud Marseille"));
    }

    @Test
    public void homeResyncsOnRefreshAndChangedDatesAndLogsOutAnInvalidUser() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.breizh", "Vente2026!");
        // Setting loa_json to "{}" marks it, so the refresh is proven only when the server's value
        // replaces the marker.
        prefs().edit().putString("loa_json", "{}").commit();
        home.findViewById(R.id.btn_refresh).performClick();
        AppHost.waitFor("the refresh", () -> !"{}".equals(prefs().getString("loa_json", null)), 20000);
        // A wrong stored password makes the refresh login fail; the wait ends when the window
        // drops FLAG_NOT_TOUCHABLE and accepts touches again.
        prefs().edit().putString("password", "Vente2025!").commit();
        home.findViewById(R.id.btn_refresh).performClick();
        AppHost.waitFor("the screen back after a refused login", () -> (home.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, 20000);
        // Restores the good password so the later resyncs can log in.
        prefs().edit().putString("password", "Vente2026!").commit();

        AppHost.follow(AppHost.start(AuthenticationActivity.class, null));
        AppHost.waitFor("the update dates", () -> prefs().getString("DATE_MODIFICATION_BAREME_CGI", null) != null, 20000);
        // Overwriting the stored bareme date with a value that differs from the server's makes the
        // next home opening resync and replace the marker.
        prefs().edit().putString("loa_json", "{}").putString("DATE_MODIFICATION_BAREME_CGI", "2026-01-01 08:00:00").commit();
        MaqueActivity again = (MaqueActivity) AppHost.follow(AppHost.start(AuthenticationActivity.class, null));
        AppHost.waitFor("the sync on a changed date", () -> !"{}".equals(prefs().getString("loa_json", null)), 20000);

        prefs().edit().putString("loa_json", "{}").putString("DATE_MODIFICATION_BAREME_SGB", "2026-01-01 08:00:00").commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The screen-on broadcast makes home check the dates; follow is called inside the
        // condition so any activity started meanwhile is moved to.
        AppHost.waitFor("the sync on screen on", () -> { AppHost.follow(again); return !"{}".equals(prefs().getString("loa_json", null)); }, 20000);

        // Once the account is inactive, the next screen-on check clears the stored username and
        // sends home back to login.
        setActif("vendeur.breizh", false);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            AppHost.waitFor("the logout", () -> prefs().getString("username", null) == null, 20000);
            assertTrue(AppHost.follow(again) instanceof AuthenticationActivity);
        } finally {
            // Reactivates the account even when an assertion fails, since other tests log in with
            // it.
            setActif("vendeur.breizh", true);
        }
    }

    /** The back office's operator (de)activates an account. */
    @SuppressWarnings("unchecked")
    private static void setActif(String login, boolean actif) throws Exception {
        // Reads the server's private users field, a map from id to JSON user, and sets UserActif
        // on every entry whose UserLogin matches.
        java.lang.reflect.Field users = BackOffice.class.getDeclaredField("users");
        users.setAccessible(true);
        for (com.google.gson.JsonObject user : ((java.util.Map<Integer, com.google.gson.JsonObject>) users.get(BackOffice.start(8089))).values()) {
            if (login.equals(user.get("UserLogin").getAsString())) {
                user.addProperty("UserActif", actif);
            }
        }
    }

    @Test
    public void disconnectReturnsToLoginWithCredentialsCleared() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        // Disconnecting clears both stored credentials and leaves the login field empty.
        home.findViewById(R.id.btn_disconnect).performClick();
        Activity login = AppHost.follow(home);
        assertTrue(login instanceof AuthenticationActivity);
        assertNull(prefs().getString("username", null));
        assertNull(prefs().getString("password", null));
        assertEquals("", ((TextView) login.findViewById(R.id.et_login)).getText().toString());
    }

    @Test
    public void notificationOpensHomeWithItsMessageAndTopicIsSubscribed() throws Exception {
        AppHost.login("vendeur.sud", "Vente2026!");
        // The extras carry a notification title and body, and the home screen opened with them
        // must display both texts.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MaqueActivity.class)
                .putExtra("NOTIFICATION_TITRE", "Nouveaux barèmes")
                .putExtra("NOTIFICATION_BODY", "Les barèmes 2027 sont en ligne.");
        MaqueActivity home = AppHost.start(MaqueActivity.class, push);
        AppHost.idle(0);
        assertTrue(AppHost.texts(home).contains("Nouveaux barèmes"));
        assertTrue(AppHost.texts(home).contains("Les barèmes 2027 sont en ligne."));
        // Logging in is expected to subscribe the device to the global messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("/topics/global"));
    }
}
