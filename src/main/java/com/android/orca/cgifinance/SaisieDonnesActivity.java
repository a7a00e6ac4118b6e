/*
 * Collects the inputs of a boat financing simulation (price, apport, boat type and state, client
 * type, brand and one financing product) and hands a SimulationResultat to the screen returned by
 * getIntentCGI_SGB. onCreate either restores a simulation passed in the intent or starts blank. It
 * then enables products from the user rights cached in SharedPreferences under auth_response.
 * Checkbox clicks in onClick keep each pair exclusive and move to another product when a rule
 * forbids one, while MyDialogFragment callbacks return brand, motor, power, date and delivery
 * choices. The Tarifer button runs tarifer, which checks the inputs against the baremes from
 * Utils.getListBaremeMarche; goToTarification then builds and starts the next screen.
 */
package com.android.orca.cgifinance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.GetBareme;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.LnkProduitTarifications;
import com.android.orca.cgifinance.model.MarqueTarification;
import com.android.orca.cgifinance.model.MoteurBateau;
import com.android.orca.cgifinance.model.Puissance;
import com.android.orca.cgifinance.model.RefMarque;
import com.android.orca.cgifinance.model.RefTypeFinancement;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements every MyDialogFragment listener it registers, so each dialog reports back through the
 * callbacks near the end of the class.
 */
