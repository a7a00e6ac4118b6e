/*
 * Computes the capital a client can finance from a duration, a monthly payment and an optional
 * down payment, for one of four financing types chosen with mutually exclusive checkboxes. Each
 * checkbox click, and each resume, reloads into mCurrentBareme the rate scale that matches the
 * checked type, and for type 3 rebuilds the optional service list with product "004" preselected.
 * For the locassurance and LOA types, a dialog collects navigation and delivery choices and writes
 * them into mTvNavigation and mTvLivraison, and calculerTVA later turns those texts into VAT
 * rates. The calculate button runs calculerInconnu, which reads the fields, derives a rate, and
 * writes the rate and the resulting capital into the result panel.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.LnkProduitTarifications;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.android.orca.cgifinance.widget.MyDialogFragment.DialogLocassuranceLoaListener;
import com.android.orca.cgifinance.widget.MyDialogFragment.DialogWheelViewListener;

import java.util.ArrayList;

public class CalculCapitalActivity extends MotherCalculActivity implements
		OnClickListener, DialogLocassuranceLoaListener,
        DialogWheelViewListener {

    /**
     * Built in onCreate and shared by the duree, apport and echeance fields, so a single switch on
     * the view id handles all three.
     */
    protected View.OnFocusChangeListener mFocusChangeListner;

	protected TextView tvTitle;
	protected EditText etCapital, etDuree, etApport, etEcheance, etTaux;
	protected LinearLayout mLlResultat;
	protected CheckBox mCBlocassurance, mCBloa, mCBcredit, mCBcreditAssurance;
    /**
     * Passed unchanged as the last argument of every Calculs.getCapital call in calculerInconnu.
     */
    protected int mReport = 30;
	protected TextView mTvNavigation, mTvLivraison;
    /**
     * Holds the calculTna result from the latest calculation; getTna combines it with the duration
     * to give the rate shown in etTaux.
     */
    protected double mDeltaTna;
    /**
     * Set only by showdialogLocassuranceLoa, so it must have been shown before a wheel result
     * arrives, because onButtonOkClicked_DialogWheelViewListener dereferences it.
     */
    private MyDialogFragment mDialogLocassuranceLoa;

    /**
     * Shared by the duree, echeance and apport fields; only the Done action is handled.
     */
    protected TextView.OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // fermeture du clavier soft
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // An empty field is filled with "0.0". For duree, Integer.parseInt("0.0") then
                // throws in calculerInconnu, and the catch shows the same toast as for a missing
                // duration.
                if (v.getText().length() == 0) {
                    v.setText("0.0");
                }

                // fermeture du résultat
                mLlResultat.setVisibility(View.INVISIBLE);

                // Returning true consumes the Done action; any other action returns false so the
                // system handling still runs.
                return true;

            } else {
                return false;
            }
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calcul_capital);

        // The listener only reads the view fields when a focus change fires, which happens after
        // setupView has assigned them.
        mFocusChangeListner = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {

                    // On both gaining and losing focus, the navigation/delivery dialog is reopened
                    // while no delivery text is set and locassurance or LOA is checked.
                    case R.id.et_duree:

                        // if no livraison
                        if (mTvLivraison.getText().length() == 0) {

                            if (mCBlocassurance.isChecked() || mCBloa.isChecked()) {

                                showdialogLocassuranceLoa();
                            }
                        }

                        // On focus gain the text is cleared first, so the read below finds it
                        // empty and writes nothing back; on focus loss the typed duration is
                        // written back unchanged.
                        if (hasFocus) {

                            //efface le texte
                            etDuree.setText("");
                        }

                        // récupération du texte
                        final String duree = etDuree.getText().toString();

                        if (duree.length() > 0) {

                            // remise du texte dans champ
                            etDuree.setText(duree);
                        }
                        break;

                    case R.id.et_apport:

                        if (hasFocus) {

                            //efface le texte
                            etApport.setText("");
                        }

                        // récupération du texte
                        final String apport = etApport.getText().toString();

                        // Only on focus loss does text remain here, so the value is parsed and
                        // rewritten with three decimals, for example "1500" becoming the
                        // formatNumberTo3 form of 1500.0.
                        if (apport.length() > 0) {

                            // format du texte en nombre à 3 decimales
                            final double valeur = ToolKit.formatStringToDouble(apport);

                            // remise du texte format dans champ
                            etApport.setText(ToolKit.formatNumberTo3(valeur));
                        }
                        break;

                    case R.id.et_echeance:

                        if (hasFocus) {

                            //efface le texte
                            etEcheance.setText("");
                        }

                        // récupération du texte
                        final String echeance = etEcheance.getText().toString();

                        if (echeance.length() > 0) {

                            // format du texte en nombre à 3 decimales
                            final double valeurEcheance = ToolKit.formatStringToDouble(echeance);

                            // remise du texte format dans champ
                            etEcheance.setText(ToolKit.formatNumberTo3(valeurEcheance));
                        }
                        break;
                }
            }
        };

		// Must run before the listener registration below, because setupView assigns every field
		// those calls use.
		setupView();

		tvTitle.setText(R.string.calcul_capital);

        etDuree.setOnFocusChangeListener(mFocusChangeListner);
        etDuree.setOnEditorActionListener(mOnEditorActionListener);

        etEcheance.setOnFocusChangeListener(mFocusChangeListner);
        etApport.setOnFocusChangeListener(mFocusChangeListner);
        etEcheance.setOnEditorActionListener(mOnEditorActionListener);
        etApport.setOnEditorActionListener(mOnEditorActionListener);
	}

	protected void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_header);

		etCapital = (EditText) findViewById(R.id.et_capital);

		etDuree = (EditText) findViewById(R.id.et_duree);

		etApport = (EditText) findViewById(R.id.et_apport);

		etEcheance = (EditText) findViewById(R.id.et_echeance);


		etTaux = (EditText) findViewById(R.id.et_taux);

		mLlResultat = (LinearLayout) findViewById(R.id.ll_resultat);

		mCBlocassurance = (CheckBox) findViewById(R.id.locassurance);
		mCBloa = (CheckBox) findViewById(R.id.loa);
		mCBcredit = (CheckBox) findViewById(R.id.credit);

        mCBcreditAssurance = (CheckBox) findViewById(R.id.credit_assurance);

		mTvNavigation = (TextView) findViewById(R.id.navigation);
		mTvLivraison = (TextView) findViewById(R.id.livraison);

		final Button btnCalculer = (Button) findViewById(R.id.btn_calculer);
        btnCalculer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calculerInconnu();
            }
        });

		mCBlocassurance.setOnClickListener(this);
		mCBloa.setOnClickListener(this);
		mCBcredit.setOnClickListener(this);
        // findViewById returns null when the layout has no credit_assurance view, so every use of
        // this checkbox in the class is guarded.
        if (mCBcreditAssurance != null) {

            mCBcreditAssurance.setOnClickListener(this);
        }
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Rereading the scale on each resume keeps mCurrentBareme matched to the current checkbox
		// state.
		reloadBareme();
	}


	/**
	 * The first checked box, in the order locassurance, LOA, credit, credit assurance, sets
	 * mTypeFinacement to 3, 2, 1 or 8 and picks the scale name. If none is checked, nameBareme
	 * stays null and mTypeFinacement keeps its earlier value. Clearing mCurrentBareme first means
	 * that a failed lookup leaves it null, so calculerInconnu reports that no scale is available.
	 */
	protected void reloadBareme() {
        mCurrentBareme = null;

        String nameBareme = null;

        // recup bareme name selon type financment
        if (mCBlocassurance.isChecked()) {

            mTypeFinacement = 3;
            nameBareme = "locassurance_json";
        }
        else if (mCBloa.isChecked()) {

            mTypeFinacement = 2;
            nameBareme = "loa_json";
        }
        else if (mCBcredit.isChecked()) {

            mTypeFinacement = 1;
            nameBareme = "vac_json";
        }
        else if (mCBcreditAssurance != null) {

            if (mCBcreditAssurance.isChecked()) {

                mTypeFinacement = 8;
                nameBareme = "credit_assurance_plaisance_json";
            }
        }

		final ArrayList<Bareme> listBareme = Utils.getListBaremeMarche(
                this,
				mMarcheID,
                nameBareme,
                "null",
                "null",
                "null",
                -1,
                0,
                0);

		if (listBareme == null || listBareme.size() == 0) {

			// il ne faut pas avoir un bareme vide
			Toast.makeText(this, R.string.no_bareme, Toast.LENGTH_SHORT).show();
		}
		else {

			// Only the first scale returned is used.
			mCurrentBareme = listBareme.get(0);

			// charger les prestations
			loadPrestations();
		}
	}

	/**
	 * Charger la liste des prestations.
	 * 
	 */
	private void loadPrestations() {
		// Both lists are recreated on every load, so for any type other than 3 they stay empty.
		mServicesOptionnelsArray = new ArrayList<TblXmlProduit>();
		mPrestationToShowArray = new ArrayList<TblXmlProduit>();

		if (mTypeFinacement == 3) {

			final ArrayList<LnkProduitTarifications> arrayLnkProduitTarifications = mCurrentBareme
					.getLnkProduitTarifications();

			for (int i = 0; i < arrayLnkProduitTarifications.size(); i++) {

				final LnkProduitTarifications dbLinkSP = arrayLnkProduitTarifications
						.get(i);

				final TblXmlProduit p = dbLinkSP.getTblXmlProduit();
				mServicesOptionnelsArray.add(p);

				// unchecked with this activity
				p.setSelected(false);
				// Every product is reset to unselected and visible, so choices from an earlier
				// load do not carry over before "004" is selected.
				p.setHidden(false);

				// le produit de code 004 est coché par défaut
				if (p.getXmlProduitCode().equals("004")) {

                    p.setSelected(true);
                }
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Android toggles a checkbox before onClick runs. A box found checked was just ticked, so
		// the others are cleared; a box found unchecked was just unticked and is ticked again. One
		// type therefore always stays selected, as with radio buttons.
		final int id = v.getId();

		// desactiver les autres checkboxes en cliquant
		switch (id) {

			case R.id.locassurance:
				if (mCBlocassurance.isChecked()) {

					// activer la case clique
					mCBloa.setChecked(false);
					mCBcredit.setChecked(false);

                    if (mCBcreditAssurance != null) {

                        mCBcreditAssurance.setChecked(false);
                    }
				} else {

					mCBlocassurance.setChecked(true);
				}
				// Both leasing types open the navigation/delivery dialog; the dialog title depends
				// on which one is checked.
				showdialogLocassuranceLoa();
				break;

			case R.id.loa:
				if (mCBloa.isChecked()) {

					// activer la case clique
					mCBlocassurance.setChecked(false);
					mCBcredit.setChecked(false);

                    if (mCBcreditAssurance != null) {

                        mCBcreditAssurance.setChecked(false);
                    }
				} else {

					mCBloa.setChecked(true);
				}
				showdialogLocassuranceLoa();
				break;

			case R.id.credit_assurance:

                if (mCBcreditAssurance != null) {

                    if (mCBcreditAssurance.isChecked()) {

                        // activer la case clique
                        mCBlocassurance.setChecked(false);
                        mCBloa.setChecked(false);
                        mCBcredit.setChecked(false);
                    }
                    else {

                        mCBcreditAssurance.setChecked(true);
                    }
                }
				// The credit types clear both texts, so calculerTVA finds no match and leaves the
				// VAT rates at zero.
				mTvLivraison.setText("");
				mTvNavigation.setText("");
				break;
			case R.id.credit:
				if (mCBcredit.isChecked()) {

					// activer la case clique
					mCBlocassurance.setChecked(false);
					mCBloa.setChecked(false);

                    if (mCBcreditAssurance != null) {

                        mCBcreditAssurance.setChecked(false);
                    }
				} else {

					mCBcredit.setChecked(true);
				}
				mTvLivraison.setText("");
				mTvNavigation.setText("");
				break;
			default:
				break;
		}

		// The result panel is hidden before the scale is reloaded for the new type, so an old
		// result is never shown next to a new type.
		onCheckboxClicked(id);
		reloadBareme();
	}

    /**
     * Protected hook called on every checkbox click; it hides the result by default.
     */
    protected void onCheckboxClicked(final int id) {

        mLlResultat.setVisibility(View.INVISIBLE);
    }

	protected void showdialogLocassuranceLoa() {

		final Bundle dialogBundle = new Bundle();
		// The id 200 marks the navigation/delivery dialog; 210 and 220 below mark the navigation
		// and delivery wheels.
		dialogBundle.putInt("BUNDLE_ID", 200);
		if (mCBloa.isChecked())
			dialogBundle.putString("DIALOG_TITLE", getString(R.string.loa));
		else
			dialogBundle.putString("DIALOG_TITLE",
					getString(R.string.locassurance));

		final MyDialogFragment dialog = Utils.showDialog(
				getSupportFragmentManager(), dialogBundle);
		mDialogLocassuranceLoa = dialog;
		mDialogLocassuranceLoa.setDialogLocassuranceLoaListener(this);
	}

	@Override
	public void onSpNavigationClicked() {
		// chargement de la WheelView
		final Bundle dialogBundle = new Bundle();
		dialogBundle.putInt("BUNDLE_ID", 210);
		dialogBundle.putString("DIALOG_TITLE",
				getString(R.string.navigation));
		final MyDialogFragment dialog = Utils.showDialog(
				getSupportFragmentManager(), dialogBundle);
		dialog.setDialogWheelViewListener(this);
	}

	@Override
	public void onSpLivraisonClicked() {
		final Bundle dialogBundle = new Bundle();
		dialogBundle.putInt("BUNDLE_ID", 220);
		dialogBundle.putString("DIALOG_TITLE",
				getString(R.string.livraison));
		final MyDialogFragment dialog = Utils.showDialog(
				getSupportFragmentManager(), dialogBundle);

		dialog.setDialogWheelViewListener(this);
	}

	@Override
	public void onButtonOkClicked_DialogLocassuranceLoaListener(
			String navigation, String livraison) {
		// Each text is stored with its label followed by ": ". calculerTVA strips that same prefix
		// before comparing the text to the resource arrays, so the two formats must stay in sync.
		mTvNavigation.setText(getString(R.string.navigation) + ": "
				+ navigation);
		mTvLivraison.setText(getString(R.string.livraison) + ": " + livraison);
	}

	@Override
	public void onButtonOkClicked_DialogWheelViewListener(int bundleID,
			String text) {
		// Any bundle id other than 220 is treated as the navigation wheel.
		if (bundleID == 220) {

			mDialogLocassuranceLoa.updateLivraison(text);
		} else {

			mDialogLocassuranceLoa.updateNavigation(text);
		}
	}


    /**
     * Calculer le capital
     */
    protected void calculerInconnu() {

        if (mCurrentBareme != null) {

            // initialisations variables calcul tarification
            prixAchat = 0.0;

            try {

                // parseInt accepts only whole numbers, so "12" passes, while "12.5" or "0.0"
                // throws and is handled by the catch below.
                mDuree = Integer.parseInt(etDuree.getText().toString());

                // récupération des infos modifiables
                final double mensualite = ToolKit.formatStringToDouble(etEcheance.getText().toString());
                final String textApport = etApport.getText().toString();

                apport = 0.0;
                if (textApport.length() > 0) {

                    apport = ToolKit.formatStringToDouble(textApport);
                } else {

                    apport = 0.0;
                    etApport.setText("0.0");
                }

                // A duration of 0 or a payment such as 0.5 stops the calculation before any rate
                // is computed.
                if (mDuree < 1 || mensualite < 1) {

                    Toast.makeText(this, getString(R.string.veuillez_saisir_duree_budget_mensuel_client), Toast.LENGTH_SHORT).show();
                    mLlResultat.setVisibility(View.INVISIBLE);
                    return;
                }

                mDeltaTna = calculTna();
                final double tna = getTna(mDeltaTna, mDuree);
                etTaux.setText(ToolKit.formatNumberTo3(tna));

                //Tva sur livraison
                calculerTVA();

                // For locassurance, a first capital at tna gives the insurance amount and
                // coefficient. The payment without insurance is the payment minus (coefficient ×
                // capital / 12 − insurance amount), then raised by the rent VAT. For example, 500
                // − (30 − 10) = 480, and at 20 % VAT 480 × 1.2 = 576.
                if (mTypeFinacement == 3) {

                    final double capital = Calculs.getCapital(mDuree, mensualite, tna, 0, mReport);

                    Tarifications.PrestationLocassurance prestationLocassurance = calculPrestationLocassurance(mensualite, capital, 0, 0);

                    final double locass_montant_assurance = prestationLocassurance.locass_montant_assurance;

                    final double tarificationCoefficiantAssurance = prestationLocassurance.coefficiant_locassurance;

                    final double capitalAvecAssurance = tarificationCoefficiantAssurance * capital / 12;

                    double mensualiteSansAssurance = mensualite - (capitalAvecAssurance - locass_montant_assurance);
                    mensualiteSansAssurance = mensualiteSansAssurance * (tarificationTvaLoyer / 100 + 1);


                    // A residual value of 0.01 % and a zero deposit feed both getTaribatWithDuree
                    // and calculerTEC. For example, a capital of 20000 gives vrEuro = 0.01 / 100 ×
                    // 20000 = 2.
                    tarificationVR = 0.01;
                    tarificationDuree = mDuree;
                    prixAchat = capital;
                    tarificationDG = 0.0;

                    final double vrEuro = tarificationVR / 100 * prixAchat;
                    final double echeance = Calculs.getTaribatWithDuree(capital, mDuree, tna, vrEuro, tarificationTvaAchat, tarificationTvaLoyer, apport, 0, 0, 12, mTypeFinacement, 0).echeance;

                    Tarifications.PrestationLocassurance priseJauge3 = calculPrestationLocassurance(echeance, capital, 0, 0);
                    // précalcul du TEC
                    final double deltaTEC = calculerTEC(priseJauge3.locass_echeance);
                    final double capitalTotal = Calculs.getCapital(mDuree, mensualiteSansAssurance, deltaTEC, 0, mReport ) + apport;

                    etCapital.setText(ToolKit.formatNumberTo3(capitalTotal));
                    // affichage panel resultat
                    mLlResultat.setVisibility(View.VISIBLE);
                }

                else if (mTypeFinacement == 2) {

                    // For LOA, the same two-pass approach is used without insurance: the capital
                    // at tna sets prixAchat, the instalment gives the TEC, and the payment at the
                    // TEC plus the down payment gives the capital.
                    final double capital_sans_apport = Calculs.getCapital(mDuree, mensualite, tna, 0, mReport);

                    tarificationVR = 0.01;
                    tarificationDuree = mDuree;
                    prixAchat = capital_sans_apport;
                    tarificationDG = 0.0;

                    final double vrEuro = tarificationVR / 100 * prixAchat;
                    final double echeance = Calculs.getTaribatWithDuree(
                            capital_sans_apport,
                            mDuree,
                            tna,
                            vrEuro,
                            tarificationTvaAchat,
                            tarificationTvaLoyer,
                            apport,
                            0,
                            0,
                            12,
                            mTypeFinacement,
                            0).echeance;

                    final double deltaTEC = calculerTEC(echeance);

                    final double capital = Calculs.getCapital(mDuree, mensualite, deltaTEC, 0, mReport) + apport;

                    etCapital.setText(ToolKit.formatNumberTo3(capital));
                    // affichage panel resultat
                    mLlResultat.setVisibility(View.VISIBLE);
                }
                else if ((mTypeFinacement == 1) || (mTypeFinacement == 8)) {

                    // For credit and credit assurance, the capital comes directly from the payment
                    // at tna, plus the down payment, with no TEC pass.
                    final double capital = Calculs.getCapital(mDuree, mensualite, tna, 0, mReport) + apport;

                    etCapital.setText(ToolKit.formatNumberTo3(capital));
                    // affichage panel resultat
                    mLlResultat.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {

                Toast.makeText(this, getString(R.string.veuillez_saisir_duree_budget_mensuel_client), Toast.LENGTH_SHORT).show();
            }
        } else {

            // Reached when reloadBareme found no scale.
            mLlResultat.setVisibility(View.INVISIBLE);
            Toast.makeText(this, getString(R.string.aucun_bareme), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label prefixes are removed before comparing. For delivery, entry 0 gives a purchase VAT
     * of 20 and entry 1 gives 0; for types other than 1, navigation entry 0 gives a rent VAT of
     * 20. Text that matches neither entry leaves the rate at 0. Type 1 forces all four values to
     * zero.
     */
    protected void calculerTVA() {
        final String livraison = mTvLivraison.getText().toString();
        final String navigation = mTvNavigation.getText().toString();

        final String[] livraisonArray = getResources().getStringArray(R.array.livraison_list);
        final String[] navigationArray = getResources().getStringArray(R.array.navigation_list);
        final String textLivraison = livraison.replace(getString(R.string.livraison) + ": ", "");
        final String textNavigation = navigation.replace(getString(R.string.navigation) + ": ", "");
        tarificationTvaAchat = 0.0;
        tarificationTvaLoyer = 0.0;
        if (textLivraison.equals(livraisonArray[1]))
            tarificationTvaAchat = 0.0;
        else if (textLivraison.equals(livraisonArray[0]))
            tarificationTvaAchat = 20.0;

        if (mTypeFinacement != 1) {
            if (textNavigation.equals(navigationArray[0]))
                tarificationTvaLoyer = 20.0;
            else if (textNavigation.equals(navigationArray[1]))
                tarificationTvaLoyer = 0.0;
        } else {
            tarificationTvaAchat = 0.0;
            tarificationTvaLoyer = 0.0;
            tarificationVR = 0.0;
            tarificationDG = 0.0;
        }
    }

    /**
     * calcul du TEC
     */
    private double calculerTEC(final double deltaMensualite) {
        // Type 1 returns 0, and so does a duration below 1.
        double deltaTEC = 0.0;

        if (mTypeFinacement == 1) {

            deltaTEC = 0.0;
        }
        else if (mDuree > 0) {

            final double deltaCapitalFinance = prixAchat - apport - tarificationDG;
            final double vrEuro = tarificationVR / 100 * prixAchat;

            // The financed amount is passed as a negative present value, and the period count is
            // tarificationDuree − 1. The periodic rate is annualised as a percentage, so a monthly
            // 0.004 becomes 0.004 × 12 × 100 = 4.8.
            deltaTEC = Calculs.TAUX_EXCEL_TEC(tarificationDuree - 1, deltaMensualite, -deltaCapitalFinance, vrEuro, 0, 0) * 12 * 100;
        }
        return deltaTEC;
    }

    /**
     * Appelle onCreate de la classe mère
     */
    public void onCreateDuree(Bundle savedInstanceState) {

        // Skips this class's onCreate, so no layout is set and no views or listeners are assigned
        // here.
        super.onCreate(savedInstanceState);
    }

    /**
     * Appelle onCreate de la classe mère
     */
    public void onCreateApport(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
