/*
 * Drives the app under Robolectric from login to the remote portfolio screen, against a local
 * back-office server on port 8089. The tests check the list, its filters and paging, the detail
 * actions, a client's grouped simulations and the local SQLite cache. Each test first creates its
 * own data through the UI: menu logs in, send prices a crédit and sends it, and portfolio opens
 * the list and waits until it has rows. Mail results are read back from the server's outbox over
 * HTTP by get. The static fields home and tarif carry the last home and Tarifications screens
 * between helpers, so menu must run before logout and send before tarif is read.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The portfolio, a simulation's detail and a client's simulations, from the app's start, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PortfolioJobsTest {
    /**
     * Runs once for the class, so every test shares one server and the simulations every earlier
     * test sent; that is why each test sends under its own client name and checks rows with
     * contains or not-contains rather than exact lists.
     */
    @BeforeClass
    public static void backOffice() {
        // The port must match the one hard-coded in get, or the outbox reads go to nothing.
        BackOffice.start(8089);
    }

    @Test
    public void portfolioShowsTheSimulationsSentFromTheApp() throws Exception {
        // menu also stores the home screen in the static field that logout and the delegation
        // steps use later.
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        // With the print button, send skips the question the app asks after the PDF and returns
        // the number taken from the PDF's file name.
        String id = send(menu, R.id.btn_imprimer, "Lemoine");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        assertTrue(shows(portfolio, "Lemoine Anne"));
        assertTrue(shows(portfolio, "Simulation n° " + id));
        // The portfolio writes what it shows into the local database, so the number just sent must
        // match exactly one cached row; try-with-resources closes the Cursor even when the
        // assertion fails.
        try (Cursor cached = new MySimulationDBAdapter(portfolio).open().fetchSimulationBySimulationIDApi(Long.parseLong(id))) {
            assertEquals(1, cached.getCount());
        }
    }

    @Test
    public void detailEmailsTheSimulationThroughTheStandIn() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        String id = send(menu, R.id.btn_imprimer, "Garnier");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        // select waits for the portfolio's progress dialog to close before it taps, so the tap
        // hits the loaded list.
        select(portfolio, "Garnier Anne");
        assertTrue(shows(portfolio, "Simulation n° " + id));
        assertTrue(shows(portfolio, "Nom et prénom : Garnier Anne"));
        // send always picks row 0 of the crédit grid, which is the shortest duration, so the
        // detail reads 12 instalments.
        assertTrue(shows(portfolio, "12 X échéances"));
        // E-mailing opens the simulation's PDF first; pdf waits for that outside intent, and
        // comeBack returns to the portfolio where the recipients dialog then appears.
        tap(portfolio.findViewById(R.id.btn_email));
        pdf(portfolio);
        AppHost.comeBack(portfolio);
        // The recipients dialog is found by its Oui button, the view only that dialog is expected
        // to show.
        Dialog recipients = dialog(portfolio, R.id.buttonOui);
        ((CheckBox) recipients.findViewById(R.id.clientCheckbox)).setChecked(true);
        recipients.findViewById(R.id.buttonOui).performClick();
        // The outbox fills asynchronously, so its text is fetched again on every poll until the
        // subject with this number appears.
        AppHost.waitFor("the e-mail", () -> get("outbox").contains("Simulation de financement n° " + id), 10000);
        assertTrue(get("outbox").contains("garnier@mail.example"));
    }

    @Test
    public void portfolioCreatorFilterDateSearchAndOfflineCache() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        send(menu, R.id.btn_imprimer, "Fabre");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);

        // Wheel items are chosen by position: for a vendeur, item 2 of the creator wheel is the
        // colleague's entry and item 1 is the user's own entry.
        pick(portfolio, R.id.sp_createur, 2);
        assertEquals("Mon commercial", ((TextView) portfolio.findViewById(R.id.sp_createur)).getText().toString());
        tap(portfolio.findViewById(R.id.button_reaserch));
        // The filter only applies after the search button is pressed, so the wait runs until the
        // freshly sent client leaves the rows.
        AppHost.waitFor("the filtered list", () -> !rows(portfolio).contains("Fabre Anne"), 10000);
        pick(portfolio, R.id.sp_createur, 1);
        tap(portfolio.findViewById(R.id.button_reaserch));
        AppHost.waitFor("the user's own simulations", () -> rows(portfolio).contains("Fabre Anne"), 10000);

        tap(portfolio.findViewById(R.id.sp_date));
        Dialog dates = dialog(portfolio, R.id.datePicker);
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Going back one month also rolls the year back in January, and the expected text below is
        // built from the same Calendar, so the two stay in step.
        day.add(java.util.Calendar.MONTH, -1);
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), 2);
        dates.findViewById(R.id.btn_ok).performClick();
        // Sets the Calendar to the picked day, so the formatted string matches the dd/MM/yyyy text
        // the field must show.
        day.set(java.util.Calendar.DAY_OF_MONTH, 2);
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), ((TextView) portfolio.findViewById(R.id.sp_date)).getText().toString());

        TextView search = portfolio.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("fabre");
        // The portfolio search only runs on the keyboard's Done action, not on each change of
        // text.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitFor("the search", () -> rows(portfolio).equals(java.util.Collections.singletonList("Fabre Anne")), 10000);

        // With no active network the app sees itself offline; on coming back it shows the offline
        // toast and still lists the cached rows.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) portfolio.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AppHost.comeBack(portfolio);
        assertEquals(portfolio.getString(R.string.mode_hors_ligne_vous_n_etes_pas_connecte_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(portfolio).contains("Fabre Anne"));
    }

    @Test
    public void rsPortfolioFiltersBySecteurTypologieAndConcessionnaire() throws Exception {
        // A vendeur of the same sector sends the simulation, then logs out, so the RS below sees
        // it only through the role's wider view.
        send(menu("vendeur.sud", "Vente2026!"), R.id.btn_imprimer, "Roux");
        logout();
        MonPortfeuilleDistantActivity portfolio = portfolio(menu("rs.sud", "Sud2026!"));
        assertTrue(rows(portfolio).contains("Roux Anne"));
        // The second row of filters (secteur, typologie, concessionnaire) appears for the RS
        // login.
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.secondDropdownList).getVisibility());

        // Item 2 of the typology wheel is the company entry; Roux was priced without the company
        // box, so the search drops that row.
        pick(portfolio, R.id.sp_typology, 2);
        assertEquals("Entreprise", ((TextView) portfolio.findViewById(R.id.sp_typology)).getText().toString());
        tap(portfolio.findViewById(R.id.button_reaserch));
        AppHost.waitFor("the entreprise clients", () -> !rows(portfolio).contains("Roux Anne"), 10000);
        // Item 1 puts the typology back, so that this filter does not hide Roux during the
        // concession checks that follow.
        pick(portfolio, R.id.sp_typology, 1);

        tap(portfolio.findViewById(R.id.sp_concessionaire));
        // The concession dialog filters by the typed prefix, and OK takes the one remaining match
        // into the field.
        Dialog concessions = dialog(portfolio, R.id.et_marque);
        ((TextView) concessions.findViewById(R.id.et_marque)).setText("cap");
        concessions.findViewById(R.id.btn_ok).performClick();
        assertEquals("Cap Marine", ((TextView) portfolio.findViewById(R.id.sp_concessionaire)).getText().toString());
        tap(portfolio.findViewById(R.id.button_reaserch));
        AppHost.waitFor("Cap Marine's simulations", () -> !rows(portfolio).contains("Roux Anne"), 10000);
        // Item 0 of the concession wheel clears the concession filter, which the next search
        // proves by bringing Roux back.
        pick(portfolio, R.id.sp_concessionaire, 0);
        tap(portfolio.findViewById(R.id.button_reaserch));
        AppHost.waitFor("every concession", () -> rows(portfolio).contains("Roux Anne"), 10000);

        // For an RS the creator wheel's item 2 reads differently from a vendeur's, as the
        // assertion after it checks.
        pick(portfolio, R.id.sp_createur, 2);
        pick(portfolio, R.id.sp_secteur, 2);
        assertEquals("Autre secteur", ((TextView) portfolio.findViewById(R.id.sp_secteur)).getText().toString());
        assertEquals("Moi", ((TextView) portfolio.findViewById(R.id.sp_createur)).getText().toString());
        tap(portfolio.findViewById(R.id.button_reaserch));
        AppHost.waitFor("another secteur", () -> !rows(portfolio).contains("Roux Anne"), 10000);
    }

    @Test
    public void portfolioLoadsTheNextPageOnScroll() throws Exception {
        // A different vendeur keeps this test's 102 simulations apart from the rows the other
        // tests create.
        TariproMenu menu = menu("vendeur.breizh", "Vente2026!");
        send(menu, R.id.btn_imprimer, "Page");
        // The simulation priced in send is taken from the last Tarifications screen and sent again
        // directly through the API, with its id set to "0" before the loop.
        SimulationResultat priced = (SimulationResultat) ((ListView) tarif.findViewById(R.id.bareme_list)).getItemAtPosition(0);
        priced.setSimulationId("0");
        // A hundred more, sent as the app sends them, so that a full first page leaves a next one.
        for (int i = 0; i < 100; i++) {
            CgiFinanceApi.getInstance(tarif).sendMail(priced, 2, "BO_STANDARD");
        }
        // Sent last, so that a name other than Page exists for the search to exclude.
        send(menu, R.id.btn_imprimer, "Autre");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        ListView list = portfolio.findViewById(R.id.list_simulation);
        // 102 simulations exist for this user, but the first page holds 100 rows.
        assertEquals(100, list.getCount());
        TextView search = portfolio.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText("page");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After searching "page" the first page must again be 100 rows, now all Page, and no row
        // for Autre.
        AppHost.waitFor("the search", () -> !rows(portfolio).contains("Autre Anne") && list.getCount() == 100, 10000);

        // Scrolling to the last of the 100 rows and lifting a finger at y = 10 is what makes the
        // list ask for its next page.
        list.setSelection(99);
        AppHost.idle(100);
        touch(list, MotionEvent.ACTION_UP, 10);
        AppHost.waitFor("the next page", () -> list.getCount() > 100, 10000);
        // the next page keeps the search: the 101st Page, and no other client
        assertEquals(101, list.getCount());
        // The local table must end with exactly as many rows as the list shows, 101.
        try (Cursor cached = new MySimulationDBAdapter(portfolio).open().fetchAllSimulation()) {
            assertEquals(list.getCount(), cached.getCount());
        }
    }

    @Test
    public void detailLoadsTransfersDematerialisesAndDeletesForTheVendeur() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        String id = send(menu, R.id.btn_imprimer, "Blanc");
        // Brun is sent after Blanc, so both rows exist and the intervention request is tried on
        // one while the other is printed.
        send(menu, R.id.btn_imprimer, "Brun");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        select(portfolio, "Brun Anne");
        // An intervention request opens a PDF, then asks a question; the first yes confirms it,
        // the second dismisses the success message.
        tap(portfolio.findViewById(R.id.btn_demande_intervention));
        pdf(portfolio);
        AppHost.comeBack(portfolio);
        yes(portfolio);
        assertEquals(portfolio.getString(R.string.votre_demande_intervention_a_ete_envoyee_avec_succes), message(portfolio));
        yes(portfolio);
        select(portfolio, "Blanc Anne");
        tap(portfolio.findViewById(R.id.btn_imprimer));
        // The PDF file name ends in simulation_ plus the number send returned for Blanc.
        assertTrue(pdf(portfolio).endsWith("simulation_" + id + ".pdf"));
        AppHost.comeBack(portfolio);
        // Printing from the detail asks nothing afterwards, unlike the request and transfer
        // buttons.
        assertFalse(shows(portfolio, "Voulez vous"));
        select(portfolio, "Blanc Anne");
        // For a vendeur on a simulation that was only printed: Charger and the request are
        // offered, Affiner and dematerialisation are not.
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.btn_charger).getVisibility());
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.btn_demande_intervention).getVisibility());
        assertEquals(View.GONE, portfolio.findViewById(R.id.btn_affiner).getVisibility());
        assertEquals(View.GONE, portfolio.findViewById(R.id.button_demat).getVisibility());

        tap(portfolio.findViewById(R.id.btn_charger));
        Activity saisie = AppHost.follow(portfolio);
        assertTrue(saisie instanceof CGISaisieDonnesActivity);
        // The price comes back as entered in send; the regex keeps only digits and the point, so
        // grouping spaces and the currency sign don't matter.
        assertEquals("60000.00", ((TextView) saisie.findViewById(R.id.et_pa_tt)).getText().toString().replaceAll("[^0-9.]", ""));
        assertTrue(((CheckBox) saisie.findViewById(R.id.credit)).isChecked());

        // The transfer for study also opens a PDF and asks a question, the same sequence as the
        // intervention request.
        tap(portfolio.findViewById(R.id.btn_save));
        pdf(portfolio);
        AppHost.comeBack(portfolio);
        yes(portfolio);
        assertEquals(portfolio.getString(R.string.votre_transfer_etude_effectue_avec_succes), message(portfolio));
        yes(portfolio);
        select(portfolio, "Blanc Anne");
        // After the transfer, dematerialisation is offered and the transfer button itself is gone.
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.button_demat).getVisibility());
        assertTrue(shows(portfolio, "Transfert pour étude"));
        assertEquals(View.GONE, portfolio.findViewById(R.id.btn_save).getVisibility());

        tap(portfolio.findViewById(R.id.button_demat));
        // The message names the client's address that send typed in, made from the lower-cased
        // name.
        assertEquals("Lien envoyé au client (blanc@mail.example)", message(portfolio));
        assertTrue(get("outbox").contains("dossier de financement n° " + id));
        yes(portfolio);

        // Deleting removes the row from the list and its cached row, so the lookup by number finds
        // 0 rows.
        tap(portfolio.findViewById(R.id.btn_supprimer));
        yes(portfolio);
        assertFalse(rows(portfolio).contains("Blanc Anne"));
        try (Cursor cached = new MySimulationDBAdapter(portfolio).open().fetchSimulationBySimulationIDApi(Long.parseLong(id))) {
            assertEquals(0, cached.getCount());
        }
    }

    @Test
    public void rsDetailRefinesADemandeAndHidesChargerWhileDelegating() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        // Sent through the request button, so send takes its branch that answers the question
        // after the PDF.
        send(menu, R.id.btn_demande_intervention, "Noir");
        send(menu, R.id.btn_imprimer, "Gris");
        logout();
        // the RS refines on a tablet of their own, where nothing was priced before
        MotherCalculActivity.OldSimulation = null;
        MonPortfeuilleDistantActivity portfolio = portfolio(menu("rs.sud", "Sud2026!"));
        select(portfolio, "Noir Anne");
        assertTrue(shows(portfolio, "Lucas Martin"));
        // On a request, an RS gets Affiner and not Charger.
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.btn_affiner).getVisibility());
        assertEquals(View.GONE, portfolio.findViewById(R.id.btn_charger).getVisibility());
        tap(portfolio.findViewById(R.id.btn_affiner));
        Activity affiner = AppHost.follow(portfolio);
        assertTrue(affiner instanceof CGIAffinerCreditActivity);
        // Affiner must know it was opened from a request, through the from_demande extra.
        assertTrue(affiner.getIntent().getBooleanExtra("from_demande", false));
        // Expert's paliers come back to Affiner, and Expert opens again on them
        String shown = String.join(", ", AppHost.texts(expertTwice(affiner, R.id.btn_affiner_expert))).replace('\u00a0', ' ').replace('\u202f', ' ');
        assertTrue(shown, shown.contains("Coût total (€), 62 112.96"));
        select(portfolio, "Gris Anne");
        // Before delegating, the RS may still load a simulation that was only printed.
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.btn_charger).getVisibility());

        home.findViewById(R.id.delegation).performClick();
        Activity delegation = AppHost.follow(home);
        // The delegation screen has four nested lists; each level takes the first item, then the
        // main looper is idled so the next list is shown.
        for (int level = 0; level < 4; level++) {
            ListView choices = delegation.findViewById(R.id.list);
            choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
            AppHost.idle(0);
        }
        yes(delegation);
        AppHost.comeBack(home);
        home.findViewById(R.id.cgi).performClick();
        // The portfolio reopened while delegating must hide Charger on the same simulation that
        // showed it before.
        MonPortfeuilleDistantActivity delegating = portfolio((TariproMenu) AppHost.follow(home));
        select(delegating, "Gris Anne");
        assertEquals(View.GONE, delegating.findViewById(R.id.btn_charger).getVisibility());
    }

    @Test
    public void clientSimulationsAreMailedAndDeletedAsAGroup() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        String first = send(menu, R.id.btn_imprimer, "Mercier");
        // Sending twice under the same name groups both simulations under one portfolio row, with
        // a count of 2.
        String second = send(menu, R.id.btn_imprimer, "Mercier");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        View row = row(portfolio, "Mercier Anne");
        assertEquals("2", ((TextView) row.findViewById(R.id.simulationNumber)).getText().toString());
        tap(row.findViewById(R.id.allSimulationsButton));
        ClientSimulationActivity client = (ClientSimulationActivity) AppHost.follow(portfolio);
        ListView list = client.findViewById(R.id.list_simulation);
        AppHost.waitFor("the client's simulations", () -> list.getChildCount() == 2, 10000);
        // Position 1 of the client's list holds the first simulation sent, as the assertion after
        // it checks.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(shows(client, "Simulation n° " + first + "\nNom et prénom : Mercier Anne"));
        // its detail has no local row to delete: the header deletes the ticked simulations
        assertFalse(client.findViewById(R.id.btn_supprimer).isShown());
        // Ticks the mail box on both rows; these ticks are what the header's send and delete
        // buttons act on.
        for (int i = 0; i < 2; i++) {
            tap(list.getChildAt(i).findViewById(R.id.cb_email2));
        }

        // The header's send button mails all ticked simulations in one message after the
        // recipients dialog.
        tap(client.findViewById(R.id.header_right_image_button));
        Dialog recipients = dialog(client, R.id.buttonOui);
        ((CheckBox) recipients.findViewById(R.id.clientCheckbox)).setChecked(true);
        recipients.findViewById(R.id.buttonOui).performClick();
        AppHost.waitFor("the grouped e-mail", () -> get("outbox").contains("mercier@mail.example"), 10000);
        String mail = get("outbox");
        // The outbox keeps every earlier mail, so only the text from the last grouped-mail heading
        // onward is checked.
        mail = mail.substring(mail.lastIndexOf("Vos simulations de financement"));
        assertTrue(mail.contains("n° " + first) && mail.contains("n° " + second));

        // The header's second button deletes the ticked simulations; the toast counts them and the
        // list ends empty.
        tap(client.findViewById(R.id.header_right_image_button_1));
        yes(client);
        AppHost.waitFor("the deletion", () -> list.getCount() == 0, 10000);
        assertEquals("2 simulation(s) supprimée(s)", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(client, client.getString(R.string.aucune_simulation)));
    }

    @Test
    public void expertReopenedOnALoadedSimulationTakesANewDuration() throws Exception {
        TariproMenu menu = menu("rs.sud", "Sud2026!");
        // The four-argument send prices the locassurance product instead of the crédit.
        send(menu, R.id.locassurance, R.id.btn_imprimer, "Vert");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        select(portfolio, "Vert Anne");
        tap(portfolio.findViewById(R.id.btn_charger));
        Activity saisie = AppHost.follow(portfolio);
        ((TextView) saisie.findViewById(R.id.et_apport)).setText("10000");
        saisie.findViewById(R.id.btn_tarifer).performClick();
        Activity tarifs = AppHost.follow(saisie);
        Activity again = expertTwice(tarifs, R.id.btn_expert);
        TextView duree = again.findViewById(R.id.duree);
        // Focus is requested as a touch would, so the editor action on the duration field runs as
        // it does for the user.
        duree.requestFocusFromTouch();
        duree.setText("30");
        duree.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.idle(0);
        // the screen restores the loaded paliers, then spreads the new duration over them
        String shown = String.join(", ", AppHost.texts(again));
        // 30 months spread over the 3 restored paliers; the assertion names the first and the last
        // palier's dates.
        assertTrue(shown, shown.contains("Durée (mois), 30, Nombre de paliers, 3") && shown.contains("1/2027, 14") && shown.contains("3/2028, 15"));
    }

    @Test
    public void clientSimulationsFilterByProductAndIdAndRefuseEmptyOrZeroSelections() throws Exception {
        TariproMenu menu = menu("vendeur.sud", "Vente2026!");
        // Sends one crédit and one LOA for the same client, so the product filters each leave one
        // row.
        String credit = send(menu, R.id.credit, R.id.btn_imprimer, "Perrin");
        String loa = send(menu, R.id.loa, R.id.btn_imprimer, "Perrin");
        MonPortfeuilleDistantActivity portfolio = portfolio(menu);
        tap(row(portfolio, "Perrin Anne").findViewById(R.id.allSimulationsButton));
        ClientSimulationActivity client = (ClientSimulationActivity) AppHost.follow(portfolio);
        ListView list = client.findViewById(R.id.list_simulation);
        AppHost.waitFor("the client's simulations", () -> list.getChildCount() == 2, 10000);

        tap(client.findViewById(R.id.loa));
        assertEquals(1, list.getCount());
        assertTrue(shows(client, "Simulation n° " + loa));
        // The product boxes exclude each other: ticking crédit unticks LOA, and tout brings both
        // rows back.
        tap(client.findViewById(R.id.credit));
        assertEquals(1, list.getCount());
        assertFalse(((CheckBox) client.findViewById(R.id.loa)).isChecked());
        tap(client.findViewById(R.id.tout));
        assertEquals(2, list.getCount());
        ((TextView) client.findViewById(R.id.et_search)).setText(credit);
        AppHost.idle(0);
        assertEquals(1, list.getCount());

        // With nothing ticked, both header buttons refuse with their own toast.
        tap(client.findViewById(R.id.header_right_image_button));
        assertEquals(client.getString(R.string.mail_gp_vide), ShadowToast.getTextOfLatestToast());
        tap(client.findViewById(R.id.header_right_image_button_1));
        assertEquals(client.getString(R.string.delete_gp_vide), ShadowToast.getTextOfLatestToast());
        // The ticked numbers are kept in preferences as a quoted, comma-separated list; writing
        // one that holds "0" directly makes the group send show its refusal for that number.
        client.getSharedPreferences("CGIFinance", 0).edit().putString("JSON_EMAIL", "\"" + credit + "\",\"0\"").commit();
        tap(client.findViewById(R.id.header_right_image_button));
        assertTrue(shows(client, client.getString(R.string.envoi_groupe_impossible_pour_simulations_numerotees_0)));
    }

    // ---------------------------------------------------------------- the user's steps

    private static MaqueActivity home;
    /**
     * The Tarifications screen that send opened last, read by the paging test to take the priced
     * simulation.
     */
    private static Activity tarif;

    /**
     * Logs in, keeps the home screen in the static field, then opens the menu through the home
     * screen's market button.
     */
    private static TariproMenu menu(String login, String password) throws Exception {
        home = AppHost.login(login, password);
        home.findViewById(R.id.cgi).performClick();
        return (TariproMenu) AppHost.follow(home);
    }

    private static void logout() throws Exception {
        home.findViewById(R.id.btn_disconnect).performClick();
        // Follows the screen the disconnect starts, so the next login starts clean.
        AppHost.follow(home);
    }

    /** Prices a crédit through data entry and Tarifications, sends it with a footer button and returns its number. */
    private static String send(TariproMenu menu, int footerButton, String nom) throws Exception {
        // Prices a crédit; the four-argument overload takes the product box to tick.
        return send(menu, R.id.credit, footerButton, nom);
    }

    private static String send(TariproMenu menu, int product, int footerButton, String nom) throws Exception {
        menu.findViewById(R.id.btn_tarifeur).performClick();
        Activity saisie = AppHost.follow(menu);
        ((TextView) saisie.findViewById(R.id.et_pa_tt)).setText("60000");
        saisie.findViewById(product).performClick();
        saisie.findViewById(R.id.btn_tarifer).performClick();
        tarif = AppHost.follow(saisie);
        ListView list = tarif.findViewById(R.id.bareme_list);
        // Picks the first row of the grid, the one the footer buttons then send.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        tarif.findViewById(footerButton).performClick();
        AppHost.idle(0);
        // The client dialog is found by its first e-mail field; the e-mail is the lower-cased name
        // plus a fixed domain, which the mail assertions rely on.
        Dialog client = dialog(tarif, R.id.et_email_1);
        ((TextView) client.findViewById(R.id.et_email_1)).setText(nom.toLowerCase() + "@mail.example");
        ((TextView) client.findViewById(R.id.et_nom)).setText(nom);
        ((TextView) client.findViewById(R.id.et_prenom)).setText("Anne");
        ((TextView) client.findViewById(R.id.et_telephone)).setText("0611223344");
        ((TextView) client.findViewById(R.id.et_commentaire)).setText("Merci de valider");
        client.findViewById(R.id.btn_ok).performClick();
        // Every footer button opens the simulation's PDF once the client dialog is confirmed.
        String pdf = pdf(tarif);
        // Any button other than print asks a question after the PDF: yes confirms it, and the wait
        // then stops on the success message, which stays open.
        if (footerButton != R.id.btn_imprimer) {
            AppHost.comeBack(tarif);
            yes(tarif);
            dialog(tarif, android.R.id.button1);
        }
        // The number lies between the last underscore and the last point, e.g.
        // ".../simulation_123.pdf" gives "123".
        return pdf.substring(pdf.lastIndexOf('_') + 1, pdf.lastIndexOf('.'));
    }

    /** Opens Expert with this button, goes back with Expert's result, and opens Expert again. */
    private static Activity expertTwice(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Activity expert = AppHost.follow(from);
        // Back makes Expert finish with its result; the next line hands that result code and
        // intent to the opener as the answer to its startActivityForResult request.
        expert.onBackPressed();
        org.robolectric.Shadows.shadowOf(from).receiveResult(org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(expert).getResultCode(), org.robolectric.Shadows.shadowOf(expert).getResultIntent());
        // Brings the opener back to the front, so its button can open Expert a second time on the
        // returned paliers.
        AppHost.comeBack(from);
        from.findViewById(button).performClick();
        return AppHost.follow(from);
    }

    private static MonPortfeuilleDistantActivity portfolio(TariproMenu menu) throws Exception {
        menu.findViewById(R.id.btn_mon_portfeuille).performClick();
        MonPortfeuilleDistantActivity portfolio = (MonPortfeuilleDistantActivity) AppHost.follow(menu);
        // The portfolio loads remotely, so the wait lasts until the list has at least one row; for
        // a user with no simulations it would time out.
        AppHost.waitFor("the portfolio", () -> ((ListView) portfolio.findViewById(R.id.list_simulation)).getCount() > 0, 10000);
        // A short idle lets the rows be laid out before callers read the children.
        AppHost.idle(100);
        return portfolio;
    }

    private static void touch(View view, int action, float y) {
        // The event is a touch at x = 5 and this y, with its down time 0 and the current uptime;
        // it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppHost.idle(20);
    }

    /** A user's tap: only on a button shown and enabled. */
    private static void tap(View button) {
        // A hidden or disabled button fails the test instead of being clicked where a user could
        // not.
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        AppHost.idle(0);
    }

    /** Opens a filter's wheel dialog, turns the wheel to this item and confirms. */
    private static void pick(Activity activity, int filter, int item) throws Exception {
        tap(activity.findViewById(filter));
        // The wheel dialog is found by its list_marque wheel, which every filter's dialog uses.
        Dialog wheel = dialog(activity, R.id.list_marque);
        ((WheelView) wheel.findViewById(R.id.list_marque)).setCurrentItem(item);
        wheel.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
    }

    /** The client names of the portfolio rows shown. */
    private static List<String> rows(Activity portfolio) {
        // Reads only the laid-out children, not the adapter, so rows scrolled out of view are not
        // listed.
        ListView list = portfolio.findViewById(R.id.list_simulation);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cl_name)).getText().toString());
        }
        return names;
    }

    /** The portfolio row of this client, once the list shows it. */
    private static View row(Activity portfolio, String client) throws Exception {
        ListView list = portfolio.findViewById(R.id.list_simulation);
        // A one-element array lets the lambda set the found row.
        View[] row = new View[1];
        AppHost.waitFor(client + " in the list", () -> {
            // Rows that don't match set the slot back to null, so the scan goes on; it stops at
            // the first match.
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                boolean shown = ((TextView) list.getChildAt(i).findViewById(R.id.cl_name)).getText().toString().equals(client);
                row[0] = shown ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        }, 10000);
        return row[0];
    }

    /** Taps the portfolio row of this client, once the list is loaded. */
    private static void select(Activity portfolio, String client) throws Exception {
        // Waiting for the progress dialog to close first keeps the tap from landing on a list that
        // is still reloading.
        AppHost.waitFor("the list", () -> !busy(portfolio), 10000);
        ListView list = portfolio.findViewById(R.id.list_simulation);
        View row = row(portfolio, client);
        // Maps the laid-out child to its adapter position, which performItemClick needs along with
        // the item id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle(0);
    }

    /** Whether the activity shows its (modal) progress dialog. */
    private static boolean busy(Activity activity) {
        // The shadow keeps every dialog ever shown, so the loop checks that the dialog is still
        // showing and belongs to this activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing() && d.getOwnerActivity() == activity) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the PDF the app opens in a viewer; returns its address. */
    private static String pdf(Activity activity) throws Exception {
        // Cleared first so an intent left by an earlier PDF cannot end the wait.
        AppHost.outsideIntent = null;
        AppHost.waitFor("the PDF", () -> {
            // Each poll follows whatever the activity started, which is how the outside viewer
            // intent gets seen.
            AppHost.follow(activity);
            return AppHost.outsideIntent != null;
        }, 10000);
        return AppHost.outsideIntent.getData().toString();
    }

    /** Waits for a dialog of this activity that shows this view; the last one shown. */
    private static Dialog dialog(Activity activity, int view) throws Exception {
        Dialog[] found = new Dialog[1];
        AppHost.waitFor("a dialog", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The scan runs from the newest dialog back and does not start while a progress dialog
            // is up, so a dialog behind it is not taken.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null && !busy(activity); i--) {
                Dialog d = shown.get(i);
                View v = d.isShowing() && d.getOwnerActivity() == activity ? d.findViewById(view) : null;
                // A dialog counts only if it shows this view on screen, not merely contains it.
                found[0] = v != null && v.isShown() ? d : null;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** The message of the question or message of this activity. */
    private static String message(Activity activity) throws Exception {
        // Messages and questions are both alerts with a positive button, which is how the dialog
        // is found.
        return ((TextView) dialog(activity, android.R.id.button1).findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers yes (or OK) to the question or message of this activity. */
    private static void yes(Activity activity) throws Exception {
        dialog(activity, android.R.id.button1).findViewById(android.R.id.button1).performClick();
        AppHost.idle(0);
    }

    private static boolean shows(Activity activity, String text) {
        for (String shown : AppHost.texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String get(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://localhost:8089/" + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body yields "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