public class SaisieDonnesActivity extends FragmentActivity implements View.OnClickListener,
		MyDialogFragment.DialogMarqueListener, MyDialogFragment.DialogDateConstructionListener, MyDialogFragment.DialogLocassuranceLoaListener, MyDialogFragment.MyAlertDialogFragmentListener, MyDialogFragment.DialogWheelViewListener, MyDialogFragment.DialogLoaBallonListener, MyDialogFragment.DialogCreditBOPanneMecaniqueListener {

	/**
	 * True after the screen itself moved the selection to LOA (company client, used boat, or a
	 * price of 500000 or more). A later particulier click or a price under 500000 uses it to put
	 * Locassurance back when enableLocassurance allows, and then clears it.
	 */
	private boolean mBasculLOA;
	/**
	 * Unit label after the apport field, either "%" or the euro string. The price focus handler
	 * reads it to decide whether the apport field holds a percentage or an amount.
	 */
	private TextView tvEuro;
	private EditText mEtPrix;
	private EditText mEtApport;
	/**
	 * The "soit …" label shows the apport converted to the other unit. tarifer reads the euro
	 * amount back from this text when the apport was typed as a percentage.
	 */
	private TextView mTvApport;
	private EditText mEtModele;
	/**
	 * Its text switches between co-emprunteur and caution with the client type, so the Oui/Non
	 * pair means either one.
	 */
	private TextView mTvCoEMprunteur;

	private CheckBox mCBmoteur;
	private CheckBox mCBvoilier;
	private CheckBox mCBbn;
	private CheckBox mCBbo;
	private CheckBox mCBparticulier;
	private CheckBox mCBentreprise;
	/**
	 * mCBOui and mCBNon form a yes/no pair. goToTarification stores it as coemprunteur for a
	 * particulier and as caution for an entreprise.
	 */
	private CheckBox mCBOui;
	private CheckBox mCBNon;

	/**
	 * Five product checkboxes. onClick keeps at most one of them checked, and tarifer reads them
	 * in a fixed order to pick the bareme key and type id.
	 */
	private CheckBox mCBlocassurance;
	private CheckBox mCBloa;
	private CheckBox mCBcredit;
	private CheckBox mCBcreditAssurance;
	private CheckBox mCBloaballon;

	/**
	 * Construction date as "M/YYYY" (or with "-"), empty for a new boat. Several age checks parse
	 * this text.
	 */
	private TextView mTvDate;
    /**
     * Navigation and livraison labels hold "label: value" text, or are empty for the credit
     * products. showdialogLocassuranceLoa splits them on ":".
     */
    private TextView mTvNavigation;
    private TextView mTvLivraison;


	private Button mBtnMarque;
	/**
	 * Simulation passed in the "simulation" extra, or null when the screen starts blank.
	 * goToTarification updates it in place when nothing was changed.
	 */
	private SimulationResultat simulationCharge;

    /**
     * Kept so the wheel-view callbacks can push navigation and livraison choices into the dialog
     * that is open.
     */
    private MyDialogFragment mDialogLocassuranceLoa;

	/**
	 * Restored from the loaded simulation and sent back only by the unchanged path of
	 * goToTarification; the other path sends "100".
	 */
	private String adp1 = null;
	private String adp2 = null;
	/**
	 * Static, so it keeps the last value loaded by any instance of this screen. goToTarification
	 * sends it when it is not empty and "0" otherwise.
	 */
	static String depotGarantie = "";

	/**
	 * Market id used for every bareme lookup; this class only reads it.
	 */
	protected int mMarcheID;

	/**
	 * Market type shown in the "no bareme" messages and inserted as a folder into information
	 * document addresses by manageInfo.
	 */
	protected String mTypeMarche;

	protected ImageView infoLocassurance;
	protected ImageView infoLoa;
	protected ImageView infoCredit;
	protected ImageView infoCreditAssurance;
	protected ImageView infoLoaBallon;

    /**
     * Last chosen navigation and livraison values, reused to rebuild the labels whenever a product
     * that shows them is clicked.
     */
    private String navigation;
	private String livraison;

	//variable utiliser dans les spinner
	static int idRefMarque ;
	/**
	 * Brand id from the brand dialog or from the restored LOA Ballon brand, and -1 until then.
	 * tarifer passes it to the bareme lookup, and goToTarification copies it into the static
	 * idRefMarque.
	 */
	private int mIdRefMarque = -1;

	/**
	 * Every power condition of every LOA Ballon motor, duplicates included. getPuissanceById
	 * searches it. reglesGestionLoaBallon only appends, so entries pile up across calls and the
	 * first id match wins.
	 */
	private ArrayList<Puissance> allArrayPuissanceLOABallon = new ArrayList<Puissance>();

	/**
	 * Set by any user edit. goToTarification builds a fresh simulation when true and reuses the
	 * loaded one when false.
	 */
	private boolean simulationChanged = false;
	/**
	 * True only when a loaded credit simulation for a used boat carries a motor and a power.
	 * goToTarification then keeps those values instead of writing "null".
	 */
	private boolean tarificationWithPanneMecanique = false;


	/**
	 * BO_TYPE extra. It shows an alert marker when it equals "BO_MARKETING" and is forwarded
	 * unchanged to the next screen. tarifer declares a local of the same name for BN/BO.
	 */
	private String boType;
    /**
     * Row holding the LOA Ballon choice, made visible only for the CGISaisieDonnesActivity
     * subclass.
     */
    private LinearLayout linLoaBallonLinview;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Works in a fixed order: bind views, restore a loaded simulation if any, attach
	    // listeners, then apply product rights. Because the rights come last, they can uncheck or
	    // disable boxes the restore had checked.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_saisie_donnees);
		mBasculLOA = false;
	    
	    ((TextView) findViewById(R.id.tv_header)).setText(R.string.header_saisie_donnees);

        // The LOA Ballon views must be bound before the restore below, which writes to them.
        mlayoutMoteurPuissance=(LinearLayout) findViewById(R.id.idLeasyLin);
        mBtnMoteur=(Button) findViewById(R.id.idLeasyMoteur);
        mBtnPuissance=(Button) findViewById(R.id.idLeazyPuiss);

		
	    mTvCoEMprunteur = (TextView) findViewById(R.id.tv_co_emprunteur);
	    tvEuro = (TextView) findViewById(R.id.tv_euro);
	    mTvApport = (TextView) findViewById(R.id.tv_apport);
	    mEtApport = (EditText) findViewById(R.id.et_apport);
	    mEtPrix = (EditText) findViewById(R.id.et_pa_tt);
	    mBtnMarque  =  (Button) findViewById(R.id.sp_marque);
	    Button btnTarifer = (Button) findViewById(R.id.btn_tarifer);
	    
	    mCBmoteur = (CheckBox) findViewById(R.id.moteur);
	    mCBvoilier = (CheckBox) findViewById(R.id.voilier);
	    mCBbn = (CheckBox) findViewById(R.id.bn);
	    mCBbo = (CheckBox) findViewById(R.id.bo);
	    mCBentreprise = (CheckBox) findViewById(R.id.entreprise);
	    mCBparticulier = (CheckBox) findViewById(R.id.particulier);
	    mCBOui = (CheckBox) findViewById(R.id.yes);
	    mCBNon = (CheckBox) findViewById(R.id.no);
	    
	    mCBlocassurance = (CheckBox) findViewById(R.id.locassurance);
	    mCBloa = (CheckBox) findViewById(R.id.loa);
	    mCBcredit = (CheckBox) findViewById(R.id.credit);
	    mCBcreditAssurance = (CheckBox) findViewById(R.id.credit_assurance);
        mCBloaballon=(CheckBox) findViewById(R.id.idLeasyCheckBox);

        mTvDate = (TextView) findViewById(R.id.tv_date);
	    mTvNavigation = (TextView) findViewById(R.id.navigation);
	    mTvLivraison = (TextView) findViewById(R.id.livraison);
	    
	    mEtModele = (EditText) findViewById(R.id.et_modele);
	    
	    infoLocassurance = (ImageView) findViewById(R.id.btn_info_loacassurance);
	    infoLoa =  (ImageView) findViewById(R.id.btn_info_loa);
	    infoCredit =  (ImageView) findViewById(R.id.btn_info_credit);
	    infoCreditAssurance = (ImageView)findViewById(R.id.btn_info_credit_assurance);
        infoLoaBallon=(ImageView)findViewById(R.id.btn_info_leazyboat);


        linLoaBallonLinview=(LinearLayout) findViewById(R.id.lin_loa_ballon);

        boType = getIntent().getStringExtra("BO_TYPE");
		if(boType.equals("BO_MARKETING")){
			findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
		}

	    // Restore path. The boxes checked by default in the layout are cleared first, so only the
	    // restored choices stay checked.
	    if (getIntent().getSerializableExtra("simulation") != null) {
            //decocher le checkBox Locassurance
            mCBlocassurance.setChecked(false);

	    	simulationCharge = (SimulationResultat) getIntent().getSerializableExtra("simulation");
	    	depotGarantie =  simulationCharge.getDepotGarantie();
	    	adp1 = simulationCharge.getAdp1();
			adp2 = simulationCharge.getAdp2();
	    	mCBOui.setChecked(false);
            mCBparticulier.setChecked(false);
            mCBbn.setChecked(false);
            mCBmoteur.setChecked(false);
            
            //Modele
	    	if(!simulationCharge.getVehiculeModele().equals(getString(R.string.non_mentionne))) mEtModele.setText(simulationCharge.getVehiculeModele());
	    	//Marque
	    	if(simulationCharge.getVehiculeMarque().equals(getString(R.string.non_mentionnee)) == false) {

                // An empty saved brand shows the non_mentionnee text. Otherwise the brand is
                // checked against the current ref_marque list, except for LOA Ballon (type 7),
                // whose brands are checked in the financing switch below.
                if(simulationCharge.getVehiculeMarque().equals("")){
						mBtnMarque.setText(getString(R.string.non_mentionnee));
                }else{
						mBtnMarque.setText(simulationCharge.getVehiculeMarque());
						/*Cette partie permet de selectionner par defaut dans la popup,
						la marque d'une simultion deja calculé*/
						if (simulationCharge.getTypeFinancement() != 7) {

							// CheckMarqueExist returns -1 when the saved label is no longer
							// listed. The user is told, and the button goes back to its
							// placeholder.
							if (CheckMarqueExist(simulationCharge.getVehiculeMarque()) == -1) {
								Bundle args = new Bundle();
								args.putInt("BUNDLE_ID", 150);
								args.putString("DIALOG_TITLE", getString(R.string.marque));
								args.putString("PROGRESS_DIALOG_MSG", "La marque n’existe plus.\n Veuillez sélectionner une autre");
								MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
								alertDialog.setMyAlertDialogFragmentListener(this);
								/*reinisialiser la valeur de la marque*/
								mBtnMarque.setText(getString(R.string.marque));
							} else {
								// A brand that is still listed gives its id to the static
								// idRefMarque.
								idRefMarque = CheckMarqueExist(simulationCharge.getVehiculeMarque());
							}
						}
                 }
			}

	    		    	
	    	//Bordereau Neuf ou Occasion
	    	if(simulationCharge.getEtatVehicule().equals("BO")) {
	    		// For a used boat the saved construction date is shown. A saved text containing
	    		// "null" is replaced by the current month and year; Calendar months start at 0,
	    		// hence the + 1.
	    		mCBbo.setChecked(true);
	    		mTvDate.setText(simulationCharge.getDateConstructionBateau());

				if(mTvDate.getText().toString().contains("null")){
					Date DateActuelle = new Date();
					Calendar myCalendar = new GregorianCalendar();
					myCalendar.setTime(DateActuelle);
					int year = myCalendar.get(Calendar.YEAR);
					int month = myCalendar.get(Calendar.MONTH) + 1;
					mTvDate.setText(month + "/" + year);
				}
			}
	    	else {
	    		mCBbn.setChecked(true);
	    	}
	    	
	    	//Type Vehicule
	    	if(simulationCharge.getTypeVehicule().equals("BM")) mCBmoteur.setChecked(true);
	    	else mCBvoilier.setChecked(true);
	    	
	    	//Type Client
	    	if(simulationCharge.getTypeClient().equals("P")) {
	    		// Client type "P" means particulier and any other value entreprise. The saved
	    		// coemprunteur or caution flag then sets the Oui/Non pair.
	    		mCBparticulier.setChecked(true);
	    		if(simulationCharge.isCoemprunteur()) mCBOui.setChecked(true);
	    		else mCBNon.setChecked(true);
	    	}
	    	else  {
	    		mCBentreprise.setChecked(true);
	    		if(simulationCharge.getCaution()) mCBOui.setChecked(true);
	    		else mCBNon.setChecked(true);
	    	}

	    	// Prices are stored as plain number strings and shown through ToolKit.formatNumberTo3.
	    	mEtPrix.setText(ToolKit.formatNumberTo3(Double.parseDouble(simulationCharge.getPrixVente())));
	    		
	    		// Apport
				if(Double.parseDouble(simulationCharge.getApport()) >= 100){
					// A saved apport of 100 or more is an amount. The field gets the percentage
					// and the label the amount again. For example, 10000 on a 40000 price gives 25
					// in the field and 10000 € in the label.
					Double apportEuros = Double.parseDouble(simulationCharge.getApport());
					Double apportPerct = (apportEuros / Double.parseDouble(simulationCharge.getPrixVente())) *100;
                    Double apportE =  Double.parseDouble(simulationCharge.getPrixVente()) *(apportPerct / 100);
					mTvApport.setText(getString(R.string.soit) + " " + ToolKit.formatNumberTo3(apportE) + getString(R.string.euro));
					mEtApport.setText(ToolKit.formatNumberTo3(apportPerct));
				}else{
					// Below 100 the saved value is already a percentage. For example, 25 on a
					// 40000 price stays 25 in the field with 10000 € in the label.
					mEtApport.setText(ToolKit.formatNumberTo3(Double.parseDouble(simulationCharge.getApport())));
					Double apportPerct = Double.parseDouble(simulationCharge.getPrixVente()) *(Double.parseDouble(simulationCharge.getApport()) / 100);
					mTvApport.setText(getString(R.string.soit) + " " + ToolKit.formatNumberTo3(apportPerct) + getString(R.string.euro));
				}

				// Livraison / Navigation / TypeFinancement
				switch (simulationCharge.getLivraison()) {
					// Livraison code "0" shows the france label and "1" the hors_france label;
					// other codes leave the label untouched.
					case "0":
						mTvLivraison.setText(getString(R.string.livraison) + ": " + getString(R.string.france));
						break;

					case "1":
						mTvLivraison.setText(getString(R.string.livraison) + ": " + getString(R.string.hors_france));
						break;
				}

				// Navigation codes "0" and "1" both show the cotiere label, and "2" the hors_ue
				// label.
				switch (simulationCharge.getNavigation()) {
					case "1":
					case "0":
						mTvNavigation.setText(getString(R.string.navigation) + ": " + getString(R.string.cotiere));
						break;

					case "2":
						mTvNavigation.setText(getString(R.string.navigation) + ": " + getString(R.string.hors_ue));
						break;
				}

				// Type ids 1, 2, 3 and 8 check credit, LOA, Locassurance and credit assurance. Any
				// other id, 7 included, goes through the LOA Ballon restore in default. Credit
				// keeps cotiere and france as stored values but empties both labels.
				switch (simulationCharge.getTypeFinancement()) {
					case 1 :
						navigation = getString(R.string.cotiere);
						livraison = getString(R.string.france);
						mCBcredit.setChecked(true);
						mTvLivraison.setText("");
						mTvNavigation.setText("");
						break;
					case 2 :
						mCBloa.setChecked(true);

						break;
					case 3 :
						mCBlocassurance.setChecked(true);

						break;
					default:
						// The LOA Ballon lists are built first, because the id lookup and the
						// existence checks below read arrayMarquesLOABallon. When several brands
						// share the saved label, the loop keeps the id of the last one.
						reglesGestionLoaBallon();
						for (int i = 0; i < arrayMarquesLOABallon.size(); i++) {

							if (arrayMarquesLOABallon.get(i).getLibelleMarque().equals(simulationCharge.getVehiculeMarque())) {
								idRefMarque = Integer.parseInt(arrayMarquesLOABallon.get(i).getIdRefMarque());
								mIdRefMarque = idRefMarque;
							}

						}
						mBtnMarque.setText(simulationCharge.getVehiculeMarque());
                        mCBloaballon.setChecked(true);
						mlayoutMoteurPuissance.setVisibility(View.VISIBLE);

                        	// Checks run brand, then motor, then power. The first missing one
                        	// raises a dialog and resets only its own button to the placeholder.
                        	// CheckMoteurExist also loads that motor's powers for
                        	// getPuissanceMoteur.
                        	if(CheckMarqueExistLOABallon(simulationCharge.getVehiculeMarque()))//check marque on Json
                        		{
								mBtnMarque.setText(simulationCharge.getVehiculeMarque());
								if(CheckMoteurExist(simulationCharge.getVehiculeMoteur())) {
									mBtnMoteur.setText(simulationCharge.getVehiculeMoteur());
									String puissanceMateurExiste = getPuissanceMoteur();

									if(puissanceMateurExiste != null)
									mBtnPuissance.setText(puissanceMateurExiste);
									else
									{
										Bundle args = new Bundle();
										args.putInt("BUNDLE_ID", 150);
										args.putString("DIALOG_TITLE", getString(R.string.puissance));
										args.putString("PROGRESS_DIALOG_MSG", "La puissance du moteur n’existe plus.\n Veuillez sélectionner une autre");
										MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
										alertDialog.setMyAlertDialogFragmentListener(this);
										/*reinisialiser la valeur de la puissance*/
										mBtnPuissance.setText(getString(R.string.puissance));
									}
								}
								else
								{
									Bundle args = new Bundle();
									args.putInt("BUNDLE_ID", 150);
									args.putString("DIALOG_TITLE", getString(R.string.moteur));
									args.putString("PROGRESS_DIALOG_MSG", "Le moteur n’existe plus.\n Veuillez sélectionner un autre");
									MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
									alertDialog.setMyAlertDialogFragmentListener(this);
									/*reinisialiser la valeur du moteur*/
									mBtnMoteur.setText(getString(R.string.moteur));
								}
							}
                        	else
							{ //si MARQUE NON EXISTE
								Bundle args = new Bundle();
								args.putInt("BUNDLE_ID", 150);
								args.putString("DIALOG_TITLE", getString(R.string.marque));
								args.putString("PROGRESS_DIALOG_MSG", "La marque n’existe plus.\n Veuillez sélectionner une autre");
								MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
								alertDialog.setMyAlertDialogFragmentListener(this);
								mBtnMarque.setText(getString(R.string.marque));
						}
						break;
					case 8 :
						mCBcreditAssurance.setChecked(true);
						break;
				}

                // Mechanical-breakdown pricing is kept only for a credit on a used boat whose
                // saved motor and power are non-empty and differ from the null_string text,
                // compared in lower case.
                if (mCBcredit.isChecked() && mCBbo.isChecked()) {
                    String moteurSelection = simulationCharge.getVehiculeMoteur();
                    String puissanceSelection = simulationCharge.getVehiculePuissance();
                    if (!moteurSelection.isEmpty() && !puissanceSelection.isEmpty() && !moteurSelection.toLowerCase().equals(getString(R.string.null_string)) && !puissanceSelection.toLowerCase().equals(getString(R.string.null_string)))
                        tarificationWithPanneMecanique = true;
                }
	    }
	    
	    // Both fields convert and reformat their values in mFocusChangeListener when focus
	    // changes.
	    mEtApport.setOnFocusChangeListener(mFocusChangeListener);
	    mEtPrix.setOnFocusChangeListener(mFocusChangeListener);

		// The Done key clears focus, so mFocusChangeListener runs its losing-focus branch and
		// formats the value; then the keyboard is hidden.
		mEtApport.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	mEtApport.clearFocus();
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(mEtApport.getWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
			}
		});
		
		mEtPrix.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	mEtPrix.clearFocus();
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(mEtPrix.getWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
			}
		});
	    
	    
		// Header button that opens the delivery and navigation dialog through onClick.
		ImageButton imageButton = (ImageButton) findViewById(R.id.header_right_image_button);
		imageButton.setOnClickListener(this);
		imageButton.setVisibility(View.VISIBLE);
	    imageButton.setImageResource(R.drawable.ic_parametre);

	    mEtPrix.setOnClickListener(this);
	    mEtApport.setOnClickListener(this);
	    infoLocassurance.setOnClickListener(this);
	    infoLoa.setOnClickListener(this);
	    infoCredit.setOnClickListener(this);
	    infoCreditAssurance.setOnClickListener(this);

        infoLoaBallon.setOnClickListener(this);
	    mCBmoteur.setOnClickListener(this);
	    mCBvoilier.setOnClickListener(this);
	    mCBbn.setOnClickListener(this);
	    mCBbo.setOnClickListener(this);
	    mCBentreprise.setOnClickListener(this);
	    mCBparticulier.setOnClickListener(this);
	    mCBOui.setOnClickListener(this);
	    mCBNon.setOnClickListener(this);
	    mBtnMarque.setOnClickListener(this);

        mBtnMoteur.setOnClickListener(this);
        mBtnPuissance.setOnClickListener(this);
	    
	    mCBlocassurance.setOnClickListener(this);
	    mCBloa.setOnClickListener(this);
	    mCBcredit.setOnClickListener(this);
	    mCBcreditAssurance.setOnClickListener(this);

        mCBloaballon.setOnClickListener(this);
	    
	    btnTarifer.setOnClickListener(this);
		// User rights come from the auth_response JSON cached in SharedPreferences. A flag at 0
		// unchecks and disables its product on the branches below that test it.
		SharedPreferences settings = getSharedPreferences("CGIFinance",
				MODE_PRIVATE);
		String auth_response = settings.getString("auth_response", null);

		
		AuthUserResponse au = new AuthUserResponse(auth_response);
		
		int locassurance = au.getApplication().getLOCASSURANCE();
		int loa = au.getApplication().getLOA();
		int vac = au.getApplication().getVAC();
        int leassyBalon = au.getApplication().getLoaballon();
		int creditAssuranceSul = au.getApplication().getCreditAssurance();
		
		// When Locassurance is not allowed, LOA is checked if allowed, else credit, else LOA
		// Ballon if allowed. The nested tests disable the boxes whose flags are 0.
		if(locassurance == 0){
			mCBlocassurance.setChecked(false);
			mCBlocassurance.setEnabled(false);

		if(loa == 1){
				mCBloa.setChecked(true);

				if(vac == 0){
					mCBcredit.setChecked(false);
					mCBcredit.setEnabled(false);
					if(leassyBalon==0){
                        mCBloaballon.setChecked(false);
                        mCBloaballon.setEnabled(false);
                    }

				}
			}else{
			mCBloa.setChecked(false);
			mCBloa.setEnabled(false);
			if(vac == 1){
				mCBcredit.setChecked(true);
					if(leassyBalon==0){
						mCBloaballon.setChecked(false);
						mCBloaballon.setEnabled(false);
					}

				}else{
				mCBcredit.setChecked(false);
				mCBcredit.setEnabled(false);
                    if(leassyBalon==1){
                        mCBloaballon.setChecked(true);

                    }else{
                        mCBloaballon.setChecked(false);
                        mCBloaballon.setEnabled(false);
                    }
			}
		}
	}else{
			// With Locassurance allowed it stays the default product, and this branch only
			// disables forbidden ones. The credit-assurance flag is read only where LOA, credit
			// and LOA Ballon are all allowed.
			if(loa == 0){
				mCBloa.setChecked(false);
				mCBloa.setEnabled(false);
				if(vac == 0){
					mCBcredit.setChecked(false);
					mCBcredit.setEnabled(false);
					if(leassyBalon==0){
                        mCBloaballon.setChecked(false);
                        mCBloaballon.setEnabled(false);
                    }

				}
				}else{
				if(vac == 0){
					mCBcredit.setChecked(false);
					mCBcredit.setEnabled(false);
					if(leassyBalon==0){
						mCBloaballon.setChecked(false);
						mCBloaballon.setEnabled(false);
					}

				}else{

                    if(leassyBalon==0){
                        mCBloaballon.setChecked(false);
                        mCBloaballon.setEnabled(false);
                    }else{
						if(creditAssuranceSul==0) {
							mCBcreditAssurance.setChecked(false);
							mCBcreditAssurance.setEnabled(false);
						}
					}
				}
			}
		}


		// A new simulation without credit starts with cotiere navigation and France delivery in
		// the labels. A loaded simulation keeps the labels restored above.
		if(!mCBcredit.isChecked() && getIntent().getSerializableExtra("simulation") == null) {
			navigation = getString(R.string.cotiere);
			livraison = getString(R.string.france);		
			mTvNavigation.setText(getString(R.string.navigation) + ": " + navigation);
			mTvLivraison.setText(getString(R.string.livraison) + ": " + livraison);			
		}


        if(this instanceof CGISaisieDonnesActivity ){
           linLoaBallonLinview.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Reads the bareme response cached under get_bareme_response. Returns the id of the first
	 * ref_marque entry whose label equals the brand exactly, or -1 when none matches.
	 */
	private int CheckMarqueExist(String marqueSimulEnCour){

        SharedPreferences settings = getSharedPreferences("CGIFinance",MODE_PRIVATE);
        String get_bareme_response = settings.getString("get_bareme_response", "");
        GetBareme gb = new GetBareme(get_bareme_response);
        ArrayList<RefMarque> mArrayMarque =gb.getRef_marque();

        for(RefMarque tableau :mArrayMarque){
				if(tableau.getLibelleMarque().equals(marqueSimulEnCour))
					return   tableau.getIdRefMarque();

        }

        return -1;
    }

    /**
     * Exact label match in arrayMarquesLOABallon, which reglesGestionLoaBallon must have filled
     * first.
     */
    private boolean CheckMarqueExistLOABallon(String marqueSimulEnCour){

        for (int i = 0; i < arrayMarquesLOABallon.size(); i++) {
            if(arrayMarquesLOABallon.get(i).getLibelleMarque().equals(marqueSimulEnCour))
                return true;
        }
        return false;
    }

    /**
     * Besides answering, a match replaces arrayPuissanceLOABallon with that motor's powers.
     * getPuissanceMoteur and the power dialog then use that list.
     */
    private boolean CheckMoteurExist(String moteurSimulation){

        for (int i = 0; i < arrayMoteurLOABallon.size(); i++) {
            if(arrayMoteurLOABallon.get(i).getLibelleMoteur().equals(moteurSimulation))
			{
				//Ajout de la liste puissance en cas de changement de moteur
				arrayPuissanceLOABallon=arrayMoteurLOABallon.get(i).getListPuissance();
				return true;

		}

        }
        return false;
    }

	/**
	 * Returns the label of a power of the current motor that the loaded simulation had selected,
	 * or null. For each power it finds the simulation's prestation product with the power's
	 * produitId, takes that product's selected condition id, and looks it up in
	 * allArrayPuissanceLOABallon. It returns the label when both labels are equal.
	 */
	private String getPuissanceMoteur() {

		String puissance = null;
		for (int i = 0; i < arrayPuissanceLOABallon.size(); i++) {
			Puissance pus = arrayPuissanceLOABallon.get(i);
			TblXmlProduit xmlProduit = getXmlProduitById(pus.getProduitId());
			if(xmlProduit != null) {
				Puissance puissanceSelected = getPuissanceById(String.valueOf(xmlProduit.getSelectedConditionId()));
				if (puissanceSelected != null) {
					if (puissanceSelected.getLibellePuissance().equals(pus.getLibellePuissance())) {
						return pus.getLibellePuissance();
					}
				}
			}
		}

		return puissance;

	}

	/**
	 * Linear search by condition id; among duplicates the first wins.
	 */
	private Puissance getPuissanceById(String idPuissance) {
		for (int i = 0; i < allArrayPuissanceLOABallon.size(); i++) {
			Puissance pui = allArrayPuissanceLOABallon.get(i);
			if(pui.getId().equals(idPuissance))
				return pui;
		}
		return null;
	}

	/**
	 * Searches the loaded simulation's prestations by xmlProduitId. Returns null when the list is
	 * null or empty or has no match. Needs simulationCharge to be set.
	 */
	private TblXmlProduit getXmlProduitById(Integer produiId) {

		if (simulationCharge.getPrestations() != null && simulationCharge.getPrestations().size() != 0) {
			List lstTblProduit = simulationCharge.getPrestations();
			for (int i = 0; i < lstTblProduit.size(); i++) {
				TblXmlProduit tblXmlProduit = (TblXmlProduit) lstTblProduit.get(i);
				if (tblXmlProduit.getXmlProduitId() == produiId.intValue())
				{
					return tblXmlProduit;
				}
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		SharedPreferences settings = getSharedPreferences("CGIFinance",MODE_PRIVATE);
		
		switch (id) {
		case R.id.moteur:
			simulationChanged = true;
			if(mCBmoteur.isChecked()) mCBvoilier.setChecked(false);
			else mCBmoteur.setChecked(true);
            // LOA Ballon becomes available again only for a boat that is not used and a client
            // that is not a company.
            if ((mCBbo.isChecked() == false) && (mCBentreprise.isChecked() == false)) {
                mCBloaballon.setEnabled(true);
            }
			
			break;

		case R.id.locassurance:
			simulationChanged = true;
			// Each product click hides the motor/power row through resetMarque. Products that show
			// navigation and livraison rebuild both labels from the stored values.
			resetMarque();

			mTvNavigation.setText(getString(R.string.navigation) + ": " + navigation);
			mTvLivraison.setText(getString(R.string.livraison) + ": " + livraison);

            
			if(mCBlocassurance.isChecked()){
				mCBloa.setChecked(false);
                mCBcredit.setChecked(false);
                mCBcreditAssurance.setChecked(false);
                mCBloaballon.setChecked(false);
			}else  mCBlocassurance.setChecked(true);
			
			break;
			
		case R.id.voilier:
            simulationChanged = true;

            if(mCBvoilier.isChecked()) mCBmoteur.setChecked(false);
			else mCBvoilier.setChecked(true);
			
			// A sailing boat cannot keep LOA Ballon. The selection moves to LOA with an
			// explanation, and the box stays disabled until a motor boat is chosen.
			if(mCBloaballon.isChecked()){
				Bundle args = new Bundle();
			    args.putInt("BUNDLE_ID", 150);
			    args.putString("DIALOG_TITLE", getString(R.string.title_date_construction_sup_4));
			    args.putString("PROGRESS_DIALOG_MSG", getString(R.string.msg_voilier_loaballon));
			    MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
			    alertDialog.setMyAlertDialogFragmentListener(this);
			    mCBloaballon.setChecked(false);
			    mCBloa.setChecked(true);
                mlayoutMoteurPuissance.setVisibility(View.INVISIBLE);

			}
			mCBloaballon.setEnabled(false);

			
			break;
			
		case R.id.bn:

			simulationChanged = true;
			// Choosing a new boat clears the construction date and re-evaluates Locassurance
			// without it.
			if(mCBbn.isChecked()) {
				mCBbo.setChecked(false);
				mTvDate.setText("");
				mCBlocassurance.setEnabled(enableLocassurance());
			} else mCBbn.setChecked(true);
            if ((mCBvoilier.isChecked() == false) && (mCBentreprise.isChecked() == false)) {
                mCBloaballon.setEnabled(true);
            }

			break;
			
		case R.id.bo:
			simulationChanged = true;
			if(mCBbo.isChecked()) mCBbn.setChecked(false);
			else mCBbo.setChecked(true);


            // A used boat cannot keep LOA Ballon either. The selection moves to LOA and mBasculLOA
            // is set.
            if(mCBloaballon.isChecked()){
                mCBloaballon.setChecked(false);
                mCBloa.setChecked(true);
				Bundle args = new Bundle();
			    args.putInt("BUNDLE_ID", 150);
			    args.putString("DIALOG_TITLE", getString(R.string.title_date_construction_sup_4));
			    args.putString("PROGRESS_DIALOG_MSG", getString(R.string.msg_bateau_occasion));
			    Utils.showDialog(getSupportFragmentManager(), args);
			    mBasculLOA = true;
                mlayoutMoteurPuissance.setVisibility(View.INVISIBLE);


            }  else {
                mCBloaballon.setChecked(false);
            }
            mCBloaballon.setEnabled(false);

			// The date dialog opens on every BO click. Its answer arrives in
			// onButtonOkClicked_DialogDateConstruction, which may disable Locassurance for boats
			// older than 47 months.
			Bundle builder = new Bundle();
		    builder.putInt("BUNDLE_ID", 190);
		    builder.putString("DIALOG_TITLE", getString(R.string.date_construction));
		    Utils.showDialog(getSupportFragmentManager(), builder).setDialogDateConstructionListener(this);

			break;


		case R.id.entreprise:
			simulationChanged = true;
			// A company client cannot keep Locassurance or LOA Ballon. If one was checked, the
			// selection moves to LOA with a message and mBasculLOA is set so a return to
			// particulier can restore Locassurance. Both boxes stay disabled.
			if(mCBentreprise.isChecked()) {
				mTvCoEMprunteur.setText(R.string.caution);
				mCBparticulier.setChecked(false);
				if (mCBlocassurance.isChecked() || mCBloaballon.isChecked()) {
                    mCBlocassurance.setChecked(false);
                    mCBloaballon.setChecked(false);
                    mCBloa.setChecked(true);
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE",getString(R.string.title_date_construction_sup_4));
				args.putString("PROGRESS_DIALOG_MSG",getString(R.string.msg_entreprise));
				MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
					alertDialog.setMyAlertDialogFragmentListener(this);
                mBasculLOA = true;
                mlayoutMoteurPuissance.setVisibility(View.INVISIBLE);
            }
                mCBlocassurance.setEnabled(false);
                mCBloaballon.setEnabled(false);
            }
            else mCBentreprise.setChecked(true);
            break;

        case R.id.particulier:
            simulationChanged = true;
            // Returning to particulier restores Locassurance only when the screen had switched to
            // LOA and enableLocassurance still allows it. Otherwise it just re-enables the box
            // when allowed.
            if(mCBparticulier.isChecked()) {
				mCBentreprise.setChecked(false);
				if (mBasculLOA && enableLocassurance()) {
					mCBlocassurance.setEnabled(true);
					mCBlocassurance.setChecked(true);
					mCBloa.setChecked(false);
					mCBcredit.setChecked(false);
					mBasculLOA = false;
				}else
					if (enableLocassurance()) {
                    mCBlocassurance.setEnabled(true);
				}
                if ((mCBvoilier.isChecked() == false) && (mCBbo.isChecked() == false)) {
                    mCBloaballon.setEnabled(true);
                }
                mTvCoEMprunteur.setText(R.string.co_empunteur);
            }
			else mCBparticulier.setChecked(true);
			break;
			
		case R.id.yes:
			simulationChanged = true;
			if(mCBOui.isChecked()) mCBNon.setChecked(false);
			else mCBOui.setChecked(true);
			break;
			
		case R.id.no:
			simulationChanged = true;
			if(mCBNon.isChecked()) mCBOui.setChecked(false);
			else mCBNon.setChecked(true);
			break;

		case R.id.loa:
			simulationChanged = true;
			resetMarque();

			mTvNavigation.setText(getString(R.string.navigation) + ": " + navigation);
			mTvLivraison.setText(getString(R.string.livraison) + ": " + livraison);
			// An explicit LOA choice clears mBasculLOA, so later particulier or price changes do
			// not switch back to Locassurance.
			mBasculLOA = false;
			if(mCBloa.isChecked()) {
				mCBlocassurance.setChecked(false);
				mCBcredit.setChecked(false);
				mCBcreditAssurance.setChecked(false);
                mCBloaballon.setChecked(false);
			}else  mCBloa.setChecked(true);
			break;
			
		case R.id.credit:
			simulationChanged = true;
			resetMarque();

			if(mCBcredit.isChecked()) {
				mCBlocassurance.setChecked(false);
				mCBloa.setChecked(false);
                mCBloaballon.setChecked(false);
                mCBcreditAssurance.setChecked(false);
			}else  mCBcredit.setChecked(true);
			// Credit empties both labels, and these empty texts are what goToTarification stores
			// as livraison and navigation.
			mTvLivraison.setText("");
			mTvNavigation.setText("");



			break;
			
		case R.id.credit_assurance:
			simulationChanged = true;
			resetMarque();

			if(mCBcreditAssurance.isChecked()) {
				mCBlocassurance.setChecked(false);
				mCBloa.setChecked(false);
                mCBloaballon.setChecked(false);
                mCBcredit.setChecked(false);
			}else  mCBcreditAssurance.setChecked(true);
			mTvLivraison.setText("");
			mTvNavigation.setText("");
			break;

            case R.id.idLeasyCheckBox:
                simulationChanged = true;

			// LOA Ballon rebuilds its brand lists for this market. The placeholders written
			// afterwards replace the first motor and power that reglesGestionLoaBallon
			// preselected, so both must be chosen again.
			mTvNavigation.setText(getString(R.string.navigation) + ": " + navigation);
			mTvLivraison.setText(getString(R.string.livraison) + ": " + livraison);
                if(mCBloaballon.isChecked()) {
                    mCBlocassurance.setChecked(false);
                    mCBcredit.setChecked(false);
                    mCBloa.setChecked(false);
                    mCBcreditAssurance.setChecked(false);
                }else  mCBloaballon.setChecked(true);

                reglesGestionLoaBallon();

				mlayoutMoteurPuissance.setVisibility(View.VISIBLE);
				mBtnMoteur.setText(getResources().getString(R.string.moteur));
				mBtnPuissance.setText(getResources().getString(R.string.puissance));
                break;

		case R.id.header_right_image_button:
			// Skipped for credit and credit assurance, whose livraison and navigation texts are
			// empty. The dialog splits those texts on ":" and needs a value after it.
			if (!mCBcredit.isChecked() && !mCBcreditAssurance.isChecked())
			showdialogLocassuranceLoa();
			
			break;
		case R.id.btn_info_loacassurance:
			manageInfo("LOCASSURANCE");
			break;
		case R.id.btn_info_loa:
			manageInfo("LOA");
			break;
		case R.id.btn_info_credit:
			manageInfo("CREDIT");
			break;
			case R.id.btn_info_credit_assurance:
				manageInfo("CREDIT Assurance Plaisance");
				break;

        case R.id.btn_info_leazyboat:
            manageInfo("LOA Ballon");
            break;


			case R.id.sp_marque:

				simulationChanged = true;

				// For LOA Ballon the brand list is sorted in place before dialog id 420 gets it,
				// so the row index returned to onButtonOkClicked_DialogMarque matches the sorted
				// order. Other products use dialog id 180 on the ref_marque list.
				if(mCBloaballon.isChecked()) {
					if (arrayMarquesLOABallon != null && arrayMarquesLOABallon.size() > 0) {

						Collections.sort(arrayMarquesLOABallon);
						Bundle args = new Bundle();
						args.putInt("BUNDLE_ID", 420);
						args.putSerializable("ARRAY_MARQUE", arrayMarquesLOABallon);
						MyDialogFragment spinner = Utils.showDialog(getSupportFragmentManager(), args);
						spinner.setDialogMarqueListener(this);

					} else {
						Toast.makeText(SaisieDonnesActivity.this, getString(R.string.aucun_bareme_trouve_pour) +getString(R.string.loa_ballon) +getString(R.string.marche) + mTypeMarche, Toast.LENGTH_SHORT).show();
					}
				}else {

					String get_bareme_response = settings.getString("get_bareme_response", "");
					GetBareme gb = new GetBareme(get_bareme_response);

					if (gb.getRef_marque() != null) {
						Bundle args = new Bundle();
						args.putInt("BUNDLE_ID", 180);
						MyDialogFragment spinner = Utils.showDialog(getSupportFragmentManager(), args);
						spinner.setDialogMarqueListener(this);
					} else {
						Toast.makeText(SaisieDonnesActivity.this, getString(R.string.aucune_marque_trouvee), Toast.LENGTH_SHORT).show();
					}
				}
				break;


case R.id.idLeasyMoteur:

    simulationChanged = true;


    // A motor can be chosen only after a brand, judged by the brand button still showing its
    // placeholder. The return leaves onClick just as break would.
    if (mBtnMarque.getText().toString().equals(getString(R.string.marque))){
        Toast.makeText(SaisieDonnesActivity.this, "Veuillez selctionner la marque du bateau avant", Toast.LENGTH_SHORT).show();
        return;
    }else{
        if (mCBloaballon.isChecked()) {
            Bundle args = new Bundle();
            args.putInt("BUNDLE_ID", 430);
            args.putSerializable("ARRAY_MARQUE", arrayMoteurLOABallon);
            args.putString("DIALOG_TITLE", getString(R.string.moteur));
            MyDialogFragment spinner = Utils.showDialog(getSupportFragmentManager(), args);
            spinner.setDialogMarqueListener(this);
        }
    }
    break;

case R.id.idLeazyPuiss:
    simulationChanged = true;

    // A power can be chosen only after a motor. The dialog gets arrayPuissanceLOABallon, the list
    // of the motor chosen last.
    if(mBtnMoteur.getText().toString().equals(getString(R.string.moteur))){
        Toast.makeText(SaisieDonnesActivity.this,"Veuillez selctionner le moteur du bateau avant", Toast.LENGTH_SHORT).show();
        return;
    }else{
        if (mCBloaballon.isChecked()) {
            Bundle args = new Bundle();
            args.putInt("BUNDLE_ID", 440);
            args.putSerializable("ARRAY_MARQUE", arrayPuissanceLOABallon);
            args.putString("DIALOG_TITLE", getString(R.string.puissance));
            MyDialogFragment spinner = Utils.showDialog(getSupportFragmentManager(), args);
            spinner.setDialogMarqueListener(this);

        }
    }
    break;

		case R.id.btn_tarifer:
			tarifer();
			break;
				

		}
	}

    /**
     * Hides the motor/power row and restores both button placeholders; the brand button is not
     * touched.
     */
    private void resetMarque() {
        mlayoutMoteurPuissance.setVisibility(View.INVISIBLE);
        mBtnMoteur.setText(R.string.moteur);
        mBtnPuissance.setText(R.string.puissance);
    }

    /**
     * Builds the LOA Ballon brand, motor and power lists from the loa_ballon_json baremes of the
     * current market. It then aligns the buttons with the brand currently shown.
     */
    private void reglesGestionLoaBallon() {

		arrayMarquesLOABallon = new ArrayList<MarqueTarification>();

		ArrayList<Bareme> barremList = Utils.getListBaremeMarche(this, mMarcheID, "loa_ballon_json");

		if (barremList == null || barremList.size() <= 0) {

			Toast.makeText(SaisieDonnesActivity.this, getString(R.string.aucun_bareme_trouve_pour) + getString(R.string.loa_ballon) + getString(R.string.marche) + mTypeMarche, Toast.LENGTH_SHORT).show();
		}else {
			// Only the first entry of each brand label is kept; later baremes with the same label
			// add no motors to it.
			for (int k = 0; k < barremList.size(); k++) {
				Bareme bareme = barremList.get(k);

				if (bareme.getMarqueTarificationArray() != null && bareme.getMarqueTarificationArray().size() > 0) {
					for (int i = 0; i < bareme.getMarqueTarificationArray().size(); i++) {
						MarqueTarification marqueTarification = (MarqueTarification) bareme.getMarqueTarificationArray().get(i);

						if (marqueIsInArray(arrayMarquesLOABallon, marqueTarification.getLibelleMarque()) == -1) {
							arrayMarquesLOABallon.add(marqueTarification);

							ArrayList<LnkProduitTarifications> lstProduitTarification = bareme.getLnkProduitTarifications();
							ArrayList<MoteurBateau> _arrayMoteurBateau = new ArrayList<MoteurBateau>();
							for (int j = 0; j < lstProduitTarification.size(); j++) {
								LnkProduitTarifications tarification = lstProduitTarification.get(j);
								TblXmlProduit tblXmlProduit = tarification.getTblXmlProduit();

								// Motors are the bareme's products with a numeric code from 500 to
								// 600 inclusive, so code 512 becomes a motor and 499 does not. A
								// motor's powers are its product conditions, deduplicated by label
								// within that motor.
								if (Integer.parseInt(tblXmlProduit.getXmlProduitCode()) >= 500 && Integer.parseInt(tblXmlProduit.getXmlProduitCode()) <= 600) {
									String moteurLibelle = tblXmlProduit.getXmlProduitLibelleCourt();
									MoteurBateau moteur = new MoteurBateau();
									moteur.setLibelleMoteur(moteurLibelle);
									ArrayList<Puissance> _arrayPuissance = new ArrayList<Puissance>();
									for (int l = 0; l < tblXmlProduit.getTblXmlProduitConditions().size(); l++) {
										TblXmlProduitConditions cnd = (TblXmlProduitConditions) tblXmlProduit.getTblXmlProduitConditions().get(l);
										Puissance pus = new Puissance();
										pus.setLibellePuissance(cnd.getXmlProduitConditionLibelle());
										pus.setId(String.valueOf(cnd.getXmlProduitConditionId()));
										pus.setProduitId(tblXmlProduit.getXmlProduitId());
										// Every condition goes into allArrayPuissanceLOABallon
										// before deduplication, so lookups by condition id still
										// find the ones left out of a motor's list.
										allArrayPuissanceLOABallon.add(pus);
										if (!puissanceIsInArray(_arrayPuissance, cnd.getXmlProduitConditionLibelle())) {
											_arrayPuissance.add(pus);
										}
									}
									moteur.setListPuissance(_arrayPuissance);
									_arrayMoteurBateau.add(moteur);
								}
							}
							marqueTarification.setListMoteurBateau(_arrayMoteurBateau);
						}
					}
				}
			}

			// If the brand on the button is in the new list, its first motor and first power are
			// preselected. Otherwise the button returns to its placeholder and the
			// marque_non_concerne message is shown.
			if (arrayMarquesLOABallon != null && arrayMarquesLOABallon.size() > 0) {
				String marque = mBtnMarque.getText().toString();

				int marqueIndex = marqueIsInArray(arrayMarquesLOABallon, marque);

				if (marqueIndex == -1) {
					mBtnMarque.setText(R.string.marque);
					Bundle args = new Bundle();
					args.putInt("BUNDLE_ID", 150);
					args.putString("DIALOG_TITLE", getString(R.string.app_name));
					args.putString("PROGRESS_DIALOG_MSG", getString(R.string.marque_non_concerne));
					Utils.showDialog(getSupportFragmentManager(), args);
				}else {
					//Ajout de la liste de moteur s'il y a changement de liste du bareme ou marque
					arrayMoteurLOABallon = arrayMarquesLOABallon.get(marqueIndex).getListMoteurBateau();
					arrayPuissanceLOABallon = arrayMoteurLOABallon.get(0).getListPuissance();

					mBtnMoteur.setText(arrayMoteurLOABallon.get(0).getLibelleMoteur());
					mBtnPuissance.setText(arrayPuissanceLOABallon.get(0).getLibellePuissance());

				}
			}else {
				mBtnMarque.setText(R.string.marque);
			}

		}
	}

	/**
	 * LOA Ballon cascade state: arrayMarquesLOABallon from reglesGestionLoaBallon,
	 * arrayMoteurLOABallon for the chosen brand, arrayPuissanceLOABallon for the chosen motor. The
	 * motor and power dialogs receive these lists, and their row indexes are read back against
	 * them.
	 */
	private ArrayList<MoteurBateau> arrayMoteurLOABallon;
	private Button mBtnMoteur;
	private Button mBtnPuissance;
	private ArrayList<Puissance> arrayPuissanceLOABallon;
	private ArrayList<MarqueTarification> arrayMarquesLOABallon;
	private LinearLayout mlayoutMoteurPuissance;

	/**
	 * Exact label comparison, used to keep one power per label within a motor.
	 */
	private boolean puissanceIsInArray(ArrayList<Puissance> arrayPuissanceLOABallon,String libellePuissance)
	{
		for (int i = 0; i < arrayPuissanceLOABallon.size(); i++) {
			if (arrayPuissanceLOABallon.get(i).getLibellePuissance().equals(libellePuissance)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first exact label match, or -1.
	 */
	private int marqueIsInArray(ArrayList<MarqueTarification> arrayMarque ,String libelleMarque)
	{
		for (int i = 0; i < arrayMarque.size(); i++) {
			if (arrayMarque.get(i).getLibelleMarque().equals(libelleMarque)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onButtonOkClicked_DialogLoaBallon() {
		String montantInputed = mEtPrix.getText().toString();
		double prixAchat = ToolKit.formatStringToDouble(montantInputed);
		double apportPercentage, apportPrice;

		apportPrice = ToolKit.formatStringToDouble(mEtApport.getText().toString());
		if (apportPrice >= 100) {
			apportPercentage = (apportPrice / prixAchat) * 100;
		} else {
			apportPercentage = apportPrice;
			apportPrice = (apportPercentage / 100) * prixAchat;
		}

		goToTarification(7, prixAchat, apportPrice, apportPercentage, mBtnMarque.getText().toString());
	}

	@Override
	public void onButtonOkClicked_DialogCreditBoPanneMecanique() {
		String montantInputed = mEtPrix.getText().toString();
		double prixAchat = ToolKit.formatStringToDouble(montantInputed);
		double apportPercentage, apportPrice;

		apportPrice = ToolKit.formatStringToDouble(mEtApport.getText().toString());
		if (apportPrice >= 100) {
			apportPercentage = (apportPrice / prixAchat) * 100;
		} else {
			apportPercentage = apportPrice;
			apportPrice = (apportPercentage / 100) * prixAchat;
		}

		goToTarification(1, prixAchat, apportPrice, apportPercentage, mBtnMarque.getText().toString());
	}

	/**
	 * Focus handler for the price and apport fields. Gaining focus empties the field and marks the
	 * simulation changed. Losing focus converts the apport and rewrites the field through
	 * ToolKit.formatNumberTo3.
	 */
	View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId()) {
			case R.id.et_pa_tt:
				if(hasFocus) {
					simulationChanged = true;
					mEtPrix.setText("");
				}
				// On gaining focus the field was just emptied, so this reads an empty text and
				// only resets the label to "soit".
				String prixAchatString = mEtPrix.getText().toString();
				
				if(prixAchatString.length() > 0) {
					double prixAchat = ToolKit.formatStringToDouble(prixAchatString);
					String apportString = mEtApport.getText().toString();
					if(apportString.length() > 0) {
						double apport = ToolKit.formatStringToDouble(apportString);
						// tvEuro gives the unit of the apport: in euros the label shows the
						// percentage, otherwise the amount. For example, a 40000 price with 10000
						// € shows 25 %, and with 25 % shows 10000 €.
						if(tvEuro.getText().toString().equals(getString(R.string.euro))) {
							String pourcentage = ToolKit.formatNumberTo3((apport* 100) / prixAchat);
							mTvApport.setText(getString(R.string.soit) + " " + pourcentage +  "%");
						}else {
							String montant = ToolKit.formatNumberTo3((apport / 100) * prixAchat);
							mTvApport.setText(getString(R.string.soit) + " " + montant + getString(R.string.euro));
						}
					}
					
					
				
					// From 500000 upward Locassurance is disabled, and a checked one moves to LOA
					// with mBasculLOA set. Below that, when enableLocassurance agrees,
					// Locassurance comes back only if LOA is checked after an automatic switch;
					// mBasculLOA is cleared either way.
					if(prixAchat >= 500000) {
						if(mCBlocassurance.isChecked()) {
							mCBlocassurance.setChecked(false);
							mCBloa.setChecked(true);
							Bundle args = new Bundle();
						    args.putInt("BUNDLE_ID", 150);
						    args.putString("DIALOG_TITLE", getString(R.string.title_date_construction_sup_4));
						    args.putString("PROGRESS_DIALOG_MSG", getString(R.string.msg_price_sup));
						    MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
						    alertDialog.setMyAlertDialogFragmentListener(SaisieDonnesActivity.this);
						    mBasculLOA = true;
						}
						mCBlocassurance.setEnabled(false);
					}
					else {
						if(enableLocassurance()) {
							if(mBasculLOA && mCBloa.isChecked() ) {
								mCBlocassurance.setEnabled(true);
							    mCBlocassurance.setChecked(true);
							    mCBloa.setChecked(false);
							}

							mBasculLOA = false;
						}
					}
					
					mEtPrix.setText(ToolKit.formatNumberTo3(prixAchat));
					
					
				}
				else {
				  mTvApport.setText(R.string.soit);
				}
				break;
				
			case R.id.et_apport:
				if(hasFocus) {
					simulationChanged = true;
					mEtApport.setText("");
				}
				 // Any exception in this block stops the update and leaves the field and labels as
				 // they were at that point.
				 try  {  
			            double input=0;  
			            String apportString = mEtApport.getText().toString();

						if(apportString.length() > 0) {
							input = ToolKit.formatStringToDouble(apportString);
							// Values from 0 up to but not including 100 are a percentage and
							// switch the unit to "%"; 100 and above are euros. For example, 30 on
							// 50000 shows 15000 €, and 5000 on 50000 shows 10 %.
							if ((input >= 0) && (input < 100)) {
								tvEuro.setText("%");
								String prixAchatSt = mEtPrix.getText().toString();
								if(prixAchatSt.length() > 0) {
									double prixAchat = ToolKit.formatStringToDouble(prixAchatSt);
									String montant = ToolKit.formatNumberTo3((input/100) * prixAchat);
									mTvApport.setText(getString(R.string.soit) + " " + montant + getString(R.string.euro));
								}else {
									mTvApport.setText(R.string.soit);
								}
							} else {
								tvEuro.setText(getString(R.string.euro));
								String prixAchatSt = mEtPrix.getText().toString();
								if(prixAchatSt.length() > 0) {
									double prixAchat = ToolKit.formatStringToDouble(prixAchatSt);
									String pourcentage = ToolKit.formatNumberTo3((input* 100) / prixAchat);
									mTvApport.setText(getString(R.string.soit) + " " + pourcentage +  "%");
								}
								else {
									mTvApport.setText(R.string.soit);
								}
							}

							mEtApport.setText(ToolKit.formatNumberTo3(input));
						}
			          }   
			          catch(Exception e){    
			        	  // saisie invalide ignoree
			          }    
				
				break;
			}
		}
		
	};
	
	/**
	 * Boat age in months from the date label. "M/YYYY" or "M-YYYY" gives DateUtils' years between
	 * times 12 plus its months between, from the first day of that month to now. An empty label
	 * gives 0.
	 */
	private int getAgeBateau() {
		
		String[] age = mTvDate.getText().toString().contains("-") ? mTvDate.getText().toString().split("-") : mTvDate.getText().toString().split("/");
		int month = 0;
		int year = 0;
		
		if(!age[0].equals("")) {
			month = Integer.parseInt(age[0]);
			year = Integer.parseInt(age[1]);		
					
			Date aujourdhui = new Date();
			Date vehiculeDate = new Date(year - 1900, month - 1, 1);
			
			int age2 = DateUtils.getYearsBetweenDates(vehiculeDate, aujourdhui) * 12 + DateUtils.getMonthBetweenDates(vehiculeDate, aujourdhui);
			
			return age2;
		}
		
		return 0;
	}
	
	/**
	 * Validates the form and starts pricing. The first checked product in the order Locassurance,
	 * LOA, credit, credit assurance, LOA Ballon gives the bareme key and the type id (3, 2, 1, 8,
	 * 7).
	 */
	private void tarifer() {
		
		String typeFinancement = null;
		String simpleFinName;
		int typeFinancementId = 3;
		
		if(mCBlocassurance.isChecked()) {
			typeFinancement = "locassurance_json";
			simpleFinName = "Locassurance";
			typeFinancementId = 3;
		}
		
		else if(mCBloa.isChecked()) {
			typeFinancement = "loa_json";
			simpleFinName = "Loa";
			typeFinancementId = 2;
		}
		
		else if(mCBcredit.isChecked()) {
			simpleFinName = getString(R.string.credit);
			typeFinancement = "vac_json";
			typeFinancementId = 1;
		} else if (mCBcreditAssurance.isChecked()) {
				simpleFinName = getString(R.string.credit_assurance);
				typeFinancement = "credit_assurance_plaisance_json";
				typeFinancementId = 8;
		}
		else if (mCBloaballon.isChecked()) {
			simpleFinName = getString(R.string.loa_ballon);
			typeFinancement = "loa_ballon_json";
			typeFinancementId = 7;

		}else {
			simpleFinName = "";
		}
		String marque = mBtnMarque.getText().toString();
		String moteur=mBtnMoteur.getText().toString();
		String puissance = mBtnPuissance.getText().toString();
		// LOA Ballon cannot be priced while the motor or power button still shows its placeholder.
		if((typeFinancementId==7) && (moteur.equals(getString(R.string.moteur))|| puissance.equals(getString(R.string.puissance))))
		{
			Bundle args = new Bundle();
			args.putInt("BUNDLE_ID", 150);
			args.putString("DIALOG_TITLE",getString(R.string.loa_ballon));
			args.putString("PROGRESS_DIALOG_MSG",getString(R.string.msg_marque_moteur_puissance_non_vide));
			MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
			alertDialog.setMyAlertDialogFragmentListener(this);
			return ;
		}


		// State and boat type codes for the bareme lookup.
		String boType = mCBbn.isChecked() ? "BN" : "BO";
		String typeVehicule = mCBmoteur.isChecked() ? "BM" : "VO";
		
		double prixAchat = ToolKit.formatStringToDouble(mEtPrix.getText().toString());
		double apport = ToolKit.formatStringToDouble(mEtApport.getText().toString());
		// An apport below 100 is a percentage. The euro amount is read back from the "soit …
		// €" label by stripping the prefix, the euro sign and the spaces. For example, with a
		// price of 40000 and 25 entered, the label holds 10000 €, so apport becomes 10000.
		if(apport < 100) {
			// apport saisi en pourcentage : on reprend le montant affiche
			apport = ToolKit.formatStringToDouble(mTvApport.getText().toString().replace(getString(R.string.soit), "").replace(getString(R.string.euro), "").replace(" ", ""));
		}
		
		// Baremes for market, product, state, boat type and brand id, with the financed amount
		// taken as price minus apport. For used boats the list is then filtered by the age from
		// the construction date.
		ArrayList<Bareme> barremList = Utils.getListBaremeMarche(this, mMarcheID, typeFinancement, boType, typeVehicule, String.valueOf(mIdRefMarque), prixAchat - apport, prixAchat, apport);
		
		if(barremList != null && !mCBbn.isChecked()) {
			barremList = filterBaremeByAgeBateau(barremList, mTvDate.getText().toString());
		}
		
		
		if(barremList == null || barremList.isEmpty()) {
			Toast.makeText(SaisieDonnesActivity.this, getString(R.string.aucun_bareme_trouve_pour) +simpleFinName  +getString(R.string.marche) + mTypeMarche, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Price and apport bounds come only from condition type 1 of the first bareme.
		TblXmlConditionTypes cdtPrixAchat = null;
		ArrayList<TblXmlConditionTypes> conditionTypes = barremList.get(0).getTblXmlConditionTypes();
		
		
		// Start values of 5000000 and 0 for the price and 100 and 0 for the apport let each
		// condition widen the range. For example, conditions 5000–100000 and 100001–500000 give
		// 5000–500000.
		double minPrixAchat = 5000000;
		double maxPrixAchat = 0;
		double minApport = 100;
		double maxApport = 0;
		int minAge = 1000;
		int maxAge = 0;
		
		for(int i = 0; i < conditionTypes.size(); i++) {
			TblXmlConditionTypes cdtType = conditionTypes.get(i);
			switch (cdtType.getRefTypeCondition().getTypeConditionId()) {
			case 1:
				cdtPrixAchat = cdtType;
				break;
			}
		}
		
		ArrayList<TblXmlConditions> conditions = cdtPrixAchat.getTblXmlConditions();
		for(int k = 0; k < conditions.size(); k++) {
			TblXmlConditions cdt = conditions.get(k);
			
            if(minPrixAchat > Double.parseDouble(cdt.getXmlConditionMontantMin())) {
				minPrixAchat = Double.parseDouble(cdt.getXmlConditionMontantMin());
			}
            if(maxPrixAchat < Double.parseDouble(cdt.getXmlConditionMontantMax())) {
				maxPrixAchat = Double.parseDouble(cdt.getXmlConditionMontantMax());
			}
            if(minApport > Double.parseDouble(cdt.getXmlConditionApportMin())) {
				minApport = Double.parseDouble(cdt.getXmlConditionApportMin());
			}
            if(maxApport < Double.parseDouble(cdt.getXmlConditionApportMax())) {
				maxApport = Double.parseDouble(cdt.getXmlConditionApportMax());
			}
			
			if(prixAchat >= minPrixAchat && prixAchat <= maxPrixAchat && 0 >= minApport && 0 <= maxApport) {
				if(minAge > Integer.parseInt(cdt.getXmlConditionMoisMin())) {
					minAge = Integer.parseInt(cdt.getXmlConditionMoisMin());
				}
				if(maxAge < Integer.parseInt(cdt.getXmlConditionMoisMax())) {
					maxAge = Integer.parseInt(cdt.getXmlConditionMoisMax());
				}
			}
		}
		
		// A price outside the widened range stops here with a message showing both bounds.
		if(prixAchat < minPrixAchat  || prixAchat > maxPrixAchat) {
			Toast.makeText(SaisieDonnesActivity.this, getString(R.string.prix_achat_doit_etre_compris_entre) + ToolKit.formatNumberTo3(minPrixAchat) + " " + getString(R.string.euro) + " et " + ToolKit.formatNumberTo3(maxPrixAchat) + " " + getString(R.string.euro) , Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Rejects when zero lies outside the gathered apport range.
		if(0 < minApport  || 0 > maxApport) {
			Toast.makeText(SaisieDonnesActivity.this, getString(R.string.apport_doit_etre_compris_entre) + minApport + " et " + maxApport , Toast.LENGTH_SHORT).show();
			return;

		}
		// A zero price, as from an empty field, asks for price and apport. LOA Ballon first opens
		// dialog id 450, which continues in onButtonOkClicked_DialogLoaBallon; the other products
		// go straight to goToTarification with a percentage of 0.
		if(prixAchat > 0)
		{
			if(typeFinancementId == 7) {
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 450);
				MyDialogFragment loaBallonDialog = Utils.showDialog(getSupportFragmentManager(), args);
				loaBallonDialog.setDialogLoaBallonListener(this);
			}else
				goToTarification(typeFinancementId, prixAchat, apport, 0, marque);
		}
		else
		{
			Toast.makeText(SaisieDonnesActivity.this,"Veuillez mentionner le prix d'achat et l'apport", Toast.LENGTH_SHORT).show();
			return ;
		}
	}



	/**
	 * Keeps baremes with no maximum age, and those whose maximum age in years times 12 is at least
	 * the boat age in months. For example, a 10-year maximum allows 120 months, so a 130-month-old
	 * boat drops that bareme.
	 */
	private ArrayList<Bareme> filterBaremeByAgeBateau(ArrayList<Bareme> baremeList, String dateConstructionBateau) {
		ArrayList<Bareme> baremes = new ArrayList<Bareme>();
		Integer ageMaxBateau = null;
		for (Bareme bareme : baremeList) {
			ageMaxBateau = getAgeMaxiBateauFromBareme(bareme);
			if(ageMaxBateau != null && ageMaxBateau*12 <  calculAgeMaxiBateau(dateConstructionBateau))
				continue;
			baremes.add(bareme);
		}
		return baremes;
	}
	/*
	*L'age de bateau doit être inferieur ou egale à l'age du bateau renseigné par le user
	* ageBateau : doit être l'age de bateau saisi par le user
	* CONDITION TYPEE ADMINISTREE DANS LE BAREME( AGE MAX BATEAU).
	*/

	private Integer calculAgeMaxiBateau(String dateConstructionBateau) {

		// Same parsing as getAgeBateau. An empty date gives 0, which no non-negative limit
		// excludes.
		Integer ageBateau = 0;
		int year, month;

		String[] age = dateConstructionBateau.contains("-") ? dateConstructionBateau.split("-") : dateConstructionBateau.split("/");
		if(!age[0].equals("")) {
			month = Integer.parseInt(age[0]);
			year = Integer.parseInt(age[1]);

			Date aujourdhui = new Date();
			Date vehiculeDate = new Date(year - 1900, month - 1, 1);
			ageBateau = DateUtils.getYearsBetweenDates(vehiculeDate, aujourdhui) * 12 + DateUtils.getMonthBetweenDates(vehiculeDate, aujourdhui);
		}
		return ageBateau;
	}

	/**
	 * Maximum age in years from condition type 4, taken from the first condition whose
	 * natureBienId is 2. A non-numeric natureBienId or age met on the way returns null, which the
	 * filter treats as no limit; so does a bareme without such a condition.
	 */
	private Integer getAgeMaxiBateauFromBareme(Bareme  bareme){
		ArrayList<TblXmlConditionTypes> conditionTypes = bareme.getTblXmlConditionTypes();
		for (int i = 0; i < conditionTypes.size(); i++) {
			TblXmlConditionTypes cdtType = conditionTypes.get(i);
			if (cdtType.getRefTypeCondition().getTypeConditionId() == 4) {
				ArrayList<TblXmlConditions> conditionsList = cdtType.getTblXmlConditions();
				for (int j = 0; j < conditionsList.size(); j++) {
					TblXmlConditions conditions = conditionsList.get(j);
					try {
						if (Integer.parseInt(conditions.getNatureBienId()) == 2) {
							return Integer.parseInt(conditions.getXmlConditionAgeMaxiBateau());
						}
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds the simulation for the next screen. A changed form creates a new one with id "0",
	 * keeping client contact data from the loaded simulation, plus tarification id, duration and
	 * residual value when the product is the same. An unchanged form updates the loaded object in
	 * place and re-resolves its bareme.
	 */
	private void goToTarification(int typeFinancementId, double prixAchat, double apport, double apportPer, String marque) {
		Intent intent = null;
		String simulationChangedMsg = "";
		if(simulationChanged) {
			intent = getIntentCGI_SGB();
			SimulationResultat simulation = new SimulationResultat();
			simulation.setSimulationId("0");
			
			idRefMarque = mIdRefMarque;

			if(getIntent().getSerializableExtra("simulation") != null) {
					simulation.setClientEmail(simulationCharge.getClientEmail());
					simulation.setClientEmail2(simulationCharge.getClientEmail2());
					simulation.setClientNom(simulationCharge.getClientNom());
					simulation.setClientPrenom(simulationCharge.getClientPrenom());
					simulation.setClientTelDom(simulationCharge.getClientTelDom());
					simulation.setClientTelPor(simulationCharge.getClientTelPor());

					// The residual value copied here is overwritten with 0.01 further down; the
					// tarification id and duration remain.
					if(simulationCharge.getTypeFinancement() == typeFinancementId) {
						simulation.setSimulationTarificationId(simulationCharge.getSimulationTarificationId());
						simulation.setmDuree(simulationCharge.getmDuree());
						simulation.setvR(simulationCharge.getvR());
						simulation.setvRPerct(simulationCharge.getvRPerct());
					}

			}
			
			simulation.setTypeFinancement(typeFinancementId);
			simulation.setPrixVente(prixAchat + "");
			simulation.setApport(apport + "");
						
			if(mCBloaballon.isChecked()) {
                simulation.setVehiculeMoteur(mBtnMoteur.getText().toString());
                simulation.setVehiculePuissance(mBtnPuissance.getText().toString());
            } else {
                // Outside LOA Ballon the motor is the string "null", and the power is carried over
                // from the loaded simulation or is also "null".
                simulation.setVehiculeMoteur("null");
				String vehiculePuissance = simulationCharge != null ? simulationCharge.getVehiculePuissance() : "null";
				simulation.setVehiculePuissance(vehiculePuissance);
            }
			if (mCBentreprise.isChecked()) {
				simulation.setCoemprunteur(false);
				simulation.setCaution(mCBOui.isChecked());
			} else {
				simulation.setCoemprunteur(mCBOui.isChecked());
				simulation.setCaution(false);
			}

            simulation.setLivraison(mTvLivraison.getText().toString());
			simulation.setNavigation(mTvNavigation.getText().toString());
			simulation.setDateConstructionBateau(mTvDate.getText().toString());
			
			if(mCBmoteur.isChecked()) simulation.setTypeVehicule("BM");
			else simulation.setTypeVehicule("BV");
			
			if(mCBbn.isChecked()) {
				simulation.setEtatVehicule("BN");

			} else {
				simulation.setDateConstructionBateau(mTvDate.getText().toString());
				simulation.setEtatVehicule("BO");
			}
			
			if(marque.equals(getString(R.string.marque))) marque = getString(R.string.non_mentionnee);
			String modele = mEtModele.getText().toString().equals("") ? getString(R.string.non_mentionne) : mEtModele.getText().toString();
			
			simulation.setVehiculeMarque(marque);
			simulation.setVehiculeModele(modele);
			
			if(mCBparticulier.isChecked()) {
				simulation.setTypeClient("P");
			}
			else {
				simulation.setTypeClient("E");
			}

			simulation.setvR(String.valueOf(0.01));
			simulation.setDepotGarantie("0");
			if(!depotGarantie.equals("")){
				simulation.setDepotGarantie(depotGarantie);
			}
			
			simulation.setPeriodicite("12");
			simulation.setAdp1("100");
			simulation.setAdp2("100");


            // The static tarificationDG and mDG are reset to 0 before the next screen starts.
            MotherCalculActivity.tarificationDG = 0;
			MotherCalculActivity.mDG = 0;
                intent.putExtra("simulation", simulation);
                intent.putExtra("BO_TYPE", getIntent().getStringExtra("BO_TYPE"));
            startActivity(intent);
		} else {
			intent = getIntentCGI_SGB();
			SimulationResultat simulation = new SimulationResultat();

			if(getIntent().getSerializableExtra("simulation") != null) {
				simulation = simulationCharge;

				// getCurrentBareme falls back to the first bareme when the saved one is gone. The
				// differing tarification id then sets bareme_pas_trouve, and having no bareme at
				// all sets aucun_bareme.
				simulation.setmSelectedBareme(getCurrentBareme());

				if(simulation.getmSelectedBareme() == null) {
					simulationChangedMsg = getString(R.string.aucun_bareme);
				}else {
					if(Integer.parseInt(simulationCharge.getSimulationTarificationId()) != simulation.getmSelectedBareme().getXmlTarificationId()) {
						simulationChangedMsg = getString(R.string.bareme_pas_trouve);
					}
					
				}
			}
			else {
				simulation.setSimulationId("0");
				idRefMarque = mIdRefMarque;
			}
			simulation.setTypeFinancement(typeFinancementId);
			simulation.setPrixVente(prixAchat + "");
			simulation.setApport(apport + "");
			
			if(mCBloaballon.isChecked()) {
				simulation.setVehiculeMoteur(mBtnMoteur.getText().toString());
				simulation.setVehiculePuissance(mBtnPuissance.getText().toString());
			}
			else {
				// A credit with mechanical-breakdown pricing keeps the motor and power of the
				// loaded simulation untouched.
				if (!mCBcredit.isChecked() || !tarificationWithPanneMecanique){
					simulation.setVehiculeMoteur("null");
					String vehiculePuissance = simulationCharge != null ? simulationCharge.getVehiculePuissance() : "null";
					simulation.setVehiculePuissance(vehiculePuissance);
				}
			}

			if (mCBentreprise.isChecked()) {
				simulation.setCoemprunteur(false);
				simulation.setCaution(mCBOui.isChecked());
			} else {
				simulation.setCoemprunteur(mCBOui.isChecked());
				simulation.setCaution(false);
			}

			simulation.setLivraison(mTvLivraison.getText().toString());
			simulation.setNavigation(mTvNavigation.getText().toString());
			simulation.setDateConstructionBateau(mTvDate.getText().toString());
			
			if(mCBmoteur.isChecked()) simulation.setTypeVehicule("BM");
			else simulation.setTypeVehicule("BV");
			
			if(mCBbn.isChecked()) {
				simulation.setEtatVehicule("BN");
			}
			else {
				simulation.setDateConstructionBateau(mTvDate.getText().toString());
				simulation.setEtatVehicule("BO");
			}
			
			if(marque.equals(getString(R.string.marque))) marque = getString(R.string.non_mentionnee);
			String modele = mEtModele.getText().toString().equals("") ? getString(R.string.non_mentionne) : mEtModele.getText().toString();
			
			simulation.setVehiculeMarque(marque);
			simulation.setVehiculeModele(modele);
			
			if(mCBparticulier.isChecked()) {
				simulation.setTypeClient("P");
			}
			else {
				simulation.setTypeClient("E");
			}

			String vr = "0.01";
			simulation.setvR(vr);
			simulation.setDepotGarantie("0");
			if (!depotGarantie.equals("")) {
				simulation.setDepotGarantie(depotGarantie);
			}

			simulation.setPeriodicite("12");
			simulation.setAdp1("100");
			simulation.setAdp2("100");

			// When a simulation was loaded, its restored adp values replace the "100" defaults.
			if(simulationCharge != null) {
				simulation.setAdp1(adp1);
				simulation.setAdp2(adp2);
			}
			
			intent.putExtra("simulation", simulation);
            intent.putExtra("BO_TYPE", getIntent().getStringExtra("BO_TYPE"));

			// A message asks for confirmation: Yes starts the screen and No stays here. Only the
			// path without a message resets the static tarificationDG and mDG here.
			if(!simulationChangedMsg.equals("")) {
				
				final Intent intent1 = intent;
				new AlertDialog.Builder(this)
			    .setTitle("Alert")
			    .setMessage(simulationChangedMsg)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            startActivity(intent1);
			        }
			     })
			    .setNegativeButton(android.R.string.no, null)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
			}else {
				MotherCalculActivity.tarificationDG = 0;
				MotherCalculActivity.mDG = 0;
				startActivity(intent);
			}
		}
	}

	/**
	 * The base version returns null. goToTarification fills whatever Intent this returns and
	 * starts it.
	 */
	protected Intent getIntentCGI_SGB() {
		return null;
	}
	
	/**
	 * Resolves the bareme of the loaded simulation. Type 1 and unknown types use vac_json, while
	 * 2, 3, 7 and 8 use their own keys. Returns the bareme with the saved tarification id, else
	 * the first one, or null when the market has none.
	 */
	public Bareme getCurrentBareme(){
		
		SimulationResultat simu = (SimulationResultat) getIntent().getSerializableExtra("simulation");
		int typefinancement = simu.getTypeFinancement();
		String typeFinancement = "";
		ArrayList<Bareme> barremList = null;

        switch (typefinancement) {
            default:
                typeFinancement = "vac_json";
                break;
            case 2:
                typeFinancement = "loa_json";
                break;

            case 3:
                typeFinancement = "locassurance_json";
                break;

            case 7:
                typeFinancement = "loa_ballon_json";
                break;
			case 8:
				typeFinancement = "credit_assurance_plaisance_json";
				break;
        }

		barremList = Utils.getListBaremeMarche(this, simu.getMarcheId(), typeFinancement);
		Bareme bar = null;

		if(barremList == null || barremList.size() == 0) {
			return null;
		}
		
		for(int j = 0; j < barremList.size(); j++) {
			
			if (barremList.get(j).getXmlTarificationId() == Integer.parseInt(simu.getSimulationTarificationId()))
			{
				bar = barremList.get(j);
				break;
			}
		}
		
		if(bar == null) bar = barremList.get(0);
		
		return bar;
	}
	
	/**
	 * Shows help for a product found by exact libelle in ref_type_financement. Information type 2
	 * holds a document address, and the market type is inserted as a folder before the file name:
	 * "base/file.pdf" opens as "base/<mTypeMarche>/file.pdf" through ACTION_VIEW. Other types show
	 * the description in a dialog.
	 */
	private void manageInfo(String typeFinancement) {
		SharedPreferences settings = getSharedPreferences("CGIFinance", MODE_PRIVATE);
		String response =  settings.getString("get_bareme_response",null);
		GetBareme gb = new GetBareme(response);
		ArrayList<RefTypeFinancement> refTypeFinancementList = gb.getRef_type_financement();
		
		for(int i = 0; i < refTypeFinancementList.size(); i++) {
			RefTypeFinancement refTypeFinancement = refTypeFinancementList.get(i);
			if(refTypeFinancement.getTypeFinancementLibelle().equals(typeFinancement)) {				
				if(refTypeFinancement.getRefTypeInformation().getTypeInformationId() == 2) {
					String url = refTypeFinancement.getDescription();
					
					int indexOfLastSlash = url.lastIndexOf("/");
					String pdfname = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
					
					String pdfURL = url.substring(0, indexOfLastSlash) + "/" + mTypeMarche +"/" + url.substring(indexOfLastSlash+1, url.length());

					Intent i1 = new Intent(Intent.ACTION_VIEW);
					i1.setData(Uri.parse(pdfURL));
					startActivity(i1);
				} else {
					Bundle args = new Bundle();
					args.putInt("BUNDLE_ID", 150);
					args.putString("DIALOG_TITLE",typeFinancement);
					args.putString("PROGRESS_DIALOG_MSG", refTypeFinancement.getDescription());
					Utils.showDialog(getSupportFragmentManager(), args);
				}
				break;
			}
		}
	}


    /**
     * Opens dialog id 200, titled after the checked product, and passes the values after ":" in
     * both labels. The labels must hold "label: value" text.
     */
    private void showdialogLocassuranceLoa() {

		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 200);
		if(mCBloa.isChecked()) {
			args.putString("DIALOG_TITLE", getString(R.string.loa));
		}else if (mCBloaballon.isChecked()) {
			args.putString("DIALOG_TITLE", getString(R.string.loa_ballon));
		} else {
			args.putString("DIALOG_TITLE", getString(R.string.locassurance));
		}
		args.putString("type_livraison", mTvLivraison.getText().toString().split(":")[1].trim());
		args.putString("tarification_type_credit", mTvNavigation.getText().toString().split(":")[1].trim());

		mDialogLocassuranceLoa = Utils.showDialog(getSupportFragmentManager(), args);
		mDialogLocassuranceLoa.setDialogLocassuranceLoaListener(this);
    }


	@Override
	public void onButtonCancelAlertClicked(String msg) {
	}

	@Override
	public void onButtonOkAlertClicked(String msg) {
		
		
	}


	@Override
	public void onButtonOkClicked_DialogMarque(int id, String rowText, int idInfo, int row) {
        switch (id) {
			case 430: {
				mBtnMoteur.setText(rowText);
				//Ajout de la liste de puissance s'il y a changement de liste du bareme ou marque ou moteur
				arrayPuissanceLOABallon = arrayMoteurLOABallon.get(row).getListPuissance();
				mBtnPuissance.setText(R.string.puissance);
				break;
			}
			case 180:
			case 420:
				mBtnMarque.setText(rowText);
				mIdRefMarque = idInfo;
			//Ajout de la liste de moteur s'il y a changement de liste du bareme ou marque
				if(mCBloaballon.isChecked() ){
					arrayMoteurLOABallon = arrayMarquesLOABallon.get(row).getListMoteurBateau();
					arrayPuissanceLOABallon = arrayMoteurLOABallon.get(0).getListPuissance();

					mBtnMoteur.setText(R.string.moteur);
					mBtnPuissance.setText(R.string.puissance);
				}
				break;

			case 440:
				mBtnPuissance.setText(rowText);
				break;
		}

	}

	@Override
	public void onButtonOkClicked_DialogDateConstruction(int month, String year) {
		// Age in months via DateUtils.getMonthBetweenDatesSettings. Above 47, that is from 48
		// months on, Locassurance is disabled, and a checked one moves to LOA with a message.
		// Younger boats re-enable it.
		int age = DateUtils.getMonthBetweenDatesSettings(new Date(Integer.parseInt(year) -1900, month-1, 1), new Date());
		
		mTvDate.setText(month + "/" + year);
		
		if(age > 47 && mCBlocassurance.isChecked()) {
			Bundle args = new Bundle();
		    args.putInt("BUNDLE_ID", 150);
		    args.putString("DIALOG_TITLE", getString(R.string.title_date_construction_sup_4));
		    args.putString("PROGRESS_DIALOG_MSG", getString(R.string.msg_date_construction_sup_4));
		    MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
		    alertDialog.setMyAlertDialogFragmentListener(this);
		    mCBloa.setChecked(true);
		    mCBlocassurance.setChecked(false);
		    mCBlocassurance.setEnabled(false);							
		} else if (age > 47) {
			mCBlocassurance.setEnabled(false);
		} else
			mCBlocassurance.setEnabled(true);
	}


	@Override
	public void onButtonOkClicked_DialogLocassuranceLoaListener(String tarificationNavigation, String tarificationLivraison) {
		navigation = tarificationNavigation;
		livraison = tarificationLivraison;
		mTvNavigation.setText(getString(R.string.navigation) + ": " + tarificationNavigation);
		mTvLivraison.setText(getString(R.string.livraison) + ": " + tarificationLivraison);
		
	}

	@Override
	public void onSpNavigationClicked() {

		Bundle args = new Bundle();
	    args.putInt("BUNDLE_ID", 210);
	    args.putString("DIALOG_TITLE", getString(R.string.navigation));		    
		MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
		alertDialog.setDialogWheelViewListener(this);
	}

	@Override
	public void onSpLivraisonClicked() {

		Bundle args = new Bundle();
	    args.putInt("BUNDLE_ID", 220);
	    args.putString("DIALOG_TITLE", getString(R.string.livraison));		    
		MyDialogFragment alertDialog = Utils.showDialog(getSupportFragmentManager(), args);
		alertDialog.setDialogWheelViewListener(this);
	}


	@Override
	public void onButtonOkClicked_DialogWheelViewListener(int idType, String value) {
		if(idType == 220) mDialogLocassuranceLoa.updateLivraison(value);
		else mDialogLocassuranceLoa.updateNavigation(value);
	}

	/**
	 * Locassurance is allowed for a price under 500000, a rights flag other than 0, a client that
	 * is not a company, and a boat at most 47 months old.
	 */
	private boolean enableLocassurance() {
		SharedPreferences settings = getSharedPreferences("CGIFinance",MODE_PRIVATE);
		String auth_response = settings.getString("auth_response", null);
		AuthUserResponse au = new AuthUserResponse(auth_response);
		int locassurance = au.getApplication().getLOCASSURANCE();


		double montantInputed = ToolKit.formatStringToDouble(mEtPrix.getText().toString());

		if(montantInputed >= 500000 || locassurance == 0 || mCBentreprise.isChecked()) return false;

		// Only "/" dates are aged, so a "-" separated date gives one part and skips the age test.
		// The label is rewritten as month/year, which turns a month written "07" into "7".
		String[] age = mTvDate.getText().toString().split("/");
		if(age != null && age.length > 1)
		{
			String year = age[1];
			int month = Integer.parseInt(age[0]);
			int ageBateau = DateUtils.getMonthBetweenDatesSettings(new Date(Integer.parseInt(year) - 1900, month-1, 1), new Date());
			mTvDate.setText(month + "/" + year);
			if(ageBateau > 47) return false;
		}

		return true;
	}
}
