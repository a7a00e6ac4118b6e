/*
 * Refines a credit simulation on screen and shows its periodic payment and total cost, both with
 * and without insurance, plus cost as a percentage of the financed amount. A mortgage-fee checkbox
 * feeds the fee into the next calculation, and calculer then takes one of two paths. With no
 * stored tier simulation and an empty tier field, it prices a flat loan. Otherwise it builds a
 * two-tier schedule: calculVariablesUtiles must run first, since initPalierTab and
 * recalculerCRD_Decompte read the linear payment and corrected value it stores. Results are copied
 * into mSelectedSimulation, and mTauxPenalite stays shared across runs, with -1 meaning unset.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.ArrayList;

/**
 * Most of the state read here is inherited: rates, duration, price, down payment, deposit, VAT
 * rates and the two simulation objects.
 */
public class AffinerCreditActivity extends AffinerActivity {

    /**
     * Linear payment including rent VAT, set by calculVariablesUtiles and used as the starting
     * amount of every tier in initPalierTab.
     */
    public double mEcheanceLineaireTTC;
    /**
     * The same linear payment without rent VAT; calculer measures each tier's delta against it.
     */
    public double mEcheanceLineaireHT;
    /**
     * Value lent after removing VAT, net of down payment and deposit, with discounted dossier fees
     * added. recalculerCRD_Decompte uses it as the opening capital of the first tier.
     */
    private double mVPCorrige;
    /**
     * Per-period gap between the payment with and without insurance, set in calculer and
     * loadCalculParameters. It is added unchanged to every tier.
     */
    public double assuranceMontant = 0;

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        buttonFraisHypotheque = (CheckBox) findViewById(R.id.frais_hypotheque);
        // The back-office type comes from the launching intent and decides whether the alert icon
        // is shown.
        type_bo = getIntent().getStringExtra("BO_TYPE");

