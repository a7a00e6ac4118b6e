/*
 * Drives the tarification screen. It reads the simulation handed over by the previous screen,
 * loads the baremes that match it, and for the current bareme fills a list with one
 * SimulationResultat per duration, in steps of 12 months. onCreate runs initCalculParameters,
 * loads and splits the baremes into standard, promo and palier lists, then calls loadView, which
 * picks mCurrentBareme, rebuilds the prestations and calls calculerTarifsBateau. A row click, real
 * or fired by initialize_list, makes that row mSelectedSimulation, and updateSelectedSimulation
 * copies the screen's inputs into it. Every input is a field shared with MotherCalculActivity, so
 * each one must be set before a recomputation starts.
 */
package com.android.orca.cgifinance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.LnkProduitTarifications;
import com.android.orca.cgifinance.model.LnkProduitTarificationsReport;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Ecran de calcul de tarifications
 * <p>
 * Tarification screen: a click on a bareme row selects that simulation, recomputes VR, TEC,
 * breakdown and placement rate, and copies the screen's inputs into it.
 * <p>
 * Class for managing TARIFICATIONS screen with its logic
 */
public class Tarifications extends MotherCalculActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		GridPrestationAdapter.GridPrestationListener,
		MyDialogFragment.DialogBaremePromoListener,
		MyDialogFragment.DialogAssurancePanneConfigListener,
		MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {

	/**
	 * Positions in mListBareme of the promotional baremes, rebuilt by findBaremePromo. The indexes
	 * refer to the full list as it stood before the promo and palier entries were removed from it
	 * in onCreate, so they do not match mListBareme afterwards.
	 */
	private ArrayList<Integer> arrayBaremesPromoIndexInmTarificationArray;
	/**
	 * Header button opening the client data. Its icon is switched between the red and green
	 * drawables by onResume, depending on the stored client preferences, and by
	 * updatePictoDonneeClient.
	 */
	private ImageButton btnDonneeClient;
	/**
	 * Porte-prix header button. It stays hidden unless initCalculParameters finds a known marque
	 * and modele, a financing type other than 3 or 7, and a user allowed to use it.
	 */
	private ImageButton btnPortePrix;
	/**
	 * Cost header column of the bareme list. onCreate makes it visible only when mFctId is 3 and
	 * removes it from the layout for every other function id.
	 */
	private LinearLayout coutTotalHeaderColumnLayout;
	/**
	 * Marque id copied from SaisieDonnesActivity.idRefMarque in onCreate. loadView appends the
	 * marque to the bareme button only when this is not -1 and the bareme carries marque
	 * tarifications; it is also passed as a string to getListBaremeMarche.
	 */
	private int idMarqueBateau;
	private TextView loyerSansAssuranceLabel;
	private TextView mTvHorsUe;
	private ListView mListView;
	private Button mBtnBareme;
	/**
	 * Linear instalment including tax, computed by calculVariablesUtiles. initPalierTab uses it as
	 * the starting amount of every palier before the palier amounts are balanced.
	 */
	public double mEcheance_Lineaire_HT;
	/**
	 * Linear instalment without tax from calculVariablesUtiles. The palier code measures each
	 * master palier's delta against it and rebuilds the secondary paliers as this value plus a
	 * common delta.
	 */
	public double mEcheance_Lineaire_TTC;
	/**
	 * Corrected financed value without tax, set by calculVariablesUtiles. recalculerCRD_Decompte
	 * starts the remaining-capital chain of the first palier from it, so calculVariablesUtiles
	 * must run before any palier table is built.
	 */
	public double mVP_Corrige;
	/**
	 * Deposit (DG) input. A value of 100 or more is read as an amount in euros, anything lower as
	 * a percentage of the price; onChangeDg validates it.
	 */
	private EditText mEtDg;
	/**
	 * Read-only display of the placement rate, written with a trailing "%" after each
	 * recomputation or row click when the selected simulation has a duration.
	 */
	private EditText mEtTEP;
	/**
	 * Shared input field. It holds the VR for lease types and the palier when typeBaremeToggle is
	 * on, and its focus and editor listeners are replaced each time the mode changes.
	 */
	private EditText mEtVr;
	/**
	 * Grid of prestation check boxes. Its adapter is rebuilt from mPrestationToShowArray whenever
	 * a prestation is unselected so the boxes show the new state.
	 */
	private GridView mGridPrestations;
	/**
	 * Promo switch. When checked, navigation and reloads work on listBaremePromo or
	 * listBaremesPromoPalier instead of the standard list.
	 */
	private ToggleButton mSwitch;
	/**
	 * Label next to the DG field, showing the stored deposit as a percentage and an amount after
	 * resetDGInput.
	 */
	private TextView mTvSoitDg;
	/**
	 * Label next to the VR or palier field. Depending on the path it shows the unit typed, or the
	 * converted value such as "% soit 9 000 €".
	 */
	private TextView mTvSoitVr;
	/**
	 * VR as a percentage of the price. It is kept equal to tarificationVR by every path that
	 * changes the VR, and updateSelectedSimulation stores it as vRPerct.
	 */
	private double mVR_pourentage;
	/**
	 * Title of the VR row. It is switched between the VR label and the palier label by
	 * reloadAfterNiveau and by the palier toggle.
	 */
	private TextView titleVr;
	/**
	 * Palier (credit ballon) mode toggle for credit types 1 and 8. When checked, mEtVr takes a
	 * palier value and calculerTarifsBateau builds two-palier results.
	 */
	public ToggleButton typeBaremeToggle;

	/**
	 * Non-promotional baremes whose nature id is not 1, filled by findBaremeCreditPalier for
	 * credit types. For old boats a bareme is added only when its maximum age in months covers the
	 * boat's age.
	 */
	ArrayList<Bareme> listBaremesPalier = new ArrayList<Bareme>();
	/**
	 * Promotional baremes whose nature id is not 1, filled by findBaremePromo for credit types
	 * only. They are shown when both the promo switch and the palier toggle are on.
	 */
	ArrayList<Bareme> listBaremesPromoPalier = new ArrayList<Bareme>();
	/**
	 * Promotional baremes of nature 1 or without a nature for credit types, and every promotional
	 * bareme for the other types. The promo layout is hidden when this list is empty.
	 */
	ArrayList<Bareme> listBaremePromo = new ArrayList<Bareme>();
	/**
	 * Index into whichever bareme list loadView last received. Each switch between lists resets it
	 * to 0, or converts it with indexOf, because the lists differ in size and order; loadView
	 * reads result.get of this index without a bounds check.
	 */
	private int mCurrentBaremeIndex = 0;
	/**
	 * Row index highlighted before the latest row click, used by onItemClick to clear the old
	 * highlight. reinitParameter puts it back to 0 each time the list is rebuilt.
	 */
	private int mLastIndexSelected = 0;
	/**
	 * Promo palier layout chosen by the last calculation: -1 means none, otherwise 3, 4, 5, 6 or 8
	 * after the bareme type that matched. It is reset only once per calculerTarifsBateau call, not
	 * per duration, and picks between the single-palier and multi-palier real-rate calculation.
	 */
	private int mTypeBaremePromo = -1;
	/**
	 * Delivery choice stored into the simulation as its livraison: "1" when the second entry of
	 * livraison_list was saved (no purchase VAT), "0" for the first entry or anything else.
	 */
	private String typeLivraisonInedex = "0";
	/**
	 * Navigation choice stored into the simulation: "1" for the first entry of navigation_list
	 * (20% rent VAT), "2" otherwise; it keeps "0" for credit types, where navigation is never
	 * read.
	 */
	private String typeNavigationIndex = "0";

	/**
	 * Hidden web view that renders the printable table. It is looked up when the print button is
	 * clicked and hidden again by printPage once the print job is handed over.
	 */
	private WebView mWebView;
	private ListBaremeAdapter mAdapter;
	/**
	 * Baremes returned by getListBaremeMarche. After the boat age filter, onCreate removes the
	 * promo and palier entries so this list ends up holding only the standard baremes that the
	 * next and previous buttons walk through.
	 */
	private ArrayList<Bareme> mListBareme;
	/**
	 * Blocking dialog shown while the print page loads; it is dismissed by
	 * MyWebViewClient.onPageFinished or by loadWebView when there is nothing to print.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Results shown in the list, one per duration, rebuilt from scratch by each
	 * calculerTarifsBateau call. calculCreditBallon replaces it with a single result.
	 */
	public ArrayList<SimulationResultat> resSimulation;
    /**
     * Set in onCreate only for a reopened simulation. calculerTarifsBateau uses it instead of
     * getTna for the original bareme at the original duration, and only while first is still true.
     */
    private Double oldTna = 0.0;//taux de la simulation selectionnée en cas de modification
	/**
	 * Cached [min, max] palier bounds taken from getBornesPaliers on the current results. It is
	 * filled the first time a palier is typed, and reloadAfterNiveau empties it so the next entry
	 * fetches fresh bounds.
	 */
	ArrayList<Double> bornePalier = new ArrayList<Double>();
	private boolean panneConfigDisplayed = false;
	/**
	 * True until loadView has finished its first pass. While it is true, the original bareme and
	 * duration of a reopened simulation keep oldTna as their rate.
	 */
	boolean first = true;
	/**
	 * Last VR or palier handed to calculerTarifsBateau. Double.MIN_VALUE, the smallest positive
	 * double, serves as the marker for "no value typed", which makes the palier code keep each
	 * duration's default palier.
	 */
	public double vrSaisie = Double.MIN_VALUE;
	/**
	 * Motor count and power chosen in the panne mécanique dialog. The same object is handed to
	 * that dialog, copied into every result row, and cleared whenever another bareme is loaded.
	 */
	SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();

	/**
	 * Builds the screen in a fixed order: views and listeners, the intent's simulation, the layout
	 * and VR/DG handlers for the financing type, initCalculParameters, the bareme lists, and
	 * finally loadView. A reopened simulation is then recomputed with its stored VR and duration.
	 * The simulation extra is read without null checks, so it must be present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tarifications);

		// Deposit is cleared before the first rent is derived below, so until a DG is entered
		// m1erLoyer simply equals the apport.
		tarificationDG = 0.0;
		mDG = 0.0;
		// Label shown only for out-of-EU navigation, made visible by initCalculParameters.
		mTvHorsUe = (TextView) findViewById(R.id.tv_hors_ue);
		mListView = (ListView) findViewById(R.id.bareme_list);
		mBtnBareme = (Button) findViewById(R.id.btn_bareme);
		loyerSansAssuranceLabel = (TextView) findViewById(R.id.loyer_ss_ass_label);

		// Decompte month selector and field; reinitParameter resets them to "-" and "" on each
		// recomputation.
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

		// Both toggles report to onClick, which swaps the bareme list shown.
		mSwitch = (ToggleButton) findViewById(R.id.sw);
		mSwitch.setOnClickListener(this);
		typeBaremeToggle = (ToggleButton) findViewById(R.id.typeBaremeToggle);
		typeBaremeToggle.setOnClickListener(this);

		// The first right header button is always visible on this screen; the second (porte-prix)
		// stays hidden until initCalculParameters decides otherwise.
		btnDonneeClient = (ImageButton) findViewById(R.id.header_right_image_button_1);
		btnDonneeClient.setVisibility(View.VISIBLE);
		btnDonneeClient.setOnClickListener(this);

		btnPortePrix = (ImageButton) findViewById(R.id.header_right_image_button_2);
		btnPortePrix.setOnClickListener(this);

		// init coutTotalHeaderColumnLayout
		coutTotalHeaderColumnLayout = (LinearLayout) findViewById(R.id.coutTotalHeaderColumnLayout);

		// Both fields come from the same "simulation" extra. OldSimulation keeps the values as
		// opened, with id "0" marking a new simulation, while mSelectedSimulation is replaced by
		// each row click.
		Intent intent = getIntent();
		OldSimulation = (SimulationResultat) intent
				.getSerializableExtra("simulation");
		mSelectedSimulation = (SimulationResultat) intent
				.getSerializableExtra("simulation");

		// Motor count for the engine maintenance prestation, left null when the simulation has no
		// motor information.
		entretienMoteurNbMoteur = (mSelectedSimulation != null && mSelectedSimulation
				.getInfoVehiculeNbMoteur() != null) ? mSelectedSimulation
				.getInfoVehiculeNbMoteur() : null;

		// Must run after mSelectedSimulation is read, because it copies the motor count and power
		// from it.
		initSelectedSereniteValues();

		// The BO_TYPE extra is required here, since equals is called on it directly; the marketing
		// value also reveals the alert icon.
		type_bo = intent.getStringExtra("BO_TYPE");
		if (type_bo.equals("BO_MARKETING")) {
			findViewById(R.id.alert_img)
					.setVisibility(View.VISIBLE);

		}

		// Runs before the footer buttons btnAffiner and btnExpert are touched just below.
		findBtnFooter();

		// Function id 2 keeps only the expert button, 3 keeps both buttons, and every other id
		// hides both.
		if (mFctId == 2 || mFctId == 3) {
			if (mFctId == 2) {
				btnAffiner.setVisibility(View.GONE);
			}
		} else {
			btnAffiner.setVisibility(View.GONE);
			btnExpert.setVisibility(View.GONE);
		}

		// Reuses the function id check: only function 3 sees the cost column.
		int couleur = (mFctId == 3) ? View.VISIBLE : View.GONE;
		coutTotalHeaderColumnLayout.setVisibility(couleur);

		mListView.setOnItemClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);

		mSpMois.setOnClickListener(this);
		mSpLivraison.setOnClickListener(this);

		btnAffiner.setOnClickListener(this);

		// The financing type read here decides the layout, the bareme source and nearly every
		// branch of the calculations.
		mTypeFinacement = mSelectedSimulation.getTypeFinancement();

		// Price and apport are stored as formatted strings in the simulation and parsed back into
		// doubles here.
		prixAchat = ToolKit
				.formatStringToDouble(mSelectedSimulation.getPrixVente());
		apport = ToolKit.formatStringToDouble(mSelectedSimulation.getApport());
		// With the deposit reset to 0 above, an apport of 5 000 gives a first rent of 5 000 until
		// a DG is entered.
		m1erLoyer = apport - tarificationDG;
		m1erLoyer = toArrondi(m1erLoyer);

		tvPrix.setText(ToolKit.formatNumberTo3(prixAchat) + " "
				+ getString(R.string.euro));
		tvApport.setText(ToolKit.formatNumberTo3(apport) + " "
				+ getString(R.string.euro));

		// Static value left by the data entry screen.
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

		// Date.getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900; they
		// give the default delivery label as "month/year".
		Date date = new Date();
		int mois = date.getMonth() + 1;
		int an = date.getYear() + 1900;

		// A stored non-empty delivery date wins over the current month.
		if ((mSelectedSimulation.getmDateLivraison() != null)
				&& (!mSelectedSimulation.getmDateLivraison().equals(""))) {
			mSpLivraison.setText(mSelectedSimulation.getmDateLivraison());
		} else {
			mSpLivraison.setText(mois + "/" + an);
		}

		// The deposit row exists only for the lease types, never for credit types 1 and 8.
		if (mTypeFinacement != 1 && mTypeFinacement != 8) {
			findViewById(R.id.ll_dg).setVisibility(View.VISIBLE);
		}

		// Name of the bareme source used for the selected type of financement
		String jsonName = null;

		// Display different fields according to the type of financement
		switch (mTypeFinacement) {

		// Credit: no VR and no deposit, the credit layout is shown, and the rent column label
		// includes insurance.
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

		// Credit with insurance uses the same layout as type 1 but its own bareme source.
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

		// LOA validates the VR only when the user presses Done.
		case 2:
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.loa));

			// Focus empties the field so a new value can be typed from scratch.
			mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mEtVr.setText("");
					}
				}
			});

			// Done hides the keyboard, rejects an empty entry with a toast and otherwise hands
			// over to onChangeVr.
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

			jsonName = "loa_json";
			break;

		// LOA ballon has no rate button and no expert access.
		case 7:
			mTvTypeFinancement.setText(getString(R.string.produit_financier)
					+ " " + getString(R.string.loa_ballon));
			mBtnTaux.setVisibility(View.INVISIBLE);
			btnExpert.setVisibility(View.INVISIBLE);

			findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);

			// For this type the VR is validated when the field loses focus. Gaining focus empties
			// the field first, so the length check below is false and only losing focus runs the
			// validation.
			mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mEtVr.setText("");
					}
					if (mEtVr.getText().toString().length() > 0) {
						double vrOriginal = ToolKit.formatStringToDouble(mEtVr
								.getText().toString());

						// Function 3 uses the RS bounds, with a missing bound read as 0.0; other
						// functions use the bounds computed by calculerTarifsBateau.
						double vrMin = (mFctId == 3) ? ((tarificationVRMinRS != null) ? tarificationVRMinRS
								: 0.0)
								: tarificationVrMin;
						double vrMax = (mFctId == 3) ? ((tarificationVRMaxRS != null) ? tarificationVRMaxRS
								: 0.0)
								: tarificationVrMax;
						// A value of 100 or more is an amount, converted to a percentage
						if (vrOriginal >= 100) {
							// For example, 20 000 typed on a 100 000 price becomes 20, and the
							// field is rewritten with the percentage.
							vrOriginal = (vrOriginal * 100)
									/ (prixAchat);
							mEtVr.setText(ToolKit.formatNumberTo3(vrOriginal));
						}
						// Inside the bounds the VR amount is taken on the lent value, mVR =
						// getValeurPretee(apport) × percent / 100.
						if ((vrOriginal >= vrMin) && (vrOriginal <= vrMax)) {
							mVR = getValeurPretee(apport) * vrOriginal / 100;
							mVR_pourentage = ToolKit
									.formatStringToDouble(mEtVr.getText()
											.toString());
							tarificationVR = mVR_pourentage;
							isVRvalide = true;
							mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
							mTvSoitVr.setText("soit "
									+ ToolKit.formatNumberTo3(mVR) + " \u20AC");
							// Recomputes every duration with this VR and then reselects the first
							// row, which also refreshes mSelectedSimulation.
							calculerTarifsBateau(mVR_pourentage);

							if (!resSimulation.isEmpty()) {
								SimulationResultat r = (SimulationResultat) resSimulation
										.get(0);
								int duree = Integer.parseInt(r.getmDuree());
								initialize_list(duree, mAdapter, mListView);
							}

							// The deposit may not exceed the VR, so a VR below the current DG
							// percentage resets the DG to 0 and reapplies it.
							if (mVR_pourentage < mDG) {
								mEtDg.setText("0");
								onChangeDg();
							}
						} else if (vrOriginal < 100) {
							// Outside the bounds but below 100, function 3 on a type other than 7
							// accepts the value; otherwise an error dialog is shown and the VR is
							// replaced by vrMax, so with bounds 10–40 an entry of 5 becomes 40.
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
						// The email, print and save buttons follow isVRvalide.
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

			// Done only clears focus and hides the keyboard; clearing focus fires the focus
			// listener above, which does the validation.
			mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// An empty field is given "0.0" so the focus listener sees text and still
						// runs.
						if (v.getText().length() == 0)
							v.setText("0.0");
						return true;
					}
					return false;
				}
			});

			jsonName = "loa_ballon_json";
			break;

		// Locassurance handles the VR the same way as LOA: validated on Done by onChangeVr.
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

		// Any other financing type keeps the common layout and no bareme source.
		default:
			break;
		}

		// The deposit field behaves like the VR field: cleared on focus, validated on Done by
		// onChangeDg.
		mEtDg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEtDg.setText("");
				}
			}
		});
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

		// Must run before the bareme list is loaded, because it sets tarificationApportPourcentage
		// and the boat age that the lookup and the age filter use.
		initCalculParameters();

		// The two boat flags are true only for the exact codes "BN" and "BM";
		// updateSelectedSimulation writes them back as BN or BO and BM or BV.
		tarificationIsCoemprunteur = mSelectedSimulation.isCoemprunteur();
		tarificationCaution_Selected = mSelectedSimulation.getCaution();
		String etatVehicule = mSelectedSimulation.getEtatVehicule();
		String typeVehicule = mSelectedSimulation.getTypeVehicule();
		achatBateauTypeBN = etatVehicule.equals("BN");
		bateauMoteurTypeMoteur = typeVehicule.equals("BM");
		// The lookup gets the price, the apport percentage rounded to 3 decimals, the marque id as
		// a string, the boat state and type, and the financed amount prixAchat − apport.
		mListBareme = Utils.getListBaremeMarche(this,
				mMarcheID,
				jsonName,
				prixAchat,
				ToolKit.roundD(tarificationApportPourcentage, 3),
				String.valueOf(idMarqueBateau),
				etatVehicule,
				typeVehicule,
				prixAchat - apport);
		// A null or empty result skips the whole setup and only shows the no_bareme toast.
		if (mListBareme != null && mListBareme.size() != 0) {

			// Only boats not coded "BN" are filtered by the maximum age set in each bareme.
			if (!achatBateauTypeBN) {
				filterBaremeByAgeBateau();
			}

			// A stored tarification id reselects that bareme; with no match the index stays 0 and
			// mCurrentBareme is left as it was.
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

				// For credit types a type id other than 1 turns the promo switch on and a nature
				// id other than 1 turns the palier toggle on, so the restored view matches the
				// stored bareme. Other types read getRefTypeBareme without a null check.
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
				// A stored TNA that differs from TnaVariable means the rate was edited, so
				// TnaVariable is reused; for example mTna 4.5 with TnaVariable "3.9" gives oldTna
				// 3.9. Otherwise the rate is recomputed for the stored bareme and duration.
				if (OldSimulation.getmTna() != Double.parseDouble(OldSimulation
						.getTnaVariable())) {
					oldTna = Double.parseDouble(OldSimulation.getTnaVariable());
				} else {
					mCurrentBareme = OldSimulation.getmSelectedBareme();
					oldTna = getTna(calculTna(),
							Integer.parseInt(OldSimulation.getmDuree()));
				}
			}
			// Runs on the full list, before any removal, so every promotional bareme is found.
			findBaremePromo();

			if (mTypeFinacement == 1
					|| mTypeFinacement == 8) {
				// Palier baremes exist only for the credit types.
				findBaremeCreditPalier();
			}

			// In palier mode the index into mListBareme is converted with indexOf into a position
			// in the palier list that is about to be shown.
			if (((mTypeFinacement == 1) || (mTypeFinacement == 8))
					&& typeBaremeToggle.isChecked()) {

				if (mSwitch.isChecked()) {
					findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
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
				// Once the palier view is loaded, the palier and promo entries leave mListBareme
				// so the standard list no longer contains them.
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
					// A brand new simulation with no stored bareme starts on the first standard
					// bareme; otherwise the stored bareme is found again by id after the removals.
					mCurrentBaremeIndex = 0;
					if (OldSimulation.getSimulationId().equals("0")
							&& mSelectedSimulation
									.getSimulationTarificationId() == null) {
						mListBareme.removeAll(listBaremesPalier);
						mListBareme.removeAll(listBaremePromo);
					} else {
						mListBareme.removeAll(listBaremesPalier);
						mListBareme.removeAll(listBaremePromo);
						// Positions have shifted after removeAll, so the index is searched again
						// by tarification id.
						for (Bareme item : mListBareme) {
							if (item.getXmlTarificationId() == mCurrentBareme
									.getXmlTarificationId()) {
								mCurrentBaremeIndex = mListBareme.indexOf(item);
							}
						}

					}

					// Credit baremes whose nature id is not 1 belong to palier mode and are
					// removed from the standard list.
					if (mTypeFinacement == 1
							|| mTypeFinacement == 8) {

						for (int i = 0; i < mListBareme.size(); i++) {
							Bareme item = mListBareme.get(i);
							if (item.getRefNatureBareme() != null
									&& item.getRefNatureBareme()
											.getNatureBaremeId() != 1) {
								mListBareme.remove(item);
								// Stepping back keeps the loop on the element that shifted into
								// the removed slot.
								i--;
							}
						}
						// The removals moved the stored bareme, so its index is looked up again
						// before loadView.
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

			// A reopened simulation, or one with a stored bareme, is recomputed with its stored VR
			// percentage and then its stored duration is reselected in the list.
			if (!OldSimulation.getSimulationId().equals("0")
					|| mSelectedSimulation.getSimulationTarificationId() != null) {
				int duree = Integer
						.parseInt(mSelectedSimulation.getmDuree());

				// In palier mode the stored vRPerct is the palier; for credit types without palier
				// mode there is no VR, so no call is made.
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
				// Selecting the row fires onItemClick, which refreshes mSelectedSimulation and the
				// decompte.
				initialize_list(duree, mAdapter, mListView);

				// A restored palier bareme turns the VR row into a palier input and hides the
				// expert button.
				if (typeBaremeToggle.isChecked()) {

					findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);
					titleVr.setText(getString(R.string.palier));
					mEtVr.setHint(getString(R.string.palier));
					findViewById(R.id.btn_expert).setVisibility(View.INVISIBLE);
					// Replaces the VR listeners set earlier with palier handling.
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

								String s = mEtVr.getText().toString();
								// Parses without checks, so an empty or non-numeric entry is not
								// handled here.
								mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(s)));
								double tmpPalier = Double.parseDouble(s);
								double vr;
								double palier;
								// A value of 100 or more is an amount, otherwise a percentage
								if (tmpPalier >= 100.0) {
									// For example 30 000 typed on a 150 000 price gives a palier
									// of 20%; the unit label shows which unit was typed.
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
								// Other functions check the palier against the bounds of the
								// current results; function 3 only refuses 100% and more.
								if (mFctId != 3) {
									ArrayList<Double> listBorneVr = getBornesPaliers(resSimulation);
									if ((palier < listBorneVr.get(0))
											|| (palier > listBorneVr.get(1))) {
										// Equal values mean the user typed an amount, so the
										// bounds are shown in euros; otherwise they are shown in
										// percent.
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
										// After an out-of-range entry the field shows the stored
										// simulation's default palier again.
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
			// Without any matching bareme the screen stays empty and only this toast explains why.
			Toast.makeText(this, R.string.no_bareme, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Marks this screen as the running activity and sets the client data icon: red when any stored
     * email, name, first name or phone is non-empty, green when all are empty.
     */
    @Override
    protected void onResume() {
        super.onResume();

        running_activity = this;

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
     * Shows the bareme at mCurrentBaremeIndex of the given list: rebuilds its prestations, resets
     * VR and deposit for lease types, recomputes every duration with the default VR, and for a new
     * simulation selects the first row. The index must be valid for the list, since result.get is
     * called without a check. The print button needs the KitKat print API, hence the version test.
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

            // Prestations are rebuilt before the calculation, because the instalments include the
            // selected prestations.
            loadPrestations();

            // show marque or nothing on button if no marque on barem item
            String browseVehiculeMarque = (idMarqueBateau != -1
                    && mCurrentBareme.getMarqueTarificationArray() != null
                    && !mCurrentBareme.getMarqueTarificationArray().isEmpty()) ? " - " + tarificationVehiculeMarque : "";
            // The button shows the bareme label, followed by " - marque" when the bareme is tied
            // to marques and a marque id is known.
            mBtnBareme.setText(mCurrentBareme.getXmlTarificationLibelle() + browseVehiculeMarque);

            if (mTypeFinacement != 1 && mTypeFinacement != 8) {
                // Lease types take their VR and bounds from the new bareme, then the deposit is
                // forced to 0 through onChangeDg, which also recomputes.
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
                // Selecting the row fires onItemClick, which replaces mSelectedSimulation with
                // this row and fills its VR fields before they are read below.
                this.initialize_list(Integer.parseInt(res.getmDuree()), mAdapter, mListView);

                if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                    if (typeBaremeToggle.isChecked()) {
                        mEtVr.setText(ToolKit.formatNumberTo3(res.getSimulationCreditPalier().getPalierCalcul()));
                        // The palier is a percentage of the price; 25% of an 80 000 price shows as
                        // 20 000 €.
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

            // After the first pass, oldTna no longer overrides the computed rate.
            first = false;

            // New simulations take the bareme's default price level, and reloadAfterNiveau
            // recomputes with it.
            if (mCurrentBareme != null && OldSimulation.getSimulationId().equals("0")) {
                mNiveauPrix = mCurrentBareme.getNiveauPrixParDefaut();
                mTvNiveauPrix.setText(mCurrentBareme.getNiveauPrixParDefaut());
                reloadAfterNiveau();
            }

        }
    }

    /**
     * Rebuilds the two prestation lists for mCurrentBareme: mServicesOptionnelsArray holds every
     * prestation taken into account, and mPrestationToShowArray holds those the grid shows. A
     * reopened simulation restores its stored selection, while a new one starts from the bareme's
     * mandatory and preselected flags.
     */
    private void loadPrestations() {
        mServicesOptionnelsArray = new ArrayList<>();
        mPrestationToShowArray = new ArrayList<>();
        mGridPrestations.setAdapter(null);
        ArrayList<LnkProduitTarifications> lnkTarifProduit = mCurrentBareme.getLnkProduitTarifications();

        // Without a co-borrower the second borrower's insurance quota is 0 and every "007" product
        // is dropped from the bareme's list.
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
            if (!OldSimulation.getSimulationId().equals("0")) {
                for (int i = 0; i < lnkTarifProduit.size(); i++) {
                    TblXmlProduit p = lnkTarifProduit.get(i).getTblXmlProduit();
                    // Sérénité moteur products appear only for a private client, and for
                    // locassurance (type 3) only when the boat is at most 60 months old.
                    if (p.isSereniteMoteur()) {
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

                    // Prestations flagged FD are counted but not shown.
                    if (p.getPrestationIsFd()) {
                        mPrestationToShowArray.remove(p);
                    }

                    // For LOA ballon an "Entretien moteur" product whose label does not contain
                    // the simulation's motor is removed from both lists.
                    if (OldSimulation.getTypeFinancement() == 7 && p.getXmlProduitLibelle().contains("Entretien moteur")
                            && !p.getXmlProduitLibelle().contains(OldSimulation.getVehiculeMoteur())) {
                        mPrestationToShowArray.remove(p);
                        mServicesOptionnelsArray.remove(p);
                    }

                    if ((OldSimulation.getTypeFinancement() == 1 || OldSimulation.getTypeFinancement() == 8) && p.getPrestationIsFd()) {
                        mPrestationToShowArray.remove(p);
                    }

                    // A mandatory or preselected "002" product is always selected and hidden from
                    // the grid.
                    if ((p.getPrestationObligatoire() || p.isPreSelected()) && p.getXmlProduitCode().equals("002")) {
                        p.setHidden(true);
                        p.setSelected(true);
                    }

                    // Restores the stored selection by product id; a sérénité product also needs
                    // its stored condition, and without it the product stays unselected.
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
                // New simulation: every product starts unselected and counted, then the flags
                // below decide selection and visibility.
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
                                p.setHidden(true);
                            }

                            // check if obligatoire or preselected then set selected
                            if (p.getPrestationObligatoire() || p.isPreSelected()) {
                                p.setSelected(true);

                                // check if is assurance adp1 so change selected ADP1
                                // idem for adp2
                                if (code.equals("001")) {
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
        if (panneMecaniquePrestation != null) {
            if (panneMecaniquePrestation.getPrestationObligatoire() || panneMecaniquePrestation.isPreSelected()) {
                showPanneMecaniquePopup(panneMecaniquePrestation);
            }
        }
    }

    /**
     * Sets the VR used by lease types. A new simulation takes the VR, minimum and maximum from the
     * bareme, read in that order from getVrVrMinVrMax; a reopened one keeps the VR restored by
     * initCalculParameters. The amount follows, for example 15% of a 60 000 price gives 9 000.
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

        this.mVR = (tarificationVR / 100) * prixAchat;
        this.isVRvalide = true;
        mVR_pourentage = tarificationVR;

    }

    /**
     * Copies the motor count and power of the simulation into the shared sérénité values. A
     * missing or non-numeric power ends the try block, so only the motor count may be set.
     */
    private void initSelectedSereniteValues() {
        selectedSerenitePrestationValues.clear();
        try {
            selectedSerenitePrestationValues.setNbMoteur(mSelectedSimulation.getInfoVehiculeNbMoteur());
            selectedSerenitePrestationValues.setPuissance(Integer.parseInt(mSelectedSimulation.getVehiculePuissance()));

        } catch (Exception e) {
        }
    }

    /**
     * Loads the calculation inputs from mSelectedSimulation into the inherited fields: VR and
     * deposit, periodicity, borrower quotas, apport percentage, vehicle data, boat age, VAT rates
     * from delivery and navigation, and the porte-prix button. It must run before the bareme list
     * is loaded.
     */
    private void initCalculParameters() {
        // Default VR percentage for new simulations; credit types set it to 0 further down.
        tarificationVR = 0.01;

        if (!OldSimulation.getSimulationId().equals("0") && mTypeFinacement != 1 && mTypeFinacement != 8) {
            tarificationVR = Double.parseDouble(mSelectedSimulation.getvRPerct());
            tarificationDG = Double.parseDouble(mSelectedSimulation.getDepotGarantie());
            // The deposit percentage is derived from the amount, for example 3 000 on a 100 000
            // price gives 3.
            mDG = (tarificationDG * 100 / prixAchat);

            m1erLoyer = (apport - tarificationDG);
            m1erLoyer = toArrondi(m1erLoyer);
        }

        tarificationTvaAchat = 0;
        tarificationTvaLoyer = 0;
        tarificationPeriodicite = Integer.parseInt(mSelectedSimulation.getPeriodicite());
        // The table always starts with a single palier.
        tarificationPaliersNombre = 1;
        mAdp1 = Double.parseDouble(mSelectedSimulation.getAdp1());
        mAdp2 = Double.parseDouble(mSelectedSimulation.getAdp2());
        tarificationVehiculePuissance = mSelectedSimulation.getVehiculePuissance();
        tarificationVehiculeMoteur = mSelectedSimulation.getVehiculeMoteur();
        // An apport of 100 or more is an amount and is turned into a percentage, for example 20
        // 000 on 100 000 gives 20; smaller values are already percentages.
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

        // Only boats coded "BO" get an age, from a construction date written as month and year
        // separated by "-" or "/". The date must be present for them, since it is split without a
        // null check.
        if (mSelectedSimulation.getEtatVehicule().equals("BO")) {
            String[] datePickerValues;

            if (tarificationDateConstructionBateau.contains("-")) {
                datePickerValues = tarificationDateConstructionBateau.split("-");
            } else {
                datePickerValues = tarificationDateConstructionBateau.split("/");
            }

            if (!datePickerValues[0].equals("")) {
                int month = Integer.parseInt(datePickerValues[0]);
                int year = Integer.parseInt(datePickerValues[1]);

                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month; day 1 is used.
                Date dConstructionBateau = new Date(year - 1900, month - 1, 1);
                Date dateOfCde = new Date();

                // Age in months is the full years times 12 plus the remaining months, and it later
                // limits durations and baremes.
                tarificationAgeMoisBateau = (DateUtils.getYearsBetweenDates(dConstructionBateau, dateOfCde) * 12)
                        + DateUtils.getMonthBetweenDates(dConstructionBateau, dateOfCde);
            }
        }

        String[] livraisonListArray = getResources().getStringArray(R.array.livraison_list);
        String[] navigationListArray = getResources().getStringArray(R.array.navigation_list);


        // Stored delivery and navigation values may carry their label prefix, which is removed
        // before comparing with the resource arrays.
        typeLivraison = typeLivraison.replace(getString(R.string.livraison) + ": ", "");
        typeNavigation = typeNavigation.replace(getString(R.string.navigation) + ": ", "");

        tarificationTvaAchat = 0;
        tarificationTvaLoyer = 0;

        // The second delivery entry means no purchase VAT and the first means 20%; any other value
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
            // The first navigation entry applies 20% VAT on rents; any other entry applies 0% and
            // shows the out-of-EU label.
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

        int fctId = userResponse.getUser().getFonctionId();
        // if is Authenticated then get status user
        // Authenticated mean user logged
        if (fctId == 3) {
            // check if delegation is NA then hide porte prix btn
            if (pref_delegation_vendeur != null && pref_delegation_vendeur.equals("NA")) {
                isVendeurClick = false;
            }
        }
        // Porte-prix applies only to types other than 3 and 7, and only when both marque and
        // modele are known and non-empty.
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
        // A stored price level is restored into both the field and its label.
        if (mSelectedSimulation.getNiveauPrix() != null) {

            mNiveauPrix = mSelectedSimulation.getNiveauPrix();
            mTvNiveauPrix.setText(mSelectedSimulation.getNiveauPrix());
        }
    }

	/**
	 * Prints the report once it has rendered: the progress dialog is closed and printPage runs
	 * when the page finishes loading.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
			printPage();
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /**
     * Handles every click on the screen. The promo switch and palier toggle swap the active bareme
     * list, usually through a choice dialog whose answer arrives in
     * onButtonOkClicked_DialogBaremePromoListener. Next and previous move mCurrentBaremeIndex
     * within the active list, and the other buttons change the price level, open other screens,
     * print or pick the decompte month; unknown ids go to the parent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sw:
                // Turning promo on opens a choice dialog built from the promo list of the current
                // mode; the chosen index comes back through the bareme dialog listener.
                if(mSwitch.isChecked()){
                    mCurrentBaremeIndex=0;
                    ArrayList<Bareme> b = null;
                    if (typeBaremeToggle.isChecked()) {
                        b = listBaremesPromoPalier;
                    } else {
                        b = listBaremePromo;
                    }
                    Bundle b2 = new Bundle();
                    b2.putInt("BUNDLE_ID", 290);
                    b2.putString("DIALOG_TITLE", getString(R.string.bareme_promo));
                    b2.putSerializable("BAREME_LIST", extractBaremesNames(b));
                    Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);

                }
                else{
                    // Turning promo off clears the list; palier mode asks again which palier
                    // bareme to use, and standard mode loads the standard list directly.
                    mListView.setAdapter(null);
                    mBtnBareme.setText("");
                    mCurrentBaremeIndex=0;
                    if (typeBaremeToggle.isChecked()) {
                        Bundle b2 = new Bundle();
                        b2.putInt("BUNDLE_ID", 290);
                        b2.putString("DIALOG_TITLE", getString(R.string.credit_ballon));
                        b2.putSerializable("BAREME_LIST", extractBaremesNames(listBaremesPalier));
                        Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);
                    }

                    else{
                        selectedSerenitePrestationValues.clear();
                        loadView(mListBareme);
                    }
                }
            break;
            case R.id.typeBaremeToggle:
                // Turning palier mode on offers the palier baremes in a dialog, shows the promo
                // switch only when promo palier baremes exist, and makes the VR field a palier
                // input.
                if (typeBaremeToggle.isChecked()) {
                    if (listBaremesPromoPalier.isEmpty()){
                        findViewById(R.id.promoLL).setVisibility(View.INVISIBLE);
                    }
                    else {
                        findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
                    }
                    ArrayList<Bareme> b = null;
                    if (mSwitch.isChecked()) {
                        b = listBaremesPromoPalier;
                    } else {
                        b = listBaremesPalier;
                    }
                    Bundle b2 = new Bundle();
                    b2.putInt("BUNDLE_ID", 290);
                    b2.putString("DIALOG_TITLE", getString(R.string.credit_ballon));
                    b2.putSerializable("BAREME_LIST", extractBaremesNames(b));
                    Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);
                    findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);
                    titleVr.setText(getString(R.string.palier));
                    mEtVr.setHint(getString(R.string.palier));
                    findViewById(R.id.btn_expert).setVisibility(View.INVISIBLE);
                    if (mFctId == 3){
                        findViewById(R.id.btn_calcul_taux).setVisibility(View.INVISIBLE);
                    }
                    mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus){
                                mEtVr.setText("");
                            }

                        }
                    });
                    mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                v.clearFocus();
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                // An empty entry shows a toast and is not consumed, so the Done
                                // action continues.
                                String vr = mEtVr.getText().toString();
                                if (!vr.isEmpty()) {
                                    mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(vr)));
                                    Double vrValue = Double.parseDouble(vr);
                                    Double vrInPourcentage = null;
                                    // Values above 100 are amounts in euros, the others are percentages
                                    if (vrValue > 100) {
                                        vrInPourcentage = vrValue * 100 / prixAchat;
                                        mTvSoitVr.setText("\u20AC");
                                    } else {
                                        vrInPourcentage = vrValue;
                                        vrValue = vrInPourcentage * prixAchat / 100;
                                        mTvSoitVr.setText("%");
                                    }
                                    if (mFctId != 3){
                                        // Bounds are fetched once from the current results and
                                        // reused until reloadAfterNiveau clears them.
                                        if (bornePalier.isEmpty()) {

                                            bornePalier = getBornesPaliers(resSimulation);
                                        }

                                        if (vrInPourcentage < bornePalier.get(0) || vrInPourcentage > bornePalier.get(1)) {

                                            // Equal values mean the user typed an amount, so the
                                            // bounds are shown in euros; otherwise they are shown
                                            // in percent.
                                            if (vrValue.equals(Double.parseDouble(vr))) {
                                                double valeur1 = (bornePalier.get(0) * prixAchat / 100);
                                                double valeur2 = (bornePalier.get(1) * prixAchat / 100);

                                                Bundle b = new Bundle();
                                                b.putInt("BUNDLE_ID", 150);
                                                b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                                b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_hors_borne) + " " + ToolKit.formatNumberTo3(valeur1) + " \u20AC et " + ToolKit.formatNumberTo3(valeur2) + " \u20AC");
                                                Utils.showDialog(getSupportFragmentManager(), b);

                                            } else {
                                                Bundle b = new Bundle();
                                                b.putInt("BUNDLE_ID", 150);
                                                b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                                b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_hors_borne) + " " + ToolKit.formatNumberTo3(bornePalier.get(0)) + " % et " + ToolKit.formatNumberTo3(bornePalier.get(1)) + " % ");
                                                Utils.showDialog(getSupportFragmentManager(), b);
                                            }

                                            mEtVr.setText("");
                                        } else {
                                            // The accepted palier is remembered in vrSaisie so
                                            // later recomputations keep it.
                                            vrSaisie = vrInPourcentage;
                                            calculerTarifsBateau(vrInPourcentage);
                                        }

                                    }
                                    else{
                                        if (vrInPourcentage >= 100){
                                            Bundle b = new Bundle();
                                            b.putInt("BUNDLE_ID", 150);
                                            b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                            b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_sup_cent));
                                            Utils.showDialog(getSupportFragmentManager(), b);
                                            mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation.getSimulationCreditPalier().getPalierDefault()));
                                        }
                                        else {
                                            vrSaisie = vrInPourcentage;
                                            calculerTarifsBateau(vrInPourcentage);
                                        }
                                    }
                                    return true;
                                }
                                else{
                                    Toast.makeText(getApplicationContext(), "Veuillez entrer un palier valide", Toast.LENGTH_SHORT).show();
                                }

                            }
                            return false;
                        }
                    });
                } else {


                    // Turning palier mode off returns to the promo list when promo is on and
                    // non-empty, else to the standard list, and restores the expert button.
                    mListView.setAdapter(null);
                    mBtnBareme.setText("");
                    if (listBaremePromo.isEmpty()) {
                        findViewById(R.id.promoLL).setVisibility(View.INVISIBLE);
                    }
                    else {
                        findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
                    }
                    mCurrentBaremeIndex = 0;
                    if (mSwitch.isChecked() && !listBaremePromo.isEmpty()) {
                        selectedSerenitePrestationValues.clear();
                        loadView(listBaremePromo);
                    } else {
                        selectedSerenitePrestationValues.clear();
                        loadView(mListBareme);
                    }
                    findViewById(R.id.ll_vr).setVisibility(View.GONE);
                    findViewById(R.id.ll_vr_soit).setVisibility(View.GONE);
                    findViewById(R.id.btn_expert).setVisibility(View.VISIBLE);
                    if (mFctId == 3){
                        findViewById(R.id.btn_calcul_taux).setVisibility(View.VISIBLE);
                    }


                }

                break;
            case R.id.btn_next:
                // Next stops at the last bareme of the active list, chosen by the palier toggle
                // and promo switch.
                if (typeBaremeToggle.isChecked()) {
                    if (mSwitch.isChecked()) {
                        if (mCurrentBaremeIndex < listBaremesPromoPalier.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremesPromoPalier);
                        }
                    } else {
                        if (mCurrentBaremeIndex < listBaremesPalier.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremesPalier);
                        }
                    }
                } else {
                    if (mSwitch.isChecked()) {
                        if (mCurrentBaremeIndex < listBaremePromo.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremePromo);
                        }
                    } else {

                        if (mCurrentBaremeIndex < mListBareme.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(mListBareme);
                        }
                    }
                }


                break;
            case R.id.btn_previous:
                // Previous stops at the first bareme and reloads the same list that next would
                // use.
                if (mCurrentBaremeIndex > 0) {
                    mCurrentBaremeIndex--;
                    selectedSerenitePrestationValues.clear();

                    if (typeBaremeToggle.isChecked()) {
                        if (mSwitch.isChecked()) {
                            loadView(listBaremesPromoPalier);
                        } else {
                            loadView(listBaremesPalier);
                        }
                    } else {
                        if (mSwitch.isChecked()) {
                            loadView(listBaremePromo);
                        } else {
                            loadView(mListBareme);
                        }
                    }

                }
                break;
            // Price levels A, B and C set the level and recompute through reloadAfterNiveau.
            case R.id.niveau_a:
                mNiveauPrix = "A";
                mTvNiveauPrix.setText("A");
                reloadAfterNiveau();

                break;
            case R.id.niveau_b:
                mNiveauPrix = "B";
                mTvNiveauPrix.setText("B");
                reloadAfterNiveau();

                break;
            case R.id.niveau_c:
                mNiveauPrix = "C";
                mTvNiveauPrix.setText("C");
                reloadAfterNiveau();

                break;
            case R.id.btn_expert:

                // Expert and affiner screens receive the selected simulation and the BO type;
                // without a selection an error dialog asks for one.
                if (mSelectedSimulation != null) {

                    Intent i = getIntentCGI_SGB(INTENT_EXPERT);
                    i.putExtra("simulation", mSelectedSimulation);
                    i.putExtra("BO_TYPE", type_bo);
                    startActivity(i);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }
                break;

            case R.id.btn_affiner:

                if (mSelectedSimulation != null) {
                    Intent i = null;
                    // Types 1 and 8 are the credit labels in loadWebView. They open
                    // Affiner crédit, and every other type opens Affiner.
                    if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                        i = getIntentCGI_SGB(INTENT_AFFINER_CREDIT);
                    } else {
                        i = getIntentCGI_SGB(INTENT_AFFINER);
                    }

                    i.putExtra("simulation", mSelectedSimulation);
                    i.putExtra("BO_TYPE", type_bo);
                    startActivity(i);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }
                break;

            case R.id.header_right_image_button:
                // Print: the hidden web view gets the client that prints on load, then the table
                // HTML is loaded.
                mWebView = (WebView) findViewById(R.id.web_view);
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.setVisibility(View.VISIBLE);
                progressDialog = ProgressDialog.show(this, "",getString(R.string.chargement_du_contenu_a_imprimer_merci_de_patienter), true);
                // The dialog cannot be cancelled by the user. It is dismissed in
                // onPageFinished, or by loadWebView when there is nothing to print.
                progressDialog.setCancelable(false);

                loadWebView();

                break;
            case R.id.sp_mois:
                // The decompte dialog needs a selection and the selected duration; its answer
                // arrives in onButtonOkClicked_DialogDecompteListener.
                Bundle b = new Bundle();
                if (mSelectedSimulation != null) {

                    b.putInt("BUNDLE_ID", 230);
                    b.putString("DIALOG_TITLE", getString(R.string.decompte_x_eme));
                    b.putInt("DUREE_SIMULATION", tarificationDuree);
                    Utils.showDialog(getSupportFragmentManager(), b).setDialogDecompteListener(this);
                } else {
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }

                break;


            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Labels are kept in list order, so the position picked in the dialog is also the index into
     * the same bareme list.
     */
    private ArrayList<String> extractBaremesNames(ArrayList<Bareme> arrayList) {
        ArrayList<String> strings = new ArrayList<>();

        for (Bareme b : arrayList) {
            strings.add(b.getXmlTarificationLibelle());
        }
        return strings;
    }

	/**
	 * Fills the sample.html template with one table row per result: duration, rent, total cost and
	 * cost percentage, each followed by its value without insurance in blue italics. It also adds
	 * the financing type, price, apport, lent value and today's date. With no results it closes
	 * the progress dialog itself and shows a toast.
	 */
	private void loadWebView() {

		String repTml = "";
		if (resSimulation.size() > 0) {

			repTml = Utils.getLocalResponse(Tarifications.this, "sample.html");

			StringBuilder builder = new StringBuilder();
			
			for (int i = 0; i < resSimulation.size(); i++) {
				SimulationResultat res = resSimulation.get(i);
				
				builder.append("<tr>" + " <td align=\"center\">" + res.getmDuree() + "</td> " + "<td align=\"center\">"
						+ ToolKit.formatNumberTo3(res.getmLoyer()) + "<br /><font color=\"blue\"><i>" + ToolKit.formatNumberTo3(res.getmLoyerSsAss()) + "</i></font>" + "</td>" + "<td align=\"center\">" + ToolKit.formatNumberTo3(res.getmCout()) + "<br /><font color=\"blue\"><i>"
						+ ToolKit.formatNumberTo3(res.getmCoutSsAss()) + "</i></font>" + "</td>" + "<td align=\"center\">" + ToolKit.formatNumberTo3(res.getmPerctCout()) + "<br /><font color=\"blue\"><i>"
						+ ToolKit.formatNumberTo3(res.getmPerctCoutSsAss()) + "</i></font>" + "</td></tr>");

			}
			
			// Each placeholder is replaced by plain text search, so the template must contain the
			// exact tokens.
			repTml = repTml.replace("<__TABLE_ELEMENTS__>", builder.toString());
			
			String typeTarification = "";
			
			switch (mTypeFinacement) {
			case 1:
				typeTarification = getString(R.string.credit);
				break;
			case 2:
				typeTarification = getString(R.string.loa);
				break;
			case 3:
				typeTarification = getString(R.string.locassurance);
				break;

			case 7:
				typeTarification = getString(R.string.loa_ballon);
				break;
			case 8:
				typeTarification = getString(R.string.credit_assurance);
				break;
				
			default:
				break;
			}
			
			typeTarification = "<h4>Type de financement : " + typeTarification + "</h4>";
			String prixAchatTxt = "<h4>Prix d'achat = " + ToolKit.formatNumberTo3(prixAchat) + " " + getString(R.string.euro) + "</h4>";
			String apportTxt = "<h4>Apport = " + ToolKit.formatNumberTo3(apport) + " " + getString(R.string.euro) + "</h4>";
			String valeurPretee = "<h4>" + getString(R.string.valeur_pretee) + ToolKit.formatNumberTo3(prixAchat - apport) + " " + getString(R.string.euro) + "</h4>";
            Date aujourdhui = new Date();

            Date dateDonne = aujourdhui;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);
            String date = sdf.format(dateDonne);
            repTml = repTml.replace("<__TYPE_TARIFICATION__>",typeTarification)
					.replace("<__PA__>", prixAchatTxt).replace("<__APPORT__>", apportTxt).replace("<__VP__>", valeurPretee).replace("<__DATE__>",date);
			
			// Loading triggers onPageFinished in MyWebViewClient, which prints.
			mWebView.loadData(repTml, "text/html; charset=utf-8", "UTF-8");
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, R.string.no_bareme, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hands the rendered web view to the Android print service as a job named after the app, then
	 * hides the view again.
	 */
	public void printPage() {
		PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);

		PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter();
		String jobName = getString(R.string.app_name) + " Document";
		printManager.print(jobName, printAdapter, null);
        mWebView.setVisibility(View.GONE);

	}

    /**
     * Relabels the VR row for the financing type, clears the field and the cached palier bounds,
     * and recomputes every duration with the last VR or palier kept in vrSaisie.
     */
    @Override
    protected void reloadAfterNiveau() {
        bornePalier = new ArrayList<Double>();
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            titleVr.setText(getString(R.string.palier));
            mEtVr.setHint(getString(R.string.palier));
            mTvSoitVr.setText(getString(R.string.palier));
        } else {
            titleVr.setText(getString(R.string.vr));
            mEtVr.setHint(getString(R.string.vr));
            mTvSoitVr.setText(getString(R.string.vr));
        }
        mEtVr.setText("");
        calculerTarifsBateau(vrSaisie);
    }

    /**
     * Makes the clicked row the selected simulation and derives everything that depends on it: the
     * prestation reste, paliers, real rate, VR display, deposit, TEC, decompte and placement rate.
     * initialize_list calls it too, through performItemClick.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // getChildAt counts only the rows on screen, so a previous row scrolled out of view
            // gives null and its highlight is skipped.
            adapterView.getChildAt(mLastIndexSelected).setSelected(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        view.setSelected(true);
        // A previous index beyond the row count means the list was rebuilt, so only the new
        // position is marked; otherwise the adapter moves the mark from the old row to the new
        // one.
        if (mLastIndexSelected >= adapterView.getCount()) {
            mAdapter.selectEelement(position);
        } else {
            mAdapter.updateData(position, mLastIndexSelected);
        }
        mLastIndexSelected = position;

        mSelectedSimulation = (SimulationResultat) adapterView.getItemAtPosition(position);
        try {
            // The sérénité choices made in the dialog are copied into the chosen row.
            mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
            mSelectedSimulation.setInfoVehiculeNbMoteur(selectedSerenitePrestationValues.getNbMoteur());
        } catch (Exception e) {
        }
        tarificationDuree = Integer.parseInt(mSelectedSimulation.getmDuree());
        calculRestePrestations(prixAchat, (prixAchat - apport), tarificationDuree, 0, tarificationAgeMoisBateau);

        // The row keeps its own palier list; the shared field is reloaded from it because the
        // calculation loop leaves the paliers of the last duration.
        arrayOfPalier = mSelectedSimulation.getMensualitePalier();
        mTicaReel = mSelectedSimulation.getmTicaReel();
        updateSelectedSimulation();
        int reportMonth = 0;
        // The deferral months come from the first report entry of the bareme when it has one, and
        // stay 0 otherwise.
        if (mCurrentBareme.getLnkProduitTarificationsReportList() != null && !mCurrentBareme.getLnkProduitTarificationsReportList().isEmpty()) {
            reportMonth = Utils.getReportMonthLocation(((LnkProduitTarificationsReport) mCurrentBareme.getLnkProduitTarificationsReportList().get(0)).getRefReportList().getReportValeur());
        }
        int nombreMoisOffert = mCurrentBareme.getNombreMoisOffert();
        boolean isPromo = nombreMoisOffert > 0;

        // Lease types show the row's VR as a percentage and an amount and put back the stored
        // deposit; credit types show the palier only in palier mode.
        if (mTypeFinacement != 1 && mTypeFinacement != 8) {
            mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(mSelectedSimulation.getvRPerct())));
            mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(Double.parseDouble(mSelectedSimulation.getvR())) + " €");
            resetDGInput();
        } else {

        if (typeBaremeToggle.isChecked()) {
            mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()));
            // The palier is a percentage of the price, 30% of 50 000 giving 15 000 €.
            double tempVr = (mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul() * Double.parseDouble(mSelectedSimulation.getPrixVente())) / 100;
            mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(tempVr) + " €");
            }
        }


        calculerTEC_2(prixAchat, apport, mSelectedSimulation.getmTna(), tarificationDuree, mSelectedSimulation.getmLoyerSsAss(), mVR, tarificationDG, reportMonth, isPromo, nombreMoisOffert);
        calculDecompte(tarificationTvaAchat, tarificationTvaLoyer, tarificationFraisDossier, tarificationDG, tarificationPeriodicite, tarificationDuree);

        if (mSelectedSimulation.getmDuree() != null) {
            // The placement rate is computed from the row and the lent value without tax.
            mEtTEP.setText(ToolKit.formatNumberTo3(Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPrette())) + "%");
        }
    }

    /**
     * Copies the screen's current inputs into mSelectedSimulation after the parent's update, so
     * saving, expert and affiner screens see the same values. When the row has a credit palier,
     * the palier replaces the VR, for example 30% of 50 000 giving a VR of 15 000.
     */
    @Override
    protected void updateSelectedSimulation() {
        super.updateSelectedSimulation();
        if (mSelectedSimulation != null) {
            mSelectedSimulation.setTauxPenalite(mTauxPenalite);
            mSelectedSimulation.setvR(String.valueOf(mVR));
            mSelectedSimulation.setvRPerct(String.valueOf(mVR_pourentage));
            if(mSelectedSimulation.getSimulationCreditPalier()!=null){
                mVR = (prixAchat * mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()) / 100;
                mSelectedSimulation.setvR(String.valueOf(mVR));
                mSelectedSimulation.setvRPerct(String.valueOf(mSelectedSimulation.getSimulationCreditPalier().getPalierCalcul()));
            }
            mSelectedSimulation.setDepotGarantie(String.valueOf(tarificationDG));
            mSelectedSimulation.setAdp1(String.valueOf(mAdp1));
            mSelectedSimulation.setAdp2(String.valueOf(mAdp2));
            mSelectedSimulation.setApport(String.valueOf(apport));
            // Lease types finance the whole price; credit types finance the price minus the
            // apport.
            double montantFinance = prixAchat;
            if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                montantFinance = (prixAchat - apport);
            }
            mSelectedSimulation.setMontantFinance(montantFinance);
            mSelectedSimulation.setCaution(tarificationCaution_Selected);

            mSelectedSimulation.setCoemprunteur(tarificationIsCoemprunteur);
            // insured capital is capped at 600000
            double tempCapitalAssure = prixAchat - apport;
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
            // A reopened simulation keeps its original variable rate; a new one records the rate
            // of the chosen row.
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

            // A usable stored power is kept; otherwise the power chosen in the panne dialog is
            // stored instead.
            if (!tarificationVehiculePuissance.equals("") && !tarificationVehiculePuissance.equals("null")) {
                mSelectedSimulation.setVehiculePuissance(tarificationVehiculePuissance);
            } else {
                try {
                    mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
                } catch (Exception e) {

                }
            }

            // Without paliers a single palier covering the whole duration is stored with the row's
            // rent, and Changed is set.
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

            // Only the shown prestations that are ticked are saved as the simulation's
            // prestations.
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

    /**
     * Method that invokes the calculation of the table of rates
     */
    public void calculerTarifsBateau(Double vr) {
        // Clears the adapter, highlight, paliers and promo type so every duration below starts
        // from a clean state.
        reinitParameter();
        double tna = calculTna();
        vrSaisie = vr;
        // mVR follows tarificationVR, while each duration uses its own palier amount in vrMontant
        // below.
        mVR = tarificationVR / 100.0 * prixAchat;
        int debutDuree = tarificationDureeMin;
        // One row per year of duration; with a minimum of 24 and a maximum of 84 months this gives
        // 7 − 2 + 1 = 6 rows: 24, 36, 48, 60, 72 and 84.
        int nbrAnnee = tarificationDureeMax / 12 - tarificationDureeMin / 12 + 1;

        resSimulation = new ArrayList<>();

        // Bounds start inverted so the first duration overwrites them, and the loop then keeps the
        // widest range over all durations.
        tarificationVrMin = 100.0;
        tarificationVrMax = 0.0;
        tarificationVRMaxRS = 0.0;
        for (int i = 0; i < nbrAnnee; i++) {
            int duree = debutDuree + i * 12;
            // Boat age plus duration may not pass 420 months; a boat aged 380 months gets 24 and
            // 36 months, then 48 gives 428 and stops the loop.
            if ((tarificationAgeMoisBateau + duree) > 420)
                break;
            // With paliers disabled this all-zero palier stays in use, so the VR amount below is
            // 0.
            CreditPalier creditPalier = new CreditPalier(0.0, 0.0, 0.0, 0.0, 0, 0.0, 0.0);
            CreditPalier cp = calculatePalierVars(duree);
            if (tarificationVrMin > cp.getPalierMin())
                tarificationVrMin = cp.getPalierMin();
            if (tarificationVrMax < cp.getPalierMax())
                tarificationVrMax = cp.getPalierMax();
            if (tarificationVRMaxRS < cp.getPalierRSMax())
                tarificationVRMaxRS = cp.getPalierRSMax();

            //Paliers enabled
            if ((mTypeFinacement != 1 && mTypeFinacement != 8) || typeBaremeToggle.isChecked()) {
                creditPalier = calculatePalierVars(duree);
                // The no-value marker keeps the default palier from calculatePalierVars.
                if (vr != Double.MIN_VALUE) {
                    // Function 3 accepts any palier except on LOA ballon, where the RS bounds
                    // apply.
                    if (mFctId == 3 && mTypeFinacement != 7)
                        creditPalier.setPalierCalcul(vr);
                    else {
                        double palierMin = mFctId != 3 ? creditPalier.getPalierMin() : creditPalier.getPalierRSMin();
                        double palierMax = mFctId != 3 ? creditPalier.getPalierMax() : creditPalier.getPalierRSMax();
                        if (vr >= palierMin && vr <= palierMax) {
                            creditPalier.setPalierCalcul(vr);
                        } else {
                            // hors de la simulation modifiée et de sa durée, cette durée n'est pas proposée
                            if ((OldSimulation.getSimulationId().equals("0") && OldSimulation.getSimulationTarificationId() == null)
                                    || duree != Integer.parseInt(OldSimulation.getmDuree()))
                                continue;
                            // display alert.
                            Bundle data = new Bundle();
                            data.putInt("BUNDLE_ID", 150);
                            data.putString("DIALOG_TITLE", getString(R.string.erreur));
                            if (mTypeFinacement == 1 || mTypeFinacement == 8)
                                data.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_invalide) + ToolKit.formatNumberTo3(creditPalier.getPalierMin()) + "% " + ToolKit.formatNumberTo3(creditPalier.getPalierMax()) + "%");
                            else
                                data.putString("PROGRESS_DIALOG_MSG", getString(R.string.vr_invalide) + ToolKit.formatNumberTo3(creditPalier.getPalierMin()) + "% " + ToolKit.formatNumberTo3(creditPalier.getPalierMax()) + "%");
                            Utils.showDialog(getSupportFragmentManager(), data);
                            // The reopened simulation's own duration is kept, but falls back to
                            // the default palier after the error dialog.
                            creditPalier.setPalierCalcul(creditPalier.getPalierDefault());
                        }
                    }
                }
            }
            /** initialisation of calcul VR pour faire le call de getTaribatWithDuree **/
            double vrMontant = creditPalier.getPalierCalcul() / 100.0 * prixAchat;

            /** initialisation de tica **/
            double tica;
            // The original bareme at its original duration keeps oldTna on the first pass only;
            // every other case asks getTna for the bareme rate at this duration.
            if (!OldSimulation.getSimulationId().equals("0")) {
                if (mCurrentBareme.getXmlTarificationId() == OldSimulation.getmSelectedBareme().getXmlTarificationId() && first
                        && duree == Integer.parseInt(OldSimulation.getmDuree()))
                    tica = oldTna;
                else
                    tica = getTna(tna, duree);
            } else
                tica = getTna(tna, duree);

            mTicaReel = tica;
            /** Calcul de l'échéance sans assurance **/
            mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, duree, tica, vrMontant, tarificationTvaAchat, tarificationTvaLoyer, m1erLoyer, tarificationDG, 0.0, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque).echeance;
            double dureeTotale = duree;
            double totalDesPrestations_Frais_dossier = calculDesPrestations_Frais_dossier(prixAchat, prixAchat - m1erLoyer, dureeTotale, mMensualiteSansFraisDossierSansAssurance);
            Calculs.TaribatInputs taribat = Calculs.getTaribatWithDuree(prixAchat, duree, tica, vrMontant, tarificationTvaAchat, tarificationTvaLoyer, m1erLoyer, tarificationDG, totalDesPrestations_Frais_dossier, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque);
            double echeance = taribat.echeance;
            // The displayed instalment adds the prestations to the instalment without them.
            double mensualite = calculTotalPrestation(echeance, prixAchat, apport, tarificationDG, duree, 0.0);
            double assurance = calculRestePrestations(prixAchat, prixAchat - m1erLoyer, duree, 0.0, tarificationAgeMoisBateau);

            /**Initialisation des champs de la simulation**/
            SimulationResultat simulationResultat;
            // Locassurance: the first rent is paid separately, so duree − 1 instalments follow.
            // Instalments are rounded to cents, for example 1 000.456 becomes 1 000.46.
            if (mTypeFinacement == 3) {
                double nbEcheances = duree - 1;
                double coutTotalFin = m1erLoyer + Math.round(mensualite * 100.0) / 100.0 * nbEcheances + assurance + tarificationADP + vrMontant;
                double echeanceFin = m1erLoyer + Math.round(echeance * 100.0) / 100.0 * nbEcheances + vrMontant;
                ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReports = mCurrentBareme.getLnkProduitTarificationsReportList();
                int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;
                double echeanceAffichee = echeance;
                double mensualiteAffichee = mensualite;

                // Type 4, or a report bareme with value 2, defers the financing: the remaining
                // amount without tax is compounded over the deferred months and a new instalment
                // is solved with calculVPM.
                if (typeBaremeId == 4 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
                    mTypeBaremePromo = 4;
                    int nbMoisAssurance = 0;
                    if (lnkProduitTarificationsReports.size() > 0) {
                        nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                    }
                    // Amounts without tax divide by 1 + rate / 100, so 120 000 at 20% VAT gives
                    // 100 000.
                    double montantHT = ToolKit.roundD(prixAchat / (tarificationTvaAchat / 100.0 + 1.0), 2);
                    double premierLoyerHT = ToolKit.roundD(m1erLoyer / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                    double vrHT = ToolKit.roundD(mVR / (tarificationTvaAchat / 100.0 + 1.0), 2);
                    double montantADeduire_HT = ToolKit.roundD(montantHT - premierLoyerHT - tarificationDG, 2);
                    // tica is a yearly percentage, so dividing by periodicity × 100 gives the
                    // per-period rate: 6 with a periodicity of 12 gives 0.005.
                    double periode = tarificationPeriodicite * 100;
                    double resteActualiseFinance = montantADeduire_HT * Math.pow(tica / periode + 1.0, nbMoisAssurance);
                    double prestationsHT = ToolKit.roundD(totalDesPrestations_Frais_dossier / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                    double echeanceReport = Calculs.calculVPM(tica / periode, nbEcheances, -(resteActualiseFinance - prestationsHT / (tica / periode + 1.0)), (vrHT - tarificationDG) / (tica / periode + 1.0), 0.0) * (tarificationTvaLoyer / 100.0 + 1.0);
                    double mensualiteReport = echeanceReport + assurance + tarificationADP;
                    coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualiteReport) * nbEcheances;
                    echeanceFin = m1erLoyer + toArrondi(echeanceReport) * nbEcheances + vrMontant;

                    // Paliers are the first rent month, the deferred months paying insurance only,
                    // and duree − 1 instalments; for 36 months and 3 deferred months they last 1,
                    // 3 and 35 months.
                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisAssurance);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    palier2.setMensualitePalierSsAssu(0.0);
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(duree - 1);
                    palier3.setMensualitePalier(echeanceReport + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeanceReport);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                    echeanceAffichee = echeanceReport;
                    mensualiteAffichee = mensualiteReport;
                } else if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                    mTypeBaremePromo = 5;
                    int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                    int nbEcheancesPayees = duree - 1 - nbMoisOffert;
                    coutTotalFin = m1erLoyer + (nbMoisOffert + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualite) * nbEcheancesPayees;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheancesPayees + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisOffert);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    palier2.setMensualitePalierSsAssu(0.0);
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(nbEcheancesPayees);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 3 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
                    mTypeBaremePromo = 3;
                    int nbMoisAssurance = 0;
                    if (lnkProduitTarificationsReports.size() > 0) {
                        nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                    }
                    coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualite) * nbEcheances;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheances + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisAssurance);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(duree - 1);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                    mTypeBaremePromo = 6;
                    int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                    int nbEcheancesAssurees = duree - 1 - nbAssuranceOffert;
                    coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * tarificationADP + nbAssuranceOffert * toArrondi(echeance) + toArrondi(mensualite) * nbEcheancesAssurees + vrMontant;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheances + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    if (nbAssuranceOffert > 0) {
                        palier2.setDureePalier(nbAssuranceOffert);
                        palier2.setMensualitePalier(tarificationADP + echeance);
                        palier2.setMensualitePalierSsAssu(echeance);
                    }
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(nbEcheancesAssurees);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    if (nbAssuranceOffert > 0) {
                        arrayOfPalier.add(palier2);
                    }
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                    mTypeBaremePromo = 8;
                    int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                    int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                    arrayOfPalier = new ArrayList<>();

                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    if (nbMoisOffert == 0) {
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbAssuranceOffert);
                        palier2.setMensualitePalier(tarificationADP + echeance);
                        palier2.setMensualitePalierSsAssu(echeance);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - nbAssuranceOffert - 1);
                        palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeance);

                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (nbMoisOffert == 1) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 2);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 2);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert >= 2) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            // One offered insurance is already used by the first offered month, so
                            // one less remains for the next palier.
                            nbAssuranceOffert--;
                            palier3.setDureePalier(nbAssuranceOffert);
                            palier3.setMensualitePalier(tarificationADP + echeance);
                            palier3.setMensualitePalierSsAssu(echeance);
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                            arrayOfPalier.add(palier4);
                        }
                    } else if (nbMoisOffert == 2) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(2);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 3);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier21 = new Palier();
                            palier21.setDureePalier(1);
                            palier21.setMensualitePalier(assurance + tarificationADP);
                            palier21.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 3);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier21);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert >= 2) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(2);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = null;
                            // Two offered insurances go with the two offered months, and any
                            // remainder becomes a palier that pays the instalment without
                            // insurance.
                            nbAssuranceOffert -= 2;
                            if (nbAssuranceOffert > 0) {
                                palier3 = new Palier();
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(tarificationADP + echeance);
                                palier3.setMensualitePalierSsAssu(echeance);
                            }
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            if (palier3 != null) {
                                arrayOfPalier.add(palier3);
                            }
                            arrayOfPalier.add(palier4);
                        }
                    } else if (nbMoisOffert > 2) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbMoisOffert);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - nbMoisOffert - 1);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            nbMoisOffert--;
                            palier3.setDureePalier(nbMoisOffert);
                            palier3.setMensualitePalier(assurance + tarificationADP);
                            palier3.setMensualitePalierSsAssu(0.0);
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                            arrayOfPalier.add(palier4);
                        } else if (nbAssuranceOffert >= 2) {

                            // More offered months than insurances: for 48 months, 5 months and 3
                            // insurances the paliers last 1, 3, 2 and 42 months.
                            if (nbMoisOffert > nbAssuranceOffert) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbAssuranceOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                palier3.setDureePalier(nbMoisSansAssurance);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeance);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbMoisOffert < nbAssuranceOffert) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                palier3.setDureePalier(nbAssurancesRestantes);
                                palier3.setMensualitePalier(tarificationADP + echeance);
                                palier3.setMensualitePalierSsAssu(echeance);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeance);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeance);
                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            }

                        }
                    }

                    // Totals multiply each rounded palier amount by its length, so the cost
                    // matches what the paliers show.
                    double mensualiteTotal = 0.0;
                    double mensualiteTotale = 0.0;

                    for (int k = 0; k < arrayOfPalier.size(); k++) {
                        Palier palier = arrayOfPalier.get(k);
                        mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                        mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                    }

                    coutTotalFin = mensualiteTotal + vrMontant;
                    echeanceFin = mensualiteTotale + vrMontant;
                }

                // Bareme types with no promo layout use the standard real rate; promo types use
                // the palier-based rate, or a single palier when no layout was picked.
                if (typeBaremeId != 3 && typeBaremeId != 5 && typeBaremeId != 6 && typeBaremeId != 8 && typeBaremeId != 4 && typeBaremeId != 2) {
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                } else {
                    if (mTypeBaremePromo == -1) {
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(duree);
                        palier1.setMensualitePalier(mensualiteAffichee);
                        palier1.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);

                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, vrMontant, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                    }
                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                }

                // Cost and instalment percentages are expressed against the purchase price.
                simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutTotalFin / prixAchat * 100.0, echeanceAffichee, echeanceFin, echeanceFin / prixAchat * 100.0, tica, totalDesPrestations_Frais_dossier, arrayOfPalier, mTicaReel, false);

                if (creditPalier != null) {
                    simulationResultat.setSimulationCreditPalier(creditPalier);
                }
            } else {
                // Every other financing type fills these values in one of the branches below.
                double mensualiteAffichee;
                double coutTotalFin;
                double coutPourcentage;
                double echeanceAffichee = 0.0;
                double echeanceFin;
                double echeancePourcentage;
                if (mTypeFinacement == 8 && (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8)) {

                    // Credit with insurance on a promo bareme: the loop below reads the paliers as
                    // they stand after this call.
                    calculCreditAssurancePromo(assurance, duree, taribat.echeance);

                    double mensualiteSansAssuranceTotal = 0.0;
                    double mensualiteAssuranceTotal = 0.0;

                    for (int k = 0; k < arrayOfPalier.size(); k++) {
                        Palier palier = arrayOfPalier.get(k);
                        mensualiteSansAssuranceTotal += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                        mensualiteAssuranceTotal += (palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier());
                    }
                    // The mortgage fees use the selected duration tarificationDuree, not the
                    // duration of this row.
                    tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                    coutTotalFin = mensualiteAssuranceTotal + tarificationFraisHypotheque;
                    echeanceFin = mensualiteSansAssuranceTotal + tarificationFraisHypotheque;
                    // Credit percentages are against the financed amount, the price minus the
                    // first rent.
                    coutPourcentage = coutTotalFin / (prixAchat - m1erLoyer) * 100.0;
                    echeancePourcentage = echeanceFin / (prixAchat - m1erLoyer) * 100.0;
                    mensualiteAffichee = mensualite;
                } else if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                    // Palier mode builds two paliers: the first lasts duree − 1 months and is
                    // solved, the last month is fixed at the palier percentage of the price; 30%
                    // of 50 000 over 60 months fixes the last month at 15 000.
                    if (typeBaremeToggle.isChecked()) {
                        calculVariablesUtiles(tica, duree);
                        arrayOfPalier = initPalierTab(duree, tica);
                        double montantFinance = creditPalier.getPalierCalcul() * prixAchat / 100.0;
                        double montantFinance_HT = montantFinance / (tarificationTvaLoyer / 100.0 + 1.0);
                        for (Palier palier : arrayOfPalier) {
                            int j = arrayOfPalier.indexOf(palier);
                            if (j == 0) {
                                palier.setInconnu(true);
                                palier.setSelectedPalierFixe(false);
                                palier.setMaitre(false);
                                palier.setSelectedPalierDelta(false);
                                palier.setSelected(false);
                                palier.setDUREE_TOTALE(dureeTotale);
                                palier.setNOMBRE_PALIER(2.0);
                                palier.setDureePalier(duree - 1);

                            } else {
                                palier.setSelectedPalierFixe(true);
                                palier.setMaitre(true);
                                palier.setInconnu(false);
                                palier.setSelectedPalierDelta(false);
                                palier.setSelected(false);
                                palier.setDUREE_TOTALE(dureeTotale);
                                palier.setNOMBRE_PALIER(2.0);
                                palier.setDureePalier(1);
                            }
                            arrayOfPalier.set(j, palier);
                        }
                        recalculerCRD_Decompte(arrayOfPalier, tica, duree);
                        getTableauCoefficientPalier(arrayOfPalier, duree, tica / mPeriodicite);
                        Palier palierMaitre = arrayOfPalier.get(1);
                        // The master palier's delta is its amount without tax minus the linear
                        // instalment without tax.
                        palierMaitre.setDeltaEcheanceMaitre(montantFinance / (tarificationTvaLoyer / 100.0 + 1.0) - mEcheance_Lineaire_HT);
                        palierMaitre.setMensualitePalier(montantFinance);
                        palierMaitre.setMensualitePalierHT(montantFinance_HT);
                        arrayOfPalier.set(1, palierMaitre);
                        double deltaEcheance_HT = 0.0, somme_secondaires = 0.0;
                        for (int j = 0; j < arrayOfPalier.size(); j++) {
                            Palier palier = arrayOfPalier.get(j);
                            if (palier.isMaitre()) {
                                deltaEcheance_HT += palier.getCoefficient() * palier.getDeltaEcheanceMaitre();
                            } else if (!palier.isSelectedPalierFixe()) {
                                somme_secondaires += palier.getCoefficient();
                            }
                        }
                        // The unknown palier gets minus the weighted master deltas divided by the
                        // weights of the free paliers; with a master weight of 0.9, a delta of 300
                        // and a free weight of 45, it moves by −6.
                        deltaEcheance_HT = -deltaEcheance_HT / somme_secondaires;

                        getTableauCoefficientPalier(arrayOfPalier, duree, tica / mPeriodicite);
                        for (int j = 0; j < arrayOfPalier.size(); j++) {
                            Palier palier = arrayOfPalier.get(j);
                            if (!palier.isMaitre()) {
                                // Free paliers get the linear instalment plus the common delta,
                                // then rent VAT is added.
                                palier.setMensualitePalierHT(mEcheance_Lineaire_HT + deltaEcheance_HT);
                                palier.setMensualitePalier(palier.getMensualitePalierHT() * (mTvaLoyer / 100.0 + 1.0));
                            }
                        }
                        // The insurance part is the same for every palier: the instalment with
                        // prestations minus the instalment without them.
                        double assuranceDiff = mensualite - taribat.echeance;
                        for (Palier p : arrayOfPalier) {
                            p.setMensualitePalierAvecAssurance(p.getMensualitePalier() + assuranceDiff);
                            p.setMensualitePalierSsAssu(p.getMensualitePalier());
                        }
                        echeanceAffichee = arrayOfPalier.get(0).getMensualitePalier();
                        mensualite = arrayOfPalier.get(0).getMensualitePalierAvecAssurance();

                        double mensualiteSansAssuranceTotal = 0.0;
                        double mensualiteAssuranceTotal = 0.0;

                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palier = arrayOfPalier.get(k);
                            mensualiteSansAssuranceTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                            mensualiteAssuranceTotal += (palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier());
                        }

                        tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                        coutTotalFin = mensualiteAssuranceTotal + tarificationFraisHypotheque;
                        echeanceFin = mensualiteSansAssuranceTotal + tarificationFraisHypotheque;
                    } else {
                        tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                        // Plain credit: rounded instalment times duration plus mortgage fees, for
                        // example 500.00 × 60 + 800 = 30 800.
                        coutTotalFin = toArrondi(mensualite) * dureeTotale + tarificationFraisHypotheque;
                        echeanceFin = toArrondi(taribat.echeance) * dureeTotale + tarificationFraisHypotheque;
                        echeanceAffichee = 0.0;
                    }
                    coutPourcentage = coutTotalFin / (prixAchat - m1erLoyer) * 100.0;
                    echeancePourcentage = echeanceFin / (prixAchat - m1erLoyer) * 100.0;
                    mensualiteAffichee = mensualite;
                } else if (mTypeFinacement == 2) {
                    double nbEcheances = duree - 1;
                    coutTotalFin = m1erLoyer + toArrondi(mensualite) * nbEcheances + tarificationADP + assurance + vrMontant;
                    echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                    ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReports = mCurrentBareme.getLnkProduitTarificationsReportList();
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;
                    mensualiteAffichee = mensualite;

                    if (typeBaremeId == 4 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
                        mTypeBaremePromo = 4;
                        int nbMoisAssurance = 0;
                        if (lnkProduitTarificationsReports.size() > 0) {
                            nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                        }
                        double montantHT = ToolKit.roundD(prixAchat / (tarificationTvaAchat / 100.0 + 1.0), 2);
                        double premierLoyerHT = ToolKit.roundD(m1erLoyer / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                        double vrHT = ToolKit.roundD(mVR / (tarificationTvaAchat / 100.0 + 1.0), 2);
                        double montantADeduire_HT = ToolKit.roundD(montantHT - premierLoyerHT - tarificationDG, 2);
                        double periode = tarificationPeriodicite * 100;
                        double resteActualiseFinance = montantADeduire_HT * Math.pow(tica / periode + 1.0, nbMoisAssurance);
                        double prestationsHT = ToolKit.roundD(totalDesPrestations_Frais_dossier / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                        double echeanceReport = Calculs.calculVPM(tica / periode, nbEcheances, -(resteActualiseFinance - prestationsHT / (tica / periode + 1.0)), (vrHT - tarificationDG) / (tica / periode + 1.0), 0.0) * (tarificationTvaLoyer / 100.0 + 1.0);
                        mensualiteAffichee = Calculs.arrondir(tarificationADP + echeanceReport + assurance);
                        // The rounded deferred instalment replaces taribat.echeance, so the
                        // paliers and the totals below use it.
                        taribat.echeance = Calculs.arrondir(echeanceReport);

                        coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (tarificationADP + assurance) + vrMontant + toArrondi(mensualiteAffichee) * nbEcheances;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisAssurance);
                        palier2.setMensualitePalier(tarificationADP + assurance);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - 1);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                        mTypeBaremePromo = 5;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        // Paid instalments exclude the first rent and the offered months.
                        int nbEcheancesPayees = duree - 1 - nbMoisOffert;

                        coutTotalFin = m1erLoyer + (nbMoisOffert + 1) * (tarificationADP + assurance) + toArrondi(mensualite) * nbEcheancesPayees + vrMontant;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheancesPayees + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisOffert);
                        palier2.setMensualitePalier(tarificationADP + assurance);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(nbEcheancesPayees);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 3 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
                        mTypeBaremePromo = 3;
                        int nbMoisAssurance = 0;
                        if (lnkProduitTarificationsReports.size() > 0) {
                            nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                        }
                        coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (tarificationADP + assurance) + vrMontant + toArrondi(mensualite) * nbEcheances;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisAssurance);
                        palier2.setMensualitePalier(tarificationADP + assurance);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - 1);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 6;
                        // The first month counts as one offered insurance.
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        int nbEcheancesAssurees = duree - 1 - nbAssuranceOffert;

                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;
                        coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * tarificationADP + nbAssuranceOffert * toArrondi(taribat.echeance) + toArrondi(mensualite) * nbEcheancesAssurees + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        if (nbAssuranceOffert > 0) {
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(taribat.echeance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(taribat.echeance);
                        }
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(nbEcheancesAssurees);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        if (nbAssuranceOffert > 0)
                            arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);

                    } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {

                        mTypeBaremePromo = 8;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        // The bareme instalment is used unchanged for every palier of this layout.
                        double echeancePromo = taribat.echeance;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        if (nbMoisOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(tarificationADP + echeancePromo);
                            palier2.setMensualitePalierSsAssu(echeancePromo);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - nbAssuranceOffert - 1);
                            palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeancePromo);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbMoisOffert == 1) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbAssuranceOffert--;
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                palier3.setMensualitePalierSsAssu(echeancePromo);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert == 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier21 = new Palier();
                                palier21.setDureePalier(1);
                                palier21.setMensualitePalier(assurance + tarificationADP);
                                palier21.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier21);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = null;
                                nbAssuranceOffert -= 2;
                                if (nbAssuranceOffert > 0) {
                                    palier3 = new Palier();
                                    palier3.setDureePalier(nbAssuranceOffert);
                                    palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(echeancePromo);
                                }
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                if (palier3 != null) {
                                    arrayOfPalier.add(palier3);
                                }
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert > 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbMoisOffert--;
                                palier3.setDureePalier(nbMoisOffert);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbAssuranceOffert >= 2) {

                                if (nbMoisOffert > nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbAssuranceOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                    palier3.setDureePalier(nbMoisSansAssurance);
                                    palier3.setMensualitePalier(assurance + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(0.0);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                    palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeancePromo);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else if (nbMoisOffert < nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                    palier3.setDureePalier(nbAssurancesRestantes);
                                    palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(echeancePromo);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                    palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeancePromo);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);
                                    Palier palier3 = new Palier();
                                    palier3.setDureePalier(duree - nbMoisOffert - 1);
                                    palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier3.setMensualitePalierSsAssu(echeancePromo);
                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                }

                            }
                        }

                        double mensualiteTotal = 0.0;
                        double mensualiteTotale = 0.0;
                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palierMens = arrayOfPalier.get(k);
                            mensualiteTotal += (palierMens.getMensualitePalierArrondi() * palierMens.getDureePalier());
                            mensualiteTotale += (palierMens.getMensualitePalierSsAssuArrondi() * palierMens.getDureePalier());
                        }
                        coutTotalFin = mensualiteTotal + vrMontant;
                        echeanceFin = mensualiteTotale + vrMontant;
                    }

                    // LOA percentages are against the purchase price.
                    coutPourcentage = coutTotalFin / prixAchat * 100.0;
                    echeancePourcentage = echeanceFin / prixAchat * 100.0;

                    if (typeBaremeId != 3 && typeBaremeId != 5 && typeBaremeId != 6 && typeBaremeId != 8 && typeBaremeId != 4 && typeBaremeId != 2) {
                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        if (mTypeBaremePromo == -1) {
                            arrayOfPalier = new ArrayList<>();
                            Palier palier1 = new Palier();
                            palier1.setDureePalier(duree);
                            palier1.setMensualitePalier(mensualiteAffichee);
                            palier1.setMensualitePalierSsAssu(taribat.echeance);
                            arrayOfPalier.add(palier1);

                            mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                        } else {
                            mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                        }
                        Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                    }
                } else if (mTypeFinacement == 7) {
                    // LOA ballon rounds the instalment once and uses that value in every palier
                    // below.
                    double echeanceArrondie = Calculs.arrondir(taribat.echeance);
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);

                    // With a first rent, duree − 1 instalments follow it; without one, all the
                    // instalments are counted. The VR amount is added to both totals afterwards.
                    if (m1erLoyer > 0.0) {
                        double nbEcheances = duree - 1;
                        coutTotalFin = m1erLoyer + toArrondi(mensualite) * nbEcheances + tarificationADP + assurance + vrMontant;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances;
                    } else {
                        coutTotalFin = toArrondi(mensualite) * dureeTotale + vrMontant;
                        echeanceFin = toArrondi(taribat.echeance) * dureeTotale;
                    }
                    echeanceFin = echeanceFin + vrMontant;
                    mensualiteAffichee = Calculs.arrondir(mensualite);
                    // The maintenance contract amount is charged in the offered-insurance months
                    // of the promo layouts below.
                    double contratEntretien = calculContratEntretien(prixAchat, prixAchat - m1erLoyer, duree, 0.0, mTypeFinacement);
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;

                    if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                        mTypeBaremePromo = 5;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisOffert);
                        palier2.setMensualitePalier(assurance + tarificationADP);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        int nbEcheancesPayees = duree - 1 - nbMoisOffert;
                        palier3.setDureePalier(nbEcheancesPayees);
                        palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeanceArrondie);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);

                        // Without a first rent the totals are summed from the paliers and the VR
                        // amount is added.
                        if (m1erLoyer == 0.0) {
                            double mensualiteTotal = 0.0;
                            double mensualiteTotale = 0.0;
                            for (int k = 0; k < arrayOfPalier.size(); k++) {
                                Palier palier = arrayOfPalier.get(k);
                                mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                                mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                            }
                            coutTotalFin = mensualiteTotal + mVR;
                            echeanceFin = mensualiteTotale + mVR;
                        } else {
                            // The first rent month is counted with the offered months for the
                            // insurance total.
                            nbMoisOffert++;
                            coutTotalFin = m1erLoyer + nbMoisOffert * (assurance + tarificationADP) + vrMontant + toArrondi(mensualiteAffichee) * nbEcheancesPayees;
                            echeanceFin = m1erLoyer + toArrondi(echeanceArrondie) * nbEcheancesPayees + vrMontant;
                        }
                    } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 6;
                        // Type 6 on LOA ballon charges ADP plus the rounded maintenance contract
                        // in the first rent and offered months.
                        double contratArrondi = Calculs.arrondir(contratEntretien);
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + contratArrondi);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        if (nbAssuranceOffert > 0) {
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(echeanceArrondie + tarificationADP + contratArrondi);
                            palier2.setMensualitePalierSsAssu(echeanceArrondie);
                        }
                        Palier palier3 = new Palier();
                        int nbEcheancesRestantes = duree - 1;
                        int nbEcheancesAssurees = nbEcheancesRestantes - nbAssuranceOffert;
                        palier3.setDureePalier(nbEcheancesAssurees);
                        palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeanceArrondie);
                        arrayOfPalier.add(palier1);
                        if (nbAssuranceOffert > 0) {
                            arrayOfPalier.add(palier2);
                        }
                        arrayOfPalier.add(palier3);

                        if (m1erLoyer == 0.0) {
                            double mensualiteAssuranceTotale1 = 0.0;
                            double mensualiteSansAssuranceTotale1 = 0.0;
                            for (int k = 0; k < arrayOfPalier.size(); k++) {
                                Palier palier = arrayOfPalier.get(k);
                                mensualiteAssuranceTotale1 += (palier.getMensualitePalierArrondi() * palier.getDureePalier());

                                double palierMensualite = Calculs.arrondir(palier.getMensualitePalierSsAssuArrondi());
                                mensualiteSansAssuranceTotale1 += (palierMensualite * palier.getDureePalier());
                            }
                            coutTotalFin = mensualiteAssuranceTotale1 + mVR;
                            echeanceFin = mensualiteSansAssuranceTotale1 + mVR;
                        } else {
                            coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * (tarificationADP + contratArrondi) + nbAssuranceOffert * toArrondi(echeanceArrondie) + toArrondi(mensualiteAffichee) * nbEcheancesAssurees + vrMontant;
                            echeanceFin = m1erLoyer + toArrondi(echeanceArrondie) * nbEcheancesRestantes + vrMontant;
                        }
                    } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 8;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        // Unlike the other types, the count is taken as is and reduced here only
                        // when some insurance is offered.
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert();
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        if (nbAssuranceOffert > 0) {
                            nbAssuranceOffert--;
                            palier1.setMensualitePalier(m1erLoyer + tarificationADP + contratEntretien);
                        } else {
                            palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                        }
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        if (nbMoisOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(tarificationADP + contratEntretien + echeanceArrondie);
                            palier2.setMensualitePalierSsAssu(echeanceArrondie);
                            Palier palier3 = new Palier();
                            // The count is raised back so the last palier lasts duree minus all
                            // offered insurances, for example 1 + 2 + (duree − 3) with 3 offered.
                            nbAssuranceOffert++;
                            palier3.setDureePalier(duree - nbAssuranceOffert);
                            palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeanceArrondie);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbMoisOffert == 1) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbAssuranceOffert--;
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(echeanceArrondie + (tarificationADP + contratEntretien));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert == 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier21 = new Palier();
                                palier21.setDureePalier(1);
                                palier21.setMensualitePalier(assurance + tarificationADP);
                                palier21.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier21);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierAvecAssurance(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = null;
                                nbAssuranceOffert -= 2;
                                if (nbAssuranceOffert > 0) {
                                    palier3 = new Palier();
                                    palier3.setDureePalier(nbAssuranceOffert);
                                    palier3.setMensualitePalier(tarificationADP + echeanceArrondie + contratEntretien);
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                }
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                if (palier3 != null) {
                                    arrayOfPalier.add(palier3);
                                }
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert > 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbMoisOffert--;
                                palier3.setDureePalier(nbMoisOffert);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);
                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbAssuranceOffert >= 2) {

                                if (nbMoisOffert > nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbAssuranceOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                    palier3.setDureePalier(nbMoisSansAssurance);
                                    palier3.setMensualitePalier(assurance + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(0.0);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                    palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else if (nbMoisOffert < nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                    palier3.setDureePalier(nbAssurancesRestantes);
                                    palier3.setMensualitePalier(echeanceArrondie + tarificationADP + contratEntretien);
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                    palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);
                                    Palier palier3 = new Palier();
                                    palier3.setDureePalier(duree - nbMoisOffert - 1);
                                    palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                }

                            }
                        }

                        double mensualiteTotal = 0.0;
                        double mensualiteTotale = 0.0;
                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palier = arrayOfPalier.get(k);
                            mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                            mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                        }
                        coutTotalFin = mensualiteTotal + vrMontant;
                        echeanceFin = mensualiteTotale + vrMontant;
                    }
                    coutPourcentage = coutTotalFin / prixAchat * 100.0;
                    echeancePourcentage = echeanceFin / prixAchat * 100.0;
                } else {
                    // Any other type gets the displayed instalment only, with all totals at 0.
                    mensualiteAffichee = mensualite;
                    coutTotalFin = 0.0;
                    coutPourcentage = 0.0;
                    echeanceFin = 0.0;
                    echeancePourcentage = 0.0;
                }

                // calcul du taux réel selon le type de barème
                boolean baremePromo = false;
                // Only the lease types can use promo palier layouts for the real rate; credit
                // types always use the standard one.
                if (mTypeFinacement != 1 && mTypeFinacement != 8) {
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    baremePromo = typeBaremeId == 3 || typeBaremeId == 5 || typeBaremeId == 6 || typeBaremeId == 8 || typeBaremeId == 4 || typeBaremeId == 2;
                }
                if (baremePromo) {
                    if (mTypeBaremePromo == -1) {
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(duree);
                        palier1.setMensualitePalier(mensualiteAffichee);
                        palier1.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);

                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                    }
                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                } else {
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                }

                // Palier mode stores mFraisDossier and the first palier's instalment; otherwise
                // the row gets the bareme instalment and the computed prestations and fees.
                if (typeBaremeToggle.isChecked())
                    simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutPourcentage, echeanceAffichee, echeanceFin, echeancePourcentage, tica, mFraisDossier, arrayOfPalier, mTicaReel, false);
                else
                    simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutPourcentage, taribat.echeance, echeanceFin, echeancePourcentage, tica, totalDesPrestations_Frais_dossier, arrayOfPalier, mTicaReel, false);

                // The palier data is attached only when paliers are in use: lease types, or credit
                // in palier mode.
                if ((mTypeFinacement != 1 && mTypeFinacement != 8) || typeBaremeToggle.isChecked())
                    simulationResultat.setSimulationCreditPalier(creditPalier);
            }
            // Every row carries the motor count and power chosen in the sérénité dialog.
            simulationResultat.setInfoVehiculeNbMoteur(selectedSerenitePrestationValues.getNbMoteur());
            simulationResultat.setVehiculePuissance(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
            resSimulation.add(simulationResultat);
        }
        mAdapter = new ListBaremeAdapter(this,
                R.layout.bareme_list_item,
                R.id.duree,
                resSimulation,
                mMarcheID,
                mFctId);
        mListView.setAdapter(mAdapter);
        // With a known selected duration the placement rate is refreshed and that duration is
        // reselected, which runs onItemClick again.
        if (mSelectedSimulation.getmDuree() != null) {
            mEtTEP.setText(ToolKit.formatNumberTo3(Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPrette())) + "%");
            initialize_list(Integer.parseInt(mSelectedSimulation.getmDuree()), mAdapter, mListView);

        }
    }

    /**
     * Computes one credit ballon result for a single duration at a given real rate and palier, and
     * replaces resSimulation with it. It follows the palier-mode steps of calculerTarifsBateau but
     * uses the apport instead of the first rent. Only credit types get amounts; every other type
     * gets zeros.
     */
    public void calculCreditBallon(double ticaReel, double palierSaisi, CreditPalier creditPalier, int duree) {
        double vr = tarificationVR / 100.0 * this.prixAchat;
        mVR = vr;
        resSimulation = new ArrayList<>();
        this.mTicaReel = ticaReel;
        // The first pass without prestations gives the base instalment used to compute the file
        // fees.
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
            // Outside the bounds, only the reopened simulation's own duration gets the error
            // dialog and the default palier; other durations keep the palier already held by
            // creditPalier.
            if (palierSaisi != Double.MIN_VALUE) {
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
            // The fixed last-month amount is the palier percentage of the price.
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
            recalculerCRD_Decompte(this.arrayOfPalier, ticaReel, duree);
            getTableauCoefficientPalier(this.arrayOfPalier, duree, ticaReel / mPeriodicite);

            Palier palierMaitre = this.arrayOfPalier.get(1);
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
            // The free palier moves by minus the weighted master delta divided by the weights of
            // the free paliers.
            double deltaEcheance = -sommeDeltaMaitre / sommeCoefficients;
            getTableauCoefficientPalier(this.arrayOfPalier, duree, ticaReel / mPeriodicite);
            for (int j = 0; j < this.arrayOfPalier.size(); j++) {
                Palier item = this.arrayOfPalier.get(j);
                if (!item.isMaitre()) {
                    item.setMensualitePalierHT(mEcheance_Lineaire_HT + deltaEcheance);
                    item.setMensualitePalier(item.getMensualitePalierHT() * (mTvaLoyer / 100.0 + 1.0));
                }
            }

            double montantAssurance = mensualiteAvecAssurance - taribat.echeance;
            for (Palier item : this.arrayOfPalier) {
                item.setMensualitePalierAvecAssurance(item.getMensualitePalier() + montantAssurance);
                item.setMensualitePalierSsAssu(item.getMensualitePalier());
            }
            mensualite = this.arrayOfPalier.get(0).getMensualitePalier();
            mensualiteAvecAssurance = this.arrayOfPalier.get(0).getMensualitePalierAvecAssurance();

            double coutSansAssurance = 0.0;
            double coutAvecAssurance = 0.0;
            for (int j = 0; j < this.arrayOfPalier.size(); j++) {
                Palier item = this.arrayOfPalier.get(j);
                coutSansAssurance += item.getMensualitePalierArrondi() * (double) item.getDureePalier();
                coutAvecAssurance += item.getMensualitePalierAvecAssuranceArrondi() * (double) item.getDureePalier();
            }
            coutTotalAvecAssurance = coutAvecAssurance + tarificationFraisHypotheque;
            coutTotal = coutSansAssurance + tarificationFraisHypotheque;
        } else {
            coutTotalAvecAssurance = 0.0;
            mensualite = 0.0;
            coutTotal = 0.0;
        }
        // Cost percentages are against the price minus the apport.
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

    /**
     * Selects the row whose duration equals currentDuree by faking a click on it, which runs
     * onItemClick, then scrolls to it and clears Changed. A row view is built on the fly for the
     * click because the row may not be on screen; with no matching row nothing happens.
     */
    private void initialize_list(int currentDuree, ListBaremeAdapter mListBaremes, ListView mListChoix) {

        for (int i = 0; i < mListBaremes.getCount() ; i++) {
            SimulationResultat sResult = (SimulationResultat)mListChoix.getItemAtPosition(i);
            if (Integer.parseInt(sResult.getmDuree()) == currentDuree) {
                View view = mListView.getAdapter().getView(i, null, null);

                mListView.performItemClick(view, i, i);
                mListView.smoothScrollToPosition(i);
                Changed = false;
                break;
            }
        }
    }

    /**
     * Clears the state of the previous calculation before a new one: adapter, highlight, paliers,
     * promo type and, when the views exist, the list and the decompte fields.
     */
    private void reinitParameter() {
        mAdapter = null;
        mLastIndexSelected = 0;
        this.arrayOfPalier = null;
        mTypeBaremePromo = -1;
        if (mListView != null && mSpMois != null && mEtDecompte != null) {
            mListView.setAdapter(null);
            mSpMois.setText("-");
            mEtDecompte.setText("");
        }
    }

    /**
     * true shows the red client icon and false the green one, the same icons onResume picks from
     * the stored client data.
     */
    public void updatePictoDonneeClient(boolean clear){
        if(clear)
            btnDonneeClient.setImageResource(R.drawable.client_data_rouge);
        else
            btnDonneeClient.setImageResource(R.drawable.client_data_vert);
    }

    /**
     * Applies a prestation tick to both lists, updates the borrower quotas for "001" and "007",
     * and then recomputes. Sérénité and LOA ballon engine products go through their dialogs first,
     * and those dialogs trigger the recomputation.
     */
    @Override
    public void onCheckBoxClicked(TblXmlProduit produit, boolean isChecked){
        int indexPrestationToShowArray =  mPrestationToShowArray.indexOf(produit);
        if (indexPrestationToShowArray != -1) {
            mPrestationToShowArray.get(indexPrestationToShowArray).setSelected(isChecked);
        }
        int indexOfServices = mServicesOptionnelsArray.indexOf(produit);
        mServicesOptionnelsArray.get(indexOfServices).setSelected(isChecked);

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

        if(produit.isSereniteMoteur()) {
            checkSelectedSerenitePrestation(produit, isChecked);
        } else if (produit.isEntretienMoteur() && this.mTypeFinacement == 7) {
            checkSelectedEntretienMoteurPrestation(produit, isChecked);
        } else {
            this.calculerTarifsBateau(vrSaisie);
        }

    }

    /**
     * Ticking engine maintenance starts with one motor, recomputes, then opens the motor dialog,
     * whose answer recomputes again; unticking clears the motor count and recomputes.
     */
    private void checkSelectedEntretienMoteurPrestation(TblXmlProduit produit, boolean isChecked) {
        if(isChecked) {
            this.entretienMoteurNbMoteur= 1;
            this.calculerTarifsBateau(vrSaisie);
            this.showEntretienMoteurPopup(produit);
        } else {
            this.unSelectEntretienMoteurPrestation(produit.getXmlProduitCode());
            this.calculerTarifsBateau(vrSaisie);

        }
    }

    /**
     * Panne mécanique must be selected before any other sérénité product: without it the product
     * is unticked again and a warning names both products. Unticking panne mécanique warns about
     * the dependent products still selected, then unselects "012", "013" and "014" and clears the
     * shared values.
     */
    private void checkSelectedSerenitePrestation(TblXmlProduit produit, boolean isChecked) {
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
            if(produit.isPanneMecanique()){
                TblXmlProduit sousLocationPrestation = getSousLocationPrestation();
                TblXmlProduit rachatVetustePrestation = getRachatVetustePrestation();
                int sousLocationPrestationSelected = (sousLocationPrestation != null && sousLocationPrestation.isSelected()) ? 1 : 0;
                int rachatVetustePrestationSelected = (rachatVetustePrestation != null && rachatVetustePrestation.isSelected()) ? 1 : 0;
                // The warning wording changes when both dependent products are selected, and each
                // selected one is listed on its own line.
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

    /**
     * True as soon as one shown panne mécanique product is ticked.
     */
    private boolean isPanneMecaniqueSelected() {

        for(TblXmlProduit item : mPrestationToShowArray) {
            if(item.isPanneMecanique() && item.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the promotional baremes, type ids 2, 3, 4, 5, 6 and 8, from mListBareme. For credit
     * types, nature 1 or no nature goes to listBaremePromo and any other nature to
     * listBaremesPromoPalier; other types put them all in listBaremePromo. It must run before the
     * removals in onCreate, and the promo layout is hidden when listBaremePromo stays empty.
     */
    private void findBaremePromo(){
        List<String> mListPromoBareme = new ArrayList<>();
        arrayBaremesPromoIndexInmTarificationArray = new ArrayList<>();
        for(int j = 0; j < mListBareme.size(); j++){
            Bareme currentBareme = mListBareme.get(j);
            // Is the bareme promotional?
            if(currentBareme.getRefTypeBareme() != null && (currentBareme.getRefTypeBareme().getTypeBaremeId() == 2 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 3 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 4 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 5 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 6 || currentBareme.getRefTypeBareme().getTypeBaremeId() == 8)){
                mListPromoBareme.add(currentBareme.getXmlTarificationLibelle());
                arrayBaremesPromoIndexInmTarificationArray.add(j);
                if(mSelectedSimulation.getTypeFinancement() == 1 || mSelectedSimulation.getTypeFinancement() == 8 ){
                    if(currentBareme.getRefNatureBareme() == null || currentBareme.getRefNatureBareme().getNatureBaremeId() == 1) {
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
     * Collects the credit baremes whose nature id is not 1 and that are not promo palier baremes.
     * For boats coded "BO" the bareme's maximum age in months must cover the boat's age, and a
     * bareme without that data is skipped. The credit layout and the palier toggle appear only
     * when some were found.
     */
    private void findBaremeCreditPalier(){
        for(int j = 0; j < mListBareme.size(); j++){
            Bareme currentBareme = mListBareme.get(j);
            if(currentBareme.getRefNatureBareme() != null && currentBareme.getRefNatureBareme().getNatureBaremeId() != 1){
                if (mSelectedSimulation.getEtatVehicule().equals("BO")) {
                    try {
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

    /**
     * The index comes from a dialog built on the list of the current mode, so the same list is
     * loaded here; with palier mode off only the promo list can have produced it.
     */
    @Override
    public void onButtonOkClicked_DialogBaremePromoListener(int baremeIndex) {
        mCurrentBaremeIndex = baremeIndex;
        selectedSerenitePrestationValues.clear();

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

    /**
     * Stores the chosen month and recomputes the decompte with the selected duration.
     */
    @Override
    public void onButtonOkClicked_DialogDecompteListener(String listMoisTarifications) {
        mSpMois.setText(listMoisTarifications);
        calculDecompte(tarificationTvaAchat, tarificationTvaLoyer, tarificationFraisDossier, tarificationDG, tarificationPeriodicite, tarificationDuree);
    }

    /**
     * For lease types, builds the cash flows of the contract and passes them to Calculs.IRR with
     * the monthly rate TICA / 12 / 100 as the guess. The flows are the amount minus apport and
     * fees at period 0, zeros during the deferral, −echeance for each remaining period, then −vr.
     * For 4 months without deferral they are [A, −e, −e, −e, −vr], in an array with one spare slot
     * left at 0.
     */
    private void calculerTEC_2(double mMontantAmmorti, double apport, double TICA, double duree, double echeance, double vr, double tarificationFraisDossier, double differe, boolean mDiffereSimple, double differeParamSimple) {

        if (mTypeFinacement != 1 && mTypeFinacement != 8) {
            final double T;
            double[] tableau;

            T = duree - 1;
            List<Double> listFlus = new ArrayList<>();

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

                // With a simple deferral the count stays T + 1 periods, and the first
                // differeParamSimple of them after period 0 are zeros.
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
            listFlus.add(-vr);
            tableau = new double[listFlus.size() + 1];
            for (int i = 0; i < listFlus.size(); i++) {
                tableau[i] = listFlus.get(i);
            }

            Calculs.IRR(tableau, ((TICA / 12) / 100), listFlus.size());
        }
    }


    /**
     * Validates a typed VR and recomputes. A value of 100 or more is an amount, for example 15 000
     * on a 100 000 price giving 15%. Function 3 outside LOA ballon only refuses 100% and more;
     * every other case must stay within the bounds read from the current results, else the
     * defaults are recomputed and the field is cleared. A DG above the new VR is reset to 0.
     */
    private void onChangeVr() {

		// Récupération de la valeur saisie
		String valueStrVR = mEtVr.getText().toString();

		mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(valueStrVR)));

		double valeurVR = Double.parseDouble(valueStrVR);

		// Récupération des VR max et min autorisés
        ArrayList<Double> resultVrMinMax = getBornesPaliers(resSimulation);

		// The bounds come from the results now on screen and replace the stored minimum and
		// maximum before they are used below.
		tarificationVrMin = resultVrMinMax.get(0);
		tarificationVrMax = resultVrMinMax.get(1);

		// Calcul de la valeur
		double valeurPret = 0.0;
		double VR_pourentage = 0.0;

		if (valeurVR >= 100) {
            VR_pourentage = (valeurVR * 100 / prixAchat);
            mTvSoitVr.setText("\u20ac");
            valeurPret = valeurVR;
        } else {

            valeurPret = prixAchat * valeurVR / 100;
            mTvSoitVr.setText("%");
            VR_pourentage = valeurVR;
        }


		if ((mFctId == 3) && (mTypeFinacement != 7)) {

			if (VR_pourentage >= 100) {

				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", getString(R.string.vr_sup_cent));

                Utils.showDialog(getSupportFragmentManager(), args);


				mEtVr.setText(ToolKit.formatNumberTo3(ToolKit.formatStringToDouble(mSelectedSimulation.getvR())));

				calculerTarifsBateau(Double.MIN_VALUE);

			} else {

				mVR_pourentage = VR_pourentage;

				tarificationVR = mVR_pourentage;

				mVR = getValeurPretee(apport) * mVR_pourentage / 100;

				calculerTarifsBateau(tarificationVR);

				// Equal values mean a percentage was typed, so the amount is shown after it;
				// otherwise the typed amount is kept and the percentage is shown.
				if (valeurVR == mVR_pourentage) {
					mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
					mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(mVR) + " \u20ac");

				} else {
					mEtVr.setText(ToolKit.formatNumberTo3(valeurPret));
					mTvSoitVr.setText("\u20ac soit " + ToolKit.formatNumberTo3(mVR_pourentage) + " %");

				}

			}

		} else {

			double x = 0;
			double y = 0;

			if (mFctId == 3) {
				x = tarificationVRMinRS;
			} else {
				x = tarificationVrMin;
			}

			if (mFctId == 3) {
				y = tarificationVRMaxRS;
			} else {
				y = tarificationVrMax;
			}


			if ((VR_pourentage >= x) && (VR_pourentage <= y)) {

				mVR_pourentage = VR_pourentage;

				tarificationVR = mVR_pourentage;

				mVR = getValeurPretee(apport) * mVR_pourentage / 100;

				calculerTarifsBateau(tarificationVR);

				if (valeurVR == mVR_pourentage) {
					mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
					mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(mVR) + " \u20ac");

				} else {
					mEtVr.setText(ToolKit.formatNumberTo3(valeurPret));
					mTvSoitVr.setText("\u20ac soit " + ToolKit.formatNumberTo3(mVR_pourentage) + " %");

				}

			} else {
				// Message à afficher
				String msgErreurVr = "La VR doit être entre " + x + " % et " + y + " %";

				// An out-of-range VR recomputes with the default values before the error is shown.
				calculerTarifsBateau(Double.MIN_VALUE);

				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", msgErreurVr);

                Utils.showDialog(getSupportFragmentManager(), args);
				mEtVr.setText("");

			}

		}


		// Le DG ne peut pas dépasser la VR
		if (mVR_pourentage < mDG) {
			mEtDg.setText("0");
			onChangeDg();
		}

	}

    /**
     * Validates a typed deposit and recomputes. A value of 100 or more is an amount, for example 3
     * 000 on a 100 000 price giving 3%. The deposit may not pass 15% of the price, the apport, or
     * the VR (the bareme's minimum VR when none was typed); any failure restores the stored
     * deposit. On success the first rent becomes apport minus DG, both rounded.
     */
    private void onChangeDg() {

		// Récupération de la valeur saisie
		String valueStrDG = mEtDg.getText().toString();

		mEtDg.setText(ToolKit.formatNumberTo3((ToolKit.formatStringToDouble(valueStrDG))));

		double valeurDG = Double.parseDouble(valueStrDG);

		double valeurPret = 0.0;
		double DG_pourentage = 0.0;
		double minVR = getMinVRDefault();

		if (valeurDG >= 100) {
			valeurPret = valeurDG;
			DG_pourentage = (valeurDG * 100 / prixAchat);

		} else {
			valeurPret = prixAchat * valeurDG / 100;
			DG_pourentage = valeurDG;
		}

		if (DG_pourentage > 15) {


			Toast.makeText(this, getString(R.string.valeur_dg_inferieur_prix), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else if (valeurPret > Double.parseDouble(mSelectedSimulation.getApport())) {

			Toast.makeText(this, getString(R.string.dg_depasser_apport), Toast.LENGTH_SHORT).show();
			resetDGInput();

            return;

		} else if (vrSaisie == Double.MIN_VALUE && DG_pourentage > minVR) {


			Toast.makeText(this, getString(R.string.dg_depasser_vr), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else if (vrSaisie != Double.MIN_VALUE && DG_pourentage > vrSaisie) {

			Toast.makeText(this, getString(R.string.dg_depasser_vr), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else {
			tarificationDG = valeurPret;
			tarificationDG = toArrondi(tarificationDG);
			m1erLoyer = apport - tarificationDG;
			m1erLoyer = toArrondi(m1erLoyer);

			mDG = DG_pourentage;
			calculerTarifsBateau(vrSaisie);

		}

	}

	/**
	 * Shows the stored deposit of the selected simulation as a percentage and an amount, without
	 * changing tarificationDG.
	 */
	private void resetDGInput() {
		double dg_pourcentage = ((Double.parseDouble(mSelectedSimulation.getDepotGarantie())) * 100)
				/ (Double.parseDouble(mSelectedSimulation.getPrixVente()));
		mEtDg.setText(ToolKit.formatNumberTo3(dg_pourcentage));
		mTvSoitDg.setText("% soit " + ToolKit.formatNumberTo3(ToolKit.formatStringToDouble(mSelectedSimulation.getDepotGarantie())) + " \u20ac");
	}

    /**
     * Computes the linear instalment of a credit without VAT or with VAT for the given yearly rate
     * and duration: the price and first rent without tax, the fees without tax discounted by one
     * period into mVP_Corrige, then calculVPM. It also sets mFraisDossier and the instalment with
     * prestations. The per-period rate is taux / (periodicity × 100), so 6 with 12 periods gives
     * 0.005.
     */
    public void calculVariablesUtiles(double taux, int duree) {

		double mValeurPrettee = prixAchat / ((mTvaAchat / 100) + 1);
		mValeurPrettee = ToolKit.roundD(mValeurPrettee, 2);

		double mLoyer = (apport - mDG) / ((mTvaLoyer / 100) + 1);
		mLoyer = ToolKit.roundD(mLoyer, 2);

		double mVR_HT = mVR / ((mTvaAchat / 100) + 1);
		mVR_HT = ToolKit.roundD(mVR_HT, 2);

		double mVPTmp = mValeurPrettee - mLoyer - mDG;
		mVPTmp = ToolKit.roundD(mVPTmp, 2);

		// Calcul Mensualités Hors assurance

		mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, duree, taux, 0.0, tarificationTvaAchat, tarificationTvaLoyer,
				m1erLoyer, tarificationDG, 0.0, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque).echeance;

		mFraisDossier = calculDesPrestations_Frais_dossier(prixAchat, prixAchat - apport, duree, mMensualiteSansFraisDossierSansAssurance);

        double mFraisDossier_HT = mFraisDossier
                / ((mTvaLoyer / 100) + 1);
        mFraisDossier_HT = ToolKit.roundD(mFraisDossier_HT, 2);

        // VP corrigée : frais de dossier HT actualisés sur une période
        mVP_Corrige = ToolKit.roundD(mVPTmp + mFraisDossier_HT / ((taux / (double) mPeriodicite / 100) + 1), 2);

		double mPeriodiciteTmp = mPeriodicite;

		// The future value is the VR without tax minus the deposit, discounted by one period; the
		// last argument works out to 0.
		double Calc_Loyer_TTC = Calculs.calculVPM((taux / (mPeriodiciteTmp * 100)), duree,
        -mVP_Corrige,  ((mVR_HT - mDG) / (1+(taux / (mPeriodiciteTmp * 100))) ),
                (mTvaLoyer / 100 + 1) * 0.00) ;

        double Calc_Loyer_HT = Calc_Loyer_TTC / (mTvaLoyer / 100 + 1);


		mEcheance_Lineaire_TTC = Calc_Loyer_TTC;
		mEcheance_Lineaire_HT = Calc_Loyer_HT;

		mMensualiteAvecAssurance = mEcheance_Lineaire_TTC;

		mMensualiteAvecAssurance = calculTotalPrestation(mMensualiteAvecAssurance, prixAchat, apport, mDG,
				duree, mAssurance);

	}

	/**
	 * Builds a two-palier table for the duration, both starting at the linear instalment, then
	 * marks the unknown palier and computes coefficients and remaining capital. The second palier
	 * takes the odd month, so 61 months split into 30 and 31. calculVariablesUtiles must run first
	 * for the linear amounts.
	 */
	public ArrayList<Palier> initPalierTab(int duree, double taux) {

		ArrayList<Palier> palierTemp = new ArrayList<Palier>();

		int nbPalier = 2;

		int dureePalier = duree / nbPalier;

		if (palierTemp.size() == 0) {

			for (int i = 0; i < nbPalier; i++) {

				Palier palier = new Palier();
				palier.setSelectedPalierFixe(true);
				palier.setMaitre(true);
				palier.setSelectedPalierDelta(false);

				palier.setDUREE_TOTALE(duree);
				palier.setNOMBRE_PALIER(nbPalier);
				palier.setDureePalier(dureePalier);
				palier.setMensualitePalier(mEcheance_Lineaire_TTC);
				palier.setMensualitePalierHT(mEcheance_Lineaire_HT);

				if (i == 1 && duree % 2 != 0) {
					palier.setDureePalier(dureePalier + duree % 2);

				}

				palierTemp.add(palier);
			}

		}

		preparePaliersPourChangementTaux(palierTemp);

		double tauxTmp = taux / mPeriodicite;
		getTableauCoefficientPalier(palierTemp, duree, tauxTmp);

		recalculerCRD_Decompte(palierTemp, taux, duree);

		return palierTemp;

	}

	/**
	 * When no palier is marked unknown, every palier but the last becomes a fixed master and the
	 * last becomes the unknown one.
	 */
	private void preparePaliersPourChangementTaux(ArrayList<Palier> paliers) {
		// Si aucun palier n'est masqué, on masque le dernier palier par défaut
		boolean paliersEmpty = true;
		for (int i = 0; i < paliers.size(); i++) {
			if (paliers.get(i).isInconnu()) {
				paliersEmpty = false;
				break;
			}
		}

		if (paliersEmpty) {
			for (int i = 0; i < paliers.size() - 1; i++) {
				Palier palier = paliers.get(i);
				palier.setInconnu(false);
				palier.setMaitre(true);
				palier.setSelectedPalierFixe(true);
			}
			try {
				Palier palier = paliers.get(paliers.size() - 1);
				palier.setInconnu(true);
				palier.setMaitre(false);
				palier.setSelectedPalierFixe(false);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sets each palier's weight from the last palier to the first, with the months of the later
	 * paliers as the offset; for paliers of 59 and 1 months, the last gets offset 0 and the first
	 * offset 1. The rate is divided by 100 first.
	 */
	private void getTableauCoefficientPalier(ArrayList<Palier> paliers, int duree, double taux) {

		double tauxEnPourcent = taux / 100;
		Palier palier;
		int dureeConnu = 0;
		for (int k = paliers.size() - 1; k > -1; k--) {
			palier = paliers.get(k);
			palier.setCoefficient(Calculs.calculCoefficientPalier(tauxEnPourcent, palier.getDureePalier(), duree - (duree - dureeConnu)));
			dureeConnu += palier.getDureePalier();
		}

	}

	/**
	 * Chains the remaining capital through the first two paliers, starting from mVP_Corrige, so
	 * the list must hold at least two. An unset penalty rate (−1) is chosen once: 0.06 above 75
	 * 000 financed, 0 when the capital is at most 10 000, 0.005 with 12 months or less left, else
	 * 0.01. For 60 000 financed, a capital of 20 000 and 30 months left this gives 0.01.
	 */
	private void recalculerCRD_Decompte(ArrayList<Palier> paliers, double taux, int duree) {

		Palier palier;
		Palier palierPrecedent;

		int cumulDureePalier = 0;
		int dureeRestante = 0;
		for (int i = 0; i < 2; i++) {
			palier = paliers.get(i);
			cumulDureePalier += palier.getDureePalier();

			if (i == 0) {
				double mensualite_palier_i_HT = palier.getMensualitePalier() / ((mTvaLoyer / 100) + 1);

				palier.setCRD(Calculs.calculCRD_i(mVP_Corrige, taux / (double) mPeriodicite, palier.getDureePalier(),
						mensualite_palier_i_HT));

				// -1 means no penalty rate has been set yet; this first decompte then uses 0.06.
				double tauxDecompte = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), taux / (double) mPeriodicite, tauxDecompte, mDG,
						mTvaAchat / 100)); // decompte_i

				dureeRestante = duree - cumulDureePalier;

				if (prixAchat - apport > 75000.0) {
					mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				} else {
					if (palier.getCRD() <= 10000.0) {
						mTauxPenalite = (mTauxPenalite == -1) ? 0.0 : mTauxPenalite;

					} else {
						if (dureeRestante <= 12) {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;

						} else {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;

						}

					}
				}

			} else {
				palierPrecedent = paliers.get(i - 1);

				double mensualite_palier_i_HT = palier.getMensualitePalier() / ((mTvaLoyer / 100) + 1);

				// The second palier continues from the capital left after the first one.
				palier.setCRD(Calculs.calculCRD_i(palierPrecedent.getCRD(), taux / (double) mPeriodicite, palier.getDureePalier(),
						mensualite_palier_i_HT));

				mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), taux / (double) mPeriodicite, mTauxPenalite, mDG,
						mTvaAchat / 100)); // decompte_i

				dureeRestante = duree - cumulDureePalier;

				if (prixAchat - apport > 75000.0) {
					mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				} else {
					if (palier.getCRD() <= 10000.0) {
						mTauxPenalite = (mTauxPenalite == -1) ? 0.0 : mTauxPenalite;

					} else {
						if (dureeRestante <= 12) {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;

						} else {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;

						}

					}
				}

			}

			// The value kept for each palier is its capital times one plus the penalty rate, 20
			// 000 at 0.01 giving 20 200.
			palier.setDECOMPTE(palier.getCRD() * (mTauxPenalite + 1));

		}

	}

	/**
	 * Keeps the baremes with no maximum boat age or whose limit in months covers the boat's age; a
	 * 20-year limit allows boats up to 240 months old.
	 */
	private void filterBaremeByAgeBateau() {
		ArrayList<Bareme> baremeTempList = new ArrayList<Bareme>();

        for (Bareme bareme : mListBareme) {
			Integer ageMaxiBateau = getAgeMaxiBateauFromBareme(bareme);
			if (ageMaxiBateau == null || ageMaxiBateau * 12 >= tarificationAgeMoisBateau) {
				baremeTempList.add(bareme);
			}
		}

		mListBareme = baremeTempList;
	}

	/**
	 * Reads the maximum boat age of a bareme from its condition type 4 and the first condition
	 * with nature id 2, and also stores that condition type in conditionsFinancement. A parse
	 * failure, or no matching condition, returns null, which the age filter treats as no limit.
	 */
	private Integer getAgeMaxiBateauFromBareme(Bareme bareme) {
		ArrayList<TblXmlConditionTypes> conditionTypes = bareme.getTblXmlConditionTypes();
		TblXmlConditionTypes conditionTypes2;
		for (int i = 0; i < conditionTypes.size(); i++) {
			conditionTypes2 = conditionTypes.get(i);
			if (conditionTypes2.getRefTypeCondition().getTypeConditionId() == 4) {
				conditionsFinancement = conditionTypes2;
				ArrayList<TblXmlConditions> conditions = conditionTypes2.getTblXmlConditions();
				TblXmlConditions conditions2;
				for (int j = 0; j < conditions.size(); j++) {
					try {
						conditions2 = conditions.get(j);
						if (Integer.parseInt(conditions2.getNatureBienId()) == 2) {
							return Integer.parseInt(conditions2.getXmlConditionAgeMaxiBateau());
						}
					} catch (Exception e) {
						return null;
					}

				}
			}
		}

		return null;
	}

	/**
	 * Lent value without tax: price without tax, minus the first rent without tax, minus the
	 * deposit, each rounded. A 120 000 price and a 12 000 apport, both at 20% VAT with no deposit,
	 * give 100 000 − 10 000 = 90 000.
	 */
	private double getValeurPrette() {

		double valeurFinance = Calculs.arrondir(prixAchat / ((mTvaAchat / 100) + 1));
		valeurFinance = valeurFinance - Calculs.arrondir((apport - tarificationDG) / ((mTvaLoyer / 100) + 1));
		valeurFinance = Calculs.arrondir(valeurFinance - tarificationDG);

		return valeurFinance;

	}

	/**
	 * Stores the configured power and motor count: in the shared sérénité values only for panne
	 * mécanique, and always on the chosen condition and the selected simulation. The condition
	 * becomes the product's selected transmission type, then everything is recomputed.
	 */
	@Override
	public void onButtonOkClicked_DialogAssurancePanneConfigListener(TblXmlProduit product,
			TblXmlProduitConditions productConditions, int nbMoteur, int puissance) {

		if(product.isPanneMecanique()) {
			selectedSerenitePrestationValues.setPuissance(puissance);
			selectedSerenitePrestationValues.setNbMoteur(nbMoteur);
		}

		productConditions.setPuissanceMoteur(puissance);
		productConditions.setBiMoteurSelected(false);
        productConditions.setNbMoteur(nbMoteur);
		product.setSelectedTransmissionType(productConditions);

		mSelectedSimulation.setInfoVehiculeNbMoteur(nbMoteur);
		mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(puissance));

		calculerTarifsBateau(vrSaisie);

	}

	/**
	 * Plain holder of four public values with no behaviour of its own.
	 */
	public static class PrestationLocassurance {
		public double locass_echeance;
		public double locas_v4;
		public double locass_montant_assurance;
		public double coefficiant_locassurance;
	}

	/**
	 * Cancelling the panne dialog unticks that product.
	 */
	@Override
	public void onButtonCancelClicked_DialogAssurancePanneConfigListener(String prestationTypeCode) {
		unSelectSerenitePrestation(prestationTypeCode);
	}

	/**
	 * Unticks every shown product with this code and clears its condition, but keeps mandatory
	 * products selected; the grid is rebuilt so the boxes match.
	 */
	private void unSelectSerenitePrestation(String prestationTypeCode) {
		for (TblXmlProduit prestation : mPrestationToShowArray) {
			if (prestation.getXmlProduitCode().equals(prestationTypeCode)) {
				if (!prestation.getPrestationObligatoire()) {
					prestation.setSelected(false);
					prestation.setSelectedTransmissionType(null);
				}
			}
		}

		mGridPrestations.setAdapter(new GridPrestationAdapter(this, R.layout.list_prestation_item, R.id.tv_libelle_prestation,
				mPrestationToShowArray, this,mTypeMarche,mFctId));

	}

	/**
	 * Unticks the non-mandatory engine maintenance products with this code, forgets the motor
	 * count and rebuilds the grid.
	 */
	private void unSelectEntretienMoteurPrestation(String prestationTypeCode) {
		for (TblXmlProduit prestation : mPrestationToShowArray) {
			if (prestation.getXmlProduitCode().equals(prestationTypeCode)) {
				if (!prestation.getPrestationObligatoire())
					prestation.setSelected(false);
			}
		}
        entretienMoteurNbMoteur = null;

		mGridPrestations.setAdapter(new GridPrestationAdapter(this, R.layout.list_prestation_item, R.id.tv_libelle_prestation,
				mPrestationToShowArray, this,mTypeMarche,mFctId));

	}

	/**
	 * Opens the sérénité configuration dialog with the product, its conditions, the shared chosen
	 * values and the product's power ceiling; the listener is attached to the dialog that was just
	 * shown.
	 */
	private void showPanneMecaniquePopup(TblXmlProduit product) {
		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 482);
		args.putSerializable("PRESTATION_CONDITIONS", product.getTblXmlProduitConditions());
		args.putSerializable("PRESTATION_PRODUCT", product);

		args.putSerializable("SERENITE_SHARED_VALUES", selectedSerenitePrestationValues);

		args.putInt("PANNE_MAX_PUISSANCE", product.getXmlProduitPlafond());

		MyDialogFragment mMyDialogFragment = Utils.showDialog(getSupportFragmentManager(), args);
		mMyDialogFragment.setDialogAssurancePanneConfigListener(this);
	}

	/**
	 * The chosen motor count feeds the engine maintenance price in the recomputation.
	 */
	@Override
	public void onButtonOkClicked_DialogAssuranceEntretienMoteurConfigListener(TblXmlProduit product, int nbMoteur) {

		entretienMoteurNbMoteur = nbMoteur;

		calculerTarifsBateau(vrSaisie);
	}

	/**
	 * Cancelling the motor dialog unticks the engine maintenance product.
	 */
	@Override
	public void onButtonCancelClicked_DialogAssuranceEntretienMoteurConfigListener(String xmlProductCode) {
		unSelectEntretienMoteurPrestation(xmlProductCode);
	}

	/**
	 * Opens the motor count dialog for the engine maintenance product; its answer arrives in the
	 * entretien moteur listener methods.
	 */
	private void showEntretienMoteurPopup(TblXmlProduit product) {
		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 487);
		args.putSerializable("PRESTATION_PRODUCT", product);

		MyDialogFragment mMyDialogFragment = Utils.showDialog(getSupportFragmentManager(), args);
		mMyDialogFragment.setDialogAssuranceEntretienMoteurConfigListener(this);
	}
}
