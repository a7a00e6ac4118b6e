/*
 * An Android screen for an expert step ("palier") financing calculation. The user edits price,
 * down payment (apport), duration, number of steps and rate, and focus-loss and keyboard-Done
 * handlers validate and clamp each value. Each accepted change runs a fixed chain: refreshTNA
 * picks the rate, calculVariablesUtiles derives the HT amounts and the linear instalment, and
 * reinitialiserLeCalculDesPaliers rebuilds arrayOfPaliers from that instalment, so
 * calculVariablesUtiles must run first. Per-step capital owed, penalty amounts, coefficients and
 * total cost are then recomputed, and the list adapter is rebuilt or notified. State is shared
 * through fields inherited from MotherCalculActivity and is written back into the
 * SimulationResultat by updateSimulation. Financing types 1 and 8 are handled as credit, with
 * every period in a step; the other types reserve a one-period first step that carries the apport.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.android.orca.cgifinance.widget.PalierListViewAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the list adapter's listener, whose overridden methods below recompute steps, and the
 * periodicity dialog listener, which delivers a new number of periods per year.
 */
public class ExpertActivityNew extends MotherCalculActivity implements PalierListViewAdapter.PalierListViewListener,
		MyDialogFragment.DialogMensuelleListener {

	private EditText textFieldApport, textFieldPaliers,
			textFieldCoutTotal, textFieldDuree, textFieldTaux;
	private EditText textFieldMontantPA;
	private EditText textFieldTauxReel;
	private EditText textFieldTauxStandard;
	private TextView mTvApport;
	private CheckBox mCbEcheance,mCbTaux;

	private Button btnValider;
	private EditText mEtTicaReel;
	private EditText mEtVP;
	private TextView mTvEuro, mTvFinancement;
	private ImageButton btnEuro;
	/**
	 * True while steps restored from OldSimulation have not yet been rebuilt;
	 * reinitialiserLeCalculDesPaliers takes its restore branch once, then clears this flag.
	 */
	private boolean isFirst;
	/**
	 * Static one-shot flag: when it is set, refreshDateDebutPalier shows dialog 484 and clears it.
	 */
	public static boolean displayPanneMecaniqueInfoMessage;
	/**
	 * Apport as a percentage of prixAchat, set in initScreenParameters and recomputed when the
	 * price changes.
	 */
	private double apportPourcentage;

	/**
	 * HT amounts, derived by calculVariablesUtiles by removing purchase or rent VAT from the TTC
	 * inputs.
	 */
	private double m1erLoyer_HT;
	private double mVR_HT;
	private double mPA_HT;
	private double mFraisDossier_HT;
	private double mVP;

	private double mFraisDossier;

	private double mMontantEmprunte;

	/**
	 * Financed HT value plus the HT file fees discounted by one period; it is the starting capital
	 * for calculVPM and calculCRD_i.
	 */
	private double mVP_Corrige;

	private double mTaux;

	/**
	 * Level instalment over the financed periods; new steps are seeded with it, and step deltas
	 * are measured against the HT value.
	 */
	private double mEcheance_Lineaire_TTC;

	public double mEcheance_Lineaire_HT;

	private PalierListViewAdapter mAdapter;
	private ListView horizontalListView;

	/**
	 * Set to true whenever steps are regenerated; together with isFirst, calculCoutTotal uses it
	 * to decide whether to show OldSimulation's stored cost.
	 */
	private Boolean changed;

	private TextView loyerLabel;

	/**
	 * Step count; the loops in recalculerCRD_Decompte and
	 * recalculerLesEcheancesSuiteChangementDureePalier index arrayOfPaliers up to this value, so
	 * it must not exceed the list size.
	 */
	private int mNombrePalier;
	public  ArrayList<Palier> arrayOfPaliers;

	/**
	 * Snapshot of the steps taken by calculPremierPalier before rebuilding, so that earlier
	 * durations and fixed instalments can be copied back.
	 */
	private ArrayList<Palier> arrayOfPaliersAvantChangementTaux;

	/**
	 * Coefficient-weighted sum of master deltas, and the coefficient sum of free slave steps, used
	 * by recalculerNouvellesEcheancesPalier.
	 */
	private double mSommeCoefficientEcheanceMaitre;

	private double mSommeCoefficientEsclave;

	/**
	 * Whether the apport and the total cost are displayed as percentages; the header button
	 * toggles it, and the adapter receives it on construction.
	 */
	private boolean mIsEnPourcentage = false;

	/**
	 * Cap on apport as a percent of price: 100 for credit types, 50 when mFctId is not 3, and 55
	 * otherwise.
	 */
	private double mPourecentageApportMaxi;

	private int mLastIndexSelected = 0;

	/**
	 * When true, the Calculer button solves for the rate by IRR; when false, it solves for the
	 * unknown step instalments.
	 */
	private boolean mIsInconnuTaux = false;

	boolean firstPalierDisabled = false;
	boolean withPanneMecanique = false;

	/**
	 * Focus handler for the five editable fields. Gaining focus empties the field, so the parsing
	 * branches only run when focus leaves with text in the field.
	 */
	private View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {

		// Separate from the activity field of the same name: it records whether the last apport
		// entry was read as a percent, and only the display logic below uses it.
		private boolean mIsEnPourcentage;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.apport:
					if (textFieldApport.hasFocus()) {
						textFieldApport.setText("");
					}
					if (textFieldApport.getText().toString().length() > 0) {
						double temp = ToolKit.formatStringToDouble(
								textFieldApport.getText().toString());
						// Montant de l'apport en euros
						double apportSaisi;
						// Entries up to 100 are read as a percent of prixAchat, larger ones as
						// euros. With prixAchat 20000 and a cap of 50, typing 30 gives 6000 €;
						// typing 60 shows the cap dialog and restores the previous apport.
						if (temp <= 100) {

							double tmpApport = prixAchat * temp / 100;
							if (temp > mPourecentageApportMaxi) {
								String tmpStr = getString(R.string
										.apport_ne_doit_pas_exceder)
										+ mPourecentageApportMaxi;
								Utils.showDialogWithMsg(
										ExpertActivityNew.this,
										tmpStr
								);
								textFieldApport.setText(ToolKit
										.formatNumberTo3(apport));
								mTvEuro.setText(getString(R.string.euro));
								mTvApport
										.setText("soit "
												+ ToolKit
												.formatNumberTo3(apport
														/ prixAchat * 100));

								return;
							} else {

								apportSaisi = tmpApport;
								this.mIsEnPourcentage = true;
							}
						} else {
							// A euro entry is converted to a rounded percent only to check it
							// against the cap; 12000 on a price of 20000 gives 60 and is refused
							// under a cap of 50.
							double pourcentage = Calculs.arrondir(temp / prixAchat * 100);
							if (pourcentage > mPourecentageApportMaxi) {
								String tmpStr = getString(R.string
										.apport_ne_doit_pas_exceder)
										+ mPourecentageApportMaxi;
								Utils.showDialogWithMsg(
										ExpertActivityNew.this,
										tmpStr
								);
								textFieldApport.setText(ToolKit
										.formatNumberTo3(apport));
								mTvEuro.setText(getString(R.string.euro));
								mTvApport
										.setText("soit "
												+ ToolKit
												.formatNumberTo3(apport
														/ prixAchat * 100)
												+ " %");

								return;
							}
							this.mIsEnPourcentage = false;
							apportSaisi = temp;
							// From here on temp holds the percent, so the display below can show
							// "soit x %".
							temp = pourcentage;
						}
						// The apport must stay strictly below the price; otherwise the previous
						// value is redisplayed and nothing is recomputed.
						if (apportSaisi < prixAchat) {
							apport = apportSaisi;
							if (mIsEnPourcentage) {
								mTvEuro.setText("%");
								textFieldApport
										.setText(ToolKit.formatNumberTo3(temp));
								mTvApport
										.setText("soit "
												+ ToolKit
												.formatNumberTo3(apport)
												+ " "
												+ getString(R.string.euro));
							} else {
								mTvEuro.setText(getString(R.string.euro));
								textFieldApport.setText(ToolKit
										.formatNumberTo3(apport));
								mTvApport
										.setText("soit "
												+ ToolKit.formatNumberTo3(temp)
												+ " %");
							}

							// Mortgage fees depend on the financed amount, price minus apport, so
							// they are refreshed before the rate and the instalments.
							tarificationFraisHypotheque =
									getFraisHypotheque(
											prixAchat,
											prixAchat - apport,
											mDuree
									);

							// Order matters: the rate first, then the HT values and the linear
							// instalment, then the stored steps are dropped so the list is
							// regenerated from the new instalment.
							refreshTNA(true);
							calculVariablesUtiles();
							mSelectedSimulation.setPaliers(null);

							reinitialiserLeCalculDesPaliers();
						} else {
							textFieldApport
									.setText(ToolKit.formatNumberTo3(apport));
							mTvEuro.setText(getString(R.string.euro));
							mTvApport
									.setText("soit "
											+ ToolKit.formatNumberTo3(apport
											/ prixAchat * 100) + " %");
						}
					} else if (!hasFocus) {
						apport = 0.0;
						textFieldApport.setText(ToolKit.formatNumberTo3(apport));
						mTvEuro.setText(getString(R.string.euro));
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(apport)
								+ " " + getString(R.string.euro));

						tarificationFraisHypotheque = getFraisHypotheque(
								prixAchat,
								prixAchat - apport,
								mDuree
						);

						refreshTNA(true);
						calculVariablesUtiles();
						mSelectedSimulation.setPaliers(null);

						reinitialiserLeCalculDesPaliers();
					}
					// Runs on every focus change of this field, including when it gains focus.
					mSelectedSimulation.setApport(String.valueOf(apport));
					break;
				case R.id.duree:
					// The duration is clamped to the tariff bounds for mFctId, and a dialog shows
					// the bound that was applied.
					if (textFieldDuree.hasFocus()) {
						textFieldDuree.setText("");
					}
					if (textFieldDuree.getText().toString().length() > 0) {
						int tmpDuree = Integer.parseInt(textFieldDuree.getText().toString());
						int dureeMax = getTarficationDureeMax(mFctId);
						int dureeMin = getTarficationDureeMin(mFctId);
						if (tmpDuree > dureeMax) {
							textFieldDuree.setText(String.valueOf(dureeMax));
							Utils.showDialogWithMsg(
									ExpertActivityNew.this, getString(R.string.nbre_periode_maxi_autorise_est) + dureeMax
							);
							tmpDuree = dureeMax;
						} else if (tmpDuree < dureeMin) {
							textFieldDuree.setText(String.valueOf(dureeMin));
							Utils.showDialogWithMsg(
									ExpertActivityNew.this, getString(R.string.nbre_periode_mini_autorise_est) + dureeMin
							);
							tmpDuree = dureeMin;
						}

						// The change in duration is absorbed by the last step so that the step
						// durations keep summing to mDuree. With mDuree 48 and a last step of 12,
						// typing 36 gives a delta of -12 and a last step of 0, which is refused.
						int tmpInt = tmpDuree - mDuree;
						Palier lastPalier = arrayOfPaliers.get(mNombrePalier - 1);
						if (lastPalier.getDureePalier() + tmpInt > 0) {

							lastPalier
									.setDureePalier(lastPalier.getDureePalier()
											+ tmpInt);

							// Reread from the field, which already holds the clamped value.
							mDuree = Integer.parseInt(textFieldDuree.getText()
									.toString());

							refreshTNA(true);
							calculVariablesUtiles();
							reinitialiserLeCalculDesPaliers();
						} else {
							textFieldDuree.setText(String.valueOf(mDuree));
							Utils.showDialogWithMsg(
									ExpertActivityNew.this, getString(R.string.duree_dernier_palier_doit_etre_positive)
							);
						}
					}
					break;
				case R.id.nbe_palier:
					if (textFieldPaliers.hasFocus()) {
						textFieldPaliers.setText("");
					}
					if (textFieldPaliers.getText().toString().length() > 0) {
						// The count is clamped to 2..20, then it must not exceed mDuree - 1; with
						// mDuree 12 the largest accepted count is 11.
						if (Integer.parseInt(textFieldPaliers.getText().toString()) > 20) {
							textFieldPaliers.setText("20");
						} else if (Integer.parseInt(textFieldPaliers.getText().toString()) < 2) {
							textFieldPaliers.setText("2");
						}
						if (Integer.parseInt(textFieldPaliers.getText().toString()) > mDuree - 1) {
							String tmpStr = getString(R.string.nbre_palier_doit_etre_inf_a_duree);
							Utils.showDialogWithMsg(
									ExpertActivityNew.this, tmpStr
							);
							textFieldPaliers.setText(String.valueOf(mNombrePalier));
							return;
						}
						mNombrePalier = Integer.parseInt(textFieldPaliers.getText()
								.toString());
						mSelectedSimulation.setPaliers(null);

						reinitialiserLeCalculDesPaliers();
					}
					break;
				case R.id.pa:
					if (textFieldMontantPA.hasFocus()) {
						textFieldMontantPA.setText("");
					}
					if (textFieldMontantPA.getText().toString().length() > 0) {

						double tmpPA = ToolKit.formatStringToDouble(
								textFieldMontantPA.getText().toString());
						// The new price is accepted only if it is at least the apport; otherwise
						// the old price is redisplayed.
						if (tmpPA >= apport) {

							prixAchat = tmpPA;

							textFieldMontantPA.setText(ToolKit
									.formatNumberTo3(prixAchat));

							apportPourcentage = (prixAchat - mMontantEmprunte)
									/ prixAchat * 100;
							// The display mode is read from mTvEuro's text. In euro mode the
							// apport is kept and its percent recomputed; in percent mode the typed
							// percent is kept and the apport recomputed, so 20 % on a new price of
							// 30000 gives 6000.
							if (mTvEuro.getText().toString()
									.equals(getString(R.string.euro))) {
								double tmpApportPourcentage = apport
										/ prixAchat * 100;

								mTvApport
										.setText("soit "
												+ ToolKit
												.formatNumberTo3(tmpApportPourcentage)
												+ " %");

							} else if (mTvEuro.getText().toString().equals("%")) {

								double pourcentage = Double.parseDouble(textFieldApport
										.getText().toString());

								apport = prixAchat * pourcentage / 100;

								mTvApport
										.setText("soit "
												+ ToolKit.formatNumberTo3(apport)
												+ " " + getString(R.string.euro));
							}
							tarificationFraisHypotheque = getFraisHypotheque(
									prixAchat,
									prixAchat - apport,
									mDuree
							);
							refreshTNA(true);
							calculVariablesUtiles();
							reinitialiserLeCalculDesPaliers();
						} else {
							textFieldMontantPA
									.setText(ToolKit.formatNumberTo3(prixAchat));
						}
					}
					// Runs on every focus change of this field, as for the apport.
					mSelectedSimulation.setPrixVente(String.valueOf(prixAchat));
					break;
				case R.id.taux_calcul:
					if (textFieldTaux.hasFocus()) {
						textFieldTaux.setText("");
					}
					if (textFieldTaux.getText().toString().length() > 0) {
						// A rate whose integer part is below 1 is replaced by 1, so 0.5 becomes 1.
						if ((int)Double.parseDouble(textFieldTaux.getText().toString()) < 1) {
							textFieldTaux.setText("1");
						}
						double taux = Double.parseDouble(textFieldTaux.getText().toString());

						mTaux = taux;

						textFieldTaux.setText(ToolKit.formatNumberTo3(mTaux));

						// Order matters: the unknown step is marked, the linear instalment is
						// recomputed at the new rate, master deltas are measured against it, then
						// the coefficients, the slave instalments and the capital owed follow.
						preparePaliersPourChangementTaux();

						calculVariablesUtiles();
						refreshPalierEcheanceMaitre() ;

						calculerCoefficientPalier();
						recalculerNouvellesEcheancesPalier(-1);
						refreshCRD_DECOMPTE_COEFFICIENT();
						calculDesAssurancesMensuelles();
					}
					break;
				default:
					break;
			}
		}
	};

	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		// On Done, clearing focus runs the focus handler for the field, then the keyboard is
		// hidden; the branches below supply defaults for fields left empty.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty step count defaults to 2 and goes through the same duration check as
				// the focus handler.
				if (v.getId() == R.id.nbe_palier && v.getText().length() == 0) {
					v.setText("2");

					if (Integer.parseInt(textFieldPaliers.getText().toString()) > mDuree - 1) {
						String tmpStr = getString(R.string.nbre_palier_doit_etre_inf_a_duree);
						Utils.showDialogWithMsg(
								ExpertActivityNew.this, tmpStr
						);
						textFieldPaliers.setText(String.valueOf(mNombrePalier));
						return true;
					}
					mNombrePalier = Integer.parseInt(textFieldPaliers.getText()
							.toString());

					reinitialiserLeCalculDesPaliers();
				} else if (v.getId() == R.id.duree && v.getText().length() == 0) {

					int dureeMin = getTarficationDureeMin(mFctId);

					textFieldDuree.setText(String.valueOf(dureeMin));

					Utils.showDialogWithMsg(
							ExpertActivityNew.this, getString(R.string.nbre_periode_mini_autorise_est) + dureeMin
					);

					int tmpInt = dureeMin - mDuree;

					Palier lastPalier = arrayOfPaliers.get(mNombrePalier - 1);
					if (lastPalier.getDureePalier() + tmpInt > 0) {

						lastPalier.setDureePalier(lastPalier.getDureePalier() + tmpInt);

						mDuree = Integer.parseInt(textFieldDuree.getText().toString());

						refreshTNA(true);
						calculVariablesUtiles();
						reinitialiserLeCalculDesPaliers();
					} else {
						textFieldDuree.setText(String.valueOf(mDuree));
						Utils.showDialogWithMsg(
								ExpertActivityNew.this, getString(R.string.duree_dernier_palier_doit_etre_positive)
						);
					}

				} else {
					// Other empty fields only receive the display text 0.0; the focus handler has
					// already handled an empty apport.
					if (v.getText().length() == 0) {
						v.setText("0.0");
					}
				}
				// Passing true disables the footer actions until calculerInconnu succeeds and
				// calls hideButtons(false).
				hideButtons(true);
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_new);

		mIsEnPourcentage = false;

		((TextView) findViewById(R.id.tv_header)).setText(R.string.calcul_paliers);
		textFieldMontantPA = findViewById(R.id.pa);
		textFieldApport =  findViewById(R.id.apport);
		mTvApport = findViewById(R.id.tv_apport);
		mEtVP = findViewById(R.id.et_vp);
		mTvEuro =  findViewById(R.id.tv_euro);
		textFieldTauxStandard = findViewById(R.id.taux);
		textFieldTauxReel = findViewById(R.id.taux_reel);
		textFieldTaux = findViewById(R.id.taux_calcul);
		textFieldCoutTotal = findViewById(R.id.cout_total);
		textFieldDuree = findViewById(R.id.duree);
		textFieldPaliers = findViewById(R.id.nbe_palier);
		mSpLivraison = findViewById(R.id.sp_livraison);
		horizontalListView =  findViewById(R.id.list);
		btnEuro =  findViewById(R.id.header_right_image_button);

		mTvFinancement = findViewById(R.id.tv_finacement);

		mEtTicaReel = findViewById(R.id.taux_reel);

		((TextView) findViewById(R.id.point_int)).setText(getString(R.string.question_mark));

		type_bo = getIntent().getStringExtra("BO_TYPE");

		// The BO_TYPE extra is read directly; the value BO_MARKETING reveals the alert icon.
		if (type_bo
				.equals("BO_MARKETING")) {
			findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
		}

		findBtnFooter();
		mBtnIntervention.setVisibility(View.GONE);

		loyerLabel = findViewById(R.id.loyerLabel);

		btnAffiner.setText(R.string.calculer);

		btnExpert.setText(R.string.raz);
		mBtnTaux.setVisibility(View.INVISIBLE);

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

		btnValider =  findViewById(R.id.btn_affiner_expert);

		mCbEcheance = findViewById(R.id.ch_echeance);
		mCbEcheance.setOnClickListener(this);
		mCbTaux = findViewById(R.id.ch_taux);
		mCbTaux.setOnClickListener(this);

		// A row tap passes the new and previous positions to the adapter so that it can update the
		// selection, then remembers the new position for the next tap.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				view.setSelected(true);

				mAdapter.updateData(position, mLastIndexSelected);

				mLastIndexSelected = position;
			}
		});

		// The rate input is shown only when mFctId is 3.
		if (mFctId != 3) {
			textFieldTaux.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_taux).setVisibility(View.INVISIBLE);
		}

		mFromDemande = getIntent().getBooleanExtra("from_demande",
				false);

		// When opened from a request, the Valider button appears and routes through onClick to the
		// btn_affiner_expert case.
		if (mFromDemande) {

			mBtnTaux.setVisibility(View.GONE);

			if (mFctId == 3) {
				btnEmail.setVisibility(View.INVISIBLE);
			}

			btnValider.setVisibility(View.VISIBLE);
			btnValider.setText(R.string.valider);
			btnValider.setOnClickListener(this);
		}

		btnAffiner.setOnClickListener(this);

		showDialogGoodPractise();

		setUpView();

	}

	/**
	 * Loads the simulation passed in the intent, copies its tariff bounds, and labels the product
	 * from the financing type code before initScreenParameters reads the figures.
	 */
	private void setUpView() {

		mSelectedSimulation = (SimulationResultat) getIntent().getSerializableExtra("simulation");
		mSimulation = (SimulationResultat) getIntent().getSerializableExtra("simulation");

		mServicesOptionnelsArray = mSelectedSimulation.getmServicesOptionnelsArray();
		mPrestationToShowArray = mSelectedSimulation.getmPrestationToShowArray();

		mTypeFinacement = mSelectedSimulation.getTypeFinancement();
		tarificationDureeMax = mSelectedSimulation.getTarificationDureeMax();
		tarificationDureeMin = mSelectedSimulation.getTarificationDureeMin();
		tarificationDureeMaxRS = mSelectedSimulation.getTarificationDureeMax();
		tarificationDureeMinRS = mSelectedSimulation.getTarificationDureeMin();

		String typeDeCredit = getString(R.string.credit);

		// Maps the type code to its product label; codes 1 and 8 also switch the instalment label
		// to monthly payments below.
		switch (mTypeFinacement) {
			case 8:

				typeDeCredit = getString(R.string.credit_assurance);

				break;

			case 1:
				typeDeCredit = getString(R.string.credit);

				break;

			case 2:
				typeDeCredit = getString(R.string.loa);

				break;

			case 3:
				typeDeCredit = getString(R.string.locassurance);

				break;

			default:
				break;
		}

		mTvTypeFinancement.setText(getString(R.string.produit_financier_placeholder, typeDeCredit));

		if (mFctId != 3) {
			findViewById(R.id.rl_taux).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_taux_calcul).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_taux_reel).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_taux_standard).setVisibility(View.INVISIBLE);
		}
		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			String mensualitesLabel = getString(R.string.mensualites_label);
			loyerLabel.setText(mensualitesLabel);
		}

		initScreenParameters();
	}

	/**
	 * Loads every figure from mSelectedSimulation, shows it, and builds the step list in one of
	 * three ways. resetPaliers calls it again after clearing the stored steps.
	 */
	private void initScreenParameters() {
		mCurrentBareme = mSelectedSimulation.getmSelectedBareme();
		mDateLivraison = mSelectedSimulation.getmDateLivraison();

		tarificationFraisHypotheque = Double.parseDouble(mSelectedSimulation.getFraisHypotheque());

		prixAchat = ToolKit.formatStringToDouble(mSelectedSimulation.getPrixVente());
		mMontantEmprunte = prixAchat
				- ToolKit.formatStringToDouble(mSelectedSimulation.getApport());

		apport = ToolKit.formatStringToDouble(mSelectedSimulation.getApport());

		apportPourcentage = apport / prixAchat * 100;
		mTvApport.setText(getString(
				R.string.soit_placeholder,
				ToolKit.formatNumberTo3(apportPourcentage),
				getString(R.string.pourcent)
		));

		mTvEuro.setText(getString(R.string.euro));

		mPourecentageApportMaxi = 0;

		// The apport cap depends on the product: full price for credit, otherwise 50 or 55
		// depending on mFctId.
		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			mPourecentageApportMaxi = 100;
		} else if (mFctId != 3) {

			mPourecentageApportMaxi = 50;
		} else {

			mPourecentageApportMaxi = 55;
		}

		mTauxPenalite = mSelectedSimulation.getTauxPenalite();
		mDuree = (int) ToolKit.formatStringToDouble(mSelectedSimulation.getmDuree());
		mTaux = Double.parseDouble(mSelectedSimulation.getTnaVariable());

		mPeriodicite = (int) ToolKit.formatStringToDouble(mSelectedSimulation.getPeriodicite());

		mDG = ToolKit.formatStringToDouble(mSelectedSimulation.getDepotGarantie());

		// The residual value is stored as a percent of price and converted to an amount here.
		mVR = ToolKit.formatStringToDouble(mSelectedSimulation.getvRPerct()) / 100 * prixAchat;
		mTvaAchat = ToolKit.formatStringToDouble(mSelectedSimulation.getTvaAchat());
		mTvaLoyer = ToolKit.formatStringToDouble(mSelectedSimulation.getTvaLoyer());

		mCoutTotal = mSelectedSimulation.getmCout();
		mCoutTotalSansAssurance = mSelectedSimulation.getmCoutSsAss();

		mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
		mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());

		mNiveauPrix = mSelectedSimulation.getNiveauPrix();

		mFraisDossier = mSelectedSimulation.getmFraisDeDossier();

		mAssurance = Double.parseDouble(mSelectedSimulation.getValeurAssureeComp());

		tarificationDateConstructionBateau = mSelectedSimulation.getDateConstructionBateau();
		achatBateauTypeBN = mSelectedSimulation.getEtatVehicule().equals("BN");
		bateauMoteurTypeMoteur = mSelectedSimulation.getTypeVehicule().equals("BM");

		// For state BO, the construction date is parsed as month then year, split on '-' or '/'.
		// Date's constructor takes the year minus 1900 and a zero-based month, and the age in
		// months is years times 12 plus the leftover months.
		if (mSelectedSimulation.getEtatVehicule().equals(
				"BO")) {

			String[] dateSplit;
			if (tarificationDateConstructionBateau.contains("-")) {
				dateSplit = tarificationDateConstructionBateau.split("-");
			} else {
				dateSplit = tarificationDateConstructionBateau.split("/");
			}
			if (!dateSplit[0].equals("")) {
				int mois = Integer.parseInt(dateSplit[0]);
				int annee = Integer.parseInt(dateSplit[1]);

				Date date1 = new Date(annee - 1900, mois - 1, 1);

				Date date2 = new Date();

				tarificationAgeMoisBateau = DateUtils.getYearsBetweenDates(date1, date2) * 12
						+ DateUtils.getMonthBetweenDates(date1, date2);
			}
		}

		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			findViewById(R.id.rl_taux_reel).setVisibility(View.INVISIBLE);

		}

		textFieldMontantPA.setText(ToolKit.formatNumberTo3(prixAchat));
		textFieldApport.setText(ToolKit.formatNumberTo3(apport));
		textFieldCoutTotal.setText(ToolKit.formatNumberTo3(mCoutTotal));

		textFieldTaux.setText(ToolKit.formatNumberTo3(mTaux));

		getTicaStandardFromBareme();

		mTvNiveauPrix.setText(mNiveauPrix);
		mSpLivraison.setText(mDateLivraison);

		arrayOfPaliers = mSelectedSimulation.getPaliers();

		// Restore path: steps come from the stored monthly schedule, and each one's working
		// instalment is reset to its value without insurance.
		if (OldSimulation != null
				&& !(OldSimulation.getSimulationId().equals("0"))
				&& IsPalier()) {

			mVR = ToolKit.formatStringToDouble(OldSimulation.getvRPerct()) / 100 * prixAchat;

			arrayOfPaliers = mSelectedSimulation.getMensualitePalier();

			ArrayList<Palier> arrayTriPaliers = new ArrayList<>();
			for (int i = 0; i < arrayOfPaliers.size(); i++) {
				Palier palier = arrayOfPaliers.get(i);
				palier.setMensualitePalier(palier.getMensualitePalierSsAssu());
				arrayTriPaliers.add(palier);
			}
			arrayOfPaliers = arrayTriPaliers;
			mNombrePalier = arrayOfPaliers.size();

			isFirst = true;

			changed = false;
		} else if (arrayOfPaliers != null && arrayOfPaliers.size() > 0) {
			isFirst = false;
			changed = false;

			mNombrePalier = arrayOfPaliers.size();

			mDuree = 0;
			for (int i = 0; i < mNombrePalier; i++) {
				mDuree += arrayOfPaliers.get(i).getDureePalier();
			}

			refreshTNA(false);

			preparePaliersPourChangementTaux();

			calculVariablesUtiles();

			refreshPalierEcheanceMaitre();

			calculerCoefficientPalier();
			recalculerNouvellesEcheancesPalier(-1);

			refreshCRD_DECOMPTE_COEFFICIENT();

			hideButtons(true);

		} else {

			// Default: 2 steps for credit and 3 otherwise, the first of which carries the apport.
			if (mTypeFinacement == 1
					|| mTypeFinacement == 8) {

				mNombrePalier = 2;
			} else {

				mNombrePalier = 3;
			}
		}

		textFieldDuree.setText(mDuree + "");

		// This rebuild runs on every path; it keeps the list only when isFirst is set and
		// otherwise regenerates it.
		calculVariablesUtiles();
		reinitialiserLeCalculDesPaliers();
	}

	/**
	 * Tells whether the stored schedule qualifies as steps. Credit types need at least 2 entries;
	 * types 2 and 3 need 2 with zero apport, or 3 with a non-zero apport because of the extra
	 * apport step. Case 1 falls into 8 and case 3 into 2, and each pair computes the same test.
	 */
	public Boolean IsPalier() {

		if (mSelectedSimulation.getMensualitePalier() == null) {
			return false;
		}

		int typeFinacement = mSelectedSimulation.getTypeFinancement();

		Boolean tmp;

		switch (typeFinacement) {
			case 1:
				tmp = (mSelectedSimulation.getMensualitePalier().size() >= 2);

			case 8:
				tmp = (mSelectedSimulation.getMensualitePalier().size() >= 2);
				break;


			case 3:
				tmp = ((mSelectedSimulation.getMensualitePalier().size() >= 2) && ((Double
						.parseDouble(mSelectedSimulation.getApport())
						== 0)) || ((mSelectedSimulation.getMensualitePalier().size() >= 3) && (Double
						.parseDouble(mSelectedSimulation.getApport()) != 0)));

			case 2:
				tmp = ((mSelectedSimulation.getMensualitePalier().size() >= 2) && ((Double
						.parseDouble(mSelectedSimulation.getApport())
						== 0)) || ((mSelectedSimulation.getMensualitePalier().size() >= 3) && (Double
						.parseDouble(mSelectedSimulation.getApport()) != 0)));
				break;

			default:
				tmp = false;
				break;
		}

		return tmp;
	}

	@Override
	public void onBackPressed() {
		updateSimulation();
		Intent resultat = new Intent();
		resultat.putExtra("simulation", mSelectedSimulation);
		setResult(RESULTAT_RETOUR_AFFINER, resultat);
		finish();
	}

	/**
	 * Affiche la boite de dialogue des bonnes pratiques
	 */
	private void showDialogGoodPractise() {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_ID", 150);
		bundle.putString("DIALOG_TITLE", "Les bonnes pratiques!");
		bundle.putString(
				"PROGRESS_DIALOG_MSG", getString(R.string.veuiller_saisir_nbre_palier_renseigner_leur_correspondantes)
		);
		Utils.showDialog(getSupportFragmentManager(), bundle);
	}

	/**
	 * Derives the HT values. With a price of 24000 at 20 % purchase VAT, mPA_HT is 20000; with an
	 * apport of 3600, no deposit and 20 % rent VAT, m1erLoyer_HT is 3000, so mVP is 17000.
	 */
	private void calculVariablesUtiles() {


		mPA_HT = ToolKit.roundD(prixAchat / (1 + mTvaAchat / 100), 2);
		m1erLoyer_HT = ToolKit.roundD((apport - mDG) / (1 + mTvaLoyer / 100), 2);
		mVR_HT = ToolKit.roundD(mVR / (1 + mTvaAchat / 100), 2);
		mVP = ToolKit.roundD(mPA_HT - m1erLoyer_HT - mDG, 2);
		mEtVP.setText(ToolKit.formatNumberTo3(mVP));
		mFraisDossier_HT = ToolKit.roundD(mFraisDossier / (1 + mTvaLoyer / 100), 2);
		mVP_Corrige = ToolKit.roundD(mVP + mFraisDossier_HT
				/ (1 + mTaux / mPeriodicite / 100), 2);


		// Credit spreads payments over every period; the other types leave out the first period,
		// which the apport pays.
		int paliers_i = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? mDuree
				: mDuree - 1;

		// Passes the residual HT minus the deposit, discounted one period, in calculVPM's fourth
		// slot and 0 as the timing, so the result is the level payment that brings mVP_Corrige
		// down to that discounted residual. It is then converted to TTC.
		mEcheance_Lineaire_TTC = calculVPM(
				mTaux / (mPeriodicite * 100), paliers_i,
				-mVP_Corrige,
				(mVR_HT - mDG) / (1 + mTaux / (mPeriodicite * 100)),
				0
		) * (1 + mTvaLoyer / 100);

		mEcheance_Lineaire_HT = mEcheance_Lineaire_TTC
				/ (1 + mTvaLoyer / 100);

		// The insured instalment adds the inherited prestation amounts to the linear TTC
		// instalment.
		mMensualiteAvecAssurance = mEcheance_Lineaire_TTC;

		mMensualiteAvecAssurance = calculTotalPrestation(mMensualiteAvecAssurance,
				prixAchat, apport, mDG, mDuree, mAssurance);

		calculDesAssurancesMensuelles();
	}

	private void calculDesAssurancesMensuelles() {
		String infoAssurance = getString(R.string.amount_assurance_per_month, ToolKit.formatNumberTo3(getMontantMensAssurance()));
		mTvFinancement.setText(infoAssurance);
	}

	/**
	 * @return Montant mensuelle de l'assurance
	 */
	private double getMontantMensAssurance() {
		// Sums the ADP fee on the financed amount and the remaining prestations, both computed by
		// inherited methods; no step instalment is involved.
		double mensAss = calculDesPrestations_ADP(
				prixAchat - apport,
				mNiveauPrix,
				mAdp1 / 100,
				mAdp2 / 100)
				+ calculRestePrestations(
				prixAchat,
				prixAchat - apport,
				mDuree,
				mAssurance,
				tarificationAgeMoisBateau);

		return mensAss;
	}

	/**
	 * Rebuilds the step list and its adapter. The first branch keeps the restored list and uses
	 * OldSimulation's type and rent VAT; the second regenerates the steps from the linear
	 * instalment.
	 */
	private void reinitialiserLeCalculDesPaliers() {

		int totalDuree;

		if (OldSimulation != null
				&& !(OldSimulation.getSimulationId().equals("0"))
				&& isFirst) {

			double TypeFinacement = OldSimulation.getTypeFinancement() == 1
					|| OldSimulation.getTypeFinancement() == 8 ? prixAchat
					- apport
					: prixAchat;

			preparePaliersPourChangementTaux();

			calculerCoefficientPalier();

			recalculerCRD_Decompte(arrayOfPaliers, mTaux);

			calculCoutTotal();

			textFieldPaliers.setText(String.valueOf(arrayOfPaliers.size()));

			mAdapter = new PalierListViewAdapter(this,
					R.layout.palier_list_item, R.id.date, arrayOfPaliers,
					mTypeFinacement,
					apport,
					TypeFinacement,
					Double.parseDouble(OldSimulation.getTvaLoyer()),
					mIsEnPourcentage, mFctId, mPeriodicite, mMarcheID,
					mEcheance_Lineaire_HT, this,
					firstPalierDisabled,
					withPanneMecanique);

			horizontalListView.setAdapter(mAdapter);

			refreshGraph();

			isFirst = false;

		} else {
			changed = true;
			// The residual is recomputed from the simulation's percent, since the price may have
			// changed.
			mVR = ToolKit.formatStringToDouble(mSelectedSimulation.getvRPerct()) / 100
					* prixAchat;

			textFieldPaliers.setText(String.valueOf(mNombrePalier));

			arrayOfPaliers = mSelectedSimulation.getPaliers();

			arrayOfPaliers = new ArrayList<>();

			totalDuree = mDuree;

			if (mTypeFinacement == 1
					|| mTypeFinacement == 8) {

				if (mNombrePalier != 0) {

					initPalierForCredit();
				}
			} else {

				// Leases reserve one period for the apport step and split the remaining mDuree - 1
				// periods evenly, with the remainder going to the last step. mDuree 40 with 3
				// steps gives delta 19 and remainder 1, so the durations are 1, 19 and 20.
				int delta = (totalDuree - 1) / (mNombrePalier - 1);

				if (arrayOfPaliers.size() == 0) {
					for (int i = 0; i < mNombrePalier;) {
						Palier palier = new Palier();
						palier.setSelectedPalierFixe(true);
						palier.setMaitre(true);
						palier.setSelectedPalierDelta(false);
						palier.setDUREE_TOTALE(totalDuree);
						palier.setNOMBRE_PALIER(mNombrePalier);

						if (i == 0) {
							palier.setDureePalier(1);
							palier.setMensualitePalier(apport - mDG);
							palier.setSelectedPalierFixe(true);
						} else {
							palier.setDureePalier(delta);
							palier.setMensualitePalier(mEcheance_Lineaire_TTC);
							palier.setMensualitePalierHT(mEcheance_Lineaire_HT);
						}

						if (i == mNombrePalier - 1
								&& (totalDuree - 1) % (mNombrePalier - 1) != 0) {
							palier.setDureePalier(delta + (totalDuree - 1)
									% (mNombrePalier - 1));
						}

						// The first step starts at delivery; each later step starts at the
						// previous start plus the previous duration, counted in periods.
						palier.setDateDebutPalier(mDateLivraison);
						palier.setDateFinPalier(DateUtils.addMonthsToDate(
								palier.getDateDebutPalier(),
								palier.getDureePalier(), mPeriodicite));

						if (i > 0) {
							Palier lastPalier = arrayOfPaliers.get(i - 1);
							palier.setDateDebutPalier(DateUtils.addMonthsToDate(
									lastPalier.getDateDebutPalier(),
									lastPalier.getDureePalier(), mPeriodicite));
							palier.setDateFinPalier(DateUtils.addMonthsToDate(
									palier.getDateDebutPalier(),
									palier.getDureePalier(), mPeriodicite));
						}

						arrayOfPaliers.add(palier);

						i++;
					}
				}
			}

			// Same downstream chain as the restore branch: mark the last step unknown, then
			// coefficients, capital owed and cost, before the adapter is built.
			preparePaliersPourChangementTaux();

			calculerCoefficientPalier();

			recalculerCRD_Decompte(arrayOfPaliers, mTaux);

			calculCoutTotal();

			for (int i = 0; i < arrayOfPaliers.size(); i++) {
				// Every step receives a reference to the whole list.
				arrayOfPaliers.get(i).setARRAY_OF_PALIER(arrayOfPaliers);
			}

			// The base for percent display is the financed amount for credit and the full price
			// otherwise.
			double TypeFinacement = ((mTypeFinacement == 1
					|| mTypeFinacement == 8) ? prixAchat
					- apport
					: prixAchat);

			mAdapter = new PalierListViewAdapter(this,
					R.layout.palier_list_item, R.id.date, arrayOfPaliers,
					mTypeFinacement,
					apport, TypeFinacement,
					Double.parseDouble(mSelectedSimulation.getTvaLoyer()),
					mIsEnPourcentage, mFctId, mPeriodicite, mMarcheID,
					mEcheance_Lineaire_HT, this,
					firstPalierDisabled,
					withPanneMecanique);
			horizontalListView.setAdapter(mAdapter);

			refreshGraph();
		}
	}

	/**
	 * Credit split: all mDuree periods are divided evenly, with the remainder going to the last
	 * step, so 50 periods over 3 steps gives 16, 16 and 18. Every step starts at the linear
	 * instalment.
	 */
	private void initPalierForCredit() {

		int delta = mDuree / mNombrePalier;

		if (arrayOfPaliers.isEmpty()) {

			for (int i = 0; i < mNombrePalier; i++) {
				Palier palier = new Palier();
				palier.setSelectedPalierFixe(true);
				palier.setMaitre(true);
				palier.setSelectedPalierDelta(false);
				palier.setDUREE_TOTALE(mDuree);
				palier.setNOMBRE_PALIER(mNombrePalier);
				palier.setDureePalier(delta);
				palier.setMensualitePalier(mEcheance_Lineaire_TTC);
				palier.setMensualitePalierHT(mEcheance_Lineaire_HT);
				if (i == mNombrePalier - 1 && mDuree % mNombrePalier != 0) {
					palier.setDureePalier(delta + mDuree % mNombrePalier);
				}

				palier.setDateDebutPalier(mDateLivraison);
				palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(),
						palier.getDureePalier(), mPeriodicite));

				if (i > 0) {
					Palier lastPalier = arrayOfPaliers.get(i - 1);
					palier.setDateDebutPalier(DateUtils.addMonthsToDate(lastPalier.getDateDebutPalier(),
							lastPalier.getDureePalier(), mPeriodicite));

					palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(),
							palier.getDureePalier(), mPeriodicite));
				}

				arrayOfPaliers.add(palier);
			}
		}
	}

	int calculTotalDuree() {

		int temp = 0;

		for (Palier palier : arrayOfPaliers) {
			temp += palier.getDureePalier();
		}

		return temp;
	}

	/**
	 * Rolls the capital owed forward step by step, starting from mVP_Corrige and subtracting each
	 * step's HT instalment, then sets each step's early repayment amount. Credit covers steps from
	 * 0; leases start at step 1 and use the residual-aware location formula.
	 */
	private void recalculerCRD_Decompte(ArrayList<Palier> arrayListSimple, double taux) {


		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			int totalDuree = 0;

			for (int i = 0; i < mNombrePalier; i++) {

				Palier palier = arrayListSimple.get(i);

				totalDuree += palier.getDureePalier();

				if (i == 0) {
					double loyerHTprt = palier.getMensualitePalier()
							/ (1 + mTvaLoyer / 100);

					palier.setCRD(calculCRD_i(mVP_Corrige,
							taux / mPeriodicite,
							palier.getDureePalier(), loyerHTprt));

					// -1 in mTauxPenalite means no penalty rate is set, and this decompte uses a
					// default in its place.
					double tauxDecompte = mTauxPenalite == -1 ? 0.06 : mTauxPenalite;
					palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(),
							taux / mPeriodicite, tauxDecompte, mDG, mTvaAchat / 100));

					int duree_i_Restante = mDuree - totalDuree;

					// Tiers in order: a financed amount above 75000 gives 6 %, capital owed up to
					// 10000 gives 0, at most 12 periods left gives 0.5 %, otherwise 1 %. Each tier
					// overwrites the amount computed just above.
					if ((prixAchat - apport) > 75000) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.06 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));

					} else if (palier.getCRD() <= 10000) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.00 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));

					} else if (duree_i_Restante <= 12) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.005 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
					} else {
						mTauxPenalite = mTauxPenalite == -1 ? 0.01 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
					}

				} else {
					Palier pre_palier = arrayListSimple.get(i - 1);

					double loyerHTprt = palier.getMensualitePalier()
							/ (1 + mTvaLoyer / 100);

					palier.setCRD(calculCRD_i(pre_palier.getCRD(),
							taux / mPeriodicite,
							palier.getDureePalier(), loyerHTprt));

					// Unlike the first step, this stores the 6 % default in mTauxPenalite before
					// the tier checks when no rate is set yet.
					mTauxPenalite = mTauxPenalite == -1 ? 0.06 : mTauxPenalite;
					palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(),
							taux / mPeriodicite, mTauxPenalite, mDG, mTvaAchat / 100));

					int duree_i_Restante = mDuree - totalDuree;

					if ((prixAchat - apport) > 75000) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.06 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));

					} else if (palier.getCRD() <= 10000) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.00 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));

					} else if (duree_i_Restante <= 12) {
						mTauxPenalite = mTauxPenalite == -1 ? 0.005 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
					} else {
						mTauxPenalite = mTauxPenalite == -1 ? 0.01 : mTauxPenalite;
						palier.setDECOMPTE(palier.getCRD() * (1 + mTauxPenalite));
					}

				}
			}
		} else {

			for (int i = 1; i < mNombrePalier; i++) {

				Palier palier = arrayListSimple.get(i);

				if (i == 1) {

					double loyerHTprt = palier.getMensualitePalier()
							/ (1 + mTvaLoyer / 100);

					double vp_1erPalier = mVP_Corrige;

					palier.setCRD(calculCRD_i(vp_1erPalier,
							taux / mPeriodicite,
							palier.getDureePalier(), loyerHTprt));

					// For leases, an unset penalty rate defaults to 0.1 and is stored for later
					// steps.
					mTauxPenalite = mTauxPenalite == -1 ? 0.1 : mTauxPenalite;
					palier.setDECOMPTE(Calculs
							.calculDecompte_i_FOR_LOCATION(
									palier.getCRD(),
									taux / mPeriodicite, mTauxPenalite, mDG,
									mTvaAchat / 100, mVR));
				} else {
					Palier pre_palier = arrayListSimple.get(i - 1);

					double loyerHTprt = palier.getMensualitePalier()
							/ (1 + mTvaLoyer / 100);

					palier.setCRD(calculCRD_i(pre_palier.getCRD(),
							taux / mPeriodicite,
							palier.getDureePalier(), loyerHTprt));

					mTauxPenalite = mTauxPenalite == -1 ? 0.1 : mTauxPenalite;

					palier.setDECOMPTE(Calculs
							.calculDecompte_i_FOR_LOCATION(
									palier.getCRD(),
									taux / mPeriodicite,
									mTauxPenalite, mDG, mTvaAchat / 100, mVR));
				}

			}
		}
	}

	@Override
	public void refreshCRD_DECOMPTE_COEFFICIENT() {
			recalculerCRD_Decompte(arrayOfPaliers, mTaux);

			calculerCoefficientPalier();

	}

	@Override
	public void calculDernierPalier() {

	}

	@Override
	public void changeDureeGlobale(int deltaCum) {

		mDuree = 0;
		for (int i = 0; i < arrayOfPaliers.size(); i++) {
			Palier palier = arrayOfPaliers.get(i);
			mDuree += palier.getDureePalier();
		}

		textFieldDuree.setText(mDuree + "");

		refreshTNA(true);
		calculVariablesUtiles();

		refreshCRD_DECOMPTE_COEFFICIENT();

		recalculerLesEcheancesSuiteChangementDureePalier();
	}

	/**
	 * Gets the tariff rate from the inherited calculTna, adjusted for the duration, and always
	 * shows it as the standard rate; it replaces mTaux only when the flag is true.
	 */
	private void refreshTNA(boolean refreshTNAStandard) {
		double tna = calculTna();

		tna = getTna(tna, mDuree);

		if (refreshTNAStandard) {
			textFieldTaux.setText(ToolKit.formatNumberTo3(tna));

			mTaux = tna;
		}

		textFieldTauxStandard.setText(ToolKit.formatNumberTo3(tna));

		tarificationTna = mTaux;
	}

	@Override
	public void refreshDateDebutPalier(int palierSelected) {

		if (displayPanneMecaniqueInfoMessage) {
			displayPanneMecaniqueInfoMessage = false;
			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_ID", 484);
			Utils.showDialog(getSupportFragmentManager(), bundle);
		}

		for (int i = 0; i < arrayOfPaliers.size(); i++) {
			Palier palier = arrayOfPaliers.get(i);

			if (i == 0) {

				palier.setDateDebutPalier(mDateLivraison);

				palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(),
						palier.getDureePalier(), mPeriodicite));

			} else if (i > 0) {
				Palier lastPalier = arrayOfPaliers.get(i - 1);
				palier.setDateDebutPalier(DateUtils.addMonthsToDate(lastPalier.getDateDebutPalier(),
						lastPalier.getDureePalier(), mPeriodicite));

				palier.setDateFinPalier(DateUtils.addMonthsToDate(palier.getDateDebutPalier(),
						palier.getDureePalier(), mPeriodicite));
			}
		}
	}

	/**
	 * Clears the master and fixed flags and the deltas from the first editable step, then drops
	 * the stored steps so that initScreenParameters either restores from OldSimulation or builds
	 * the default steps.
	 */
	private void resetPaliers() {
		int index = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? 0
				: 1;

		for (int i = index; i < arrayOfPaliers.size(); i++) {
			Palier palier = arrayOfPaliers.get(i);
			palier.setDeltaEcheanceEsclave(0);
			palier.setDeltaEcheanceMaitre(0);
			palier.setMaitre(false);
			palier.setSelectedPalierFixe(false);
		}

		mSelectedSimulation.setPaliers(null);

		initScreenParameters();
	}

	/**
	 * Sums rounded instalment times duration for each step. On a lease, step 0 counts the apport,
	 * plus one monthly insurance amount in the insured total. Credit then adds mortgage fees;
	 * leases add the residual and subtract the deposit. Apport 3000, steps of 400×18 and 380×18
	 * and a residual of 5000 give 22040 without insurance.
	 */
	private void calculCoutTotal() {
		mCoutTotal = 0;
		mCoutTotalSansAssurance = 0;

		for (int i = 0; i < arrayOfPaliers.size(); i++) {
			if (mTypeFinacement == 1
					|| mTypeFinacement == 8 || i != 0) {

				Palier palier = arrayOfPaliers.get(i);

				double mensualitePalier = palier
						.getMensualitePalierArrondi();

				double mensualitePalierAss = palier
						.getMensualitePalierAvecAssuranceArrondi();

				mCoutTotalSansAssurance += mensualitePalier
						* palier.getDureePalier();

				mCoutTotal += mensualitePalierAss * palier.getDureePalier();
			} else {
				mCoutTotalSansAssurance += apport;

				mCoutTotal += apport + getMontantMensAssurance();
			}
		}

		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			mCoutTotal += tarificationFraisHypotheque;
			mCoutTotalSansAssurance += tarificationFraisHypotheque;
		} else {

			mCoutTotal = mCoutTotal + mVR - mDG;
			mCoutTotalSansAssurance = mCoutTotalSansAssurance + mVR - mDG;
		}

		// While restored paliers are unchanged, the cost without insurance is OldSimulation's
		// stored one, when there is an OldSimulation.
		if ((isFirst || !changed) && OldSimulation != null) {
			mCoutTotalSansAssurance = OldSimulation.getmCoutSsAss();
		}
		textFieldCoutTotal.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
	}

	@Override
	public void recalculerNouvellesEcheancesPalier(int indexCurrentPalier) {

		mSommeCoefficientEcheanceMaitre = 0;
		mSommeCoefficientEsclave = 0;

		int index = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? 0
				: 1;

		for (int i = index; i < arrayOfPaliers.size(); i++) {
			Palier p = arrayOfPaliers.get(i);

				if (p.isMaitre()) {
					mSommeCoefficientEcheanceMaitre += (p.getCoefficient() * p
							.getDeltaEcheanceMaitre());
				} else if (!p.isSelectedPalierFixe()) {
					mSommeCoefficientEsclave += p.getCoefficient();
				}

		}

		// Uses the coefficients stored before the refresh just below.
		double deltaEcheance = -mSommeCoefficientEcheanceMaitre
				/ mSommeCoefficientEsclave;

		calculerCoefficientPalier();

		for (int i = index; i < arrayOfPaliers.size(); i++) {
			Palier p = arrayOfPaliers.get(i);
			// Every non-master step, fixed or not, gets the linear HT plus the shared delta,
			// converted to TTC.
			if (!p.isMaitre()) {
				p.setMensualitePalierHT(mEcheance_Lineaire_HT + deltaEcheance);

				p.setMensualitePalier(p.getMensualitePalierHT() * (1 + mTvaLoyer / 100));
			}
		}

		recalculerCRD_Decompte(arrayOfPaliers, mTaux);

		refreshGraph();

		resetPalierMaitreGraph();

		calculCoutTotal();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Level payment formula: valeurFuture is the payment timing (0 for end of period, 1 for
	 * start), and any value outside 0..1 returns -1. A zero rate returns 0. At 0.005 per period
	 * over 12 periods, with a present value of -1000, the payment is about 86.07.
	 */
	public static double calculVPM(double tauxPeriodique, double nbPeriodes,
								   double valeurPresente, double versementPeriodique,
								   double valeurFuture) {
		double result1;

		if (valeurFuture > 1 || valeurFuture < 0) {
			result1 = -1;
		} else {
			double result = Math
					.pow(tauxPeriodique + 1, -nbPeriodes);

			if ((1 - result) == 0) {
				result1 = 0;
			} else {
				result1 = -((result * versementPeriodique + valeurPresente)
						* tauxPeriodique / (1 - result) / (1 + tauxPeriodique
						* valeurFuture));
			}
		}

		return result1;
	}

	/**
	 * Leases pass decrementer so that one period, the apport step, is left out of the duration.
	 */
	private void calculerCoefficientPalier() {

		Boolean decrementer = true;
		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {
			decrementer = false;
		}

		getTableauCoefficientPalier(arrayOfPaliers,
				mDuree, mTaux / mPeriodicite, decrementer);
	}

	/**
	 * Walks the steps backwards so that total is the number of periods after the current step,
	 * which is what the third argument evaluates to. The rate arrives in percent per period and is
	 * turned into a fraction here.
	 */
	private void getTableauCoefficientPalier(ArrayList<Palier> arrayList,
											 int duree, double taux, Boolean decrementer) {

		int total = 0;
		double tauxPourcentage = taux / 100;

		if (decrementer) {
			duree--;
		}

		for (int i = arrayList.size() - 1; i > -1; i--) {
			Palier coefficient = arrayList.get(i);
			coefficient.setCoefficient(calculCoefficientPalier(tauxPourcentage,
					coefficient.getDureePalier(), duree - (duree - total)));

			total += coefficient.getDureePalier();
		}
	}

	/**
	 * Future value at the end of the term of 1 per period paid through a step, with the rate as a
	 * fraction. At 1 % with 12 periods and none remaining after, it gives about 12.68.
	 */
	public static double calculCoefficientPalier(double tauxPeriodique,
												 double nbPeriodes, double nbPeriodesEcoulees) {
		return Math.pow((1 + tauxPeriodique), nbPeriodesEcoulees)
				* ((Math.pow((1 + tauxPeriodique), nbPeriodes) - 1) / tauxPeriodique);
	}

	/**
	 * Capital after n periods: grows at the rate and subtracts the future value of the payments.
	 * 10000 at 1 % for 12 periods with 500 payments gives about 11268.25 - 6341.25 = 4927.
	 */
	public static double calculCRD_i(double cRDInitial,
									 double tauxPeriodique, double nbPeriodesEcoulees,
									 double loyerHT) {
		// Le taux periodique est exprime en pourcentage
		double taux = tauxPeriodique / 100;
		return cRDInitial * Math.pow((1 + taux), nbPeriodesEcoulees)
				- loyerHT
				* ((Math.pow((1 + taux), nbPeriodesEcoulees) - 1) / taux);
	}

	/**
	 * Stores each master step's HT deviation from the linear instalment; 600 TTC at 20 % is 500
	 * HT, and against a linear 450 that gives a delta of 50.
	 */
	private void refreshPalierEcheanceMaitre() {
		int index = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? 0
				: 1;

		for (int i = index; i < arrayOfPaliers.size(); i++) {
			Palier p = arrayOfPaliers.get(i);

			if (p.isMaitre()) {

				double deltaEcheancePalier = p.getMensualitePalier()
						/ (1 + mTvaLoyer / 100) - mEcheance_Lineaire_HT;

				p.setDeltaEcheanceMaitre(deltaEcheancePalier);
			}
		}
	}

	/**
	 * When no editable step is unknown yet, every editable step except the last becomes a fixed
	 * master and the last becomes the unknown slave; any unknown choice the user already made is
	 * kept.
	 */
	private void preparePaliersPourChangementTaux() {
		boolean temp = false;

		int index = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? 0
				: 1;

		for (int i = index; i < arrayOfPaliers.size(); i++) {
			Palier p = arrayOfPaliers.get(i);
			if (p.isInconnu()) {
				temp = true;
				break;
			}
		}

		if (!temp) {
			for (int i = index; i < arrayOfPaliers.size() - 1; i++) {
				Palier p = arrayOfPaliers.get(i);
				p.setInconnu(false);
				p.setMaitre(true);
				p.setSelectedPalierFixe(true);
			}

			try {
				Palier p = arrayOfPaliers.get(arrayOfPaliers.size() - 1);
				p.setInconnu(true);
				p.setMaitre(false);
				p.setSelectedPalierFixe(false);
			} catch (ArrayIndexOutOfBoundsException e ) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void reloadAfterNiveau() {

		refreshTNA(true);

		preparePaliersPourChangementTaux();

		calculVariablesUtiles();
		refreshPalierEcheanceMaitre();
		calculerCoefficientPalier();
		recalculerNouvellesEcheancesPalier(-1);
		refreshCRD_DECOMPTE_COEFFICIENT();
		calculDesAssurancesMensuelles();

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.header_right_image_button:
				// The percent base is the financed amount for credit and the price for leases, so
				// an apport of 4000 on a price of 20000 shows 25 % for credit and 20 % otherwise.
				double pp = mTypeFinacement == 1
						|| mTypeFinacement == 8 ? prixAchat
						- apport
						: prixAchat;
				if (!mIsEnPourcentage) {
					textFieldApport.setText(ToolKit.formatNumberTo3(apport / pp * 100));

					textFieldCoutTotal.setText(ToolKit
							.formatNumberTo3(mCoutTotalSansAssurance / pp * 100));

					btnEuro.setImageResource(R.drawable.btn_pourcentage_expert);

				} else {
					textFieldApport.setText(ToolKit.formatNumberTo3(apport));

					btnEuro.setImageResource(R.drawable.btn_euro);

					textFieldCoutTotal.setText(ToolKit
							.formatNumberTo3(mCoutTotalSansAssurance));
				}

				this.mIsEnPourcentage = !mIsEnPourcentage;

				// The adapter receives the display mode only through its constructor, so it is
				// recreated.
				mAdapter = new PalierListViewAdapter(this,
						R.layout.palier_list_item, R.id.date, arrayOfPaliers,
						mTypeFinacement,
						apport, pp,
						Double.parseDouble(mSelectedSimulation.getTvaLoyer()),
						mIsEnPourcentage, mFctId, mPeriodicite, mMarcheID,
						mEcheance_Lineaire_HT, this,
						firstPalierDisabled,
						withPanneMecanique);
				horizontalListView.setAdapter(mAdapter);

				break;
			// The two check boxes behave as a pair: unchecking the active one re-checks it. Rate
			// mode clears the rate field so that Calculer will solve for it.
			case R.id.ch_taux:
				if (mCbTaux.isChecked()) {
					mCbEcheance.setChecked(false);
					mIsInconnuTaux= true;
					textFieldTaux.setText("");
					hideButtons(true);
				}else {
					mCbTaux.setChecked(true);
				}
				break;
			// Instalment mode restores the rate and regenerates the steps.
			case R.id.ch_echeance:
				if (mCbEcheance.isChecked()) {
					mCbTaux.setChecked(false);
					mIsInconnuTaux= false;
					textFieldTaux.setText(ToolKit.formatDecimalTo3(mTaux));
					calculVariablesUtiles();
					reinitialiserLeCalculDesPaliers();
					hideButtons(true);
				}else {
					mCbEcheance.setChecked(true);
				}
				break;
			case R.id.sp_periodicite:
				Bundle bundle = new Bundle();
				bundle.putInt("BUNDLE_ID",
						260);
				Utils.showDialog(getSupportFragmentManager(), bundle).setDialogMensuelleListener(this);
				break;
			case R.id.btn_expert:
				resetPaliers();
				break;
			case R.id.btn_affiner_expert:

				// Saves the flag and the id, marks the simulation with flag 99 and id 0 for API
				// request 400, and restores both when there is no network.
				updateSimulation();

				mNextIdClicked = id;

				tarificationFlag = mSelectedSimulation.getSimulationFlag();

				mSelectedSimulation.setCommentaire(getString(R.string.simulation_valide));

				mSelectedSimulation.setSimulationFlag(99);

				simulationAValiderId = mSelectedSimulation.getSimulationId();

				mSelectedSimulation.setSimulationId(""+0);

				if (Utils.isNetworkAvailable(this)) {
					mTask = new ApiTaskRequest(400, this);
					mTask.execute("");
				} else {
					mSelectedSimulation.setSimulationId(simulationAValiderId);
					mSelectedSimulation.setSimulationFlag(tarificationFlag);
					Toast toast = Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			case R.id.btn_affiner:
				calculerInconnu();
				break;
			default:

				// Saves the simulation before the inherited handler acts on the click.
				updateSimulation();

				super.onClick(v);
				break;
		}
	}

	/**
	 * Copies each working instalment into its value without insurance, adds insurance and
	 * recomputes cost, then writes the steps, costs, financed amount, bounds, real rate, date and
	 * duration into the simulation.
	 */
	private void updateSimulation() {
		for (int i = 0; i < arrayOfPaliers.size(); i++) {

			arrayOfPaliers.get(i).setMensualitePalierSsAssu(
					arrayOfPaliers.get(i).getMensualitePalier());
		}

		mSelectedSimulation.setMensualitePalier(arrayOfPaliers);
		calculDesAssurancesPaliers();

		mSelectedSimulation.setmCout(toArrondi(mCoutTotal));
		mSelectedSimulation.setmCoutSsAss(toArrondi(mCoutTotalSansAssurance));

		double TF = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? prixAchat
				- apport
				: prixAchat;

		mSelectedSimulation.setMontantFinance(TF);
		mSelectedSimulation.setTarificationDureeMin(getTarficationDureeMin(mFctId));
		mSelectedSimulation.setTarificationDureeMax(getTarficationDureeMax(mFctId));
		mSelectedSimulation.setmTicaReel(mTicaReel);

		mSelectedSimulation.setPaliers(arrayOfPaliers);
		mSelectedSimulation.setExpert(true);
		mSelectedSimulation.setmDateLivraison(mDateLivraison);
		mSelectedSimulation.setmDuree(String.valueOf(mDuree));
	}

	/**
	 * Adds the same monthly ADP and prestation fees to each step, since they depend on the amounts
	 * and duration, not on the step; the cost is then recomputed.
	 */
	private void calculDesAssurancesPaliers() {
		mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
		mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());
		for (int i = 0; i < arrayOfPaliers.size(); i++) {
			Palier palier = arrayOfPaliers.get(i);

			double feeADP = calculDesPrestations_ADP(
					prixAchat - apport,
					mNiveauPrix,
					mAdp1 / 100,
					mAdp2 / 100);
			double feeAssuranceRestantes = calculRestePrestations(
					prixAchat,
					prixAchat - apport,
					mDuree,
					mAssurance,
					tarificationAgeMoisBateau);
			double feeTotals = palier.getMensualitePalier() + feeADP + feeAssuranceRestantes;

			palier.setMensualitePalierAvecAssurance(feeTotals);
		}

		calculCoutTotal();
	}

	@Override
	public void onButtonOkClicked_DialogDateConstruction(int budgetPerMonth,
														 String infoAssurance) {
		// After the construction date dialog, the step dates are re-chained and the list redrawn.
		super.onButtonOkClicked_DialogDateConstruction(budgetPerMonth, infoAssurance);

		refreshDateDebutPalier(-1);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onButtonOkClicked_DialogMensuelle(String mensuelle, int periodicite) {
		switch (periodicite) {
			case 0:
				mDuree = getDureeEnPeriode(mDuree, mPeriodicite, 12);
				mPeriodicite = 12;
				break;
			case 1:
				mDuree = getDureeEnPeriode(mDuree, mPeriodicite, 4);
				mPeriodicite = 4;
				break;
			case 2:
				mDuree = getDureeEnPeriode(mDuree, mPeriodicite, 2);
				mPeriodicite = 2;
				break;
			case 3:
				mDuree = getDureeEnPeriode(mDuree, mPeriodicite, 1);
				mPeriodicite = 1;
				break;
			default:
				break;

		}

		textFieldDuree.setText(String.valueOf(mDuree));

		refreshTNA(true);
		calculVariablesUtiles();
		reinitialiserLeCalculDesPaliers();
	}

	/**
	 * Convertit une durée exprimée dans une périodicité vers une autre périodicité
	 */
	private int getDureeEnPeriode(int duree, int previousPeriodicite,
								  int newPeriodicite) {
		// Integer conversion by the ratio of periodicities: 48 monthly periods become 16 quarters
		// and 8 quarters become 24 months, while 50 months truncate to 16 quarters.
		int result = 0;
		if (newPeriodicite > previousPeriodicite) {
			result = duree * (newPeriodicite / previousPeriodicite);
		} else if (newPeriodicite < previousPeriodicite) {
			result = duree / (previousPeriodicite / newPeriodicite);
		} else {
			result = duree;
		}
		return result;
	}

	/**
	 * Recalcule les mensualités des paliers lors d'une modification de durée
	 */
	private void recalculerLesEcheancesSuiteChangementDureePalier() {

		calculVariablesUtiles();

		int index = mTypeFinacement == 1
				|| mTypeFinacement == 8 ? 0
				: 1;

		for (int i = index; i < mNombrePalier; i++) {
			Palier p = arrayOfPaliers.get(i);

			p.setMensualitePalier(mEcheance_Lineaire_TTC);
			p.setMensualitePalierHT(mEcheance_Lineaire_HT);
		}

		refreshGraph();
	}


	@Override
	public void calculPremierPalier() {

		// The fixed first step is 1 only for a lease with a non-zero apport.
		int index = 0;
		if ((mTypeFinacement != 1 && mTypeFinacement != 8) && (apport > 0)) {
			index = 1;
		}

		mFraisDossier = 0;
		Toast.makeText(this, getString(R.string.frais_dossier_remis_0),
				Toast.LENGTH_SHORT).show();

		// Snapshot taken before the rebuild, which zeroes file fees and regenerates the steps;
		// both lists have mNombrePalier entries, so indices match.
		arrayOfPaliersAvantChangementTaux = (ArrayList<Palier>) arrayOfPaliers.clone();

		calculVariablesUtiles();

		reinitialiserLeCalculDesPaliers();

		recalculerCRD_Decompte(arrayOfPaliers, mTaux);
		calculerCoefficientPalier();

		Palier previousPalier = arrayOfPaliersAvantChangementTaux.get(index);

		Palier palier = arrayOfPaliers.get(index);

		palier.setMaitre(true);
		palier.setDeltaEcheanceMaitre(0);
		palier.setDeltaEcheanceEsclave(0);
		palier.setDureePalier(previousPalier.getDureePalier());

		for (int i = index + 1; i < arrayOfPaliers.size(); i++) {
			Palier previousFutPalier = arrayOfPaliersAvantChangementTaux
					.get(i);
			Palier futPalier = arrayOfPaliers.get(i);
			futPalier.setDureePalier(previousFutPalier.getDureePalier());
		}

		refreshCRD_DECOMPTE_COEFFICIENT();

		arrayOfPaliers.get(index).setSelectedPalierFixe(true);

		for (int i = index; i < arrayOfPaliers.size() - 1; i++) {

			Palier previousCPalier = arrayOfPaliersAvantChangementTaux
					.get(i);
			Palier cPalier = arrayOfPaliers.get(i);

			// Each master step gets back its previous TTC instalment and records the HT difference
			// from the regenerated value as its delta, so the slave steps absorb it in the next
			// rebalance.
			if (cPalier.isMaitre()) {

				int supprimerEcheanceAR = cPalier.isMaitre() ? 1 : 0;

				cPalier.setDeltaEcheanceMaitre((previousCPalier
						.getMensualitePalier()
						/ (1 + Double.parseDouble(mSelectedSimulation
						.getTvaLoyer()) / 100) - cPalier
						.getMensualitePalier()
						/ (1 + Double.parseDouble(mSelectedSimulation
						.getTvaLoyer()) / 100)) * supprimerEcheanceAR);

				cPalier.setMensualitePalier(previousCPalier
						.getMensualitePalier());

				cPalier.setSelectedPalierDelta(true);
			}
		}

		recalculerNouvellesEcheancesPalier(-1);

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void calculTicaReel() {
		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {
			mTicaReel = mTaux;
		} else {
			mTicaReel = prepareCalculTicaReelForPaliers(
					mTvaLoyer,
					mFraisDossier,
					apport - mDG,
					mTvaAchat,
					mVR,
					mDG, mPeriodicite,
					mTaux,
					arrayOfPaliers,
					true);

			mEtTicaReel.setText(ToolKit.formatNumberTo3(mTicaReel));
		}
	}

	/**
	 * Solves for whichever unknown is selected. In instalment mode it checks the minimum duration
	 * and the steps before rebalancing; in rate mode it finds the IRR of the HT cash flows.
	 */
	private void calculerInconnu() {

		if (!mIsInconnuTaux) {
			int dureeMin;
			if(mFctId != 3) {
				dureeMin = tarificationDureeMin;
			} else {
				dureeMin = tarificationDureeMinRS;
			}
			if (mDuree < dureeMin) {
				String tmpStr = getString(R.string.duree_mini_est) + dureeMin + " mois";
				Toast.makeText(ExpertActivityNew.this, tmpStr, Toast.LENGTH_SHORT).show();
				return;
			}

			if (mNombrePalier > 0) {


				boolean one = false, two = false;

				// Any zero-duration step blocks the calculation, and so does having no unknown
				// step.
				for (int i = 0; i < arrayOfPaliers.size(); i++) {
					Palier palier = arrayOfPaliers.get(i);

					if (palier.isInconnu()) {
						one = true;
					}

					if (palier.getDureePalier() == 0) {
						two = true;
					}
				}

				if (two) {
					Toast.makeText(ExpertActivityNew.this, getString(R.string.veuillez_saisir_toutes_les_durees_des_paliers),
							Toast.LENGTH_SHORT).show();
				} else if (!one) {
					Toast.makeText(ExpertActivityNew.this, getString(R.string.veuillez_selectionner_les_paliers_inconnus),
							Toast.LENGTH_SHORT).show();
				} else if (one && !two) {
					recalculerNouvellesEcheancesPalier(-1);

					hideButtons(false);

				}
			}
		} else {

			ArrayList<Double> otherFlux = new ArrayList<Double>();

			int index =
					mTypeFinacement == 1 ||
							mTypeFinacement == 8 ?
							0 : 1;

			// One outflow per period of each editable step. The first period also carries the HT
			// file fees with the opposite sign.
			for (int i = index; i < arrayOfPaliers.size(); i++) {
				Palier p = arrayOfPaliers.get(i);
				for (int y = 0; y < p.getDureePalier(); y++) {
					double loyerHT = p.getMensualitePalier() / (1 + mTvaLoyer / 100);

					if (i == index && y == 0) {
						otherFlux.add(loyerHT
								* -1
								+ mFraisDossier / (1 + mTvaLoyer / 100));
					} else {
						otherFlux.add(loyerHT * -1);
					}
				}
			}

			// Flow 0 is the net HT amount financed (price minus apport minus deposit), and the
			// last flow returns the residual HT net of the deposit.
			Double premierFlux = prixAchat / (1 + mTvaAchat / 100) - apport
					/ (1 + mTvaLoyer / 100) - mDG;

			otherFlux.add(0, premierFlux);

			otherFlux.add(-mVR / (1 + mTvaAchat / 100) + mDG);

			double[] flux_2 = new double[otherFlux.size()];
			for (int i = 0; i < otherFlux.size(); i++) {
				flux_2[i] = otherFlux.get(i);
			}

			// The per-period IRR, seeded from mTaux/1200, is annualised by periods per year and
			// shown as a percent; flows of 1000 and -1010 give 1 % per period, or 12 monthly. Only
			// the field shows it; mTaux is unchanged.
			double irr = calcul_IRR_PALIER_2(flux_2, mTaux / 1200, otherFlux.size()) * mPeriodicite * 100;
			textFieldTaux.setText(ToolKit.formatDecimalTo3(irr));

			calculCoutTotal();
		}
	}

	/**
	 * Widens the bracket from [0, guess] by a factor of 1.6 up to 100 times until the NPV changes
	 * sign, returning -1 if it never does. It then bisects, keeping rtb on the side where NPV is
	 * at most zero, until the NPV or the step falls below 1e-7, and returns -1 if 100 halvings are
	 * not enough.
	 */
	private double calcul_IRR_PALIER_2(double[] cash, double MrIRR,
										  int iterations) {
		double x1 = 0.0;
		double x2 = MrIRR;
		double f1 = calcul_NPV_PALIER_2(x1, cash, iterations);
		double f2 = calcul_NPV_PALIER_2(x2, cash, iterations);
		double M_Err = 1e-7;
		double M_Iter = 100;
		double MrIRR_LIM_MIN_2 = -1;

		for (int j = 0; j < M_Iter; j++) {
			if (f1 * f2 < 0)
				break;
			if (Math.abs(f1) < Math.abs(f2)) {
				x1 += 1.6 * (x1 - x2);
				f1 = calcul_NPV_PALIER_2(x1, cash, iterations);
			} else {
				x2 += 1.6 * (x2 - x1);
				f2 = calcul_NPV_PALIER_2(x2, cash, iterations);
			}
		}
		if (f1 * f2 > 0)
			return MrIRR_LIM_MIN_2;

		double f, rtb, dx;
		if (calcul_NPV_PALIER_2(x1, cash, iterations) < 0) {
			rtb = x1;
			dx = x2 - x1;
		} else {
			rtb = x2;
			dx = x1 - x2;
		}

		for (int j = 0; j < M_Iter; j++) {
			dx = dx * 0.5;
			double xMid = rtb + dx;

			f = calcul_NPV_PALIER_2(xMid, cash, iterations);
			if (f <= 0)
				rtb = xMid;

			if (Math.abs(f) < M_Err || Math.abs(dx) < M_Err)
				return xMid;
		}
		return MrIRR_LIM_MIN_2;

	}

	/**
	 * Discounts flow i by (1+r)^(i+1), so even the first flow is discounted one period, which
	 * scales the NPV but leaves its root unchanged. Only the first iterations flows count, and a
	 * result that is not below Double.MAX_VALUE, such as infinity or NaN, returns -1.
	 */
	double calcul_NPV_PALIER_2(double MrIRR, double[] CF_IRR, int iterations) {
		double[] PV = new double[CF_IRR.length];
		for (int i = 0; i < CF_IRR.length; i++) {
			PV[i] = CF_IRR[i];
		}

		double NPV = 0.0;

		for (int i = 0; i < iterations; i++) {
			double q = Math.pow(1 + MrIRR, i + 1);
			NPV = NPV + PV[i] / q;
		}

		if (NPV < Double.MAX_VALUE) {
			return NPV;
		} else {
			return -1;
		}
	}

	/**
	 * True disables the five footer actions and false enables them.
	 */
	public void hideButtons(boolean show) {
		mBtnIntervention.setEnabled(!show);
		btnEmail.setEnabled(!show);
		btnImprimer.setEnabled(!show);
		btnSave.setEnabled(!show);
		btnValider.setEnabled(!show);
	}

	/**
	 * Shows the tariff rate for the current duration without changing mTaux.
	 */
	private void getTicaStandardFromBareme() {
		double tauxStandard = calculTna();
		tauxStandard = getTna(tauxStandard, mDuree);

		textFieldTauxStandard.setText(ToolKit.formatNumberTo3(tauxStandard));
	}

	/**
	 * Recomputes the real rate: credit uses mTaux, and leases use the inherited calculation on the
	 * linear instalment, shown in the real rate field.
	 */
	private void refreshGraph() {
		if (mTypeFinacement == 1
				|| mTypeFinacement == 8) {

			mTicaReel = mTaux;

		} else {
			mTicaReel = prepareCalculTicaReel(mDuree, mEcheance_Lineaire_TTC,
					mTvaLoyer, mFraisDossier, apport - mDG, mTvaAchat, mVR,
					mDG, mPeriodicite, mTaux);

			textFieldTauxReel.setText(ToolKit.formatNumberTo3(mTicaReel));
		}
	}

	private void resetPalierMaitreGraph() {


	}
}
