package com.android.orca.cgifinance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;
import java.util.Date;

/**
 * Ecran de calcul de tarifications
 */
public class Tarifications extends MotherCalculActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		GridPrestationAdapter.GridPrestationListener,
		MyDialogFragment.DialogBaremePromoListener,
		MyDialogFragment.DialogAssurancePanneConfigListener,
		MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {

	private ArrayList<Integer> arrayBaremesPromoIndexInmTarificationArray;
	private ImageButton btnDonneeClient;
	private ImageButton btnPortePrix;
	private LinearLayout coutTotalHeaderColumnLayout;
	private int idMarqueBateau;
	private TextView loyerSansAssuranceLabel;
	private TextView mTvHorsUe;
	private ListView mListView;
	private Button mBtnBareme;
	public double mEcheance_Lineaire_HT;
	public double mEcheance_Lineaire_TTC;
	public double mVP_Corrige;
	private EditText mEtDg;
	private EditText mEtTEP;
	private EditText mEtVr;
	private GridView mGridPrestations;
	private ToggleButton mSwitch;
	private TextView mTvSoitDg;
	private TextView mTvSoitVr;
	private double mVR_pourentage;
	private TextView titleVr;
	public ToggleButton typeBaremeToggle;

	ArrayList<Bareme> listBaremesPalier = new ArrayList<Bareme>();
	ArrayList<Bareme> listBaremesPromoPalier = new ArrayList<Bareme>();
	ArrayList<Bareme> listBaremePromo = new ArrayList<Bareme>();
	private int mCurrentBaremeIndex = 0;
	private int mLastIndexSelected = 0;
	private int mTypeBaremePromo = -1;
	private String typeLivraisonInedex = "0";
	private String typeNavigationIndex = "0";

	private WebView mWebView;
	private ListBaremeAdapter mAdapter;
	private ArrayList<Bareme> mListBareme;
	private ProgressDialog progressDialog;
	public ArrayList<SimulationResultat> resSimulation;
	private Double oldTna = 0.0;
	ArrayList<Double> bornePalier = new ArrayList<Double>();
	private boolean panneConfigDisplayed = false;
	boolean first = true;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one.
	 */
	public double vrSaisie = Double.MIN_VALUE;
	SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tarifications);

		tarificationDG = 0.0;
		mDG = 0.0;
		mTvHorsUe = (TextView) findViewById(R.id.tv_hors_ue);
		mListView = (ListView) findViewById(R.id.bareme_list);
		mBtnBareme = (Button) findViewById(R.id.btn_bareme);
		loyerSansAssuranceLabel = (TextView) findViewById(R.id.loyer_ss_ass_label);

		mSpMois = (Button) findViewById(R.id.sp_mois);
		mEtDecompte = (EditText) findViewById(R.id.et_decompte);

		TextView titleH = (TextView) findViewById(R.id.tv_header);
		titleH.setText(R.string.header_tarifications);
		ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_previous);
		EditText tvPrix = (EditText) findViewById(R.id.tv_prix);
		EditText tvApport = (EditText) findViewById(R.id.tv_apport);
		mSpLivraison = (Button) findViewById(R.id.sp_livraison);
		mGridPrestations = (GridView) findViewById(R.id.list_prestation);

		mSwitch = (ToggleButton) findViewById(R.id.sw);
		mSwitch.setOnClickListener(this);
		typeBaremeToggle = (ToggleButton) findViewById(R.id.typeBaremeToggle);
		typeBaremeToggle.setOnClickListener(this);

		btnDonneeClient = (ImageButton) findViewById(R.id.header_right_image_button_1);
		btnDonneeClient.setVisibility(View.VISIBLE);
		btnDonneeClient.setOnClickListener(this);

		btnPortePrix = (ImageButton) findViewById(R.id.header_right_image_button_2);
		btnPortePrix.setOnClickListener(this);

		// init coutTotalHeaderColumnLayout
		coutTotalHeaderColumnLayout = (LinearLayout) findViewById(R.id.coutTotalHeaderColumnLayout);

		Intent intent = getIntent();
		// Both fields read the same "simulation" extra. OldSimulation is then used for the
		// saved-state checks and mSelectedSimulation for the inputs.
		OldSimulation = (SimulationResultat) intent
				.getSerializableExtra("simulation");
		mSelectedSimulation = (SimulationResultat) intent
				.getSerializableExtra("simulation");

		entretienMoteurNbMoteur = (mSelectedSimulation != null && mSelectedSimulation
				.getInfoVehiculeNbMoteur() != null) ? mSelectedSimulation
				.getInfoVehiculeNbMoteur() : null;

		initSelectedSereniteValues();

		type_bo = intent.getStringExtra("BO_TYPE");
		// The "BO_TYPE" extra must be present, since equals is called on it.
		if (type_bo.equals("BO_MARKETING")) {
			findViewById(R.id.alert_img)
					.setVisibility(View.VISIBLE);

		}

		findBtnFooter();

		// mFctId 2 hides only Affiner, 3 keeps both buttons, and every other value hides both.
		if (mFctId == 2 || mFctId == 3) {
			if (mFctId == 2) {
				btnAffiner.setVisibility(View.GONE);
			}
		} else {
			btnAffiner.setVisibility(View.GONE);
			btnExpert.setVisibility(View.GONE);
		}

		// The total-cost column is visible only for mFctId 3.
		int couleur = (mFctId == 3) ? View.VISIBLE : View.GONE;
		coutTotalHeaderColumnLayout.setVisibility(couleur);

		mListView.setOnItemClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);

		mSpMois.setOnClickListener(this);
		mSpLivraison.setOnClickListener(this);

		btnAffiner.setOnClickListener(this);

		// From here on mSelectedSimulation must be non-null. The null check above only guards the
		// engine count.
		mTypeFinacement = mSelectedSimulation.getTypeFinancement();

		prixAchat = ToolKit
				.formatStringToDouble(mSelectedSimulation.getPrixVente());
		apport = ToolKit.formatStringToDouble(mSelectedSimulation.getApport());
		// tarificationDG was just reset to 0.0, so at creation the first rent equals the apport,
		// rounded.
		m1erLoyer = apport - tarificationDG;
		m1erLoyer = toArrondi(m1erLoyer);

		tvPrix.setText(ToolKit.formatNumberTo3(prixAchat) + " "
				+ getString(R.string.euro));
		tvApport.setText(ToolKit.formatNumberTo3(apport) + " "
				+ getString(R.string.euro));

		// The brand id comes from a static field of SaisieDonnesActivity and is passed to the
		// bareme lookup as a string.
		idMarqueBateau = SaisieDonnesActivity.idRefMarque;

		// VR
		findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);

		titleVr = (TextView) findViewById(R.id.titleVr);
		mEtVr = (EditText) findViewById(R.id.et_vr);
		mTvSoitVr = (TextView) findViewById(R.id.tv_soit_vr);

		// DG
		mEtDg = (EditText) findViewById(R.id.et_dg);
		mEtTEP = (EditText) findViewById(R.id.et_tep);
		mTvSoitDg = (TextView) findViewById(R.id.tv_soit_dg);

		// Date.getMonth is 0-based and getYear counts from 1900, so 1 and 1900 are added to build
		// the default "month/year" label.
		Date date = new Date();
		int mois = date.getMonth() + 1;
		int an = date.getYear() + 1900;

		if ((mSelectedSimulation.getmDateLivraison() != null)
				&& (!mSelectedSimulation.getmDateLivraison().equals(""))) {
			mSpLivraison.setText(mSelectedSimulation.getmDateLivraison());
		} else {
			mSpLivraison.setText(mois + "/" + an);
		}

		// The DG row shows for every type except credit types 1 and 8, which the switch below
		// hides again together with the VR rows.
		if (mTypeFinacement != 1 && mTypeFinacement != 8) {
			findViewById(R.id.ll_dg).setVisibility(View.VISIBLE);
		}

		// Name of the bareme source used for the selected type of financement
		String jsonName = null;

		// Display different fields according to the type of financement
		switch (mTypeFinacement) {

		case 1:
			findViewById(R.id.ll_vr).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_vr_soit).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_dg).setVisibility(View.INVISIBLE);

			findViewById(R.id.creditLL).setVisibility(View.VISIBLE);
			loyerSansAssuranceLabel
					.setText(getString(R.string.mensualite_avec_ass));

			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.credit));

			jsonName = "vac_json";
			break;

		case 8:
			findViewById(R.id.ll_vr).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_vr_soit).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_dg).setVisibility(View.INVISIBLE);

			findViewById(R.id.creditLL).setVisibility(View.VISIBLE);
			loyerSansAssuranceLabel
					.setText(getString(R.string.mensualite_avec_ass));
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.credit_assurance));
			jsonName = "credit_assurance_plaisance_json";
			break;

		case 2:
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.loa));

			// Gaining focus clears the field so a new value is typed from scratch.
			mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mEtVr.setText("");
					}
				}
			});

			mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// DONE hides the keyboard. An empty entry only shows a toast, and returning
					// true consumes the action.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						if (mEtVr.getText().toString().isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Veuillez entrer une valeur valide",
									Toast.LENGTH_SHORT).show();
						} else {
							onChangeVr();
						}

						return true;
					}
					return false;
				}
			});

			jsonName = "loa_json";
			break;

		case 7:
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.loa_ballon));
			mBtnTaux.setVisibility(View.INVISIBLE);
			btnExpert.setVisibility(View.INVISIBLE);

			findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);

			mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mEtVr.setText("");
					}
					// This listener fires on both gain and loss of focus. On gain the field has
					// just been cleared, so this check fails and the VR is only validated when
					// focus leaves, as the clearFocus in the DONE handler triggers.
					if (mEtVr.getText().toString().length() > 0) {
						double vrOriginal = ToolKit.formatStringToDouble(mEtVr
								.getText().toString());

						// With mFctId 3 the RS bounds apply and a null bound counts as 0.0, so a
						// missing pair gives a range of 0 to 0. Other modes use tarificationVrMin
						// and tarificationVrMax.
						double vrMin = (mFctId == 3) ? ((tarificationVRMinRS != null) ? tarificationVRMinRS
								: 0.0)
								: tarificationVrMin;
						double vrMax = (mFctId == 3) ? ((tarificationVRMaxRS != null) ? tarificationVRMaxRS
								: 0.0)
								: tarificationVrMax;
						// A value of 100 or more is an amount, converted to a percentage
						if (vrOriginal >= 100) {
							vrOriginal = (vrOriginal * 100)
									/ (prixAchat);
							mEtVr.setText(ToolKit.formatNumberTo3(vrOriginal));
						}
						if ((vrOriginal >= vrMin) && (vrOriginal <= vrMax)) {
							// The euro amount uses getValeurPretee(apport), not prixAchat, so the
							// "soit" figure can differ from the amount that was typed.
							mVR = getValeurPretee(apport) * vrOriginal / 100;
							mVR_pourentage = ToolKit
									.formatStringToDouble(mEtVr.getText()
											.toString());
							tarificationVR = mVR_pourentage;
							isVRvalide = true;
							mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
							mTvSoitVr.setText("soit "
									+ ToolKit.formatNumberTo3(mVR) + " \u20AC");
							calculerTarifsBateau(mVR_pourentage);

							if (!resSimulation.isEmpty()) {
								SimulationResultat r = (SimulationResultat) resSimulation
										.get(0);
								int duree = Integer.parseInt(r.getmDuree());
								initialize_list(duree, mAdapter, mListView);
							}

							// A VR percentage below the deposit resets the DG to 0 and reruns the
							// DG logic, so the deposit never stays above the VR.
							if (mVR_pourentage < mDG) {
								mEtDg.setText("0");
								onChangeDg();
							}
						} else if (vrOriginal < 100) {
							if ((mFctId == 3)
									&& (mTypeFinacement != 7)) {
								isVRvalide = true;
							} else {
								String chaine = "La VR doit \u00EAtre entre "
										+ vrMin + " % et " + vrMax + " %";

								Bundle b = new Bundle();
								b.putInt("BUNDLE_ID", 150);
								b.putString("DIALOG_TITLE",
										getString(R.string.erreur));
								b.putString("PROGRESS_DIALOG_MSG", chaine);

								Utils.showDialog(getSupportFragmentManager(), b);
								isVRvalide = true;
								vrOriginal = vrMax;
							}
							mVR_pourentage = vrOriginal;
							tarificationVR = mVR_pourentage;
							mVR = getValeurPretee(apport) * vrOriginal / 100;
							mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
							mTvSoitVr.setText("soit "
									+ ToolKit.formatNumberTo3(mVR) + " \u20AC");
							calculerTarifsBateau(mVR_pourentage);

							if (!resSimulation.isEmpty()) {
								SimulationResultat r = (SimulationResultat) resSimulation
										.get(0);
								int duree = Integer.parseInt(r.getmDuree());
								initialize_list(duree, mAdapter, mListView);
							}

							if (mVR_pourentage < mDG) {
								mEtDg.setText("0");
								onChangeDg();
							}
						} else if (vrOriginal >= 100) {
							String chaine = "La VR doit \u00EAtre entre "
									+ vrMin + " % et " + vrMax + " %";
							Bundle b = new Bundle();
							b.putInt("BUNDLE_ID", 150);
							b.putString("DIALOG_TITLE",
									getString(R.string.erreur));
							b.putString("PROGRESS_DIALOG_MSG", chaine);

							Utils.showDialog(getSupportFragmentManager(), b);

							// An entry still at 100 % or more is clamped to vrMax after the bounds
							// dialog. Unlike the other branches, this one leaves isVRvalide as it
							// was.
							mVR_pourentage = vrMax;
							tarificationVR = mVR_pourentage;
							mVR = getValeurPretee(apport) * vrMax / 100;
							mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
							mTvSoitVr.setText("soit "
									+ ToolKit.formatNumberTo3(mVR) + " \u20AC");
							calculerTarifsBateau(mVR_pourentage);

							if (!resSimulation.isEmpty()) {
								SimulationResultat r = (SimulationResultat) resSimulation
										.get(0);
								int duree = Integer.parseInt(r.getmDuree());
								initialize_list(duree, mAdapter, mListView);
							}

							if (mVR_pourentage < mDG) {
								mEtDg.setText("0");
								onChangeDg();
							}
						}
						// The email, print and save buttons follow isVRvalide as set by the
						// branches above.
						if (isVRvalide) {
							btnEmail.setVisibility(View.VISIBLE);
							btnImprimer.setVisibility(View.VISIBLE);
							btnSave.setVisibility(View.VISIBLE);
						} else {
							btnEmail.setVisibility(View.INVISIBLE);
							btnImprimer.setVisibility(View.INVISIBLE);
							btnSave.setVisibility(View.INVISIBLE);
						}
					}
				}
			});

			mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (v.getText().length() == 0)
							v.setText("0.0");
						return true;
					}
					return false;
				}
			});

			jsonName = "loa_ballon_json";
			break;

		case 3:
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.locassurance));

			mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mEtVr.setText("");
					}
				}
			});

			mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						if (mEtVr.getText().toString().isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Veuillez entrer une valeur valide",
									Toast.LENGTH_SHORT).show();
						} else {
							onChangeVr();
						}

						return true;
					}
					return false;
				}
			});

			jsonName = "locassurance_json";
			break;

		default:
			break;
		}

		mEtDg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEtDg.setText("");
				}
			}
		});
		// DG entry follows the same rule: empty text shows a toast, anything else goes through
		// onChangeDg.
		mEtDg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (mEtDg.getText().toString().isEmpty()) {
						Toast.makeText(getApplicationContext(),
								"Veuillez entrer une valeur valide",
								Toast.LENGTH_SHORT).show();
					} else {
						onChangeDg();
					}

					return true;
				}
				return false;
			}
		});

		initCalculParameters();

		tarificationIsCoemprunteur = mSelectedSimulation.isCoemprunteur();
		tarificationCaution_Selected = mSelectedSimulation.getCaution();
		String etatVehicule = mSelectedSimulation.getEtatVehicule();
		String typeVehicule = mSelectedSimulation.getTypeVehicule();
		achatBateauTypeBN = etatVehicule.equals("BN");
		bateauMoteurTypeMoteur = typeVehicule.equals("BM");
		// The last argument is the financed amount, e.g. 50000 price minus 10000 apport gives
		// 40000. The apport percentage is rounded to 3 decimals.
		mListBareme = Utils.getListBaremeMarche(this,
				mMarcheID,
				jsonName,
				prixAchat,
				ToolKit.roundD(tarificationApportPourcentage, 3),
				String.valueOf(idMarqueBateau),
				etatVehicule,
				typeVehicule,
				prixAchat - apport);
		// With a null or empty bareme list only the toast is shown, and the list, adapter and
		// current bareme stay unset.
		if (mListBareme != null && mListBareme.size() != 0) {

			// The age filter is skipped only when etatVehicule is "BN". Both vehicle strings must
			// be non-null for the equals calls above.
			if (!achatBateauTypeBN) {
				filterBaremeByAgeBateau();
			}

			// The saved tarification id must parse as an int. If no bareme matches, the index
			// stays 0 and mCurrentBareme is left unchanged.
			if (mSelectedSimulation.getSimulationTarificationId() != null) {
				mCurrentBaremeIndex = 0;
				for (int i = 0; i < mListBareme.size(); i++) {
					Bareme item = mListBareme.get(i);
					if (item.getXmlTarificationId() == Integer
							.parseInt(mSelectedSimulation
									.getSimulationTarificationId())) {
						mCurrentBaremeIndex = i;
						OldSimulation.setmSelectedBareme(mListBareme.get(i));
						mCurrentBareme = mListBareme.get(i);
						break;
					}
				}
				Bareme bareme = mListBareme.get(mCurrentBaremeIndex);

				// Credit types 1 and 8 tolerate null type and nature references. Other types need
				// a non-null type reference. mSwitch selects the promo lists and typeBaremeToggle
				// the palier lists.
				if (mTypeFinacement == 1
						|| mTypeFinacement == 8) {
					if (bareme.getRefTypeBareme() != null
							&& bareme.getRefTypeBareme().getTypeBaremeId() != 1) {
						mSwitch.setChecked(true);
					}

					if (bareme.getRefNatureBareme() != null
							&& bareme.getRefNatureBareme().getNatureBaremeId() != 1) {
						typeBaremeToggle.setChecked(true);
					}
				} else {
					if (bareme.getRefTypeBareme().getTypeBaremeId() != 1) {
						mSwitch.setChecked(true);
					}
				}

			}
			// For an existing simulation, restore its TNA
			if (!OldSimulation.getSimulationId().equals("0")) {
				// When the stored TNA differs from the parsed variable TNA, the variable one is
				// kept. Otherwise it is recomputed from the saved bareme and duration, and
				// getmDuree must then parse as an int.
				if (OldSimulation.getmTna() != Double.parseDouble(OldSimulation
						.getTnaVariable())) {
					oldTna = Double.parseDouble(OldSimulation.getTnaVariable());
				} else {
					mCurrentBareme = OldSimulation.getmSelectedBareme();
					oldTna = getTna(calculTna(),
							Integer.parseInt(OldSimulation.getmDuree()));
				}
			}
			// These lookups must run before the removeAll calls below, which subtract their lists
			// from mListBareme.
			findBaremePromo();

			if (mTypeFinacement == 1
					|| mTypeFinacement == 8) {
				findBaremeCreditPalier();
			}

			if (((mTypeFinacement == 1) || (mTypeFinacement == 8))
					&& typeBaremeToggle.isChecked()) {

				if (mSwitch.isChecked()) {
					findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
					// ArrayList.indexOf yields -1 when the current bareme is not in that list.
					mCurrentBaremeIndex = listBaremesPromoPalier
							.indexOf(mListBareme.get(mCurrentBaremeIndex));
					loadView(listBaremesPromoPalier);
				} else {
					if (!listBaremesPromoPalier.isEmpty())
						findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
					mCurrentBaremeIndex = listBaremesPalier.indexOf(mListBareme
							.get(mCurrentBaremeIndex));
					loadView(listBaremesPalier);
				}
				// The promo and palier entries leave the main list only after the chosen sublist
				// is loaded, so mListBareme keeps the remaining baremes.
				mListBareme.removeAll(listBaremesPalier);
				mListBareme.removeAll(listBaremePromo);
			} else {
				if (mSwitch.isChecked()) {
					findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
					mCurrentBaremeIndex = listBaremePromo
							.indexOf(mListBareme.get(mCurrentBaremeIndex));
					loadView(listBaremePromo);
					mListBareme.removeAll(listBaremesPalier);
					mListBareme.removeAll(listBaremePromo);

				} else {
					mCurrentBaremeIndex = 0;
					if (OldSimulation.getSimulationId().equals("0")
							&& mSelectedSimulation
									.getSimulationTarificationId() == null) {
						mListBareme.removeAll(listBaremesPalier);
						mListBareme.removeAll(listBaremePromo);
					} else {
						mListBareme.removeAll(listBaremesPalier);
						mListBareme.removeAll(listBaremePromo);
						// The index is searched after the promo and palier entries are removed, so
						// it points into the pruned list. Without a break, the last match wins.
						for (Bareme item : mListBareme) {
							if (item.getXmlTarificationId() == mCurrentBareme
									.getXmlTarificationId()) {
								mCurrentBaremeIndex = mListBareme.indexOf(item);
							}
						}

					}

					if (mTypeFinacement == 1
							|| mTypeFinacement == 8) {

						// Deleting while walking forward needs i-- so the element shifted into
						// slot i is not skipped.
						for (int i = 0; i < mListBareme.size(); i++) {
							Bareme item = mListBareme.get(i);
							if (item.getRefNatureBareme() != null
									&& item.getRefNatureBareme()
											.getNatureBaremeId() != 1) {
								mListBareme.remove(item);
								i--;
							}
						}
						// Removing nature baremes shifts positions, so the saved tarification is
						// searched again to get an index valid in the pruned list.
						if (mSelectedSimulation.getSimulationTarificationId() != null) {
							for (int i = 0; i < mListBareme.size(); i++) {
								Bareme item = mListBareme.get(i);
								if (item.getXmlTarificationId() == Integer
										.parseInt(mSelectedSimulation
												.getSimulationTarificationId())) {
									mCurrentBaremeIndex = i;
									OldSimulation.setmSelectedBareme(mListBareme
											.get(i));
									mCurrentBareme = mListBareme.get(i);
									break;
								}
							}
						}
					}
					loadView(mListBareme);
				}
			}

			// Results are rebuilt on entry only for a saved simulation or one with a chosen
			// tarification. In palier mode getvRPerct is passed as the palier, and credit types
			// outside palier mode are not recalculated here.
			if (!OldSimulation.getSimulationId().equals("0")
					|| mSelectedSimulation.getSimulationTarificationId() != null) {
				int duree = Integer
						.parseInt(mSelectedSimulation.getmDuree());

				if (typeBaremeToggle.isChecked()) {
					calculerTarifsBateau(Double.parseDouble(OldSimulation
							.getvRPerct()));
				} else {
					if ((mTypeFinacement != 1 && mTypeFinacement != 8)
							&& (OldSimulation.getvRPerct() != null)) {
						calculerTarifsBateau(Double.parseDouble(OldSimulation
								.getvRPerct()));
					}
				}
				initialize_list(duree, mAdapter, mListView);

				if (typeBaremeToggle.isChecked()) {

					findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);
					titleVr.setText(getString(R.string.palier));
					mEtVr.setHint(getString(R.string.palier));
					findViewById(R.id.btn_expert).setVisibility(View.INVISIBLE);
					// In palier mode the VR field is reused as the palier input, and these
					// listeners replace the VR listeners set in the switch above.
					mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								mEtVr.setText("");
							}
						}
					});
					mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							if (actionId == EditorInfo.IME_ACTION_DONE) {
								v.clearFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);

								// Empty or non-numeric text makes parseDouble throw
								// NumberFormatException. The field is not checked for emptiness
								// here, unlike the DG and VR handlers.
								String s = mEtVr.getText().toString();
								mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(s)));
								double tmpPalier = Double.parseDouble(s);
								double vr;
								double palier;
								// A value of 100 or more is an amount, otherwise a percentage
								if (tmpPalier >= 100.0) {
									palier = (tmpPalier * 100)
											/ Double.parseDouble(mSelectedSimulation
													.getPrixVente());
									vr = tmpPalier;
									mTvSoitVr.setText("\u20AC");
								} else {
									palier = tmpPalier;
									vr = (tmpPalier * Double
											.parseDouble(mSelectedSimulation
													.getPrixVente())) / 100;
									mTvSoitVr.setText("%");
								}
								if (mFctId != 3) {
									// Index 0 of the borne list is the lower palier bound and
									// index 1 the upper one.
									ArrayList<Double> listBorneVr = getBornesPaliers(resSimulation);
									if ((palier < listBorneVr.get(0))
											|| (palier > listBorneVr.get(1))) {
										// vr equals tmpPalier only when the input was an amount,
										// so the bounds are shown as amounts too. Example: bounds
										// 10 and 30 on price 100000 are shown as 10000 and 30000.
										if (vr == tmpPalier) {
											double valMin = (listBorneVr
													.get(0) * Double
													.parseDouble(mSelectedSimulation
															.getPrixVente())) / 100;
											double valMax = (listBorneVr
													.get(1) * Double
													.parseDouble(mSelectedSimulation
															.getPrixVente())) / 100;
											Bundle b = new Bundle();
											b.putInt("BUNDLE_ID", 150);
											b.putString("DIALOG_TITLE",
													getString(R.string.erreur));
											b.putString(
													"PROGRESS_DIALOG_MSG",
													getString(R.string.palier_hors_borne)
															+ " "
															+ ToolKit.formatNumberTo3(valMin)
															+ " et "
															+ ToolKit.formatNumberTo3(valMax));

											Utils.showDialog(
													getSupportFragmentManager(),
													b);
										} else {

											Bundle b = new Bundle();
											b.putInt("BUNDLE_ID", 150);
											b.putString("DIALOG_TITLE",
													getString(R.string.erreur));
											b.putString(
													"PROGRESS_DIALOG_MSG",
													getString(R.string.palier_hors_borne)
															+ " "
															+ ToolKit.formatNumberTo3(listBorneVr.get(0))
															+ " et "
															+ ToolKit.formatNumberTo3(listBorneVr.get(1)));

											Utils.showDialog(
													getSupportFragmentManager(),
													b);
										}
										// An out-of-range palier restores the simulation's default
										// palier without recalculating.
										mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation
												.getSimulationCreditPalier()
												.getPalierDefault()));
									} else {
										calculerTarifsBateau(palier);
									}

								} else if (palier >= 100.0) {

									Bundle b = new Bundle();
									b.putInt("BUNDLE_ID", 150);
									b.putString("DIALOG_TITLE",
											getString(R.string.erreur));
									b.putString("PROGRESS_DIALOG_MSG",
											getString(R.string.palier_sup_cent));

									Utils.showDialog(
											getSupportFragmentManager(), b);
									mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation
											.getSimulationCreditPalier()
											.getPalierDefault()));

								} else {

									Toast.makeText(getApplicationContext(),
											"Palier : " + palier,
											Toast.LENGTH_SHORT).show();
									calculerTarifsBateau(palier);

								}

								return true;
							}
							return false;

						}
					});
				}
			}

			if (OldSimulation.getSimulationId().equals("0")) {
			} else {
			}

		} else {
			Toast.makeText(this, R.string.no_bareme, Toast.LENGTH_SHORT).show();
		}
	}

}
