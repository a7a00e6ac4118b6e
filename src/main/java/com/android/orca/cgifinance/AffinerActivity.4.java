package com.android.orca.cgifinance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.Date;

/**
 * Modifier une simulation par affinage, expert ou au BO
 */
public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener,
        MyDialogFragment.DialogMensuelleListener, MyDialogFragment.EntretienMoteurPeriodValidationPopupListener {

    private Button btnExpertAffiner;
    protected CheckBox buttonFraisHypotheque0;
    private Button mBtnPeriodicite;
    private EditText mEtApport;
    private EditText mEtDg;
    protected EditText mEtFraisDossier;
    private EditText mEtLoyer1;
    protected EditText mEtMontantAvecAssu;
    protected EditText mEtMontantSsAssu;
    private EditText mEtNbrePeriode;
    private EditText mEtPrixTTC;
    private EditText mEtQuotiteAdp1;
    private EditText mEtQuotiteAdp2;
    private EditText mEtTauxPenalite;
    private EditText mEtTica;
    private EditText mEtTicaMod;
    private EditText mEtTvaLoyers;
    private EditText mEtTvaPrix;
    private EditText mEtVR;
    private EditText mEtValeurAssuree;
    protected double mFraisHypotheque;
    private boolean mIsDemande;
    protected LinearLayout mLlDecompte;
    protected LinearLayout mLlResultat;
    private double mPourecentageApportMaxi;
    private double mTauxVariable;
    private TextView mTvApport;
    private TextView mTvMontAssu;
    private TextView mTvMontSsAssu;
    private TextView mTvVr;
    private TextView mtvEuro;
    EditText palierEditext;
    private double palierPourc;
    RelativeLayout palierRelativeLayout;
    TextView palierTextView;
    private EditText textFieldVP;
    RelativeLayout tvPalierLayout;
    boolean financeTypeCreditBallon = false;

    protected void loadCalculParameters() {

        tarificationVehiculePuissance = mSimulation.getVehiculePuissance();
        tarificationVehiculeMoteur = mSimulation.getVehiculeMoteur();
        tarificationDureeMax = mSimulation.getTarificationDureeMax();
        tarificationDureeMin = mSimulation.getTarificationDureeMin();
        // The RS bounds take the same tariff values as the standard bounds.
        tarificationDureeMaxRS = mSimulation.getTarificationDureeMax();
        tarificationDureeMinRS = mSimulation.getTarificationDureeMin();

        mTauxPenalite = -1;
        mEtTauxPenalite.setText("");
        mEtDecompte.setText("");
        mSpMois.setText(R.string.xeme_mois);

        prixAchat = ToolKit.formatStringToDouble(mSimulation.getPrixVente());
        apport = ToolKit.formatStringToDouble(mSimulation.getApport());
        CreditPalier creditPalier2 = mSimulation.getSimulationCreditPalier();

        tarificationVR = ToolKit.formatStringToDouble(mSimulation.getvRPerct());
        palierPourc = tarificationVR;
        mVR = ToolKit.formatStringToDouble(mSimulation.getvR());

        // No residual value for these financing types when coming from a demande
        if (mFromDemande && (mTypeFinacement == 1 || mTypeFinacement == 8)) {
            tarificationVR = 0;
            palierPourc = tarificationVR;
            mVR = 0;
        }

        tarificationDateConstructionBateau = mSimulation.getDateConstructionBateau();
        // Age du bateau en nombre de mois
        if (mSimulation.getEtatVehicule().equals("BO")) {

            String[] date;
            // Accepts "month-year" or "month/year", with the month first.
            if (tarificationDateConstructionBateau.contains("-"))
                date = tarificationDateConstructionBateau.split("-");
            else
                date = tarificationDateConstructionBateau.split("/");

            if (!date[0].equals("")) {
                // A missing year part throws an index exception. The deprecated Date constructor
                // takes years since 1900 and a zero-based month.
                int mois = Integer.parseInt(date[0]);
                int an = Integer.parseInt(date[1]);
                tarificationAgeMoisBateau = (DateUtils
                        .getYearsBetweenDates(new Date(an - 1900, mois - 1, 1),
                                new Date()) * 12)
                        + DateUtils.getMonthBetweenDates(
                        new Date(an - 1900, mois - 1, 1), new Date());
            }
        }
        tarificationTna = ToolKit.formatStringToDouble(mSimulation.getTnaVariable());

        // A non-zero rate that differs from the tariff rate is kept as the working rate. Otherwise
        // the tariff rate is used.
        if (mTauxVariable != tarificationTna && mTauxVariable != 0)
            mTNA = mTauxVariable;
        else
            mTNA = tarificationTna;

        mDG = ToolKit.formatStringToDouble(mSimulation.getDepotGarantie());
        mFraisDossier = mSimulation.getmFraisDeDossier();
        mTvaAchat = ToolKit.formatStringToDouble(mSimulation.getTvaAchat());
        mTvaLoyer = ToolKit.formatStringToDouble(mSimulation.getTvaLoyer());
        mMensualite = mSimulation.getmLoyerSsAss();
        mMensualiteAvecAssurance = mSimulation.getmLoyer();
        mDuree = Integer.parseInt(mSimulation.getmDuree());

        // If the periodicity cannot be parsed, the previous value is kept.
        try {
            mPeriodicite = Integer.parseInt(mSimulation.getPeriodicite());
        } catch (Exception e) {
        }

        // Zero falls back to monthly. checkDureeAndTaux divides 12 by this value.
        if (mPeriodicite == 0)
            mPeriodicite = 12;

        // The apport includes the deposit, so the first rent is what remains: an apport of 24000
        // with a DG of 12000 gives 12000.
        m1erLoyer = apport - mDG;

        if (mEtLoyer1 != null) {
            refreshApportDG1erLoyer();
        }

        try {
            mAssurance = Double.parseDouble(mSimulation.getValeurAssureeComp());
        } catch (Exception e2) {
            mAssurance = 0;
        }

        mNiveauPrix = mSimulation.getNiveauPrix();
        mTvNiveauPrix.setText(mNiveauPrix);

        if (mEtVR != null) {
            if (OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {
                mEtVR.setText(ToolKit.formatNumberTo3(Double.parseDouble(OldSimulation.getvRPerct())));
            } else {
                mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
            }
            mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " " + getString(R.string.euro));
            mEtDg.setText(ToolKit.formatNumberTo3(mDG));
            mEtTvaPrix.setText(ToolKit.formatNumberTo3(mTvaAchat));
            mEtTvaLoyers.setText(ToolKit.formatNumberTo3(mTvaLoyer));
            mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
            mEtValeurAssuree.setText(ToolKit.formatNumberTo3(mAssurance));
        }

        mEtFraisDossier.setText(ToolKit.formatNumberTo3(mFraisDossier));
        mEtNbrePeriode.setText(String.valueOf(mDuree));
        mEtTicaMod.setText(ToolKit.formatNumberTo3(Calculs.arrondir(mTNA)));
        mEtTica.setText(ToolKit.formatNumberTo3(Calculs.arrondir(mSimulation.getmTna())));
        mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
        mEtApport.setText(ToolKit.formatNumberTo3(apport));
        mtvEuro.setText(getString(R.string.euro));
        // With prixAchat at 0 the double division gives Infinity or NaN, not an exception.
        mTvApport.setText("soit " + ToolKit.formatNumberTo3((apport * 100) / prixAchat) + getString(R.string.pourcent));
        mEtPrixTTC.setText(ToolKit.formatNumberTo3(prixAchat));

        mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
        mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        mPourecentageApportMaxi = 0;

        // Maximum apport percentage: 100 for financing types 1 and 8, otherwise 55 when mFctId is
        // 3 and 50 in all other cases.
        if (mTypeFinacement == 1 || mTypeFinacement == 8)
            mPourecentageApportMaxi = 100;
        else {
            if (mFctId != 3)
                mPourecentageApportMaxi = 50;
            else
                mPourecentageApportMaxi = 55;
        }

        mAdp1 = ToolKit.formatStringToDouble(mSimulation.getAdp1());
        mAdp2 = ToolKit.formatStringToDouble(mSimulation.getAdp2());

        // A non-"0" id on OldSimulation means an existing simulation is being refined. Its stored
        // ADP quotités are kept, and the deposit is taken from SaisieDonnesActivity.
        if (OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {

            //old when we do affnage
            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
            // Double.parseDouble throws if the stored deposit is null or not numeric.
            mDG = Double.parseDouble(SaisieDonnesActivity.depotGarantie);
        } else {
            if (!mIsDemande) { //if !from demande
                setupADP();
            } else {

                mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
                mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
                if (mAdp1 == 0)
                    mEtQuotiteAdp1.setEnabled(false);
                if (mAdp2 == 0)
                    mEtQuotiteAdp2.setEnabled(false);
            }
        }

        if (mTypeFinacement == 1 ||
                mTypeFinacement == 8) {

            if (!mFromDemande) { //if not from demande
                mFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - apport, mDuree);

            } else {
                // On this path a positive residual percentage is shown as a balloon palier. For
                // example, 30 % of a 50000 sale price reads "% soit 15000 €".
                if (Double.parseDouble(mSimulation.getvRPerct()) > 0) {

                    financeTypeCreditBallon = true;
                    palierEditext.setText(ToolKit.formatDecimalTo3(Double.parseDouble(mSimulation
                            .getvRPerct())));
                    double montantPalier = Double.parseDouble(mSimulation
                            .getvRPerct())
                            * Double.parseDouble(mSimulation.getPrixVente())
                            / 100;

                    palierTextView.setText("% soit "
                            + ToolKit.formatNumberTo3(montantPalier) + " \u20ac");

                    btnExpertAffiner.setVisibility(View.GONE);
                    palierRelativeLayout.setVisibility(View.VISIBLE);
                    tvPalierLayout.setVisibility(View.VISIBLE);
                    palierTextView.setVisibility(View.VISIBLE);
                    // Once shown as the palier, the residual percentage and amount are cleared on
                    // the simulation.
                    mSimulation.setvRPerct("0");
                    mSimulation.setvR("0");

                } else {
                    palierRelativeLayout.setVisibility(View.GONE);
                    tvPalierLayout.setVisibility(View.GONE);
                    palierTextView.setVisibility(View.GONE);
                }
                // The mortgage fees come from the stored simulation and are not recomputed.
                mFraisHypotheque = Double.parseDouble(mSimulation.getFraisHypotheque());
            }
            parametrerFraisHypotheque();
        }

        // A credit palier always triggers a recalculation. On the other path, a balloon detected
        // from the demande skips it.
        if (creditPalier2 != null && (mTypeFinacement == 1 ||
                                      mTypeFinacement == 8)) {

            financeTypeCreditBallon = true;
            palierEditext.setText(ToolKit.formatDecimalTo3(mSimulation
                    .getSimulationCreditPalier().getPalierCalcul()));
            double montantPalier = mSimulation.getSimulationCreditPalier()
                    .getPalierCalcul()
                    * Double.parseDouble(mSimulation.getPrixVente())
                    / 100;

            palierTextView.setText("% soit " + ToolKit.formatNumberTo3(montantPalier) + " \u20ac");

            btnExpertAffiner.setVisibility(View.GONE);
            if (mFctId == 3) {
                findViewById(R.id.btn_calcul_taux).setVisibility(View.INVISIBLE);
            }
            mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));
            calculer();
        } else {

            if (!mFromDemande) {
                if (palierRelativeLayout != null) {
                    palierRelativeLayout.setVisibility(View.INVISIBLE);
                    palierTextView.setVisibility(View.INVISIBLE);

                }
            }

            if (!financeTypeCreditBallon) {
                calculer();
            }

        }

        setPeriodiciteText();
        setupValeurPretee();
    }

    private void setupValeurPretee() {
        // Each term is rounded on its own: price excluding tax, minus first rent excluding tax,
        // minus the deposit. With a price of 120000 and 20 % tax you get 100000. An apport of
        // 24000 with a DG of 12000 gives 12000 / 1.2 = 10000, so the result is 100000 - 10000 -
        // 12000 = 78000.
        double vp = Calculs.arrondir(Calculs.arrondir(prixAchat / (1 + (mTvaAchat / 100))) -
                           Calculs.arrondir((apport - mDG) / (1 + (mTvaLoyer / 100))) - mDG);
        textFieldVP.setText(ToolKit.formatNumberTo3(vp));
    }

    private void setupADP() {
        //CALCUL AUTOMATIQUE DE L'ADP
        double valeurPretee = getValeurPretee();

        tarificationADP = calculDesPrestations_ADP(valeurPretee,
                mNiveauPrix, (mAdp1/100),(double) (mAdp2 / 100));

        double adp1 = 0;

        if (tarificationADP > 0) {
            // Caps the covered amount at 600000. A loaned value of 800000 gives a quotité of 75 %,
            // and 600000 or less gives 100 %.
            if (valeurPretee <= 600000.0)
                adp1 = 100;
            else
                adp1 = (600000.0 / valeurPretee) * 100;

            mAdp1 = adp1;

            // A selected co-borrower gets the same quotité as the borrower.
            if (tarificationIsCoemprunteur && tarificationADP_Coemprunteur_Selected) {
                mAdp2 = mAdp1;
            }

            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        } else {
            mEtQuotiteAdp1.setEnabled(false);
        }

        // These two checks run after the automatic quotité, so an unselected insured party always
        // ends at 0 with its field disabled.
        if (!(tarificationIsCoemprunteur && tarificationADP_Coemprunteur_Selected)) {
            mEtQuotiteAdp2.setEnabled(false);
            mAdp2 = 0;
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        }

        if (!tarificationADP_emprunteur_Selected) {
            mEtQuotiteAdp1.setEnabled(false);
            mAdp1 = 0;
            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
        }
    }

    protected double getValeurPretee() {
        double reduction;
        // Credit types 1 and 8 lend the price minus the apport. Other types subtract the first
        // rent and the deposit separately.
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            reduction = prixAchat - apport;
        } else
            reduction = (prixAchat - m1erLoyer - mDG);
        return reduction;
    }

    private void parametrerFraisHypotheque() {
        if (buttonFraisHypotheque0 != null) {
            // The checkbox is checked exactly when the fees are positive. The tariff value is
            // updated even when the checkbox is absent.
            if (mFraisHypotheque > 0)
                buttonFraisHypotheque0.setChecked(true);
            else
                buttonFraisHypotheque0.setChecked(false);

            buttonFraisHypotheque0.setText(ToolKit.formatNumberTo3(mFraisHypotheque) + " "
                    + getString(R.string.euro));
        }
        tarificationFraisHypotheque = mFraisHypotheque;
    }

    private void setPeriodiciteText() {
        switch (mPeriodicite) {
            case 12:
                mPeriodicite = 12;
                mBtnPeriodicite.setText(R.string.mensuelle);
                mTvMontAssu.setText(R.string.montant_mensuelle_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_mensuelle_sans_assurances);
                break;
            case 4:
                mPeriodicite = 4;
                mBtnPeriodicite.setText(R.string.trimestrielle);
                mTvMontAssu.setText(R.string.montant_trimestriel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_trimestriel_ss_assurances);
                break;
            case 2:
                mPeriodicite = 2;
                mBtnPeriodicite.setText(R.string.semestrielle);
                mTvMontAssu.setText(R.string.montant_semestriel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_semestriel_ss_assurances);
                break;
            case 1:
                mPeriodicite = 1;
                mBtnPeriodicite.setText(R.string.annuelle);
                mTvMontAssu.setText(R.string.montant_annuel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_annuel_ss_assurances);
                break;

            // Any other periodicity leaves the button and labels unchanged.
            default:
                break;
        }
    }

    private void checkDureeAndTaux() {

        double duree = mDuree;
        int dureeMin, dureeMax;
        if (mFctId == 3) {
            // Converts the month bounds into a number of periods: with 84 months and quarterly
            // periodicity (4), 12 / 4 = 3 and the maximum is 28 periods. The integer division
            // needs mPeriodicite to be non-zero and a divisor of 12 (1, 2, 4 or 12).
            dureeMax = tarificationDureeMaxRS / (12 / mPeriodicite);
            dureeMin = tarificationDureeMinRS / (12 / mPeriodicite);
        } else {
            dureeMax = tarificationDureeMax / (12 / mPeriodicite);
            dureeMin = tarificationDureeMin / (12 / mPeriodicite);
        }

        // An out-of-range duration is clamped to the nearest bound, written back to the field and
        // announced. The rate is refreshed in every case.
        if (duree > dureeMax) {
            mEtNbrePeriode.setText(ToolKit.formatNumberTo3((double) dureeMax));
            duree = Double.parseDouble(mEtNbrePeriode.getText().toString());
            Toast.makeText(this, "Le nombre de périodes maximal autorisé est : " + dureeMax, Toast.LENGTH_LONG).show();
        } else if (duree < dureeMin) {
            mEtNbrePeriode.setText(ToolKit.formatNumberTo3((double) dureeMin));
            duree = Double.parseDouble(mEtNbrePeriode.getText().toString());
            Toast.makeText(this, "Le nombre de périodes minimal autorisé est : " + dureeMin, Toast.LENGTH_LONG).show();
        }
        // The cast truncates any fractional part read back from the field.
        mDuree = (int) duree;
        refreshTNA();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calculer:
            case R.id.btn_affiner:
                calculer();
                break;
            case R.id.btn_expert:
                loadCalculParameters();
                break;
            case R.id.btn_zero:
                loadCalculParameters();
                break;
            case R.id.btn_affiner_expert:
            case R.id.btn_affiner_expert2:
                Intent intent = getIntentCGI_SGB(2);
                // Mutates mSelectedSimulation in place, so the expert screen receives the values
                // in months.
                getDureePeriodiciteMois();
                intent.putExtra("simulation", mSelectedSimulation);
                intent.putExtra("from_demande", mFromDemande);
                intent.putExtra("BO_TYPE", type_bo);
                // Request code 8. The result is handled in onActivityResult.
                startActivityForResult(intent, 8);
                break;
            case R.id.btn_valider:
                mNextIdClicked = v.getId();

                // The current flag and id are saved before the simulation is marked validated
                // (flag 99). Its id is reset to "0" before API request 400 is sent.
                tarificationFlag = mSelectedSimulation.getSimulationFlag();

                mSelectedSimulation.setCommentaire(getString(R.string.simulation_valide));
                mSelectedSimulation.setSimulationFlag(99);

                simulationAValiderId = mSelectedSimulation.getSimulationId();
                mSelectedSimulation.setSimulationId("0");

                if (Utils.isNetworkAvailable(this)) {
                    mTask = new ApiTaskRequest(400, this);
                    mTask.execute("");
                } else {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sp_mensuelle:
                mLlResultat.setVisibility(View.INVISIBLE);
                mLlDecompte.setVisibility(View.GONE);
                mSpMois.setText(R.string.xeme_mois);
                mEtDecompte.setText("");
                disableBtn(false);
                Bundle data = new Bundle();
                data.putInt("BUNDLE_ID", 260);
                // Dialog 260 reports the chosen periodicity back through DialogMensuelleListener.
                // The result and decompte areas are hidden until the next calculation.
                MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), data);
                dialog.setDialogMensuelleListener(this);

                break;

            case R.id.sp_mois:

                if (mSelectedSimulation != null) {
                    data = new Bundle();

                    data.putInt("BUNDLE_ID", 230);
                    data.putString("DIALOG_TITLE",
                            getString(R.string.decompte_x_eme));

                    // The decompte dialog receives the duration in periods of the current
                    // periodicity.
                    data.putInt("DUREE_SIMULATION", mDuree);

                    dialog = Utils.showDialog(getSupportFragmentManager(), data);
                    dialog.setDialogDecompteListener(this);
                } else {
                    data = new Bundle();
                    data.putInt("BUNDLE_ID", 150);
                    data.putString("DIALOG_TITLE", getString(R.string.erreur));
                    data.putString("PROGRESS_DIALOG_MSG",
                            getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), data);
                }

                break;

            default:
                super.onClick(v);
        }
    }

    public void getDureePeriodiciteMois() {
        int p = Integer.parseInt(mSelectedSimulation.getPeriodicite());
        int d = Integer.parseInt(mSelectedSimulation.getmDuree());
        switch (p) {
            case 1:
                // Turns periodicity and duration into months before the expert screen opens.
                // Quarterly with 20 periods becomes 12 and 60, and annual with 5 becomes 12 and
                // 60. Monthly (12) and any other value stay as they are, so a second call changes
                // nothing.
                p = p * 12;
                d = d * 12;
                break;
            case 4:
                p = p * 3;
                d = d * 3;
                break;
            case 2:
                p = p * 6;
                d = d * 6;
                break;
        }
        mSelectedSimulation.setPeriodicite(String.valueOf(p));
        mSelectedSimulation.setmDuree(String.valueOf(d));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // When coming from a demande, a successful result closes this screen as well.
            if (mFromDemande) {
                finish();
            }
        } else if (resultCode == 100) {
            mSelectedSimulation = (SimulationResultat) data.getSerializableExtra("simulation");
        }

    }
}
