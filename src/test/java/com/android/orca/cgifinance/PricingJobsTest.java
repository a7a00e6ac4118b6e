/*
 * Drives the data-entry and Tarifications screens under Robolectric from login, against a local
 * back-office server on port 8089. The first group of tests runs the user's jobs; the second
 * checks the rents, costs and bounds against figures worked out in comments. Builders such as
 * creditTarifications chain saisie, the product and price entries, and tarifer, and return the
 * Tarifications screen. Assertions read the grid through row and rent, which inflate a fresh row
 * view and collect its visible texts. Each helper that acts idles the main looper through
 * AppHost.idle, so the next assertion sees the effect.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.print.IPrintManager;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pricing jobs (data entry, LOA Ballon, tariffs, prestations, client memo, porte-prix, local print of the grid),
 * from the app's start against the back-office stand-in; then the rules their results rest on, against values
 * worked out by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PricingJobsTest {
    /**
     * Runs once for the class; every test shares the one server.
     */
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void dataEntryOfAUsedSailboatForACompanyOpensItsLoaTariffs() throws Exception {
        Activity s = saisie("vendeur.sud", "Vente2026!", R.id.cgi);
        tap(s, R.id.voilier);
        tap(s, R.id.bo);
        // The year wheel is read by position; the shown date is month 1 of the picked year.
        pick(R.id.list_year, 2);
        assertTrue(text(s, R.id.tv_date).matches("1/20\\d\\d"));
        tap(s, R.id.sp_marque);
        ((EditText) AppHost.dialog().findViewById(R.id.et_marque)).setText("Jean");
        tapDialog(R.id.btn_ok);
        assertEquals("Jeanneau", text(s, R.id.sp_marque));
        ((EditText) s.findViewById(R.id.et_modele)).setText("Sun Odyssey 410");
        tap(s, R.id.entreprise);
        // Choosing a company raises its alert; once it is dismissed the co-borrower label reads as
        // a guarantor and LOA is ticked.
        alertOk(s.getString(R.string.msg_entreprise));
        assertEquals(s.getString(R.string.caution), text(s, R.id.tv_co_emprunteur));
        assertTrue(checked(s, R.id.loa));
        type(s, R.id.et_pa_tt, "80000");
        type(s, R.id.et_apport, "8000");
        // 8 000 of 80 000 gives the 10.00 % shown.
        assertEquals("soit 10.00%", text(s, R.id.tv_apport));
        tap(s, R.id.header_right_image_button);
        // The header's set-up dialog opens the navigation wheel, whose item 1 sets navigation
        // outside the EU.
        tapDialog(R.id.sp_navigation);
        pick(R.id.list_marque, 1);
        tapDialog(R.id.btn_ok);
        assertEquals("Navigation: Hors UE", text(s, R.id.navigation));

        Tarifications t = tarifer(s);
        assertEquals("Produit financier : LOA", text(t, R.id.tv_produit_financer));
        assertEquals("CGI LOA Plaisance", text(t, R.id.btn_bareme));
        // Amounts are grouped with spaces and end in euros once plain has normalised the spaces.
        assertTrue(seen(t).containsAll(Arrays.asList("80 000.00 €", "8 000.00 €")));
        assertEquals(View.VISIBLE, t.findViewById(R.id.tv_hors_ue).getVisibility());
        // The LOA barème for this boat lists 6 durations, the first of 24 months.
        assertEquals(6, rows(t));
        assertEquals("24", row(t, 0).get(0));
    }

    @Test
    public void loaBallonTakesMarqueMoteurAndPuissanceFromItsDialogs() throws Exception {
        Tarifications t = loaBallonTarifications();
        assertEquals("Produit financier : LOA Ballon", text(t, R.id.tv_produit_financer));
        assertEquals("CGI LOA Ballon Moteur - Quicksilver", text(t, R.id.btn_bareme));
        assertEquals(8, rows(t));
        assertEquals("Entretien moteur Mercury", ((TextView) prestation(t, "Entretien moteur Mercury", R.id.tv_libelle_prestation)).getText().toString());
        GridView grid = t.findViewById(R.id.list_prestation);
        for (int i = 0; i < grid.getCount(); i++) {
            // Only the picked engine's prestations are offered: no row of the grid carries the
            // other maker's maintenance.
            assertNotEquals("Entretien moteur Yamaha", ((TblXmlProduit) grid.getItemAtPosition(i)).getXmlProduitLibelle());
        }
    }

    @Test
    public void creditTariffsFollowLevelPromoPalierDeliveryAndThePickedRow() throws Exception {
        Tarifications t = creditTarifications();
        assertEquals("CGI Crédit Classique", text(t, R.id.btn_bareme));
        assertEquals(15, rows(t));
        // With no prestation ticked, the rents with and without insurance are equal.
        assertEquals(Arrays.asList("60", "757.71", "757.71"), row(t, 4));

        tap(t, R.id.niveau_c);
        assertEquals("C", text(t, R.id.tv_niveau));
        assertNotEquals("757.71", rent(t, 4));

        // The toggle opens a wheel of salon barèmes; item 0 gives a barème of 7 durations, and
        // tapping again returns to the classic barème.
        tap(t, R.id.sw);
        pick(R.id.list_marque, 0);
        assertEquals("CGI Crédit Salon Bénéteau-Jeanneau - Bénéteau", text(t, R.id.btn_bareme));
        assertEquals(7, rows(t));
        assertEquals("732.20", rent(t, 4));
        tap(t, R.id.sw);
        assertEquals("CGI Crédit Classique", text(t, R.id.btn_bareme));

        tap(t, R.id.typeBaremeToggle);
        pick(R.id.list_marque, 0);
        assertEquals("CGI Crédit Palier", text(t, R.id.btn_bareme));
        // In a palier barème the VR field becomes the palier.
        assertEquals("Palier", text(t, R.id.titleVr));
        assertEquals("480.72", rent(t, 4));
        type(t, R.id.et_vr, "30");
        // The palier is a percentage of the price, not of the amount lent: 30 % of 50 000 gives 15
        // 000.
        assertEquals("% soit 15 000.00 €", text(t, R.id.tv_soit_vr));
        assertEquals("430.93", rent(t, 4));

        tap(t, R.id.sp_livraison);
        pick(R.id.list_year, 1);
        assertTrue(text(t, R.id.sp_livraison).matches("1/20\\d\\d"));

        ListView list = t.findViewById(R.id.bareme_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle(0);
        // The picked row's duration is drawn in white and the others are not, which is how the
        // grid marks the selection.
        assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.duree)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.duree)).getCurrentTextColor());
        tap(t, R.id.sp_mois);
        // The month wheel counts from 1, so item 34 gives 35.
        pick(R.id.list_marque, 34);
        assertEquals("35", text(t, R.id.sp_mois));
        assertTrue(text(t, R.id.et_decompte).matches("[1-9][0-9 ]*\\.\\d\\d"));
    }

    @Test
    public void loaTariffsBrowseBaremesAndTakeVrAndDg() throws Exception {
        Tarifications t = loaTarifications();
        assertEquals("CGI LOA Plaisance", text(t, R.id.btn_bareme));
        // A LOA opens with a VR of 30.00 %.
        assertEquals("30.00", text(t, R.id.et_vr));
        // Next and previous step through the market's LOA barèmes; the second one lists 8
        // durations from 36 months.
        tap(t, R.id.btn_next);
        assertEquals("CGI LOA Grande Plaisance", text(t, R.id.btn_bareme));
        assertEquals(8, rows(t));
        assertEquals("36", row(t, 0).get(0));
        tap(t, R.id.btn_previous);
        assertEquals("CGI LOA Plaisance", text(t, R.id.btn_bareme));
        assertEquals("1 276.05", rent(t, 2));

        type(t, R.id.et_vr, "20");
        // 20 % of the 80 000 price gives 16 000.
        assertEquals("% soit 16 000.00 €", text(t, R.id.tv_soit_vr));
        assertEquals("1 427.02", rent(t, 2));
        type(t, R.id.et_dg, "5");
        // The DG is shown as a percentage even when typed as one.
        assertEquals("5.00", text(t, R.id.et_dg));
        assertNotEquals("1 427.02", rent(t, 2));
    }

    @Test
    public void prestationsChangeTheRentsAndOpenTheirSetUp() throws Exception {
        Tarifications t = loaBallonTarifications();
        assertEquals("584.52", rent(t, 2));
        // Ticking a prestation with set-up opens its dialog, titled by the prestation's libellé.
        tap(prestation(t, "Entretien moteur Mercury", R.id.cb));
        assertEquals("Entretien moteur Mercury", ((TextView) AppHost.dialog().findViewById(R.id.title)).getText().toString());
        tapDialog(R.id.nbMoteurButton);
        pick(R.id.list_nb_moteur, 1);
        tapDialog(R.id.buttonSave);
        // One more engine adds 82.00 to the rent: 584.52 becomes 666.52.
        assertEquals("666.52", rent(t, 2));

        tap(prestation(t, "Sérénité moteur panne mécanique", R.id.cb));
        // The power is entered as a tap and typing, without Done, since this dialog's field is
        // read on save.
        enter((EditText) AppHost.dialog().findViewById(R.id.puissanceEditext), "175");
        tapDialog(R.id.transmissionTypeButton);
        pick(R.id.list_marque, 0);
        assertEquals("Hors-bord", ((TextView) AppHost.dialog().findViewById(R.id.transmissionTypeButton)).getText().toString());
        tapDialog(R.id.buttonSave);
        // The breakdown cover adds 18.00, and the rent without insurance stays at the base 584.52.
        assertEquals("684.52", rent(t, 2));
        assertEquals("584.52", row(t, 2).get(2));

        tap(prestation(t, "Assurance décès invalidité emprunteur", R.id.cb));
        // The ADP adds 14.40 on top of both prestations.
        assertEquals("698.92", rent(t, 2));

        tap(prestation(t, "Sérénité moteur panne mécanique", R.id.btn_info));
        Activity web = AppHost.follow(t);
        assertTrue(web instanceof WebViewActivity);
        // The info icon opens the prestation's document in the app's web view, titled by its file
        // name.
        assertEquals("fiche_serenite_moteur", text(web, R.id.tv_header));
        assertEquals("http://localhost:8089/docs/cgi/fiche_serenite_moteur.pdf", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void clientMemoIsSavedPrefillsTheSendDialogAndIsCleared() throws Exception {
        Tarifications t = creditTarifications();
        ImageButton picto = t.findViewById(R.id.header_right_image_button_1);
        // The header picto is green while no client is memorised and turns red once one is saved.
        assertEquals(R.drawable.client_data_vert, shadowOf(picto.getDrawable()).getCreatedFromResId());
        tap(t, R.id.header_right_image_button_1);
        Dialog memo = AppHost.dialog();
        ((EditText) memo.findViewById(R.id.et_email_1)).setText("marie.dupont@example.fr");
        ((EditText) memo.findViewById(R.id.et_nom)).setText("Dupont");
        ((EditText) memo.findViewById(R.id.et_prenom)).setText("Marie");
        ((EditText) memo.findViewById(R.id.et_telephone)).setText("0601020304");
        tapDialog(R.id.btn_sauvegarder);
        assertFalse(memo.isShowing());
        assertEquals(R.drawable.client_data_rouge, shadowOf(picto.getDrawable()).getCreatedFromResId());

        tap(t, R.id.btn_imprimer);
        Dialog send = AppHost.dialog();
        // The memo pre-fills the client dialog that a footer button opens.
        assertEquals("marie.dupont@example.fr", ((TextView) send.findViewById(R.id.et_email_1)).getText().toString());
        assertEquals("Dupont", ((TextView) send.findViewById(R.id.et_nom)).getText().toString());
        assertEquals("0601020304", ((TextView) send.findViewById(R.id.et_telephone)).getText().toString());

        tap(t, R.id.header_right_image_button_1);
        // Clearing empties the memo's fields and turns the picto green again.
        tapDialog(R.id.btn_init);
        assertEquals("", ((TextView) AppHost.dialog().findViewById(R.id.et_email_1)).getText().toString());
        assertEquals(R.drawable.client_data_vert, shadowOf(picto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void portePrixIsSentWithFlag7AndItsPdfOpened() throws Exception {
        Tarifications t = creditTarifications();
        tap(t, R.id.header_right_image_button_2);
        // The porte-prix needs the borrower's ADP ticked and the co-borrower's unticked; each
        // wrong case gets its own alert.
        alertOk("Pour éditer un porte-prix, vous devez cocher l'ADP de l'emprunteur.");
        tap(prestation(t, "Assurance décès invalidité emprunteur", R.id.cb));
        tap(prestation(t, "Assurance décès invalidité co-emprunteur", R.id.cb));
        tap(t, R.id.header_right_image_button_2);
        alertOk("Pour éditer un porte-prix, vous devez décocher l'ADP du co-emprunteur.");
        tap(prestation(t, "Assurance décès invalidité co-emprunteur", R.id.cb));
        tap(t, R.id.header_right_image_button_2);
        // The PDF comes back from the server asynchronously, so the wait lasts until an activity
        // has been started.
        AppHost.waitFor("the porte-prix", () -> shadowOf(t).peekNextStartedActivity() != null, 10000);
        Intent pdf = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().matches("http://localhost:8089/pdf/simulation_\\d+\\.pdf"));
        // The PDF is read raw from the server; its bytes must hold the porte-prix marker text.
        assertTrue(fetch(pdf.getDataString()).contains("Porte-prix"));
    }

    @Test
    @Config(shadows = PrintingWebView.class)
    public void gridIsHandedToThePrintManager() throws Exception {
        Tarifications t = creditTarifications();
        List<String> jobs = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(t.getBaseContext())).setSystemService(android.content.Context.PRINT_SERVICE, spooler(t, jobs));
        WebView web = t.findViewById(R.id.web_view);
        // Firing the page-load callbacks lets the grid's page count as loaded, so the header
        // button prints it.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        tap(t, R.id.header_right_image_button);
        AppHost.idle(50);
        // One job reaches the spooler, under the document name the app gives it.
        assertEquals(Collections.singletonList("TariPro Document"), jobs);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("757.71"));
        // The web view that carries the printed page stays hidden from the user.
        assertEquals(View.GONE, web.getVisibility());
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void dataEntryRulesShowTheirMessages() throws Exception {
        Activity s = saisie("vendeur.sud", "Vente2026!", R.id.cgi);
        // Without a brand, the LOA Ballon box only shows its alert.
        tap(s, R.id.idLeasyCheckBox);
        alertOk(s.getString(R.string.marque_non_concerne));
        tap(s, R.id.voilier);
        // A sailboat raises the LOA Ballon alert, ticks LOA and disables the LOA Ballon box.
        alertOk(s.getString(R.string.msg_voilier_loaballon));
        assertTrue(checked(s, R.id.loa));
        assertFalse(s.findViewById(R.id.idLeasyCheckBox).isEnabled());
        tap(s, R.id.moteur);
        tap(s, R.id.entreprise);
        // A company disables both LOA Ballon and locassurance for a motor boat.
        assertFalse(s.findViewById(R.id.idLeasyCheckBox).isEnabled());
        assertFalse(s.findViewById(R.id.locassurance).isEnabled());
        tap(s, R.id.particulier);
        tap(s, R.id.locassurance);
        // With locassurance ticked, choosing a company is refused with its alert; back to an
        // individual, locassurance stays ticked and enabled.
        tap(s, R.id.entreprise);
        alertOk(s.getString(R.string.msg_entreprise));
        tap(s, R.id.particulier);
        assertTrue(checked(s, R.id.locassurance));
        assertTrue(s.findViewById(R.id.locassurance).isEnabled());

        type(s, R.id.et_pa_tt, "600000");
        // A price above the upper bound raises its alert and falls back to LOA; back at 60 000,
        // locassurance is chosen again.
        alertOk(s.getString(R.string.msg_price_sup));
        assertTrue(checked(s, R.id.loa));
        type(s, R.id.et_pa_tt, "60000");
        assertTrue(checked(s, R.id.locassurance));
        tap(s, R.id.bo);
        pick(R.id.list_year, 5);
        // A build year too far back raises its alert, forces LOA and disables locassurance.
        alertOk(s.getString(R.string.msg_date_construction_sup_4));
        assertTrue(checked(s, R.id.loa));
        assertFalse(s.findViewById(R.id.locassurance).isEnabled());

        type(s, R.id.et_pa_tt, "5000");
        tap(s, R.id.btn_tarifer);
        // A price below every barème gets the no-barème toast; an empty price gets the range
        // toast.
        assertEquals("Aucun barème trouvé pour Loa sur le marché cgi", ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_pa_tt, "");
        tap(s, R.id.btn_tarifer);
        assertEquals("Le prix d'achat doit être compris entre 15 000.00 € et 500 000.00 €", plain(ShadowToast.getTextOfLatestToast()));
        // Neither refusal starts Tarifications.
        assertTrue(shadowOf(s).peekNextStartedActivity() == null);

        tap(s, R.id.btn_info_credit);
        alertOk("Crédit amortissable de 12 à 180 mois, linéaire ou à paliers, pour bateaux neufs et d'occasion.");
        tap(s, R.id.btn_info_loa);
        // The LOA info button opens its document as an outside intent, not in the app.
        assertEquals("http://localhost:8089/docs/cgi/fiche_loa.pdf", shadowOf(s).getNextStartedActivity().getDataString());

        // Crédit assurance has no livraison or navigation for the header's set-up dialog.
        tap(s, R.id.credit_assurance);
        tap(s, R.id.header_right_image_button);
        // The product stays ticked after the header tap.
        assertTrue(checked(s, R.id.credit_assurance));

        // An apport below 100 is a percentage of the price: 99.5 % of 50 000 €.
        tap(s, R.id.credit);
        type(s, R.id.et_pa_tt, "50000");
        type(s, R.id.et_apport, "99.5");
        tap(s, R.id.btn_tarifer);
        // The simulation handed to Tarifications travels as a serializable extra of the starting
        // intent.
        com.android.orca.cgifinance.model.SimulationResultat sent = (com.android.orca.cgifinance.model.SimulationResultat) shadowOf(s).getNextStartedActivity().getSerializableExtra("simulation");
        // 99.5 % of 50 000 is 49 750.
        assertEquals(49750, Double.parseDouble(sent.getApport()), 0.001);
    }

    @Test
    public void productsWithoutRightAreRefusedAndLoaBallonIsCgiOnly() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.cap", "Vente2026!");
        Activity cap = saisie(home, R.id.cgi);
        // This vendeur sees the LOA Ballon line but may not tick it; LOA stays available.
        assertEquals(View.VISIBLE, cap.findViewById(R.id.lin_loa_ballon).getVisibility());
        assertFalse(cap.findViewById(R.id.idLeasyCheckBox).isEnabled());
        assertTrue(cap.findViewById(R.id.loa).isEnabled());
        tap(home, R.id.btn_disconnect);

        Activity sgb = saisie("vendeur.sgb", "Vente2026!", R.id.sgb);
        // The second market opens its own data-entry and Tarifications classes, and has no LOA
        // Ballon line.
        assertTrue(sgb instanceof SGBSaisieDonnesActivity);
        assertEquals(View.GONE, sgb.findViewById(R.id.lin_loa_ballon).getVisibility());
        Tarifications t = loa(sgb);
        assertTrue(t instanceof SGBTarifications);
        assertEquals("SGB LOA", text(t, R.id.btn_bareme));
    }

    /**
     * A credit rent is the level payment of the amount lent plus the frais de dossier discounted one month, at the
     * barème's rate for the duration plus its deltas; a LOA rent is the level payment, over the duration less the
     * first rent, from the price HT less the first rent HT (plus the frais de dossier HT discounted one month) down to
     * the VR HT discounted one month, plus 20 % VAT.
     */
    @Test
    public void rentsAndCostsMatchTheFormulas() throws Exception {
        // An RS login, so the VR later may go past the barème's bounds.
        Activity s = saisie("rs.sud", "Sud2026!", R.id.cgi);
        Tarifications t = credit(s);
        // 50 000 € less 20 % down, 250 € of frais de dossier: (40 000 + 250 / 1.0040833) x i / (1 - (1 + i)^-60),
        // i = 4.90 % / 12, gives 757.71; the cost is 60 rents.
        assertEquals(Arrays.asList("60", "757.71", "757.71", "45 462.60", "45 462.60"), row(t, 4));
        // Over 12 months: 40 248.98 x 0.0855619 = 3 443.77.
        assertEquals("3 443.77", rent(t, 0));
        // Level C adds 0.50 to the rate: at 5.40 % the same 40 248.98 gives 766.94.
        tap(t, R.id.niveau_c);
        assertEquals("766.94", rent(t, 4));
        // The ADP emprunteur costs, at level C, 0.024 % of the 40 000 € lent a month: 9.60 € on the rent with
        // insurance only, 60 x 776.54 = 46 592.40 in all.
        tap(prestation(t, "Assurance décès invalidité emprunteur", R.id.cb));
        // The ADP adds 776.54 - 766.94 = 9.60 to the rent, and 60 x 9.60 = 576.00 to the cost.
        assertEquals(Arrays.asList("60", "776.54", "766.94", "46 592.40", "46 016.40"), row(t, 4));

        // Finishing Tarifications returns to the same data-entry screen, which loa then reuses for
        // a new product.
        t.finish();
        Tarifications loa = loa(s);
        // 80 000 € with a 10 % first rent (8 000 €), VR 30 % (24 000 €), frais de dossier 400 €, rate 5.60 + 0.30
        // (first rent up to 10 %) = 5.90 %, 48 months: ((66 666.67 - 6 666.67 + 333.33 / 1.0049167) x 1.0049167^47
        // - 20 000 / 1.0049167) x i / (1.0049167^47 - 1) x 1.2 = 1 276.05. The cost is the first rent, 47 rents and
        // the VR: 8 000 + 47 x 1 276.05 + 24 000 = 91 974.35.
        assertEquals(Arrays.asList("48", "1 276.05", "1 276.05", "91 974.35", "91 974.35"), row(loa, 2));
        // A VR of 20 % (16 000 €) raises it to 1 427.02.
        type(loa, R.id.et_vr, "20");
        assertEquals("1 427.02", rent(loa, 2));
        // An RS may go past the barème's bounds, up to 100 % excluded: at 60 % (48 000 €) the rent is 823.12; 80 000 €
        // is 100 %.
        type(loa, R.id.et_vr, "60");
        assertEquals("823.12", rent(loa, 2));
        // Typed above 100, the VR is read as an amount in euros.
        type(loa, R.id.et_vr, "80000");
        alertOk("La VR ne peut pas dépasser 100 %");
    }

    /**
     * For a vendeur the VR must lie within the barème's bounds over the durations shown (10 % less the 8 points of
     * the 49-84 months rates, up to 45 %); the DG is at most 15 % of the price, the apport and the VR.
     */
    @Test
    public void vrAndDgStayWithinTheirBounds() throws Exception {
        Tarifications t = loaTarifications();
        type(t, R.id.et_vr, "60");
        alertOk("La VR doit être entre 2.0 % et 45.0 %");
        // A VR out of bounds is refused, the field is emptied, and the rent is still the one at 30
        // %.
        assertEquals("", text(t, R.id.et_vr));
        assertEquals("1 276.05", rent(t, 2));

        type(t, R.id.et_dg, "16");
        // 16 % is above the 15 % ceiling of the price; the DG goes back to 0.00.
        assertEquals(t.getString(R.string.valeur_dg_inferieur_prix), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(t, R.id.et_dg));
        // 9 000 € is read as an amount, 11.25 % of 80 000, and is refused for exceeding the 8 000
        // € first rent.
        type(t, R.id.et_dg, "9000");
        assertEquals(t.getString(R.string.dg_depasser_apport), ShadowToast.getTextOfLatestToast());
        type(t, R.id.et_vr, "3");
        assertEquals("3.00", text(t, R.id.et_vr));
        // With a VR of 3 % (2 400 €), a DG of 5 % (4 000 €) exceeds it and is refused.
        type(t, R.id.et_dg, "5");
        assertEquals(t.getString(R.string.dg_depasser_vr), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(t, R.id.et_dg));
        type(t, R.id.et_vr, "30");
        // A DG of 8 000 € (10 %) leaves no first rent and comes off the price and the VR:
        // ((66 666.67 - 8 000 + 333.33 / 1.0049167) x 1.0049167^47 - (20 000 - 8 000) / 1.0049167) x i / (1.0049167^47 - 1) x 1.2.
        type(t, R.id.et_dg, "8000");
        // 8 000 of 80 000 shows as 10.00.
        assertEquals("10.00", text(t, R.id.et_dg));
        assertEquals("1 419.01", rent(t, 2));
    }

    // ------------------------------------------------------------------ the user's part

    /** Logs in, picks the market and opens the Tarifeur: the data-entry screen. */
    static Activity saisie(String login, String password, int market) throws Exception {
        return saisie(AppHost.login(login, password), market);
    }

    static Activity saisie(MaqueActivity home, int market) throws Exception {
        // The market button opens the menu, whose Tarifeur button opens data entry.
        home.findViewById(market).performClick();
        Activity menu = AppHost.follow(home);
        menu.findViewById(R.id.btn_tarifeur).performClick();
        return AppHost.follow(menu);
    }

    /** A new Bénéteau Antares 7 on credit: 50 000 € with 20 % down. */
    static Tarifications creditTarifications() throws Exception {
        return credit(saisie("vendeur.sud", "Vente2026!", R.id.cgi));
    }

    static Tarifications credit(Activity s) throws Exception {
        tap(s, R.id.credit);
        tap(s, R.id.sp_marque);
        ((EditText) AppHost.dialog().findViewById(R.id.et_marque)).setText("Bén");
        tapDialog(R.id.btn_ok);
        ((EditText) s.findViewById(R.id.et_modele)).setText("Antares 7");
        type(s, R.id.et_pa_tt, "50000");
        // 20 is below 100, so it is a percentage: 10 000 € down on 50 000.
        type(s, R.id.et_apport, "20");
        return tarifer(s);
    }

    /** A new motor boat on LOA: 80 000 € with a 10 % first rent. */
    static Tarifications loaTarifications() throws Exception {
        return loa(saisie("vendeur.sud", "Vente2026!", R.id.cgi));
    }

    static Tarifications loa(Activity s) throws Exception {
        tap(s, R.id.loa);
        type(s, R.id.et_pa_tt, "80000");
        // 10 % of 80 000 is the 8 000 € first rent the formulas use.
        type(s, R.id.et_apport, "10");
        return tarifer(s);
    }

    /** A new Quicksilver with a Mercury 175 CV on LOA Ballon: 60 000 € with a 20 % first rent. */
    static Tarifications loaBallonTarifications() throws Exception {
        Activity s = saisie("vendeur.sud", "Vente2026!", R.id.cgi);
        tap(s, R.id.idLeasyCheckBox);
        tap(s, R.id.sp_marque);
        // Brand, engine and power are each taken from their wheel by position, item 1 every time.
        pick(R.id.list_marque, 1);
        assertEquals("Quicksilver", text(s, R.id.sp_marque));
        tap(s, R.id.idLeasyMoteur);
        pick(R.id.list_marque, 1);
        tap(s, R.id.idLeazyPuiss);
        pick(R.id.list_marque, 1);
        assertEquals("Mercury", text(s, R.id.idLeasyMoteur));
        assertEquals("175 CV", text(s, R.id.idLeazyPuiss));
        type(s, R.id.et_pa_tt, "60000");
        type(s, R.id.et_apport, "20");
        tap(s, R.id.btn_tarifer);
        // Pricing a LOA Ballon first shows its alert; Tarifications opens only after OK, so
        // tarifer is not used here.
        alertOk(s.getString(R.string.loa_ballon_message));
        return (Tarifications) AppHost.follow(s);
    }

    static Tarifications tarifer(Activity saisie) throws Exception {
        tap(saisie, R.id.btn_tarifer);
        Activity next = AppHost.follow(saisie);
        // On failure, the message shows the latest toast and every text on the data-entry screen,
        // to tell why pricing didn't open.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + seen(saisie), next instanceof Tarifications);
        return (Tarifications) next;
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        // Unlike the portfolio tests' tap, this one clicks even a hidden or disabled view, so
        // rules that disable a box are checked with isEnabled.
        v.performClick();
        AppHost.idle(0);
    }

    static void tapDialog(int id) {
        tap(AppHost.dialog().findViewById(id));
    }

    /** Taps the field and types the text. */
    static void enter(EditText field, String text) {
        // Focus is taken in touch mode, as after a finger tap, so focus listeners run as they do
        // for the user.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        field.requestFocus();
        field.setText(text);
    }

    /** Taps the field, types the text and presses Done. */
    static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        enter(field, text);
        // Done and then the loss of focus both run, so a field checked by either handler gets
        // checked; the idle lets alerts and toasts appear.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.clearFocus();
        AppHost.idle(0);
    }

    /** Turns the top dialog's wheel to the item, then taps its OK. */
    static void pick(int wheel, int item) {
        Dialog d = AppHost.dialog();
        ((WheelView) d.findViewById(wheel)).setCurrentItem(item);
        tap(d.findViewById(R.id.btn_ok));
    }

    /** Taps the top alert's OK, after checking its message. */
    static void alertOk(String message) {
        // The cast fails if the top dialog is not an AlertDialog, e.g. a wheel dialog still open.
        AlertDialog d = (AlertDialog) AppHost.dialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The prestation's box or info icon in the grid, scrolled into view. */
    static View prestation(Tarifications t, String libelle, int id) {
        GridView grid = t.findViewById(R.id.list_prestation);
        for (int i = 0; i < grid.getCount(); i++) {
            if (libelle.equals(((TblXmlProduit) grid.getItemAtPosition(i)).getXmlProduitLibelle())) {
                // Scrolling to the item lays it out; its view is then the child at its position
                // less the first visible position.
                grid.setSelection(i);
                AppHost.idle(0);
                return grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(id);
            }
        }
        // A missing libellé fails the test with its name.
        throw new AssertionError("no prestation " + libelle);
    }

    // ------------------------------------------------------------------ what the user sees

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    static String text(Activity a, int id) {
        return plain(((TextView) a.findViewById(id)).getText());
    }

    static List<String> seen(Activity a) {
        List<String> texts = new ArrayList<>();
        for (String x : AppHost.texts(a)) {
            texts.add(plain(x));
        }
        return texts;
    }

    /** The row of the tariff grid as drawn: duration, rents with and without insurance, costs with and without. */
    static List<String> row(Tarifications t, int position) {
        ListView list = t.findViewById(R.id.bareme_list);
        List<String> texts = new ArrayList<>();
        // A fresh view is inflated for the position, so any row can be read whether or not it is
        // on screen.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    static String rent(Tarifications t, int position) {
        return row(t, position).get(1);
    }

    static int rows(Tarifications t) {
        return ((ListView) t.findViewById(R.id.bareme_list)).getCount();
    }

    private static void collect(View v, List<String> texts) {
        // Subtrees that are gone or invisible are skipped, so hidden columns don't shift the
        // indexes that rent and the assertions use.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Texts are collected in layout order: duration, rents, then costs.
            texts.add(plain(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** French number grouping uses narrow no-break spaces. */
    private static String plain(CharSequence text) {
        return text.toString().replaceAll("[\\u00a0\\u202f]", " ");
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // ISO-8859-1 maps each byte to one character, so the PDF's bytes decode without error
            // and its ASCII text can be searched.
            return out.toString("ISO-8859-1");
        }
    }

    // ------------------------------------------------------------------ the device's part

    /** The print spooler: the service behind the PrintManager, which takes the jobs handed to it. */
    static PrintManager spooler(Activity a, List<String> jobs) {
        Object service = java.lang.reflect.Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    // print's first argument is the job name; every other call on the service does
                    // nothing.
                    if (method.getName().equals("print")) {
                        jobs.add((String) args[0]);
                    }
                    return null;
                });
        // The PrintManager is built around the proxy, so the app's print call reaches the
        // recording list.
        return new PrintManager(a, (IPrintManager) service, 0, 0);
    }

    /** The WebView engine: lays the loaded page out for printing. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        /**
         * Returns an adapter whose layout and write do nothing, which lets the print call go
         * through under Robolectric.
         */
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(android.print.PrintAttributes oldAttributes, android.print.PrintAttributes newAttributes,
                                     android.os.CancellationSignal cancel, LayoutResultCallback callback, android.os.Bundle extras) {
                }

                @Override
                public void onWrite(android.print.PageRange[] pages, android.os.ParcelFileDescriptor destination,
                                    android.os.CancellationSignal cancel, WriteResultCallback callback) {
                }
            };
        }
    }
}
