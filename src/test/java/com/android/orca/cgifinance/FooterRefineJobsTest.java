/*
 * Walks the pricing screen's footer actions, Affiner, Expert and the validation of an intervention
 * request through Robolectric from a login against the back office on port 8089, then checks the
 * input rules those steps enforce. tarifications builds the same priced simulation for each test,
 * a 40 000 price with 10 000 down, and returns the Tarifications screen; small helpers tap, type
 * and confirm dialogs. pdfRead takes the PDF intent the app starts, fetches the file over HTTP and
 * returns to the screen, so the PDF's text, shown texts, toasts and the back office's outbox can
 * all be asserted. home holds the latest login so a test can disconnect.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pricing footer actions (Imprimer, Email, Transfert pour étude, Demande d'intervention,
 * "Même client ?"), Affiner, Expert and the validation of an intervention request, from the login against the stand-in;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FooterRefineJobsTest {
    /**
     * Home screen of the latest login, set by tarifications and read to disconnect.
     */
    private static MaqueActivity home;

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    /** Login, market, Tarifeur, a 40 000 € boat with 10 000 € down, the product, Tarifer: the tariffs with the first row picked. */
    private static Tarifications tarifications(String login, String password, int market, int product) throws Exception {
        // market and product are view ids tapped on the home and entry screens.
        home = AppHost.login(login, password);
        home.findViewById(market).performClick();
        Activity menu = AppHost.follow(home);
        menu.findViewById(R.id.btn_tarifeur).performClick();
        Activity saisie = AppHost.follow(menu);
        ((TextView) saisie.findViewById(R.id.et_pa_tt)).setText("40000");
        ((TextView) saisie.findViewById(R.id.et_apport)).setText("10000");
        saisie.findViewById(product).performClick();
        saisie.findViewById(R.id.btn_tarifer).performClick();
        return (Tarifications) AppHost.follow(saisie);
    }

    private static Tarifications tarifications(String login, String password) throws Exception {
        // Default simulation: CGI market with the Locassurance product.
        return tarifications(login, password, R.id.cgi, R.id.locassurance);
    }

    /**
     * Taps a view, idles, and returns the dialog AppHost finds on top.
     */
    private static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle(0);
        return AppHost.dialog();
    }

    /** A user's tap into a field, then typing; Done when asked. */
    private static void type(TextView field, String text, boolean done) {
        // Focus as from a touch, so the field gets focus as a user's tap gives it.
        field.requestFocusFromTouch();
        field.setText(text);
        if (done) {
            // Done runs the field's editor action, where out-of-range values are refused with a
            // toast.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        AppHost.idle(0);
    }

    private static void type(Activity a, int id, String text) {
        type((TextView) a.findViewById(id), text, true);
    }

    /**
     * Fills the four client fields without Done; OK checks them.
     */
    private static void client(Dialog d, String email, String nom, String prenom, String tel) {
        type((TextView) d.findViewById(R.id.et_email_1), email, false);
        type((TextView) d.findViewById(R.id.et_nom), nom, false);
        type((TextView) d.findViewById(R.id.et_prenom), prenom, false);
        type((TextView) d.findViewById(R.id.et_telephone), tel, false);
    }

    /**
     * Confirms the AlertDialog on top with its positive button.
     */
    private static void yes() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    /** The PDF viewer the app opens; the user reads it and comes back. */
    private static String pdfRead(Activity a) throws Exception {
        // Up to 15 s: the app starts the viewer only after the PDF is made.
        AppHost.waitFor("the PDF", () -> shadowOf(a).peekNextStartedActivity() != null, 15000);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // Windows-1252 maps each byte to one character, so accented text written in that charset,
        // such as "fidèle" below, compares as plain Java text.
        String pdf = get(viewer.getDataString(), "windows-1252");
        // Every PDF file begins with "%PDF-".
        assertTrue(pdf.startsWith("%PDF-"));
        // comeBack returns the user to the screen before the caller goes on.
        AppHost.comeBack(a);
        return pdf;
    }

    private static String get(String url, String charset) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, charset)) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static String text(Activity a, int id) {
        // No-break (U+00A0) and narrow no-break (U+202F) spaces become plain spaces, so grouped
        // numbers such as "40 000.00" compare whichever separator the formatting used.
        return ((TextView) a.findViewById(id)).getText().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
    }

    private static String shown(Activity a) {
        // All shown texts joined with " | ", for contains checks.
        return String.join(" | ", AppHost.texts(a));
    }

    private static void waitForDialog(Activity a, int text) throws Exception {
        // Resolves the string resource, then waits up to 15 s for a shown text equal to it.
        AppHost.waitFor(a.getString(text), () -> AppHost.texts(a).contains(a.getString(text)), 15000);
    }

    // ------------------------------------------------------------------ the footer

    @Test
    public void imprimerOpensTheStandInPdfOfTheSimulation() throws Exception {
        // The RS prices the default simulation; Imprimer only prints.
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        Dialog send = tap(t, R.id.btn_imprimer);
        client(send, "jean.martin@example.fr", "Martin", "Jean", "0612345678");
        send.findViewById(R.id.btn_ok).performClick();
        String pdf = pdfRead(t);
        assertTrue(pdf.contains("Simulation de financement"));
        assertTrue(pdf.contains("Jean Martin"));
        // The PDF lists 24 rents of 987.99, written with a decimal comma.
        assertTrue(pdf.contains("24 x 987,99"));
        // Imprimer asks for no confirmation after the PDF.
        assertFalse(shown(t).contains("Voulez vous"));
    }

    @Test
    public void emailIsPrintedThenSentToTheChosenRecipients() throws Exception {
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        Dialog send = tap(t, R.id.btn_email);
        client(send, "paul.roche@example.fr", "Roche", "Paul", "0611223344");
        send.findViewById(R.id.btn_ok).performClick();
        pdfRead(t);
        // After the PDF, Email asks whom to send to: client and team boxes are ticked.
        Dialog who = AppHost.dialog();
        assertTrue(shown(t).contains(t.getString(R.string.voulez_vous_envoyer_cette_simulation_par_mail)));
        ((CheckBox) who.findViewById(R.id.clientCheckbox)).setChecked(true);
        ((CheckBox) who.findViewById(R.id.equipeCheckbox)).setChecked(true);
        who.findViewById(R.id.buttonOui).performClick();
        waitForDialog(t, R.string.votre_simulation_ete_envoyee_avec_succes);
        // /outbox lists the mails the back office sent as JSON: one to the client's address, one
        // to the team's.
        String outbox = get("http://localhost:8089/outbox", "UTF-8");
        assertTrue(outbox.contains("\"to\":[\"paul.roche@example.fr\"]"));
        assertTrue(outbox.contains("\"to\":[\"claire.delmas@cgi-finance.example\"]"));
    }

    @Test
    public void transfertPourEtudeGoesOutForTheSellerChosen() throws Exception {
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        // btn_save is Transfert pour étude; its dialog also needs the seller, chosen through a
        // filtered list.
        Dialog send = tap(t, R.id.btn_save);
        client(send, "luc.faure@example.fr", "Faure", "Luc", "0622334455");
        Dialog sellers = tap(send.findViewById(R.id.sp_vendeur));
        ((TextView) sellers.findViewById(R.id.et_marque)).setText("Rossi");
        sellers.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
        // The chosen seller shows surname first.
        assertEquals("Rossi Julie", ((TextView) send.findViewById(R.id.sp_vendeur)).getText().toString());
        send.findViewById(R.id.btn_ok).performClick();
        String pdf = pdfRead(t);
        // The PDF names the chosen seller with the dealer.
        assertTrue(pdf.contains("Julie Rossi - Cap Marine"));
        assertTrue(shown(t).contains(t.getString(R.string.voulez_vous_transferer_cette_simulation_pour_etude)));
        yes();
        waitForDialog(t, R.string.votre_transfer_etude_effectue_avec_succes);
    }

    @Test
    public void demandeInterventionOfAVendeurNeedsACommentAndIsSent() throws Exception {
        // A seller on the SGB market: Affiner is hidden for this account.
        Tarifications t = tarifications("vendeur.sud", "Vente2026!", R.id.sgb, R.id.locassurance);
        assertEquals(View.GONE, t.findViewById(R.id.btn_affiner).getVisibility());
        Dialog send = tap(t, R.id.btn_demande_intervention);
        client(send, "anne.blanc@example.fr", "Blanc", "Anne", "0633445566");
        send.findViewById(R.id.btn_ok).performClick();
        // The demande d'intervention's dialog refuses OK while the comment is empty.
        assertEquals(t.getString(R.string.commentaire_vide), ShadowToast.getTextOfLatestToast());
        type((TextView) send.findViewById(R.id.et_commentaire), "Client fidèle : revoir le taux", false);
        send.findViewById(R.id.modification).performClick();
        send.findViewById(R.id.btn_ok).performClick();
        String pdf = pdfRead(t);
        assertTrue(pdf.contains("SGB"));
        assertTrue(pdf.contains("Client fid\u00e8le : revoir le taux"));
        assertTrue(shown(t).contains("Voulez vous demander une intervention pour cette simulation ?"));
        yes();
        waitForDialog(t, R.string.votre_demande_intervention_a_ete_envoyee_avec_succes);
    }

    @Test
    public void secondSendAsksWhetherItIsTheSameClient() throws Exception {
        // After one send with the client's data, the next footer action asks "Même client ?".
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        Dialog send = tap(t, R.id.btn_imprimer);
        client(send, "marc.giraud@example.fr", "Giraud", "Marc", "0644556677");
        send.findViewById(R.id.btn_ok).performClick();
        pdfRead(t);
        tap(t, R.id.btn_email);
        assertTrue(shown(t).contains(t.getString(R.string.meme_client)));
        // Yes reuses the earlier client, so the new PDF bears the name without filling the dialog
        // again.
        yes();
        assertTrue(pdfRead(t).contains("Marc Giraud"));
        Dialog who = AppHost.dialog();
        ((CheckBox) who.findViewById(R.id.clientCheckbox)).setChecked(true);
        who.findViewById(R.id.buttonOui).performClick();
        waitForDialog(t, R.string.votre_simulation_ete_envoyee_avec_succes);
        assertTrue(get("http://localhost:8089/outbox", "UTF-8").contains("\"to\":[\"marc.giraud@example.fr\"]"));
    }

    // ------------------------------------------------------------------ Affiner

    @Test
    public void affinerRecalculatesTheEditedSimulationGivesTheDecompteAndResets() throws Exception {
        // Affiner opens on the tariff's values; each edit below is typed with Done, then
        // recalculated.
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        t.findViewById(R.id.btn_affiner).performClick();
        Activity affiner = AppHost.follow(t);
        assertEquals("40 000.00", text(affiner, R.id.pa_ttc));
        assertEquals("10 000.00", text(affiner, R.id.apport));
        assertEquals("987.99", text(affiner, R.id.et_montant_mensuel_sans_ass));
        type(affiner, R.id.pa_ttc, "50000");
        type(affiner, R.id.apport, "12000");
        type(affiner, R.id.vr, "20");
        type(affiner, R.id.nombre_periode, "48");
        type(affiner, R.id.frais_dossier, "300");
        affiner.findViewById(R.id.btn_affiner).performClick();
        // The first rent is the apport just typed, 12 000.
        assertEquals("12 000.00", text(affiner, R.id.premier_loyer));
        assertEquals("5.90", text(affiner, R.id.tica_reel));
        // 41 666.67 HT - 10 000 HT financed at 5.90 % over 47 rents with 8 333.33 HT left and 250 HT of fees: 725.91 TTC
        assertEquals("725.91", text(affiner, R.id.et_montant_mensuel_sans_ass));
        // 12 000 + 47 x 725.91 + 10 000
        assertEquals("56 117.77", text(affiner, R.id.cout_total_sans_ass));
        // The décompte wheel counts from 0, so item 11 is month 12; a décompte amount then
        // appears.
        Dialog decompte = tap(affiner, R.id.sp_mois);
        ((WheelView) decompte.findViewById(R.id.list_marque)).setCurrentItem(11);
        decompte.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
        assertEquals("12", text(affiner, R.id.sp_mois));
        assertFalse(text(affiner, R.id.et_decompte).isEmpty());
        // btn_expert puts the simulation back as the tariff gave it: price, first rent, 24
        // periods, fees and the month placeholder.
        affiner.findViewById(R.id.btn_expert).performClick();
        assertEquals("40 000.00", text(affiner, R.id.pa_ttc));
        assertEquals("10 000.00", text(affiner, R.id.premier_loyer));
        assertEquals("24", text(affiner, R.id.nombre_periode));
        assertEquals("250.00", text(affiner, R.id.frais_dossier));
        assertEquals("Xème mois", text(affiner, R.id.sp_mois));
    }

    @Test
    public void affinerCreditAddsTheFraisDHypotheque() throws Exception {
        // The CGI crédit product opens CGIAffinerCreditActivity.
        Tarifications t = tarifications("rs.sud", "Sud2026!", R.id.cgi, R.id.credit);
        t.findViewById(R.id.btn_affiner).performClick();
        Activity affiner = AppHost.follow(t);
        assertTrue(affiner instanceof CGIAffinerCreditActivity);
        // 31 091.04 is 12 x 2 590.92.
        assertEquals("31 091.04", text(affiner, R.id.cout_total_sans_ass));
        affiner.findViewById(R.id.frais_hypotheque).performClick();
        assertEquals("450.00 €", text(affiner, R.id.frais_hypotheque));
        affiner.findViewById(R.id.btn_affiner).performClick();
        // The mortgage fee leaves the monthly amount as it was and adds its 450 to the total: 31
        // 091.04 + 450 = 31 541.04.
        assertEquals("2 590.92", text(affiner, R.id.et_montant_mensuel_sans_ass));
        assertEquals("31 541.04", text(affiner, R.id.cout_total_sans_ass));
    }

    // ------------------------------------------------------------------ Expert

    private static View palier(Activity expert, int row, int column) {
        // row indexes the list's child views, which are only the rows on screen.
        return ((ListView) expert.findViewById(R.id.list)).getChildAt(row).findViewById(column);
    }

    /**
     * Each row as "date duree x loyer", with " ?" when its box marks the palier as the unknown
     * one, each followed by "; ".
     */
    private static String paliers(Activity expert) {
        ListView list = expert.findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            b.append(((TextView) r.findViewById(R.id.date)).getText()).append(' ')
                    .append(((TextView) r.findViewById(R.id.duree)).getText()).append(" x ")
                    .append(((TextView) r.findViewById(R.id.loyer)).getText()).append(((CheckBox) r.findViewById(R.id.cb)).isChecked() ? " ?" : "").append("; ");
        }
        return b.toString().replace('\u00a0', ' ').replace('\u202f', ' ');
    }

    @Test
    public void expertSolvesPaliersAndRateThenGoesBackToAffiner() throws Exception {
        // The simulation is refined to 36 periods before Expert opens on it.
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        t.findViewById(R.id.btn_affiner).performClick();
        Activity affiner = AppHost.follow(t);
        type(affiner, R.id.nombre_periode, "36");
        affiner.findViewById(R.id.btn_affiner).performClick();
        affiner.findViewById(R.id.btn_affiner_expert).performClick();
        Activity expert = AppHost.follow(affiner);
        yes();
        // 1 + 17 + 18 = 36 rents; the last palier is the unknown one.
        assertEquals("12/2026 1 x 10 000.00; 1/2027 17 x 685.15; 6/2028 18 x 685.15 ?; ", paliers(expert));
        Dialog fin = tap(palier(expert, 1, R.id.duree));
        type((TextView) fin.findViewById(R.id.et_duree), "12", false);
        fin.findViewById(R.id.btn_ok).performClick();
        fin = tap(palier(expert, 2, R.id.duree));
        type((TextView) fin.findViewById(R.id.et_duree), "23", false);
        fin.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
        assertEquals("36", text(expert, R.id.duree));
        // 1 + 12 + 23 = 36 again, and the third palier now starts 12 months after the second.
        assertEquals("12/2026 1 x 10 000.00; 1/2027 12 x 685.15; 1/2028 23 x 685.15 ?; ", paliers(expert));
        Dialog montant = tap(palier(expert, 1, R.id.loyer));
        type((TextView) montant.findViewById(R.id.et_mensualite), "600", false);
        montant.findViewById(R.id.btn_ok).performClick();
        // With the second palier at 600, Affiner solves the unknown palier's rent at the rate.
        expert.findViewById(R.id.btn_affiner).performClick();
        AppHost.idle(0);
        // at 6.10 % the 23 last rents make up for the 12 lower ones
        assertEquals("12/2026 1 x 10 000.00; 1/2027 12 x 600.00; 1/2028 23 x 733.68 ?; ", paliers(expert));
        // ch_taux switches to solving the rate with all rents known.
        expert.findViewById(R.id.ch_taux).performClick();
        montant = tap(palier(expert, 1, R.id.loyer));
        // 600 is a whole number of the wheel's 8 € steps
        assertEquals("600.00", ((TextView) montant.findViewById(R.id.et_mensualite)).getText().toString());
        type((TextView) montant.findViewById(R.id.et_mensualite), "700", false);
        montant.findViewById(R.id.btn_ok).performClick();
        expert.findViewById(R.id.btn_affiner).performClick();
        // rate of 25 000 HT repaid by 12 x 700 and 23 x 733.68 TTC with 8 333.33 HT left and 208.33 HT of fees
        assertEquals("8.130", text(expert, R.id.taux_calcul));
        // The header's right button shows the apport as a percentage: 10 000 / 40 000 = 25 %.
        expert.findViewById(R.id.header_right_image_button).performClick();
        assertEquals("25.00", text(expert, R.id.apport));
        // (10 000 + 12 x 700 + 23 x 733.68 + 10 000) / 40 000
        assertEquals("113.19", text(expert, R.id.cout_total));
        // btn_expert puts the paliers and apport back to what Expert opened with.
        expert.findViewById(R.id.btn_expert).performClick();
        AppHost.idle(0);
        assertEquals("12/2026 1 x 10 000.00; 1/2027 17 x 685.15; 6/2028 18 x 685.15 ?; ", paliers(expert));
        assertEquals("10 000.00", text(expert, R.id.apport));
        expert.onBackPressed();
        assertTrue(expert.isFinishing());
        // Back finishes Expert with a result; it is handed to Affiner as Android would.
        shadowOf(affiner).receiveResult(shadowOf(affiner).getNextStartedActivityForResult().intent, shadowOf(expert).getResultCode(), shadowOf(expert).getResultIntent());
        AppHost.comeBack(affiner);
        Dialog send = tap(affiner, R.id.btn_imprimer);
        client(send, "eric.noel@example.fr", "Noel", "Eric", "0655667788");
        send.findViewById(R.id.btn_ok).performClick();
        // The PDF from Affiner carries the 36-month duration set at the start.
        assertTrue(pdfRead(affiner).contains("36 mois"));
    }

    // ------------------------------------------------------------------ validating an intervention request

    @Test
    public void interventionRequestIsValidatedFromThePortfolioWithFlag99() throws Exception {
        // A seller sends an intervention request for "Petit Claude", then logs out.
        Tarifications t = tarifications("vendeur.sud", "Vente2026!");
        Dialog send = tap(t, R.id.btn_demande_intervention);
        client(send, "claude.petit@example.fr", "Petit", "Claude", "0666778899");
        type((TextView) send.findViewById(R.id.et_commentaire), "Remise de 2 % possible ?", false);
        send.findViewById(R.id.btn_ok).performClick();
        pdfRead(t);
        yes();
        waitForDialog(t, R.string.votre_demande_intervention_a_ete_envoyee_avec_succes);
        home.findViewById(R.id.btn_disconnect).performClick();
        // Takes the login screen's start off the queue, so later checks see only new starts.
        shadowOf(home).getNextStartedActivity();

        MaqueActivity rs = AppHost.login("rs.sud", "Sud2026!");
        // Up to 20 s for the sync, seen as the "get_concessionaire_list" entry in the "CGIFinance"
        // preferences.
        AppHost.waitFor("the sync", () -> rs.getSharedPreferences("CGIFinance", 0).getString("get_concessionaire_list", null) != null, 20000);
        rs.findViewById(R.id.cgi).performClick();
        Activity menu = AppHost.follow(rs);
        menu.findViewById(R.id.btn_mon_portfeuille).performClick();
        Activity portfolio = AppHost.follow(menu);
        ListView list = portfolio.findViewById(R.id.list_simulation);
        // A one-element array lets the lambda store the row found; -1 means not found.
        int[] row = {-1};
        AppHost.waitFor("the request in the portfolio", () -> {
            for (int i = 0; i < list.getChildCount() && row[0] < 0; i++) {
                // The loop stops at the first match through the row[0] < 0 test; a row that does
                // not match sets -1 again.
                row[0] = texts((ViewGroup) list.getChildAt(i)).contains("Petit Claude") ? i : -1;
            }
            return row[0] >= 0;
        }, 15000);
        list.performItemClick(list.getChildAt(row[0]), row[0], list.getAdapter().getItemId(row[0]));
        AppHost.idle(0);
        portfolio.findViewById(R.id.btn_affiner).performClick();
        Activity affiner = AppHost.follow(portfolio);
        // For the RS on a request, Affiner shows the validate button.
        assertEquals(View.VISIBLE, affiner.findViewById(R.id.btn_valider).getVisibility());
        affiner.findViewById(R.id.btn_affiner_expert2).performClick();
        Activity expert = AppHost.follow(affiner);
        yes();
        // In Expert, this button validates: it prints the PDF marked as valid, then asks for
        // confirmation.
        expert.findViewById(R.id.btn_affiner_expert).performClick();
        assertTrue(pdfRead(expert).contains(expert.getString(R.string.simulation_valide)));
        assertTrue(shown(expert).contains("Voulez vous valider cette simulation ?"));
        yes();
        waitForDialog(expert, R.string.simulation_validee_dossier_transfere_au_vendeur);
        // Validation finishes Expert; once its result is handed back, Affiner finishes too.
        assertTrue(expert.isFinishing());
        shadowOf(affiner).receiveResult(shadowOf(affiner).getNextStartedActivityForResult().intent, shadowOf(expert).getResultCode(), shadowOf(expert).getResultIntent());
        assertTrue(affiner.isFinishing());
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    private static String toastAfter(View ok) {
        // Reset first, so a null answer means the tap gave no toast.
        ShadowToast.reset();
        ok.performClick();
        AppHost.idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sendDialogRefusesMissingOrInvalidClientData() throws Exception {
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        Dialog send = tap(t, R.id.btn_imprimer);
        View ok = send.findViewById(R.id.btn_ok);
        // Checks run in order: first e-mail, second e-mail, name, first name, phone; each refusal
        // names the first failing field.
        assertEquals(t.getString(R.string.mail_not_valide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_email_1), "jean.martin@example", false);
        assertEquals(t.getString(R.string.mail_not_valide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_email_1), "jean.martin@example.fr", false);
        type((TextView) send.findViewById(R.id.et_email_2), "jean.martin.example.fr", false);
        // A bad second e-mail gets the same message with " 2".
        assertEquals(t.getString(R.string.mail_not_valide) + " 2", toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_email_2), "", false);
        assertEquals(t.getString(R.string.nom_vide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_nom), "   ", false);
        // A name of spaces is invalid, not empty.
        assertEquals(t.getString(R.string.nom_not_valide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_nom), "Martin", false);
        assertEquals(t.getString(R.string.prenom_vide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_prenom), " ", false);
        assertEquals(t.getString(R.string.prenom_not_valide), toastAfter(ok));
        type((TextView) send.findViewById(R.id.et_prenom), "Jean", false);
        assertEquals(t.getString(R.string.telephone_vide), toastAfter(ok));
        // After a refusal the dialog stays open and no PDF viewer starts.
        assertTrue(send.isShowing());
        assertTrue(shadowOf(t).peekNextStartedActivity() == null);
    }

    @Test
    public void affinerKeepsItsFieldsWithinTheirBounds() throws Exception {
        Tarifications t = tarifications("rs.sud", "Sud2026!", R.id.sgb, R.id.locassurance);
        t.findViewById(R.id.btn_affiner).performClick();
        Activity affiner = AppHost.follow(t);
        assertTrue(affiner instanceof SGBAffinerActivity);
        // Above the maximum the toast names it and the field is set to it: 100 gives 72.00, 12
        // gives the minimum 24.00.
        assertEquals(affiner.getString(R.string.nbre_periode_maxi_autorise_est) + "72", toastAfterTyping(affiner, R.id.nombre_periode, "100"));
        assertEquals("72.00", text(affiner, R.id.nombre_periode));
        assertEquals(affiner.getString(R.string.nbre_periode_mini_autorise_est) + "24", toastAfterTyping(affiner, R.id.nombre_periode, "12"));
        assertEquals("24.00", text(affiner, R.id.nombre_periode));
        assertEquals(affiner.getString(R.string.valeur_entre_0_100), toastAfterTyping(affiner, R.id.tva_pa_ttc_loc_assrance, "120"));
        assertEquals("20.00", text(affiner, R.id.tva_pa_ttc_loc_assrance));
        // The extra insured value is capped at 10 000.00.
        assertEquals(affiner.getString(R.string.mantant_valeur_assuree_compementaire_ne_peut_exceder_10000), toastAfterTyping(affiner, R.id.valeur_assuree, "20000"));
        assertEquals("10 000.00", text(affiner, R.id.valeur_assuree));
        assertEquals(affiner.getString(R.string.apport_ne_doit_pas_exceder) + "55.0", toastAfterTyping(affiner, R.id.apport, "30000"));
    }

    /**
     * Resets toasts, types with Done, and returns the toast that Done gave, or null.
     */
    private static String toastAfterTyping(Activity a, int id, String text) {
        ShadowToast.reset();
        type(a, id, text);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expertRefusesIncompletePaliers() throws Exception {
        // Expert opened straight from the tariffs.
        Tarifications t = tarifications("rs.sud", "Sud2026!");
        t.findViewById(R.id.btn_expert).performClick();
        Activity expert = AppHost.follow(t);
        yes();
        Dialog fin = tap(palier(expert, 1, R.id.duree));
        ShadowToast.reset();
        // A duration of 0 is refused with a toast and the field is set to 11.
        type((TextView) fin.findViewById(R.id.et_duree), "0", true);
        assertEquals(expert.getString(R.string.duree_mini_palier_sup_a), ShadowToast.getTextOfLatestToast());
        assertEquals("11", ((TextView) fin.findViewById(R.id.et_duree)).getText().toString());
        type((TextView) fin.findViewById(R.id.et_duree), "5", false);
        fin.findViewById(R.id.btn_ok).performClick();
        // A total under 24 months is refused on Affiner.
        assertEquals(expert.getString(R.string.duree_mini_est) + "24 mois", toastAfter(expert.findViewById(R.id.btn_affiner)));
        fin = tap(palier(expert, 1, R.id.duree));
        type((TextView) fin.findViewById(R.id.et_duree), "30", false);
        fin.findViewById(R.id.btn_ok).performClick();
        // The third palier still has no duration, so Affiner refuses.
        assertEquals(expert.getString(R.string.veuillez_saisir_toutes_les_durees_des_paliers), toastAfter(expert.findViewById(R.id.btn_affiner)));
        fin = tap(palier(expert, 2, R.id.duree));
        type((TextView) fin.findViewById(R.id.et_duree), "5", false);
        fin.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
        // Unticking the last palier leaves no unknown palier, which Affiner refuses.
        palier(expert, 2, R.id.cb).performClick();
        assertEquals(expert.getString(R.string.veuillez_selectionner_les_paliers_inconnus), toastAfter(expert.findViewById(R.id.btn_affiner)));
        // 1 + 30 + 5 = 36 rents, none marked unknown.
        assertEquals("12/2026 1 x 10 000.00; 1/2027 30 x 685.15; 7/2029 5 x 685.15; ", paliers(expert));
    }

    /**
     * Depth-first text of a row, each TextView's text followed by a space; TextViews are not
     * descended into.
     */
    private static String texts(ViewGroup g) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            b.append(v instanceof TextView ? ((TextView) v).getText() + " " : v instanceof ViewGroup ? texts((ViewGroup) v) : "");
        }
        return b.toString();
    }

    /**
     * Taps a view inside a dialog or list, idles, and returns the dialog on top.
     */
    private static Dialog tap(View v) {
        v.performClick();
        AppHost.idle(0);
        return AppHost.dialog();
    }
}
