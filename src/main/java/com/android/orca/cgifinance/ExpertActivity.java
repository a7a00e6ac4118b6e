/*
 * Runs a screen for editing a financing simulation split into paliers, which are runs of equal
 * periodic payments. The user can change price, apport, duration, palier count, rate and
 * periodicity. onResume reads a SimulationResultat from the intent, and initScreenParameters
 * copies its values into fields. calculVariablesUtiles then derives the tax-free amounts and the
 * linear payment through calculVPM. loadEcheancier rebuilds arrayOfPaliers with equal durations
 * and chained dates, then computes coefficients, CRD/décompte and total cost, and hands the list
 * to a HorizontalListViewAdapter. The adapter calls back into the listener methods.
 * calculVariablesUtiles must run before loadEcheancier, since loadEcheancier copies
 * mEcheance_Lineaire_* into each palier.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.HorizontalListViewAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;

public class ExpertActivity extends MotherCalculActivity implements HorizontalListViewAdapter.HorizontalListViewAdapterListener, MyDialogFragment.DialogMensuelleListener {

    /**
     * Le nombre de paliers
     */
    private int mNombrePalier;

    /**
     * Le montant emprunte
     */
    private double mMontantEmprunte;

    /**
     * Tableau pour la liste horizontale
     */
    private ArrayList<Palier> arrayOfPaliers;

    /**
     * Les paliers maitres
     */
    private ArrayList<Palier> arrayPalierMaitre;

    /**
     * Tax-free amounts filled by calculVariablesUtiles from the TTC inputs and mTvaAchat or
     * mTvaLoyer; mVP_Corrige is the starting CRD of the first computed palier in
     * recalculerCRD_Decompte.
     */
    private double mFraisDossier_HT;
    private double mVP_Corrige;
    private double mVP;
    private double mPA_HT;
    private double m1erLoyer_HT;
    private double mVR_HT;
    /**
     * Annual nominal rate in percent: calculations divide it by mPeriodicite and by 100 to get the
     * periodic fraction, e.g. 6 with mPeriodicite 12 gives 0.005.
     */
    private double mTaux;
    /**
     * Result of calculTna kept by refreshTNA and passed to getTna together with the duration in
     * months to derive mTaux.
     */
    private double mDeltaTna;
    /**
     * Linear payment shared by every computed palier when the list is rebuilt; the TTC value is
     * the HT value times (1 + mTvaLoyer / 100).
     */
    private double mEcheance_Lineaire_HT, mEcheance_Lineaire_TTC;

    private final static double TAUX_PENALITE = 0.03;
    private EditText textFieldApport, textFieldCoutTotal, textFieldMontantPA, textFieldDuree, textFieldTaux, textFieldPaliers;
    /**
     * Running sums rebuilt from zero on each call of recalculerNouvellesEcheancesPalier:
     * coefficient-weighted deltas of the maître paliers and plain coefficients of the esclave
     * paliers.
     */
    private double mSommeCoefficientEcheanceMaitre, mSommeCoefficientEsclave;
    /**
     * Apport as a percentage of prixAchat, e.g. 2000 on 10000 gives 20; it is recomputed whenever
     * the apport or the price is accepted.
     */
    private double apportPourcentage;
    private double mFraisDossier;
    private HorizontalListViewAdapter mAdapter;

    private EditText  mEtTicaReel;

    private ImageButton btnEuro;

    /**
     * When true, the apport field is read and shown as a percentage, the cost field is shown as a
     * percentage, and the adapter is built in percentage mode.
     */
    private boolean mIsEnPourcentage = false;
    private Button buttonPeriodicite;
    private HorizontalListView horizontalListView;
    private Boolean mIsTherePalierMaitre;
    /**
     * Shallow clone of the palier list taken before a recomputation; loadEcheancier then builds
     * new Palier objects, so this list keeps the old objects with their old durations and
     * payments.
     */
    private ArrayList<Palier> arrayOfPaliersAvantChangementTaux;
    private TextView mTvFinancement;

    /**
     * Validation des champs saisis à la perte du focus
     */
    private View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {

        // Each field is cleared when it gains focus, so only the text typed afterwards is
        // validated when focus is lost; an empty field on focus loss changes nothing.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.apport:
                    if (textFieldApport.hasFocus()) {
                        textFieldApport.setText("");
                    }
                    if (textFieldApport.getText().toString().length() > 0) {
                        double valeurSaisie = ToolKit.formatStringToDouble(textFieldApport.getText().toString());
                        // In percentage mode the typed value is a share of prixAchat: typing 20
                        // with a price of 10000 gives an apport of 2000.
                        double pourcentage = valeurSaisie / 100;
                        if (mIsEnPourcentage) {
                            valeurSaisie = prixAchat * pourcentage;
                        }
                        // The apport is accepted only up to the price; with 2000 on 10000 the
                        // borrowed amount becomes 8000.
                        if (valeurSaisie <= prixAchat) {
                            mMontantEmprunte = prixAchat - valeurSaisie;
                            apport = valeurSaisie;
                            if (mIsEnPourcentage) {
                                // In percentage mode the typed percentage stays in the field, only
                                // reformatted; in euro mode the amount is shown.
                                textFieldApport.setText(ToolKit.formatNumberTo3(ToolKit.formatStringToDouble(textFieldApport.getText().toString())));
                            } else {
                                textFieldApport.setText(ToolKit.formatNumberTo3(apport));
                            }
                            apportPourcentage = (apport / prixAchat) * 100;
                            // The rate is refreshed first, then the linear payment is recomputed
                            // with that rate, then the paliers are rebuilt from it; break skips
                            // the restore of the old value below.
                            refreshTNA();
                            calculVariablesUtiles();
                            loadEcheancier();
                            break;
                        }
                        // Apport supérieur au prix d'achat : on réaffiche l'ancienne valeur
                        if (mIsEnPourcentage) {
                            // The rejected input is replaced by the previous apport, shown as a
                            // percentage of the base used elsewhere for display: the price minus
                            // the apport for type 1, the full price otherwise.
                            double prixAchatPourLAffichage = (mTypeFinacement == 1) ? prixAchat - apport : prixAchat;
                            textFieldApport.setText(ToolKit.formatNumberTo3((apport / prixAchatPourLAffichage) * 100));
                            break;
                        }
                        textFieldApport.setText(ToolKit.formatNumberTo3(apport));
                    }
                    break;
                case R.id.duree:
                    if (textFieldDuree.hasFocus()) {
                        textFieldDuree.setText("");
                    }
                    if (textFieldDuree.getText().toString().length() > 0) {
                        int duree = Integer.parseInt(textFieldDuree.getText().toString());
                        int dureeMax = getTarficationDureeMax(mFctId);
                        int dureeMin = getTarficationDureeMin(mFctId);
                        // The duration is clamped to the tarification bounds for mFctId, and a
                        // toast gives the bound that was applied.
                        if (duree > dureeMax) {
                            textFieldDuree.setText(String.valueOf(dureeMax));
                            Toast.makeText(ExpertActivity.this, getString(R.string.nbre_periode_maxi_autorise_est) + dureeMax, Toast.LENGTH_SHORT).show();
                            duree = dureeMax;
                        } else if (duree < dureeMin) {
                            textFieldDuree.setText(String.valueOf(dureeMin));
                            Toast.makeText(ExpertActivity.this, getString(R.string.nbre_periode_mini_autorise_est) + dureeMin, Toast.LENGTH_SHORT).show();
                            duree = dureeMin;
                        }
                        // L'écart de durée est reporté sur le dernier palier
                        int ecart = duree - mDuree;
                        // Example: mDuree 36 changed to 48 gives ecart 12, so a last palier of 12
                        // periods becomes 24; a change that would leave it at zero or less is
                        // refused and the old duration is restored.
                        Palier dernierPalier = arrayOfPaliers.get(mNombrePalier - 1);
                        if (dernierPalier.getDureePalier() + ecart > 0) {
                            dernierPalier.setDureePalier(dernierPalier.getDureePalier() + ecart);
                            // mDuree is read back from the field, which already holds the clamped
                            // value written above.
                            mDuree = Integer.parseInt(textFieldDuree.getText().toString());
                            refreshTNA();
                            calculVariablesUtiles();
                            loadEcheancier();
                            break;
                        }
                        textFieldDuree.setText(String.valueOf(mDuree));
                        Toast.makeText(ExpertActivity.this, getString(R.string.duree_dernier_palier_doit_etre_positive), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.nbe_palier:
                    if (textFieldPaliers.hasFocus()) {
                        textFieldPaliers.setText("");
                    }
                    if (textFieldPaliers.getText().toString().length() > 0) {
                        // The typed count is clamped to the range 2 to 20 before it is compared
                        // with the duration.
                        if (Integer.parseInt(textFieldPaliers.getText().toString()) > 20) {
                            textFieldPaliers.setText("20");
                        } else if (Integer.parseInt(textFieldPaliers.getText().toString()) < 2) {
                            textFieldPaliers.setText("2");
                        }
                        // A count above mDuree − 1 is refused and the previous count is put back;
                        // return leaves the listener at once.
                        if (Integer.parseInt(textFieldPaliers.getText().toString()) > mDuree - 1) {
                            Toast.makeText(ExpertActivity.this, getString(R.string.nbre_palier_inf_a_duree_), Toast.LENGTH_SHORT).show();
                            textFieldPaliers.setText(String.valueOf(mNombrePalier));
                            return;
                        }
                        mNombrePalier = Integer.parseInt(textFieldPaliers.getText().toString());
                        // With an apport outside type 1, an extra first palier for the apport is
                        // added on top of the typed count, so typing 3 gives 4 entries.
                        if (mTypeFinacement != 1 && apport > 0) {
                            mNombrePalier++;
                        }
                        // Only the list is rebuilt: the linear payment does not depend on the
                        // number of paliers, so calculVariablesUtiles is not called.
                        loadEcheancier();
                    }
                    break;
                case R.id.pa:
                    if (textFieldMontantPA.hasFocus()) {
                        textFieldMontantPA.setText("");
                    }
                    if (textFieldMontantPA.getText().toString().length() > 0) {
                        double montant = ToolKit.formatStringToDouble(textFieldMontantPA.getText().toString());
                        // The price must be at least the apport; a lower value is refused and the
                        // previous price is shown again.
                        if (montant >= apport) {
                            prixAchat = montant;
                            textFieldMontantPA.setText(ToolKit.formatNumberTo3(prixAchat));
                            // The percentage is derived from the price and mMontantEmprunte, which
                            // this branch leaves unchanged.
                            apportPourcentage = ((prixAchat - mMontantEmprunte) / prixAchat) * 100;
                            refreshTNA();
                            calculVariablesUtiles();
                            loadEcheancier();
                            break;
                        }
                        textFieldMontantPA.setText(ToolKit.formatNumberTo3(prixAchat));
                    }
                    break;
                case R.id.taux:
                    if (textFieldTaux.hasFocus()) {
                        textFieldTaux.setText("");
                    }
                    if (textFieldTaux.getText().toString().length() > 0) {
                        // A negative rate is replaced by 0 before it is tested.
                        if (Double.parseDouble(textFieldTaux.getText().toString()) < 0) {
                            textFieldTaux.setText("0");
                        }
                        double nouveauTaux = Double.parseDouble(textFieldTaux.getText().toString());
                        // isTauxValide works on copies of the paliers, so the displayed list is
                        // untouched if the rate is refused.
                        if (isTauxValide(nouveauTaux)) {
                            mTaux = Double.parseDouble(textFieldTaux.getText().toString());
                            textFieldTaux.setText(String.valueOf(mTaux));
                            // The snapshot must be taken before loadEcheancier, which replaces
                            // arrayOfPaliers with new objects; only the snapshot keeps the
                            // durations and payments chosen by the user.
                            arrayOfPaliersAvantChangementTaux = (ArrayList<Palier>) arrayOfPaliers.clone();
                            // The linear payment is recomputed at the new rate, the list is
                            // rebuilt with equal durations, then CRD and coefficients are computed
                            // for that new list.
                            calculVariablesUtiles();
                            loadEcheancier();
                            recalculerCRD_Decompte(arrayOfPaliers, mTaux);
                            calculerCoefficientPalier();
                            int ifirstIndice = (mTypeFinacement != 1 && apport > 0) ? 1 : 0;

                            // Les paliers gardent leurs durées d'avant le changement de taux
                            for (int i = ifirstIndice; i < arrayOfPaliers.size() - 1; i++) {
                                Palier pAncien = arrayOfPaliersAvantChangementTaux.get(i);
                                Palier pc = arrayOfPaliers.get(i);
                                // Each palier between the apport palier and the last one is marked
                                // fixed and maître, its deltas are cleared, and its old duration
                                // comes back.
                                pc.setSelectedPalierFixe(true);
                                pc.setMaitre(true);
                                pc.setDeltaEcheanceMaitre(0);
                                pc.setDeltaEcheanceEsclave(0);
                                pc.setDureePalier(pAncien.getDureePalier());
                            }
                            Palier pAncienDernier = arrayOfPaliersAvantChangementTaux.get(arrayOfPaliersAvantChangementTaux.size() - 1);
                            // The last palier also gets back its old duration, so the durations
                            // add up to mDuree as before.
                            arrayOfPaliers.get(arrayOfPaliersAvantChangementTaux.size() - 1).setDureePalier(pAncienDernier.getDureePalier());
                            // CRD and coefficients are recomputed with the restored durations
                            // before the deltas below use the new payments.
                            refreshCRD_DECOMPTE_COEFFICIENT();

                            for (int i = ifirstIndice; i < arrayOfPaliers.size() - 1; i++) {
                                Palier pAncien = arrayOfPaliersAvantChangementTaux.get(i);
                                Palier pc = arrayOfPaliers.get(i);
                                // Every palier in this range was marked maître by the previous
                                // loop, so each one takes this branch. Its HT delta is old HT
                                // minus new HT: 1200 and 1170 TTC with 20 % tax give 1000 − 975 =
                                // 25. The old TTC payment is then restored.
                                if (pc.isMaitre()) {
                                    int pMaitre = pc.isMaitre() ? 1 : 0;
                                    double deltaEcheance_i_HT = (pAncien.getMensualitePalier() / (1 + Double.parseDouble(mSelectedSimulation.getTvaLoyer()) / 100)) - (pc.getMensualitePalier() / (1 + Double.parseDouble(mSelectedSimulation.getTvaLoyer()) / 100));
                                    pc.setDeltaEcheanceMaitre(pMaitre * deltaEcheance_i_HT);
                                    pc.setMensualitePalier(pAncien.getMensualitePalier());
                                    pc.setSelectedPalierDelta(true);
                                }
                            }
                            // The maître deltas are offset on the paliers that are neither maître
                            // nor fixed, so the user's payments are kept and the rate change falls
                            // on the others.
                            recalculerNouvellesEcheancesPalier(-1);
                            if (!isTauxValide(nouveauTaux)) {
                                Toast.makeText(ExpertActivity.this, "Ce nouveau taux est trop faible", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Reached only when isTauxValide refused the rate; mTaux and the paliers
                        // are left as they were.
                        Toast.makeText(ExpertActivity.this, "Ce nouveau taux est trop faible", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fermeture du clavier et valeur par défaut des champs vides
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus hands the field to mListener, which validates the text on focus
                // loss.
                v.clearFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                // An empty palier count or duration becomes "0" and any other empty field becomes
                // "0.0"; returning true consumes the Done action, other actions return false.
                if ((v.getId() == R.id.nbe_palier || v.getId() == R.id.duree) && v.getText().length() == 0) {
                    v.setText("0");
                } else if (v.getText().length() == 0) {
                    v.setText("0.0");
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, shows the euro/percentage toggle, hides the refine and rate buttons,
        // and attaches the same focus and editor listeners to the five editable fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert);

        mIsEnPourcentage = false;

        ((TextView) findViewById(R.id.tv_header)).setText(R.string.calcul_paliers);
        textFieldMontantPA = (EditText) findViewById(R.id.pa);
        textFieldApport = (EditText) findViewById(R.id.apport);
        buttonPeriodicite = (Button) findViewById(R.id.sp_periodicite);
        textFieldTaux = (EditText) findViewById(R.id.taux);
        textFieldCoutTotal = (EditText) findViewById(R.id.cout_total);
        textFieldDuree = (EditText) findViewById(R.id.duree);
        textFieldPaliers = (EditText) findViewById(R.id.nbe_palier);
        mSpLivraison = (Button) findViewById(R.id.sp_livraison);
        horizontalListView = (HorizontalListView) findViewById(R.id.listview);
        btnEuro = (ImageButton) findViewById(R.id.header_right_image_button);
        mTvFinancement= (TextView) findViewById(R.id.tv_finacement);

        mEtTicaReel= (EditText) findViewById(R.id.taux_reel);
        // Read once from the intent into the inherited field type_bo.
        type_bo = getIntent().getStringExtra("BO_TYPE");
        // Called before the footer buttons btnAffiner, btnExpert and mBtnTaux are used below.
        findBtnFooter();

        btnEuro.setVisibility(View.VISIBLE);
        btnAffiner.setVisibility(View.GONE);
        // The expert button acts as reset on this screen: onClick sends R.id.btn_expert to
        // resetPaliers.
        btnExpert.setText(R.string.raz);
        mBtnTaux.setVisibility(View.INVISIBLE);
        /**
         * On définit les listeners
         */
        textFieldMontantPA.setOnFocusChangeListener(mListener);
        textFieldTaux.setOnFocusChangeListener(mListener);
        textFieldDuree.setOnFocusChangeListener(mListener);
        textFieldPaliers.setOnFocusChangeListener(mListener);
        textFieldApport.setOnFocusChangeListener(mListener);

        textFieldMontantPA.setOnEditorActionListener(mOnEditorActionListener);
        textFieldTaux.setOnEditorActionListener(mOnEditorActionListener);
        textFieldDuree.setOnEditorActionListener(mOnEditorActionListener);
        textFieldPaliers.setOnEditorActionListener(mOnEditorActionListener);
        textFieldApport.setOnEditorActionListener(mOnEditorActionListener);

        mSpLivraison.setOnClickListener(this);
        btnEuro.setOnClickListener(this);
        buttonPeriodicite.setOnClickListener(this);


        // The rate field and its label are visible only when mFctId is 3; the rate is still
        // computed and written to the field by refreshTNA.
        if (mFctId != 3) {
            textFieldTaux.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_taux).setVisibility(View.INVISIBLE);

        }
        mFromDemande = this.getIntent().getBooleanExtra("from_demande", false);
        // When opened from a request, btnAffiner becomes a validation button; its click runs the
        // R.id.btn_affiner branch, which saves and sends the simulation.
        if (mFromDemande) {
            mBtnTaux.setVisibility(View.GONE);
            btnAffiner.setVisibility(View.VISIBLE);
            btnAffiner.setText(R.string.valider);
            btnAffiner.setOnClickListener(ExpertActivity.this);
        }
    }

    @Override

    protected void onResume() {
        super.onResume();
        // On every resume the simulation is read from the launching intent, and
        // initScreenParameters resets the whole screen and palier list from it.
        mSelectedSimulation = (SimulationResultat) getIntent().getSerializableExtra("simulation");

        mServicesOptionnelsArray=mSelectedSimulation.getmServicesOptionnelsArray();
        mPrestationToShowArray = mSelectedSimulation.getmPrestationToShowArray();
        mTypeFinacement = mSelectedSimulation.getTypeFinancement();
        tarificationDureeMax = mSelectedSimulation.getTarificationDureeMax();
        tarificationDureeMin = mSelectedSimulation.getTarificationDureeMin();
        // The RS bounds take the same values as the plain tarification bounds.
        tarificationDureeMaxRS = mSelectedSimulation.getTarificationDureeMax();
        tarificationDureeMinRS = mSelectedSimulation.getTarificationDureeMin();


        String quoi = getString(R.string.credit);
        // Financing type 2 is labelled LOA, 3 Locassurance with the periodicity button disabled,
        // and 8 credit with insurance; any other type keeps the credit label.
        switch (mTypeFinacement) {
            case 2:
                quoi = "LOA";
                break;
            case 3:
                buttonPeriodicite.setOnClickListener (null);
                quoi="Locassurance";
                break;

            case 8:
                quoi = getString(R.string.credit_assurance);
                break;

        }
        mTvTypeFinancement.setText(getString(R.string.produit_financier)+ " "+quoi);
        initScreenParameters();
    }

    /**
     * Initialisation des paramètres de l'écran
     */
    private void initScreenParameters() {
        mCurrentBareme = mSelectedSimulation.getmSelectedBareme();

        mDateLivraison = mSelectedSimulation.getmDateLivraison();
        tarificationFraisHypotheque = Double.parseDouble(mSelectedSimulation.getFraisHypotheque());
        prixAchat = ToolKit.formatStringToDouble(mSelectedSimulation.getPrixVente());
        // The borrowed amount is the sale price minus the apport, e.g. 10000 − 2000 = 8000.
        mMontantEmprunte = prixAchat - ToolKit.formatStringToDouble(mSelectedSimulation.getApport());
        apport = ToolKit.formatStringToDouble(mSelectedSimulation.getApport());
        // Double division: a zero price gives NaN or an infinite percentage.
        apportPourcentage = (apport / prixAchat) * 100;
        mTauxPenalite = mSelectedSimulation.getTauxPenalite();
        mDuree = (int) ToolKit.formatStringToDouble(mSelectedSimulation.getmDuree());
        mTaux = Double.parseDouble(mSelectedSimulation.getTnaVariable());
        mPeriodicite = (int) ToolKit.formatStringToDouble(mSelectedSimulation.getPeriodicite());

        setPeriodiciteText();
        double pourcentage = ToolKit.formatStringToDouble(mSelectedSimulation.getvRPerct());
        mDG = ToolKit.formatStringToDouble(mSelectedSimulation.getDepotGarantie());
        // Residual value as a share of the price: 15 % of 20000 gives 3000.
        mVR = pourcentage / 100 * prixAchat;
        mTvaAchat = ToolKit.formatStringToDouble(mSelectedSimulation.getTvaAchat());
        mTvaLoyer = ToolKit.formatStringToDouble(mSelectedSimulation.getTvaLoyer());
        mCoutTotal = mSelectedSimulation.getmCout();
        mCoutTotalSansAssurance = mSelectedSimulation.getmCoutSsAss();
        mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
        mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());
        mNiveauPrix = mSelectedSimulation.getNiveauPrix();
        mFraisDossier = mSelectedSimulation.getmFraisDeDossier();
        mAssurance = Double.parseDouble(mSelectedSimulation.getValeurAssureeComp());
        // Only the size of this list is used below: loadEcheancier replaces it with freshly built
        // paliers.
        arrayOfPaliers = mSelectedSimulation.getPaliers();


        // Default count when the simulation has no paliers: 3 with an apport palier (apport + 2),
        // else 2. The real-rate row is hidden in that second case. Otherwise the count of the
        // paliers passed in is kept.
        if (arrayOfPaliers == null || arrayOfPaliers.size() <= 0) {
            if (mTypeFinacement != 1 && apport > 0) {
                mNombrePalier = 3;

            } else {
                findViewById(R.id.rl_taux_reel).setVisibility((View.GONE));
                mNombrePalier = 2;
            }
        } else {
            mNombrePalier = arrayOfPaliers.size();
        }

        textFieldMontantPA.setText(ToolKit.formatNumberTo3(prixAchat));
        textFieldApport.setText(ToolKit.formatNumberTo3(apport));
        textFieldCoutTotal.setText(ToolKit.formatNumberTo3(mCoutTotal));
        textFieldDuree.setText(mDuree + "");
        textFieldPaliers.setText(ToolKit.formatNumberTo3(mNombrePalier));
        textFieldTaux.setText(ToolKit.formatNumberTo3(mTaux));
        mTvNiveauPrix.setText(mNiveauPrix);
        mSpLivraison.setText(mDateLivraison);
        // The linear payment has to exist before loadEcheancier copies it into the paliers.
        calculVariablesUtiles();
        loadEcheancier();
    }

    /**
     * Maps a periodicity of 12, 4, 2 or 1 to its label; any other value leaves the button text as
     * it is.
     */
    private void setPeriodiciteText() {
        switch (mPeriodicite) {
            case 12:
                buttonPeriodicite.setText(R.string.mensuelle);
                break;
            case 4:
                buttonPeriodicite.setText(R.string.trimestrielle);
                break;
            case 2:
                buttonPeriodicite.setText(R.string.semestrielle);
                break;
            case 1:
                buttonPeriodicite.setText(R.string.annuelle);
                break;

        }
    }

    /**
     * Calcul des variables utiles
     */
    private void calculVariablesUtiles() {

        /**
         * Prix achat HT
         */
        mPA_HT = ToolKit.roundD(prixAchat / (mTvaAchat / 100 + 1), 2);
        /**
         * Loyer HT 1er PERIODE
         */
        m1erLoyer_HT = ToolKit.roundD((apport - mDG) / (mTvaLoyer / 100 + 1), 2);

        // The residual value is taken out of tax with the purchase rate, not the rent rate.
        mVR_HT = ToolKit.roundD(mVR / (mTvaAchat / 100 + 1), 2);

        /**
         * Valeur présente
         */
        mVP = ToolKit.roundD(mPA_HT - m1erLoyer_HT - mDG, 2);

        // Dossier fees are taken out of tax with the rent rate, like the first rent.
        mFraisDossier_HT = ToolKit.roundD(mFraisDossier / (mTvaLoyer / 100 + 1), 2);

        /**
         * VP avec correction des frais de dossier
         */
        mVP_Corrige = ToolKit.roundD((mVP + mFraisDossier_HT / (1 + mTaux / mPeriodicite / 100)), 2);
        /**
         * Echeance lineaire
         */

        int nper;
        // Type 1, or any type without an apport, spreads the loan over all periods. Other types
        // use the first period for the apport, so mDuree − 1. The residual value net of DG,
        // discounted by one period, is the amount left at the end.
        if (mTypeFinacement == 1 || apport <= 0) {
            nper = mDuree;
        } else {
            nper = mDuree - 1;
        }

        /**
         * Mensualité sans assurance
         */
        mEcheance_Lineaire_TTC = calculVPM(mTaux / (100 * mPeriodicite), nper, -mVP_Corrige, ((mVR_HT - (mDG)) / (1 + mTaux / (100 * mPeriodicite))), 0) * (1 + mTvaLoyer / 100);

        /**
         * Mensualité SANS ASSURANCE HT
         */
        mEcheance_Lineaire_HT = mEcheance_Lineaire_TTC / (1 + (mTvaLoyer / 100));


        /**
         * Mensualité AVEC ASSURANCE
         */

        mMensualiteAvecAssurance = calculTotalPrestation(mEcheance_Lineaire_TTC, prixAchat, apport, mDG, mDuree, mAssurance);
        // Refreshes the monthly insurance text after each recalculation.
        calculDesAssurancesMensuelles();

    }

    /**
     * Pour calculer les assurances mensuelles
     */
    private void calculDesAssurancesMensuelles() {
        // Both premium parts are computed on the financed amount, price minus apport, and their
        // sum is shown as the monthly insurance amount.
        double mAdp1AvecAssurance = calculDesPrestations_ADP(prixAchat - apport, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);
        double mAdp2AvecAssurance = calculRestePrestations(prixAchat, prixAchat-apport, mDuree, mAssurance, tarificationAgeMoisBateau);
        double montantassurance= mAdp1AvecAssurance+mAdp2AvecAssurance;
        mTvFinancement.setText("Le montant des assurances par mois = "+ ToolKit.formatNumberTo3(montantassurance)+" "+ getString(R.string.euro));
    }

    /**
     * Chargement des echeances
     */
    private void loadEcheancier(){

        // The field shows mNombrePalier, which includes the apport palier when there is one.
        textFieldPaliers.setText(String.valueOf(mNombrePalier));
        // The list is created empty here, so the size checks below always pass and every palier is
        // built from scratch.
        arrayOfPaliers = new ArrayList<>();
        int dureePeriode=0;

        if ((mTypeFinacement != 1 && apport >0)) {// 1ere échéance = apport
            // The apport takes one period and the rest is split: mDuree 37 with 4 paliers gives 36
            // / 3 = 12 periods each.
            dureePeriode=(mDuree-1)/(mNombrePalier-1);
            if (arrayOfPaliers.size()==0) {
                for (int i = 0; i < mNombrePalier ; i++) {
                    Palier palier=new Palier();
                    palier.setSelectedPalierFixe(false);
                    palier.setSelectedPalierDelta(false);
                    palier.setDUREE_TOTALE(mDuree);
                    palier.setNOMBRE_PALIER(mNombrePalier);
                    if (i==0) {
                        palier.setDureePalier(1);
                        // The first palier holds the apport as a one-period payment and is fixed,
                        // so later adjustments start at index 1.
                        palier.setMensualitePalier(apport);
                        palier.setSelectedPalierFixe(true);

                    }
                    else  {

                        palier.setDureePalier(dureePeriode);
                        palier.setMensualitePalier(mEcheance_Lineaire_TTC);
                        palier.setMensualitePalierHT(mEcheance_Lineaire_HT);

                    }
                    // Le dernier palier
                    if (i==mNombrePalier-1) {
                        // The remainder goes to the last palier: mDuree 38 with 4 paliers gives 37
                        // / 3 = 12, remainder 1, so the last palier has 13 periods.
                        if ((mDuree - 1) % (mNombrePalier - 1) != 0)
                           palier.setDureePalier(dureePeriode+(mDuree-1)%(mNombrePalier-1));
                    }
                    // The first palier starts at the delivery date; each later one starts at the
                    // previous start plus the previous duration in periods, and ends after its own
                    // duration.
                    palier.setDateDebutPalier(mDateLivraison);
                    palier.setDateFinPalier((DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite)));
                    if (i > 0) {
                        Palier palierPrecedent = arrayOfPaliers.get(i-1);
                        palier.setDateDebutPalier(DateUtils.addMonthsToDate(palierPrecedent.getDateDebutPalier(), palierPrecedent.getDureePalier(), mPeriodicite));
                        palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite));
                    }
                    arrayOfPaliers.add(palier);
                }

            }
        }
        else {
            // Without an apport palier the whole duration is split: 36 over 5 paliers gives 7 each
            // and 8 for the last.
            dureePeriode=mDuree/mNombrePalier;
            if (arrayOfPaliers.size()==0) {
                for (int i = 0; i < mNombrePalier; i++) {
                    Palier palier = new Palier();
                    palier.setSelectedPalierFixe(false);
                    palier.setSelectedPalierDelta(false);
                    palier.setDUREE_TOTALE(mDuree);
                    palier.setNOMBRE_PALIER(mNombrePalier);

                    palier.setDureePalier(dureePeriode);
                    palier.setMensualitePalier(mEcheance_Lineaire_TTC);
                    palier.setMensualitePalierHT(mEcheance_Lineaire_HT);
                    if (i==mNombrePalier-1) {
                        if (mDuree%mNombrePalier!= 0)
                            palier.setDureePalier(dureePeriode +(mDuree%mNombrePalier ));

                    }
                    palier.setDateDebutPalier(mDateLivraison);
                    palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite));
                    if (i > 0) {
                        Palier palierPrecedent = arrayOfPaliers.get(i - 1);
                        palier.setDateDebutPalier(DateUtils.addMonthsToDate(palierPrecedent.getDateDebutPalier(), palierPrecedent.getDureePalier(), mPeriodicite));
                        palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite));

                    }
                    arrayOfPaliers.add(palier);
                }
            }
        }

        // Coefficients and CRD depend on the new durations and payments; calculCoutTotal then sums
        // payment times duration.
        calculerCoefficientPalier();
        recalculerCRD_Decompte(arrayOfPaliers, mTaux);
        calculCoutTotal();

        for (int i = 0; i < arrayOfPaliers.size(); i++) {
            Palier palier = arrayOfPaliers.get(i);
            // Each palier gets the whole list; refreshDateDebutPalier reads its size to tell
            // whether the changed palier is the last.
            palier.setARRAY_OF_PALIER(arrayOfPaliers);
        }

        // For type 1 the adapter base is the financed amount, price minus apport; other types use
        // the full price.
        double dPrice = (mTypeFinacement == 1) ? prixAchat - apport : prixAchat;

        // A new adapter is built on each rebuild, with this activity as listener for the palier
        // callbacks.
        mAdapter = new HorizontalListViewAdapter(this, R.layout.paliers_horizontal_list_item, R.id.date, arrayOfPaliers, mTypeFinacement,
               apport ,dPrice, Double.parseDouble(mSelectedSimulation.getTvaLoyer()),
                mIsEnPourcentage, mFctId, mPeriodicite, this);

        horizontalListView.setAdapter(mAdapter);


    }

    /**
     * Chains the remaining capital (CRD) and the early-settlement amount (DECOMPTE) through the
     * given list at the given rate. It starts from mVP_Corrige and feeds each palier's CRD to the
     * next. A toast names the first palier whose CRD rises. mTauxPenalite is a field, so once a
     * default replaces −1 here it stays for later paliers and later calls.
     */
    private void recalculerCRD_Decompte(ArrayList<Palier> arrayOfPaliersAEvaluer, double pTaux) {

        // indexOfCroissante tracks the 1-based position of the palier being compared;
        // isDecroissanted turns false at the first CRD that rises, which freezes that position.
        int indexOfCroissante = -1;
        boolean isDecroissanted = true;
        int dureeCRD_i = 0;
        if ((mTypeFinacement != 1 && apport >0)) {
            for ( int i = 1; i < mNombrePalier; i++) {
                Palier palier=arrayOfPaliersAEvaluer.get(i);

                if (i == 1) {
                    // With an apport palier, index 1 starts the chain; each payment is taken out
                    // of tax before it reduces the capital.
                    double _Echeance_i_HT = (palier.getMensualitePalier() / (1 + mTvaLoyer / 100));
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.1 : mTauxPenalite;

                    palier.setCRD((calculCRD_i(mVP_Corrige, pTaux / mPeriodicite, palier.getDureePalier(), _Echeance_i_HT)));

                    // The location décompte adds the residual value; a penalty rate of −1 is
                    // replaced by 0.1 first.
                    palier.setDECOMPTE(Calculs.calculDecompte_i_FOR_LOCATION(palier.getCRD(),  pTaux / mPeriodicite, mTauxPenalite, mDG, mTvaAchat / 100, mVR));

                } else {
                    Palier pPrecedent = arrayOfPaliersAEvaluer.get(i - 1);
                    double dEcheance_i_HT = (palier.getMensualitePalier() / (1 + mTvaLoyer / 100));
                    palier.setCRD(calculCRD_i(pPrecedent.getCRD(), pTaux / mPeriodicite, palier.getDureePalier(), dEcheance_i_HT));
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.1 : mTauxPenalite;
                    palier.setDECOMPTE(Calculs.calculDecompte_i_FOR_LOCATION(palier.getCRD(), pTaux / mPeriodicite, mTauxPenalite, mDG, mTvaAchat / 100, mVR));


                }
                if (i != 1 && isDecroissanted) {
                    double dCRD_i = palier.getCRD();

                    Palier palierPrécédent = arrayOfPaliersAEvaluer.get(i - 1);
                    double dCRD_i_moins_1 = palierPrécédent.getCRD();
                    // Set to i + 1 before the comparison, so a rise found at index 3 is reported
                    // as palier 4.
                    indexOfCroissante = i + 1;


                    if (dCRD_i_moins_1 < dCRD_i) {
                        isDecroissanted = false;
                    }
                }
            }

        }
        else {
            dureeCRD_i=0;

            for (int i=0 ; i < mNombrePalier; i++) {
                Palier palier=arrayOfPaliersAEvaluer.get(i);
                // Cumulative duration up to and including this palier, used for the periods left
                // after it.
                dureeCRD_i+=palier.getDureePalier();
                if (i == 0) {
                    double _Echeance_i_HT = (palier.getMensualitePalier() / (1 + mTvaLoyer / 100));

                    palier.setCRD((calculCRD_i(mVP_Corrige, pTaux / mPeriodicite, palier.getDureePalier(), _Echeance_i_HT)));

                    // A first décompte uses 0.06 when the rate is −1 without storing it; the tier
                    // rules below then overwrite it.
                    double tauxDecompte = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;
                    palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), pTaux / mPeriodicite, tauxDecompte, mDG, mTvaAchat / 100));

                    // Periods left after this palier: mDuree 36 with 12 periods done gives 24.
                    int DureeDonnant_i = mDuree - dureeCRD_i;

                    // Default penalty by tier while the rate is −1: financed amount above 75000
                    // gives 6 %, CRD up to 10000 gives 0, 12 periods or fewer left gives 0.5 %,
                    // otherwise 1 %. Example: CRD 50000, 24 left, 60000 financed gives 1 %,
                    // décompte 50500.
                    if (prixAchat - apport > 75000) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else if (palier.getCRD() <= 10000) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else if (DureeDonnant_i <= 12) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    }

                } else {
                    Palier pPrecedent = arrayOfPaliersAEvaluer.get(i- 1);
                    double dEcheance_i_HT = (palier.getMensualitePalier() / (1 + mTvaLoyer / 100));

                    palier.setCRD(calculCRD_i(pPrecedent.getCRD(), pTaux / mPeriodicite, palier.getDureePalier(), dEcheance_i_HT));

                    // The i == 0 branch has already replaced any −1, so at this point these
                    // defaults keep the rate already stored.
                    mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;
                    palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), pTaux / mPeriodicite, mTauxPenalite, mDG, mTvaAchat / 100));

                    int DureeDonnant_i = mDuree - dureeCRD_i;

                    if (prixAchat - apport > 75000) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else if (palier.getCRD() <= 10000) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else if (DureeDonnant_i <= 12) {
                        mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    } else {

                        mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;
                        palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
                    }

                }
                if (i != 0 && isDecroissanted) {
                    double dCRD_i = palier.getCRD();
                    double dCRD_i_moins_1 = arrayOfPaliersAEvaluer.get(i - 1).getCRD();
                    indexOfCroissante = i + 1;
                    if (dCRD_i_moins_1 < dCRD_i) {
                        isDecroissanted = false;
                    }
                }


            }
        }

        // Shown only when a rise was found, using the position frozen at that moment.
        if (!isDecroissanted)
            Toast.makeText(ExpertActivity.this, getString(R.string.echeance_palier_n) + indexOfCroissante + " trop faible", Toast.LENGTH_SHORT).show();

    }



    @Override
    public void refreshCRD_DECOMPTE_COEFFICIENT() {
        // Called by the adapter after a palier change: CRD and décompte first, then the
        // coefficients.
        recalculerCRD_Decompte(arrayOfPaliers, mTaux);
        calculerCoefficientPalier();
    }


    @Override
    public void changeDureeGlobale(int dureeParPalier) {
        // Adds the given number of periods to the total and refreshes the rate; the paliers are
        // not rebuilt here.
        mDuree += dureeParPalier;

        textFieldDuree.setText(mDuree + "");

        refreshTNA();

    }

    private void refreshTNA() {
        // The rate depends on the duration converted to months, so it is refreshed whenever the
        // duration or periodicity changes.
        mDeltaTna = calculTna();

        mTaux = getTna(mDeltaTna, Utils.getDureeMois(mDuree, mPeriodicite));
        textFieldTaux.setText(ToolKit.formatNumberTo3(mTaux));
    }

    /**
     * Rafraichir les dates de debut et de fin des paliers
     *
     * @param m indice du palier modifié
     */
    @Override
    public void refreshDateDebutPalier(int m) {

        // Dates are chained again from the delivery date, since any duration change shifts every
        // later palier.
        for (int i = 0; i < arrayOfPaliers.size(); i++) {
            Palier palier = arrayOfPaliers.get(i);
            if (i == 0) {
                palier.setDateDebutPalier(mDateLivraison);
                palier.setDateFinPalier((DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite)));
            } else if (i > 0) {
                Palier palierPrecedant = arrayOfPaliers.get(i - 1);
                palier.setDateDebutPalier((DateUtils.addMonthsToDate(palierPrecedant.getDateDebutPalier(), palierPrecedant.getDureePalier(), mPeriodicite)));
                palier.setDateFinPalier((DateUtils.addMonthsToDate(palier.getDateDebutPalier(), palier.getDureePalier(), mPeriodicite)));

            }
        }

        // If the changed palier is the last one, its payment is solved by calulerDernierPalier;
        // otherwise every computed palier goes back to the linear payment.
        if (m == arrayOfPaliers.get(m).getARRAY_OF_PALIER().size() - 1) {
            calulerDernierPalier();
        } else {
            recalculerLesEcheancesSuiteChangementDureePalier();
        }

        refreshCRD_DECOMPTE_COEFFICIENT();
    }

    /**
     * RAZ des paliers puis rechargement de l'échéancier
     */
    private void resetPaliers() {


        // Flags are cleared from the first computed palier on, then the list is rebuilt with equal
        // durations and linear payments.
        for (int i = (mTypeFinacement != 1 && apport > 0) ? 1 : 0; i < arrayOfPaliers.size(); i++) {
            Palier palier = arrayOfPaliers.get(i);
            palier.setDeltaEcheanceEsclave(0);
            palier.setDeltaEcheanceMaitre(0);
            palier.setMaitre(false);
            palier.setSelectedPalierFixe(false);
        }

        loadEcheancier();

    }

    /**
     * Calculer le cout total
     */
    private void calculCoutTotal() {
        double coutTotal = 0;
        double coutTotalSsAssurance = 0;

        // Sums payment times duration for each palier: 1 period of 2000 plus 35 of 300 gives 12500
        // without insurance.
        for (int j = 0; j < arrayOfPaliers.size(); j++) {
            Palier p =  arrayOfPaliers.get(j);
            coutTotalSsAssurance += (p.getMensualitePalier() * p.getDureePalier());
            coutTotal += (p.getMensualitePalierAvecAssurance() * p.getDureePalier());
        }
        mCoutTotal = coutTotal;
        mCoutTotalSansAssurance = coutTotalSsAssurance;
        // Types other than 1 add the residual value and subtract the deposit; type 1 adds the
        // mortgage fees instead.
        if (mTypeFinacement != 1) {
            mCoutTotal=mCoutTotal + mVR - mDG;
            mCoutTotalSansAssurance=mCoutTotalSansAssurance + mVR - mDG;
        }
        else if (mTypeFinacement == 1) {
            mCoutTotal=mCoutTotal + tarificationFraisHypotheque;
            mCoutTotalSansAssurance=mCoutTotalSansAssurance + tarificationFraisHypotheque;
        }
        // The field shows the amount without insurance; mCoutTotal keeps the insured total.
        textFieldCoutTotal.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
    }

    /**
     * @param i
     */
    private void changeEcheancePalier(int i) {
        Palier pCible = arrayOfPaliers.get(i);

    }



    /**
     * Ajuste les echeances des paliers non fixes : les paliers maitres recoivent leur delta,
     * les paliers esclaves se partagent la compensation au prorata de leur coefficient.
     *
     * @param indiceDernierPalierModifie
     */
    @Override
    public void recalculerNouvellesEcheancesPalier(int indiceDernierPalierModifie) {
        int i;
        int j;

        mSommeCoefficientEcheanceMaitre = 0;
        mSommeCoefficientEsclave = 0;

        // Avec un apport (hors type 1), le 1er palier n'est pas recalculé
        i = (mTypeFinacement != 1 && apport > 0) ? 1 : 0;

        // The apport palier is skipped; maître paliers add coefficient × delta, while non-fixed,
        // non-maître paliers add their coefficient as esclaves.
        for ( j = i; j < arrayOfPaliers.size() ; j++ ) {
            Palier p = arrayOfPaliers.get(j);

            if (p.isMaitre()) {

                /**
                 * Si le palier a été changé : c'est un palier maitre
                 */
                mSommeCoefficientEcheanceMaitre += p.getCoefficient() * p.getDeltaEcheanceMaitre();

            } else if (!p.isSelectedPalierFixe()) {

                /**
                 *  Si le palier n'est pas fixe
                 */
                mSommeCoefficientEsclave += p.getCoefficient();
            }

        }

        // One common delta for the esclaves offsets the maître changes: a maître with coefficient
        // 10 and delta +25 gives 250, and two esclaves with coefficients 8 and 12 each get −250 /
        // 20 = −12.5.
        double delta = -mSommeCoefficientEcheanceMaitre / mSommeCoefficientEsclave;

        double echanceHT_i;

        for ( j = i; j < arrayOfPaliers.size(); j++) {

            Palier p = arrayOfPaliers.get(j);

            int isP_Esclave = (!p.isMaitre()) ? 1 : 0;
            int isP_Maitre = (p.isMaitre()) ? 1 : 0;

            if (!p.isSelectedPalierFixe()) {
                /**
                 * Mise à jour
                 * -> ajustement des PALIER_ESCLAVE
                 * -> ajustement des PALIER_MAITRE
                 */
                echanceHT_i = p.getMensualitePalierHT();
                // A non-fixed palier gets the common delta if esclave, or its own delta if maître;
                // the TTC payment is then derived from the new HT with the simulation's rent tax.
                p.setMensualitePalierHT(echanceHT_i + (isP_Esclave * delta) + (isP_Maitre * p.getDeltaEcheanceMaitre()));
                p.setMensualitePalier(p.getMensualitePalierHT() * (1 + ToolKit.formatStringToDouble(mSelectedSimulation.getTvaLoyer()) / 100));
            }
            /**
             * Raz de tous les paliers esclaves et maitre
             */

            p.setDeltaEcheanceEsclave(0);
            p.setDeltaEcheanceMaitre(0);
            p.setMaitre(false);

        }

        /**
         * Ajustement
         * des CRD_ et DECOMPTE_
         *
         */


        recalculerCRD_Decompte(arrayOfPaliers, mTaux);
        resetPalierMaitreGraph();
        calculCoutTotal();
    }

        /**
         * Computes the periodic payment of a loan with this formula: −(pVP + (1 + r)^−n × pVCF) ×
         * r / (1 − (1 + r)^−n) / (1 + pQuand × r). Example: r 0.005, 36 periods, pVP −10000, pVCF
         * 0, pQuand 0 gives about 304.22. A pQuand outside 0 to 1 returns −1, and a zero
         * denominator, as with a zero rate, returns 0.
         */
        public static double calculVPM(double pTauxPeriodique, double pNBPer, double pVP, double pVCF, double pQuand) {


//		pTauxPeriodique
//		 	Requis. Taux d'intérêt par période.
//	pNBPer
//		 	Requis. Nombre total de périodes.
//	pVP
//		 	Requis. Valeur actuelle de la totalité d'une série de paiements à venir.
//	pVCF
//		 	Facultatif. Valeur capitalisée à atteindre suite au dernier versement. La valeur capitalisée par défaut est zéro.
//	pQuand
//		 	Facultatif. Échéance des paiements. (1 : début de période ; 0 : fin de période)

        if ((pQuand > 1) || (pQuand < 0)) {
            return -1;
        }
        double exposant = -pNBPer;
        double mTerme = Math.pow(1 + pTauxPeriodique, exposant);
        double mDenominateur = (1 - mTerme);
        if (mDenominateur == 0)
            return 0;
        return -(((pVP + mTerme * pVCF) * (pTauxPeriodique)) / (1 - (mTerme)) / (1 + pQuand * pTauxPeriodique));


    }
    private void calculerCoefficientPalier() {

        // True when there is an apport palier, so the coefficient table works on mDuree − 1
        // periods; the rate passed is a percentage per period.
        Boolean pCC =  (mTypeFinacement != 1 && apport > 0);

        getTableauCoefficientPalier(arrayOfPaliers, mDuree, mTaux / mPeriodicite , pCC);

    }



    /**
     * @param pPaliers
     * @param pDuree
     * @param pTauxPeriodique
     * @param pIsAchat
     */
    private void getTableauCoefficientPalier(ArrayList<Palier> pPaliers, int pDuree, double pTauxPeriodique, Boolean pIsAchat) {

        // The rate arrives as a percentage per period and is turned into a fraction here.
        double pTauxPeriodiqueEnPourcentage = (pTauxPeriodique / 100);
        if (pIsAchat)
            pDuree =  pDuree-1;

        // Durée cumulée des paliers situés après le palier courant
        int pCumulduree = 0;
        // Walks from the last palier to the first so pCumulduree holds the periods after the
        // current palier; the third argument reduces to pCumulduree, so pDuree cancels out.
        for ( int i = pPaliers.size() - 1; i > -1 ; i--) {

            Palier palier = pPaliers.get(i);

            // Example: r 0.005, last palier of 12 periods with none after gives (1.005^12 − 1) /
            // 0.005 ≈ 12.34.
            double pCoefficient = calculCoefficientPalier(pTauxPeriodiqueEnPourcentage, palier.getDureePalier(), pDuree - (pDuree - pCumulduree));
            palier.setCoefficient(pCoefficient);

            pCumulduree += palier.getDureePalier();
        }

    }

    /**
     * The value at the end of the loan of one unit paid each period of the palier: the annuity
     * factor times growth over the periods that follow. The rate must already be a fraction here.
     */
    public static double calculCoefficientPalier(double pTauxPeriodique, double pPaliermDureePalier, double pDFinPalier) {

        double pTauxPeriodiqueEnPourcentage = pTauxPeriodique;
        double mNumerateur = (Math.pow(1 + pTauxPeriodiqueEnPourcentage, pPaliermDureePalier) - 1);
        double mDenominateur = pTauxPeriodiqueEnPourcentage;
        double mTerme1 = (mNumerateur / mDenominateur);
        double mTerme2 = Math.pow(1 + pTauxPeriodiqueEnPourcentage, pDFinPalier);
        double mNombreFractionnaire = mTerme1 * mTerme2;
        return mNombreFractionnaire;
    }

    /**
     * Capital left after a palier: the previous CRD grown over its periods, minus the future value
     * of its payments. Example: 10000 at 0.5 % over 12 periods paying 304.22 gives 10616.78 −
     * 3752.74 ≈ 6864.04. The rate is a percentage per period.
     */
    public static double calculCRD_i(double CRD_i_moins_1, double pTauxPeriodique, double pDureeEntier_i, double pEcheance_i_moins_1) {
        double pTauxPeriodiqueEnPourcentage = pTauxPeriodique / 100;
        double mNumerateur = (Math.pow((1 + (pTauxPeriodiqueEnPourcentage)), pDureeEntier_i) - 1);
        double mTerme1 = (mNumerateur / pTauxPeriodiqueEnPourcentage);
        double mTerme2 = Math.pow((1 + (pTauxPeriodiqueEnPourcentage)), pDureeEntier_i);

        return CRD_i_moins_1 * mTerme2 - (pEcheance_i_moins_1 * mTerme1);
    }

    /**
     * @param CRD_i_moins_1
     * @param pTauxPeriodique
     * @param pDureeEntier_i_moins_1
     * @param pEcheance_i_FOR_LOCATION
     * @return
     */
    public static double calculCRD_i_FOR_LOCATION(double CRD_i_moins_1, double pTauxPeriodique, double pDureeEntier_i_moins_1, double pEcheance_i_FOR_LOCATION) {

        // Same as calculCRD_i but over one period fewer, with an exponent of duration − 1.
        double pTauxPeriodiqueEnPourcentage = pTauxPeriodique / 100;
        double exposant = pDureeEntier_i_moins_1 - 1;
        double mNumerateur = (Math.pow((1 + (pTauxPeriodiqueEnPourcentage)), exposant) - 1);
        double mTerme1 = (mNumerateur / pTauxPeriodiqueEnPourcentage);
        double mTerme2 = Math.pow((1 + (pTauxPeriodiqueEnPourcentage)), exposant);
        double d = CRD_i_moins_1 * mTerme2 - (pEcheance_i_FOR_LOCATION * mTerme1);

        return d;

    }


    /**
     * @param pTauxActuel
     * @return
     */
    private boolean isTauxValide(double pTauxActuel) {

        // Each palier is copied with the copy constructor, so CRDs are computed at the tested rate
        // without altering the displayed list; the toast and any mTauxPenalite default from
        // recalculerCRD_Decompte still happen.
        ArrayList<Palier> paliers=new ArrayList<>(arrayOfPaliers.size());
        for (Palier palier : arrayOfPaliers) {
            paliers.add(new Palier(palier));
        }
        recalculerCRD_Decompte(paliers, pTauxActuel);

        // From index 1 on, a payment must cover at least the period's interest on its CRD: CRD
        // 8000 at 6 % monthly gives 40, so a payment of 35 makes the rate invalid.
        for (int i=1; i < paliers.size() ; i++) {
            Palier palier = paliers.get(i);
            if (palier.getMensualitePalier() < (palier.getCRD() *(pTauxActuel/mPeriodicite))/100  )
                return false;
        }


        return true;
    }



    /**
     * RAZ des paliers maitres et rebloquer tous les palier non fixes
     */
    private void resetPalierMaitreGraph() {
    }

    private void selectPalierMaitre(Button bBtnCadenas) {
    }

    /**
     * @param pBtnCadenas
     */
    private void selectCadenas(Button pBtnCadenas) {
    }

    @Override
    protected void reloadAfterNiveau() {

        // After a change of price level the rate and the insurance text are refreshed; the paliers
        // are left as they are.
        refreshTNA();
        calculDesAssurancesMensuelles();

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The previous flag and id are kept so that the offline branch can restore them after
            // the simulation has been marked validated with id "0"; otherwise request 400 is sent
            // with this activity as callback.
            case R.id.btn_affiner:
                updateSimulation();
                mNextIdClicked = id;
                tarificationFlag = mSelectedSimulation.getSimulationFlag();
                mSelectedSimulation.setCommentaire(getString(R.string.simulation_valide));
                mSelectedSimulation.setSimulationFlag(99);
                simulationAValiderId = mSelectedSimulation.getSimulationId();
                mSelectedSimulation.setSimulationId("0");
                if (Utils.isNetworkAvailable(this)) {
                    mTask = new ApiTaskRequest(400, this);
                    mTask.execute(new String[]{""});
                } else {
                    mSelectedSimulation.setSimulationId(simulationAValiderId);
                    mSelectedSimulation.setSimulationFlag(tarificationFlag);
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
                }
                break;
            // Toggles the apport and cost fields between euros and percentages of the display
            // base: apport 2000 on a 10000 price gives 20 for type 2, and 2000 / 8000 = 25 for
            // type 1.
            case R.id.header_right_image_button:
                double prixAchatPourLAffichage;
                prixAchatPourLAffichage = (mTypeFinacement == 1) ? prixAchat - apport : prixAchat;
                if (!mIsEnPourcentage) {
                    double temp = (apport / prixAchatPourLAffichage) * 100;
                    textFieldApport.setText(ToolKit.formatNumberTo3(temp));
                    temp=  (mCoutTotalSansAssurance  / prixAchatPourLAffichage) *100;
                    textFieldCoutTotal.setText(ToolKit.formatNumberTo3(temp));
                    btnEuro.setImageResource(R.drawable.btn_pourcentage_expert);

                } else {
                    textFieldApport.setText(ToolKit.formatNumberTo3(apport));
                    btnEuro.setImageResource(R.drawable.btn_euro);
                    textFieldCoutTotal.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
                }
                // The mode is flipped after the fields are written, and the adapter is rebuilt so
                // the paliers use the new mode.
                mIsEnPourcentage = !mIsEnPourcentage;
                mAdapter = new HorizontalListViewAdapter(this, R.layout.paliers_horizontal_list_item, R.id.date, arrayOfPaliers, mTypeFinacement,
                        apport, prixAchatPourLAffichage, Double.parseDouble(mSelectedSimulation.getTvaLoyer()), mIsEnPourcentage, mFctId, mPeriodicite, this);

                horizontalListView.setAdapter(mAdapter);

                break;

            case R.id.sp_periodicite:
                Bundle args = new Bundle();
                args.putInt("BUNDLE_ID", 260);
                // Dialog 260 reports the chosen periodicity through
                // onButtonOkClicked_DialogMensuelle.
                Utils.showDialog(getSupportFragmentManager(), args).setDialogMensuelleListener(this);
                break;
            case R.id.btn_expert:
                resetPaliers();
                break;


            default:
                // The simulation is updated before the parent handles any other click.
                updateSimulation();
                super.onClick(v);
                break;
        }

    }

    private void updateSimulation() {

        // The payment without insurance is saved before calculDesAssurancesPaliers adds the
        // insurance into the insured payment.
        for (int index = 0; index < arrayOfPaliers.size(); index++) {
            arrayOfPaliers.get(index).setMensualitePalierSsAssu(arrayOfPaliers.get(index).getMensualitePalier());
        }
        mSelectedSimulation.setMensualitePalier(arrayOfPaliers);
        mSelectedSimulation.setPaliers(arrayOfPaliers);
        // This also recomputes both totals, so the costs stored just below include the palier
        // insurance.
        calculDesAssurancesPaliers();
        mSelectedSimulation.setmCout(mCoutTotal);
        mSelectedSimulation.setmCoutSsAss(mCoutTotalSansAssurance);
        double price = mTypeFinacement == 1 ? prixAchat - apport : prixAchat;
        mSelectedSimulation.setMontantFinance(price);

        mSelectedSimulation.setTarificationDureeMin(getTarficationDureeMin(mFctId));
        mSelectedSimulation.setTarificationDureeMax(getTarficationDureeMax(mFctId));
        // Stores mTicaReel as last set by calculTicaReel.
        mSelectedSimulation.setmTicaReel(mTicaReel);

    }

    /**
     * Cette méthode permet de calculer la mensualité totale des prestatations en tenant compte des paliers
     */

    private void calculDesAssurancesPaliers() {

         mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
        mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());
        // The premium inputs do not depend on the palier, so the same amount is added to every
        // palier, the apport palier included; the total cost is then recomputed from the insured
        // payments.
        for (int j = 0; j < arrayOfPaliers.size(); j++) {
            Palier p = arrayOfPaliers.get(j);
            double PrestationAdp = calculDesPrestations_ADP(prixAchat - apport, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);
            double calculRestePrestations = calculRestePrestations(prixAchat, prixAchat - apport, mDuree, mAssurance, tarificationAgeMoisBateau);

            /*
           Intégration des deux
           */
            p.setMensualitePalierAvecAssurance(p.getMensualitePalier() + PrestationAdp + calculRestePrestations);
        }
        calculCoutTotal();
    }

    @Override
    public void onButtonOkClicked_DialogDateConstruction(int id, String date) {
        // After the parent handles the date, the list is rebuilt so the palier dates are chained
        // again.
        super.onButtonOkClicked_DialogDateConstruction(id, date);
        loadEcheancier();
    }

    /**
     * Recalcul de l'échéance du dernier palier et ajustement des autres paliers
     */
    private void calulerDernierPalier() {

        // Solves the payment of the last palier from the durations and payments of the computed
        // paliers, the rate and the borrowed amount. It then spreads the pending maître deltas.
        // Every palier's payment is rounded to cents as its expert payment. All delta flags and
        // deltas are cleared at the end.
        if (mNombrePalier > 0) {

            double CMN;
            double echanceSi_Linéaire;
            double mTAUX,
                    aDi = 0,
                    bDi = 0;


            int i;
            // Avec un apport (hors type 1), la 1ere échéance n'est pas une mensualité linéaire
            i = (mTypeFinacement != 1 && apport > 0) ? 1 : 0;

            ArrayList<Integer> listDureeCumul = new ArrayList<>();
            ArrayList<Double> listEchanceMens = new ArrayList<>();
            int dureeTotale = 0;
            // Durations and payments are collected from the first computed palier on, with their
            // total duration.
            for ( int j = i; j < mNombrePalier; j++) {
                Palier p = arrayOfPaliers.get(j);
                listDureeCumul.add(p.getDureePalier());
                listEchanceMens.add(p.getMensualitePalier());
                dureeTotale += p.getDureePalier();
            }
            mTAUX = mTaux;
            CMN = mMontantEmprunte;
            echanceSi_Linéaire = Calculs.calculPaliers(listDureeCumul, listEchanceMens, mTAUX, CMN, dureeTotale, mNombrePalier - i);

            arrayOfPaliers.get(mNombrePalier - 1).setMensualitePalier(echanceSi_Linéaire);
            // The sums are built only for a positive solved payment; otherwise they stay 0.
            if (echanceSi_Linéaire > 0) {
                int dureeCumulee = 0;
                for (Palier p : arrayOfPaliers) {

                    int isEsclave = !p.isSelectedPalierFixe() ? 1 : 0; // variable utile pour savoir s' il s'agit bien d'un palier esclave
                    int isMaitre = !p.isSelectedPalierDelta() ? 1 : 0;
                    double delta_Ei_HT_PalierMaitre = p.getDeltaEcheanceMaitre();
                    int dureePalier = p.getDureePalier();
                    dureeCumulee += dureePalier;

                    double tauxPeriodique = mTAUX / (100 * mPeriodicite);
                    // Growth over the periods after this palier times its annuity factor, with the
                    // yearly percentage turned into a periodic fraction.
                    double coefficient = Math.pow(1 + tauxPeriodique, dureeTotale - dureeCumulee) * ((Math.pow(1 + tauxPeriodique, dureePalier) - 1) / tauxPeriodique);

                    // isMaitre is 1 for paliers not flagged delta, whose deltas go into bDi;
                    // paliers flagged delta and not fixed add their coefficient to aDi.
                    bDi += isMaitre * delta_Ei_HT_PalierMaitre * coefficient;

                    if (isMaitre == 0) {
                        aDi += isEsclave * coefficient;
                    }
                }
            }
            double deltaEcheance = -(bDi) / (aDi);
            for (i = 0; i < arrayOfPaliers.size(); i++) {
                Palier p = arrayOfPaliers.get(i);
                boolean isEsclave = !p.isSelectedPalierFixe(); // variable utile pour savoir s' il s'agit bien d'un palier esclave
                boolean isMaitre = !p.isSelectedPalierDelta();
                double delta_Ei_HT_PalierMaitre = p.getDeltaEcheanceMaitre();
                double mensualite = p.getMensualitePalier();

                // Not flagged delta and not fixed: own delta added. Flagged delta and fixed:
                // payment only rounded. Flagged delta and not fixed: common delta −bDi / aDi
                // added. Not flagged delta but fixed: untouched.
                if (isMaitre && isEsclave) {
                    p.setEcheanceExpert(ToolKit.roundD(mensualite + delta_Ei_HT_PalierMaitre, 2));
                    p.setMensualitePalier(p.getEcheanceExpert()); // mensualité = echance expert

                } else if (!isMaitre && !isEsclave) {
                    p.setEcheanceExpert(ToolKit.roundD(mensualite, 2));
                    p.setMensualitePalier(p.getEcheanceExpert()); // mensualité = echance expert

                } else if (!isMaitre && isEsclave) {
                    p.setEcheanceExpert(ToolKit.roundD(mensualite + deltaEcheance, 2));
                    p.setMensualitePalier(p.getEcheanceExpert()); // mensualité = echance expert

                }


                p.setSelectedPalierDelta(false);
                p.setDeltaEcheanceMaitre(0);

            }


            mAdapter.notifyDataSetChanged();

            mAdapter.getMaxEcheance();
            mAdapter.notifyDataSetChanged();

        } else {
            Toast.makeText(this, "Veuillez saisir le nombre de paliers (entre 3 et 30)", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onButtonOkClicked_DialogMensuelle(String title, int which) {
        buttonPeriodicite.setText(title);


        // Choices 0 to 3 mean monthly, quarterly, half-yearly and yearly; the duration is
        // converted before the new periodicity is stored, since the conversion needs the old one.
        switch (which) {
            case 0:
                mDuree=getDureeEnPeriode(mDuree,mPeriodicite,12);
                mPeriodicite=12;
                break;
            case 1:
                mDuree=getDureeEnPeriode(mDuree,mPeriodicite,4);
                mPeriodicite=4;
                break;
            case 2:
                mDuree=getDureeEnPeriode(mDuree,mPeriodicite,2);
                mPeriodicite=2;
                break;
            case 3:
                mDuree=getDureeEnPeriode(mDuree,mPeriodicite,1);
                mPeriodicite=1;
                break;

        }
        textFieldDuree.setText(mDuree + "");

        // The rate, the linear payment and the paliers all depend on the periodicity, so they are
        // recomputed in this order.
        refreshTNA();
        calculVariablesUtiles();
        loadEcheancier();


    }

    /**
     * Converts a number of periods with an integer factor: 12 quarters to monthly gives 36, and 37
     * months to quarterly gives 12, the remainder being dropped.
     */
    private int getDureeEnPeriode(int dureeMois,int nPeriodeActuel,int nPeriodeNew) {
        if (nPeriodeNew>nPeriodeActuel) {
            int nfacteur=nPeriodeNew/nPeriodeActuel;
             return dureeMois*nfacteur;

        }
        else if (nPeriodeNew<nPeriodeActuel) {
            int nfacteur = nPeriodeActuel/nPeriodeNew;
            return dureeMois/nfacteur;

        }
        return dureeMois;

    }

    /**
     * Recalculer pour chaque echéance hors 1ere échéance (si apport) sans tenir compte du coeffecient
     *
     *
     */

    private void recalculerLesEcheancesSuiteChangementDureePalier() {
        // Recomputes the linear payment and gives it to every computed palier, leaving the apport
        // palier as it is.
        calculVariablesUtiles();
        int i = (mTypeFinacement != 1 && apport > 0) ? 1 : 0;

        for (; i < mNombrePalier; i++) {
            Palier p = arrayOfPaliers.get(i);
            p.setMensualitePalier(mEcheance_Lineaire_TTC);
            p.setMensualitePalierHT(mEcheance_Lineaire_HT);
        }
    }

    /**
     * Ajustage Premier palier
     */
    @Override
    public void calculPremierPalier() {

        /**
         * Avec un apport (hors type 1), on démarre à l'indice 1, sinon à l'indice 0
         */
        int ifirstIndice= (mTypeFinacement != 1 && apport > 0) ? 1 : 0;

        // Dossier fees are set to zero, and a toast says so, before the linear payment is
        // recomputed.
        mFraisDossier =0;
        Toast.makeText(this, getString(R.string.frais_dossier_remis_0), Toast.LENGTH_SHORT).show();
        // The old objects survive in the snapshot because loadEcheancier creates new paliers.
        arrayOfPaliersAvantChangementTaux = (ArrayList<Palier>) arrayOfPaliers.clone();

        calculVariablesUtiles();

        loadEcheancier();
        recalculerCRD_Decompte(arrayOfPaliers, mTaux);
        calculerCoefficientPalier();
        // The first computed palier becomes maître with its old duration; the paliers after it
        // also get their old durations back before CRD and coefficients are refreshed.
        Palier pAncien = arrayOfPaliersAvantChangementTaux.get(ifirstIndice);
        Palier p = arrayOfPaliers.get(ifirstIndice);

        p.setMaitre(true);
        p.setDeltaEcheanceMaitre(0);
        p.setDeltaEcheanceEsclave(0);

        p.setDureePalier(pAncien.getDureePalier());

        for (int i = ifirstIndice+1; i < arrayOfPaliers.size(); i++) {
            Palier pAnciens = arrayOfPaliersAvantChangementTaux.get(i);
            Palier pc = arrayOfPaliers.get(i);
            pc.setDureePalier(pAnciens.getDureePalier());
        }

        refreshCRD_DECOMPTE_COEFFICIENT();

        // The first computed palier is fixed only after the refresh, so it keeps its payment in
        // the distribution below.
        arrayOfPaliers.get(ifirstIndice).setSelectedPalierFixe(true);


        for (int i =ifirstIndice; i < arrayOfPaliers.size() - 1; i++) {
            Palier pAnciens = arrayOfPaliersAvantChangementTaux.get(i);
            Palier pc = arrayOfPaliers.get(i);

            // For a maître palier before the last, the delta is old HT minus new HT, and its old
            // TTC payment is restored and flagged delta.
            if (pc.isMaitre()) {
                boolean isP_Maitre = (pc.isMaitre());
                int pMaitre = isP_Maitre ? 1 : 0;
                double deltaEcheance_i_HT = (pAnciens.getMensualitePalier() / (1 + Double.parseDouble(mSelectedSimulation.getTvaLoyer()) / 100)) - (pc.getMensualitePalier() / (1 + Double.parseDouble(mSelectedSimulation.getTvaLoyer()) / 100));

                pc.setDeltaEcheanceMaitre(pMaitre * deltaEcheance_i_HT);
                pc.setMensualitePalier(pAnciens.getMensualitePalier()); // mensualité = echance expert
                pc.setSelectedPalierDelta(true);

            }

        }

        // Offsets the deltas on the other paliers, then refreshes the adapter's maximum payment
        // and the list.
        recalculerNouvellesEcheancesPalier(-1);

        mAdapter.getMaxEcheance();
        mAdapter.notifyDataSetChanged();


    }

    @Override
    public void calculTicaReel() {
        // For other types the real rate is computed from the paliers, with the first rent equal to
        // apport minus deposit; type 1 takes the nominal rate and leaves the field unchanged.
        if (mTypeFinacement != 1) {
            mTicaReel = prepareCalculTicaReelForPaliers(mTvaLoyer, mFraisDossier, apport - mDG, mTvaAchat, mVR, mDG, mPeriodicite, mTaux, arrayOfPaliers, true);
            mEtTicaReel.setText(ToolKit.formatNumberTo3(mTicaReel));
        }
        else mTicaReel=mTaux;
    }

    @Override
    public void calculDernierPalier() {
    }




    /**
     * Recalcul CMN
     *
     * @param pCMN
     * @param pM
     * @param pTaux
     * @param pPenalite
     * @param pTva
     * @return CRD
     */
    public static double calculCRD_i_Decompte(double pCMN, double pM, double pTaux, double pPenalite, double pTva) {
        // Takes tax out of the amount with pTva as a fraction, subtracts pM, then divides by 1 +
        // penalty + the monthly rate fraction times 4/3.
        double pTauxM = pTaux / 100;
        double Rx = pCMN / (1 + pTva);
        double y = 4.0 / 3;
        double R = pPenalite + 1 + (pTauxM * y);
        return (Rx - pM) / R;

    }

    /**
     * Calcul Decompte
     *
     * @param pCMN_i
     * @param pTaux
     * @param pPenalite
     * @param pDG
     * @param pTva
     * @return Decompte
     */
    public static double calculDecompte_i(double pCMN_i, double pTaux, double pPenalite, double pDG, double pTva) {
        // Décompte = (CRD × (1 + penalty + rate / 100 × 4/3) + deposit) × (1 + tax); CRD 10000,
        // rate 0.5, penalty 0.01, no deposit, tax 0.2 gives 10166.67 × 1.2 = 12200.
        double pTauxMensuel = pTaux / 100;
        double y = 4.0 / 3;
        double A = pPenalite + 1 + (pTauxMensuel * y);
        double B = pCMN_i * A + pDG;
        return B * (1 + pTva);
    }

    /**
     * Calcul Decompte FOR LOCATION
     *
     * @param pCRD_i
     * @param pTaux
     * @param pPenalite
     * @param pDG
     * @param pTva
     * @param pValeurResiduelle
     * @return
     */
    public static double calculDecompte_i_FOR_LOCATION(double pCRD_i, double pTaux, double pPenalite, double pDG, double pTva, double pValeurResiduelle) {
        // Same as calculDecompte_i, with the residual value added after tax.
        double A = pPenalite + 1 + ((pTaux / 100) * (4.0 / 3));
        double B = pCRD_i * A + pDG;
        double C=B * (1 + pTva) + pValeurResiduelle;
        return C;
    }


}
