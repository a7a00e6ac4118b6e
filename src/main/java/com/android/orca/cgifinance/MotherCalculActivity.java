/*
 * Base activity for the financing simulation screens. It turns the current rate grid
 * (mCurrentBareme) and two service lists into a rate, residual-value bounds, optional service
 * amounts, early-repayment figures and payment tiers. The calcul helpers read fields such as
 * prixAchat, apport, mTypeFinacement, mNiveauPrix and the service lists, and they overwrite many
 * shared tarification* fields as they go, so the order in which they are called matters. Footer
 * and header clicks lead, through performFooterButtonClick and a client dialog or a "same client"
 * alert, to callbacks that set a simulation flag and start an ApiTaskRequest with action 400, 500
 * or 600. onRunApiRequest produces the server response, and onStopApiRequest dispatches it by
 * action and by flag. Static fields carry the previous simulation and a few switches across every
 * instance of the class.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.ClientFipeResponse;
import com.android.orca.cgifinance.distant.IsClientExist;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.distant.SendMailResponse;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.utils.calcul.CalculPrestation;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;
import java.util.Date;

public class MotherCalculActivity extends FragmentActivity implements View.OnClickListener,
		MyDialogFragment.DialogSendMailListener, MyDialogFragment.DialogWheelViewListener,
		ApiTaskRequest.ApiTaskRequestListener, MyDialogFragment.DialogDateConstructionListener,
		MyDialogFragment.MyAlertDialogFragmentListener, MyDialogFragment.DialogDecompteListener,
		MyDialogFragment.DialogNextSendMailListener {

	/* Constantes de type Intent */
	protected static final int          INTENT_CALCUL_TAUX 		= 0;
	protected static final int          INTENT_AFFINER 			= 1;
	protected static final int          INTENT_EXPERT 			= 2;
	protected static final int          INTENT_AFFINER_CREDIT 	= 3;
	protected static final int 			RESULTAT_RETOUR_AFFINER = 100;

	/**
	 * Static, so it is shared by every instance. performFooterButtonClick and
	 * onButtonOkAlertClicked treat it as an earlier simulation whose client can be reused when its
	 * simulation id is not "0", the id the code gives to a simulation that has not yet been
	 * registered.
	 */
	public static SimulationResultat OldSimulation;
	public static TblXmlProduitConditions _selectedTransmission;
	public static TblXmlProduitConditions _oldSelectedTransmission;
	public static Integer entretienMoteurNbMoteur;
	/**
	 * Static amount that onClick subtracts from apport before passing it to the rate screen for
	 * financing types other than 1 and 8, and that it also passes separately as "DG".
	 */
	public static double mDG;
	public static String old_id = "0";
	/**
	 * Checked with instanceof in onStopApiRequest to choose which screen's static synch button to
	 * click after a successful send.
	 */
	public static Object 								running_activity;
	public static double tarificationDG;
	/**
	 * Static switch. It stays true until the user answers no to the "same client" alert, and then
	 * performFooterButtonClick skips the OldSimulation prompt and opens the client dialog
	 * directly. Because it is static, that change is seen by every instance.
	 */
	protected static boolean testSameClient = true;
	/**
	 * When true, the next footer action consumes it (resets it to false) and opens the client
	 * dialog prefilled from mSelectedSimulation instead of going through the same-client checks.
	 */
	public static boolean transfert_agence;
	/**
	 * Static; onClick sets it to true for the email and intervention buttons.
	 */
	public static Boolean                           sendMailButtonClicked = false;

	IsClientExist VerifClientresponse;

	protected Button btnAffiner, btnExpert;
	protected EditText          mEtDecompte;
	protected Button 			mSpLivraison;
	protected Button 			mSpMois;
	protected TextView          mTvNiveauPrix,mTvTypeFinancement;

	protected String 			type_bo;
	protected User 				mSelectedUser;

	public int mMarcheID;
	public int mFctId;
	protected String mTypeMarche;
	public int mTypeFinacement;

	protected SimulationResultat mSimulation;
	protected SimulationResultat mSelectedSimulation;

	protected String            typeNavigation;
	protected String            typeLivraison;
	protected boolean 			bateauMoteurTypeMoteur;
	protected boolean 			achatBateauTypeBN;
	protected Bareme            mCurrentBareme;
	/**
	 * Price level "A", "B" or "C", set by the three level buttons. calculTna and
	 * getDeltaPalierParDuree map it to niveau ids 1, 2 and 3, and calculDesPrestations_ADP matches
	 * it against each ADP condition's label.
	 */
	protected String            mNiveauPrix = "A";
	protected int               mDuree;
	protected double            mVR;
	public double prixAchat;
	public double apport;
	protected double            mTNA;
	public double            mTvaAchat;
	public double            mTvaLoyer;
	public int               mPeriodicite;
	protected double            mTicaReel;
	protected double            mMensualite;
	protected double            mMensualiteSansFraisDossierSansAssurance;
	protected String            mDateLivraison;
	protected double            mFraisDossier;
	protected double            mAdp1;
	protected double            mAdp2;
	protected TblXmlConditionTypes conditionsFinancement;
	protected TblXmlConditionTypes conditionsTCI;
	public double m1erLoyer;
	public double mAssurance;
	public double mMensualiteAvecAssurance;
	protected MyDialogFragment mWaitingDialog;

	protected double mCoutTotal;
	protected double mCoutTotalSansAssurance;

	private MyDialogFragment mDialogSendEmail;

	/* Id du bouton sur lequel l'utilisateur a cliqué */
	protected int                                   mIdClicked = R.id.btn_imprimer;
	/* Id du button sur lequel on a cliqué APRES avoir renseigné l'email et l'utilisateur */
	protected int                                   mNextIdClicked = R.id.btn_imprimer;
	/**
	 * Opened in onCreate and closed and nulled in onDestroy; saveInBD, onStopApiRequest and the
	 * "non" callback use it between those two points.
	 */
	private MySimulationDBAdapter                   mDbHelper;
	/**
	 * Local row id returned by createSimulation in saveInBD. It is used to attach the server id
	 * after a print and to delete the row, and it is set to -1 once the row has been deleted.
	 */
	protected long                                	idSimulation;
	/**
	 * Set to true when a server link is opened in the browser, so that the next onResume shows the
	 * follow-up prompt exactly once and then clears it.
	 */
	private boolean                                 resumeImpression;

	/**
	 * Client details and comment last entered in the client dialog (or given by the portfolio
	 * path); updateSelectedSimulation copies them into mSelectedSimulation.
	 */
	private String                                  mEmail1, mEmail2, mNom, mPrenom, mTelephone, mUserId, mCommentaire;

	/**
	 * Set to true after the client dialog is confirmed, so the next footer click offers to reuse
	 * the same client. Cancelling the alert and the porte-prix header button set it back to false.
	 */
	protected boolean                               mSameUser = false;

	protected ImageView btnEmail,btnImprimer,btnSave,mBtnTaux,mBtnIntervention;
	protected ImageView btnNiveauA,btnNiveauB,btnNiveauC;

	protected ArrayList<Palier> arrayOfPalier;
	protected ArrayList<TblXmlProduit> mServicesOptionnelsArray;
	protected ArrayList<TblXmlProduit> mPrestationToShowArray;
	protected AsyncTask<String, String, CgiFinanceResponse> mTask;

	protected boolean                               mFromDemande = false;
	/**
	 * -1.0 means "no penalty rate chosen". calculDecompte substitutes a default for that case and
	 * then stores back the rate it actually used, so later calls reuse that rate instead of the
	 * default.
	 */
	public  double 									mTauxPenalite = -1.0;
	/**
	 * Its negation is passed to the client dialog as "OBLIGATOIRE".
	 */
	protected boolean 								isVRvalide = true;

	/**
	 * onButtonOkClicked_DialogSendMail uses it to pick between updateSelectedSimulation and
	 * UpdateNotChangedSimulation.
	 */
	protected boolean 								Changed = false;

	/**
	 * Becomes the simulation id after a successful send with flag 99, in place of the id returned
	 * by the server.
	 */
	protected String simulationAValiderId;

	/**
	 * Month span over every type 1 (financing) condition whose price and apport bands contain the
	 * current values. calculTna and getDeltaPalierParDuree recompute it, and it stays at
	 * Integer.MAX_VALUE / MIN_VALUE when no condition matches.
	 */
	public int tarificationDureeMax,tarificationDureeMin;
	/**
	 * Month span over every TCI condition, recomputed by getTna; getTarficationDureeMin/Max use it
	 * instead of the financing span when mFctId is 3.
	 */
	protected int tarificationDureeMaxRS,tarificationDureeMinRS;
	protected int tarificationPaliersNombre;
	public int tarificationPeriodicite;
	protected int tarificationFlag;
	protected int tarificationAgeMoisBateau;
	/**
	 * Boxed so that null means "not yet set": getTna takes the first palier's RS values when these
	 * are null, then only widens them, and clamps them to 0..99.
	 */
	protected Double tarificationVRMinRS;
	protected Double tarificationVRMaxRS;
	/**
	 * Fallback hypothèque fee passed to the rate screen when no simulation is selected.
	 */
	public double tarificationFraisHypotheque = 0.0;
	protected double tarificationApportPourcentage;
	protected double tarificationTna;
	protected double tarificationADP;
	protected double tarificationFraisDossier;
	protected double tarificationTvaAchat;
	protected double tarificationTvaLoyer;
	protected boolean tarificationIsCoemprunteur;
	protected double tarificationQuotiteADP1;
	protected double tarificationQuotiteADP2;
	protected boolean tarificationADP_Coemprunteur_Selected;
	protected boolean tarificationADP_emprunteur_Selected;
	protected boolean tarificationCaution_Selected;
	/**
	 * Only widened by getTna and loadParametresFinancemenVRFromBareme (a larger palier max or a
	 * smaller palier min replaces them), then clamped to 0..99.
	 */
	protected double tarificationVrMin;
	protected double tarificationVrMax;
	public double tarificationVR;
	protected String tarificationDateConstructionBateau;

	protected double tarificationRF_IN_SL;

	protected int tarificationDuree;

	protected String tarificationVehiculeMarque;
	protected String tarificationVehiculeModele;
	protected String tarificationCapitalAssure;
	protected String tarificationTypeClient;
	protected String tarificationVehiculeMoteur;
	protected String tarificationVehiculePuissance;

	/**
	 * Working copies of the client fields that are used to prefill the client dialog;
	 * onButtonOkAlertClicked falls back on them, and on stored preferences, when no other client
	 * data exists.
	 */
	String email;
	String email2 = "";
	String nom;
	String prenom;
	String tel;
	String id_proprietaire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the stored login response; the function id taken from it decides which footer
		// buttons findBtnFooter shows and which duration bounds getTarficationDureeMin/Max return.
		String object = getSharedPreferences("CGIFinance", 0).getString("auth_response", null);
		AuthUserResponse aur = new AuthUserResponse(object);
		mFctId = aur.getUser().getFonctionId();
		mUserId  = "" + aur.getUser().getUserId();

		// One database adapter for the life of the activity, closed in onDestroy.
		mDbHelper = new MySimulationDBAdapter(this).open();

		// Starts false so that the first onResume does not show the follow-up prompt.
		resumeImpression = false;
	}

	/**
	 * Commits the transaction that adds a fragment on a first start. A recreated activity keeps the
	 * fragment that the fragment manager restored in the container, and that one is returned.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T commitUnlessRestored(Bundle savedInstanceState, FragmentTransaction transaction,
			int container, T added) {
		// On a recreation the fragment manager has already re-added the fragment, so committing
		// again would add a second copy. In that case the passed fragment and transaction are
		// dropped and the restored fragment is looked up by container id. The cast is unchecked,
		// and null comes back if the container holds no fragment.
		if (savedInstanceState == null) {
			transaction.commit();
			return added;
		}
		return (T) getSupportFragmentManager().findFragmentById(container);
	}

	protected double getValeurPretee(double fraisNature) {
		// For financing types 1 and 8 the loaned value excludes fraisNature; for example prixAchat
		// 50000 and fraisNature 1000 give 49000. Every other type lends the full price.
		if(mTypeFinacement == 1 || mTypeFinacement == 8) {
			return prixAchat - fraisNature;
		}

		return prixAchat;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only after a server link was opened by onStopApiRequest, and only when a footer
		// button other than print started the chain.
		if(resumeImpression) {
			if(mIdClicked != mNextIdClicked) {
				// The flag chosen by the original click is put back on the simulation before the
				// user is asked to confirm the real action.
				mSelectedSimulation.setSimulationFlag(tarificationFlag);
				String msg = "";

				// The question depends on the button clicked first. An id not listed here leaves
				// the message empty but still shows the dialog.
				switch (mNextIdClicked) {
					case R.id.btn_affiner_expert:
					case R.id.btn_valider: {
						msg = "Voulez vous valider cette simulation ?";
					}
					break;
					case R.id.btn_email: {
						msg = "Voulez vous envoyer cette simulation par mail ?";
					}
					break;
					case R.id.btn_save: {
						msg = getString(R.string.voulez_vous_transferer_cette_simulation_pour_etude);
					}
					break;
					case R.id.header_save_local: {
						msg = "Voulez vous sauvegarder cette simulation ?";
					}
					break;
					case R.id.btn_demande_intervention: {
						msg = "Voulez vous demander une intervention pour cette simulation ?";
					}
					break;
				}
				Bundle args = new Bundle();
				// Dialog 380 reports to DialogNextSendMailListener_onButtonOkClicked, which sends
				// with action 400, or to DialogNextSendMailListener_onButtonNonClicked, which
				// removes the local row.
				args.putInt("BUNDLE_ID", 380);
				args.putString("DIALOG_TITLE", getString(R.string.app_name));
				args.putString("PROGRESS_DIALOG_MSG", msg);
				Utils.showDialog(getSupportFragmentManager(), args).setDialogNextSendMailListener(this);

				// Making the two ids equal and clearing resumeImpression ensures the prompt is not
				// shown again on the next resume.
				mNextIdClicked =  mIdClicked;
				resumeImpression = false;
			}
		}
	}

	/**
	 * Must run after the layout holding these ids is set. When mFctId is 3, type_bo must be
	 * non-null, because it is compared with equals.
	 */
	protected void findBtnFooter() {
		btnNiveauA = (ImageView) findViewById(R.id.niveau_a);
		btnNiveauB = (ImageView) findViewById(R.id.niveau_b);
		btnNiveauC = (ImageView) findViewById(R.id.niveau_c);

		mTvTypeFinancement = (TextView)findViewById(R.id.tv_produit_financer);
		mTvNiveauPrix    = (TextView) findViewById(R.id.tv_niveau);

		btnEmail   		  = (ImageView) findViewById(R.id.btn_email);
		btnImprimer  		  = (ImageView) findViewById(R.id.btn_imprimer);
		btnSave  		  = (ImageView) findViewById(R.id.btn_save);
		mBtnIntervention  = (ImageView) findViewById(R.id.btn_demande_intervention);
		mBtnTaux 		  = (ImageView) findViewById(R.id.btn_calcul_taux);
		btnAffiner 		  = (Button) findViewById(R.id.btn_affiner);
		btnExpert 		  = (Button) findViewById(R.id.btn_expert);

		// Function ids other than 3 show the intervention button and hide the rate button. Id 3
		// with type_bo "BO_MARKETING" makes four buttons INVISIBLE, which keeps their space in the
		// layout. Any other id 3 user gets the rate button without intervention.
		if(mFctId != 3) {
			mBtnIntervention.setVisibility(View.VISIBLE);
			mBtnTaux.setVisibility(View.GONE);
		} else if (type_bo.equals("BO_MARKETING")) {
			mBtnTaux.setVisibility(View.INVISIBLE);
			btnSave.setVisibility(View.INVISIBLE);
			mBtnIntervention.setVisibility(View.INVISIBLE);
			btnEmail.setVisibility(View.INVISIBLE);
		} else {        /* Si l'utilisateur est Vendeur */
			mBtnTaux.setVisibility(View.VISIBLE);
			mBtnIntervention.setVisibility(View.GONE);
		}

		// Every footer view routes to onClick, which dispatches on the view id.
		btnEmail.setOnClickListener(this);
		btnImprimer.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		mBtnIntervention.setOnClickListener(this);
		mBtnTaux.setOnClickListener(this);
		btnAffiner.setOnClickListener(this);
		btnExpert.setOnClickListener(this);
		btnNiveauA.setOnClickListener(this);
		btnNiveauB.setOnClickListener(this);
		btnNiveauC.setOnClickListener(this);
	}

	/**
	 * Only the first product with code 004 counts. Its first condition whose amount band contains
	 * valeurNette supplies the coefficient (a percentage) and the prime. If there is no such
	 * product or no matching band, both stay 0 and the insurance part is 0.
	 */
	protected Tarifications.PrestationLocassurance calculPrestationLocassurance(double mMensualiteSansAssu, double valeurNette, double apport, double montantAjoute) {
		double primeAssurance = 0.0 ;
		double montantAssurance = 0.0 ;
		double coefficiant = 0.0 ;
		boolean selected = false;
		TblXmlProduit prouduitLocassurance = null;

		// On récupère le coefficient dans la liste des conditions associées au produit
		if (mServicesOptionnelsArray != null) {
			for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
				prouduitLocassurance = mServicesOptionnelsArray.get(i);

				if (prouduitLocassurance.getXmlProduitCode().equals("004")) {
					ArrayList<TblXmlProduitConditions> tblXmlProduitConditions = prouduitLocassurance.getTblXmlProduitConditions();
					for (int condition = 0; condition < tblXmlProduitConditions.size(); condition++) {
						TblXmlProduitConditions conditions = tblXmlProduitConditions.get(condition);
						if (Double.parseDouble(conditions.getXmlProduitConditionMontantMin()) <= valeurNette && Double.parseDouble(conditions.getXmlProduitConditionMontantMax()) >= valeurNette) {
							coefficiant = Double.parseDouble(conditions.getXmlProduitConditionTaux());
							primeAssurance = Double.parseDouble(conditions.getXmlProduitConditionPrime());
							// A prime below 1 is read as a rate and turned into a monthly amount:
							// prime 0.6 on valeurNette 20000 gives 0.6 / 1200 × 20000 = 10.
							if (primeAssurance < 1) {
								primeAssurance = primeAssurance / 1200.0 * valeurNette;
							}

							break;
						}
					}

					// An unselected 004 product gets 0 as its amount, but its coefficient is still
					// returned in the result.
					if (prouduitLocassurance.isSelected()) {
						prouduitLocassurance.setMontantPrestation(primeAssurance);
						selected = true;
					} else {
						prouduitLocassurance.setMontantPrestation(0.0);
					}
					break;
				}
			}
		}

		coefficiant = coefficiant / 100;

		// Example: valeurNette 20000, apport 4000, taux 3 gives round(24000 × 0.03 / 12) = 60,
		// minus prime 10, so 50 is due. When selected, the insurance amount below becomes 10 + 50
		// = 60, and that is added to the rounded rent plus montantAjoute.
		double montantDu = Calculs.arrondir((valeurNette + apport) * coefficiant / 12.0) - primeAssurance;
		double loyers = Calculs.arrondir(mMensualiteSansAssu);
		double echeance = Calculs.arrondir(loyers + montantAjoute);

		if (selected) {
			// The prime, converted above when it is below 1, is added back to montantDu.
			montantAssurance = primeAssurance + montantDu;
			echeance += montantAssurance;
			if (prouduitLocassurance != null) {
				prouduitLocassurance.setMontantPrestation(montantAssurance);
			}
		}

		// locas_v4 carries the rounded rent without insurance, and locass_echeance carries the
		// rent plus montantAjoute plus the insurance amount when the product is selected.
		Tarifications.PrestationLocassurance prestationLocassurance = new Tarifications.PrestationLocassurance();
		prestationLocassurance.locass_echeance = echeance;
		prestationLocassurance.locas_v4 = loyers;
		prestationLocassurance.locass_montant_assurance = montantAssurance;
		prestationLocassurance.coefficiant_locassurance = coefficiant;

		return prestationLocassurance;
	}

	/**
	 * Retourne la prime de la locassurance correspondant au montant donné
	 */
	private double getPrimeLocassurance(double montant) {
		// Only the first product with code 004 is examined: the break after its conditions ends
		// the search, and 0.0 is returned when no band contains the amount. The raw prime is
		// returned, without the below-1 conversion done in calculPrestationLocassurance. The list
		// must not be null here.
		for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
			TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);
			if (!prouduit.getXmlProduitCode().equals("004")) {
				continue;
			}

			ArrayList<TblXmlProduitConditions> tblXmlProduitConditions = prouduit.getTblXmlProduitConditions();
			for (int condition = 0; condition < tblXmlProduitConditions.size(); condition++) {
				TblXmlProduitConditions conditions = tblXmlProduitConditions.get(condition);
				if (Double.parseDouble(conditions.getXmlProduitConditionMontantMin()) <= montant && Double.parseDouble(conditions.getXmlProduitConditionMontantMax()) >= montant) {
					return Double.parseDouble(conditions.getXmlProduitConditionPrime());
				}
			}
			break;
		}
		return 0.0;
	}

	/**
	 * Calcul des prestations liées à l'ADP de l'emprunteur et du co-emprunteur
	 * @param montantFinance
	 * @param niveau
	 * @param quotiteADP
	 * @param quotiteADP_CoEmprunteur
	 * @return
	 */
	protected double calculDesPrestations_ADP(double montantFinance, String niveau, double quotiteADP, double quotiteADP_CoEmprunteur) {
		// Both flags are cleared first so that after the call they say only whether this call
		// found a matching emprunteur or co-emprunteur condition.
		double montantADP = 0.0;
		tarificationADP_Coemprunteur_Selected = false;
		tarificationADP_emprunteur_Selected = false;
		// Application du plafond pour l'ADP emprunteur
		double montantFinanceEmprunteur = montantFinance > 600000.0 && quotiteADP == 1.0 ? 600000.0 : montantFinance;
		// Application du plafond pour l'ADP coemprunteur
		double montantFinanceCoEmprunteur = montantFinance > 600000.0 && quotiteADP_CoEmprunteur == 1.0 ? 600000.0 : montantFinance;

		// With no service list the total stays 0. Each selected ADP product contributes at most
		// its first condition whose label equals the price level.
		if (mServicesOptionnelsArray != null)

			/*
			 * On parcourt la liste de toutes les prestations afin de pouvoir déterminer :
			 * 1) si les prestations liées à l'ADP ont été selectionnées par l'utilisateur
			 * 2) le montant de ces prestations si selectionnées
			 */
			for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
				// On récupère la prestation à l'indice courant dans la liste
				TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

				// On va maintenant déterminer si l'utilisateur a selectionné la prestation
				boolean isSelected = prouduit.isSelected();

				String codeProduit = prouduit.getXmlProduitCode();

				// Si la prestation sélectionnée correspond à l'ADP emprunteur
				if (codeProduit != null && "001".equals(codeProduit) && isSelected) {

					// On parcourt chaque condition associée à cette prestation
					for (int conditionIndex = 0; conditionIndex < prouduit.getTblXmlProduitConditions().size(); conditionIndex++) {
						// On récupère la condition à l'indice courant dans la liste
						TblXmlProduitConditions conditions = prouduit.getTblXmlProduitConditions().get(conditionIndex);

						// Si le libellé de la condition correspond au niveau de l'ADP
						if (conditions.getXmlProduitConditionLibelle().equals(niveau)) {
							// The condition rate is a percentage of the capped amount times the
							// quotité: rate 0.36 on 100000 at quotité 1.0 gives 360, which is also
							// stored on the product.
							double montant = (Double.parseDouble(conditions.getXmlProduitConditionTaux()) / 100) * montantFinanceEmprunteur * quotiteADP;
							montantADP += montant;
							tarificationADP_emprunteur_Selected = true;

							prouduit.setMontantPrestation(montant);
							break;
						}
					}
				}
				// Si la prestation sélectionnée correspond à l'ADP co-emprunteur
				else if ("007".equals(codeProduit) && isSelected) {
					// On parcourt chaque condition associée à cette prestation
					for (int conditionIndex = 0; conditionIndex < prouduit.getTblXmlProduitConditions().size(); conditionIndex++) {
						// On récupère la condition à l'indice courant dans la liste
						TblXmlProduitConditions conditions = prouduit.getTblXmlProduitConditions().get(conditionIndex);

						// Si le libellé de la condition correspond au niveau de l'ADP
						if (conditions.getXmlProduitConditionLibelle().equals(niveau)) {
							double montant = (Double.parseDouble(conditions.getXmlProduitConditionTaux()) / 100) * montantFinanceCoEmprunteur * quotiteADP_CoEmprunteur;
							montantADP += montant;
							tarificationADP_Coemprunteur_Selected = true;
							prouduit.setMontantPrestation(montant);
							break;
						}
					}
				}
			}

		// On retourne le montant total des prestations
		return toArrondi(montantADP);
	}

	/**
	 * Arrondir un nombre
	 *
	 * @param d
	 * @return
	 */
	public static double toArrondi(double d) {
		// Rounds to cents with Math.round on the value times 100: 3.125 gives 312.5, then 313,
		// then 3.13, while -3.125 gives -312.5, then -312, then -3.12, since halves round toward
		// positive infinity.
		return Math.round(d * 100) / 100d;
	}

	/**
	 * Retourne le montant total des prestations liées au financement
	 * <p/>
	 * montantAFinancer = Valeur Nette - Apport
	 */
	protected double calculTotalPrestation(double total, double valeurNette, double apport, double assurance, int duree, double fraisNature) {
		// For the types handled here, the frais de dossier are only stored in
		// tarificationFraisDossier. They are not part of the returned total, which is the passed
		// total plus ADP plus the other services.
		double montantAFinancer = valeurNette - apport;

		if (mTypeFinacement == 3) {
			// For type 3 the durée band of the frais de dossier is looked up with the
			// tarificationDuree field; the duree argument feeds only the other services.
			tarificationFraisDossier = calculDesPrestations_Frais_dossier(valeurNette, montantAFinancer, tarificationDuree, mMensualiteSansFraisDossierSansAssurance);

			// mAdp1 and mAdp2 hold percentages, so 100 becomes a quotité of 1.0. For type 3 the
			// ADP is added once, and the periodicity is forced to 12.
			tarificationADP = calculDesPrestations_ADP(montantAFinancer, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);

			mPeriodicite = 12;

			return total + tarificationADP + calculRestePrestations(valeurNette, apport, duree, fraisNature, tarificationAgeMoisBateau);
		}

		// Types other than 1, 2, 3, 7 and 8 return 0 without computing any service or touching the
		// stored fees.
		if (mTypeFinacement != 1 && mTypeFinacement != 8 && mTypeFinacement != 2 && mTypeFinacement != 7) {
			return 0.0;
		}

		tarificationFraisDossier = calculDesPrestations_Frais_dossier(valeurNette, montantAFinancer, duree, mMensualiteSansFraisDossierSansAssurance);

		tarificationADP = calculDesPrestations_ADP(montantAFinancer, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);

		// Falls back on the grid's periodicity when none was chosen yet. mPeriodicite must be
		// between 1 and 12 here, or the integer division below fails or yields 0.
		if (mPeriodicite == 0)
			mPeriodicite = tarificationPeriodicite;

		double autresPrestations = calculRestePrestations(valeurNette, apport, duree, fraisNature, tarificationAgeMoisBateau);

		// Integer division before widening: 12 / 12 = 1, 12 / 4 = 3, 12 / 5 = 2. The monthly ADP
		// is scaled by this, so ADP 30 with periodicity 4 adds 90.
		double nbPeriodes = 12 / mPeriodicite;

		return total + (tarificationADP * nbPeriodes + autresPrestations);
	}

	/**
	 * Calcul des prestations liées au frais de dossier
	 */
	protected double calculDesPrestations_Frais_dossier(double mValeurNette, double montantAFinancer, double duree, double mensualiteSansFraisDossier) {
		// Récupérer le montant des frais de dossier paramétrés pour cette prestation
		if (mServicesOptionnelsArray != null) {
			// Only the first selected product with code 002 is used, and a selected 002 product
			// with no matching condition yields 0 without changing its stored amount.
			for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
				TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

				boolean isSelected = prouduit.isSelected();

				// Si la prestation sélectionnée correspond aux frais de dossier
				if ("002".equals(prouduit.getXmlProduitCode()) && isSelected) {
					ArrayList<TblXmlProduitConditions> tblXmlProduitConditions = prouduit.getTblXmlProduitConditions();

					for (int condition = 0; condition < tblXmlProduitConditions.size(); condition++) {
						// On récupère l'objet TblXmlProduitConditions correspondant
						TblXmlProduitConditions conditions = tblXmlProduitConditions.get(condition);

						// Montant frais de dossier selon la valeur nette
						if ((mTypeFinacement != 1 && mTypeFinacement != 8) || prouduit.getPrestationTypeId() != 2) {

							if (Double.parseDouble(conditions.getXmlProduitConditionMontantMin()) <= mValeurNette && Double.parseDouble(conditions.getXmlProduitConditionMontantMax()) >= mValeurNette) {

								double montantFraisDeDossier = Double.parseDouble(conditions.getXmlProduitConditionPrime());

								prouduit.setMontantPrestation(montantFraisDeDossier);

								return montantFraisDeDossier;

							}
						}
						// Montant frais de dossier en pourcentage du montant financé, selon la durée
						else {

							if (Integer.parseInt(conditions.getXmlProduitConditionDureeMin()) <= duree && Integer.parseInt(conditions.getXmlProduitConditionDureeMax()) >= duree) {

								double taux = Double.parseDouble(conditions.getXmlProduitConditionTaux());

								// Example: 40000 financed at 1.5 % gives 600. If the monthly
								// payment without fees and insurance is 450.75, the fee is cut to
								// floor(450.75) = 450.
								double montantFraisDeDossier = montantAFinancer * (taux / 100);

								// le montant des frais de dossier ne peut excéder la mensualité hors frais de dossier hors assurance
								if(montantFraisDeDossier > mensualiteSansFraisDossier){
									montantFraisDeDossier = Math.floor(mensualiteSansFraisDossier);
								}

								prouduit.setMontantPrestation(montantFraisDeDossier);

								return montantFraisDeDossier;
							}
						}
					}

					return 0.0;
				}
			}
		}

		return 0.0;
	}

	/**
	 * Calcul des prestations liées aux frais d'hypothèque
	 * @return
	 */
	private double calculPrestations_Frais_Hypotheque(double mValeurNette, double montantAFinancer, double mensualiteSansFraisDossier) {
		// The first selected product with code 011 takes its amount from CalculPrestation, using
		// the prixAchat, apport and mAssurance fields together with the monthly payment argument.
		// It returns 0 if no such product is selected. The list must not be null.
		for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
			TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

			boolean isSelected = prouduit.isSelected();

			// Si la prestation sélectionnée correspond aux frais d'hypothèque
			if (prouduit.getXmlProduitCode().equals("011") && isSelected) {
				return CalculPrestation.calculerMontantPrestationByProduit(prouduit, prixAchat, apport, mensualiteSansFraisDossier, mAssurance);
			}
		}
		return 0.0;
	}

	void setIsSelectedFraisHypotheque(boolean isSelected) {
		// Applies the state to every product with code 011, not just the first one.
		for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
			TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

			if (prouduit.getXmlProduitCode().equals("011")) {
				prouduit.setSelected(isSelected);
			}
		}
	}

	/**
	 * Calcul des prestations liées aux frais d'hypothèque
	 *
	 * @return
	 */
	protected double getFraisHypotheque(double mValeurNette, double montantAFinancer, double mensualiteSansFraisDossier) {
		return calculPrestations_Frais_Hypotheque(mValeurNette, montantAFinancer, mensualiteSansFraisDossier);
	}

	/**
	 * Indique si les frais d'hypothèque sélectionnés sont obligatoires
	 */
	protected boolean isFraisHypothequeObligatoire() {
		// Reports the obligatoire flag of the first selected 011 product, and false when none is
		// selected.
		for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
			TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

			boolean isSelected = prouduit.isSelected();

			if (prouduit.getXmlProduitCode().equals("011") && isSelected) {
				return prouduit.getPrestationObligatoire();
			}
		}
		return false;
	}

	/**
	 * Fonction qui calcule tous les produits sauf les frais de dossier, l'ADP et les frais d'hypothèque
	 *
	 * @return
	 */
	protected double calculRestePrestations(double mPrixAchat, double apportCalcul, int duree, double fraisNature, int ageMoisBateau) {
		// Totals every selected service except frais de dossier, ADP and hypothèque, and records
		// each product's amount and eligibility. Both lists are read, so mPrestationToShowArray
		// must be non-null whenever mServicesOptionnelsArray is.
		double total = 0.0;

		if (mServicesOptionnelsArray != null) {
			for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
				TblXmlProduit produit = mServicesOptionnelsArray.get(i);
				// prestation dispo de base
				produit.setEligible(true);

				boolean isEntretienMoteur = false;
				boolean isLocass;
				// Numeric codes 500 to 600 inclusive are engine maintenance, and code "100" goes
				// to the crédit assurance calculation. A missing or non-numeric code fails the
				// parse before isLocass is set, so both flags end false.
				try {
					isEntretienMoteur = Integer.parseInt(produit.getXmlProduitCode()) >= 500 && Integer.parseInt(produit.getXmlProduitCode()) <= 600;
					isLocass = "100".equals(produit.getXmlProduitCode());
				} catch (Exception e) {
					isLocass = false;
				}

				// Selection comes from the entry with the same id in mPrestationToShowArray, the
				// last match wins, and a product absent from that list counts as unselected.
				boolean isPrestationToShowSelected = false;
				for(int j = 0; j < mPrestationToShowArray.size(); j++) {
					TblXmlProduit p = mPrestationToShowArray.get(j);
					if(produit.getXmlProduitId() == p.getXmlProduitId()) {
						isPrestationToShowSelected = p.isSelected();
					}
				}
				int typePrestationId = produit.getPrestationTypeId();

				// Stays -1 when the base id is missing or not a number; then no base case below
				// matches and a rate-based amount stays 0.
				int typeBaseCalculId = -1;
				try {
					typeBaseCalculId = Integer.parseInt(produit.getPrestationBaseCalculId());
				} catch (Exception e) {
				}

				int typeModeFacturationId = produit.getPrestationModeFacturationId();
				String code =  produit.getXmlProduitCode();

				// A selected sérénité moteur product is priced by the prime of its chosen
				// transmission condition, or 0 when there is none, instead of by the band search.
				if (produit.isSereniteMoteur() && isPrestationToShowSelected) {
					double montant = toArrondi(produit.getSelectedTransmissionType() != null && produit.getSelectedTransmissionType().getXmlProduitConditionPrime() != null ? Double.parseDouble(produit.getSelectedTransmissionType().getXmlProduitConditionPrime()) : 0.0);
					produit.setMontantPrestation(montant);
					total += montant;
				} else  if(!"002".equals(code)
						&& !"001".equals(code)
						&& !"007".equals(code)
						&& !"011".equals(code)
						&& isPrestationToShowSelected
						&& !isEntretienMoteur
						&& !isLocass) {

					ArrayList<TblXmlProduitConditions> tblXmlProduitConditions = produit.getTblXmlProduitConditions();
					// Parcourt les conditions pour la selection du montant
					for (int condition = 0; condition < tblXmlProduitConditions.size(); condition++) {
						// On récupère l'objet TblXmlProduitConditions correspondant
						TblXmlProduitConditions conditions = tblXmlProduitConditions.get(condition);

						// Only conditions with both bounds set take part, and the first band
						// containing mPrixAchat is used.
						if (conditions.getXmlProduitConditionMontantMin() != null && conditions.getXmlProduitConditionMontantMax() != null &&
								Double.parseDouble(conditions.getXmlProduitConditionMontantMin()) <= mPrixAchat && Double.parseDouble(conditions.getXmlProduitConditionMontantMax()) >= mPrixAchat) {
							double montant = 0.0;

							// Prestation type 1 is a fixed prime. Other types use the rate, scaled
							// by the billing mode (1: divided by 1200, 2: divided by 100, other:
							// taken as is) and applied to the base chosen below.
							if (typePrestationId == 1) {
								montant = Double.parseDouble(conditions.getXmlProduitConditionPrime());
							} else
								// système de base pour le calcul
							{
								double taux = Double.parseDouble(conditions.getXmlProduitConditionTaux());

								switch (typeModeFacturationId) {
									case 1:
										// mensuel, divisé par 1200
										taux = taux / 1200d;
										break;

									case 2:
										// divisé par 100
										taux = taux / 100d;
										break;
								}

								// Bases 2 and 3 apply the rate to apportCalcul, and base 4 applies
								// it to price plus fraisNature. For example, rate 1.2 in mode 1 on
								// base 4 with price 30000 gives 30, and type 3 then adds the
								// prime, so a prime of 15 gives 45.
								switch (typeBaseCalculId) {
									case 2:
									case 3:
										montant = taux * apportCalcul;
										break;

									case 4:
										// selon le montant du capital
										montant = taux * (mPrixAchat + fraisNature);
										break;
								}
							}

							// ajout de la prime en conjonction avec son type de base de calcul
							if (typePrestationId == 3) {
								montant += Double.parseDouble(conditions.getXmlProduitConditionPrime());
							}

							montant = toArrondi(montant);

							produit.setMontantPrestation(montant);
							produit.setEligible(true);
							total += montant;

							break;

						} else {
							// A non-matching condition marks the product ineligible, but a later
							// match sets it eligible again, so the product ends ineligible only
							// when no condition matches.
							produit.setEligible(false);
						}
					}
				} else if (isEntretienMoteur && isPrestationToShowSelected) {
					// contrat entretien moteur : proposé en crédit seulement si la durée est un nombre d'années entières
					if ((mTypeFinacement == 7) && (!isPeriodValidWithEntretienMoteur(duree))) {
						produit.setEligible(false);
						produit.setMontantPrestation(0.0);
						continue;
					}

					// en fonction de la puissance et de la durée
					for (int condition = 0; condition < produit.getTblXmlProduitConditions().size(); condition++) {
						TblXmlProduitConditions conditions = produit.getTblXmlProduitConditions().get(condition);

						// Matches the condition label to tarificationVehiculePuissance, ignoring
						// case, and requires the durée band to contain the duration;
						// tarificationVehiculePuissance must be non-null.
						if ((conditions.getXmlProduitConditionLibelle().toLowerCase().equals(tarificationVehiculePuissance.toLowerCase())) && (Integer.parseInt(conditions.getXmlProduitConditionDureeMin()) <= duree) && (Integer.parseInt(conditions.getXmlProduitConditionDureeMax()) >= duree)) {
							double montantSimple = 0.0;

							if (typePrestationId == 1) {
								montantSimple = Double.parseDouble(conditions.getXmlProduitConditionPrime());
							} else {
								double taux = Double.parseDouble(conditions.getXmlProduitConditionTaux());

								switch (typeModeFacturationId) {
									case 1:
										// mensuel, divisé par 1200
										taux = taux / 1200d;
										break;

									case 2:
										// divisé par 100
										taux = taux / 100d;
										break;
								}

								switch (typeBaseCalculId) {
									case 2:
									case 3:
										montantSimple = apportCalcul * taux;
										break;

									case 4:
										// selon le montant du capital
										montantSimple = (mPrixAchat + fraisNature) * taux;
										break;
								}
							}

							// ajout de la prime en conjonction avec son type de base de calcul
							if (typePrestationId == 3) {
								montantSimple += Double.parseDouble(conditions.getXmlProduitConditionPrime());
							}

							montantSimple = toArrondi(montantSimple);
							produit.setEligible(true);

							// The rounded single-engine amount is multiplied by the engine count,
							// which is above 1 only for type 7; 120 for two engines gives 240.
							double montant = montantSimple * getEntretienMoteurNbMoteur();
							produit.setMontantPrestation(montant);
							total += montant;

							// Remembers which condition priced the product, so it can be saved or
							// shown with the simulation.
							produit.setSelectedTransmissionType(conditions);

							break;
						} else {
							produit.setEligible(false);
						}
					}
				} else if (isLocass && isPrestationToShowSelected) {
					total += getMontantPrestationCreditAssurance(produit, mPrixAchat, apportCalcul, duree, fraisNature, ageMoisBateau);
				}
			}
		}
		return total;
	}

	/*
	 * Montant de la prestation crédit assurance, selon le montant et l'âge du bateau
	 */
	protected double getMontantPrestationCreditAssurance(TblXmlProduit produit, double mPrixAchat, double apportCalcul, int duree, double fraisNature, int ageMoisBateau) {
		// Clears any previously chosen condition first, so a product that no longer matches keeps
		// no stale condition. An empty condition list leaves eligibility as the caller set it.
		double montant = 0.0;

		int typePrestationId = produit.getPrestationTypeId();
		int typeBaseCalculId = -1;
		try {
			typeBaseCalculId = Integer.parseInt(produit.getPrestationBaseCalculId());
		} catch (Exception e) {}

		int typeModeFacturationId = produit.getPrestationModeFacturationId();

		produit.setSelectedTransmissionType(null);
		produit.setSelectedConditionId(null);

		ArrayList<TblXmlProduitConditions> tblXmlProduitConditions = produit.getTblXmlProduitConditions();
		// Parcourt les conditions pour la selection du montant
		for (int condition = 0; condition < tblXmlProduitConditions.size(); condition++) {
			// On récupère l'objet TblXmlProduitConditions correspondant
			TblXmlProduitConditions conditions = tblXmlProduitConditions.get(condition);

			// All four bounds must be present, and both the boat age in months and the price must
			// fall inside their bands. The first such condition prices the product, using the same
			// prime and rate rules as calculRestePrestations.
			if (conditions.getXmlProduitConditionMontantMin() != null &&
					conditions.getXmlProduitConditionMontantMax() != null &&
					conditions.getXmlProduitConditionAgeBateauMin() != null &&
					conditions.getXmlProduitConditionAgeBateauMax() != null &&
					Integer.parseInt(conditions.getXmlProduitConditionAgeBateauMin()) <= ageMoisBateau &&
					Integer.parseInt(conditions.getXmlProduitConditionAgeBateauMax()) >= ageMoisBateau &&
					Double.parseDouble(conditions.getXmlProduitConditionMontantMin()) <= mPrixAchat &&
					Double.parseDouble(conditions.getXmlProduitConditionMontantMax()) >= mPrixAchat) {

				if (typePrestationId == 1) {
					montant = Double.parseDouble(conditions.getXmlProduitConditionPrime());
				} else
					// système de base pour le calcul
				{
					double taux = Double.parseDouble(conditions.getXmlProduitConditionTaux());

					switch (typeModeFacturationId) {
						case 1:
							// mensuel, divisé par 1200
							taux = taux / 1200d;
							break;

						case 2:
							// divisé par 100
							taux = taux / 100d;
							break;
					}

					switch (typeBaseCalculId) {
						case 2:
						case 3:
							montant = apportCalcul * taux;
							break;

						case 4:
							// selon le montant du capital
							montant = (mPrixAchat + fraisNature) * taux;
							break;
					}
				}

				// ajout de la prime en conjonction avec son type de base de calcul
				if (typePrestationId == 3) {
					montant += Double.parseDouble(conditions.getXmlProduitConditionPrime());
				}

				montant = toArrondi(montant);

				produit.setMontantPrestation(montant);

				produit.setSelectedTransmissionType(conditions);

				// Stores the matched condition and its id on the product so the chosen tier can be
				// found again later, for example with getXmlProduitConditionById.
				produit.setSelectedConditionId(conditions.getXmlProduitConditionId());

				produit.setEligible(true);

				return montant;
			} else {
				// Resetting on each miss matters only when nothing matches, since the first match
				// returns at once.
				produit.setEligible(false);
				produit.setSelectedTransmissionType(null);
				produit.setSelectedConditionId(null);
			}
		}

		return 0.0;
	}

	/**
	 * Returns the first entry of mPrestationToShowArray flagged as panne mécanique, or null when
	 * the list is null or has none. The two lookups below follow the same pattern for
	 * sous-location and rachat vétusté.
	 */
	protected TblXmlProduit getPanneMecaniquePrestation() {
		if(mPrestationToShowArray == null) {
			return null;
		}

		for (TblXmlProduit q : mPrestationToShowArray) {
			if(q.isPanneMecanique()) {
				return q;
			}
		}

		return null;
	}

	protected TblXmlProduit getSousLocationPrestation() {
		if(mPrestationToShowArray == null) {
			return null;
		}

		for (TblXmlProduit p : mPrestationToShowArray) {
			if(p.isSousLocation()) {
				return p;
			}
		}

		return null;
	}

	protected TblXmlProduit getRachatVetustePrestation() {
		if(mPrestationToShowArray == null) {
			return null;
		}

		for (TblXmlProduit p : mPrestationToShowArray) {
			if(p.isRachatVetuste()) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Recomputes only the selected engine maintenance products and returns their total. Unlike the
	 * matching branch of calculRestePrestations, the per-engine amount is not rounded before it is
	 * multiplied, and no transmission condition is recorded.
	 */
	protected double calculContratEntretien(double mPrixAchat, double apportCalcul, int duree, double fraisNature, int ageMoisBateau) {
		int nbMoteurs = getEntretienMoteurNbMoteur();

		// contrat entretien moteur
		double totalBis = 0.0;

		for (int j = 0; j < mServicesOptionnelsArray.size(); j++) {
			TblXmlProduit produit = mServicesOptionnelsArray.get(j);
			// prestation dispo de base
			produit.setEligible(true);
			boolean isEntretienMoteur;
			try {
				isEntretienMoteur = Integer.parseInt(produit.getXmlProduitCode()) >= 500 && Integer.parseInt(produit.getXmlProduitCode()) <= 600;
			} catch (Exception e) {
				isEntretienMoteur = false;
			}

			boolean isPrestationToShowSelected = false;
			for (int m = 0; m < mPrestationToShowArray.size(); m++) {
				TblXmlProduit p1 = mPrestationToShowArray.get(m);
				if (produit.getXmlProduitId() == p1.getXmlProduitId()) {
					isPrestationToShowSelected = p1.isSelected();
				}
			}

			int typePrestationId = produit.getPrestationTypeId();

			int typeBaseCalculId = -1;
			try {
				typeBaseCalculId = Integer.parseInt(produit.getPrestationBaseCalculId());
			} catch (Exception e) {
			}

			int typeModeFacturationId = produit.getPrestationModeFacturationId();

			if (isEntretienMoteur && isPrestationToShowSelected) {
				// en crédit, seulement si la durée est un nombre d'années entières
				if ((mTypeFinacement == 7) && (!isPeriodValidWithEntretienMoteur(duree))) {
					produit.setEligible(false);
					produit.setMontantPrestation(0.0);
				} else {

					// en fonction de la puissance et de la durée
					for (int k = 0; k < produit.getTblXmlProduitConditions().size(); k++) {
						TblXmlProduitConditions condition = produit.getTblXmlProduitConditions().get(k);

						if (condition.getXmlProduitConditionLibelle().toLowerCase().equals(tarificationVehiculePuissance.toLowerCase()) && Integer.parseInt(condition.getXmlProduitConditionDureeMin()) <= duree && Integer.parseInt(condition.getXmlProduitConditionDureeMax()) >= duree) {
							double montantSimple = 0.0;

							if (typePrestationId == 1) {
								montantSimple = Double.parseDouble(condition.getXmlProduitConditionPrime());
							} else
								// système de base pour le calcul
							{
								double taux = Double.parseDouble(condition.getXmlProduitConditionTaux());

								switch (typeModeFacturationId) {
									case 1:
										// mensuel, divisé par 1200
										taux = taux / 1200d;
										break;

									case 2:
										// divisé par 100
										taux = taux / 100d;
										break;
								}

								switch (typeBaseCalculId) {
									case 2:
									case 3:
										montantSimple = apportCalcul * taux;
										break;

									case 4:
										// selon le montant du capital
										montantSimple = (mPrixAchat + fraisNature) * taux;
										break;
								}
							}

							// ajout de la prime en conjonction avec son type de base de calcul
							if (typePrestationId == 3) {
								montantSimple += Double.parseDouble(condition.getXmlProduitConditionPrime());
							}

							// Per-engine amount times the engine count from
							// getEntretienMoteurNbMoteur, which is 1 except for type 7.
							double montant = montantSimple * nbMoteurs;
							produit.setMontantPrestation(montant);
							totalBis += montant;
							produit.setEligible(true);

							break;
						} else {
							produit.setEligible(false);
						}
					}
				}
			}
		}

		return totalBis;
	}

	/**
	 * Looks in mPrestationToShowArray for a selected 001 or 007 product, while
	 * isADPcoEmprunteurSelected below reads mServicesOptionnelsArray; the two checks use different
	 * lists.
	 */
	private boolean isADPSelected() {
		if (mPrestationToShowArray != null) {
			for (int i = 0; i < mPrestationToShowArray.size(); i++) {
				TblXmlProduit prouduit = mPrestationToShowArray.get(i);

				if (prouduit.isSelected() && (prouduit.getXmlProduitCode().equals("001") || prouduit.getXmlProduitCode().equals("007"))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isADPcoEmprunteurSelected() {
		if (mServicesOptionnelsArray != null) {
			for (int i = 0; i < mServicesOptionnelsArray.size(); i++) {
				TblXmlProduit prouduit = mServicesOptionnelsArray.get(i);

				if (prouduit.isSelected() && prouduit.getXmlProduitCode().equals("007")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.btn_calcul_taux: {
				// getIntentCGI_SGB returns null in this class, so this button needs an override
				// that builds the Intent.
				Intent i = getIntentCGI_SGB(INTENT_CALCUL_TAUX);
				i.putExtra("capital", prixAchat);
				// Types 1 and 8 pass apport unchanged and keep their type. Every other type is
				// sent as type 2 with mDG removed, so apport 5000 with mDG 1000 is passed as 4000.
				if (mTypeFinacement == 1) {
					i.putExtra("apport", apport);
					i.putExtra("type_financement", 1);
				} else if (mTypeFinacement == 8) {
					i.putExtra("apport", apport);
					i.putExtra("type_financement", 8);
				} else {
					i.putExtra("apport", apport - mDG);
					i.putExtra("type_financement", 2);
				}
				i.putExtra("DG", mDG);
				i.putExtra("VR", mVR);
				// With a selected simulation its saved payment, duration and hypothèque fee are
				// sent, and its duration and fee strings must parse as numbers. Without one the
				// current fields are used and the payment is 0.
				if (mSelectedSimulation != null) {
					i.putExtra("ECHEANCE", mSelectedSimulation.getmLoyerSsAss());
					i.putExtra("DUREE", Integer.parseInt(mSelectedSimulation.getmDuree()));
					i.putExtra("F_HYPOTHEQUE", Double.parseDouble(mSelectedSimulation.getFraisHypotheque()));
				} else {
					i.putExtra("ECHEANCE", 0);
					i.putExtra("DUREE", mDuree);
					i.putExtra("F_HYPOTHEQUE", tarificationFraisHypotheque);
				}
				i.putExtra("PERIODICITE", mPeriodicite);
				// A frais de dossier of exactly 0 is treated as not entered, and the grid value is
				// sent in its place.
				if (mFraisDossier == 0.0) {
					i.putExtra("FD", tarificationFraisDossier);
				} else {
					i.putExtra("FD", mFraisDossier);
				}
				i.putExtra("type_livraison", typeLivraison);
				i.putExtra("tarification_type_credit", typeNavigation);
				startActivity(i);
			}
			break;

			case R.id.btn_demande_intervention:
			case R.id.btn_email:
			case R.id.btn_imprimer:
			case R.id.btn_save:
			case R.id.header_save_local: {
				// -1 means that no action flag has been chosen yet; the dialog callbacks set the
				// real flag before anything is sent.
				tarificationFlag = -1;

				if (id == R.id.btn_email || id == R.id.btn_demande_intervention)
					sendMailButtonClicked = true;

				// Print is the reference action and mNextIdClicked records the real one, so the
				// two differ for every button except print.
				mIdClicked = R.id.btn_imprimer;
				mNextIdClicked = id;
				performFooterButtonClick(id);
			}
			break;

			case R.id.header_right_image_button_1: {
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 370);
				args.putInt("MARCHE_ID", mMarcheID);
				args.putInt("FONCTION_ID", mFctId);
				Utils.showDialog(getSupportFragmentManager(), args);
			}
			break;

			// Before the simulation is sent with flag 7, a selected co-emprunteur ADP stops the
			// action with an error, and so does a missing ADP selection.
			case R.id.header_right_image_button_2: {
				if (isADPcoEmprunteurSelected()) {
					String msg = getString(R.string.pour_edite_un_porte_prix_vous_devez_decocher_ADP_coemprunteur);
					Bundle args = new Bundle();
					args.putInt("BUNDLE_ID", 150);
					args.putString("DIALOG_TITLE", getString(R.string.erreur));
					args.putString("PROGRESS_DIALOG_MSG", msg);
					Utils.showDialog(getSupportFragmentManager(), args);
					return;
				}
				if (isADPSelected()) {
					if (mSelectedSimulation != null) {
						// Client fields and credentials are blanked so the sent simulation carries
						// no client, and mSameUser is cleared so the next footer click does not
						// offer to reuse one.
						mSameUser = false;
						tarificationFlag = 7;
						mSelectedSimulation.setSimulationFlag(tarificationFlag);
						mSelectedSimulation.setClientEmail("");
						mSelectedSimulation.setClientEmail2("");
						mSelectedSimulation.setClientNom("");
						mSelectedSimulation.setClientPrenom("");
						mSelectedSimulation.setClientTelDom("");
						mSelectedSimulation.setClientTelPor("");
						mSelectedSimulation.setLogin("");
						mSelectedSimulation.setPassword("");
						mSelectedSimulation.setCommentaire("");
						mSelectedSimulation.setMarcheId(mMarcheID);

						String delegation = getSharedPreferences("CGIFinance", 0).getString("PREF_GET_DELEGATION_VENDEUR", null);
						mSelectedSimulation.setDelegationVendeur(delegation);
						mSelectedSimulation.setSelectedUser(null);
						// The send runs as action 400 and is handled by the default branch of
						// onStopApiRequest for flag 7.
						if (Utils.isNetworkAvailable(this)) {
							mTask = new ApiTaskRequest(400, this);
							mTask.execute("");
						} else {
							Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
						}
					} else {
						Bundle args = new Bundle();
						args.putInt("BUNDLE_ID", 150);
						args.putString("DIALOG_TITLE", getString(R.string.erreur));
						args.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
						Utils.showDialog(getSupportFragmentManager(), args);
					}
					break;
				}

				String msg = getString(R.string.pour_edite_un_porte_prix_vous_devez_decocher_ADP_emprunteur);
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", msg);
				Utils.showDialog(getSupportFragmentManager(), args);
				return;
			}

			// Each level button stores the level, shows it, and calls the reloadAfterNiveau hook,
			// which is empty in this class.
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

			// The chosen month and year come back through
			// onButtonOkClicked_DialogDateConstruction.
			case R.id.sp_livraison: {
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 270);
				args.putString("DIALOG_TITLE", getString(R.string.date_livraison));
				Utils.showDialog(getSupportFragmentManager(), args).setDialogDateConstructionListener(this);
			}
			break;
		}
	}

	/**
	 * Perform click on an imprimer / btn_email / btn_save / btn_demande_intervention button on the footer.
	 *
	 * @param id Id of the button. Can be {@code 0} if called after the "same client" alert.
	 */
	private void performFooterButtonClick(int id) {

		// The portfolio and client simulation screens skip every dialog and send the stored client
		// data at once, so mSelectedSimulation must be set there.
		if (getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) || getClass().getCanonicalName().equals(ClientSimulationActivity.class.getCanonicalName())) {
			printSimulationFromPortfeuille(mSelectedSimulation.getUserIdProprietaire(), mSelectedSimulation.getClientEmail(), mSelectedSimulation.getClientEmail2(), mSelectedSimulation.getClientNom(), mSelectedSimulation.getClientPrenom(), mSelectedSimulation.getClientTelPor(), id);
		} else {
			if (mSelectedSimulation != null) {
				String commentaire = "";

				// The flag is consumed here, so only one click opens the dialog prefilled from the
				// selected simulation.
				if (transfert_agence) {
					transfert_agence = false;

					String msg = getHeaderDialogText();
					Bundle args = new Bundle();
					args.putInt("BUNDLE_ID", 240);
					args.putString("DIALOG_TITLE", msg);
					args.putInt("FONCTION_ID", mFctId);
					args.putInt("ID_BUTTON", mNextIdClicked);
					args.putInt("MARCHE_ID", mMarcheID);
					args.putBoolean("OBLIGATOIRE", !isVRvalide);
					args.putString("DIALOG_COMMENTAIRE", mSelectedSimulation.getCommentaire());

					email = mSelectedSimulation.getClientEmail();
					email2 = mSelectedSimulation.getClientEmail2();
					nom = mSelectedSimulation.getClientNom();
					prenom = mSelectedSimulation.getClientPrenom();
					tel = mSelectedSimulation.getClientTelPor();

					id_proprietaire = mSelectedSimulation.getUserIdProprietaire();
					commentaire = mSelectedSimulation.getCommentaire();

					// With no stored email outside the portfolio, and when not coming from a
					// demande, the fields are filled from the last values kept in a second
					// preferences file, and the owner becomes the logged-in user.
					if (email == null) {
						if (!getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) && !mFromDemande) {
							SharedPreferences sharedPreferences = getSharedPreferences("taripro", 0);

							email = (email != null && email.length() > 0) ? email : sharedPreferences.getString("EMAIL_1", "");
							email2 = (email2 != null && email2.length() > 0) ? email2 : sharedPreferences.getString("EMAIL_2", "");
							nom = (nom != null && nom.length() > 0) ? nom : sharedPreferences.getString("NOM_CLIENT", "");
							prenom = (prenom != null && prenom.length() > 0) ? prenom : sharedPreferences.getString("PRENOM_CLIENT", "");
							tel = (tel != null && tel.length() > 0) ? tel : sharedPreferences.getString("TEL_CLIENT", "");
							commentaire = sharedPreferences.getString("CORPS_MESSAGE", "");
							String object = getSharedPreferences("CGIFinance", 0).getString("auth_response", null);
							if (object != null) {
								AuthUserResponse user = new AuthUserResponse(object);
								id_proprietaire = String.valueOf(user.getUser().getUserId());
							}
						} else {
							commentaire = mSelectedSimulation.getCommentaire();
						}
					}

					args.putString("DIALOG_EMAIL1", email);
					args.putString("DIALOG_EMAIL2", email2);
					args.putString("DIALOG_NOM", nom);
					args.putString("DIALOG_PRENOM", prenom);
					args.putString("DIALOG_TELEPHONE", tel);
					args.putString("DIALOG_COMMENTAIRE", commentaire);
					args.putString("DIALOG_PROPRIETAIRE", id_proprietaire);

					mDialogSendEmail = Utils.showDialog(getSupportFragmentManager(), args);
					mDialogSendEmail.setDialogSendMailListener(this);

				} else {
					// Outside the portfolio, intervention and client screens, the id is reset to
					// "0" so the simulation is sent as a new one.
					if (!getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) && !getClass().getCanonicalName().equals(MesDemandesInterventionActivity.class.getCanonicalName()) && !(running_activity instanceof ClientSimulationActivity)) {
						mSelectedSimulation.setSimulationId("0");
					}

					// The same-client alert is titled with the app name, which
					// onButtonOkAlertClicked checks. Its no answer goes to
					// onButtonCancelAlertClicked, which calls this method again with
					// testSameClient off.
					if (mSameUser && !getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) && mNextIdClicked != R.id.btn_demande_intervention) {
						Bundle args = new Bundle();
						args.putInt("BUNDLE_ID", 150);
						args.putString("DIALOG_TITLE", getString(R.string.app_name));
						args.putString("PROGRESS_DIALOG_MSG", getString(R.string.meme_client));
						args.putBoolean("BUTTON_CANCEL", true);
						args.putString("BUTTON_YES", getString(R.string.oui));
						args.putString("BUTTON_NO", getString(R.string.non));
						Utils.showDialog(getSupportFragmentManager(), args).setMyAlertDialogFragmentListener(this);
					} else {    /* S'IL S'AGIT D'UNE NOUVELLE SIMULATION */

						// An earlier simulation that already has a server id also triggers the
						// same-client alert, until the user declines it once.
						if (testSameClient && OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {
							Bundle args = new Bundle();
							args.putInt("BUNDLE_ID", 150);
							args.putString("DIALOG_TITLE", getString(R.string.app_name));
							args.putString("PROGRESS_DIALOG_MSG", getString(R.string.meme_client));
							args.putBoolean("BUTTON_CANCEL", true);
							args.putString("BUTTON_YES", getString(R.string.oui));
							args.putString("BUTTON_NO", getString(R.string.non));
							Utils.showDialog(getSupportFragmentManager(), args).setMyAlertDialogFragmentListener(this);
						} else {

							String msg = getHeaderDialogText();
							Bundle args = new Bundle();
							args.putInt("BUNDLE_ID", 240);
							args.putString("DIALOG_TITLE", msg);
							args.putInt("FONCTION_ID", mFctId);
							args.putInt("ID_BUTTON", mNextIdClicked);
							args.putInt("MARCHE_ID", mMarcheID);
							args.putBoolean("OBLIGATOIRE", !isVRvalide);
							args.putString("DIALOG_COMMENTAIRE", mSelectedSimulation.getCommentaire());

							// This branch reads OldSimulation directly, so it needs OldSimulation
							// to be set here. Only when its id is "0" are empty fields taken from
							// preferences.
							email = OldSimulation.getClientEmail();
							email2 = OldSimulation.getClientEmail2();
							nom = OldSimulation.getClientNom();
							prenom = OldSimulation.getClientPrenom();
							tel = OldSimulation.getClientTelPor();

							id_proprietaire = OldSimulation.getUserIdProprietaire();
							if (OldSimulation.getSimulationId().equals("0")) {
								if (!getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) && !mFromDemande) {
									SharedPreferences sharedPreferences = getSharedPreferences("taripro", 0);

									email = (email != null && email.length() > 0) ? email : sharedPreferences.getString("EMAIL_1", "");
									email2 = (email2 != null && email2.length() > 0) ? email2 : sharedPreferences.getString("EMAIL_2", "");
									nom = (nom != null && nom.length() > 0) ? nom : sharedPreferences.getString("NOM_CLIENT", "");
									prenom = (prenom != null && prenom.length() > 0) ? prenom : sharedPreferences.getString("PRENOM_CLIENT", "");
									tel = (tel != null && tel.length() > 0) ? tel : sharedPreferences.getString("TEL_CLIENT", "");
									commentaire = sharedPreferences.getString("CORPS_MESSAGE", "");
									String object = getSharedPreferences("CGIFinance", 0).getString("auth_response", null);
									AuthUserResponse user = new AuthUserResponse(object);

									if (user.getUser() != null) {
										id_proprietaire = String.valueOf(user.getUser().getUserId());
									} else {
										id_proprietaire = null;
									}

								} else {
									commentaire = mSelectedSimulation.getCommentaire();
								}
							}

							args.putString("DIALOG_EMAIL1", email);
							args.putString("DIALOG_EMAIL2", email2);
							args.putString("DIALOG_NOM", nom);
							args.putString("DIALOG_PRENOM", prenom);
							args.putString("DIALOG_TELEPHONE", tel);
							args.putString("DIALOG_COMMENTAIRE", commentaire);
							args.putString("DIALOG_PROPRIETAIRE", id_proprietaire);

							mDialogSendEmail = Utils.showDialog(getSupportFragmentManager(), args);
							mDialogSendEmail.setDialogSendMailListener(this);

						}
					}
				}
			} else {
				// No selection means nothing to send, so an error dialog asks the user to pick a
				// simulation.
				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
				Utils.showDialog(getSupportFragmentManager(), args);
			}
		}
	}

	/**
	 * Builds the one-line dialog title. It holds the brand (or the "non mentionnée" text) and
	 * condition, the price, the type label for types 1, 2, 3 and 8, the duration and apport,
	 * navigation and delivery except for types 1 and 8, the first tier's payment, and each service
	 * label. The price and apport strings must be numeric.
	 */
	protected String getHeaderDialogText() {
		String marque = mSelectedSimulation.getVehiculeMarque();
		marque = mSelectedSimulation.getVehiculeMarque() == null || mSelectedSimulation.getVehiculeMarque().length() == 0 ? getString(R.string.non_mentionnee) : marque;

		marque += " - " + mSelectedSimulation.getEtatVehicule();

		String message = "Marque : " + marque + "- PATTC : " + ToolKit.formatNumberTo3((Double.parseDouble(mSelectedSimulation.getPrixVente()))) + " " + getString(R.string.euro) + " -";
		switch (mTypeFinacement) {
			case 1: {
				message += " " + getString(R.string.credit);
			}
			break;
			case 2: {
				message += " LOA";
			}
			break;
			case 3: {
				message += " Locassurance";
			}
			break;
			case 8: {
				message += " " + getString(R.string.credit_assurance);
			}
			break;
		}
		message += " - " + mSelectedSimulation.getmDuree() + " mois - Apport : " + ToolKit.formatNumberTo3((Double.parseDouble(mSelectedSimulation.getApport()))) + " " + getString(R.string.euro) + " - ";
		if (mTypeFinacement != 1 && mTypeFinacement != 8) {
			message += getString(R.string.navigation) + " : " + mSelectedSimulation.getNavigation() + " - " + getString(R.string.livraison) + " : " + mSelectedSimulation.getLivraison() + " - ";

		}
		if (mSelectedSimulation.getMensualitePalier() != null) {
			message += " " + getString(R.string.echeance) + " : " + ToolKit.formatNumberTo3((mSelectedSimulation.getMensualitePalier().get(0).getMensualitePalier())) + " " + getString(R.string.euro);
		}

		if (mSelectedSimulation.getPrestations() != null) {
			for (int j = 0; j < mSelectedSimulation.getPrestations().size(); j++) {
				message += " - " + mSelectedSimulation.getPrestations().get(j).getXmlProduitLibelle();
			}
		}

		return message;
	}

	protected double calculTna() {
		// The apport is turned into a percentage of the price rounded to two decimals, so 6000 on
		// 40000 gives 15.0. A zero apport falls back on the grid's default percentage.
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / this.prixAchat) * 100), 2);
		}
		// Starts from 0, so the result is a sum of condition deltas; the base rate itself is added
		// by getTna from the TCI condition.
		double tna = 0.0;

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		TblXmlConditionTypes conditionsBien = null, conditionsApport = null, conditionsNiveau = null, conditionsMoteur = null, conditionsMontantFinance = null;

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			// Groups the grid's conditions by type id and keeps a reference to each group in a
			// local variable or in the conditionsFinancement and conditionsTCI fields. getTna
			// reads those fields, so calculTna (or getDeltaPalierParDuree) must run before it.
			switch (conditionType.getRefTypeCondition().getTypeConditionId()) {
				case 1: {
					conditionsFinancement = conditionType;
					ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();
					tarificationDureeMin = Integer.MAX_VALUE;
					tarificationDureeMax = Integer.MIN_VALUE;

					for (int condition = 0; condition < conditions.size(); condition++) {
						TblXmlConditions condition1 = conditions.get(condition);
						double montantMin = Double.parseDouble(condition1.getXmlConditionMontantMin());
						double montantMax = Double.parseDouble(condition1.getXmlConditionMontantMax());
						double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
						double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

						// The span takes the smallest minimum and the largest maximum over all
						// matching conditions; bands 12–60 and 24–84 give 12 to 84 months.
						if (prixAchat <= montantMax && prixAchat >= montantMin && (apport <= apportMax && apport >= apportMin)) {
							int min = Integer.parseInt(condition1.getXmlConditionMoisMin());
							int max = Integer.parseInt(condition1.getXmlConditionMoisMax());

							if (tarificationDureeMin > min)
								tarificationDureeMin = min;

							if (tarificationDureeMax < max)
								tarificationDureeMax = max;
						}
					}
				}
				break;

				case 2: {
					conditionsTCI = conditionType;
				}
				break;

				case 3: {
					conditionsApport = conditionType;
				}
				break;

				case 4: {
					conditionsBien = conditionType;
				}
				break;

				case 5: {
					conditionsMoteur = conditionType;
				}
				break;

				case 6: {
					conditionsNiveau = conditionType;
				}
				break;

				case 7: {
					conditionsMontantFinance = conditionType;
				}
				break;
			}
		}

        /*
         * CONDITION TYPE_CONDITION_MOTEUR
         */

		ArrayList<TblXmlConditions> conditions = conditionsMoteur.getTblXmlConditions();
		if (conditions.size() > 0) {
			double deltaTmp = 0.0;

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					// Every engine condition whose nature matches adds its delta, nature 1 when
					// bateauMoteurTypeMoteur is true and 2 otherwise. A non-numeric nature is
					// skipped by the catch.
					if (bateauMoteurTypeMoteur && Integer.parseInt(condition1.getNatureMoteurId()) == 1) {
						deltaTmp += condition1.getXmlConditionDeltaTna();
					} else if (!bateauMoteurTypeMoteur && Integer.parseInt(condition1.getNatureMoteurId()) == 2) {
						deltaTmp += condition1.getXmlConditionDeltaTna();
					}
				} catch (Exception e) {
				}
			}

			tna += deltaTmp;
		}

		/*
		 * CONDITION TYPE_CONDITION_BIEN
		 */

		conditions = conditionsBien.getTblXmlConditions();
		if (conditions.size() > 0) {
			double deltaTmp = 0.0;

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (achatBateauTypeBN && Integer.parseInt(condition1.getNatureBienId()) == 1) {
						deltaTmp += condition1.getXmlConditionDeltaTna();
					} else if (!achatBateauTypeBN && Integer.parseInt(condition1.getNatureBienId()) == 2) {
						deltaTmp += condition1.getXmlConditionDeltaTna();
					}
				} catch (Exception e) {
				}
			}
			tna += deltaTmp;
		}

		/*
		 * CONDITION TYPE_CONDITION_APPORT
		 */

		conditions = conditionsApport.getTblXmlConditions();
		// Only the first apport band containing the percentage adds its delta, and conditions with
		// a missing bound are skipped.
		if (conditions.size() > 0) {
			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (condition1.getXmlConditionApportMin() == null || condition1.getXmlConditionApportMax() == null) {
						continue;
					}
					double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
					double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

					if (apport >= apportMin && apport <= apportMax) {
						tna += condition1.getXmlConditionDeltaTna();
						break;
					}
				} catch (Exception e) {

				}
			}
		}

		/*
		 * CONDITION TYPE_CONDITION_NIVEAU_PRIX
		 */

		conditions = conditionsNiveau.getTblXmlConditions();
		// A price level maps to niveau id 1, 2 or 3, and only the first matching condition counts.
		if (conditions.size() > 0) {
			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);
				try {
					if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("A") && Integer.parseInt(condition1.getNiveauPrixId()) == 1) {
						tna += condition1.getXmlConditionDeltaTna();
						break;
					} else if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("B") && Integer.parseInt(condition1.getNiveauPrixId()) == 2) {
						tna += condition1.getXmlConditionDeltaTna();
						break;
					} else if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("C") && Integer.parseInt(condition1.getNiveauPrixId()) == 3) {
						tna += condition1.getXmlConditionDeltaTna();
						break;
					}
				} catch (Exception e) {
				}
			}
		}

		// The financed-amount band is compared in euros, price minus apport, not in percent.
		double montantAF = prixAchat - this.apport;

		/*
		 * CONDITION TYPE_MONTANT_FINANCE
		 */
		if (conditionsMontantFinance != null) {
			conditions = conditionsMontantFinance.getTblXmlConditions();
			if (conditions.size() > 0) {
				for (int condition = 0; condition < conditions.size(); condition++) {
					TblXmlConditions condition1 = conditions.get(condition);
					try {
						if (montantAF >= Double.parseDouble(condition1.getXmlConditionMontantMin()) && montantAF <= Double.parseDouble(condition1.getXmlConditionMontantMax())) {
							// The first band containing the financed amount adds its delta and
							// ends the method. For example, engine +0.1, bien -0.2, apport +0.3
							// and amount +0.05 return 0.25.
							return tna + condition1.getXmlConditionDeltaTna();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		return tna;
	}

	protected double getTna(double tna, int duree) {
		// Adds the TCI and financing deltas to the tna passed in, and as side effects refreshes
		// the RS duration span and both VR bound pairs.
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}

		/*
		 * CONDITION TYPE_TCI
		 */
		ArrayList<TblXmlConditions> conditions = conditionsTCI.getTblXmlConditions();

		int durTmpMin = Integer.MAX_VALUE;
		int durTmpMax = Integer.MIN_VALUE;

		if (conditions.size() > 0) {
			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					// The first TCI condition whose month band contains the duration adds both its
					// delta and its base rate; later matches are ignored.
					if ((duree >= Integer.parseInt(condition1.getXmlConditionMoisMin())) && (duree <= Integer.parseInt(condition1.getXmlConditionMoisMax()))) {
						tna += condition1.getXmlConditionDeltaTna();
						tna += condition1.getXmlConditionTna();
						break;
					}
				} catch (Exception e) {
				}
			}

			// bornes de durée des conditions TCI
			for (int condition = 0; condition < conditions.size(); condition++) {
				// The RS span covers every TCI condition whatever the duration. With no TCI
				// conditions it stays at Integer.MAX_VALUE and MIN_VALUE.
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (durTmpMin > Integer.parseInt(condition1.getXmlConditionMoisMin()))
						durTmpMin = Integer.parseInt(condition1.getXmlConditionMoisMin());

					if (durTmpMax < Integer.parseInt(condition1.getXmlConditionMoisMax()))
						durTmpMax = Integer.parseInt(condition1.getXmlConditionMoisMax());

				} catch (Exception e) {
				}
			}
		}
		tarificationDureeMinRS = durTmpMin;

		tarificationDureeMaxRS = durTmpMax;

		/*
		 * CONDITION TYPE_CONDITION_FINANCEMENT
		 */

		conditions = conditionsFinancement.getTblXmlConditions();

		if (conditions.size() > 0) {

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				// Unlike the TCI step, every financing condition matching duration, apport
				// percentage and price adds its delta.
				if ((duree >= Integer.parseInt(condition1.getXmlConditionMoisMin())) && (duree <= Integer.parseInt(condition1.getXmlConditionMoisMax()))
						&& apport >= Double.parseDouble(condition1.getXmlConditionApportMin()) && apport <= Double.parseDouble(condition1.getXmlConditionApportMax())
						&& prixAchat >= Double.parseDouble(condition1.getXmlConditionMontantMin()) && prixAchat <= Double.parseDouble(condition1.getXmlConditionMontantMax())) {
					tna += condition1.getXmlConditionDeltaTna();
				}
			}

			/* cas spécial */
			if(mTypeFinacement == 7)
			{
				// Only the first fully matching condition is used. If calculatePalierVars finds no
				// tier it returns null, and the exception from reading it is caught to set both RS
				// bounds to 0. A palier RS max of 120 is clamped to 99.
				for (int condition = 0; condition < conditions.size(); condition++) {
					TblXmlConditions condition1 = conditions.get(condition);
					if ((duree >= Integer.parseInt(condition1.getXmlConditionMoisMin())) && (duree <= Integer.parseInt(condition1.getXmlConditionMoisMax()))
							&& apport >= Double.parseDouble(condition1.getXmlConditionApportMin()) && apport <= Double.parseDouble(condition1.getXmlConditionApportMax())
							&& prixAchat >= Double.parseDouble(condition1.getXmlConditionMontantMin()) && prixAchat <= Double.parseDouble(condition1.getXmlConditionMontantMax())) {

						CreditPalier creditPalier = calculatePalierVars(duree);
						try {
							if (tarificationVRMaxRS == null)
								tarificationVRMaxRS = creditPalier.getPalierRSMax();
							if (tarificationVRMinRS == null)
								tarificationVRMinRS = creditPalier.getPalierRSMin();

							if (creditPalier.getPalierRSMax() > tarificationVRMaxRS) {
								tarificationVRMaxRS = creditPalier.getPalierRSMax();
							}
							if (creditPalier.getPalierRSMin() < tarificationVRMinRS) {
								tarificationVRMinRS = creditPalier.getPalierRSMin();
							}
							if (tarificationVRMaxRS > 99.0) {
								tarificationVRMaxRS = 99.0;
							} else if (tarificationVRMaxRS < 0.0) {
								tarificationVRMaxRS = 0.0;
							}
							if (tarificationVRMinRS > 99.0) {
								tarificationVRMinRS = 99.0;
								break;
							}
							if (tarificationVRMinRS < 0.0) {
								tarificationVRMinRS = 0.0;
							}
							break;
						} catch (Exception e) {
							tarificationVRMinRS = 0.0;
							tarificationVRMaxRS = 0.0;
							break;
						}
					}
				}
			}
			else
			{
				// Types other than 7 get the full 0..99 RS range.
				tarificationVRMaxRS = 99.0;
				tarificationVRMinRS = 0.0;
			}

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);
				if ((duree >= Integer.parseInt(condition1.getXmlConditionMoisMin())) && (duree <= Integer.parseInt(condition1.getXmlConditionMoisMax()))
						&& apport >= Double.parseDouble(condition1.getXmlConditionApportMin()) && apport <= Double.parseDouble(condition1.getXmlConditionApportMax())
						&& prixAchat >= Double.parseDouble(condition1.getXmlConditionMontantMin()) && prixAchat <= Double.parseDouble(condition1.getXmlConditionMontantMax())) {

					// The first fully matching condition widens the VR bounds from its tier and
					// returns at once. A null tier again ends in the catch, which zeroes both
					// bounds.
					CreditPalier creditPalier = calculatePalierVars(duree);

					try {
						if (creditPalier.getPalierMax() > tarificationVrMax) {
							tarificationVrMax = creditPalier.getPalierMax();
						}
						if (creditPalier.getPalierMin() < tarificationVrMin) {
							tarificationVrMin = creditPalier.getPalierMin();
						}
						/* on impose le plafond entre 0 et 99 */
						if (tarificationVrMax > 99) {
							tarificationVrMax = 99;
						} else if (tarificationVrMax < 0) {
							tarificationVrMax = 0;
						}
						if (tarificationVrMin > 99) {
							tarificationVrMin = 99;
							return tna;
						}
						if (tarificationVrMin < 0) {
							tarificationVrMin = 0;
						}
						return tna;
					} catch (Exception e) {
						tarificationVrMin = 0;
						tarificationVrMax = 0;
						return tna;
					}
				}
			}
		}

		return tna;
	}

	protected double getDeltaPalierParDuree(int duree) {
		// Same grouping as calculTna, but it sums the VR deltas, which shift the residual value,
		// instead of the rate deltas, and it also refreshes conditionsFinancement, conditionsTCI
		// and the financing month span.
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}

		double delta = 0.0;
		TblXmlConditionTypes conditionsMoteur = null;
		TblXmlConditionTypes conditionsBien = null;
		TblXmlConditionTypes conditionsApport = null;
		TblXmlConditionTypes conditionsNiveau = null;

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			switch (conditionType.getRefTypeCondition().getTypeConditionId()) {
				case 1: {
					conditionsFinancement = conditionType;
					ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();
					tarificationDureeMin = Integer.MAX_VALUE;
					tarificationDureeMax = Integer.MIN_VALUE;

					for (int condition = 0; condition < conditions.size(); condition++) {
						TblXmlConditions condition1 = conditions.get(condition);
						double montantMin = Double.parseDouble(condition1.getXmlConditionMontantMin());
						double montantMax = Double.parseDouble(condition1.getXmlConditionMontantMax());
						double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
						double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

						if (prixAchat <= montantMax && prixAchat >= montantMin && (apport <= apportMax && apport >= apportMin)) {
							int min = Integer.parseInt(condition1.getXmlConditionMoisMin());
							int max = Integer.parseInt(condition1.getXmlConditionMoisMax());

							if (tarificationDureeMin > min)
								tarificationDureeMin = min;

							if (tarificationDureeMax < max)
								tarificationDureeMax = max;
						}
					}
				}
				break;

				case 2: {
					conditionsTCI = conditionType;
				}
				break;

				case 3: {
					conditionsApport = conditionType;
				}
				break;

				case 4: {
					conditionsBien = conditionType;
				}
				break;

				case 5: {
					conditionsMoteur = conditionType;
				}
				break;

				case 6: {
					conditionsNiveau = conditionType;
				}
				break;
			}
		}

        /*
		 * CONDITION TYPE_CONDITION_MOTEUR
		 */

		ArrayList<TblXmlConditions> conditions = conditionsMoteur.getTblXmlConditions();
		if (conditions.size() > 0) {
			double deltaTmp = 0.0;

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (bateauMoteurTypeMoteur && Integer.parseInt(condition1.getNatureMoteurId()) == 1) {
						deltaTmp += condition1.getXmlConditionDeltaVr();
					} else if (!bateauMoteurTypeMoteur && Integer.parseInt(condition1.getNatureMoteurId()) == 2) {
						deltaTmp += condition1.getXmlConditionDeltaVr();
					}
				} catch (Exception e) {
				}
			}

			delta += deltaTmp;
		}

		/*
		 * CONDITION TYPE_CONDITION_BIEN
		 */

		conditions = conditionsBien.getTblXmlConditions();
		if (conditions.size() > 0) {
			double deltaTmp = 0.0;

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (achatBateauTypeBN && Integer.parseInt(condition1.getNatureBienId()) == 1) {
						deltaTmp += condition1.getXmlConditionDeltaVr();
					} else if (!achatBateauTypeBN && Integer.parseInt(condition1.getNatureBienId()) == 2) {
						deltaTmp += condition1.getXmlConditionDeltaVr();
					}
				} catch (Exception e) {
				}
			}
			delta += deltaTmp;
		}

		/*
		 * CONDITION TYPE_CONDITION_APPORT
		 */

		conditions = conditionsApport.getTblXmlConditions();
		if (conditions.size() > 0) {
			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				try {
					if (condition1.getXmlConditionApportMin() == null || condition1.getXmlConditionApportMax() == null) {
						continue;
					}
					double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
					double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

					if (apport >= apportMin && apport <= apportMax) {
						delta += condition1.getXmlConditionDeltaVr();
						break;
					}
				} catch (Exception e) {

				}
			}
		}

		/*
		 * CONDITION TYPE_CONDITION_NIVEAU_PRIX
		 */

		conditions = conditionsNiveau.getTblXmlConditions();
		if (conditions.size() > 0) {
			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);
				try {
					if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("A") && Integer.parseInt(condition1.getNiveauPrixId()) == 1) {
						delta += condition1.getXmlConditionDeltaVr();
						break;
					} else if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("B") && Integer.parseInt(condition1.getNiveauPrixId()) == 2) {
						delta += condition1.getXmlConditionDeltaVr();
						break;
					} else if (condition1.getNiveauPrixId() != null && mNiveauPrix.equals("C") && Integer.parseInt(condition1.getNiveauPrixId()) == 3) {
						delta += condition1.getXmlConditionDeltaVr();
						break;
					}
				} catch (Exception e) {
				}
			}
		}

		/*
		 * CONDITION TYPE_TCI
		 */

		conditions = conditionsTCI.getTblXmlConditions();

		// Unlike getTna, every TCI condition whose month band contains the duration adds its VR
		// delta, and a non-numeric month bound is not caught here.
		if (conditions.size() > 0) {

			for (int condition = 0; condition < conditions.size(); condition++) {
				TblXmlConditions condition1 = conditions.get(condition);

				if ((duree >= Integer.parseInt(condition1.getXmlConditionMoisMin())) && (duree <= Integer.parseInt(condition1.getXmlConditionMoisMax()))) {
					delta += condition1.getXmlConditionDeltaVr();
				}
			}
		}

		return delta;
	}

	/**
	 * Each simulation must carry a credit palier. The result holds the smallest palier minimum and
	 * then the largest palier maximum, and an empty list returns the two starting values
	 * unchanged.
	 */
	protected ArrayList<Double> getBornesPaliers(ArrayList<SimulationResultat> arrayOfSimulation) {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		SimulationResultat sim;

		for (int index = 0; index < arrayOfSimulation.size(); index++) {
			sim = arrayOfSimulation.get(index);

			double palierMin = sim.getSimulationCreditPalier().getPalierMin();
			double palierMax = sim.getSimulationCreditPalier().getPalierMax();

			if (palierMin < min)
				min = palierMin;
			if (palierMax > max)
				max = palierMax;
		}

		ArrayList<Double> arrayOfBornes = new ArrayList<Double>();
		arrayOfBornes.add(min);
		arrayOfBornes.add(max);

		return arrayOfBornes;
	}

	/**
	 * The first financing condition whose price, apport and month bands all match gives the tier.
	 * Its default, minimum, maximum and RS maximum VR are each shifted by the duration's VR delta.
	 * It returns null when no condition matches.
	 */
	protected CreditPalier calculatePalierVars(int duree) {
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			if (conditionType.getRefTypeCondition().getTypeConditionId() == 1) {
				conditionsFinancement = conditionType;
				ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();

				for (int condition = 0; condition < conditions.size(); condition++) {
					TblXmlConditions condition1 = conditions.get(condition);
					double montantMin = Double.parseDouble(condition1.getXmlConditionMontantMin());
					double montantMax = Double.parseDouble(condition1.getXmlConditionMontantMax());
					double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
					double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

					if (prixAchat <= montantMax && prixAchat >= montantMin && (apport <= apportMax && apport >= apportMin)) {
						int dureeMinInterval = Integer.parseInt(condition1.getXmlConditionMoisMin());
						int dureeMaxInterval = Integer.parseInt(condition1.getXmlConditionMoisMax());
						double vDefault = condition1.getXmlConditionDefaultVr();
						double vrMinCondition = Double.parseDouble(condition1.getXmlConditionVrMin());
						double vrMaxCondition = Double.parseDouble(condition1.getXmlConditionVrMax());
						String vrMaxRSTmp = condition1.getXmlConditionVrMaxRS();

						if (duree >= dureeMinInterval && duree <= dureeMaxInterval) {
							double deltaVR1 = getDeltaPalierParDuree(duree);

							// Example: default 20, minimum 10 and RS maximum "40" with a delta of
							// -3 give 17, 7 and 37. A missing RS maximum gives 99, and negative
							// default, minimum or maximum values are floored at 0.
							vDefault = vDefault + deltaVR1;
							double vMin = vrMinCondition + deltaVR1;
							double vMax = vrMaxCondition + deltaVR1;
							double vrMaxRS = vrMaxRSTmp == null ? 99.0 : deltaVR1 + Double.parseDouble(vrMaxRSTmp);

							if (vMin < 0.0)
								vMin = 0.0;
							if (vMax < 0.0)
								vMax = 0.0;
							if (vDefault < 0.0)
								vDefault = 0.0;
							// une VR max RS négative est ramenée à 99 pour que la VR max reste affichée
							if (vrMaxRS < 0.0)
								vrMaxRS = 99.0;

							return new CreditPalier(vDefault, vMin, vMax, vDefault, duree, 0.0, vrMaxRS);
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * For each matching condition, the default VR plus delta is tried at every 12-month step from
	 * the band's minimum, so a 12–48 band tries 12, 24, 36 and 48 and keeps the lowest. vr is
	 * reassigned at each matching condition, so the result comes from the last one. With no match
	 * it returns Double.MAX_VALUE.
	 */
	protected double getMinVRDefault() {
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}
		double vr = Double.MAX_VALUE;

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			if (conditionType.getRefTypeCondition().getTypeConditionId() == 1) {
				conditionsFinancement = conditionType;
				ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();

				for (int condition = 0; condition < conditions.size(); condition++) {
					TblXmlConditions condition1 = conditions.get(condition);
					double montantMin = Double.parseDouble(condition1.getXmlConditionMontantMin());
					double montantMax = Double.parseDouble(condition1.getXmlConditionMontantMax());
					double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
					double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

					if (prixAchat <= montantMax && prixAchat >= montantMin && (apport <= apportMax && apport >= apportMin)) {
						int dureeInterval = Integer.parseInt(condition1.getXmlConditionMoisMin());
						int dureeMaxInterval = Integer.parseInt(condition1.getXmlConditionMoisMax());

						double vrLim = condition1.getXmlConditionDefaultVr();

						vr = getDeltaPalierParDuree(dureeInterval) + vrLim;

						/* on fonctionne par incrément d'une année */
						while (dureeInterval + 12 <= dureeMaxInterval) {
							dureeInterval += 12;
							double vTmp = getDeltaPalierParDuree(dureeInterval) + vrLim;
							if (vTmp < vr)
								vr = vTmp;
						}
					}
				}
			}
		}

		return vr;
	}

	/**
	 * Returns the first matching condition's raw default, minimum and maximum VR, in that order
	 * and without duration delta. Only the minimum is floored at 0, and an empty list means that
	 * nothing matched.
	 */
	protected ArrayList<Double> getVrVrMinVrMax() {
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			if (conditionType.getRefTypeCondition().getTypeConditionId() == 1) {
				conditionsFinancement = conditionType;
				ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();

				for (int condition = 0; condition < conditions.size(); condition++) {
					TblXmlConditions condition1 = conditions.get(condition);
					double montantMin = Double.parseDouble(condition1.getXmlConditionMontantMin());
					double montantMax = Double.parseDouble(condition1.getXmlConditionMontantMax());
					double apportMin = Double.parseDouble(condition1.getXmlConditionApportMin());
					double apportMax = Double.parseDouble(condition1.getXmlConditionApportMax());

					if (prixAchat <= montantMax && prixAchat >= montantMin && (apport <= apportMax && apport >= apportMin)) {

						double vr = condition1.getXmlConditionDefaultVr();
						double vrMin = Double.parseDouble(condition1.getXmlConditionVrMin());
						double vrMax = Double.parseDouble(condition1.getXmlConditionVrMax());

						if (vrMin < 0)
							vrMin = 0;

						ArrayList<Double> vrVrMinVrMax = new ArrayList<Double>();
						vrVrMinVrMax.add(vr);
						vrVrMinVrMax.add(vrMin);
						vrVrMinVrMax.add(vrMax);

						return vrVrMinVrMax;
					}
				}
			}
		}

		return new ArrayList<Double>();
	}

	/**
	 * Converts months into a count of periods: 60 months with periodicity 4 gives 60 / 3 = 20.
	 * Function id 3 uses the RS span from getTna, and mPeriodicite must be between 1 and 12.
	 */
	protected int getTarficationDureeMin(int index) {
		if (mFctId == 3)
			return tarificationDureeMinRS / (12 / mPeriodicite);

		return tarificationDureeMin / (12 / mPeriodicite);
	}

	protected int getTarficationDureeMax(int index) {
		if (mFctId == 3)
			return tarificationDureeMaxRS / (12 / mPeriodicite);

		return tarificationDureeMax / (12 / mPeriodicite);
	}

	@Override
	public void onStartApiRequest(int action) {
		// Action 2700 runs without a waiting dialog. 2000 shows the loading text and any other
		// action shows the sending text, and the dialog is kept so that onStopApiRequest can
		// dismiss it.
		if (action == 2700) {
			return;
		}

		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 110);
		if (action == 2000) {
			args.putString("PROGRESS_DIALOG_MSG", getString(R.string.chargement));
		} else {
			args.putString("PROGRESS_DIALOG_MSG", getString(R.string.envoi_en_cours));
		}
		mWaitingDialog = Utils.showDialog(getSupportFragmentManager(), args);
	}

	@Override
	public CgiFinanceResponse onRunApiRequest(int action, ApiTaskRequest caller) {
		switch (action) {
			case 400: {
				// A selected simulation with no client email takes the client from mSimulation,
				// which must then be non-null.
				if (mSelectedSimulation.getClientEmail() == null && mSimulation.getClientEmail() != null) {
					mSelectedSimulation.setClientEmail(mSimulation.getClientEmail());
					mSelectedSimulation.setClientEmail2(mSimulation.getClientEmail2());
					mSelectedSimulation.setClientNom(mSimulation.getClientNom());
					mSelectedSimulation.setClientPrenom(mSimulation.getClientPrenom());
					mSelectedSimulation.setClientTelDom(mSimulation.getClientTelDom());
					mSelectedSimulation.setClientTelPor(mSimulation.getClientTelPor());
				}

				// The "BO_MARKETING" back office sends at once, without the client existence
				// check.
				if (this.type_bo != null && this.type_bo.equals("BO_MARKETING")) {
					try {
						return CgiFinanceApi.getInstance(this).sendMail(mSelectedSimulation, mSelectedSimulation.getSimulationFlag(), type_bo);
					} catch (MultipartUtility.CallException e) {
						e.printStackTrace();
						return null;
					}
				}

				// If the check call fails, the response stays null. The resulting exception is
				// caught, and the simulation is sent as a new client with id "-1" and an empty
				// uid.
				IsClientExist VerifClientresponse = null;
				try {
					VerifClientresponse = CgiFinanceApi.getInstance(this).testIfClientExistAlready(mSelectedSimulation.getClientNom(), mSelectedSimulation.getClientPrenom(), mSelectedSimulation.getClientEmail(), mSelectedSimulation.getClientTelPor());
				} catch (MultipartUtility.CallException e) {
					e.printStackTrace();
				}
				try {
					if (!VerifClientresponse.getClientExist()) /* il n'existe pas */ {
						mSelectedSimulation.setClientID("-1");
						mSelectedSimulation.setClientUID("");
					} else {
						mSelectedSimulation.setClientID(VerifClientresponse.getClientId().toString());
						mSelectedSimulation.setClientUID(VerifClientresponse.getClientUid());
					}
				} catch (NullPointerException e) {
					mSelectedSimulation.setClientID("-1");
					mSelectedSimulation.setClientUID("");
				}

				try {
					return CgiFinanceApi.getInstance(this).sendMail(mSelectedSimulation, mSelectedSimulation.getSimulationFlag(), type_bo);
				} catch (MultipartUtility.CallException e) {
					e.printStackTrace();
					return null;
				}
			}

			case 600:
				try {
					String obj = getSharedPreferences("CGIFinance", 0).getString("auth_response", null);
					User user = new AuthUserResponse(obj).getUser();
					// Destinataire 1 mails the client, 2 mails the logged-in user, and 3 mails
					// both, the user first; only the client mail's response is returned. Any other
					// value falls through to the print request.
					if (mSelectedSimulation.getSelectedDestinataires() == 1)
						return CgiFinanceApi.getInstance(this).sendMailDI(mSelectedSimulation.getSimulationId(), mSelectedSimulation.getClientEmail());
					else if (mSelectedSimulation.getSelectedDestinataires() == 2)
						return CgiFinanceApi.getInstance(this).sendMailDI(mSelectedSimulation.getSimulationId(), user.getUserMail());
					else if (mSelectedSimulation.getSelectedDestinataires() == 3) {
						CgiFinanceApi.getInstance(this).sendMailDI(mSelectedSimulation.getSimulationId(), user.getUserMail());
						return CgiFinanceApi.getInstance(this).sendMailDI(mSelectedSimulation.getSimulationId(), mSelectedSimulation.getClientEmail());
					}
				} catch (MultipartUtility.CallException e) {
					return null;
				}
				// sans destinataire reconnu, on imprime la simulation

			case 500:
				// A failed call returns null, which onStopApiRequest reports with an error toast.
				try {
					return CgiFinanceApi.getInstance(this).printSimulation(mSelectedSimulation.getSimulationId());
				} catch (MultipartUtility.CallException e) {
					return null;
				}
		}

		return null;
	}

	@Override
	public void onStopApiRequest(int action, CgiFinanceResponse response) {
		// The waiting dialog is dismissed before any result is shown, so it never stays over the
		// result dialogs.
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}

		switch (action) {
			case 500: {
				// The print response must be a SendMailResponse or null, or the cast fails.
				SendMailResponse tmp = (SendMailResponse) response;
				if (tmp != null && response.getJson() != null) {
					int code = tmp.getCode();
					Boolean errorCode = tmp.getError();

					// si le code retour est 302, la simulation n'a pas été validée : on affiche le message
					if (code == 302 && errorCode) {
						Utils.showDialogWithMsg(this, tmp.getMessage());
					} else {

						// An empty link shows nothing. A link is opened in the browser and arms
						// the follow-up prompt in onResume.
						String link = tmp.getSimulationLien();
						if (link != null && link.length() > 0) {
							resumeImpression = true;
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(link));
							startActivity(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
				}
			}
			break;

			case 600:
				// The DI mail counts as sent only with a non-null response whose error code is 0.
				if (response != null && response.getmErrorCode() == 0) {
					Utils.showDialogWithMsg(this, getString(R.string.votre_simulation_ete_envoyee_avec_succes));
				} else
					Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
				break;

			default: {
				// Action 400 results are dispatched on the flag stored on the simulation, which
				// the callbacks set before the send.
				int simulationFlag = mSelectedSimulation.getSimulationFlag();

				// Flag 20 success reloads the portfolio screen and returns early. Failure shows
				// the server message, or the generic error when there is none.
				if (simulationFlag == 20) {
					if (!(response instanceof SendMailResponse)) {
						Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
					} else {
						SendMailResponse tmp = (SendMailResponse) response;
						if (tmp.isSuccess()) {
							if (getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName())) {
								reloadViews(true);
							}
							Utils.showDialogWithMsg(this, getString(R.string.votre_transfer_etude_effectue_avec_succes));
							return;
						}
						Utils.showDialogWithMsg(this, tmp.getMessage() != null ? tmp.getMessage() : getString(R.string.error_envoi_proposition));
					}
				} else if (simulationFlag == 99 || simulationFlag == 2 || simulationFlag == 7) {
					SendMailResponse tmp = (SendMailResponse) response;
					if (tmp != null && response.getJson() != null) {
						int code = tmp.getCode();
						Boolean errorCode = tmp.getError();

						// si le code retour est 302, la simulation n'a pas été validée : on affiche le message
						if (code == 302 && errorCode) {
							Utils.showDialogWithMsg(this, tmp.getMessage());
						} else {
							String link = tmp.getSimulationLien();
							if (link != null && link.length() > 0) {
								resumeImpression = true;

								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(link));
								startActivity(i);
							}

							if (mSelectedSimulation.getSimulationFlag() == 99)
								mSelectedSimulation.setSimulationId(simulationAValiderId);
							else
								mSelectedSimulation.setSimulationId(tmp.getSimulationId());

							if (mNextIdClicked == R.id.btn_imprimer)
								mDbHelper.updateSimulationID(idSimulation, tmp.getSimulationId());
						}
					} else {
						Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
					}
				} else {
					switch (simulationFlag) {
						case 1:
							if (response != null && response.getJson() != null) {
								SendMailResponse mailResponse = (SendMailResponse) response;
								ClientFipeResponse resp = new ClientFipeResponse(response.getJson());

								// Flag 1 refreshes whichever list screen is running by clicking
								// its static synch button, or opens the portfolio when neither is
								// running.
								if (running_activity instanceof ClientSimulationActivity) {
									ClientSimulationActivity.imgSynch.performClick();
								} else if (running_activity instanceof MonPortfeuilleDistantActivity) {
									MonPortfeuilleDistantActivity.imgSynch.performClick();
								} else {
									Intent i = new Intent(this, MonPortfeuilleDistantActivity.class);
									i.putExtra("is_cgi", mTypeMarche);
									startActivity(i);
								}
								Utils.showDialogWithMsg(this, getString(R.string.votre_simulation_ete_envoyee_avec_succes));
							} else {
								Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
							}
							break;

						case 3:
							if (response != null && response.getJson() != null) {
								SendMailResponse mailResponse = (SendMailResponse) response;
								ClientFipeResponse resp = new ClientFipeResponse(response.getJson());

								Utils.showDialogWithMsg(this, getString(R.string.votre_simulation_ete_sauvegardee));
							} else {
								Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
							}
							// Flag 3 returns at once, so the deletion step at the end of this
							// branch is skipped.
							return;

						case 4:
						case 5:
						case 6:                /* On sait alors que c'est une DI */
							if (response != null && response.getJson() != null) {
								// When the flow came from a demande, success ends this screen with
								// RESULT_OK.
								if (mFromDemande) {
									Utils.showDialogWithMsg(this, getString(R.string.simulation_validee_dossier_transfere_au_vendeur));
									setResult(RESULT_OK);
									finish();
								} else {
									Utils.showDialogWithMsg(this, getString(R.string.votre_demande_intervention_a_ete_envoyee_avec_succes));
								}

								if (running_activity instanceof ClientSimulationActivity) {
									ClientSimulationActivity.imgSynch.performClick();
								} else if (running_activity instanceof MonPortfeuilleDistantActivity) {
									MonPortfeuilleDistantActivity.imgSynch.performClick();
								}
							} else {
								Toast.makeText(this, R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				}

				// In the portfolio screen, a successful send with flag 5 or 6 removes the local
				// row and reloads the views through the reloadViews hook.
				SendMailResponse tmp = (SendMailResponse) response;
				if (tmp != null && response.getJson() != null) {
					if (getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()) && (mSelectedSimulation.getSimulationFlag() == 5 || mSelectedSimulation.getSimulationFlag() == 6)) {
						mDbHelper.deleteSimulation(idSimulation);
						reloadViews(true);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onUpdateApiProgress(String[] v) {
	}

	@Override
	public void onButtonOkClicked_DialogWheelViewListener(int i, String date) {
		// The picked value is forwarded to the open client dialog, if there is one, and ignored
		// otherwise.
		if (mDialogSendEmail != null) {
			mDialogSendEmail.updateLivraison(date);
		}
	}

	@Override
	public void onButtonVendeurClicked_DialogSendMail() {
		// Dialog 250 lists the vendeurs sorted by name, and its choice comes back through
		// onButtonOkClicked_DialogWheelViewListener.
		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 250);
		args.putString("DIALOG_TITLE", getString(R.string.vendeurs));
		args.putBoolean("SORT_NOM", true);
		Utils.showDialog(getSupportFragmentManager(), args).setDialogWheelViewListener(MotherCalculActivity.this);
	}

	/**
	 * Stores the given client data, copies it into the selected simulation and maps the button to
	 * a flag. The request always runs as action 500, which prints by simulation id.
	 */
	public void printSimulationFromPortfeuille(String userId, String email1, String email2, String nom, String prenom, String telephone, int btnId) {
		mEmail1 = email1;
		mEmail2 = email2;
		mNom = nom;
		mPrenom = prenom;
		mTelephone = telephone;
		mUserId = userId;

		updateSelectedSimulation();

		switch (btnId) {
			case R.id.btn_demande_intervention:
				tarificationFlag = 5;
				break;
			case R.id.btn_email:
				tarificationFlag = 1;
				break;
			case R.id.btn_imprimer:
				tarificationFlag = 1;
				tarificationFlag = 2;
				break;
			case R.id.btn_save:
				tarificationFlag = 20;
				break;
			case R.id.header_save_local:
				tarificationFlag = 3;
				break;
		}

		if (Utils.isNetworkAvailable(this)) {
			mSelectedSimulation.setSimulationFlag(tarificationFlag);
			// When the first click was not print, flag 2 replaces the button's own flag, and
			// onResume later offers the real action.
			if (mIdClicked != mNextIdClicked)
				mSelectedSimulation.setSimulationFlag(2);
			mTask = new ApiTaskRequest(500, MotherCalculActivity.this);
			mTask.execute("");
		} else {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onButtonOkClicked_DialogSendMail(String userId, User u, String email1, String email2, String nom, String prenom, String telephone, int buttonType, boolean vendeur, boolean isUrgent, String commentaire) {
		// Confirming the dialog sets mSameUser, so the next footer click offers to reuse this
		// client.
		mSameUser = true;

		mUserId = userId;
		mSelectedUser = u;
		mCommentaire = commentaire;
		mEmail1 = email1;
		mEmail2 = email2;
		mNom = nom;
		mPrenom = prenom;
		mTelephone = telephone;

		if (Changed) {
			updateSelectedSimulation();
		} else {
			UpdateNotChangedSimulation();
		}

		// Email maps to 1, local save to 3, print to 2, transfer to 20, and intervention to 5 when
		// urgent and 6 otherwise. With vendeur set, a local save stops before sending, and so does
		// a transfer once the flag is set.
		switch (buttonType) {
			case R.id.btn_email: {
				tarificationFlag = 1;
			}
			break;
			case R.id.header_save_local: {
				if (vendeur)
					return;

				tarificationFlag = 3;
			}
			break;
			case R.id.btn_imprimer: {
				tarificationFlag = 2;
			}
			break;
			case R.id.btn_save: {
				tarificationFlag = 20;
				if (vendeur)
					return;
			}
			break;
			case R.id.btn_demande_intervention: {
				if (isUrgent) {
					tarificationFlag = 5;
				} else {
					tarificationFlag = 6;
				}

				mSelectedSimulation.setCommentaire(mCommentaire);
			}
			break;
		}

		if (Utils.isNetworkAvailable(this)) {
			mSelectedSimulation.setSimulationFlag(tarificationFlag);
			// When the first click was not print, flag 2 goes out first and the real action waits
			// for the onResume prompt.
			if (mIdClicked != mNextIdClicked) {
				mSelectedSimulation.setSimulationFlag(2);
			}

			mTask = new ApiTaskRequest(400, MotherCalculActivity.this);
			mTask.execute("");
		} else {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing without a selected simulation. The single phone number fills both phone fields,
	 * and login, password and user are copied only when a user was picked in the dialog.
	 */
	protected void updateSelectedSimulation() {
		if (mSelectedSimulation == null)
			return;

		mSelectedSimulation.setClientEmail(mEmail1);
		mSelectedSimulation.setClientEmail2(mEmail2);
		mSelectedSimulation.setClientNom(mNom);
		mSelectedSimulation.setClientPrenom(mPrenom);
		mSelectedSimulation.setClientTelDom(mTelephone);
		mSelectedSimulation.setClientTelPor(mTelephone);
		mSelectedSimulation.setUserIsCreator(mUserId);
		if(mSelectedUser != null){
			mSelectedSimulation.setLogin(mSelectedUser.getUserLogin());
			mSelectedSimulation.setPassword(mSelectedUser.getUserPw());
			mSelectedSimulation.setSelectedUser(mSelectedUser);
		}
		mSelectedSimulation.setCommentaire(mCommentaire);
		mSelectedSimulation.setMarcheId(mMarcheID);

		String delegation = getSharedPreferences("CGIFinance", 0).getString("PREF_GET_DELEGATION_VENDEUR", null);
		mSelectedSimulation.setDelegationVendeur(delegation);
	}

	/**
	 * Performs the same copies as updateSelectedSimulation; onButtonOkClicked_DialogSendMail picks
	 * between the two from Changed.
	 */
	protected void UpdateNotChangedSimulation() {
		if (mSelectedSimulation == null)
			return;

		mSelectedSimulation.setClientEmail(mEmail1);
		mSelectedSimulation.setClientEmail2(mEmail2);
		mSelectedSimulation.setClientNom(mNom);
		mSelectedSimulation.setClientPrenom(mPrenom);
		mSelectedSimulation.setClientTelDom(mTelephone);
		mSelectedSimulation.setClientTelPor(mTelephone);
		mSelectedSimulation.setUserIsCreator(mUserId);
		if(mSelectedUser != null){
			mSelectedSimulation.setLogin(mSelectedUser.getUserLogin());
			mSelectedSimulation.setPassword(mSelectedUser.getUserPw());
			mSelectedSimulation.setSelectedUser(mSelectedUser);
		}
		mSelectedSimulation.setCommentaire(mCommentaire);
		mSelectedSimulation.setMarcheId(mMarcheID);

		String delegation = getSharedPreferences("CGIFinance", 0).getString("PREF_GET_DELEGATION_VENDEUR", null);
		mSelectedSimulation.setDelegationVendeur(delegation);
	}

	@Override
	public void onButtonOkAlertClicked(String dialogTitle) {
		// Only alerts titled with the app name, that is the same-client alert, lead to a send;
		// other alerts are ignored.
		if (dialogTitle.equals(getString(R.string.app_name))) {
			switch (mNextIdClicked) {
				case R.id.btn_email: {
					tarificationFlag = 1;
				}
				break;
				case R.id.btn_imprimer: {
					tarificationFlag = 2;
				}
				break;
				case R.id.header_save_local: {
					tarificationFlag = 3;
				}
				break;
				case R.id.btn_demande_intervention: {
					tarificationFlag = 5;
				}
				break;
				case R.id.btn_save: {
					tarificationFlag = 20;
				}
				break;
			}

			if (Utils.isNetworkAvailable(this)) {
				// Prefers the client of an earlier simulation that has a server id, then the
				// selected simulation's own client. Otherwise it uses the working fields, with
				// empty ones taken from preferences.
				if(OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {
					mSelectedSimulation.setClientEmail(OldSimulation.getClientEmail());
					mSelectedSimulation.setClientEmail2(OldSimulation.getClientEmail2());
					mSelectedSimulation.setClientNom(OldSimulation.getClientNom());
					mSelectedSimulation.setClientPrenom(OldSimulation.getClientPrenom());
					mSelectedSimulation.setClientTelPor(OldSimulation.getClientTelPor());
					mSelectedSimulation.setUserIsCreator(OldSimulation.getUserIdProprietaire());
					mSelectedSimulation.setUserIdProprietaire(OldSimulation.getUserIdProprietaire());
				}
				else if(mSelectedSimulation.getClientEmail() != null) {
					mSelectedSimulation.setClientEmail(mSelectedSimulation.getClientEmail());
					mSelectedSimulation.setClientEmail2(mSelectedSimulation.getClientEmail2());
					mSelectedSimulation.setClientNom(mSelectedSimulation.getClientNom());
					mSelectedSimulation.setClientPrenom(mSelectedSimulation.getClientPrenom());
					mSelectedSimulation.setClientTelPor(mSelectedSimulation.getClientTelPor());
				}
				else {
					SharedPreferences sharedPreferences = getSharedPreferences("taripro", 0);
					email = (email != null && email.length() > 0) ? email : sharedPreferences.getString("EMAIL_1", "");
					email2 = (email2 != null && email2.length() > 0) ? email2 : sharedPreferences.getString("EMAIL_2", "");
					nom = (nom != null && nom.length() > 0) ? nom : sharedPreferences.getString("NOM_CLIENT", "");
					prenom = (prenom != null && prenom.length() > 0) ? prenom : sharedPreferences.getString("PRENOM_CLIENT", "");
					tel = (tel != null && tel.length() > 0) ? tel : sharedPreferences.getString("TEL_CLIENT", "");

					mSelectedSimulation.setClientEmail(email);
					mSelectedSimulation.setClientEmail2(email2);
					mSelectedSimulation.setClientNom(nom);
					mSelectedSimulation.setClientPrenom(prenom);
					mSelectedSimulation.setClientTelPor(tel);
				}

				// Same rule as the other callbacks: flag 2 when the first click was not print, the
				// button's flag otherwise.
				if (mIdClicked != mNextIdClicked) {
					mSelectedSimulation.setSimulationFlag(2);
				} else {
					mSelectedSimulation.setSimulationFlag(tarificationFlag);
				}
				mTask = new ApiTaskRequest(400, MotherCalculActivity.this);
				mTask.execute("");
			} else {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Outside the portfolio screen, writes the simulation with the current day/month/year (no zero
	 * padding), then its services and tiers under the returned row id. It optionally opens the
	 * portfolio afterwards.
	 */
	private void saveInBD(boolean portefuilleActivity) {
		mSelectedSimulation.setSimulationFlag(tarificationFlag);

		if (!getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName())) {

			Date date = new Date();

			int jour = date.getDate();
			int mois = date.getMonth() + 1;
			int annee = date.getYear() + 1900;

			idSimulation = mDbHelper.createSimulation(jour + "/" + mois + "/" + annee, 0L, mSelectedSimulation);
			ArrayList<TblXmlProduit> prestations = mSelectedSimulation.getPrestations();

			if (prestations != null) {
				for (int i = 0; i < prestations.size(); i++) {
					mDbHelper.createPrestation(idSimulation, prestations.get(i));
				}
			}

			ArrayList<Palier> palier = mSelectedSimulation.getMensualitePalier();

			if (palier != null) {
				for (int i = 0; i < palier.size(); i++) {
					mDbHelper.createPalier(idSimulation, palier.get(i));
				}
			}

			if (portefuilleActivity) {
				Intent i = new Intent(this, MonPortfeuilleDistantActivity.class);
				i.putExtra("is_cgi", mTypeMarche);
				startActivity(i);
			}
		}
	}

	@Override
	public void onButtonCancelAlertClicked(String dialogTitle) {
		// After a no, mNextIdClicked is kept and testSameClient is off, so the repeated call opens
		// the client dialog for the same button instead of asking again.
		mSameUser = false;
		testSameClient = false;
		performFooterButtonClick(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the adapter after closing makes the activity hold no closed adapter.
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling the running request when the screen pauses keeps a late result from being
		// handled on a paused screen, and the field is cleared so the same task is not cancelled
		// twice.
		if(mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onButtonOkClicked_DialogDateConstruction(int month, String year) {
		// Stored as month + "/" + year with no padding. mSelectedSimulation must be set.
		mDateLivraison = month + "/" + year;
		mSpLivraison.setText(month + "/" + year);
		mSelectedSimulation.setmDateLivraison(mDateLivraison);
	}

	protected void calculDecompte(double tvaAchat, double tvaLoyer, double valeurResiduelle, double depotGarantie, int periodicite, int duree) {
		String str = mSpMois.getText().toString();
		// Nothing is computed until a real month number is chosen: empty text, "-" and the
		// placeholder string are ignored.
		if (str.length() > 0 && !str.equals("-") && !str.equals(getString(R.string.xeme_mois))) {
			int number_mois_calcul = Integer.parseInt(str);

			// Price is taken before tax with the purchase VAT, and apport and VR with the rent
			// VAT; 12000 at 20 % gives 10000. The amount due before tax is price minus apport
			// minus deposit.
			double tauxTvaAchat = tvaAchat / 100;
			double prixAchatHT = ToolKit.roundD(prixAchat / (tauxTvaAchat + 1), 2);
			double coefTvaLoyer = tvaLoyer / 100 + 1;
			double apportHT = ToolKit.roundD(apport / coefTvaLoyer, 2);
			double valeurResiduelleHT = ToolKit.roundD(valeurResiduelle / coefTvaLoyer, 2);
			double montant_du = ToolKit.roundD(prixAchatHT - apportHT - depotGarantie, 2);
			// Per-period rate from the simulation's stored TNA string. Type 3 instead uses the
			// rate that TAUX_EXCEL derives from the rent, the amount due and the VR, converted to
			// a yearly percentage.
			double ti = Double.parseDouble(mSelectedSimulation.getTnaVariable()) / periodicite;
			double loyerHT = Calculs.arrondir(mSelectedSimulation.getmLoyerSsAss()) / coefTvaLoyer;
			double crd;

			if (mTypeFinacement != 1 && mTypeFinacement != 8) {
				if (mTypeFinacement == 3) {
					double tauxreel = Calculs.TAUX_EXCEL(duree - 1, loyerHT, -montant_du - valeurResiduelleHT, 0.0, 0.0, 0.0) * 12 * 100;
					ti = tauxreel / periodicite;
				}
				crd = Calculs.calculCRD_i_FOR_LOCATION(montant_du, ti, number_mois_calcul, loyerHT) + valeurResiduelleHT;
			} else {
				// For types 1 and 8 the frais de dossier, divided by one plus the per-period rate,
				// is added to the amount due before the remaining capital is computed.
				montant_du += mSelectedSimulation.getmFraisDeDossier() / (ti / 100 + 1);
				crd = Calculs.calculCRD_i(montant_du, ti, number_mois_calcul, loyerHT);
			}

			double tauxPenalite;
			if (mTypeFinacement != 1 && mTypeFinacement != 8) {
				tauxPenalite = mTauxPenalite;
				// Non-credit types default to a 0.1 penalty when none was chosen.
				if (tauxPenalite == -1.0) {
					tauxPenalite = 0.1;
				}
				double decompte = Calculs.calculDecompte_i_FOR_LOCATION(crd, ti, tauxPenalite, depotGarantie, tauxTvaAchat, 0.0);
				mEtDecompte.setText(ToolKit.formatNumberTo3(decompte));
			} else {
				int moisRestants = duree - number_mois_calcul;
				// l'indemnité ne peut dépasser les intérêts restant à courir
				double plafond = moisRestants * loyerHT - crd;
				double indemnite;

				// Above 75000 financed, the default penalty is 6 %, the remaining capital is taken
				// one month later, and one rent is added. Below that, the defaults are 0 up to
				// 10000 remaining, 0.5 % with 12 months or fewer left, and 1 % otherwise.
				if (prixAchat - apport > 75000.0) {
					tauxPenalite = mTauxPenalite;
					if (tauxPenalite == -1.0) {
						tauxPenalite = 0.06;
					}
					crd = Calculs.calculCRD_i(montant_du, ti, number_mois_calcul + 1, loyerHT);
					indemnite = crd * tauxPenalite + loyerHT;
				} else {
					if (crd <= 10000.0) {
						tauxPenalite = mTauxPenalite;
						if (tauxPenalite == -1.0) {
							tauxPenalite = 0.0;
						}
					} else if (moisRestants <= 12) {
						tauxPenalite = mTauxPenalite;
						if (tauxPenalite == -1.0) {
							tauxPenalite = 0.005;
						}
					} else {
						tauxPenalite = mTauxPenalite;
						if (tauxPenalite == -1.0) {
							tauxPenalite = 0.01;
						}
					}
					// Example: 20000 remaining, 24 months left and rent 900 at 1 % give 200. The
					// cap is 24 × 900 − 20000 = 1600, so 200 stands and ceil(20200) = 20200 is
					// shown.
					indemnite = crd * tauxPenalite;
					if (indemnite > plafond) {
						indemnite = plafond;
					}
				}

				mEtDecompte.setText(ToolKit.formatNumberTo3(Math.ceil(indemnite + crd)));
			}

			// The rate actually used is stored, so later calls do not fall back on the default.
			// The hook receives it in percent, so 0.01 becomes 1.0.
			mTauxPenalite = tauxPenalite;
			if (mSelectedSimulation != null) {
				mSelectedSimulation.setTauxPenalite(mTauxPenalite);
			}
			onCalculDecompte(tauxPenalite * 100);
		}
	}

	protected double prepareCalculTicaReel(int duree, double mensualite, double tvaLoyer, double premierLoyer,
										   double apport, double tvaAchat, double valeurResiduelle, double depotGarantie, int periodicite, double tauxEstime) {

		// Types 1 and 8 return the estimate unchanged, with no cash-flow calculation.
		if (mTypeFinacement == 1 || mTypeFinacement == 8) {
			return tauxEstime;
		}

		// Rent count: the duration minus one, except for type 7, which drops one only when there
		// is an apport. Duration 36 for type 2 gives 35 rents plus the opening and closing flows,
		// 37 in all.
		double nbFlux = duree;
		if (mTypeFinacement != 7) {
			nbFlux -= 1;
		}

		if (mTypeFinacement == 7 && apport > 0) {
			nbFlux -= 1;
		}

		double coefTvaLoyer = tvaLoyer / 100 + 1;
		double loyerHT = mensualite / coefTvaLoyer;

		ArrayList<Double> periods = new ArrayList<Double>();
		for (int index = 0; index < nbFlux; index++) {
			if (index == 0) {
				// The first rent is offset by the first loyer before tax; every other rent is a
				// plain outflow before tax.
				periods.add(-loyerHT + premierLoyer / coefTvaLoyer);
			} else {
				periods.add(-loyerHT);
			}
		}

		double coefTvaAchat = tvaAchat / 100 + 1;
		// The opening flow (price minus apport minus deposit, before tax) goes first and the
		// closing flow (VR before tax less the deposit) last, so the financed amount is positive
		// and the payments negative.
		periods.add(0, prixAchat / coefTvaAchat - apport / coefTvaLoyer - depotGarantie);
		periods.add(-valeurResiduelle / coefTvaAchat + depotGarantie);

		double flux[] = new double[periods.size()];
		for (int f = 0; f < periods.size(); f++) {
			flux[f] = periods.get(f);
		}

		// The IRR is per period and is annualised as a percentage: 0.004 per period with
		// periodicity 12 gives 4.8.
		double r = Calculs.IRR(flux, tauxEstime / periodicite / 100, periods.size());
		return r * periodicite * 100;
	}

	protected double prepareCalculTicaReelForPaliers(double tvaLoyer, double premierLoyer, double apport, double tvaAchat, double valeurResiduelle, double depotGarantie, int periodicite, double tauxEx, ArrayList<Palier> arrayOfPalier, boolean paliers) {
		ArrayList<Double> periods = new ArrayList<Double>();

		// Starts at index 1, so the first tier adds no flows. Each tier then adds one flow per
		// month of its payment before tax, with insurance when paliers is true and without it
		// otherwise.
		for(int index = 1; index < arrayOfPalier.size(); index++) {
			Palier palier = arrayOfPalier.get(index);

			double i1 = tvaLoyer / 100 + 1;
			double pow_i1_100 = palier.getMensualitePalierSsAssu() / i1;

			if(paliers) {
				pow_i1_100 = palier.getMensualitePalier() / i1;
			}

			for(int duree = 0; duree < palier.getDureePalier(); duree++) {
				// The first loyer offsets only the first flow of tier 1, and only when paliers is
				// true.
				if(paliers && index == 1 && duree == 0) {
					periods.add(-pow_i1_100 + premierLoyer / i1);
				}
				else
					periods.add(-pow_i1_100);
			}
		}

		double coefTvaAchat = tvaAchat / 100 + 1;

		periods.add(0, prixAchat / coefTvaAchat - apport / (tvaLoyer / 100 + 1) - depotGarantie);
		periods.add(-valeurResiduelle / coefTvaAchat + depotGarantie);

		double flux[] = new double[periods.size()];

		for(int f = 0; f < periods.size(); f++) {
			flux[f] = periods.get(f);
		}

		double r = Calculs.IRR(flux, tauxEx / periodicite / 100, periods.size());
		return (r * periodicite * 100);
	}

	@Override
	public void DialogNextSendMailListener_onButtonOkClicked() {

		// Sends with action 400 and the flag onResume put back on the simulation.
		if (Utils.isNetworkAvailable(this)) {
			mTask = new ApiTaskRequest(400, MotherCalculActivity.this);
			mTask.execute("");
		} else {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The destinataire choice (1 client, 2 user, 3 both) is read by action 600 in onRunApiRequest.
	 */
	public void sendMailCallback(int selectedDestinataires) {
		mSelectedSimulation.setSelectedDestinataires(selectedDestinataires);
		mTask = new ApiTaskRequest(600, MotherCalculActivity.this);
		mTask.execute("");
	}

	@Override
	public void DialogNextSendMailListener_onButtonNonClicked() {

		// The portfolio screen keeps its rows. Elsewhere, refusing removes the row saved for this
		// simulation and marks the id as -1.
		if (getClass().getCanonicalName().equals(MonPortfeuilleDistantActivity.class.getCanonicalName()))
			return;

		mDbHelper.deleteSimulation(idSimulation);
		idSimulation = -1L;
	}

	/**
	 * Only the apport and price bands are checked here, not the months. The first matching
	 * condition widens the VR bounds from the tier at tarificationDuree, and a null tier ends in
	 * the catch with both bounds at 0.
	 */
	protected void loadParametresFinancemenVRFromBareme() {
		double apport = tarificationApportPourcentage;
		if (this.apport != 0) {
			apport = ToolKit.roundD(((this.apport / prixAchat) * 100), 2);
		}

		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes = mCurrentBareme.getTblXmlConditionTypes();

		for (int tnaTypes = 0; tnaTypes < tblXmlConditionTypes.size(); tnaTypes++) {
			TblXmlConditionTypes conditionType = tblXmlConditionTypes.get(tnaTypes);

			if (conditionType.getRefTypeCondition().getTypeConditionId() == 1) {
				ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();

				if (conditions.size() > 0) {
					for (int condition = 0; condition < conditions.size(); condition++) {
						TblXmlConditions condition1 = conditions.get(condition);

						if (apport >= Double.parseDouble(condition1.getXmlConditionApportMin())
								&& apport <= Double.parseDouble(condition1.getXmlConditionApportMax())
								&& prixAchat >= Double.parseDouble(condition1.getXmlConditionMontantMin())
								&& prixAchat <= Double.parseDouble(condition1.getXmlConditionMontantMax())) {
							try {
								CreditPalier creditPalier = calculatePalierVars(tarificationDuree);
								if (creditPalier.getPalierMax() > tarificationVrMax) {
									tarificationVrMax = creditPalier.getPalierMax();
								}
								if (creditPalier.getPalierMin() < tarificationVrMin) {
									tarificationVrMin = creditPalier.getPalierMin();
								}
								if (tarificationVrMax > 99) {
									tarificationVrMax = 99;
								} else if (tarificationVrMax < 0) {
									tarificationVrMax = 0;
								}
								if (tarificationVrMin > 99) {
									tarificationVrMin = 99;
									break;
								}
								if (tarificationVrMin < 0) {
									tarificationVrMin = 0;
								}
							} catch (Exception e) {
								tarificationVrMax = 0;
								tarificationVrMin = 0;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads condition type 4 and returns the age maximum of the first condition with nature bien
	 * 2, or 0. As a side effect it stores the type 4 group in conditionsFinancement, which getTna
	 * reads, until calculTna or getDeltaPalierParDuree puts the type 1 group back.
	 */
	protected int getAgeMaxiBateau(Bareme currentBareme) {
		ArrayList<TblXmlConditionTypes> tblXmlConditionTypes1 = currentBareme.getTblXmlConditionTypes();

		for (int tnaIndex = 0; tnaIndex < tblXmlConditionTypes1.size(); tnaIndex++) {
			TblXmlConditionTypes conditionsType = tblXmlConditionTypes1.get(tnaIndex);

			if (conditionsType.getRefTypeCondition().getTypeConditionId() == 4) {
				conditionsFinancement = conditionsType;
				ArrayList<TblXmlConditions> conditions1 = conditionsType.getTblXmlConditions();

				for (int condition1 = 0; condition1 < conditions1.size(); condition1++) {
					TblXmlConditions condition1s = conditions1.get(condition1);

					try {
						if (Integer.parseInt(condition1s.getNatureBienId()) == 2) {
							return Integer.parseInt(condition1s.getXmlConditionAgeMaxiBateau());
						}
					} catch (Exception e) {
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Linear search by condition id. It returns null for a null list, a null id or no match.
	 */
	public TblXmlProduitConditions getXmlProduitConditionById(ArrayList<TblXmlProduitConditions> arrayOfCondition, Integer id) {
		if (arrayOfCondition == null || id == null)
			return null;
		int index;
		for (index = 0; index < arrayOfCondition.size(); index++) {
			if (arrayOfCondition.get(index).getXmlProduitConditionId() == id.intValue()) {
				return arrayOfCondition.get(index);
			}
		}

		return null;
	}

	/**
	 * One engine except for type 7, where the static count applies; a null count also gives 1.
	 */
	private int getEntretienMoteurNbMoteur() {
		if (mTypeFinacement != 7) {
			return 1;
		}

		return entretienMoteurNbMoteur != null ? entretienMoteurNbMoteur.intValue() : 1;
	}

	protected boolean isPeriodValidWithEntretienMoteur(Integer duration) {
		if (duration == null) {
			return true;
		}

		// Whole years only: 36 months is valid and 30 is not. Zero is valid, and so is null
		// through the early return.
		boolean validDuration = duration % 12 == 0;
		return validDuration;
	}

	public void calculCreditAssurancePromo(double montantDuLass, int duree, double montantFraisDossierAvecAssurance) {
		int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
		// Bareme type 2 with report value 3 can still trigger the promo layouts through its counts
		// of offered months and offered insurances.
		boolean reportMoisSansInteret = typeBaremeId == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3;

		// Offered months only (type 5, or a report with months but no insurances): the first tier
		// pays ADP plus the insurance part without the loan payment. Duration 60 with 3 months
		// gives tiers of 3 and 57.
		if (typeBaremeId == 5 || (reportMoisSansInteret && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
			int nombreMoisSSinteret = mCurrentBareme.getNombreMoisOffert();

			this.arrayOfPalier = new ArrayList<Palier>();

			Palier premierPalier = new Palier();
			premierPalier.setDureePalier(nombreMoisSSinteret);
			premierPalier.setMensualitePalier(tarificationADP + montantDuLass);
			premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
			premierPalier.setMensualitePalierSsAssu(0);

			Palier second2Palier = new Palier();
			second2Palier.setDureePalier(duree - nombreMoisSSinteret);
			second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
			second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
			second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

			arrayOfPalier.add(premierPalier);
			arrayOfPalier.add(second2Palier);
		} else if (typeBaremeId == 6 || (reportMoisSansInteret && mCurrentBareme.getNombreAssurancesOffert() > 0 && mCurrentBareme.getNombreMoisOffert() == 0)) {
			int nombreAssurancesOffert = mCurrentBareme.getNombreAssurancesOffert();
			this.arrayOfPalier = new ArrayList<Palier>();

			Palier premierPalier = new Palier();
			premierPalier.setDureePalier(nombreAssurancesOffert);
			premierPalier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance);
			premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
			premierPalier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

			Palier second2Palier = new Palier();
			second2Palier.setDureePalier(duree - nombreAssurancesOffert);
			second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
			second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
			second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

			arrayOfPalier.add(premierPalier);
			arrayOfPalier.add(second2Palier);
		} else if (typeBaremeId == 8 || (reportMoisSansInteret && mCurrentBareme.getNombreAssurancesOffert() > 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
			int nombreMoisSSinteret = mCurrentBareme.getNombreMoisOffert();
			int annexe = mCurrentBareme.getNombreAssurancesOffert();

			this.arrayOfPalier = new ArrayList<Palier>();

			if (nombreMoisSSinteret == 0) {
				Palier premierPalier = new Palier();
				premierPalier.setDureePalier(annexe);
				premierPalier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance);
				premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
				premierPalier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

				Palier second2Palier = new Palier();
				second2Palier.setDureePalier(duree - annexe);
				second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
				second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
				second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

				arrayOfPalier.add(premierPalier);
				arrayOfPalier.add(second2Palier);
			} else if (nombreMoisSSinteret == 1) {
				if (annexe == 0) {
					Palier firstPalier = new Palier();
					firstPalier.setDureePalier(1);
					firstPalier.setMensualitePalier(tarificationADP + montantDuLass);
					firstPalier.setMensualitePalierAvecAssurance(firstPalier.getMensualitePalier());
					firstPalier.setMensualitePalierSsAssu(0);

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - 1);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(firstPalier);
					arrayOfPalier.add(second2Palier);
				} else if (annexe == 1) {
					Palier firstPalier = new Palier();
					firstPalier.setDureePalier(1);
					firstPalier.setMensualitePalier(tarificationADP);
					firstPalier.setMensualitePalierAvecAssurance(firstPalier.getMensualitePalier());
					firstPalier.setMensualitePalierSsAssu(0);

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - 1);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(firstPalier);
					arrayOfPalier.add(second2Palier);
				} else if (annexe >= 2) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(1);
					premierPalier.setMensualitePalier(tarificationADP);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier onePremierPalier = new Palier();
					int cas = annexe - 1;
					onePremierPalier.setDureePalier(cas);
					onePremierPalier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance);
					onePremierPalier.setMensualitePalierAvecAssurance(onePremierPalier.getMensualitePalier());
					onePremierPalier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					Palier onePremier2Palier = new Palier();
					onePremier2Palier.setDureePalier(duree - 1 - cas);
					onePremier2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					onePremier2Palier.setMensualitePalierAvecAssurance(onePremier2Palier.getMensualitePalier());
					onePremier2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					arrayOfPalier.add(onePremierPalier);
					arrayOfPalier.add(onePremier2Palier);
				}
			} else if (nombreMoisSSinteret == 2) {
				if (annexe == 0) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(2);
					premierPalier.setMensualitePalier(tarificationADP + montantDuLass);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - 2);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					arrayOfPalier.add(second2Palier);
				} else if (annexe == 1) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(1);
					premierPalier.setMensualitePalier(tarificationADP);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier seconPalier = new Palier();
					seconPalier.setDureePalier(1);
					seconPalier.setMensualitePalier(tarificationADP + montantDuLass);
					seconPalier.setMensualitePalierAvecAssurance(seconPalier.getMensualitePalier());
					seconPalier.setMensualitePalierSsAssu(0);

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - 2);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					arrayOfPalier.add(seconPalier);
					arrayOfPalier.add(second2Palier);
				} else if (annexe >= 2) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(2);
					premierPalier.setMensualitePalier(tarificationADP);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier onePremier2Palier = null;
					int cas = annexe - 2;
					// With exactly two insurances the middle tier would last 0 months, so it is
					// left out.
					if (cas > 0) {
						onePremier2Palier = new Palier();
						onePremier2Palier.setDureePalier(cas);
						onePremier2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance);
						onePremier2Palier.setMensualitePalierAvecAssurance(onePremier2Palier.getMensualitePalier());
						onePremier2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);
					}

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - 2 - cas);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					if (onePremier2Palier != null)
						arrayOfPalier.add(onePremier2Palier);
					arrayOfPalier.add(second2Palier);
				}
			} else if (nombreMoisSSinteret > 2) {
				if (annexe == 0) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(nombreMoisSSinteret);
					premierPalier.setMensualitePalier(tarificationADP + montantDuLass);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier second2Palier = new Palier();
					second2Palier.setDureePalier(duree - nombreMoisSSinteret);
					second2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					second2Palier.setMensualitePalierAvecAssurance(second2Palier.getMensualitePalier());
					second2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					arrayOfPalier.add(second2Palier);
				} else if (annexe == 1) {
					Palier premierPalier = new Palier();
					premierPalier.setDureePalier(1);
					premierPalier.setMensualitePalier(tarificationADP);
					premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
					premierPalier.setMensualitePalierSsAssu(0);

					Palier onePremierPalier = new Palier();
					int cas = nombreMoisSSinteret - 1;
					onePremierPalier.setDureePalier(cas);
					onePremierPalier.setMensualitePalier(tarificationADP + montantDuLass);
					onePremierPalier.setMensualitePalierAvecAssurance(onePremierPalier.getMensualitePalier());
					onePremierPalier.setMensualitePalierSsAssu(0);

					Palier onePremier2Palier = new Palier();
					onePremier2Palier.setDureePalier(duree - 1 - cas);
					onePremier2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
					onePremier2Palier.setMensualitePalierAvecAssurance(onePremier2Palier.getMensualitePalier());
					onePremier2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

					arrayOfPalier.add(premierPalier);
					arrayOfPalier.add(onePremierPalier);
					arrayOfPalier.add(onePremier2Palier);
				} else if (annexe >= 2) {
					// Example: 5 offered months, 2 insurances and 48 months give 2 months at ADP,
					// 3 months at ADP plus montantDuLass and 43 months in full.
					if (nombreMoisSSinteret > annexe) {
						Palier premierPalier = new Palier();
						premierPalier.setDureePalier(annexe);
						premierPalier.setMensualitePalier(tarificationADP);
						premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
						premierPalier.setMensualitePalierSsAssu(0);

						Palier onePremier2Palier = new Palier();
						int cas = nombreMoisSSinteret - annexe;
						onePremier2Palier.setDureePalier(cas);
						onePremier2Palier.setMensualitePalier(tarificationADP + montantDuLass);
						onePremier2Palier.setMensualitePalierAvecAssurance(onePremier2Palier.getMensualitePalier());
						onePremier2Palier.setMensualitePalierSsAssu(0);

						Palier a2Palier = new Palier();
						a2Palier.setDureePalier(duree - cas - annexe);
						a2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
						a2Palier.setMensualitePalierAvecAssurance(a2Palier.getMensualitePalier());
						a2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

						arrayOfPalier.add(premierPalier);
						arrayOfPalier.add(onePremier2Palier);
						arrayOfPalier.add(a2Palier);
					} else if (nombreMoisSSinteret < annexe) {
						Palier premierPalier = new Palier();
						premierPalier.setDureePalier(nombreMoisSSinteret);
						premierPalier.setMensualitePalier(tarificationADP);
						premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
						premierPalier.setMensualitePalierSsAssu(0);

						Palier onePremier2Palier = new Palier();
						int cas = annexe - nombreMoisSSinteret;
						onePremier2Palier.setDureePalier(cas);
						onePremier2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance);
						onePremier2Palier.setMensualitePalierAvecAssurance(onePremier2Palier.getMensualitePalier());
						onePremier2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

						Palier a2Palier = new Palier();
						a2Palier.setDureePalier(duree - cas - nombreMoisSSinteret);
						a2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
						a2Palier.setMensualitePalierAvecAssurance(a2Palier.getMensualitePalier());
						a2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

						arrayOfPalier.add(premierPalier);
						arrayOfPalier.add(onePremier2Palier);
						arrayOfPalier.add(a2Palier);
					} else {
						Palier premierPalier = new Palier();
						premierPalier.setDureePalier(nombreMoisSSinteret);
						premierPalier.setMensualitePalier(tarificationADP);
						premierPalier.setMensualitePalierAvecAssurance(premierPalier.getMensualitePalier());
						premierPalier.setMensualitePalierSsAssu(0);

						Palier a2Palier = new Palier();
						a2Palier.setDureePalier(duree - nombreMoisSSinteret);
						a2Palier.setMensualitePalier(tarificationADP + montantFraisDossierAvecAssurance + montantDuLass);
						a2Palier.setMensualitePalierAvecAssurance(a2Palier.getMensualitePalier());
						a2Palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

						arrayOfPalier.add(premierPalier);
						arrayOfPalier.add(a2Palier);
					}
				}
			}
		}

		// When no promo branch ran, arrayOfPalier keeps what an earlier call left in it; a single
		// full-payment tier over the whole duration is built only when that list is null or empty.
		if (arrayOfPalier == null || arrayOfPalier.size() == 0) {
			mMensualiteAvecAssurance = montantFraisDossierAvecAssurance + tarificationADP + montantDuLass;
			Palier palier = new Palier();
			palier.setDureePalier(duree);
			palier.setMensualitePalier(mMensualiteAvecAssurance);
			palier.setMensualitePalierAvecAssurance(palier.getMensualitePalier());
			palier.setMensualitePalierSsAssu(mMensualiteSansFraisDossierSansAssurance);

			arrayOfPalier = new ArrayList<Palier>();
			arrayOfPalier.add(palier);
		}
	}

	/**
	 * Returns null here; subclass screens must override it to return the Intent for the given
	 * request code before the rate button is used.
	 */
	protected Intent getIntentCGI_SGB(int x) {
		return null;
	}

	@Override
	public void onButtonOkClicked_DialogDecompteListener(String s) {
	}

	/**
	 * Hook called by calculDecompte with the penalty rate actually used, in percent.
	 */
	protected void onCalculDecompte(double penalite) {
	}

	/**
	 * Hook called after the price level changes, so a screen can recompute with the new level.
	 */
	protected void reloadAfterNiveau() {
	}

	/**
	 * Hook called after a successful transfer or deletion in the portfolio screen, with true as
	 * its argument.
	 */
	protected void reloadViews(boolean z) {
	}
}
