package com.android.orca.cgifinance;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.orca.cgifinance.model.LnkProduitTarificationsReport;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;

/**
 * Tarification screen: a click on a bareme row selects that simulation, recomputes VR, TEC,
 * breakdown and placement rate, and copies the screen's inputs into it.
 */
public class Tarifications extends MotherCalculActivity implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        GridPrestationAdapter.GridPrestationListener,
        MyDialogFragment.DialogBaremePromoListener,
        MyDialogFragment.DialogAssurancePanneConfigListener,
        MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {
    public ToggleButton typeBaremeToggle;
    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();
    private ListBaremeAdapter mAdapter;
    private int mLastIndexSelected = 0;
    private String typeLivraisonInedex = "0";
    private String typeNavigationIndex = "0";
    private double mVR_pourentage;
    private EditText mEtVr;
    private EditText mEtTEP;
    private TextView mTvSoitVr;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // getChildAt returns null for a row that is not currently laid out, so the
            // NullPointerException is caught and the click still proceeds.
            adapterView.getChildAt(mLastIndexSelected).setSelected(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        view.setSelected(true);
        // When the remembered index is not below the current item count, the list has no such row
        // any more, so only the new position is selected instead of swapping the old and new rows.
        if (mLastIndexSelected >= adapterView.getCount()) {
            mAdapter.selectEelement(position);
        } else {
            mAdapter.updateData(position, mLastIndexSelected);
        }
        mLastIndexSelected = position;

        mSelectedSimulation = (SimulationResultat) adapterView.getItemAtPosition(position);
        try {
            // Failures here are ignored, and the simulation keeps its earlier engine values.
            mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
            mSelectedSimulation.setInfoVehiculeNbMoteur(selectedSerenitePrestationValues.getNbMoteur());
        } catch (Exception e) {
        }
        // The duration string must hold an integer, or parseInt throws.
        tarificationDuree = Integer.parseInt(mSelectedSimulation.getmDuree());
        calculRestePrestations(prixAchat, (prixAchat - apport), tarificationDuree, 0, tarificationAgeMoisBateau);

        arrayOfPalier = mSelectedSimulation.getMensualitePalier();
        mTicaReel = mSelectedSimulation.getmTicaReel();
        // This call also recomputes mVR from the palier, so it has to run before calculerTEC_2
        // reads mVR below.
        updateSelectedSimulation();
        int reportMonth = 0;
        // Only the first report entry is used. reportMonth stays 0 when the list is null or empty.
        if (mCurrentBareme.getLnkProduitTarificationsReportList() != null && !mCurrentBareme.getLnkProduitTarificationsReportList().isEmpty()) {
            reportMonth = Utils.getReportMonthLocation(((LnkProduitTarificationsReport) mCurrentBareme.getLnkProduitTarificationsReportList().get(0)).getRefReportList().getReportValeur());
        }
        int nombreMoisOffert = mCurrentBareme.getNombreMoisOffert();
        // A bareme counts as promotional only when it offers at least one free month.
        boolean isPromo = nombreMoisOffert > 0;

        // For financing types 1 and 8, the VR fields change only when the toggle is checked. Other
        // types show the simulation's stored VR.
        if (mTypeFinacement != 1 && mTypeFinacement != 8) {
            mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(mSelectedSimulation.getvRPerct())));
            mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(Double.parseDouble(mSelectedSimulation.getvR())) + " €");
            resetDGInput();
        } else {

        if (typeBaremeToggle.isChecked()) {
            mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()));
            // The VR amount is the palier percentage of the sale price. For example, 20 on 30000
            // gives 6000 €.
            double tempVr = (mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul() * Double.parseDouble(mSelectedSimulation.getPrixVente())) / 100;
            mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(tempVr) + " €");
            }
        }


        calculerTEC_2(prixAchat, apport, mSelectedSimulation.getmTna(), tarificationDuree, mSelectedSimulation.getmLoyerSsAss(), mVR, tarificationDG, reportMonth, isPromo, nombreMoisOffert);
        calculDecompte(tarificationTvaAchat, tarificationTvaLoyer, tarificationFraisDossier, tarificationDG, tarificationPeriodicite, tarificationDuree);

        if (mSelectedSimulation.getmDuree() != null) {
            mEtTEP.setText(ToolKit.formatNumberTo3(Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPrette())) + "%");
        }
    }

    @Override
    protected void updateSelectedSimulation() {
        // The parent fills its fields first, and the values below take precedence.
        super.updateSelectedSimulation();
        if (mSelectedSimulation != null) {
            mSelectedSimulation.setTauxPenalite(mTauxPenalite);
            mSelectedSimulation.setvR(String.valueOf(mVR));
            mSelectedSimulation.setvRPerct(String.valueOf(mVR_pourentage));
            if(mSelectedSimulation.getSimulationCreditPalier()!=null){
                // This overrides the vR and vRPerct written just above whenever a palier exists.
                // For example, prixAchat 50000 and palier 20 give mVR 10000.
                mVR = (prixAchat * mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()) / 100;
                mSelectedSimulation.setvR(String.valueOf(mVR));
                mSelectedSimulation.setvRPerct(String.valueOf(mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()));
            }
            mSelectedSimulation.setDepotGarantie(String.valueOf(tarificationDG));
            mSelectedSimulation.setAdp1(String.valueOf(mAdp1));
            mSelectedSimulation.setAdp2(String.valueOf(mAdp2));
            mSelectedSimulation.setApport(String.valueOf(apport));
            double montantFinance = prixAchat;
            // Only types 1 and 8 deduct the down payment from the financed amount. Every other
            // type finances the full price.
            if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                montantFinance = (prixAchat - apport);
            }
            mSelectedSimulation.setMontantFinance(montantFinance);
            mSelectedSimulation.setCaution(tarificationCaution_Selected);

            mSelectedSimulation.setCoemprunteur(tarificationIsCoemprunteur);
            // insured capital is capped at 600000
            double tempCapitalAssure = prixAchat - apport;
            // For example, a price of 700000 with 50000 down gives 650000, which is stored as
            // 600000.
            if (tempCapitalAssure > 600000.0)
                tempCapitalAssure = 600000.0;
            mSelectedSimulation.setCapitalAssure(String.valueOf(tempCapitalAssure));
            mSelectedSimulation.setDateConstructionBateau(tarificationDateConstructionBateau);

            if (achatBateauTypeBN) {
                mSelectedSimulation.setEtatVehicule("BN");
            } else {
                mSelectedSimulation.setEtatVehicule("BO");
            }
            mSelectedSimulation.setFraisHypotheque(String.valueOf(tarificationFraisHypotheque));
            mSelectedSimulation.setNiveauPrix(mTvNiveauPrix.getText().toString());

            mSelectedSimulation.setPeriodicite(String.valueOf(tarificationPeriodicite));
            mSelectedSimulation.setPrixVente(String.valueOf(prixAchat));
            mSelectedSimulation.setSimulationTarificationId(String.valueOf(mCurrentBareme.getXmlTarificationId()));
            if (mCurrentBareme.getLnkProduitTarificationsReportList() != null && !mCurrentBareme.getLnkProduitTarificationsReportList().isEmpty()) {
                mSelectedSimulation.setSimulationTarificationReport(((LnkProduitTarificationsReport) mCurrentBareme.getLnkProduitTarificationsReportList().get(0)).getRefReportList().getReportValeur());
            }
            mSelectedSimulation.setSimulationTarificationLibelle(mCurrentBareme.getXmlTarificationLibelle());
            // The previous simulation's variable rate is kept unless its id is "0". OldSimulation
            // and its id must be non-null here.
            if (!OldSimulation.getSimulationId().equals("0"))
                mSelectedSimulation.setTnaVariable(OldSimulation.getTnaVariable());
            else
                mSelectedSimulation.setTnaVariable(String.valueOf(mSelectedSimulation.getmTna()));

            mSelectedSimulation.setTvaAchat(String.valueOf(tarificationTvaAchat));
            mSelectedSimulation.setTvaLoyer(String.valueOf(tarificationTvaLoyer));
            mSelectedSimulation.setTypeBareme(mCurrentBareme.getXmlTarificationLibelle());

            mSelectedSimulation.setTypeClient(tarificationTypeClient);

            mSelectedSimulation.setTypeFinancement(mTypeFinacement);

            mSelectedSimulation.setValeurAssureeComp(String.valueOf(mAssurance));

            if (bateauMoteurTypeMoteur) {
                mSelectedSimulation.setTypeVehicule("BM");
            } else {
                mSelectedSimulation.setTypeVehicule("BV");
            }

            mSelectedSimulation.setVehiculeMarque(tarificationVehiculeMarque);
            mSelectedSimulation.setVehiculeModele(tarificationVehiculeModele);
            mSelectedSimulation.setVehiculeMoteur(tarificationVehiculeMoteur);
            mSelectedSimulation.setmDuree(String.valueOf(tarificationDuree));

            // The literal text "null" is treated the same as an empty power value.
            if (!tarificationVehiculePuissance.equals("") && !tarificationVehiculePuissance.equals("null")) {
                mSelectedSimulation.setVehiculePuissance(tarificationVehiculePuissance);
            } else {
                // When no power is entered, the Serenite engine power is stored instead, and any
                // exception is ignored.
                try {
                    mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
                } catch (Exception e) {

                }
            }

            // Without tiers, a single palier covers the whole duration at the current payment, and
            // Changed is raised.
            if (arrayOfPalier == null) {
                ArrayList<Palier> palier = new ArrayList<>();
                Palier p = new Palier();
                p.setDureePalier(tarificationDuree);
                p.setMensualitePalier(mSelectedSimulation.getmLoyer());
                p.setMensualitePalierSsAssu(mSelectedSimulation.getmLoyerSsAss());
                palier.add(p);
                mSelectedSimulation.setMensualitePalier(palier);
                Changed = true;
            } else {
                mSelectedSimulation.setMensualitePalier(arrayOfPalier);
            }

            // Only the selected prestations are stored as the simulation's prestations. The full
            // list is stored separately below.
            ArrayList prest = new ArrayList<>();

            for (int i = 0; i < mPrestationToShowArray.size(); i++) {
                if (mPrestationToShowArray.get(i).isSelected()) {
                    prest.add(mPrestationToShowArray.get(i));
                }
            }

            mSelectedSimulation.setPrestations(prest);
            mSelectedSimulation.setmPrestationToShowArray(mPrestationToShowArray);
            mSelectedSimulation.setmSelectedBareme(mCurrentBareme);
            mSelectedSimulation.setmServicesOptionnelsArray( mServicesOptionnelsArray);

            mSelectedSimulation.setTarificationADPCoemprunteurSelected(tarificationADP_Coemprunteur_Selected);
            mSelectedSimulation.setTarificationADPEmprunteurSelected(tarificationADP_emprunteur_Selected);
            mSelectedSimulation.setmDateLivraison(mSpLivraison.getText().toString());
            mSelectedSimulation.setLivraison(typeLivraisonInedex);
            mSelectedSimulation.setNavigation(typeNavigationIndex);

            mSelectedSimulation.setTarificationDureeMin(getTarficationDureeMin(mFctId));
            mSelectedSimulation.setTarificationDureeMax(getTarficationDureeMax(mFctId));
            mSelectedSimulation.setExpert(false);
        }
    }


}
