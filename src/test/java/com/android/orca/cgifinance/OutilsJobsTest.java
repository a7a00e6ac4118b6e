/*
 * Drives the Mes outils calculators end to end under Robolectric. Each test logs in, picks the CGI
 * or SGB market and opens one calculator through outils, tool and open. It then fills fields with
 * type, presses Calculer and reads results back as shown text. Validation tests check the latest
 * toast and that the result block stays hidden. durationFormula calls Calculs.getDuree directly,
 * without any screen.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Mes outils jobs (calculators of durée, capital, taux and apport, and the scan entry), from an RS's
 * login, on the stand-in's barèmes. Rates are the barème's: TCI + deltas of the stand-in's conditions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class OutilsJobsTest {
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    @Test
    public void calculDureeForALocassurance() throws Exception {
        // tool walks login, market, Mes outils and this calculator with a fresh login, and returns
        // the calculator's activity.
        Activity duree = tool("cgi", R.id.calcul_duree);
        duree.findViewById(R.id.et_capital).requestFocus();
        // The navigation and livraison choice is answered before any amount is typed, so the
        // occasion and voilier deltas counted in the expected rate already apply.
        navigationAndLivraison();
        type(duree, R.id.et_capital, "30000");
        type(duree, R.id.et_apport, "3000");
        type(duree, R.id.et_echeance, "600");
        duree.findViewById(R.id.btn_calculer).performClick();
        // 45 months estimated: TCI 5.9 + apport 10 % 0.3 + 27 000 financed 0.2 + occasion 0.4 + voilier -0.1;
        // the budget grossed up by the rent's 20 % VAT: ln(720 / (720 - 27 000 × 6.7 / 1200)) / ln(1 + 6.7 / 1200) = 42.19.
        assertTrue(shown(duree, R.id.ll_resultat));
        // 42.19 is cut to 42, not rounded; 720 is the 600 budget grossed up by 1.2.
        assertEquals("42", text(duree, R.id.et_duree));
        assertEquals("6.70", text(duree, R.id.et_taux));
    }

    @Test
    public void calculCapitalForAnSgbLoa() throws Exception {
        Activity capital = tool("sgb", R.id.calcul_capital);
        AppHost.idle(100);
        // Opening the SGB capital calculator alone leaves no dialog; the choice answered next only
        // comes after the LOA click.
        assertNull(AppHost.dialog());
        capital.findViewById(R.id.loa).performClick();
        navigationAndLivraison();
        type(capital, R.id.et_duree, "48");
        type(capital, R.id.et_echeance, "600");
        type(capital, R.id.et_apport, "3000");
        capital.findViewById(R.id.btn_calculer).performClick();
        assertTrue(shown(capital, R.id.ll_resultat));
        // formatNumberTo3 builds the expected string the way the screen formats amounts, so no
        // grouping separator is hard-coded.
        assertEquals(ToolKit.formatNumberTo3(28349.75), text(capital, R.id.et_capital));
        // SGB LOA TCI 5.8 + 0.3 + 0.4 - 0.1
        assertEquals("6.40", text(capital, R.id.et_taux));
    }

    @Test
    public void calculTauxForACredit() throws Exception {
        Activity taux = tool("cgi", R.id.calcul_taux);
        taux.findViewById(R.id.credit).performClick();
        type(taux, R.id.et_capital, "30000");
        type(taux, R.id.et_apport, "3000");
        type(taux, R.id.et_duree, "60");
        type(taux, R.id.et_echeance, "550");
        type(taux, R.id.et_fd, "250");
        type(taux, R.id.et_frais, "500");
        taux.findViewById(R.id.btn_calculer).performClick();
        // Flows 30 000 - 3 000 - 500, then -550 + 250 and 59 × -550: a month's rate × 1200 = 8.5945.
        assertTrue(shown(taux, R.id.ll_resultat));
        // The rate solved from flows shows three decimals, while the estimated rates of the other
        // calculators show two.
        assertEquals("8.594", text(taux, R.id.et_taux));
        // containsAll ignores order and any other texts on the screen; only these three duration
        // labels must be present.
        assertTrue(AppHost.texts(taux).containsAll(java.util.Arrays.asList("60 mois", "120 mois", "180 mois")));
    }

    @Test
    public void calculTauxFromThePricingFooter() throws Exception {
        MaqueActivity home = AppHost.login("rs.sud", "Sud2026!");
        home.findViewById(R.id.cgi).performClick();
        Activity menu = AppHost.follow(home);
        menu.findViewById(R.id.btn_tarifeur).performClick();
        Activity saisie = AppHost.follow(menu);
        saisie.findViewById(R.id.credit).performClick();
        type(saisie, R.id.et_pa_tt, "40000");
        type(saisie, R.id.et_apport, "4000");
        // Leaving the apport field lets anything bound to its focus loss run before Tarifer is
        // pressed.
        saisie.findViewById(R.id.et_apport).clearFocus();
        saisie.findViewById(R.id.btn_tarifer).performClick();
        Activity tarifications = AppHost.follow(saisie);
        android.widget.ListView rows = tarifications.findViewById(R.id.bareme_list);
        // Position and id 1 select the second row; the duration of 24 checked below ties that row
        // to 24 months.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        tarifications.findViewById(R.id.btn_calcul_taux).performClick();
        Activity taux = AppHost.follow(tarifications);
        assertTrue(taux instanceof CGICalculTaux);
        // The rate calculator arrives prefilled from the chosen row: capital and apport from the
        // saisie, 24 months and 250 of frais de dossier.
        assertEquals(ToolKit.formatNumberTo3(40000), text(taux, R.id.et_capital));
        assertEquals("Apport", text(taux, R.id.tv4));
        assertEquals(ToolKit.formatNumberTo3(4000), text(taux, R.id.et_apport));
        assertEquals("24", text(taux, R.id.et_duree));
        assertEquals(ToolKit.formatNumberTo3(250), text(taux, R.id.et_fd));
        taux.findViewById(R.id.btn_calculer).performClick();
        // The 24-month row's payment, less the frais de dossier on the first, gives back the barème's
        // rate: TCI 4.9 + apport 10 % 0.3.
        assertEquals("5.200", text(taux, R.id.et_taux));
    }

    @Test
    public void calculApportRunsTheCapitalCalculation() throws Exception {
        Activity apport = tool("cgi", R.id.calcul_apport);
        apport.findViewById(R.id.credit).performClick();
        type(apport, R.id.et_duree, "60");
        type(apport, R.id.et_echeance, "550");
        type(apport, R.id.et_apport, "3000");
        apport.findViewById(R.id.btn_calculer).performClick();
        // TCI 4.9 + 0.3 + 0.4 - 0.1 = 5.5; 550 × (1 - (1 + 5.5 / 1200)^-60) / (5.5 / 1200) + 3 000.
        assertTrue(shown(apport, R.id.ll_resultat));
        assertEquals(ToolKit.formatNumberTo3(31794.06), text(apport, R.id.et_capital));
        assertEquals("5.50", text(apport, R.id.et_taux));
    }

    @Test
    public void scanEntryOpensTheScanScreen() throws Exception {
        // Only the type of the activity started by the scan entry is checked.
        assertTrue(tool("cgi", R.id.btn_scan_document) instanceof CGIScanActivity);
    }

    @Test
    public void missingOrUnreadableFieldsGiveTheCodesMessage() throws Exception {
        Activity outils = outils("cgi");
        // open reuses the same tools screen, so all three calculators in this test run from one
        // login.
        Activity duree = open(outils, R.id.calcul_duree);
        duree.findViewById(R.id.credit).performClick();
        type(duree, R.id.et_echeance, "600");
        duree.findViewById(R.id.btn_calculer).performClick();
        // Only the échéance is filled, so the durée calculator refuses for the missing capital.
        assertEquals("Veuillez saisir le capital et le budget mensuel du client", ShadowToast.getTextOfLatestToast());

        Activity capital = open(outils, R.id.calcul_capital);
        capital.findViewById(R.id.credit).performClick();
        type(capital, R.id.et_echeance, "600");
        type(capital, R.id.et_duree, "");
        ((TextView) capital.findViewById(R.id.et_duree)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        capital.findViewById(R.id.btn_calculer).performClick();
        assertEquals("Veuillez saisir la durée et le budget mensuel du client", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(capital, R.id.ll_resultat));
        type(capital, R.id.et_duree, "48");
        capital.findViewById(R.id.btn_calculer).performClick();
        assertTrue(shown(capital, R.id.ll_resultat));
        // After 48 showed a result, 0 is refused like an empty field and hides the result block
        // again: zero counts as missing.
        type(capital, R.id.et_duree, "0");
        capital.findViewById(R.id.btn_calculer).performClick();
        assertEquals("Veuillez saisir la durée et le budget mensuel du client", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(capital, R.id.ll_resultat));

        Activity taux = open(outils, R.id.calcul_taux);
        type(taux, R.id.et_capital, "20000");
        type(taux, R.id.et_duree, "20");
        taux.findViewById(R.id.btn_calculer).performClick();
        assertEquals("Veuillez saisir tous les champs", ShadowToast.getTextOfLatestToast());
        // 20 rents of 10 € never repay 20 000 €: no rate solves the flows.
        type(taux, R.id.et_echeance, "10");
        taux.findViewById(R.id.btn_calculer).performClick();
        assertEquals("Impossible de calculer le taux", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(taux, R.id.ll_resultat));
    }

    @Test
    public void durationOfACreditCountsTheApport() throws Exception {
        Activity duree = tool("cgi", R.id.calcul_duree);
        duree.findViewById(R.id.credit).performClick();
        type(duree, R.id.et_capital, "30000");
        type(duree, R.id.et_apport, "3000");
        type(duree, R.id.et_echeance, "600");
        duree.findViewById(R.id.btn_calculer).performClick();
        // 27 000 financed at 5.7 % (4.9 + 0.3 + 0.2 + 0.4 - 0.1): ln(600 / (600 - 27 000 × 5.7 / 1200)) / ln(1 + 5.7 / 1200) = 50.75.
        assertEquals("50", text(duree, R.id.et_duree));
        assertEquals("5.70", text(duree, R.id.et_taux));
        // 27 000 over 2 700 estimated months: no TCI, 0.8 %, and 18 € of interest a month that 10 € don't cover.
        type(duree, R.id.et_echeance, "10");
        duree.findViewById(R.id.btn_calculer).performClick();
        // A budget below the month's interest gives this toast and leaves the result hidden.
        assertEquals("L'échéance est trop faible pour ce taux", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(duree, R.id.ll_resultat));
    }

    @Test
    public void rateOfALoaAndOfQuarterlyPayments() throws Exception {
        Activity outils = outils("cgi");
        Activity taux = open(outils, R.id.calcul_taux);
        type(taux, R.id.et_capital, "36000");
        type(taux, R.id.et_apport, "1200");
        type(taux, R.id.et_duree, "36");
        type(taux, R.id.et_echeance, "960");
        type(taux, R.id.et_vr, "3600");
        // No product is clicked here; each amount is divided by 1.2: 36 000 to 30 000, 1 200 to 1
        // 000, 960 to 800 and 3 600 to 3 000.
        taux.findViewById(R.id.btn_calculer).performClick();
        // LOA by default, VAT 20 % on price and rents: 30 000 - 1 000 financed, 35 rents of -800, then -3 000 of VR.
        assertEquals("4.103", text(taux, R.id.et_taux));

        // Opening the entry again gives a new calculator with empty fields, so the LOA values
        // above don't carry over.
        taux = open(outils, R.id.calcul_taux);
        taux.findViewById(R.id.credit).performClick();
        type(taux, R.id.et_capital, "20000");
        type(taux, R.id.et_duree, "20");
        type(taux, R.id.et_echeance, "1200");
        taux.findViewById(R.id.sp_mensuelle).performClick();
        AppHost.idle(0);
        ((WheelView) AppHost.dialog().findViewById(R.id.list_marque)).setCurrentItem(1);
        AppHost.dialog().findViewById(R.id.btn_ok).performClick();
        taux.findViewById(R.id.btn_calculer).performClick();
        // 20 000 for 20 quarters of 1 200: a quarter's rate × 400.
        assertEquals("Trimestrielle", text(taux, R.id.sp_mensuelle));
        // A quarterly rate is scaled by 4 periods and 100, hence the factor 400 instead of 1200.
        assertEquals("7.212", text(taux, R.id.et_taux));
    }

    @Test
    public void durationFormula() {
        // ln(budget / (budget - capital × r)) / ln(1 + r), cut to whole months, r = 1 % a month.
        assertEquals(69, Calculs.getDuree(10000, 200, 12, 0, 30));
        // A first payment at 60 days: one month of interest more, ln(200 / 99) / ln(1.01) = 70.67.
        assertEquals(70, Calculs.getDuree(10000, 200, 12, 0, 60));
        // A budget below the interest has no duration.
        assertEquals(0, Calculs.getDuree(10000, 90, 12, 0, 30));
    }

    /**
     * Any market other than "cgi" taps the SGB button; returns the Mes outils screen reached from
     * the market menu.
     */
    private static Activity outils(String market) throws Exception {
        MaqueActivity home = AppHost.login("rs.sud", "Sud2026!");
        home.findViewById(market.equals("cgi") ? R.id.cgi : R.id.sgb).performClick();
        Activity menu = AppHost.follow(home);
        menu.findViewById(R.id.btn_mes_outils).performClick();
        return AppHost.follow(menu);
    }

    private static Activity tool(String market, int entry) throws Exception {
        return open(outils(market), entry);
    }

    /**
     * Clicks the entry and returns the activity it started; the tools screen stays usable for
     * further calls, as the multi-calculator tests rely on.
     */
    private static Activity open(Activity outils, int entry) throws Exception {
        outils.findViewById(entry).performClick();
        return AppHost.follow(outils);
    }

    /** Dialog 200: the first navigation and the first livraison of their wheels, then OK. */
    private static void navigationAndLivraison() {
        // Idling first lets the posted choice dialog show before it is fetched.
        AppHost.idle(0);
        Dialog choice = AppHost.dialog();
        for (int button : new int[]{R.id.sp_navigation, R.id.sp_livraison}) {
            choice.findViewById(button).performClick();
            AppHost.idle(0);
            // After a spinner click the latest dialog is the wheel it opened, so this OK keeps its
            // first item and closes only that wheel; the saved choice reference takes the final
            // OK.
            AppHost.dialog().findViewById(R.id.btn_ok).performClick();
            AppHost.idle(0);
        }
        choice.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(0);
    }

    private static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        // Focusing before setText matches a user typing in the field; idling afterwards runs any
        // work the change posted.
        field.requestFocus();
        field.setText(text);
        AppHost.idle(0);
    }

    /**
     * Returns the text as displayed, with the screen's own number formatting.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
