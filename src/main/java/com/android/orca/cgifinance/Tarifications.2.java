package com.android.orca.cgifinance;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.LnkProduitTarifications;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;
import java.util.Date;

public class Tarifications extends MotherCalculActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GridPrestationAdapter.GridPrestationListener, MyDialogFragment.DialogBaremePromoListener,
        MyDialogFragment.DialogAssurancePanneConfigListener,
        MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {

    private ListView mListView;
    private ListBaremeAdapter mAdapter;
    private GridView mGridPrestations;
    private Button mBtnBareme;
    private EditText mEtDg;
    private TextView mTvHorsUe;

    private ImageButton btnDonneeClient;

    private ImageButton btnPortePrix;
    private EditText mEtVr;
    private TextView mTvSoitVr;

    private double mVR_pourentage;
    public ToggleButton typeBaremeToggle;
    private int mCurrentBaremeIndex = 0;
    public ArrayList<SimulationResultat> resSimulation;

    private String typeLivraisonInedex = "0";
    private String typeNavigationIndex = "0";

    private int idMarqueBateau;

    boolean first = true;

    @Override
    protected void onResume() {
        super.onResume();

        running_activity = this;

        // Any stored client field that is non-empty turns the client button red. With all fields
        // empty it is green.
        SharedPreferences prefs = getSharedPreferences("taripro", MODE_PRIVATE);
        String pref_email1 = prefs.getString("EMAIL_1", "");
        String pref_email2 = prefs.getString("EMAIL_2", "");
        String pref_nom_client = prefs.getString("NOM_CLIENT", "");
        String pref_prenom_client = prefs.getString("PRENOM_CLIENT", "");
        String pref_tel_client = prefs.getString("TEL_CLIENT", "");

        if ((pref_email1 != null && pref_email1.length() > 0)
                || (pref_email2 != null && pref_email2.length() > 0)
                || (pref_nom_client != null && pref_nom_client.length() > 0)
                || (pref_prenom_client != null && pref_prenom_client.length() > 0)
                || (pref_tel_client != null && pref_tel_client.length() > 0)) {
            btnDonneeClient.setImageResource(R.drawable.client_data_rouge);
        } else {
            btnDonneeClient.setImageResource(R.drawable.client_data_vert);
        }

    }

    /**
     * Expects a non-null list and a valid mCurrentBaremeIndex; an empty list leaves the screen
     * unchanged. Prestations are loaded before the tariff computation so that the computation sees
     * the current selection.
     */
    private void loadView(final ArrayList<Bareme> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImageButton btnPrint = (ImageButton) findViewById(R.id.header_right_image_button);
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setImageResource(R.drawable.imprimante);
            btnPrint.setOnClickListener(this);
        }


        // display de list if not empty
        if (!result.isEmpty()) {

            // determine the current index selected
            this.mCurrentBareme = result.get(mCurrentBaremeIndex);

            loadPrestations();

            // show marque or nothing on button if no marque on barem item
            String browseVehiculeMarque = (idMarqueBateau != -1
                    && mCurrentBareme.getMarqueTarificationArray() != null
                    && !mCurrentBareme.getMarqueTarificationArray().isEmpty()) ? " - " + tarificationVehiculeMarque : "";
            mBtnBareme.setText(mCurrentBareme.getXmlTarificationLibelle() + browseVehiculeMarque);

            // VR and DG are reset only for types other than 1 and 8; those two force VR and DG to
            // 0 in initCalculParameters.
            if (mTypeFinacement != 1 && mTypeFinacement != 8) {
                loadValeurResiduelle();
                mEtDg.setText("0");
                onChangeDg();
            }
            // compute tarifications
            calculerTarifsBateau(Double.MIN_VALUE);

            // initialize list
            if (mSelectedSimulation == null || (OldSimulation.getSimulationId().equals("0")
                    && OldSimulation.getmDuree() == null && !resSimulation.isEmpty())) {
                SimulationResultat res = resSimulation.get(0);
                this.initialize_list(Integer.parseInt(res.getmDuree()), mAdapter, mListView);

                if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                    if (typeBaremeToggle.isChecked()) {
                        mEtVr.setText(ToolKit.formatNumberTo3(res.getSimulationCreditPalier().getPalierCalcul()));
                        // Amount of the first palier: percentage times sale price. For example,
                        // 12.5 * 20000 / 100 = 2500, shown as "% soit 2500 €".
                        double p = res.getSimulationCreditPalier().getPalierCalcul() * Double
                                .parseDouble(res.getPrixVente()) / 100;
                        mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(p) + " €");
                    }
                } else {
                    mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(mSelectedSimulation.getvRPerct())));
                    mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(
                            Double.parseDouble(mSelectedSimulation.getvR())) + " €");
                }
            }

            // Marks that the first load of the screen is done.
            first = false;

            // For a new simulation, the bareme's default niveau prix replaces any value set in
            // initCalculParameters, and reloadAfterNiveau recomputes with it.
            if (mCurrentBareme != null && OldSimulation.getSimulationId().equals("0")) {
                mNiveauPrix = mCurrentBareme.getNiveauPrixParDefaut();
                mTvNiveauPrix.setText(mCurrentBareme.getNiveauPrixParDefaut());
                reloadAfterNiveau();
            }

        }
    }

    private void loadPrestations() {
        mServicesOptionnelsArray = new ArrayList<>();
        mPrestationToShowArray = new ArrayList<>();
        mGridPrestations.setAdapter(null);
        ArrayList<LnkProduitTarifications> lnkTarifProduit = mCurrentBareme.getLnkProduitTarifications();

        // Without a co-borrower, every code 007 product is dropped from the bareme list and ADP2
        // is zeroed.
        if (!tarificationIsCoemprunteur) {
            mAdp2 = 0;
            tarificationQuotiteADP2 = 0;
            for (int i = 0; i < lnkTarifProduit.size(); i++) {
                TblXmlProduit prod = lnkTarifProduit.get(i).getTblXmlProduit();
                if (prod.getXmlProduitCode().equals("007")) {
                    lnkTarifProduit.remove(i);
                    // stay on the same index, the next item has shifted into it
                    i--;
                }

            }
        }


        if (lnkTarifProduit != null && !lnkTarifProduit.isEmpty()) {
            // Existing simulation: selections are restored from OldSimulation. Every product also
            // goes into mServicesOptionnelsArray, while mPrestationToShowArray gets only the
            // visible ones.
            if (!OldSimulation.getSimulationId().equals("0")) {
                for (int i = 0; i < lnkTarifProduit.size(); i++) {
                    TblXmlProduit p = lnkTarifProduit.get(i).getTblXmlProduit();
                    if (p.isSereniteMoteur()) {
                        // Serenite moteur is offered only to private clients and, for financing
                        // type 3, only on boats up to 60 months old.
                        if (OldSimulation.isClientPart()
                                && (OldSimulation.getTypeFinancement() != 3 ||
                                (OldSimulation.getTypeFinancement() == 3
                                        && tarificationAgeMoisBateau <= 60))) {
                            mPrestationToShowArray.add(p);
                            mServicesOptionnelsArray.add(p);
                        }

                    } else {
                        mPrestationToShowArray.add(p);
                        mServicesOptionnelsArray.add(p);
                    }

                    // FD prestations stay in the services list but are never shown.
                    if (p.getPrestationIsFd()) {
                        mPrestationToShowArray.remove(p);
                    }

                    if (OldSimulation.getTypeFinancement() == 7 && p.getXmlProduitLibelle().contains("Entretien moteur")
                            && !p.getXmlProduitLibelle().contains(OldSimulation.getVehiculeMoteur())) {
                        mPrestationToShowArray.remove(p);
                        mServicesOptionnelsArray.remove(p);
                    }

                    if ((OldSimulation.getTypeFinancement() == 1 || OldSimulation.getTypeFinancement() == 8) && p.getPrestationIsFd()) {
                        mPrestationToShowArray.remove(p);
                    }

                    // An obligatory or preselected code 002 is selected but hidden, so it cannot
                    // be unticked.
                    if ((p.getPrestationObligatoire() || p.isPreSelected()) && p.getXmlProduitCode().equals("002")) {
                        p.setHidden(true);
                        p.setSelected(true);
                    }

                    // Products are matched by id. A serenite moteur product also needs its saved
                    // condition to resolve, otherwise it stays unselected.
                    if (OldSimulation.getPrestations() != null) {
                        for (int j = 0; j < OldSimulation.getPrestations().size(); j++) {
                            TblXmlProduit prestationSelected = OldSimulation.getPrestations().get(j);
                            if (prestationSelected.getXmlProduitId() == p.getXmlProduitId()) {
                                if (p.isSereniteMoteur()) {
                                    TblXmlProduitConditions sereniteMoteurProduitCondition = getXmlProduitConditionById(p.getTblXmlProduitConditions(), prestationSelected.getSelectedConditionId());
                                    p.setSelectedTransmissionType(sereniteMoteurProduitCondition);
                                    if (sereniteMoteurProduitCondition == null) {
                                        p.setSelected(false);
                                        break;
                                    }
                                }
                                p.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                // New simulation: everything starts unselected, and the rules below then select
                // obligatory, preselected and fixed codes.
                for (int i = 0; i < lnkTarifProduit.size(); i++) {
                    TblXmlProduit p = lnkTarifProduit.get(i).getTblXmlProduit();

                    if (p != null) {
                        //set all false by default
                        p.setSelected(false);

                        // load all prestations
                        mServicesOptionnelsArray.add(p);

                        // set service d obligatoire or preselected as selected
                        // load prestation shown hors FD
                        // check prestation code
                        String code = p.getXmlProduitCode();
                        if (code != null) {
                            if (!p.getPrestationIsFd()) {
                                if (p.isSereniteMoteur()) {
                                    if (mSelectedSimulation.isClientPart()
                                            && (mSelectedSimulation.getTypeFinancement() != 3 ||
                                            (mSelectedSimulation.getTypeFinancement() == 3
                                                    && tarificationAgeMoisBateau <= 60))) {
                                        mPrestationToShowArray.add(p);
                                    }
                                } else {
                                    mPrestationToShowArray.add(p);
                                }
                            } else {
                                // FD prestations are hidden but remain in
                                // mServicesOptionnelsArray.
                                p.setHidden(true);
                            }

                            // check if obligatoire or preselected then set selected
                            if (p.getPrestationObligatoire() || p.isPreSelected()) {
                                p.setSelected(true);

                                // check if is assurance adp1 so change selected ADP1
                                // idem for adp2
                                if (code.equals("001")) {
                                    // Selecting ADP1 sets its quotite to 100 percent. ADP2 gets
                                    // the same only when there is a co-borrower.
                                    mAdp1 = 100;
                                    tarificationQuotiteADP1 = 100;
                                } else if (code.equals("007")) {
                                    if (tarificationIsCoemprunteur) {
                                        mAdp2 = 100;
                                        tarificationQuotiteADP2 = 100;
                                    }
                                }
                            }

                            // if not coemprunteur and is adp2 so set false
                            if (code.equals("007")) {
                                if (!tarificationIsCoemprunteur) {
                                    p.setSelected(false);
                                    mServicesOptionnelsArray.remove(p);
                                    mPrestationToShowArray.remove(p);

                                    mAdp2 = 0;
                                    tarificationQuotiteADP2 = 0;
                                }
                            }

                            // check if extension de gar preselected
                            if (code.equals("005")) {
                                p.setSelected(true);
                            }

                            // check if asaav
                            if (code.equals("003")) {
                                p.setSelected(true);
                            }

                            // check if prestation sereniteMoteur
                            if (mTypeFinacement == 7) {
                                // For type 7, every product code must be numeric, or
                                // Integer.parseInt throws NumberFormatException. Codes 500 to 600
                                // inclusive are kept only when their short label equals
                                // tarificationVehiculeMoteur.
                                if (Integer.parseInt(code) >= 500 && Integer.parseInt(code) <= 600) {
                                    if (!p.getXmlProduitLibelleCourt().equals(tarificationVehiculeMoteur)) {
                                        mServicesOptionnelsArray.remove(p);
                                        mPrestationToShowArray.remove(p);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // show prestation
        mGridPrestations.setAdapter(new GridPrestationAdapter(this,
                R.layout.list_prestation_item, R.id.tv_libelle_prestation,
                mPrestationToShowArray, this, mTypeMarche, mFctId));

        // show panneMecaniquePrestation if is obligatoire or is preselected
        TblXmlProduit panneMecaniquePrestation = getPanneMecaniquePrestation();
        // The popup runs only after the grid adapter is set, so it sees the final list.
        if (panneMecaniquePrestation != null) {
            if (panneMecaniquePrestation.getPrestationObligatoire() || panneMecaniquePrestation.isPreSelected()) {
                showPanneMecaniquePopup(panneMecaniquePrestation);
            }
        }
    }

    /**
     * Only a new simulation (id "0") takes VR, VR min and VR max from the bareme, in that list
     * order. Saved simulations keep their values.
     */
    private void loadValeurResiduelle() {
        this.loadParametresFinancemenVRFromBareme();

        // if it is a new simulation then initialize VR from barem
        if (OldSimulation.getSimulationId().equals("0")) {
            ArrayList<Double> VRErrorFlag = this.getVrVrMinVrMax();
            this.tarificationVR = VRErrorFlag.get(0);
            this.tarificationVrMin = VRErrorFlag.get(1);
            this.tarificationVrMax = VRErrorFlag.get(2);

        }

        // VR amount from its percentage, for example (15 / 100) * 40000 = 6000. It is marked valid
        // without a range check.
        this.mVR = (tarificationVR / 100) * prixAchat;
        this.isVRvalide = true;
        mVR_pourentage = tarificationVR;

    }

    /**
     * A missing or non-numeric puissance is ignored. The engine count is set first, so it is kept
     * even if parsing puissance fails.
     */
    private void initSelectedSereniteValues() {
        selectedSerenitePrestationValues.clear();
        try {
            selectedSerenitePrestationValues.setNbMoteur(mSelectedSimulation.getInfoVehiculeNbMoteur());
            selectedSerenitePrestationValues.setPuissance(Integer.parseInt(mSelectedSimulation.getVehiculePuissance()));

        } catch (Exception e) {
        }
    }

    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();

    /**
     * VR defaults to 0.01 percent unless an existing non-credit simulation supplies one.
     */
    private void initCalculParameters() {
        tarificationVR = 0.01;

        if (!OldSimulation.getSimulationId().equals("0") && mTypeFinacement != 1 && mTypeFinacement != 8) {
            tarificationVR = Double.parseDouble(mSelectedSimulation.getvRPerct());
            tarificationDG = Double.parseDouble(mSelectedSimulation.getDepotGarantie());
            // DG as a percentage of the purchase price, for example 4000 * 100 / 40000 = 10. The
            // first rent is apport minus DG, for example 8000 - 4000 = 4000, then rounded.
            mDG = (tarificationDG * 100 / prixAchat);

            m1erLoyer = (apport - tarificationDG);
            m1erLoyer = toArrondi(m1erLoyer);
        }

        tarificationTvaAchat = 0;
        tarificationTvaLoyer = 0;
        tarificationPeriodicite = Integer.parseInt(mSelectedSimulation.getPeriodicite());
        tarificationPaliersNombre = 1;
        mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
        mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());
        tarificationVehiculePuissance = mSelectedSimulation.getVehiculePuissance();
        tarificationVehiculeMoteur = mSelectedSimulation.getVehiculeMoteur();
        // An apport of 100 or more is read as an amount and turned into a percentage of the sale
        // price, for example 5000 / 25000 * 100 = 20. Below 100 it is taken as a percentage
        // already, so an amount under 100 would be misread.
        tarificationApportPourcentage = (Double.parseDouble(mSelectedSimulation.getApport()) >= 100 ? (
                Double.parseDouble(mSelectedSimulation.getApport()) / Double
                        .parseDouble(mSelectedSimulation.getPrixVente())) * 100
                : Double.parseDouble(mSelectedSimulation.getApport()));

        tarificationTypeClient = mSelectedSimulation.getTypeClient();
        tarificationVehiculeMarque = mSelectedSimulation.getVehiculeMarque();
        tarificationVehiculeModele = mSelectedSimulation.getVehiculeModele();
        typeLivraison = mSelectedSimulation.getLivraison();
        typeNavigation = mSelectedSimulation.getNavigation();

        tarificationDateConstructionBateau = mSelectedSimulation.getDateConstructionBateau();

        if (mSelectedSimulation.getEtatVehicule().equals("BO")) {
            String[] datePickerValues;

            // The construction date is month then year, split on "-" or "/". An empty month part
            // skips the age computation, and tarificationAgeMoisBateau keeps its previous value.
            if (tarificationDateConstructionBateau.contains("-")) {
                datePickerValues = tarificationDateConstructionBateau.split("-");
            } else {
                datePickerValues = tarificationDateConstructionBateau.split("/");
            }

            if (!datePickerValues[0].equals("")) {
                int month = Integer.parseInt(datePickerValues[0]);
                int year = Integer.parseInt(datePickerValues[1]);

                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month. The date is pinned to the first of the month.
                Date dConstructionBateau = new Date(year - 1900, month - 1, 1);
                Date dateOfCde = new Date();

                tarificationAgeMoisBateau = (DateUtils.getYearsBetweenDates(dConstructionBateau, dateOfCde) * 12)
                        + DateUtils.getMonthBetweenDates(dConstructionBateau, dateOfCde);
            }
        }

        String[] livraisonListArray = getResources().getStringArray(R.array.livraison_list);
        String[] navigationListArray = getResources().getStringArray(R.array.navigation_list);


        // The saved values carry a "label: " prefix that must be stripped before comparing them
        // with the array entries.
        typeLivraison = typeLivraison.replace(getString(R.string.livraison) + ": ", "");
        typeNavigation = typeNavigation.replace(getString(R.string.navigation) + ": ", "");

        tarificationTvaAchat = 0;
        tarificationTvaLoyer = 0;

        // Delivery entry 1 means no purchase VAT and entry 0 means 20 percent. Any other value
        // keeps 0.
        if (typeLivraison.equals(livraisonListArray[1])) {
            tarificationTvaAchat = 0;
            typeLivraisonInedex = "1";
        } else if (typeLivraison.equals(livraisonListArray[0])) {
            tarificationTvaAchat = 20;
            typeLivraisonInedex = "0";
        }

        tarificationFraisHypotheque = 0;

        // if not location
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            tarificationTvaAchat = 0;
            tarificationTvaLoyer = 0;
            tarificationVR = 0;
            tarificationDG = 0;
        } else {
            // Navigation entry 0 gives 20 percent rent VAT. Anything else gives 0 and shows the
            // Hors UE label. The stored navigation index is the array position plus one, unlike
            // the delivery index.
            if (typeNavigation.equals(navigationListArray[0])) {
                tarificationTvaLoyer = 20;
                typeNavigationIndex = "1";
            } else {
                tarificationTvaLoyer = 0;
                typeNavigationIndex = "2";
                mTvHorsUe.setVisibility(View.VISIBLE);
            }
        }

        // user logged vendeur
        boolean isVendeurClick = true;
        // if fonction vendeur then user is autheticated
        SharedPreferences prefs = getSharedPreferences("CGIFinance", MODE_PRIVATE);
        String pref_delegation_vendeur = prefs.getString("PREF_GET_DELEGATION_VENDEUR", "NA");
        String json = prefs.getString("auth_response", null);
        AuthUserResponse userResponse = new AuthUserResponse(json);

        // A fonction 3 user whose delegation is "NA", the default when unset, cannot use the porte
        // prix button.
        int fctId = userResponse.getUser().getFonctionId();
        // if is Authenticated then get status user
        // Authenticated mean user logged
        if (fctId == 3) {
            // check if delegation is NA then hide porte prix btn
            if (pref_delegation_vendeur != null && pref_delegation_vendeur.equals("NA")) {
                isVendeurClick = false;
            }
        }
        // The porte prix button is only ever made visible here, never hidden. It needs a type
        // other than 3 or 7 and a marque and modele that are both set.
        if (mTypeFinacement != 3 && mTypeFinacement != 7) {
            // hide porte prix btn when user not logged, marque et modele is NA
            if (!tarificationVehiculeMarque.equals(getString(R.string.non_mentionnee))
                    && (tarificationVehiculeMarque.length() > 0)) {
                if (!tarificationVehiculeModele.equals(getString(R.string.non_mentionne))
                        && (tarificationVehiculeModele.length() > 0)) {
                    if (isVendeurClick) {
                        btnPortePrix.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A saved niveau prix is restored when present. For a new simulation, loadView later
        // replaces it with the bareme default.
        if (mSelectedSimulation.getNiveauPrix() != null) {

            mNiveauPrix = mSelectedSimulation.getNiveauPrix();
            mTvNiveauPrix.setText(mSelectedSimulation.getNiveauPrix());
        }
    }


}