        if (type_bo.equals("BO_MARKETING")) {
            findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
        }
        // The listener is attached only after the field is bound, so clicks reach onClick below.
        buttonFraisHypotheque.setOnClickListener(this);
        initView();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_affiner_credit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.frais_hypotheque:
            // When the fee is mandatory the box is forced back to checked and a dialog explains
            // why. The early return leaves the current fee value as it was.
            if (isFraisHypothequeObligatoire()) {
                buttonFraisHypotheque.setChecked(true);
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 150);
                bundle.putString("DIALOG_TITLE", getString(R.string.attention));
                bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.prestation_frais_hypo_obligatoire));
                Utils.showDialog(getSupportFragmentManager(), bundle);
                return;
            }
            // The checkbox state is recorded before the fee is recomputed. The fee depends on the
            // purchase price, the financed amount (price minus down payment) and the duration.
            setIsSelectedFraisHypotheque(buttonFraisHypotheque.isChecked());
            if (buttonFraisHypotheque.isChecked()) {
                mFraisHypotheque = getFraisHypotheque(
                        prixAchat,
                        prixAchat - apport,
                        mDuree);
            } else
                mFraisHypotheque = 0;
            buttonFraisHypotheque.setText(ToolKit.formatNumberTo3(mFraisHypotheque) + " "
                    + getString(R.string.euro));
            // A fee change makes any result on screen stale, so the result and décompte panels are
            // hidden and the décompte inputs cleared until calculer runs again.
            mLlResultat.setVisibility(View.INVISIBLE);
            mLlDecompte.setVisibility(View.GONE);
            mSpMois.setText(R.string.xeme_mois);
            mEtDecompte.setText("");
            disableBtn(false);
            // The palier path of calculer adds this copy of the fee to its cost totals, not
            // mFraisHypotheque.
            tarificationFraisHypotheque = mFraisHypotheque;
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void calculer() {
        // For a credit the real rate shown is simply the nominal rate.
        mTicaReel = mTNA;
        // This first pricing passes 0 for dossier fees, giving the payment with no fees and no
        // insurance. The next call repeats it with the real dossier fees.
        mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR,
                mTvaAchat, mTvaLoyer, apport, mDG, 0, mPeriodicite, mTypeFinacement, mFraisHypotheque).echeance;
        Calculs.TaribatInputs result = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR, mTvaAchat, mTvaLoyer,
                apport, mDG, mFraisDossier, mPeriodicite, mTypeFinacement, mFraisHypotheque);

        // Services are added on top of the payment with fees, with 0 passed as the insured value.
        // The gap from the bare payment becomes assuranceMontant below.
        mMensualiteAvecAssurance = calculTotalPrestation(
                result.echeance,
                prixAchat,
                apport,
                mDG,
                mDuree,
                0);
        mMensualite = result.echeance;
        mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
        mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(result.echeance));
        assuranceMontant = mMensualiteAvecAssurance - mMensualite;
        // Flat pricing applies only when there is no stored tier simulation and no first-tier
        // percentage has been typed. Anything else goes to the two-tier branch.
        if (mSimulation.getSimulationCreditPalier() == null && palierEditext.getText().toString().isEmpty()) {
            // Financing type 8 with scale types 2, 5, 6 or 8 takes the ADP route. Every other case
            // totals costs through calculaerCreditsCoutTotal.
            if (mTypeFinacement == 8 && (
                    mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 ||
                            mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5 ||
                            mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6 ||
                            mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8)) {
                // ADP shares are held as percentages and passed as fractions, so 30 becomes 0.30.
                tarificationADP = calculDesPrestations_ADP(
                        getValeurPretee(),
                        mNiveauPrix,
                        mAdp1 / 100.0,
                        mAdp2 / 100.0);
                tarificationQuotiteADP1 = mAdp1;
                tarificationQuotiteADP2 = mAdp2;
                double RestPrestations = calculRestePrestations(
                        prixAchat,
                        prixAchat - apport,
                        mDuree,
                        mAssurance,
                        tarificationAgeMoisBateau);
                // This replaces the payment computed above with the bare payment plus ADP plus the
                // remaining services.
                mMensualiteAvecAssurance = mMensualite
                        + tarificationADP
                        + RestPrestations;

                calculCreditAssurancePromo(
                        RestPrestations,
                        mDuree,
                        mMensualite);


                // Costs are summed over the tiers already held in arrayOfPalier: rounded amount
                // times tier duration, with and without insurance.
                mCoutTotal = mCoutTotalSansAssurance = 0;
                Palier palier = null;
                for (int i = 0; i < arrayOfPalier.size(); i++) {
                    palier = arrayOfPalier.get(i);
                    mCoutTotalSansAssurance += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
                    mCoutTotal += palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier();
                }


                // Here the fee is recomputed on price minus first rent over tarificationDuree, not
                // on price minus down payment. The percentages below use the same base.
                mFraisHypotheque = getFraisHypotheque(prixAchat, (prixAchat - m1erLoyer),
                        tarificationDuree);
                mCoutTotal += mFraisHypotheque;
                mCoutTotalSansAssurance += mFraisHypotheque;


                // A cost of 12000 on a base of 100000 shows as 12%.
                double mCoutTotalPercent = (mCoutTotal / (prixAchat - m1erLoyer)) * 100;
                double mCoutTotalSansAssurancePercent = (mCoutTotalSansAssurance / (prixAchat - m1erLoyer)) * 100;

                mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
                mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotal));


                mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
                mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));

                mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotalPercent)
                        + getString(R.string.pourcent));
                mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurancePercent)
                        + getString(R.string.pourcent));

            } else
                calculaerCreditsCoutTotal();
        } else {

            // This must run before initPalierTab, because it sets the linear payments and
            // mVPCorrige that the tiers start from.
            calculVariablesUtiles(mTNA, mDuree);
            arrayOfPalier = initPalierTab(mDuree, mTNA);


            // An empty field counts as 0%. Text that does not parse as a number makes
            // Double.parseDouble throw NumberFormatException.
            double pourcentagePremierPalier = (palierEditext.getText().toString().isEmpty() ? 0
                    : Double.parseDouble(palierEditext.getText().toString()));
            // The percentage applies to the purchase price. 2% of 100000 gives 2000 with VAT, and
            // at 20% rent VAT that is about 1666.67 before VAT.
            double montantPremierPalier = (pourcentagePremierPalier * prixAchat) / 100;
            double montantPremierPalierHT = montantPremierPalier / ((tarificationTvaLoyer / 100.0) + 1);

            // The schedule is reshaped. Index 0 becomes the unknown tier covering all but one
            // period, and index 1 becomes a fixed master tier lasting one period.
            for (Palier palier : arrayOfPalier) {
                int index = arrayOfPalier.indexOf(palier);
                if (index == 0) {
                    palier.setInconnu(true);
                    palier.setSelectedPalierFixe(false);
                    palier.setMaitre(false);
                    palier.setSelectedPalierDelta(false);
                    palier.setSelected(false);
                    palier.setDUREE_TOTALE(mDuree);
                    palier.setNOMBRE_PALIER(2);
                    palier.setDureePalier(mDuree - 1);
                } else {

                    palier.setSelectedPalierFixe(true);
                    palier.setMaitre(true);
                    palier.setInconnu(false);
                    palier.setSelectedPalierDelta(false);
                    palier.setSelected(false);
                    palier.setDUREE_TOTALE(mDuree);
                    palier.setNOMBRE_PALIER(2);
                    palier.setDureePalier(1);
                }
                arrayOfPalier.set(index, palier);
            }

            // CRD and décompte are recomputed for the new durations. This runs before index 1
            // receives its entered amount, so both tiers still carry the linear payment from
            // initPalierTab.
            recalculerCRD_Decompte(arrayOfPalier, mTNA, mDuree);
            // Coefficients must be refreshed after the durations changed, because the balancing
            // below weights each tier by its coefficient.
            getTableauCoefficientPalier(arrayOfPalier, mDuree, mTNA / mPeriodicite);

            Palier palier = arrayOfPalier.get(1);
            // The master tier's delta is its entered amount before VAT minus the linear payment
            // before VAT.
            palier.setDeltaEcheanceMaitre(montantPremierPalier / ((tarificationTvaLoyer / 100.0) + 1) - mEcheanceLineaireHT);
            palier.setMensualitePalier(montantPremierPalier);
            palier.setMensualitePalierHT(montantPremierPalierHT);

            arrayOfPalier.set(1, palier);

            double term_1 = 0;
            double term_2 = 0;
            double deltaEcheance = 0;
            // term_1 adds coefficient times delta over the master tiers, and term_2 adds the
            // coefficients of the non-fixed tiers. With the setup above, that is index 1 and index
            // 0 respectively.
            for (int i = 0; i < arrayOfPalier.size(); i++) {
                Palier palier__ = arrayOfPalier.get(i);

                if (palier__.isMaitre()) {
                    term_1 += palier__.getCoefficient() * palier__.getDeltaEcheanceMaitre();
                } else if (!palier__.isSelectedPalierFixe()) {
                    term_2 += palier__.getCoefficient();
                }
            }

            // The unknown tiers share one delta that offsets the masters' weighted deltas. For
            // example, term_1 = 50 and term_2 = 40 give -1.25. If term_2 were 0, the double
            // division would give an infinite or NaN result.
            deltaEcheance = (-term_1 / term_2);
            getTableauCoefficientPalier(arrayOfPalier, mDuree, mTNA / mPeriodicite);
            for (int i = 0; i < arrayOfPalier.size(); i++) {
                Palier palier__ = arrayOfPalier.get(i);
                if (!palier__.isMaitre()) {
                    // Each non-master tier pays the linear amount before VAT plus the common
                    // delta, and rent VAT is added back to get the amount with VAT.
                    palier__.setMensualitePalierHT(mEcheanceLineaireHT + deltaEcheance);
                    palier__.setMensualitePalier(palier__
                            .getMensualitePalierHT()
                            * (1 + (mTvaLoyer / 100.0)));
                }
            }


            // Insurance is the same flat per-period amount on every tier, and the no-insurance
            // figure equals the tier amount.
            for (Palier palier__ : arrayOfPalier) {
                palier__.setMensualitePalierAvecAssurance(palier__.getMensualitePalier() + (assuranceMontant));
                palier__.setMensualitePalierSsAssu(palier__.getMensualitePalier());
            }

            // The payment displayed is the first tier's, with and without insurance.
            double mensualitePalierSsAssu = arrayOfPalier.get(0).getMensualitePalier();
            mMensualiteAvecAssurance = arrayOfPalier.get(0).getMensualitePalierAvecAssurance();

            double coutTotalSansAssurance = 0;
            double coutTotal = 0;
            Palier palier__ = null;
            for (int i = 0; i < arrayOfPalier.size(); i++) {
                palier__ = arrayOfPalier.get(i);
                coutTotalSansAssurance += palier__.getMensualitePalierArrondi() * palier__.getDureePalier();
                coutTotal += palier__.getMensualitePalierAvecAssuranceArrondi() * palier__.getDureePalier();
            }

            // This path adds tarificationFraisHypotheque, the value onClick last stored from the
            // checkbox.
            coutTotal += tarificationFraisHypotheque;
            coutTotalSansAssurance += tarificationFraisHypotheque;

            // Percentages here divide by price minus down payment, unlike the ADP branch, which
            // divides by price minus first rent.
            double mCoutTotalPercent = (coutTotal / (prixAchat - apport)) * 100;
            double mCoutTotalSansAssurancePercent = (coutTotalSansAssurance / (prixAchat - apport)) * 100;

            mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mensualitePalierSsAssu));
            mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
            mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(coutTotal));
            mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotalPercent) + "%");
            mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(coutTotalSansAssurance));
            mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurancePercent) + "%");

            // mSimulation is snapshotted first, then filled with the tier results and copied into
            // mSelectedSimulation. It is then restored from the snapshot, leaving the original
            // unchanged.
            SimulationResultat sim;
            try {
                sim = (SimulationResultat) mSimulation.clone();
                mSimulation.setmLoyer(mMensualiteAvecAssurance);
                mSimulation.setmCout(coutTotal);
                mSimulation.setmPerctCout(mCoutTotalPercent);
                mSimulation.setmLoyerSsAss(mensualitePalierSsAssu);
                mSimulation.setmCoutSsAss(coutTotalSansAssurance);
                mSimulation.setmPerctCoutSsAss(mCoutTotalSansAssurancePercent);
                mSimulation.setMensualitePalier(arrayOfPalier);
                mSimulation.setmTna(mTNA);
                mSimulation.setmDuree(String.valueOf(mDuree));
                mSimulation.setmFraisDeDossier(mFraisDossier);

                mSelectedSimulation = (SimulationResultat) mSimulation.clone();
                mSimulation = (SimulationResultat) sim.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }

        mLlResultat.setVisibility(View.VISIBLE);
        // The décompte panel only appears when the screen was not opened from a request.
        if (!mFromDemande) {
            mLlDecompte.setVisibility(View.VISIBLE);
        }

        disableBtn(true);


        try {
            ArrayList tmp = null;
            // Without a stored tier simulation, mSelectedSimulation is rebuilt from mSimulation,
            // and any tiers it already had are carried over via tmp. This also happens on the
            // two-tier path, after which updateSelectedSimulation attaches arrayOfPalier when it
            // holds more than one tier.
            if (mSimulation.getSimulationCreditPalier() == null) {
                if (mSelectedSimulation != null)
                    tmp = mSelectedSimulation.getPaliers();

                mSelectedSimulation = (SimulationResultat) mSimulation.clone();
                mSelectedSimulation.setPaliers(tmp);
                updateSelectedSimulation();
            }
            // The investment rate is computed from whichever simulation is selected at this point.
            mEtTEP.setText(ToolKit.formatNumberTo3(Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPretee())));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateSelectedSimulation() {
        // Fields from the last calculation are written onto the selected simulation after the
        // parent's own update.
        super.updateSelectedSimulation();
        if (mSelectedSimulation != null) {
            mSelectedSimulation.setmTicaReel(mTicaReel);
            mSelectedSimulation.setTauxPenalite(mTauxPenalite);
            mSelectedSimulation.setAdp1(String.valueOf(mAdp1));
            mSelectedSimulation.setAdp2(String.valueOf(mAdp2));
            mSelectedSimulation.setApport(String.valueOf(apport));
            double capital = (prixAchat - apport);
            // Insured capital is capped at 600000. For example, 750000 minus 50000 is 700000,
            // which is stored as 600000.
            capital = capital > 600000 ? 600000 : capital;
            mSelectedSimulation.setCapitalAssure(String.valueOf(capital));
            mSelectedSimulation.setFraisHypotheque(String.valueOf(mFraisHypotheque));
            mSelectedSimulation.setNiveauPrix(mNiveauPrix);
            mSelectedSimulation.setPeriodicite(String.valueOf(mPeriodicite));
            mSelectedSimulation.setPrixVente(String.valueOf(prixAchat));
            mSelectedSimulation.setTnaVariable(String.valueOf(mTNA));

            // mMensualite and the mCoutTotal pair hold whatever was last written. The costs are
            // set by calculaerCreditsCoutTotal, the ADP branch of calculer or
            // loadCalculParameters, but not by the two-tier branch.
            mSelectedSimulation.setmLoyer(mMensualiteAvecAssurance);
            mSelectedSimulation.setmLoyerSsAss(mMensualite);
            mSelectedSimulation.setmCout(mCoutTotal);
            mSelectedSimulation.setmCoutSsAss(mCoutTotalSansAssurance);
            double pourCeCout = (mCoutTotal / (prixAchat - apport)) * 100;
            double pourCeCoutSsAss = (mCoutTotalSansAssurance / (prixAchat - apport)) * 100;
            mSelectedSimulation.setmPerctCout(pourCeCout);
            mSelectedSimulation.setmPerctCoutSsAss(pourCeCoutSsAss);

            mSelectedSimulation.setValeurAssureeComp(String.valueOf(mAssurance));
            mSelectedSimulation.setmFraisDeDossier(mFraisDossier);
            mSelectedSimulation.setmDuree(String.valueOf(mDuree));

            double montantFinance = prixAchat - apport;
            mSelectedSimulation.setMontantFinance(montantFinance);

            // A stored tier simulation keeps its own tier list, and arrayOfPalier is pointed at
            // that list.
            if (mSelectedSimulation.getSimulationCreditPalier() != null) {

                try {
                    arrayOfPalier = new ArrayList<Palier>();
                    arrayOfPalier = mSelectedSimulation.getMensualitePalier();
                    mSelectedSimulation.setMensualitePalier(arrayOfPalier);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayOfPalier != null && arrayOfPalier.size() > 1) {

                mSelectedSimulation.setMensualitePalier(arrayOfPalier);
            } else if (arrayOfPalier == null || !arrayOfPalier.isEmpty()) {
                arrayOfPalier = new ArrayList<Palier>();
                Palier palier = new Palier();
                palier.setDureePalier(mDuree);
                palier.setMensualitePalier(mSelectedSimulation.getmLoyer());
                palier.setMensualitePalierSsAssu(mSelectedSimulation.getmLoyerSsAss());
                arrayOfPalier.add(palier);

                mSelectedSimulation.setMensualitePalier(arrayOfPalier);
            }
        }
    }

    /**
     * Both total costs and their percentages of the financed amount are computed and shown. The
     * results are kept in mCoutTotal and mCoutTotalSansAssurance for updateSelectedSimulation.
     */
    void calculaerCreditsCoutTotal() {
        double montantSansAss = 0;
        double montantAvecAss = 0;
        if (mTypeFinacement == 8 &&
                (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 ||
                        mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5 ||
                        mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6 ||
                        mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8)) {
            Palier palier = null;
            // On the ADP route the totals come from the tier list rather than from a single
            // payment.
            for (int i = 0; i < arrayOfPalier.size(); i++) {
                palier = arrayOfPalier.get(i);
                montantSansAss += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
                montantAvecAss += palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier();
            }

            montantSansAss += mFraisHypotheque;
            montantAvecAss += mFraisHypotheque;

        } else {
            // For a flat loan, cost is the rounded payment times the number of periods plus the
            // mortgage fee. A rounded payment of 300 over 60 periods plus a 500 fee gives 18500,
            // which is 123.33% of 15000 financed.
            montantSansAss = toArrondi(mMensualite)
                    * mDuree + mFraisHypotheque;
            montantAvecAss = toArrondi(mMensualiteAvecAssurance) * mDuree;
            montantAvecAss += mFraisHypotheque;
        }
        double pourCoutTot = ((montantAvecAss) / (prixAchat - apport)) * 100;
        double pourCoutTotSsAss = (montantSansAss / (prixAchat - apport)) * 100;

        mCoutTotal = montantAvecAss;
        mCoutTotalSansAssurance = montantSansAss;


        mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(montantAvecAss));
        mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(pourCoutTot) + "%");
        mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(montantSansAss));
        mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(pourCoutTotSsAss) + "%");

    }

    @Override
    protected void loadCalculParameters() {
        super.loadCalculParameters();
        // This uses the same flat-versus-tier test as calculer. A flat simulation has its costs
        // recomputed, while a tier simulation shows the costs stored in mSimulation.
        if (mSimulation.getSimulationCreditPalier() == null && palierEditext.getText().toString().isEmpty()) {
            calculaerCreditsCoutTotal();
        } else {
            mCoutTotal = mSimulation.getmCout();
            mCoutTotalSansAssurance = mSimulation.getmCoutSsAss();
            double mCoutTotalPercent = (mCoutTotal / (prixAchat - apport)) * 100;
            double mCoutTotalSansAssurancePercent = (mCoutTotalSansAssurance / (prixAchat - apport)) * 100;
            mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotal));
            mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotalPercent) + "%");
            mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
            mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurancePercent) + "%");


            // Without a tier list, the insurance gap is taken from the difference of the stored
            // total costs. With a list, it is the per-period difference of the first tier.
            if (mSimulation.getMensualitePalier() == null)
                assuranceMontant = mSimulation.getmCout() - mSimulation.getmCoutSsAss();
            else {
                assuranceMontant =
                        ((Palier) mSimulation.getMensualitePalier().get(0)).getMensualitePalier()
                                - ((Palier) mSimulation.getMensualitePalier().get(0)).getMensualitePalierSsAssu();
            }

            // This assignment shares one object, so later changes to mSelectedSimulation also
            // change mSimulation.
            mSelectedSimulation = mSimulation;
            // Payment fields are refreshed from the stored simulation only when it is not a tier
            // simulation. A tier list, if present, supplies the first tier's amounts.
            if (mSimulation.getSimulationCreditPalier() == null) {
                if (mSimulation.getMensualitePalier() == null) {
                    mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mSimulation.getmLoyerSsAss()));
                    mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mSimulation.getmLoyer()));
                } else {
                    mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(((Palier) mSimulation.getMensualitePalier().get(0)).
                            getMensualitePalierSsAssu()));
                    mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(((Palier) mSimulation.getMensualitePalier().get(0)).
                            getMensualitePalier()));
                }
            }
        }
    }

    public void calculVariablesUtiles(double tauxPerc, int maxMois) {
        // The inherited residual value is reset to zero, so every later pricing in calculer also
        // sees no residual value.
        mVR = 0;
        // Amounts are taken out of VAT and rounded to two decimals. For example, a price of 12000
        // at 20% purchase VAT becomes 10000.00.
        double rou_prixApres_TaxeAchat = ToolKit.roundD(prixAchat / ((mTvaAchat / 100.0) + 1), 2);
        double rou_apportApres_TaxeLoyer = ToolKit.roundD((apport - mDG) / ((mTvaLoyer / 100.0) + 1), 2);
        double rou_resivusRachat_apres_TaxeAchat = ToolKit.roundD(mVR / ((mTvaAchat / 100.0) + 1), 2);
        double rou_VP = ToolKit.roundD((rou_prixApres_TaxeAchat - rou_apportApres_TaxeLoyer - mDG), 2);
        double rou_fraisDossierAvant_TaxeLoyer = ToolKit.roundD((mFraisDossier / ((mTvaLoyer / 100.0) + 1)), 2);
        // Dossier fees before VAT are discounted by one period at the periodic rate and added to
        // the value lent. At 6% with 12 periods, 120 becomes 119.40, so a value of 10000 becomes
        // 10119.40.
        mVPCorrige = ToolKit.roundD((rou_VP + (rou_fraisDossierAvant_TaxeLoyer / (1 + (tauxPerc / mPeriodicite) / 100))), 2);
        // The rate is converted to a periodic fraction, and the value lent is passed negated. The
        // future-value argument is the residual value minus deposit, discounted one period, and
        // the last argument is always 0.
        mEcheanceLineaireTTC = Calculs.calculVPM(tauxPerc / (mPeriodicite * 100),
                maxMois,
                -mVPCorrige,
                (rou_resivusRachat_apres_TaxeAchat - mDG) / (1 + (tauxPerc / (mPeriodicite * 100))),
                (1 + (mTvaLoyer / 100.0)) * 0);

        // The linear payment is converted to its amount before rent VAT using mTvaLoyer.
        mEcheanceLineaireHT = mEcheanceLineaireTTC / (1 + (mTvaLoyer / 100.0));


        mMensualiteAvecAssurance = mEcheanceLineaireTTC;
        // The linear payment is passed through calculTotalPrestation with the insured amount
        // mAssurance. calculer overwrites this result later on its two-tier path.
        mMensualiteAvecAssurance = calculTotalPrestation(
                mMensualiteAvecAssurance,
                prixAchat,
                apport,
                mDG,
                maxMois,
                mAssurance);

    }

    /**
     * The local list hides the field of the same name, so it starts empty and the size test always
     * passes. Two tiers are built that split the duration in half, with the odd period going to
     * the second: 61 gives 30 and 31.
     */
    public ArrayList<Palier> initPalierTab(int maxMois, double tauxPerc) {
        ArrayList<Palier> arrayOfPalier = new ArrayList<Palier>();
        int premierPalier = maxMois / 2;
        int deuxiemePalier = premierPalier;
        if (arrayOfPalier.size() == 0) {
            for (int i = 0; i < 2; i++) {
                Palier palier = new Palier();
                palier.setSelectedPalierFixe(true);
                palier.setMaitre(true);
                palier.setSelectedPalierDelta(false);
                palier.setDUREE_TOTALE(maxMois);
                palier.setNOMBRE_PALIER(2);
                palier.setDureePalier(premierPalier);
                palier.setMensualitePalier(mEcheanceLineaireTTC);
                palier.setMensualitePalierHT(mEcheanceLineaireHT);
                if (i == 1) {
                    if ((maxMois % 2) != 0) {
                        deuxiemePalier = premierPalier + (maxMois % 2);
                        palier.setDureePalier(deuxiemePalier);
                    }
                }
                arrayOfPalier.add(palier);
            }
        }

        // Tier flags are set before coefficients and CRD are computed, because the later balancing
        // reads them.
        preparePaliersPourChangementTaux(arrayOfPalier);

        getTableauCoefficientPalier(arrayOfPalier, maxMois, tauxPerc / mPeriodicite);
        recalculerCRD_Decompte(arrayOfPalier, tauxPerc, maxMois);

        return arrayOfPalier;
    }

    /**
     * Si aucun palier n'est marqué inconnu, reparamètre les paliers : tous sont fixes et maîtres,
     * sauf le dernier qui devient le palier inconnu.
     */
    private void preparePaliersPourChangementTaux(ArrayList<Palier> arrayOfPalier) {
        int firstPalierIndex = 0;
        if (mTypeFinacement != 1 && mTypeFinacement != 8)
            firstPalierIndex = 1;

        boolean trouve = false;
        for (int p = firstPalierIndex; p < arrayOfPalier.size(); p++) {
            Palier palier = arrayOfPalier.get(p);
            if (palier.isInconnu()) {
                trouve = true;
                break;
            }
        }

        if (!trouve) {
            // The loop stops before the last tier, which is then made the only unknown,
            // non-master, non-fixed tier.
            for (int p = firstPalierIndex; p < arrayOfPalier.size() - 1; p++) {
                Palier palier = arrayOfPalier.get(p);
                palier.setInconnu(false);
                palier.setMaitre(true);
                palier.setSelectedPalierFixe(true);
            }

            try {
                Palier dernierPalier = arrayOfPalier.get(arrayOfPalier.size() - 1);
                dernierPalier.setInconnu(true);
                dernierPalier.setMaitre(false);
                dernierPalier.setSelectedPalierFixe(false);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tiers are walked from last to first, and cur adds up the durations of the tiers after the
     * current one. The third argument simplifies to cur, so for tiers of 30 and 31, the last gets
     * 0 and the first gets 31. tauxPer arrives in percent per period and is turned into a fraction
     * here.
     */
    private void getTableauCoefficientPalier(ArrayList<Palier> arrayOfPalier, int maxMois, double tauxPer) {
        double tauxPourcentage = tauxPer / 100;
        int cur = 0;
        double coefficient_i;
        Palier palier;
        for (int i = arrayOfPalier.size() - 1; i > -1; i--) {
            palier = arrayOfPalier.get(i);
            coefficient_i = Calculs.calculCoefficientPalier(
                    tauxPourcentage,
                    palier.getDureePalier(),
                    maxMois - (maxMois - cur)
            );

            palier.setCoefficient(coefficient_i);
            cur += palier.getDureePalier();
        }
    }

    /**
     * Only the first two tiers are processed, so the list must hold at least two or get(1) throws
     * IndexOutOfBoundsException. The rate passed to the CRD and décompte functions stays in
     * percent per period.
     */
    private void recalculerCRD_Decompte(ArrayList<Palier> arrayOfPalier, double tauxPercent, int maxMois) {
        int cur = 0;
        for (int i = 0; i < 2; i++) {
            Palier palier = arrayOfPalier.get(i);
            cur += palier.getDureePalier();
            if (i == 0) {
                // The first tier starts from mVPCorrige and pays its amount before rent VAT over
                // its own duration.
                palier.setCRD(Calculs.calculCRD_i(
                        mVPCorrige,
                        tauxPercent / mPeriodicite,
                        palier.getDureePalier(),
                        palier.getMensualitePalier() / (1 + (mTvaLoyer / 100.0))));

                // A mTauxPenalite of -1 means unset, and this décompte then uses 0.06. The tiered
                // checks below only apply while the value is still -1.
                double tauxDecompte = (mTauxPenalite == -1) ? 0.06
                        : mTauxPenalite;
                palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(),
                        tauxPercent / mPeriodicite,
                        tauxDecompte,
                        mDG,
                        (mTvaAchat / 100.0)));
                // This counts the periods left after the current tier ends.
                int dureeRestant = maxMois - cur;

                // The tiers only fill an unset penalty rate. Over 75000 financed gives 0.06.
                // Otherwise a CRD of at most 10000 gives 0, at most 12 periods left gives 0.005,
                // and anything else gives 0.01. For example, 50000 financed, a CRD of 20000 and 30
                // periods left give 0.01.
                if (prixAchat - apport > 75000) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.06
                            : mTauxPenalite;
                } else if (palier.getCRD() <= 10000) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.0
                            : mTauxPenalite;
                } else if (dureeRestant <= 12) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.005
                            : mTauxPenalite;
                } else {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.01
                            : mTauxPenalite;
                }
            } else {
                // The second tier's capital carries on from the CRD of the first.
                Palier p = arrayOfPalier.get(i - 1);
                palier.setCRD(Calculs.calculCRD_i(
                        p.getCRD(),
                        tauxPercent / mPeriodicite,
                        palier.getDureePalier(),
                        palier.getMensualitePalier() / (1 + (mTvaLoyer / 100.0))));

                // Each branch above replaces -1, so the second tier always keeps the rate chosen
                // for the first. Because the field persists, that rate also carries over to later
                // calculations.
                mTauxPenalite = (mTauxPenalite == -1) ? 0.06
                        : mTauxPenalite;
                palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(),
                        tauxPercent / mPeriodicite,
                        mTauxPenalite,
                        mDG,
                        (mTvaAchat / 100.0)));

                int dureeRestant = maxMois - cur;

                if (prixAchat - apport > 75000) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.06
                            : mTauxPenalite;
                } else if (palier.getCRD() <= 10000) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.0
                            : mTauxPenalite;
                } else if (dureeRestant <= 12) {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.005
                            : mTauxPenalite;
                } else {
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.01
                            : mTauxPenalite;
                }
            }

            // This overwrites the décompte computed above with the CRD plus the penalty share. For
            // example, a CRD of 20000 with a 0.01 rate gives 20200.
            palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
        }
    }
}
