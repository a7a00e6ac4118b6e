/*
 * Drives the home screen (MaqueActivity) under Robolectric, logging in through AppHost against the
 * back office on port 8089 and asserting on the screens each tap leads to. The private helpers
 * wrap the recurring moves: tap clicks a view and returns what AppHost.follow yields, ok confirms
 * the open AlertDialog, openMessage picks a message from the mail wheel, and simulationsOf reads a
 * vendeur's simulation count from the vendeurs page. All tests in the JVM share one server, so the
 * delegation test compares counts before and after its save rather than expecting an absolute
 * number.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backoffice.BackOffice;

import static com.android.orca.cgifinance.StartJobsTest.get;
import static com.android.orca.cgifinance.StartJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's market, message, test-barème, delegation and send-message jobs, and the menu by role. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartMenuJobsTest {
    /**
     * Runs once for the class; BackOffice.start returns the server already listening on 8089 in
     * this JVM, so several test classes can each call it.
     */
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    /**
     * The background is cast to ColorDrawable, so a header drawn any other way fails with
     * ClassCastException; the int is ARGB with alpha on top, hence the 0xff prefix in expected
     * colours.
     */
    private static int headerColor(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.rl_header).getBackground()).getColor();
    }

    /**
     * Clicks synchronously and returns what AppHost.follow gives after the click; callers cast it
     * to the activity they expect, so a wrong destination fails at the cast or instanceof.
     */
    private static Activity tap(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        return AppHost.follow(screen);
    }

    private static void ok() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    /** Taps the mail button, turns the list's wheel to the message titled so and taps OK. */
    private static Activity openMessage(MaqueActivity home, String title) throws Exception {
        home.findViewById(R.id.btn_mail).performClick();
        AppHost.idle(0);
        Dialog list = AppHost.dialog();
        WheelView wheel = list.findViewById(R.id.list_marque);
        // The wheel's titles are read from its private mAdapter field by reflection; renaming that
        // field breaks this helper at getDeclaredField.
        java.lang.reflect.Field field = WheelView.class.getDeclaredField("mAdapter");
        field.setAccessible(true);
        com.android.orca.cgifinance.widget.ArrayWheelAdapter<?> items = (com.android.orca.cgifinance.widget.ArrayWheelAdapter<?>) field.get(wheel);
        int position = -1;
        // Every item is scanned and the last match wins; -1 remains when no title matches.
        for (int i = 0; i < items.getItemsCount(); i++) {
            position = title.equals(items.getItemText(i).toString()) ? i : position;
        }
        // A missing title returns null instead of failing, which lets the mail test assert that a
        // message already read is gone from the list.
        if (position == -1) {
            return null;
        }
        wheel.setCurrentItem(position);
        list.findViewById(R.id.btn_ok).performClick();
        // Cleared before following, so callers see only the intent this message opened, not one
        // left by an earlier step.
        AppHost.outsideIntent = null;
        return AppHost.follow(home);
    }

    /**
     * The RS password goes through Utils.chiffrerMdp, then URL encoding so characters of the
     * encrypted form survive the query string; the page is then parsed for the vendeur's row.
     */
    private static int simulationsOf(String rsLogin, String rsPassword, String vendeurLogin) throws Exception {
        String page = get("vendeurs?login=" + rsLogin + "&password=" + java.net.URLEncoder.encode(Utils.chiffrerMdp(rsPassword), "UTF-8"));
        // Pattern.quote keeps the dot in a login literal; the lazy .*? stops at the first
        // all-digit cell that closes a row after the login's cell.
        Matcher row = Pattern.compile(Pattern.quote(vendeurLogin) + "</td>.*?<td>(\\d+)</td></tr>").matcher(page);
        assertTrue(page, row.find());
        return Integer.parseInt(row.group(1));
    }

    @Test
    public void marketButtonsOpenTheMenuInThatMarketsVariant() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        assertNull(AppHost.dialog());
        TariproMenu cgi = (TariproMenu) tap(home, R.id.cgi);
        assertEquals(0xff005293, headerColor(cgi));
        assertTrue(tap(cgi, R.id.btn_tarifeur) instanceof CGISaisieDonnesActivity);
        cgi.findViewById(R.id.btn_cnil).performClick();
        AppHost.idle(0);
        Dialog cnil = AppHost.dialog();
        assertEquals(cgi.getString(R.string.informations_cnil), ((TextView) cnil.findViewById(R.id.title_dialog)).getText().toString());
        cnil.findViewById(R.id.btn_ok).performClick();
        assertFalse(cnil.isShowing());

        TariproMenu sgb = (TariproMenu) tap(home, R.id.sgb);
        assertEquals(0xff2d3135, headerColor(sgb));
        assertTrue(tap(sgb, R.id.btn_tarifeur) instanceof SGBSaisieDonnesActivity);
    }

    @Test
    public void mailButtonShowsUnreadMessagesAndMarksTheOpenedOneRead() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_mail).getVisibility());
        openMessage(home, "Nouveaux barèmes 2027");
        assertTrue(AppHost.texts(home).contains("Les barèmes crédit et LOA 2027 sont en ligne : taux en baisse de 0,20 point sur les durées de 61 à 120 mois."));
        // After the message is closed, its title no longer appears in the wheel, so openMessage
        // returns null.
        ok();
        assertNull(openMessage(home, "Nouveaux barèmes 2027"));
    }

    @Test
    public void eachMessageTypeOpensAsTheCodeSays() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.maj", "Vente2026!");
        assertTrue(AppHost.texts(home).contains("Mise à jour TariPro 3.9.0"));
        ok();
        // This first message is checked through the activity the home screen started, while the
        // later link and video ones go through AppHost.outsideIntent.
        assertEquals("http://localhost:8089/app", shadowOf(home).getNextStartedActivity().getDataString());

        openMessage(home, "Salon Nautique de Paris");
        assertEquals(Intent.ACTION_VIEW, AppHost.outsideIntent.getAction());
        assertEquals("http://localhost:8089/app/salon-nautique-2026.html", AppHost.outsideIntent.getDataString());

        openMessage(home, "Vidéo : vendre la LOA Ballon");
        assertEquals("video/*", AppHost.outsideIntent.getType());

        Activity page = openMessage(home, "Conditions générales 2027");
        assertTrue(page instanceof WebViewActivity);
        assertTrue(AppHost.texts(page).contains("conditions-2027"));
        assertEquals("http://localhost:8089/app/conditions-2027.html", shadowOf(((android.webkit.WebView) page.findViewById(R.id.web_view))).getLastLoadedUrl());
    }

    @Test
    public void testBaremeModeDownloadsTheTestSideAndTrimsTheMenu() throws Exception {
        MaqueActivity home = AppHost.login("rs.sud", "Sud2026!");
        home.findViewById(R.id.type_bo_btn).performClick();
        // Waits up to 20 s until the cached vac_json preference holds a test-side barème and
        // FLAG_NOT_TOUCHABLE is cleared from the window flags.
        AppHost.waitFor("the test barèmes", () -> prefs().getString("vac_json", "").contains("TEST CGI Crédit Printemps 2027")
                && (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, 20000);
        assertTrue(AppHost.texts(home).contains("Mode Test Barème"));
        // In test mode delegation cannot be clicked, and the CGI menu keeps the tarifeur and alert
        // image while portfolio, tools and vendeurs are GONE.
        assertFalse(home.findViewById(R.id.delegation).isClickable());

        TariproMenu menu = (TariproMenu) tap(home, R.id.cgi);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.alert_img).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_tarifeur).getVisibility());
        for (int hidden : new int[]{R.id.btn_mon_portfeuille, R.id.btn_mes_outils, R.id.btn_mes_vendeurs}) {
            assertEquals(View.GONE, menu.findViewById(hidden).getVisibility());
        }
    }

    @Test
    public void rsDelegatesToAVendeurWhoOwnsLaterSends() throws Exception {
        MaqueActivity home = AppHost.login("rs.sud", "Sud2026!");
        DelegationActivity delegation = (DelegationActivity) tap(home, R.id.delegation);
        ListView list = delegation.findViewById(R.id.list);
        for (String level : new String[]{"Méditerranée", "Marseille", "Nautic Sud Marseille", "Lucas Martin"}) {
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                position = level.equals(String.valueOf(list.getAdapter().getItem(i))) ? i : position;
            }
            assertTrue(level, position >= 0);
            // The same ListView is searched again after each tap, so each label must appear once
            // the previous level is chosen.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            AppHost.idle(0);
        }
        ok();
        assertTrue(delegation.isFinishing());
        AppHost.comeBack(home);
        assertTrue(AppHost.texts(home).contains("Délégation à Lucas Martin"));

        // Read before the save, since earlier tests may already have stored simulations on this
        // server.
        int before = simulationsOf("rs.sud", "Sud2026!", "vendeur.sud");
        TariproMenu menu = (TariproMenu) tap(home, R.id.cgi);
        assertTrue(menu.getIntent().getBooleanExtra("IS_DELEGATION", false));
        Activity saisie = tap(menu, R.id.btn_tarifeur);
        ((TextView) saisie.findViewById(R.id.et_pa_tt)).setText("60000");
        ((TextView) saisie.findViewById(R.id.et_apport)).setText("10");
        saisie.findViewById(R.id.credit).performClick();
        Activity tarif = tap(saisie, R.id.btn_tarifer);
        ListView baremes = tarif.findViewById(R.id.bareme_list);
        baremes.performItemClick(baremes.getAdapter().getView(0, null, baremes), 0, 0);
        AppHost.idle(0);
        tarif.findViewById(R.id.btn_imprimer).performClick();
        AppHost.idle(0);
        Dialog send = AppHost.dialog();
        ((TextView) send.findViewById(R.id.et_email_1)).setText("durand@mail.example");
        ((TextView) send.findViewById(R.id.et_nom)).setText("Durand");
        ((TextView) send.findViewById(R.id.et_prenom)).setText("Anne");
        ((TextView) send.findViewById(R.id.et_telephone)).setText("0611223344");
        send.findViewById(R.id.btn_ok).performClick();
        AppHost.outsideIntent = null;
        AppHost.waitFor("the PDF", () -> { AppHost.follow(tarif); return AppHost.outsideIntent != null; }, 10000);
        // The saved simulation counts in the delegated vendeur's row, not the RS's: exactly one
        // more than before.
        assertEquals(before + 1, simulationsOf("rs.sud", "Sud2026!", "vendeur.sud"));

        // Tapping delegation again stores the string "NA" as delegate, and the home banner shows
        // it.
        home.findViewById(R.id.delegation).performClick();
        assertEquals("NA", prefs().getString("PREF_GET_DELEGATION_VENDEUR", null));
        assertTrue(AppHost.texts(home).contains("Délégation à NA"));
    }

    @Test
    public void sendMessageScreenOpensInTheMarketsColours() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        // The send-message screen takes the colours of the market selected on home: CGI right
        // after login, SGB once the sgb tap has switched it.
        Activity cgi = tap(home, R.id.btn_send_mail);
        assertTrue(cgi instanceof SendMessageActivity);
        assertEquals(0xff005293, headerColor(cgi));
        tap(home, R.id.sgb);
        Activity sgb = tap(home, R.id.btn_send_mail);
        assertEquals(0xff2d3135, headerColor(sgb));
        assertTrue(AppHost.texts(sgb).contains("Envoyer un message"));
    }

    @Test
    public void menuFollowsTheRoleAndMesVendeursListsTheRsVendeurs() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        TariproMenu menu = (TariproMenu) tap(home, R.id.cgi);
        for (int shown : new int[]{R.id.btn_tarifeur, R.id.btn_mon_portfeuille, R.id.btn_scan_document}) {
            assertTrue(menu.findViewById(shown).isShown());
        }
        assertFalse(menu.findViewById(R.id.btn_mes_outils).isShown());
        assertFalse(menu.findViewById(R.id.btn_mes_vendeurs).isShown());
        tap(home, R.id.btn_disconnect);

        home = AppHost.login("rs.sud", "Sud2026!");
        menu = (TariproMenu) tap(home, R.id.cgi);
        for (int shown : new int[]{R.id.btn_tarifeur, R.id.btn_mon_portfeuille, R.id.btn_mes_outils, R.id.btn_mes_vendeurs}) {
            assertTrue(menu.findViewById(shown).isShown());
        }
        tap(menu, R.id.btn_mes_vendeurs);
        // Mes vendeurs leaves the app; the URL starts with pre_url_vendeur and carries the login
        // and the encrypted password, which the page then accepts.
        android.net.Uri url = AppHost.outsideIntent.getData();
        assertTrue(url.toString().startsWith(menu.getString(R.string.pre_url_vendeur) + "?"));
        assertEquals("rs.sud", url.getQueryParameter("login"));
        assertEquals(Utils.chiffrerMdp("Sud2026!"), url.getQueryParameter("password"));
        String page = get(url.toString().substring("http://localhost:8089/".length()));
        for (String vendeur : new String[]{"Lucas Martin", "Julie Rossi", "Thomas Bernard"}) {
            assertTrue(vendeur, page.contains(vendeur));
        }
        assertFalse(page.contains("Sophie Morel"));
    }
}
