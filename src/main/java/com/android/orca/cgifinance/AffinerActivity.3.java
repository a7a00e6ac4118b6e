package com.android.orca.cgifinance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.widget.MyDialogFragment;

public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener,
		MyDialogFragment.DialogMensuelleListener,
		MyDialogFragment.EntretienMoteurPeriodValidationPopupListener{

    private Button btnExpertAffiner;
    private Button btnValider;
	protected EditText mEtTEP;

	private Button mBtnPeriodicite;
	private EditText mEtApport;
	protected EditText mEtCoutAvecAssu;
	protected EditText mEtCoutSsAssu;
	protected EditText mEtFraisDossier;
	private EditText mEtLoyer1;
	protected EditText mEtMontantAvecAssu;
	protected EditText mEtMontantSsAssu;
	private EditText mEtNbrePeriode;
	protected EditText mEtPourcentageCoutAvecAssu;
	protected EditText mEtPourcentageCoutSsAssu;
	private EditText mEtPrixTTC;
	private EditText mEtQuotiteAdp1;
	private EditText mEtQuotiteAdp2;
	private EditText mEtTauxPenalite;
	private EditText mEtTica;
	private EditText mEtTicaMod;
	protected EditText mEtTicaReel;
	private EditText mEtTvaLoyers;
	private EditText mEtTvaPrix;
	private EditText mEtVR;
	private EditText mEtValeurAssuree;
	private TextView mTvApport;
	private TextView mTvMontAssu;
	private TextView mTvMontSsAssu;

	protected CheckBox buttonFraisHypotheque0;
	private TextView mtvEuro;
	private EditText textFieldVP;
	private EditText mEtDg;

	private RelativeLayout mLlValeurAssuree;
	private RelativeLayout mLlFrais;
	protected LinearLayout mLlDecompte;
	private RelativeLayout mLlTica;
	private RelativeLayout mLlTicaMod;
	RelativeLayout tvPalierLayout;
	private TextView mTvVr;

	protected LinearLayout mLlResultat;


    private boolean mIsDemande;

    protected double mFraisHypotheque;


    boolean financeTypeCreditBallon=false;
    EditText palierEditext;
    private double palierPourc;
    TextView palierTextView;
    RelativeLayout palierRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView();

        mIsDemande = false;

		((TextView) findViewById(R.id.tv_header)).setText(R.string.affiner);
		mTvApport = (TextView) findViewById(R.id.tv_apport);


        mBtnPeriodicite = (Button) findViewById(R.id.sp_mensuelle);


		mEtPrixTTC = (EditText) findViewById(R.id.pa_ttc);
		mEtApport = (EditText) findViewById(R.id.apport);
		mtvEuro = (TextView) findViewById(R.id.tv_euro);
		mEtTica = (EditText) findViewById(R.id.tica);
		mEtVR = (EditText) findViewById(R.id.vr);
		mEtTicaMod = (EditText) findViewById(R.id.tica_mod);
		mEtTicaReel = (EditText) findViewById(R.id.tica_reel);
		mEtTvaPrix = (EditText) findViewById(R.id.tva_pa_ttc_loc_assrance);
		mEtQuotiteAdp1 = (EditText) findViewById(R.id.quodite_adp_1);

		mEtNbrePeriode = (EditText) findViewById(R.id.nombre_periode);

		mEtLoyer1 = (EditText) findViewById(R.id.premier_loyer);
		mEtDg = (EditText) findViewById(R.id.dg);
		mEtValeurAssuree = (EditText) findViewById(R.id.valeur_assuree);
		mEtFraisDossier = (EditText) findViewById(R.id.frais_dossier);
		mEtTvaLoyers = (EditText) findViewById(R.id.tva_loyers);
		mEtQuotiteAdp2 = (EditText) findViewById(R.id.quotite_adp_2);

		mEtMontantSsAssu = (EditText) findViewById(R.id.et_montant_mensuel_sans_ass);
		mEtMontantAvecAssu = (EditText) findViewById(R.id.et_montant_mensuel_avec_ass);

		mEtCoutSsAssu = (EditText) findViewById(R.id.cout_total_sans_ass);
		mEtCoutAvecAssu = (EditText) findViewById(R.id.cout_total_avec_assurences);
		mEtPourcentageCoutAvecAssu = (EditText) findViewById(R.id.et_pourcent_cout_total);
		mEtPourcentageCoutSsAssu = (EditText) findViewById(R.id.et_pourcent_cout_total_sans);

        mSpMois = (Button) findViewById(R.id.sp_mois);

		mEtDecompte = (EditText) findViewById(R.id.et_decompte);
		mLlDecompte = (LinearLayout) findViewById(R.id.ll_decompte);

		mEtTauxPenalite = (EditText)  findViewById(R.id.taux_penalite);
		mLlValeurAssuree = (RelativeLayout)  findViewById(R.id.ll_valeur_assuree);
		mLlFrais = (RelativeLayout) findViewById(R.id.ll_frais);
		mLlTica = (RelativeLayout) findViewById(R.id.ll_tica);
		mLlTicaMod = (RelativeLayout) findViewById(R.id.ll_tica_mod);

		mTvVr = (TextView) findViewById(R.id.tv_vr);
		textFieldVP = (EditText) findViewById(R.id.vp);
		mTvMontAssu = (TextView) findViewById(R.id.tv_mont_assu);
		mTvMontSsAssu = (TextView) findViewById(R.id.tv_mont_ss_assu);

		mTvNiveauPrix = (TextView) findViewById(R.id.tv_niveau);

		mLlResultat = (LinearLayout) findViewById(R.id.ll_resultat);

		mEtTEP = (EditText) findViewById(R.id.tep_loc);


		palierEditext=(EditText)findViewById(R.id.Etpalier);
		palierTextView=(TextView)findViewById(R.id.tv_palier);
		palierRelativeLayout=(RelativeLayout)findViewById(R.id.palierRL);
		tvPalierLayout=(RelativeLayout)findViewById(R.id.tv_palier_layout);


		type_bo = getIntent().getStringExtra("BO_TYPE");

		// BO_TYPE must be present in the intent, since equals is called on it directly.
		if (type_bo.equals("BO_MARKETING"))
			findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
		
		findBtnFooter();

        btnExpertAffiner = (Button) findViewById(R.id.btn_affiner_expert);
        btnAffiner.setText(R.string.calculer);
        btnExpert.setText(R.string.mettre_a_0);
        btnExpertAffiner.setVisibility(View.VISIBLE);
        btnExpertAffiner.setOnClickListener(this);


		mEtApport.setOnFocusChangeListener(mListener);
		mEtPrixTTC.setOnFocusChangeListener(mListener);
		mEtNbrePeriode.setOnFocusChangeListener(mListener);
		mEtTica.setOnFocusChangeListener(mListener);
		mEtTicaMod.setOnFocusChangeListener(mListener);
		mEtFraisDossier.setOnFocusChangeListener(mListener);
		mEtQuotiteAdp1.setOnFocusChangeListener(mListener);
		mEtQuotiteAdp2.setOnFocusChangeListener(mListener);
		mEtTauxPenalite.setOnFocusChangeListener(mListener);
		mEtTEP.setOnFocusChangeListener(mListener);



		mEtTauxPenalite.setOnEditorActionListener(mOnEditorActionListener);
		mEtApport.setOnEditorActionListener(mOnEditorActionListener);
		mEtPrixTTC.setOnEditorActionListener(mOnEditorActionListener);
		mEtNbrePeriode.setOnEditorActionListener(mOnEditorActionListener);
		mEtTica.setOnEditorActionListener(mOnEditorActionListener);
		mEtTicaMod.setOnEditorActionListener(mOnEditorActionListener);
		mEtFraisDossier.setOnEditorActionListener(mOnEditorActionListener);
		mEtQuotiteAdp1.setOnEditorActionListener(mOnEditorActionListener);
		mEtQuotiteAdp2.setOnEditorActionListener(mOnEditorActionListener);
		mEtTEP.setOnEditorActionListener(mOnEditorActionListener);


        mSpMois.setOnClickListener(this);


		// These fields are tested through premier_loyer only; a layout chosen by setView that
		// lacks it skips all six.
		if (mEtLoyer1 != null){
			mEtLoyer1.setOnFocusChangeListener(mListener);
			mEtDg.setOnFocusChangeListener(mListener);
			mEtValeurAssuree.setOnFocusChangeListener(mListener);
			mEtVR.setOnFocusChangeListener(mListener);
			mEtTvaLoyers.setOnFocusChangeListener(mListener);
			mEtTvaPrix.setOnFocusChangeListener(mListener);


			mEtLoyer1.setOnEditorActionListener(mOnEditorActionListener);
			mEtDg.setOnEditorActionListener(mOnEditorActionListener);
			mEtValeurAssuree.setOnEditorActionListener(mOnEditorActionListener);
			mEtVR.setOnEditorActionListener(mOnEditorActionListener);
			mEtTvaLoyers.setOnEditorActionListener(mOnEditorActionListener);
			mEtTvaPrix.setOnEditorActionListener(mOnEditorActionListener);
		}
		// The palier field exists only in some layouts.
		if (palierEditext != null)
		{
			palierEditext.setOnFocusChangeListener(mListener);
			palierEditext.setOnEditorActionListener(mOnEditorActionListener);
		}

		mBtnPeriodicite.setOnClickListener(this);

        // get simulation passed with the intent
        mSimulation = (SimulationResultat) getIntent().getSerializableExtra("simulation");
        achatBateauTypeBN = mSimulation.getEtatVehicule().equals("BN");
        bateauMoteurTypeMoteur = mSimulation.getTypeVehicule().equals("BM");
        mServicesOptionnelsArray = mSimulation.getmServicesOptionnelsArray();
        mPrestationToShowArray = mSimulation.getmPrestationToShowArray();
        typeLivraison = mSimulation.getLivraison();
        typeNavigation = mSimulation.getNavigation();
        try {
            // If the simulation's periodicity is not a number, tarificationPeriodicite keeps its
            // previous value.
            tarificationPeriodicite = Integer.parseInt(mSimulation.getPeriodicite());
        }catch (Exception e)
        {

        }
        tarificationIsCoemprunteur = mSimulation.isCoemprunteur();
        tarificationADP_Coemprunteur_Selected = mSimulation.getTarificationADPCoemprunteurSelected();
        tarificationADP_emprunteur_Selected = mSimulation.getTarificationADPEmprunteurSelected();
        mCurrentBareme = mSimulation.getmSelectedBareme();
        mTypeFinacement = mSimulation.getTypeFinancement();

        mFromDemande = getIntent().getBooleanExtra("from_demande", false);
        // In demande mode btnExpertAffiner is rebound to the second footer's button before
        // initView runs, so the loan-ballon visibility rule and disableBtn act on that button.
        if(mFromDemande) {
            btnExpertAffiner = (Button) findViewById(R.id.btn_affiner_expert2);
            findViewById(R.id.ll_footer_1).setVisibility(View.GONE);
            findViewById(R.id.ll_footer_2).setVisibility(View.VISIBLE);

            Button btnCalculer = (Button) findViewById(R.id.btn_calculer);
            btnValider = (Button) findViewById(R.id.btn_valider);
            Button btnZero = (Button) findViewById(R.id.btn_zero);

            btnCalculer.setOnClickListener(this);
            btnValider.setOnClickListener(this);
            btnZero.setOnClickListener(this);
            btnExpertAffiner.setOnClickListener(this);
            // Demande mode never shows the decompte.
            mLlDecompte.setVisibility(View.GONE);
        }

        // Types 1 and 8 skip initView entirely, so they keep the layout's default visibility and
        // periodicity.
        if(mTypeFinacement !=1 && mTypeFinacement !=8)
            initView();
        // Reset last so the first onResume reloads the simulation.
        sendMailButtonClicked=false;


	}

    protected void initView() {
		if(mFctId != 3) {
			mBtnTaux.setVisibility(View.GONE);
			mBtnIntervention.setVisibility(View.VISIBLE);

			mLlFrais.setVisibility(View.INVISIBLE);
			mLlTica.setVisibility(View.INVISIBLE);
			mLlTicaMod.setVisibility(View.INVISIBLE);

			findViewById(R.id.ll_decompte).setVisibility(View.GONE);
		}
		else
			if(!type_bo.equals("BO_MARKETING")){
				mBtnTaux.setVisibility(View.VISIBLE);
				mBtnIntervention.setVisibility(View.GONE);
			}


        String typeFinStr = getString(R.string.credit);

        switch (mTypeFinacement) {
            case 1:
                break;
            case 2:
                typeFinStr = "LOA";
                break;
            case 3:
                typeFinStr = "Locassurance";
                break;
            case 7:
                typeFinStr = getString(R.string.loa_ballon);
                mBtnTaux.setVisibility(View.INVISIBLE);
                // Type 7 hides the expert button unless its label reads "Tarifer".
                if(!btnExpertAffiner.getText().equals("Tarifer"))
                    btnExpertAffiner.setVisibility(View.INVISIBLE);
                break;
            case 8:
                typeFinStr = getString(R.string.credit_assurance);
                break;
            default:
                break;

        }

		
		mTvTypeFinancement.setText(getString(R.string.produit_financier) + " " + typeFinStr);
			


		
		// Locassurance is fixed at periodicity 12; tarificationPeriodicite is kept in step so
		// tariffing uses the same value.
		if (mTypeFinacement == 3 )
		{

			mBtnPeriodicite.setEnabled(false);
            mPeriodicite = 12;
            tarificationPeriodicite = mPeriodicite;
		}

		
		if (mTypeFinacement == 3 )
			mEtValeurAssuree.setEnabled(true);
		else 
			if (mTypeFinacement == 2 )
			{
				mEtValeurAssuree.setEnabled(false);
				mLlValeurAssuree.setVisibility(View.INVISIBLE);
			}
		
		// Runs last so it sees the periodicity forced above.
		loadCalculParameters();
	}

    /**
     * Called before any findViewById, so a subclass can swap the layout; every id looked up
     * afterwards must exist in it or be null-checked.
     */
    protected void setView() {
		setContentView(R.layout.activity_affiner_locassurance);
	}

	/**
	 * Runs when a field loses focus or its editor action fires. The typed value is kept, but TEP
	 * is always cleared.
	 */
	private void performInputDoneAction(TextView v) {
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		mEtTEP.setText("");

		// An emptied field becomes "0.0" so later parsing always has a number.
		if (v.getText().length() == 0)
			v.setText("0.0");

		// Any edit except the penalty rate invalidates the last result: results and the decompte
		// are hidden and export buttons stay disabled until the next calculation.
		if (v.getId() != R.id.taux_penalite) {
            if (mEtTicaReel != null)
                mEtTicaReel.setText("");
            mLlResultat.setVisibility(View.INVISIBLE);
            mLlDecompte.setVisibility(View.GONE);
            mSpMois.setText(R.string.xeme_mois);
            mEtDecompte.setText("");
            disableBtn(false);
		}

		// The palier percentage is converted to an amount on the purchase price: 20 % of 15000
		// gives 3000.
		if(financeTypeCreditBallon)
		{
			palierPourc=ToolKit.formatStringToDouble(palierEditext.getText().toString());
			double tpall=(palierPourc*prixAchat)/100;
			palierTextView.setText(ToolKit.formatNumberTo3(tpall)+" "+getString(R.string.euro));
			palierEditext.setText(ToolKit.formatNumberTo3(palierPourc));
		}

        // Mortgage fees depend on price and down payment, so they are recomputed only when one of
        // those fields is edited. They are based on the borrowed amount, prixAchat - apport, and
        // are 0 when the box is unchecked or absent.
        if ((v.getId() == R.id.pa_ttc || v.getId() == R.id.apport)) {
            if(buttonFraisHypotheque0 != null && buttonFraisHypotheque0.isChecked())
                mFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - apport, mDuree);
            else
                mFraisHypotheque = 0;


            if(buttonFraisHypotheque0 != null)
                buttonFraisHypotheque0.setText(ToolKit.formatNumberTo3(mFraisHypotheque) + " " + getString(R.string.euro));

        }

	}

	@Override
	protected void onResume() {
		super.onResume();
		running_activity = this;

        // While the mail flow is running, the selected simulation is not reloaded, so the shown
        // figures stay as they were sent.
        if(!sendMailButtonClicked)
		updateSelectedSimulation();

	}

	@Override
	protected void reloadAfterNiveau() {
		double delta = getDeltaTnaNiveauPrix(mNiveauPrix);
		double duree = 0;
		// duree counts months for mPeriodicite 1, 2, 4 or 12: mDuree 5 gives 60, 30, 15 or 5. Any
		// other value leaves it at 0; case 12 reaches default, which only breaks.
		switch (mPeriodicite) {
		case 1:
			duree = mDuree*12;
			break;
		case 2:
			duree = mDuree*6;
			break;
		case 4:
			duree = mDuree*3;
			break;
		case 12:
			duree = mDuree;
			
		default:
			break;
		}
		mTNA = getTnaNiveauPrix(delta, (int) duree);
		
		mEtTica.setText(ToolKit.formatNumberTo3(mTNA));
		if (mEtTicaReel != null)
			mEtTicaReel.setText("");
		mEtTicaMod.setText(ToolKit.formatNumberTo3(mTNA));
		mLlResultat.setVisibility(View.INVISIBLE);
        mLlDecompte.setVisibility(View.GONE);
        mSpMois.setText(R.string.xeme_mois);
        mEtDecompte.setText("");
        disableBtn(false);
		
		mEtTEP.setText("");
	}

	/**
	 * Enables or disables the actions that need a fresh result. btnValider exists only in demande
	 * mode.
	 */
	protected void disableBtn(boolean b) {
		btnEmail.setEnabled(b);
		btnImprimer.setEnabled(b);
		btnExpertAffiner.setEnabled(b);
		btnSave.setEnabled(b);
		mBtnIntervention.setEnabled(b);
		mBtnTaux.setEnabled(b);
        if(btnValider != null)
            btnValider.setEnabled(b);
	}

}
