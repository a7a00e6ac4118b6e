package com.android.orca.cgifinance;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;
import java.util.List;

public class Tarifications extends MotherCalculActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GridPrestationAdapter.GridPrestationListener, MyDialogFragment.DialogBaremePromoListener,
        MyDialogFragment.DialogAssurancePanneConfigListener, MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener{

    private ListBaremeAdapter mAdapter;
    private ToggleButton mSwitch;
    private ImageButton btnDonneeClient;
    private ListView mListView;
    private ArrayList<Integer> arrayBaremesPromoIndexInmTarificationArray;
    private ArrayList<Bareme> mListBareme;

    ArrayList<Bareme> listBaremesPalier = new ArrayList<>();
    ArrayList<Bareme> listBaremesPromoPalier = new ArrayList<>();
    ArrayList<Bareme> listBaremePromo = new ArrayList<>();
    private int mCurrentBaremeIndex = 0;
    private int mLastIndexSelected = 0;
    private int mTypeBaremePromo = -1;
    public double vrSaisie = Double.MIN_VALUE;
    public double mEcheance_Lineaire_HT;
    public ArrayList<SimulationResultat> resSimulation;
    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();

    public ToggleButton typeBaremeToggle ;

    public void calculCreditBallon(double ticaReel, double palierSaisi, CreditPalier creditPalier, int duree) {
        // The residual value is a percentage of the purchase price. For example, 20 on 50000 gives
        // 10000.
        double vr = tarificationVR / 100.0 * this.prixAchat;
        mVR = vr;
        resSimulation = new ArrayList<>();
        this.mTicaReel = ticaReel;
        // First pass with zero dossier fees: its payment is only the input for the fee calculation
        // below, which is why the Taribat is computed twice and in this order.
        mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(this.prixAchat, duree, ticaReel, vr,
                tarificationTvaAchat, tarificationTvaLoyer, apport, tarificationDG, 0.0, tarificationPeriodicite,
                mTypeFinacement, tarificationFraisHypotheque).echeance;
        double dureeTotale = duree;
        double fraisDossier = calculDesPrestations_Frais_dossier(this.prixAchat, this.prixAchat - apport, dureeTotale,
                mMensualiteSansFraisDossierSansAssurance);
        Calculs.TaribatInputs taribat = Calculs.getTaribatWithDuree(this.prixAchat, duree, ticaReel, vr,
                tarificationTvaAchat, tarificationTvaLoyer, apport, tarificationDG, fraisDossier,
                tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque);
        double mensualiteAvecAssurance = calculTotalPrestation(taribat.echeance, this.prixAchat, apport,
                tarificationDG, duree, 0.0);
        calculRestePrestations(this.prixAchat, this.prixAchat - apport, duree, 0.0, tarificationAgeMoisBateau);
        double coutTotalAvecAssurance;
        double mensualite;
        double coutTotal;
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            calculVariablesUtiles(ticaReel, duree);
            this.arrayOfPalier = initPalierTab(duree, ticaReel);
            // Double.MIN_VALUE is the "nothing entered" marker, the smallest positive double, not
            // a negative value. With it, the palier already held by creditPalier is used.
            if (palierSaisi != Double.MIN_VALUE) {
                // When mFctId is 3 the entered palier is taken without a range check. Otherwise an
                // out-of-range value is replaced by the default only when an old simulation with
                // the same duration is loaded; in all other cases the previous palierCalcul is
                // kept.
                if (mFctId != 3) {
                    if (palierSaisi >= creditPalier.getPalierMin() && palierSaisi <= creditPalier.getPalierMax()) {
                        creditPalier.setPalierCalcul(palierSaisi);
                    } else if (!OldSimulation.getSimulationId().equals("0")
                            && duree == Integer.parseInt(OldSimulation.getmDuree())) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_ID", 150);
                        bundle.putString("DIALOG_TITLE", getString(R.string.erreur));
                        bundle.putString("PROGRESS_DIALOG_MSG",
                                getString(R.string.palier_invalide) + ToolKit.formatNumberTo3(creditPalier.getPalierMin())
                                + "% " + ToolKit.formatNumberTo3(creditPalier.getPalierMax()) + "%");
                        Utils.showDialog(getSupportFragmentManager(), bundle);
                        creditPalier.setPalierCalcul(creditPalier.getPalierDefault());
                    }
                } else {
                    creditPalier.setPalierCalcul(palierSaisi);
                }
            }
            // The palier is a percentage of the purchase price, including VAT. For example, 10 on
            // 50000 gives 5000, and with a VAT of 20 that is 4166.67 HT.
            double mensualitePalierMaitre = creditPalier.getPalierCalcul() * this.prixAchat / 100.0;
            double mensualitePalierMaitreHT = mensualitePalierMaitre / (tarificationTvaLoyer / 100.0 + 1.0);

            // The first palier is the unknown one, the second (last month) is the fixed master palier
            for (Palier item : this.arrayOfPalier) {
                int index = this.arrayOfPalier.indexOf(item);
                if (index == 0) {
                    item.setInconnu(true);
                    item.setSelectedPalierFixe(false);
                    item.setMaitre(false);
                    item.setSelectedPalierDelta(false);
                    item.setSelected(false);
                    item.setDUREE_TOTALE(dureeTotale);
                    item.setNOMBRE_PALIER(2.0);
                    item.setDureePalier(duree - 1);
                } else {
                    item.setSelectedPalierFixe(true);
                    item.setMaitre(true);
                    item.setInconnu(false);
                    item.setSelectedPalierDelta(false);
                    item.setSelected(false);
                    item.setDUREE_TOTALE(dureeTotale);
                    item.setNOMBRE_PALIER(2.0);
                    item.setDureePalier(1);
                }
                this.arrayOfPalier.set(index, item);
            }
            // The remaining capital and coefficients must be rebuilt after the palier roles and
            // durations are set, because both depend on them.
            recalculerCRD_Decompte(this.arrayOfPalier, ticaReel, duree);
            getTableauCoefficientPalier(this.arrayOfPalier, duree, ticaReel / mPeriodicite);

            Palier palierMaitre = this.arrayOfPalier.get(1);
            // The master's delta is its HT payment minus the linear HT payment.
            palierMaitre.setDeltaEcheanceMaitre(mensualitePalierMaitre / (tarificationTvaLoyer / 100.0 + 1.0) - mEcheance_Lineaire_HT);
            palierMaitre.setMensualitePalier(mensualitePalierMaitre);
            palierMaitre.setMensualitePalierHT(mensualitePalierMaitreHT);
            this.arrayOfPalier.set(1, palierMaitre);

            double sommeDeltaMaitre = 0.0;
            double sommeCoefficients = 0.0;
            for (int j = 0; j < this.arrayOfPalier.size(); j++) {
                Palier item = this.arrayOfPalier.get(j);
                if (item.isMaitre()) {
                    sommeDeltaMaitre += item.getCoefficient() * item.getDeltaEcheanceMaitre();
                } else if (!item.isSelectedPalierFixe()) {
                    sommeCoefficients += item.getCoefficient();
                }
            }
            // The unknown palier's deviation from the linear HT payment is chosen so the
            // coefficient-weighted deviations of all paliers sum to zero. A finite result needs at
            // least one palier that is neither master nor fixed, since otherwise sommeCoefficients
            // stays 0.
            double deltaEcheance = -sommeDeltaMaitre / sommeCoefficients;
            getTableauCoefficientPalier(this.arrayOfPalier, duree, ticaReel / mPeriodicite);
            for (int j = 0; j < this.arrayOfPalier.size(); j++) {
                Palier item = this.arrayOfPalier.get(j);
                if (!item.isMaitre()) {
                    item.setMensualitePalierHT(mEcheance_Lineaire_HT + deltaEcheance);
                    item.setMensualitePalier(item.getMensualitePalierHT() * (mTvaLoyer / 100.0 + 1.0));
                }
            }

            // Insurance is taken as the difference between the payment with services and the bare
            // Taribat payment, and the same amount is added to every palier.
            double montantAssurance = mensualiteAvecAssurance - taribat.echeance;
            for (Palier item : this.arrayOfPalier) {
                item.setMensualitePalierAvecAssurance(item.getMensualitePalier() + montantAssurance);
                item.setMensualitePalierSsAssu(item.getMensualitePalier());
            }
            // The reported payment is that of the first, unknown palier.
            mensualite = this.arrayOfPalier.get(0).getMensualitePalier();
            mensualiteAvecAssurance = this.arrayOfPalier.get(0).getMensualitePalierAvecAssurance();

            double coutSansAssurance = 0.0;
            double coutAvecAssurance = 0.0;
            for (int j = 0; j < this.arrayOfPalier.size(); j++) {
                Palier item = this.arrayOfPalier.get(j);
                // Costs add up the rounded palier payments times their durations, so they can
                // differ slightly from the unrounded totals.
                coutSansAssurance += item.getMensualitePalierArrondi() * (double) item.getDureePalier();
                coutAvecAssurance += item.getMensualitePalierAvecAssuranceArrondi() * (double) item.getDureePalier();
            }
            coutTotalAvecAssurance = coutAvecAssurance + tarificationFraisHypotheque;
            coutTotal = coutSansAssurance + tarificationFraisHypotheque;
        } else {
            // Financing types other than 1 and 8 report zero cost, while the insured payment from
            // calculTotalPrestation is kept.
            coutTotalAvecAssurance = 0.0;
            mensualite = 0.0;
            coutTotal = 0.0;
        }
        // Cost rates are relative to the financed amount, so prixAchat must differ from apport.
        double tauxCoutAvecAssurance = coutTotalAvecAssurance / (this.prixAchat - apport) * 100.0;
        double tauxCout = coutTotal / (this.prixAchat - apport) * 100.0;
        SimulationResultat resultat = new SimulationResultat(String.valueOf(duree), mensualiteAvecAssurance,
                coutTotalAvecAssurance, tauxCoutAvecAssurance, mensualite, coutTotal, tauxCout, ticaReel,
                fraisDossier, this.arrayOfPalier, this.mTicaReel, false);
        if (creditPalier != null) {
            resultat.setSimulationCreditPalier(creditPalier);
        }
        resSimulation.add(resultat);
    }

    private void initialize_list(int currentDuree, ListBaremeAdapter mListBaremes, ListView mListChoix) {

        // Only the first row whose duration matches is selected. Each row's duration must be a
        // numeric string, otherwise parseInt throws.
        for (int i = 0; i < mListBaremes.getCount() ; i++) {
            SimulationResultat sResult = (SimulationResultat)mListChoix.getItemAtPosition(i);
            if (Integer.parseInt(sResult.getmDuree()) == currentDuree) {
                View view = mListView.getAdapter().getView(i, null, null);

                // The row is clicked through the ListView so the normal item-click handling runs
                // for it.
                mListView.performItemClick(view, i, i);
                mListView.smoothScrollToPosition(i);
                // Changed ends false even if the click handler set it.
                Changed = false;
                break;
            }
        }
    }

    private void reinitParameter() {
        mAdapter = null;
        mLastIndexSelected = 0;
        this.arrayOfPalier = null;
        mTypeBaremePromo = -1;
        // The views are cleared only when all three exist, while the fields above are always
        // reset.
        if (mListView != null && mSpMois != null && mEtDecompte != null) {
            mListView.setAdapter(null);
            mSpMois.setText("-");
            mEtDecompte.setText("");
        }
    }

    public void updatePictoDonneeClient(boolean clear){
        if(clear)
            btnDonneeClient.setImageResource(R.drawable.client_data_rouge);
        else
            btnDonneeClient.setImageResource(R.drawable.client_data_vert);
    }

    @Override
    public void onCheckBoxClicked(TblXmlProduit produit, boolean isChecked){
        int indexPrestationToShowArray =  mPrestationToShowArray.indexOf(produit);
        if (indexPrestationToShowArray != -1) {
            mPrestationToShowArray.get(indexPrestationToShowArray).setSelected(isChecked);
        }
        int indexOfServices = mServicesOptionnelsArray.indexOf(produit);
        mServicesOptionnelsArray.get(indexOfServices).setSelected(isChecked);

        // Checking service code 001 or 007 sets the matching ADP quota to 100, and unchecking sets
        // it to 0.
        if(produit.getXmlProduitCode().equals("001") && isChecked){
            mAdp1 = 100.0;
            tarificationQuotiteADP1 = 100.0;
        }else if(produit.getXmlProduitCode().equals("001") && !isChecked){
            mAdp1 = 0.0;
            tarificationQuotiteADP1 = 0.0;
        }
        if(produit.getXmlProduitCode().equals("007") && isChecked){
            mAdp2 = 100.0;
            tarificationQuotiteADP2 = 100.0;
        }else if(produit.getXmlProduitCode().equals("007") && !isChecked){
            mAdp2 = 0.0;
            tarificationQuotiteADP2 = 0.0;
        }

        // Serenite services and, for financing type 7 only, engine maintenance go through their
        // own handlers. Every other service recalculates right away.
        if(produit.isSereniteMoteur()) {
            checkSelectedSerenitePrestation(produit, isChecked);
        } else if (produit.isEntretienMoteur() && this.mTypeFinacement == 7) {
            checkSelectedEntretienMoteurPrestation(produit, isChecked);
        } else {
            this.calculerTarifsBateau(vrSaisie);
        }

    }

    private void checkSelectedEntretienMoteurPrestation(TblXmlProduit produit, boolean isChecked) {
        if(isChecked) {
            // Checking engine maintenance starts with one engine.
            this.entretienMoteurNbMoteur= 1;
            this.calculerTarifsBateau(vrSaisie);
        } else {
            this.unSelectEntretienMoteurPrestation(produit.getXmlProduitCode());
            this.calculerTarifsBateau(vrSaisie);

        }
    }

    private void checkSelectedSerenitePrestation(TblXmlProduit produit, boolean isChecked) {
        // Mechanical breakdown is the prerequisite for the other serenite services. Checking one
        // of those without it unchecks it again and shows a warning naming both. The checking
        // paths do not recalculate here.
        if(isChecked) {
            if (produit.isPanneMecanique()) {
                this.showPanneMecaniquePopup(produit);
            } else {
                boolean isPanneMecaniqueSelected = isPanneMecaniqueSelected();
                if (!isPanneMecaniqueSelected) {
                    this.unSelectSerenitePrestation(produit.getXmlProduitCode());
                    TblXmlProduit panneMecaniquePrestation = getPanneMecaniquePrestation();
                    String panneMecaniqueLibelle = (panneMecaniquePrestation != null)? panneMecaniquePrestation.getXmlProduitLibelle() : "";
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_ID", 150);
                    bundle.putString("DIALOG_TITLE", getString(R.string.attention));
                    bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.prestation_panne_mecanique_required, produit.getXmlProduitLibelle(), panneMecaniqueLibelle));
                    Utils.showDialog(getSupportFragmentManager(), bundle);
                } else {
                    this.showPanneMecaniquePopup(produit);
                }
            }
        } else {
            // Unchecking mechanical breakdown clears the stored serenite values and unchecks
            // services 012, 013 and 014 too. A warning is shown only when sous-location or rachat
            // vetuste was selected, and it lists each of them.
            if(produit.isPanneMecanique()){
                TblXmlProduit sousLocationPrestation = getSousLocationPrestation();
                TblXmlProduit rachatVetustePrestation = getRachatVetustePrestation();
                int sousLocationPrestationSelected = (sousLocationPrestation != null && sousLocationPrestation.isSelected()) ? 1 : 0;
                int rachatVetustePrestationSelected = (rachatVetustePrestation != null && rachatVetustePrestation.isSelected()) ? 1 : 0;
                boolean mutliplePrestationIsSelected = (sousLocationPrestationSelected != 0 && rachatVetustePrestationSelected != 0);
                String msg;
                boolean showMessage = false;
                if(mutliplePrestationIsSelected){
                    msg = getString(R.string.unselect_panne_mecanique_prestation_multi_prestation, produit.getXmlProduitLibelle());
                } else {
                    msg = getString(R.string.unselect_panne_mecanique_prestation_single_prestation, produit.getXmlProduitLibelle());
                }
                if(sousLocationPrestationSelected != 0){
                    msg += "\n -" + sousLocationPrestation.getXmlProduitLibelle();
                    showMessage = true;
                }
                if(rachatVetustePrestationSelected != 0){
                    msg += "\n -" + rachatVetustePrestation.getXmlProduitLibelle();
                    showMessage = true;
                }
                if(showMessage) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_ID", 150);
                    bundle.putString("DIALOG_TITLE", getString(R.string.attention));
                    bundle.putString("PROGRESS_DIALOG_MSG", msg);
                    Utils.showDialog(getSupportFragmentManager(), bundle);
                }
                this.selectedSerenitePrestationValues.clear();
                this.unSelectSerenitePrestation("012");
                this.unSelectSerenitePrestation("013");
                this.unSelectSerenitePrestation("014");
            } else {
                this.unSelectSerenitePrestation(produit.getXmlProduitCode());
            }

            this.calculerTarifsBateau(vrSaisie);
        }
    }

    private boolean isPanneMecaniqueSelected() {

        for(TblXmlProduit item : mPrestationToShowArray) {
            if(item.isPanneMecanique() && item.isSelected()){
                return true;
            }
        }
        return false;
    }

    private void findBaremePromo(){
        List<String> mListPromoBareme = new ArrayList<>();
        arrayBaremesPromoIndexInmTarificationArray = new ArrayList<>();
        // Types 2, 3, 4, 5, 6 and 8 count as promotional. For financing types 1 and 8, nature 1
        // goes to the plain promo list and every other nature goes to the promo palier list.
        // Results are appended to the fields, not replacing them.
        for(int j = 0; j < mListBareme.size(); j++){
            Bareme currentBareme = mListBareme.get(j);
            // Is the bareme promotional?
            if(currentBareme.getRefTypeBareme().getTypeBaremeId() == 2 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 3 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 4 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 5 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 6 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 8){
                mListPromoBareme.add(currentBareme.getXmlTarificationLibelle());
                arrayBaremesPromoIndexInmTarificationArray.add(j);
                if(mSelectedSimulation.getTypeFinancement() == 1 || mSelectedSimulation.getTypeFinancement() == 8 ){
                    if(currentBareme.getRefNatureBareme().getNatureBaremeId() == 1) {
                        this.listBaremePromo.add(currentBareme);
                    }
                    else {
                        this.listBaremesPromoPalier.add(currentBareme);
                    }
                }else {
                    this.listBaremePromo.add(currentBareme);
                }
            }
        }
        if (listBaremePromo.isEmpty()){
            findViewById(R.id.promoLL).setVisibility(View.GONE);
        }
        else {

            findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after findBaremePromo, because paliers already listed as promotional are excluded
     * here.
     */
    private void findBaremeCreditPalier(){
        for(int j = 0; j < mListBareme.size(); j++){
            Bareme currentBareme = mListBareme.get(j);
            // Only baremes with a nature other than 1 are credit-palier candidates.
            if(currentBareme.getRefNatureBareme() != null && currentBareme.getRefNatureBareme().getNatureBaremeId() != 1){
                if (mSelectedSimulation.getEtatVehicule().equals("BO")) {
                    try {
                        // For "BO" the boat's age in months must not exceed the bareme's maximum
                        // age in years times 12. A bareme whose maximum age can't be read throws a
                        // NullPointerException and is left out.
                        if (getAgeMaxiBateau(currentBareme) * 12 >= tarificationAgeMoisBateau) {
                            if (!listBaremesPromoPalier.contains(currentBareme))
                                this.listBaremesPalier.add(currentBareme);

                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }else{
                    if (!listBaremesPromoPalier.contains(currentBareme))
                        this.listBaremesPalier.add(currentBareme);
                }
            }
        }
        if (listBaremesPalier.isEmpty()){
            findViewById(R.id.creditLL).setVisibility(View.INVISIBLE);
        }
        else {

            findViewById(R.id.creditLL).setVisibility(View.VISIBLE);
            typeBaremeToggle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onButtonOkClicked_DialogBaremePromoListener(int baremeIndex) {
        mCurrentBaremeIndex = baremeIndex;
        selectedSerenitePrestationValues.clear();

        // The type toggle picks the palier lists over the plain promo list, and mSwitch then picks
        // promo paliers over standard paliers.
        if (typeBaremeToggle.isChecked()) {
            if (mSwitch.isChecked())
                loadView(this.listBaremesPromoPalier);
            else
                loadView(this.listBaremesPalier);
        }
        else {
            loadView(this.listBaremePromo);
        }
    }

    @Override
    public void onButtonOkClicked_DialogDecompteListener(String listMoisTarifications) {
        mSpMois.setText(listMoisTarifications);
        calculDecompte(tarificationTvaAchat, tarificationTvaLoyer, tarificationFraisDossier, tarificationDG, tarificationPeriodicite, tarificationDuree);
    }

    private void calculerTEC_2(double mMontantAmmorti, double apport, double TICA, double duree, double echeance, double vr, double tarificationFraisDossier, double differe, boolean mDiffereSimple, double differeParamSimple) {

        // Only used for financing types other than 1 and 8.
        if (mTypeFinacement != 1 && mTypeFinacement != 8) {
            final double T;
            double[] tableau;

            T = duree - 1;
            List<Double> listFlus = new ArrayList<>();

            // The cash flows are built as follows. Flow 0 is the amount net of down payment and
            // fees. With a non-simple deferral, the differe zero flows are added before all duree
            // payments, so duree 12 with differe 2 gives 14 flows. A simple deferral keeps duree
            // flows and zeroes the first differeParamSimple of them.
            if (!mDiffereSimple) {
                for (int i = 0; i < T + differe + 1; i++) {

                    if (i == 0) {
                        listFlus.add(mMontantAmmorti - apport - tarificationFraisDossier);
                    } else if (differe > 0 && i < differe + 1) {
                        listFlus.add(0.0);
                    } else {
                        listFlus.add(-echeance);
                    }
                }
            } else {

                for (int i = 0; i < T + 1; i++) {

                    if (i == 0) {
                        listFlus.add(mMontantAmmorti - apport - tarificationFraisDossier);
                    } else if (i < differeParamSimple + 1) {
                        listFlus.add(0.0);
                    } else {
                        listFlus.add(-echeance);
                    }
                }
            }
            // The residual value is paid out as a last flow after the schedule.
            listFlus.add(-vr);
            // The array holds one more slot than there are flows, and the extra slot stays 0. Only
            // listFlus.size() entries are passed on.
            tableau = new double[listFlus.size() + 1];
            for (int i = 0; i < listFlus.size(); i++) {
                tableau[i] = listFlus.get(i);
            }

            // The starting guess is the monthly rate from the annual percentage. For example, 6
            // gives 0.005.
            Calculs.IRR(tableau, ((TICA / 12) / 100), listFlus.size());
        }
    }
}
