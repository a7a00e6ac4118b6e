/*
 * Builds many different dialogs from one DialogFragment: onCreateDialog switches on the integer
 * stored under BUNDLE_DIALOG_ID, and each case reads its own data from the same arguments Bundle
 * that newInstance attaches. Choices go back through listener interfaces that the caller registers
 * with the matching setter before the user can press a button, because many handlers call their
 * listener directly. The mechanical breakdown and engine maintenance dialogs open their picker
 * lists as separate instances of this fragment. Those pickers pass their choice back through
 * static fields and static buttons. Helpers below the switch filter transmissions, keep the amount
 * and duration fields in step with their wheels, validate the mail form and store client data in
 * shared preferences.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.orca.cgifinance.ClientSimulationActivity;
import com.android.orca.cgifinance.MonPortfeuilleDistantActivity;
import com.android.orca.cgifinance.MotherCalculActivity;
import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.SGBAffinerActivity;
import com.android.orca.cgifinance.SGBExpertActivity;
import com.android.orca.cgifinance.SGBTarifications;
import com.android.orca.cgifinance.Tarifications;
import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.GetBareme;
import com.android.orca.cgifinance.distant.GetVendeurs;
import com.android.orca.cgifinance.model.Concessionnaire;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.MarqueTarification;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.MoteurBateau;
import com.android.orca.cgifinance.model.Puissance;
import com.android.orca.cgifinance.model.RefMarque;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.Simulation;
import com.android.orca.cgifinance.model.Site;
import com.android.orca.cgifinance.model.TblSimulationInfoClients;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.TextUtilities;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance shows one dialog, chosen by its arguments. When the framework recreates the
 * fragment it restores the same Bundle, so onCreateDialog builds the same kind of dialog again,
 * although listeners set through the setters are not part of the Bundle.
 */
public class MyDialogFragment extends DialogFragment {

	/**
	 * Dialog identifiers stored under BUNDLE_DIALOG_ID. onCreateDialog uses them as switch case
	 * labels, so every value must stay distinct. Two constants with the same value would stop the
	 * switch from compiling, and the value 0 is left unused so a missing id reaches the default
	 * branch.
	 */
	public static final int SYNCHRO_DIALOG = 120;
	public static final int PROGRESS_DIALOGUE = 110;
	public static final int CHAMP_INVALID_DIALOG = 140;
	public static final int DEMAT_CLIENT_DIALOG = 485;
	public static final int ALERT_DIALOG = 150;
	public static final int ENTRETIEN_MOTEUR_PERIOD_VALIDATION_ALERT_DIALOG = 151;
	public static final int SEND_SIMULATION_DIALOG = 130;
	public static final int MARQUE_LOA_BALLON_DIALOGUE = 420;
	public static final int MOTEUR_LOA_BALLON_DIALOGUE = 430;
	public static final int PUISSANCE_LOA_BALLON_DIALOGUE = 440;
	public static final int SIMULATION_DIALOGUE = 400;
	public static final int DATE_PICKER_DIALOG = 455;
	public static final int LOA_BALLON_DIALOG = 450;
	public static final int LIST_SECTEUR_DIALOG = 451;
	public static final int LIST_CREATEUR_DIALOG = 452;
	public static final int LIST_TYPOLOGY_DIALOG = 453;
	public static final int LIST_CONCESS_DIALOG = 454;
	public static final int UPDATE_AVAILABLE_FROM_ACTIVITY = 470;
	public static final int CREDIT_BO_PANNE_MECANIQUE = 480;
	public static final int EXPERT_PANNE_MECANIQUE_INFO_MSG = 484;
	public static final int NB_MOTEUR_LIST = 486;
	public static final int NB_MOTEUR_ENTRETIEN_MOTEUR_LIST = 488;
	public static final int AUTH_ERROR_DIALOG = 460;
	public static final int TRANSMISSION_TYPE_LIST = 483;

	public static final int REINITIALISER_PWD_DIALOG = 170;
	public static final int MARQUE_DIALOGUE = 180;
	public static final int MARQUE_INVALID_DIALOG = 160;
	public static final int DATE_CONSTRUCTION = 190;
	public static final int ASSURANCE_PANNE_CONFIG = 482;
	public static final int ASSURANCE_ENTRETIEN_MOTEUR_DIALOG = 487;

	public static final int LOCASSURANCE_LOA = 200;
	public static final int DIALOG_WHEELVIEW_NAVIGATION = 210;
	public static final int DIALOG_WHEELVIEW_LIVRAISON = 220;
	public static final int DECOMPTE = 230;
	public static final int DIALOG_WHEELVIEW_LIST_VENDEUR = 250;
	public static final int MENSUELLE_DIALOGUE = 260;
	public static final int DATE_LIVRAISON = 270;
	public static final int OPTION_DIALOGUE = 280;
	public static final int BAREME_PROMO = 290;
	public static final int LIST_MESSAGE = 330;
	public static final int DIALOG_WHEELVIEW_LIST_SITE = 340;
	public static final int SEND_MAIL_GP = 350;
	public static final int UPDATE_AVAILABLE = 360;
	public static final int DIALOG_DONNEE_CLIENT = 370;
	public static final int DIALOG_NEXT_SEND_MESSAGE = 380;
	public static final int DIALOG_CNIL = 390;
	public static final int DIALOG_VERSION = 410;
	public static final int SEND_MAIL = 240;
	public static final int DATE_FIN_PALIER = 300;
	public static final int MONTANT = 310;
	public static final int MONTANT2 = 320;

	/**
	 * Bundle keys under which callers put the data each dialog reads. Several dialogs share a key:
	 * DIALOG_TITLE and ALERT_DIALOG_MSG serve all the plain alert variants, and ARRAY_MARQUE
	 * carries the brand, engine and power lists. The stored key is the string value, so callers
	 * must use these constants rather than retype the text.
	 */
	public static final String ALERT_DIALOG_MSG = "PROGRESS_DIALOG_MSG";
	public static final String BUNDLE_DIALOG_ID = "BUNDLE_ID";
	public static final String DIALOG_TITLE = "DIALOG_TITLE";
	public static final String SITE_NOM_COMMENRCIAL = "SITE_NOM_COMMENRCIAL";
	public static final String ALL_VENDEUR = "ALL_VENDEUR";
	public static final String SORT_NOM = "SORT_NOM";
	public static final String PERIODICITE = "PERIODICITE";
	public static final String SELECTED_DATE = "SELECTED_DATE";
	public static final String SELECTED_POSITION = "SELECTED_POSITION";
	public static final String MONTANT_EMPRUNTE = "MONTANT_EMPRUNTE";
	public static final String MENSUALITE = "MENSUALITE";
	public static final String DUREE_SIMULATION = "DUREE_SIMULATION";
	public static final String DIALOG_PROPRIETAIRE = "DIALOG_PROPRIETAIRE";
	public static final String PRESTATION_PRODUCT = "PRESTATION_PRODUCT";
	public static final String SERENITE_SHARED_VALUES = "SERENITE_SHARED_VALUES";

	public static final String PRESTATION_CONDITIONS = "PRESTATION_CONDITIONS";

	public static final String PANNE_MAX_PUISSANCE = "PANNE_MAX_PUISSANCE";
	public static final String BAREME_LIST = "BAREME_LIST";
	public static final String MARCHE_ID = "MARCHE_ID";
	public static final String MESSAGE_FILTRED = "MESSAGE_FILTRED";
	public static final String CONCESS_LIST = "LIST_OF_CONCESS";
	public static final String DIALOG_TELEPHONE = "DIALOG_TELEPHONE";
	public static final String DIALOG_PRENOM = "DIALOG_PRENOM";
	public static final String DIALOG_NOM = "DIALOG_NOM";
	public static final String DIALOG_EMAIL2 = "DIALOG_EMAIL2";
	public static final String DIALOG_EMAIL1 = "DIALOG_EMAIL1";
	public static final String OBLIGATOIRE = "OBLIGATOIRE";
	public static final String DEMAT_CLIENT_MESSAGE = "DEMAT_CLIENT_MESSAGE";
	public static final String NB_MOTEUR_LIST_ARG = "NB_MOTEUR_LIST_ARG";
	public static final String ARRAY_MARQUE = "ARRAY_MARQUE";
	public static final String ID_BUTTON = "ID_BUTTON";
	public static final String BUTTON_YES = "BUTTON_YES";
	public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
	public static final String BUTTON_NO = "BUTTON_NO";
	public static final String MESSAGE = "MESSAGE";
	public static final String DIALOG_DATA = "DIALOG_DATA";
	public static final String FONCTION_ID = "FONCTION_ID";
	public static final String DIALOG_COMMENTAIRE = "DIALOG_COMMENTAIRE";

	public static final String ASC = "asc";
	/**
	 * Static because the engine-count picker runs in another instance of this fragment. Its OK
	 * handler writes the count here, where the breakdown configuration dialog that opened it reads
	 * it on save.
	 */
	private static Integer panneMecaniqueSelectedNbMoteur;
	/**
	 * Engine count for the maintenance dialog. It is static for the same reason as the breakdown
	 * count, and it is set from the first list entry whenever ASSURANCE_ENTRETIEN_MOTEUR_DIALOG is
	 * built.
	 */
	private static Integer entretienMoteurSelectedNbMoteur;

	/**
	 * Every transmission condition passed to the breakdown dialog. It is refilled each time that
	 * dialog is built, and each filter pass reads from it, so filtering never loses entries that a
	 * later engine count or power would accept.
	 */
	private static final ArrayList<TblXmlProduitConditions> allPanneMecaniqueTransmissionList = new ArrayList<>();
	/**
	 * Subset of the full list that matches the current engine count and power.
	 * filterTransmissionsMoteur rebuilds it, and the transmission picker receives it as its
	 * argument. When it is empty, the transmission button returns without opening anything.
	 */
	private static final ArrayList<TblXmlProduitConditions> panneMecaniqueTransmissionList = new ArrayList<>();

	/**
	 * Static so that dissmissDialog can close the progress dialog without a reference to the
	 * fragment. Only the dialog from the most recent PROGRESS_DIALOGUE build is kept here.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Button of the breakdown configuration dialog. It is static so that the transmission picker,
	 * running in a separate fragment instance, can relabel it through updateSelectedTranmission.
	 */
	private static Button transmissionButton;

	/**
	 * Chosen transmission. It is null until the user picks one, and every filter pass sets it back
	 * to null. The save handler refuses to continue while it is null.
	 */
	private static TblXmlProduitConditions panneMecaniqueSelectedTransmission;
	/**
	 * Engine-count button of the breakdown dialog, static so the count picker can show its choice
	 * through updateSelectedNbMoteur.
	 */
	private static Button nbMoteurButton;
	/**
	 * Engine-count button of the maintenance dialog, static for the same reason and updated by
	 * updateEntretienMoteurSelectedNbMoteur.
	 */
	private static Button entretienMoteurNbMoteurButton;

	/**
	 * Label last reached on the wheel in the seller, navigation, delivery and site lists. It stays
	 * null until the wheel's change listener fires. The wheel-list OK handler falls back to the
	 * current item while it is still null.
	 */
	private String mSelectedLivraison;
	private MyDialogSynchroFragmentListener mListener;
	/**
	 * Selected label. It starts as "Autre" so that the brand dialog treats an untouched wheel,
	 * which sits on the inserted "Autre" entry, as a typed brand. The decompte, engine and power
	 * dialogs reuse the field for their own selection.
	 */
	private String mSelectedMarque = "Autre";
	/**
	 * Brand id sent with the brand dialogs. It stays -1 until the brand wheel moves. BAREME_PROMO
	 * reuses it as a plain wheel index starting at 0.
	 */
	private int mSelectedMarqueId = -1;
	/**
	 * Shared by several dialogs with different meanings. In the month/year dialogs it holds a
	 * month from 1 to 12. In MENSUELLE_DIALOGUE it holds a wheel index. In MONTANT2 it holds the
	 * SELECTED_POSITION argument, which is passed back unchanged.
	 */
	private int mSelectedMonth;
	/**
	 * Year kept as text, matching the entries of the year wheels. The date dialogs compare it with
	 * those entries or parse it with Integer.parseInt.
	 */
	private String mSelectedYear;
	private DialogDatePickerListener mDialogDateListener;
	private MyAlertDialogFragmentListener mAlertListener;
	private DialogMarqueListener mDialogMarqueListener;
	private DialogDateConstructionListener mDialogDateConstructionListener;
	private DialogLocassuranceLoaListener mDialogLocassuranceLoaListener;
	private DialogWheelViewListener mDialogWheelViewListener;
	private DialogDecompteListener mDialogDecompteListener;
	private DialogSendMailListener mDialogSendMailListener;
	private DialogOptionListener mDialogOptionListener;
	private DialogBaremePromoListener mDialogBaremePromoListener;
	private DialogMensuelleListener mDialogMensuelleListener;
	private DialogDateFinPalierListener mDialogDateFinPalierListener;
	private DialogMontantListener mDialogMontantListener;
	private DialogSecteurListener mDialogSecteurListener;
	private DialogCreateurListener mDialogCreatorListener;
	private DialogTypologyListener mDialogTypologyListener;
	private DialogConcessionaireListener mDialogConcessListener;
	private DialogSimulationListener mDialogSimulationListener;
	private DialogLoaBallonListener mDialogLoaBallonListener;
	private DialogCreditBOPanneMecaniqueListener dialogCreditBOPanneMecaniqueListener;
	private DialogListMessageListener mDialogListMessageListener;
	private DialogAlertUpdateListener mAlertUpdateListener;
	private DialogSendMailGpListener mDialogSendMailGpListener;
	private DialogNextSendMailListener mDialogNextSendMailListener;
	private MyDialogPwdFragmentListener mMyDialogPwdFragmentListener;
	/**
	 * Amount field of MONTANT2. It is kept as a field because mOnFocusChangeListener,
	 * mOnEditorActionListener and fillMensualite reach it outside the case that creates it.
	 */
	private EditText mEtMensualite;
	/**
	 * Duration field of DATE_FIN_PALIER. It is a field for the same reason: fillDuree and the
	 * focus listener read and rewrite it.
	 */
	private EditText mEtDuree;
	/**
	 * Database adapter for SEND_MAIL_GP. Only setDialogSendMailGpListener sets it. It is read when
	 * the running activity is not a ClientSimulationActivity.
	 */
	private MySimulationDBAdapter mDbhelper;
	/**
	 * Request whose first client record prefills SEND_MAIL_GP when the running activity is a
	 * ClientSimulationActivity. It is also set only through setDialogSendMailGpListener.
	 */
	private DemandeIntervention simulation;
	/**
	 * Wheel position reported by the simulation, message, tier end date and amount dialogs. It
	 * starts at 0 in a new instance, so pressing OK without scrolling reports the first entry.
	 */
	private int mSelectedPosition;
	private double mMontantEmprunte;
	/**
	 * True while client data is not to be stored. Each tap on a save-data button flips it and
	 * swaps the icon. saveClient runs from the send paths only when it is false.
	 */
	private boolean mNotSave = true;
	/**
	 * Wheel of MONTANT2, kept as a field so that fillMensualite can move it when a typed amount is
	 * applied. LIST_MESSAGE also stores its wheel here.
	 */
	private WheelView dialogMontantWheel;
	private DialogAssurancePanneConfigListener dialogAssurancePanneConfigListener;
	private DialogTransmissionTypeList dialogTransmissionTypeList;
	private DialogAssuranceEntretienMoteurConfigListener dialogAssuranceEntretienMoteurConfigListener;
	private EntretienMoteurPeriodValidationPopupListener entretienMoteurPeriodValidationPopupListener;

	/**
	 * Seller shown on the send-mail form. It starts as the logged-in user. It is then replaced by
	 * the simulation's owner when one is found, or by a delegated seller stored in preferences.
	 */
	private User user;

	/**
	 * Receives the update dialogs' button press. The message is the one from the arguments for
	 * UPDATE_AVAILABLE and null for UPDATE_AVAILABLE_FROM_ACTIVITY, which is built from plain
	 * text.
	 */
	public interface DialogAlertUpdateListener {

		void onButtonOkAlertUpdateClicked(Message message);

		void onButtonCancelAlertUpdateClicked();

	}

	/**
	 * Save passes the product and the engine count parsed from the chosen list entry. Cancel
	 * passes only the product's code.
	 */
	public interface DialogAssuranceEntretienMoteurConfigListener {

		void onButtonOkClicked_DialogAssuranceEntretienMoteurConfigListener(TblXmlProduit produit, int nbMoteur);

		void onButtonCancelClicked_DialogAssuranceEntretienMoteurConfigListener(String code);
	}

	/**
	 * Save calls this only after three checks pass: the power field is not empty, power times
	 * engine count is within the maximum, and a transmission is chosen.
	 */
	public interface DialogAssurancePanneConfigListener {

		void onButtonOkClicked_DialogAssurancePanneConfigListener(TblXmlProduit produit,
																  TblXmlProduitConditions transmission, int nbMoteur, int puissance);

		void onButtonCancelClicked_DialogAssurancePanneConfigListener(String code);
	}

	public interface DialogTransmissionTypeList {

		void onButtonOkClicked_DialogListTransmission();
	}

	public interface EntretienMoteurPeriodValidationPopupListener {

		void onPeriodValidationButtonOkAlertClicked();

		void onPeriodValidationButtonCancelAlertClicked();
	}

	public void setDialogNextSendMailListener(DialogNextSendMailListener mDialogNextSendMailListener) {
		this.mDialogNextSendMailListener = mDialogNextSendMailListener;
	}

	public void setDialogAlertUpdateListener(DialogAlertUpdateListener mAlertUpdateListener) {
		this.mAlertUpdateListener = mAlertUpdateListener;
	}

	/**
	 * Also supplies the database adapter and the request that SEND_MAIL_GP reads to prefill the
	 * client fields. It therefore has to be called before the dialog is created, not only before
	 * the OK press.
	 */
	public void setDialogSendMailGpListener(MySimulationDBAdapter dbHelper,
											DialogSendMailGpListener mDialogSendMailGpListener, DemandeIntervention simulation) {
		this.mDialogSendMailGpListener = mDialogSendMailGpListener;
		mDbhelper = dbHelper;
		this.simulation = simulation;
	}

	public void setDialogMensuelleListener(DialogMensuelleListener mDialogMensuelleListener) {
		this.mDialogMensuelleListener = mDialogMensuelleListener;
	}

	public void setMyDialogSynchroFragmentListener(MyDialogSynchroFragmentListener mListener) {
		this.mListener = mListener;
	}

	public void setMyAlertDialogFragmentListener(MyAlertDialogFragmentListener mAlertListener) {
		this.mAlertListener = mAlertListener;
	}

	public void setEntretienMoteurPeriodValidationPopupListener(EntretienMoteurPeriodValidationPopupListener entretienMoteurPeriodValidationPopupListener) {
		this.entretienMoteurPeriodValidationPopupListener = entretienMoteurPeriodValidationPopupListener;
	}

	/**
	 * One listener serves MARQUE_DIALOGUE and the three LOA balloon lists. The first callback
	 * argument is the dialog id, which tells the sources apart.
	 */
	public void setDialogMarqueListener(DialogMarqueListener mDialogMarqueListener) {
		this.mDialogMarqueListener = mDialogMarqueListener;
	}

	public void setDialogSecteurListener(DialogSecteurListener mDialogSecteurListener) {
		this.mDialogSecteurListener = mDialogSecteurListener;
	}

	public void setmDialogCreatorListener(DialogCreateurListener mDialogCreatorListener) {
		this.mDialogCreatorListener = mDialogCreatorListener;
	}

	public void setmDialogTypologyListener(DialogTypologyListener mDialogTypologyListener) {
		this.mDialogTypologyListener = mDialogTypologyListener;
	}

	public void setmDialogConcessionaireListener(DialogConcessionaireListener mDialogConcessListener) {
		this.mDialogConcessListener = mDialogConcessListener;
	}

	public void setmDialogDateListener(DialogDatePickerListener mDialogDateListener) {
		this.mDialogDateListener = mDialogDateListener;
	}

	public void setDialogLoaBallonListener(DialogLoaBallonListener mDialogLoaBallonListener) {
		this.mDialogLoaBallonListener = mDialogLoaBallonListener;
	}

	public void setDialogCreditBOPanneMecaniqueListener(DialogCreditBOPanneMecaniqueListener dialogCreditBOPanneMecaniqueListener) {
		this.dialogCreditBOPanneMecaniqueListener = dialogCreditBOPanneMecaniqueListener;
	}

	public void setDialogSimulationListener(DialogSimulationListener mDialogSimulationListener) {
		this.mDialogSimulationListener = mDialogSimulationListener;
	}

	public void setDialogDateConstructionListener(DialogDateConstructionListener mDialogDateConstructionListener) {
		this.mDialogDateConstructionListener = mDialogDateConstructionListener;
	}

	public void setDialogLocassuranceLoaListener(DialogLocassuranceLoaListener mDialogLocassuranceLoaListener) {
		this.mDialogLocassuranceLoaListener = mDialogLocassuranceLoaListener;
	}

	/**
	 * Serves the seller, navigation, delivery and site wheels. Each passes its own dialog id with
	 * the chosen label, so one implementation can handle all four.
	 */
	public void setDialogWheelViewListener(DialogWheelViewListener mDialogWheelViewListener) {
		this.mDialogWheelViewListener = mDialogWheelViewListener;
	}

	public void setDialogDecompteListener(DialogDecompteListener mDialogDecompteListener) {
		this.mDialogDecompteListener = mDialogDecompteListener;
	}

	public void setDialogSendMailListener(DialogSendMailListener mDialogSendMailListener) {
		this.mDialogSendMailListener = mDialogSendMailListener;

	}

	public void setDialogOptionListener(DialogOptionListener mDialogOptionListener) {
		this.mDialogOptionListener = mDialogOptionListener;

	}

	public void setDialogBaremPromoListener(DialogBaremePromoListener mDialogBaremePromoListener) {

		this.mDialogBaremePromoListener = mDialogBaremePromoListener;
	}

	public void setDialogAssurancePanneConfigListener(DialogAssurancePanneConfigListener dialogAssurancePanneConfigListener) {
		this.dialogAssurancePanneConfigListener = dialogAssurancePanneConfigListener;
	}

	public void setDialogListTransmissionListener(DialogTransmissionTypeList dialogTransmissionTypeList) {
		this.dialogTransmissionTypeList = dialogTransmissionTypeList;
	}

	public void setDialogDateFinPalierListener(DialogDateFinPalierListener mDialogDateFinPalierListener) {
		this.mDialogDateFinPalierListener = mDialogDateFinPalierListener;
	}

	public void setDialogMontantListener(DialogMontantListener mDialogMontantListener) {
		this.mDialogMontantListener = mDialogMontantListener;
	}

	public void setDialogPwdListener(MyDialogPwdFragmentListener mMyDialogPwdFragmentListener) {
		this.mMyDialogPwdFragmentListener = mMyDialogPwdFragmentListener;
	}

	public void setDialogListMessageListener(DialogListMessageListener mDialogListMessageListener) {
		this.mDialogListMessageListener = mDialogListMessageListener;
	}

	public void setDialogAssuranceEntretienMoteurConfigListener(DialogAssuranceEntretienMoteurConfigListener dialogAssuranceEntretienMoteurConfigListener) {
		this.dialogAssuranceEntretienMoteurConfigListener = dialogAssuranceEntretienMoteurConfigListener;
	}

	/**
	 * The Bundle must hold BUNDLE_DIALOG_ID. Without it, getInt returns 0, which matches no case,
	 * so the plain Dialog of DialogFragment is shown instead.
	 */
	public static MyDialogFragment newInstance(Bundle bundle) {
		MyDialogFragment fragment = new MyDialogFragment();

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Closes the dialog kept by the most recent PROGRESS_DIALOGUE build, so it needs that dialog
	 * to have been created first.
	 */
	public static void dissmissDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Shows the transmission label on the configuration button, or "-" when passed null, and
	 * records it as the selection that the save handler checks.
	 */
	private void updateSelectedTranmission(TblXmlProduitConditions transmission) {
		transmissionButton.setText(transmission != null ? transmission.getXmlProduitConditionLibelle() : "-");
		panneMecaniqueSelectedTransmission = transmission;
	}

	/**
	 * Any text that Integer.parseInt rejects is stored as power 0. That covers empty text and
	 * decimals: "" and "12.5" both give 0, while "150" gives 150.
	 */
	private void updateSelectedPuissance(String puissance) {
		int result = 0;

		try {
			result = Integer.parseInt(puissance);
		} catch (Exception ex) {
			result = 0;
		}

		panneMecaniqueSelectedPuissance = result;
	}

	private static int transmissionIndex;

	/**
	 * Power typed in the breakdown dialog. Like the other breakdown state it is static, and it is
	 * 0 whenever the text is not an integer.
	 */
	private static Integer panneMecaniqueSelectedPuissance;

	/**
	 * The entry must be an integer string, because Integer.parseInt throws otherwise. The resource
	 * list and the picker both pass list entries, so their contents must keep that form.
	 */
	private void updateSelectedNbMoteur(String value) {
		panneMecaniqueSelectedNbMoteur = Integer.parseInt(value);
		nbMoteurButton.setText(value);
	}

	/**
	 * The check multiplies per-engine power by the engine count and compares the result with max,
	 * equality included. For example, 150 with 2 engines against a max of 300 gives 300 and
	 * passes, while 160 gives 320 and fails. Text that does not parse counts as 0 and passes, so
	 * the empty-field check in the save handler must run first.
	 */
	private boolean isValidPanneMecaniquePuissance(String puissance, Integer nbMoteur, double max) {
		double resultat = 0;

		try {
			resultat = Double.parseDouble(puissance) * nbMoteur;
		} catch (Exception e) {
			resultat = 0;
		}

		return (resultat <= max);
	}

	/**
	 * Each case builds its own views and listeners and returns the dialog. State that must outlive
	 * the case's local variables is kept in the fields above, and that is why several cases
	 * overwrite the same fields.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Opened once for all cases. Several cases parse values from this file: the stored login
		// response, the seller list and the rate list.
		SharedPreferences settings = getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

		int dialogId = getArguments().getInt(BUNDLE_DIALOG_ID);
		switch (dialogId) {
			// Four fixed-choice lists share the brand layout, and only the concession list shows
			// the search field. OK reports the wheel index, not the text, so each listener must
			// index an array in the same order.
			case LIST_SECTEUR_DIALOG:
			case LIST_CREATEUR_DIALOG:
			case LIST_TYPOLOGY_DIALOG:
			case LIST_CONCESS_DIALOG: {
				Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_marque);
				EditText editText = (EditText) dialog.findViewById(R.id.et_marque);
				editText.setVisibility(View.GONE);

				String[] stockArr = null;
				String title = null;

				// Copied into a final local so that the anonymous click listener can switch on it.
				final int id = dialogId;

				switch (id) {

					case LIST_SECTEUR_DIALOG:
						title = getActivity().getString(R.string.secteur);
						stockArr = getActivity().getResources().getStringArray(R.array.secteur_lists);
						break;

					case LIST_CREATEUR_DIALOG:
						title = getActivity().getString(R.string.createur);
						// A function id of 3 gets the full creator list, and any other id gets the
						// seller variant. The listener receives only the index, so it must know
						// which array was shown.
						if (getArguments().getInt(FONCTION_ID) != 3)
							stockArr = getActivity().getResources().getStringArray(R.array.createur_lists_vendeur);
						else
							stockArr = getActivity().getResources().getStringArray(R.array.createur_lists);
						break;

					case LIST_TYPOLOGY_DIALOG:
						title = getActivity().getString(R.string.typology);
						stockArr = getActivity().getResources().getStringArray(R.array.typology_list);
						break;

					case LIST_CONCESS_DIALOG:
						editText.setVisibility(View.VISIBLE);
						editText.setHint(getActivity().getString(R.string.concessionaire));
						editText.clearFocus();
						title = getActivity().getString(R.string.concessionaire);
						// The concession labels fill the wheel in list order, so index i on OK
						// corresponds to entry i of the list the caller passed.
						ArrayList<Concessionnaire> concess = (ArrayList<Concessionnaire>) getArguments().getSerializable(
								CONCESS_LIST);
						stockArr = new String[concess.size()];
						for (int i = 0; i < stockArr.length; i++) {
							stockArr[i] = concess.get(i).getLibelle();
						}
						break;
				}

				TextView textView = (TextView) dialog.findViewById(R.id.title_dialog);
				textView.setText(title);

				final WheelView wheelView = (WheelView) dialog.findViewById(R.id.list_marque);
				final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

				// The button style follows the static market id held by
				// MonPortfeuilleDistantActivity. A value of 2 selects the alternate button
				// drawable.
				if (MonPortfeuilleDistantActivity.mMarcheIDPortefeuille == 2)
					btnOk.setBackgroundResource(R.drawable.btn_sgb_background);
				else
					btnOk.setBackgroundResource(R.drawable.btn_cgi_background);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (id) {
							case LIST_SECTEUR_DIALOG:
								mDialogSecteurListener.onButtonOkClicked_DialogSecteur(wheelView.getCurrentItem());
								break;

							case LIST_CREATEUR_DIALOG:
								mDialogCreatorListener.onButtonOkClicked_DialogCreator(wheelView.getCurrentItem());
								break;

							case LIST_TYPOLOGY_DIALOG:
								mDialogTypologyListener.onButtonOkClicked_DialogTypology(wheelView.getCurrentItem());
								break;

							case LIST_CONCESS_DIALOG:
								mDialogConcessListener.onButtonOkClicked_DialogConcess(wheelView.getCurrentItem());
								break;
						}

						dialog.dismiss();
					}
				});

				wheelView.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), stockArr));
				wheelView.setCurrentItem(0);
				// Final copy of the shown labels so the search watcher searches exactly what the
				// wheel displays.
				final String[] itemArrays = stockArr;
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Moves the wheel to the first label that starts with the typed text,
						// ignoring case. Typing "ma" over {"Auto", "Mali", "Marine"} lands on
						// index 1. Clearing the field goes back to index 0.
						if (s.length() > 0) {
							String search = s.toString().toLowerCase();
							int i = 0;
							for (i = 0; i < itemArrays.length; i++)
								if (itemArrays[i].toLowerCase().startsWith(search)) {
									break;
								}
							// no match: back to the first item
							if (i == itemArrays.length)
								i = 0;

							wheelView.setCurrentItem(i);
						} else
							wheelView.setCurrentItem(0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				return dialog;
			}
			// Date picker limited to the range from 14 months ago up to now. SELECTED_DATE must
			// hold a java.util.Date, because its value is handed to Calendar.setTime.
			case DATE_PICKER_DIALOG: {
				final Dialog datePickerDialog = new Dialog(getActivity());
				datePickerDialog.setContentView(R.layout.dialog_date_picker);
				final DatePicker datePicker = (DatePicker) datePickerDialog.findViewById(R.id.datePicker);
				Button bntOk = (Button) datePickerDialog.findViewById(R.id.btn_ok);
				if (MonPortfeuilleDistantActivity.mMarcheIDPortefeuille == 2)
					bntOk.setBackgroundResource(R.drawable.btn_sgb_background);
				else
					bntOk.setBackgroundResource(R.drawable.btn_cgi_background);
				Calendar minTime = Calendar.getInstance();
				Calendar maxTime = Calendar.getInstance();
				// Calendar.add rolls the year back when needed. In February, for example, 14
				// months back lands in December two years earlier.
				minTime.add(Calendar.MONTH, -14);
				datePicker.setMinDate(minTime.getTime().getTime());
				datePicker.setMaxDate(maxTime.getTime().getTime());

				java.util.Date da = (Date) getArguments().getSerializable(SELECTED_DATE);
				Calendar calIsoDate = Calendar.getInstance();
				calIsoDate.setTime(da);
				datePicker.updateDate(calIsoDate.get(Calendar.YEAR), calIsoDate.get(Calendar.MONTH),
						calIsoDate.get(Calendar.DAY_OF_MONTH));

				bntOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Calendar.getInstance starts at the current time, and set(year, month,
						// day) leaves the hour fields alone. The returned Date is therefore the
						// chosen day at the current time of day.
						Calendar calendar = Calendar.getInstance();

						@SuppressWarnings("deprecation")
						int year = datePicker.getYear();
						@SuppressWarnings("deprecation")
						int month = datePicker.getMonth();
						@SuppressWarnings("deprecation")
						int day = datePicker.getDayOfMonth();

						calendar.set(year, month, day);

						mDialogDateListener.onButtonOkClicked_DialogDatePicker(calendar.getTime());
						datePickerDialog.dismiss();
					}
				});

				return datePickerDialog;
			}
			// Fragment-level setCancelable(false) stops back presses and outside taps from closing
			// this dialog, so OK, which notifies the listener, is the only way out.
			case LOA_BALLON_DIALOG: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.loa_ballon)).setMessage(getString(R.string.loa_ballon_message))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialogLoaBallonListener.onButtonOkClicked_DialogLoaBallon();

								dialog.dismiss();
							}
						});

				setCancelable(false);
				return builder.create();
			}
			// Same pattern as the LOA balloon notice: not cancelable, and OK must reach the
			// registered listener before the dialog closes.
			case CREDIT_BO_PANNE_MECANIQUE: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.credit_bo_panne_title))
						.setMessage(getString(R.string.credit_bo_panne))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogCreditBOPanneMecaniqueListener.onButtonOkClicked_DialogCreditBoPanneMecanique();

								dialog.dismiss();
							}
						});

				setCancelable(false);
				return builder.create();
			}
			// Information only: OK closes the dialog without calling any listener.
			case EXPERT_PANNE_MECANIQUE_INFO_MSG: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.attention))
						.setMessage(getString(R.string.expert_panne_info_message))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				setCancelable(false);
				return builder.create();
			}
			// Breakdown cover configuration: engine count, power and transmission. The offered
			// transmissions depend on the count and the power, so any change to either reruns
			// filterTransmissionsMoteur. That also clears the chosen transmission.
			case ASSURANCE_PANNE_CONFIG: {

				final Dialog assurancePanneDialog = new Dialog(getActivity());

				ArrayList<TblXmlProduitConditions> prestationConditions = (ArrayList<TblXmlProduitConditions>) getArguments()
						.getSerializable(PRESTATION_CONDITIONS);

				// Cleared before filling because the list is static, and it would otherwise still
				// hold conditions from an earlier configuration dialog.
				allPanneMecaniqueTransmissionList.clear();
				allPanneMecaniqueTransmissionList.addAll(prestationConditions);

				final TblXmlProduit prestationProduct = (TblXmlProduit) getArguments().getSerializable(PRESTATION_PRODUCT);
				final SelectedSerenitePrestationValues serenitePrestationValues = (SelectedSerenitePrestationValues) getArguments()
						.getSerializable(SERENITE_SHARED_VALUES);
				// Stored in the bundle as an int and widened to double for the check. A missing
				// key gives 0, which makes every positive total fail.
				final double max = getArguments().getInt(PANNE_MAX_PUISSANCE);

				assurancePanneDialog.setContentView(R.layout.panne_mecanique_config_layout);
				assurancePanneDialog.setCanceledOnTouchOutside(false);

				final EditText puissanceEditext = (EditText) assurancePanneDialog.findViewById(R.id.puissanceEditext);

				transmissionButton = (Button) assurancePanneDialog.findViewById(R.id.transmissionTypeButton);

				nbMoteurButton = (Button) assurancePanneDialog.findViewById(R.id.nbMoteurButton);

				((TextView) assurancePanneDialog.findViewById(R.id.title)).setText(prestationProduct.getXmlProduitLibelle());

				// Engine-count choices from resources. The first entry is the default, and the
				// array is also passed to the count picker.
				final String[] nbMoteurArrayList = getResources().getStringArray(R.array.serenite_moteur_nb_moteur_list);

				// Defaults come first: the first engine count, and the power parsed from the
				// field, which is 0 while the field is empty. Stored values for the prestation
				// then override both.
				updateSelectedNbMoteur(nbMoteurArrayList[0]);

				updateSelectedPuissance(puissanceEditext.getText().toString());

				// values already chosen for this prestation are locked
				if (serenitePrestationValues.containsValues()) {
					updateSelectedPuissance(String.valueOf(serenitePrestationValues.getPuissance()));
					puissanceEditext.setText(String.valueOf(panneMecaniqueSelectedPuissance));
					puissanceEditext.setEnabled(false);
					updateSelectedNbMoteur(String.valueOf(serenitePrestationValues.getNbMoteur()));
					nbMoteurButton.setEnabled(false);
				}

				// The first filter pass gives the transmission picker entries before the user
				// edits anything.
				if (!allPanneMecaniqueTransmissionList.isEmpty()) {
					filterTransmissionsMoteur(allPanneMecaniqueTransmissionList, panneMecaniqueSelectedNbMoteur,
							panneMecaniqueSelectedPuissance);
				}

				// Refilters on every keystroke. Typing "1", "15", "150" filters three times and
				// clears the chosen transmission each time, so the user has to pick the
				// transmission again after any change of power.
				puissanceEditext.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						updateSelectedPuissance(s.toString());

						filterTransmissionsMoteur(allPanneMecaniqueTransmissionList, panneMecaniqueSelectedNbMoteur,
								panneMecaniqueSelectedPuissance);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// Gaining focus empties the field. That empty text fires the watcher, which sets
				// the power to 0. Losing focus reads the field again and refilters.
				puissanceEditext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							puissanceEditext.setText("");
						} else {
							updateSelectedPuissance(((EditText) v).getText().toString());

							filterTransmissionsMoteur(allPanneMecaniqueTransmissionList, panneMecaniqueSelectedNbMoteur,
									panneMecaniqueSelectedPuissance);
						}
					}
				});

				// The keyboard's done action hides the keyboard and applies the power the same way
				// as losing focus. Returning true consumes the action.
				puissanceEditext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							v.clearFocus();
							InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

							updateSelectedPuissance(puissanceEditext.getText().toString());

							filterTransmissionsMoteur(allPanneMecaniqueTransmissionList, panneMecaniqueSelectedNbMoteur,
									panneMecaniqueSelectedPuissance);

							return true;
						}
						return false;
					}
				});

				// Checks run in a fixed order: power present, total within the maximum,
				// transmission chosen. The first failure shows a toast and returns, leaving the
				// dialog open.
				assurancePanneDialog.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (puissanceEditext.getText().length() == 0) {
							Toast.makeText(getActivity(), getString(R.string.puissance_not_valid), Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (!isValidPanneMecaniquePuissance(puissanceEditext.getText().toString(),
								panneMecaniqueSelectedNbMoteur, max)) {
							// The maximum is cast to int for the message, so 300.0 is shown as
							// 300.
							Toast.makeText(getActivity(), getString(R.string.puissance_greater_than_max, String.valueOf((int) max)),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (panneMecaniqueSelectedTransmission == null) {
							Toast.makeText(getActivity(), getString(R.string.type_transmission_not_valid), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// Parses the field once more, so the power sent is the field's final text
						// even if no listener ran after the last edit.
						updateSelectedPuissance(puissanceEditext.getText().toString());

						dialogAssurancePanneConfigListener.onButtonOkClicked_DialogAssurancePanneConfigListener(prestationProduct,
								panneMecaniqueSelectedTransmission, panneMecaniqueSelectedNbMoteur,
								panneMecaniqueSelectedPuissance);

						assurancePanneDialog.dismiss();
					}
				});

				assurancePanneDialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAssurancePanneConfigListener.onButtonCancelClicked_DialogAssurancePanneConfigListener(prestationProduct
								.getXmlProduitCode());

						assurancePanneDialog.dismiss();
					}
				});

				// Opens a separate TRANSMISSION_TYPE_LIST fragment with the current filtered list.
				// That fragment's OK writes into the static selection and button, and that is how
				// the choice reaches this dialog.
				transmissionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (panneMecaniqueTransmissionList.isEmpty())
							return;

						Bundle bundle = new Bundle();
						bundle.putInt(BUNDLE_DIALOG_ID, TRANSMISSION_TYPE_LIST);
						bundle.putSerializable(PRESTATION_CONDITIONS, panneMecaniqueTransmissionList);

						Utils.showDialog(getActivity().getSupportFragmentManager(), bundle);
					}
				});

				// The count picker's OK updates the static count and reruns the filter, which also
				// clears the transmission.
				nbMoteurButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt(BUNDLE_DIALOG_ID, NB_MOTEUR_LIST);
						bundle.putSerializable(NB_MOTEUR_LIST_ARG, nbMoteurArrayList);

						Utils.showDialog(getActivity().getSupportFragmentManager(), bundle);
					}
				});

				// Casts the host activity to Tarifications, so this dialog can only be shown from
				// that activity or a subclass. Market 2 gets the alternate buttons and header
				// colour.
				if (((Tarifications) getActivity()).mMarcheID == 2) {
					assurancePanneDialog.findViewById(R.id.buttonCancel)
							.setBackgroundResource(R.drawable.btn_sgb_background);
					assurancePanneDialog.findViewById(R.id.buttonSave).setBackgroundResource(R.drawable.btn_sgb_background);
					assurancePanneDialog.findViewById(R.id.dialogHeader).setBackgroundColor(
							getResources().getColor(R.color.sgb_color));
				} else {
					assurancePanneDialog.findViewById(R.id.buttonCancel)
							.setBackgroundResource(R.drawable.btn_cgi_background);
					assurancePanneDialog.findViewById(R.id.buttonSave).setBackgroundResource(R.drawable.btn_cgi_background);
					assurancePanneDialog.findViewById(R.id.dialogHeader).setBackgroundColor(
							getResources().getColor(R.color.orange_cgi));
				}

				// Consumes the back key, so the dialog can only be left through save or cancel,
				// and both of those notify the listener.
				assurancePanneDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});

				return assurancePanneDialog;
			}
			// Picker opened by the breakdown dialog. Labels come from
			// Utils.extractTransmissionNames, and OK maps the wheel index back into the same list,
			// so that helper must keep the list's order and length.
			case TRANSMISSION_TYPE_LIST: {
				final Dialog dialogTransmissionType = new Dialog(getActivity());
				dialogTransmissionType.setContentView(R.layout.dialog_marque);
				dialogTransmissionType.findViewById(R.id.et_marque).setVisibility(View.GONE);

				final ArrayList<TblXmlProduitConditions> prestationConditionsList = (ArrayList<TblXmlProduitConditions>) getArguments()
						.getSerializable(PRESTATION_CONDITIONS);

				String title = "Type de transmission";
				final String[] transmissions = (String[]) Utils.extractTransmissionNames(prestationConditionsList).toArray(new String[0]);

				((TextView) dialogTransmissionType.findViewById(R.id.title_dialog)).setText(title);

				final WheelView wheelViewTranmission = (WheelView) dialogTransmissionType.findViewById(R.id.list_marque);
				final Button btnOkTranmission = (Button) dialogTransmissionType.findViewById(R.id.btn_ok);

				if (((Tarifications) getActivity()).mMarcheID == 2)
					btnOkTranmission.setBackgroundResource(R.drawable.btn_sgb_background);
				else
					btnOkTranmission.setBackgroundResource(R.drawable.btn_cgi_background);
				btnOkTranmission.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes into the static selection and button of the breakdown dialog that
						// opened this picker.
						updateSelectedTranmission(prestationConditionsList.get(wheelViewTranmission.getCurrentItem()));

						dialogTransmissionType.dismiss();
					}
				});

				wheelViewTranmission.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), transmissions));
				wheelViewTranmission.setCurrentItem(0);

				return dialogTransmissionType;
			}
			// Engine-count picker for breakdown cover. The chosen entry is parsed into the shared
			// static count.
			case NB_MOTEUR_LIST: {
				final Dialog dialogNbMoteur = new Dialog(getActivity());
				dialogNbMoteur.setContentView(R.layout.dialog_nb_moteur);

				String title = getString(R.string.nb_moteur);
				final String[] nbMoteursArrayList = getArguments().getStringArray(NB_MOTEUR_LIST_ARG);

				((TextView) dialogNbMoteur.findViewById(R.id.title_dialog)).setText(title);

				final WheelView wheelViewNbMoteur = (WheelView) dialogNbMoteur.findViewById(R.id.list_nb_moteur);
				final Button buttonOkNbMoteur = (Button) dialogNbMoteur.findViewById(R.id.btn_ok);

				if (((Tarifications) getActivity()).mMarcheID == 2)
					buttonOkNbMoteur.setBackgroundResource(R.drawable.btn_sgb_background);
				else
					buttonOkNbMoteur.setBackgroundResource(R.drawable.btn_cgi_background);

				buttonOkNbMoteur.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateSelectedNbMoteur(nbMoteursArrayList[wheelViewNbMoteur.getCurrentItem()]);
						// The filter reruns with the stored power, so the transmission list
						// matches the new count and the previous transmission is cleared.
						filterTransmissionsMoteur(allPanneMecaniqueTransmissionList, panneMecaniqueSelectedNbMoteur,
								panneMecaniqueSelectedPuissance);
						dialogNbMoteur.dismiss();
					}
				});

				wheelViewNbMoteur.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), nbMoteursArrayList));
				wheelViewNbMoteur.setCurrentItem(0);

				return dialogNbMoteur;
			}
			// Same picker for maintenance cover. It only updates the count, because that dialog
			// has no transmission to refilter.
			case NB_MOTEUR_ENTRETIEN_MOTEUR_LIST: {
				final Dialog dialogEntretienMoteurNbMoteur = new Dialog(getActivity());
				dialogEntretienMoteurNbMoteur.setContentView(R.layout.dialog_nb_moteur);

				String title = getString(R.string.nb_moteur);
				final String[] entretienMoteurNbMoteursArrayList = getArguments().getStringArray(NB_MOTEUR_LIST_ARG);

				((TextView) dialogEntretienMoteurNbMoteur.findViewById(R.id.title_dialog)).setText(title);

				final WheelView entretienMoteurWheelViewNbMoteur = (WheelView) dialogEntretienMoteurNbMoteur.findViewById(R.id.list_nb_moteur);
				final Button buttonEntretienMoteurOkNbMoteur = (Button) dialogEntretienMoteurNbMoteur.findViewById(R.id.btn_ok);

				if (((Tarifications) getActivity()).mMarcheID == 2)
					buttonEntretienMoteurOkNbMoteur.setBackgroundResource(R.drawable.btn_sgb_background);
				else
					buttonEntretienMoteurOkNbMoteur.setBackgroundResource(R.drawable.btn_cgi_background);

				buttonEntretienMoteurOkNbMoteur.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateEntretienMoteurSelectedNbMoteur(entretienMoteurNbMoteursArrayList[entretienMoteurWheelViewNbMoteur.getCurrentItem()]);
						dialogEntretienMoteurNbMoteur.dismiss();
					}
				});

				entretienMoteurWheelViewNbMoteur.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), entretienMoteurNbMoteursArrayList));
				entretienMoteurWheelViewNbMoteur.setCurrentItem(0);

				return dialogEntretienMoteurNbMoteur;
			}
			case DEMAT_CLIENT_DIALOG: {
				AlertDialog.Builder dematClientAlertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle("Information")
						.setMessage(getArguments().getString(DEMAT_CLIENT_MESSAGE))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				setCancelable(false);
				return dematClientAlertDialogBuilder.create();
			}
			// Maintenance cover needs only an engine count. Save sends the product together with
			// the static count, which is the first list entry unless the picker changed it.
			case ASSURANCE_ENTRETIEN_MOTEUR_DIALOG: {

				final TblXmlProduit produit = (TblXmlProduit) getArguments().getSerializable(PRESTATION_PRODUCT);

				final Dialog entretienMoteurDialogPopup = new Dialog(getActivity());

				entretienMoteurDialogPopup.setContentView(R.layout.entretien_moteur_popup_config_layout);
				entretienMoteurDialogPopup.setCanceledOnTouchOutside(false);

				// Kept static so that the maintenance count picker can relabel it.
				entretienMoteurNbMoteurButton = (Button) entretienMoteurDialogPopup.findViewById(R.id.nbMoteurButton);
				((TextView) entretienMoteurDialogPopup.findViewById(R.id.title)).setText(produit.getXmlProduitLibelle());

				final String[] entretienMoteurNbMoteurArrayList = getResources().getStringArray(R.array.serenite_moteur_nb_moteur_list);
				updateEntretienMoteurSelectedNbMoteur(entretienMoteurNbMoteurArrayList[0]);

				entretienMoteurDialogPopup.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogAssuranceEntretienMoteurConfigListener.onButtonOkClicked_DialogAssuranceEntretienMoteurConfigListener(produit, entretienMoteurSelectedNbMoteur);
						entretienMoteurDialogPopup.dismiss();
					}
				});

				entretienMoteurDialogPopup.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogAssuranceEntretienMoteurConfigListener.onButtonCancelClicked_DialogAssuranceEntretienMoteurConfigListener(produit.getXmlProduitCode());
						entretienMoteurDialogPopup.dismiss();
					}
				});

				entretienMoteurNbMoteurButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt(BUNDLE_DIALOG_ID, NB_MOTEUR_ENTRETIEN_MOTEUR_LIST);
						bundle.putSerializable(NB_MOTEUR_LIST_ARG, entretienMoteurNbMoteurArrayList);

						Utils.showDialog(getActivity().getSupportFragmentManager(), bundle);
					}
				});

				if (((Tarifications) getActivity()).mMarcheID == 2) {
					entretienMoteurDialogPopup.findViewById(R.id.buttonCancel)
							.setBackgroundResource(R.drawable.btn_sgb_background);
					entretienMoteurDialogPopup.findViewById(R.id.buttonSave).setBackgroundResource(R.drawable.btn_sgb_background);
					entretienMoteurDialogPopup.findViewById(R.id.dialogHeader).setBackgroundColor(
							getResources().getColor(R.color.sgb_color));
				} else {
					entretienMoteurDialogPopup.findViewById(R.id.buttonCancel)
							.setBackgroundResource(R.drawable.btn_cgi_background);
					entretienMoteurDialogPopup.findViewById(R.id.buttonSave).setBackgroundResource(R.drawable.btn_cgi_background);
					entretienMoteurDialogPopup.findViewById(R.id.dialogHeader).setBackgroundColor(
							getResources().getColor(R.color.orange_cgi));
				}

				// Consumes the back key, as in the breakdown dialog, so save or cancel must be
				// used.
				entretienMoteurDialogPopup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});

				return entretienMoteurDialogPopup;
			}
			// Lists simulations labelled "id name firstname". The search matches anywhere in the
			// label (contains), not only at the start, so typing either an id or a client name
			// finds the entry.
			case SIMULATION_DIALOGUE: {
				final Dialog dialog_7 = new Dialog(getActivity());
				dialog_7.setContentView(R.layout.dialog_marque);

				// The simulations arrive under the literal key "simulation", not under one of the
				// constants above.
				ArrayList<Simulation> simulations = (ArrayList<Simulation>) getArguments().getSerializable("simulation");

				final WheelView listSites_7 = (WheelView) dialog_7.findViewById(R.id.list_marque);

				final String[] simulationArrStr = new String[simulations.size()];
				for (int index = 0; index < simulationArrStr.length; index++) {
					Simulation simulation = simulations.get(index);
					simulationArrStr[index] = simulation.getmId() + " " + simulation.getmNomClient() + " "
							+ simulation.getmPrenomClient();
				}

				final EditText editText_7 = (EditText) dialog_7.findViewById(R.id.et_marque);
				editText_7.setHint(R.string.simulation);
				editText_7.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.length() > 0) {
							String search = s.toString().toLowerCase();
							int i = 0;
							for (i = 0; i < simulationArrStr.length; i++)
								if (simulationArrStr[i].toLowerCase().contains(search)) {
									break;
								}
							if (i == simulationArrStr.length)
								i = 0;
							listSites_7.setCurrentItem(i);
						} else
							listSites_7.setCurrentItem(0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				final Button btnOk_7 = (Button) dialog_7.findViewById(R.id.btn_ok);
				btnOk_7.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports mSelectedPosition, which starts at 0 in a new instance, so OK
						// without scrolling selects the first simulation.
						mDialogSimulationListener.onButtonOkClicked_DialogSimulation(mSelectedPosition);

						dialog_7.dismiss();
					}
				});

				listSites_7.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), simulationArrStr));
				listSites_7.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
					}
				});

				listSites_7.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Keeps the reported position in step with the wheel each time it changes.
						mSelectedPosition = wheel.getCurrentItem();
					}
				});

				return dialog_7;
			}
			// Form to send, print, save or transfer a simulation together with client contact
			// data. ID_BUTTON picks the labels, icon and toggles, and a function id of 3 unlocks
			// the seller button. OK checks the addresses here and the other fields in sendEmail.
			case SEND_MAIL: {
				final Dialog dialogSendMail = new Dialog(getActivity());
				dialogSendMail.setContentView(R.layout.dialog_envoi_mail);

				TextView tvResume = (TextView) dialogSendMail.findViewById(R.id.tv_resume);
				tvResume.setText(getArguments().getString(DIALOG_TITLE));

				// Market 2 only recolours the title bar in this form.
				if (getArguments().getInt(MARCHE_ID) == 2) {
					dialogSendMail.findViewById(R.id.rl_title).setBackgroundColor(Color.parseColor("#cd7213"));
				}

				TextView tvDonnee = (TextView) dialogSendMail.findViewById(R.id.tv_donnee);
				ImageView ivIcone = (ImageView) dialogSendMail.findViewById(R.id.iv);
				final EditText etEmail1 = (EditText) dialogSendMail.findViewById(R.id.et_email_1);
				final EditText etEmail2 = (EditText) dialogSendMail.findViewById(R.id.et_email_2);
				final EditText etNom = (EditText) dialogSendMail.findViewById(R.id.et_nom);
				final EditText etPrenom = (EditText) dialogSendMail.findViewById(R.id.et_prenom);
				final EditText etTelephone = (EditText) dialogSendMail.findViewById(R.id.et_telephone);
				final CheckedTextView local = (CheckedTextView) dialogSendMail.findViewById(R.id.local);
				final CheckedTextView validation = (CheckedTextView) dialogSendMail.findViewById(R.id.validation);
				final EditText etCommentaire = (EditText) dialogSendMail.findViewById(R.id.et_commentaire);

				final ImageButton btnSaveDonnee = (ImageButton) dialogSendMail.findViewById(R.id.btn_save_donnee);
				btnSaveDonnee.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap flips whether client data is stored on send, and shows the
						// matching icon.
						mNotSave = !mNotSave;
						if (mNotSave)
							btnSaveDonnee.setImageResource(R.drawable.btn_donnee_client);
						else
							btnSaveDonnee.setImageResource(R.drawable.btn_donne_client_actif);
					}
				});

				// The fields are prefilled only when the first address key is present. The other
				// keys are then copied as given.
				if (getArguments().getString(DIALOG_EMAIL1) != null) {
					etEmail1.setText(getArguments().getString(DIALOG_EMAIL1));
					etEmail2.setText(getArguments().getString(DIALOG_EMAIL2));
					etNom.setText(getArguments().getString(DIALOG_NOM));
					etPrenom.setText(getArguments().getString(DIALOG_PRENOM));
					etTelephone.setText(getArguments().getString(DIALOG_TELEPHONE));
				}

				// Read once. sendEmail combines it with the visibility of the comment input to
				// decide whether a comment is required.
				final boolean commObligatoire = getArguments().getBoolean(OBLIGATOIRE, false);

				// Each field is emptied when it gains focus, so prefilled values are cleared by
				// tapping into them.
				etEmail1.setOnFocusChangeListener(mOnFocusChangeListener);
				etEmail2.setOnFocusChangeListener(mOnFocusChangeListener);
				etNom.setOnFocusChangeListener(mOnFocusChangeListener);
				etPrenom.setOnFocusChangeListener(mOnFocusChangeListener);
				etTelephone.setOnFocusChangeListener(mOnFocusChangeListener);
				etCommentaire.setOnFocusChangeListener(mOnFocusChangeListener);

				// Kept in a field so that updateLivraison can show the seller chosen in the picker
				// the host opens.
				spLivraison = (Button) dialogSendMail.findViewById(R.id.sp_vendeur);

				final int idButton = getArguments().getInt(ID_BUTTON);
				final int fonctionId = getArguments().getInt(FONCTION_ID);

				// Disabled by default. The switch and the function-id check below may enable it,
				// and a delegated seller disables it again.
				spLivraison.setEnabled(false);
				validation.setChecked(true);

				switch (idButton) {
					case R.id.btn_demande_intervention: {
						tvDonnee.setText(getString(R.string.pour_demande_intervention));
						ivIcone.setImageResource(R.drawable.ic_demandes_dintervention);
						dialogSendMail.findViewById(R.id.ll_commentaire).setVisibility(View.VISIBLE);
						dialogSendMail.findViewById(R.id.ll_commentaire_et).setVisibility(View.VISIBLE);

						final CheckedTextView modification = (CheckedTextView) dialogSendMail.findViewById(R.id.modification);

						// validation and modification are mutually exclusive
						validation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								validation.setChecked(!validation.isChecked());
								modification.setChecked(!modification.isChecked());
							}
						});

						modification.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								validation.setChecked(!validation.isChecked());
								modification.setChecked(!modification.isChecked());
							}
						});
						break;
					}
					// For a function id of 3, the comment input is shown without its label and
					// starts empty.
					case R.id.btn_email:
						tvDonnee.setText(getString(R.string.pour_envoi));
						if (fonctionId == 3) {
							dialogSendMail.findViewById(R.id.tv_commentaire).setVisibility(View.GONE);
							dialogSendMail.findViewById(R.id.ll_commentaire_et).setVisibility(View.VISIBLE);
							etCommentaire.setText("");
						}
						break;

					case R.id.btn_imprimer:
						tvDonnee.setText(getString(R.string.pour_impression));
						ivIcone.setImageResource(R.drawable.ic_imprimer_dialog);
						break;

					// Transfer opens the seller choice to a function id of 3.
					case R.id.btn_save:
						tvDonnee.setText(getString(R.string.pour_transfert_etude));
						ivIcone.setImageResource(R.drawable.btn_transfert_blanc);
						if (fonctionId == 3) {
							spLivraison.setEnabled(true);
						}
						break;

					// Saving shows the local/transfer toggles, with transfer checked by default.
					case R.id.header_save_local: {
						tvDonnee.setText(getString(R.string.pour_save));
						ivIcone.setImageResource(R.drawable.btn_save_local_blanc);
						dialogSendMail.findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
						dialogSendMail.findViewById(R.id.ll_save).setVisibility(View.VISIBLE);

						final CheckedTextView transfert = (CheckedTextView) dialogSendMail.findViewById(R.id.transfert);
						transfert.setChecked(true);
						if (fonctionId == 3) {
							spLivraison.setEnabled(true);
						}

						// local save and transfer are mutually exclusive
						local.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								local.setChecked(!local.isChecked());
								transfert.setChecked(!transfert.isChecked());
							}
						});

						transfert.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								local.setChecked(!local.isChecked());
								transfert.setChecked(!transfert.isChecked());
							}
						});
						break;
					}
					default:
						break;
				}

				// A function id of 3 enables the seller button whichever button opened the form.
				if (fonctionId == 3) {
					spLivraison.setEnabled(true);
				}

				// The logged-in user parsed from the stored login response is the default seller.
				String authResponse = settings.getString("auth_response", null);
				user = new AuthUserResponse(authResponse).getUser();

				String proprietaire = getArguments().getString(DIALOG_PROPRIETAIRE);

				// Gathers the users of every site in the stored seller list. Sites with no users
				// add nothing, and without a stored list only the logged-in user is available.
				final ArrayList<User> vendeursList = new ArrayList<User>();
				String vendeurStr = settings.getString("get_vendeur_list", null);
				if (vendeurStr != null) {
					ArrayList<Site> listSite = new GetVendeurs(vendeurStr).getmListSite();
					if (listSite != null) {
						for (int i = 0; i < listSite.size(); i++) {
							ArrayList<User> listUser = listSite.get(i).getListUser();
							if (listUser != null && listUser.size() > 0) {
								vendeursList.addAll(listUser);
							}
						}
					}

					// Sorted by "name firstname", ignoring case, which is the same text format the
					// OK handler compares with the button label.
					Collections.sort(vendeursList, new Comparator<User>() {

						@Override
						public int compare(User lhs, User rhs) {
							return (lhs.getUserNom() + " " + lhs.getUserPrenom())
									.compareToIgnoreCase(rhs.getUserNom() + " " + rhs.getUserPrenom());
						}
					});
				}

				// The logged-in user is inserted at index 0 after sorting, so it stays the first
				// and default entry.
				vendeursList.add(0, user);

				// the owner of the simulation becomes the selected seller
				if (proprietaire != null && !proprietaire.equals(String.valueOf(user.getUserId()))) {
					// Ids are compared as decimal strings. When no seller matches the owner id,
					// the logged-in user stays selected.
					for (User vendeur : vendeursList) {
						if (String.valueOf(vendeur.getUserId()).equals(proprietaire)) {
							user = vendeur;
							break;
						}
					}
				}

				spLivraison.setText(user.getUserNom() + " " + user.getUserPrenom());

				// With only the logged-in user in the list there is nobody else to choose, so no
				// click listener is attached.
				if (vendeursList.size() > 1) {
					spLivraison.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogSendMailListener.onButtonVendeurClicked_DialogSendMail();
						}
					});
				}

				// A delegated seller stored as JSON takes index 0 and locks the button. Its label
				// is first name then name, so the OK handler's name match finds no entry and falls
				// back to user, which is this delegated seller.
				String delegation = settings.getString("PREF_GET_DELEGATION_VENDEUR", null);
				if (delegation != null) {
					try {
						Vendeures vendeures = new Vendeures(new JSONObject(delegation));
						spLivraison.setText(vendeures.getUserPrenom() + " " + vendeures.getUserNom());
						user = new User(vendeures);
						vendeursList.remove(0);
						vendeursList.add(0, user);
						spLivraison.setEnabled(false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Button btnAnnuler = (Button) dialogSendMail.findViewById(R.id.btn_annuler);
				btnAnnuler.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogSendMail.dismiss();
					}
				});

				Button btnOkSendMail = (Button) dialogSendMail.findViewById(R.id.btn_ok);
				// Finds the seller by comparing the button text with "name firstname" of each list
				// entry, with user as the fallback. The loop does not stop at a match, so between
				// two sellers with the same name the later one wins.
				btnOkSendMail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						User selectedUser = user;
						for (User vendeur : vendeursList) {
							if ((vendeur.getUserNom() + " " + vendeur.getUserPrenom())
									.equals(spLivraison.getText().toString())) {
								selectedUser = vendeur;
							}
						}

						// The id is taken from the seller found by the first loop.
						String vendeurId = String.valueOf(selectedUser.getUserId());

						for (User vendeur : vendeursList) {
							if ((vendeur.getUserNom() + " " + vendeur.getUserPrenom())
									.equals(spLivraison.getText().toString())) {
								selectedUser = vendeur;
							}
						}

						String email1 = etEmail1.getText().toString();
						String email2 = etEmail2.getText().toString();
						String nom = etNom.getText().toString();
						String prenom = etPrenom.getText().toString();
						String telephone = etTelephone.getText().toString();
						String commentaire = etCommentaire.getText().toString();

						// The first address is required and must pass Utils.validateEmail. The
						// second is optional but must also pass when given. A bad second address
						// shows the error followed by " 2", and the form stays open.
						if (email1 != null && email1.length() > 0 && Utils.validateEmail(email1)) {
							if (email2 != null && email2.length() != 0) {
								if (Utils.validateEmail(email2)) {
									sendEmail(commObligatoire, vendeurId, selectedUser, email1, email2, nom, prenom,
											telephone, dialogSendMail, idButton, local.isChecked(), validation.isChecked(),
											commentaire, fonctionId);
								} else {
									Toast.makeText(getActivity(), getString(R.string.mail_not_valide) + " 2",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								sendEmail(commObligatoire, vendeurId, selectedUser, email1, email2, nom, prenom,
										telephone, dialogSendMail, idButton, local.isChecked(), validation.isChecked(),
										commentaire, fonctionId);
							}
						} else {
							Toast.makeText(getActivity(), R.string.mail_not_valide, Toast.LENGTH_SHORT).show();
						}

						// Sets the host window's keyboard state to hidden after every OK press,
						// whether or not the form passed.
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
				});

				return dialogSendMail;
			}
			// Group mail for several simulations. Their ids arrive comma-separated in
			// DIALOG_TITLE, and the header shows a fixed string followed by those ids.
			case SEND_MAIL_GP: {
				final Dialog dialog_6 = new Dialog(getActivity());
				dialog_6.setContentView(R.layout.dialog_envoi_mail);

				final EditText etEmail1_6 = (EditText) dialog_6.findViewById(R.id.et_email_1);
				final EditText etEmail2_6 = (EditText) dialog_6.findViewById(R.id.et_email_2);
				final EditText etNom_6 = (EditText) dialog_6.findViewById(R.id.et_nom);
				final EditText etPrenom_6 = (EditText) dialog_6.findViewById(R.id.et_prenom);
				final EditText etTelephone_6 = (EditText) dialog_6.findViewById(R.id.et_telephone);
				final EditText etCommentaire_6 = (EditText) dialog_6.findViewById(R.id.et_commentaire);

				final ImageButton btnSaveDonneeGP = (ImageButton) dialog_6.findViewById(R.id.btn_save_donnee);

				btnSaveDonneeGP.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNotSave = !mNotSave;
						if (mNotSave)
							btnSaveDonneeGP.setImageResource(R.drawable.btn_donnee_client);
						else
							btnSaveDonneeGP.setImageResource(R.drawable.btn_donne_client_actif);

					}
				});
				int fonction = getArguments().getInt(FONCTION_ID);

				if (fonction == 3) {
					dialog_6.findViewById(R.id.tv_commentaire).setVisibility(View.GONE);
					dialog_6.findViewById(R.id.ll_commentaire_et).setVisibility(View.VISIBLE);
				}
				etEmail1_6.setOnFocusChangeListener(mOnFocusChangeListener);
				etEmail2_6.setOnFocusChangeListener(mOnFocusChangeListener);
				etNom_6.setOnFocusChangeListener(mOnFocusChangeListener);
				etPrenom_6.setOnFocusChangeListener(mOnFocusChangeListener);
				etTelephone_6.setOnFocusChangeListener(mOnFocusChangeListener);
				etCommentaire_6.setOnFocusChangeListener(mOnFocusChangeListener);

				final TextView tvResume_6 = (TextView) dialog_6.findViewById(R.id.tv_resume);
				String dilogTitle = getArguments().getString(DIALOG_TITLE);
				tvResume_6.setText((getString(R.string.simu_a_envoye)) + dilogTitle);


				// The first id may carry double quotes, which are removed before it is parsed as a
				// long. For "\"12\",\"13\"" the lookup uses 12, and the other ids are not read
				// here.
				String[] arrayIds = dilogTitle.split(",");

				// prefill the client data of the first simulation
				if (!(MotherCalculActivity.running_activity instanceof ClientSimulationActivity)) {
					// Both cursors are closed once the fields are filled, including when no client
					// row is found.
					Cursor simul = mDbhelper.fetchSimulationBySimulationIDApi(Long.parseLong(arrayIds[0].replace("\"", "")));
					if (simul != null && simul.getCount() > 0) {
						simul.moveToFirst();
						Long info_client_id = simul.getLong(simul.getColumnIndexOrThrow("info_client_id"));
						Cursor clients = mDbhelper.fetchClientById(info_client_id);

						if (clients != null && clients.getCount() > 0) {
							clients.moveToFirst();
							etPrenom_6.setText(clients.getString(clients
									.getColumnIndexOrThrow("info_client_preonm")));

							etEmail1_6.setText(clients.getString(clients.getColumnIndexOrThrow("info_client_mail")));
							etNom_6.setText(clients.getString(clients.getColumnIndexOrThrow("info_client_nom")));
							etTelephone_6.setText(clients.getString(clients.getColumnIndexOrThrow("info_client_telport")));
						}
						if (clients != null)
							clients.close();
					}
					if (simul != null)
						simul.close();
				} else {
					// In a ClientSimulationActivity the fields come from the first client record
					// of the request set through setDialogSendMailGpListener, so that request must
					// have at least one.
					etPrenom_6.setText(((TblSimulationInfoClients) this.simulation.getTblSimulationInfoClients().get(0)).getSimulationInfoClientPrenom());
					etEmail1_6.setText(((TblSimulationInfoClients) this.simulation.getTblSimulationInfoClients().get(0)).getSimulationInfoClientEmail());
					etNom_6.setText(((TblSimulationInfoClients) this.simulation.getTblSimulationInfoClients().get(0)).getSimulationInfoClientNom());
					etTelephone_6.setText(((TblSimulationInfoClients) this.simulation.getTblSimulationInfoClients().get(0)).getSimulationInfoClientTelPort());
				}

				String authResponse = settings.getString("auth_response", null);
				User defaultUser = new AuthUserResponse(authResponse).getUser();

				// Shows the logged-in user. No click listener is set here, so the seller cannot be
				// changed in this form.
				spLivraison = (Button) dialog_6.findViewById(R.id.sp_vendeur);
				spLivraison.setText(defaultUser.getUserNom() + " " + defaultUser.getUserPrenom());

				final Button btnAnnuler_6 = (Button) dialog_6.findViewById(R.id.btn_annuler);
				btnAnnuler_6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_6.dismiss();
					}
				});

				final Button btnOk_6 = (Button) dialog_6.findViewById(R.id.btn_ok);
				final int fonctionId_6 = fonction;
				final EditText finalEtCommentaire_ = etCommentaire_6;
				btnOk_6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String email1 = etEmail1_6.getText().toString();
						String email2 = etEmail2_6.getText().toString();
						String nom = etNom_6.getText().toString();
						String prenom = etPrenom_6.getText().toString();
						String telephone = etTelephone_6.getText().toString();
						String commentaire = "";

						// The comment is sent only for a function id of 3. Every other function
						// sends an empty string.
						if (fonctionId_6 == 3) {
							commentaire = finalEtCommentaire_.getText().toString();
						}

						// A name passes when Utils.regexOccur(nom, " ") is below its length, and
						// the first name follows the same rule. This is the same test sendEmail
						// applies, with its outcome read the other way.
						int pos = Utils.regexOccur(nom, " ");

						if (nom != null && pos < nom.length()) {

							pos = Utils.regexOccur(prenom, " ");
							if (prenom != null && pos < prenom.length()) {

								if (email1 == null || email1.length() <= 0 || !Utils.validateEmail(email1)) {
									Toast.makeText(getActivity(), R.string.mail_not_valide, Toast.LENGTH_SHORT).show();

									getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
									return;
								}

								// The two branches build the ids differently. With a second
								// address, each id becomes a JSON string, so "12,13" gives
								// ["12","13"]. Without one, the raw text is wrapped in brackets,
								// giving [12,13].
								if (email2 != null && email2.length() > 0) {
									if (Utils.validateEmail(email2)) {
										Bundle params = new Bundle();
										params.putString("destinataire_mail_1", email1);
										params.putString("destinataire_mail_2", email2);
										params.putString("nom_client", nom);
										params.putString("prenom_client", prenom);
										params.putString("tel_client", telephone);
										params.putString("commentaire", commentaire);

										String[] arrayIds = getArguments().getString(DIALOG_TITLE).split(",");

										JSONArray jsonArray = new JSONArray();

										for (int i = 0; i < arrayIds.length; i++) {
											jsonArray.put(arrayIds[i]);
										}

										params.putString("simulations_id", jsonArray.toString());

										String param = Utils.buildParams(params).toString();

										// Client data is stored only when the save-data toggle is
										// active, and this happens before the listener is called.
										if (!mNotSave) {
											saveClient(email1, email2, nom, prenom, telephone, R.id.btn_email, commentaire, fonctionId_6);
										}
										mDialogSendMailGpListener.DialogSendMailGpListener_onButtonOkClicked(param);

										dialog_6.dismiss();
									} else {
										Toast.makeText(getActivity(), R.string.mail_not_valide, Toast.LENGTH_SHORT).show();
									}
								} else {
									Bundle params = new Bundle();
									params.putString("destinataire_mail_1", email1);
									params.putString("destinataire_mail_2", email2);
									params.putString("nom_client", nom);
									params.putString("prenom_client", prenom);
									params.putString("tel_client", telephone);
									params.putString("commentaire", commentaire);

									String arrayIds = "[" + getArguments().getString(DIALOG_TITLE) + "]";

									params.putString("simulations_id", arrayIds);

									String param = Utils.buildParams(params).toString();

									if (!mNotSave) {
										saveClient(email1, email2, nom, prenom, telephone, R.id.btn_email, commentaire, fonctionId_6);
									}

									mDialogSendMailGpListener.DialogSendMailGpListener_onButtonOkClicked(param);

									dialog_6.dismiss();
								}
							} else {
								Toast.makeText(getActivity(), R.string.prenom_not_valide, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), R.string.nom_not_valide, Toast.LENGTH_SHORT).show();
						}

						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
				});

				// The title bar colour and the button drawables follow the MARCHE_ID argument.
				if (getArguments().getInt(MARCHE_ID) == 2) {
					dialog_6.findViewById(R.id.rl_title).setBackgroundColor(Color.parseColor("#cd7213"));
					btnAnnuler_6.setBackgroundResource(R.drawable.btn_sgb_background);
					btnOk_6.setBackgroundResource(R.drawable.btn_sgb_background);
				} else {
					dialog_6.findViewById(R.id.rl_title).setBackgroundColor(Color.parseColor("#db6d2a"));
					btnAnnuler_6.setBackgroundResource(R.drawable.btn_cgi_background);
					btnOk_6.setBackgroundResource(R.drawable.btn_cgi_background);
				}

				return dialog_6;
			}
			// Both the builder and the fragment are marked not cancelable, so the update button is
			// the only exit. The listener is optional here.
			case UPDATE_AVAILABLE: {
				final Message message = (Message) getArguments().getSerializable(MESSAGE);
				AlertDialog dialogUpdate = new AlertDialog.Builder(getActivity())
						.setTitle(message.getMediaLibCourt())
						.setMessage(message.getMediaLib())
						.setCancelable(false)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mAlertUpdateListener != null) {
									mAlertUpdateListener.onButtonOkAlertUpdateClicked(message);
								}
								dialog.dismiss();
							}
						}).create();

				setCancelable(false);
				return dialogUpdate;
			}
			// Built from plain text. The listener gets null instead of a message object.
			case UPDATE_AVAILABLE_FROM_ACTIVITY: {
				getArguments().getString(DIALOG_TITLE);
				String updateMessage = getArguments().getString(MESSAGE);
				AlertDialog dialogUpdate = new AlertDialog.Builder(getActivity())
						.setTitle("")
						.setMessage(updateMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mAlertUpdateListener != null) {
									mAlertUpdateListener.onButtonOkAlertUpdateClicked(null);
								}
								dialog.dismiss();
							}
						}).create();

				setCancelable(false);
				return dialogUpdate;
			}
			// Edits the client data kept in a second preferences file. The fields load from that
			// file, save validates them and writes them back through saveClient, and reset writes
			// empty strings and reloads.
			case DIALOG_DONNEE_CLIENT: {
				final SharedPreferences prefsTariPro = getActivity().getSharedPreferences("taripro", Context.MODE_PRIVATE);

				final int fonct_id = getArguments().getInt(FONCTION_ID);
				final Dialog dialog_ = new Dialog(getActivity());
				dialog_.setContentView(R.layout.dialog_donnee_client);

				SharedPreferences.Editor edit = settings.edit();

				if (getArguments().getInt(MARCHE_ID) == 2) {
					dialog_.findViewById(R.id.rl_title).setBackgroundColor(Color.parseColor("#cd7213"));
				}

				final EditText etEmail1_ = (EditText) dialog_.findViewById(R.id.et_email_1);
				final EditText etEmail2_ = (EditText) dialog_.findViewById(R.id.et_email_2);
				final EditText etNom_ = (EditText) dialog_.findViewById(R.id.et_nom);
				final Button btnSave = (Button) dialog_.findViewById(R.id.btn_sauvegarder);
				final EditText etPrenom_ = (EditText) dialog_.findViewById(R.id.et_prenom);
				final EditText etTelephone_ = (EditText) dialog_.findViewById(R.id.et_telephone);

				etEmail1_.setText(prefsTariPro.getString("EMAIL_1", ""));
				etEmail2_.setText(prefsTariPro.getString("EMAIL_2", ""));
				etNom_.setText(prefsTariPro.getString("NOM_CLIENT", ""));
				etPrenom_.setText(prefsTariPro.getString("PRENOM_CLIENT", ""));
				etTelephone_.setText(prefsTariPro.getString("TEL_CLIENT", ""));
				btnSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String email1 = etEmail1_.getText().toString();
						String email2 = etEmail2_.getText().toString();

						// Unlike the send forms, both addresses are optional here. Each one is
						// checked only when it is not empty.
						if (email1.length() > 0 && !Utils.validateEmail(email1)) {

							Toast.makeText(getActivity(), getString(R.string.mail_not_valide) + " 1", Toast.LENGTH_SHORT).show();
							return;
						} else if (email2.length() > 0 && !Utils.validateEmail(email2)) {
							Toast.makeText(getActivity(), getString(R.string.mail_not_valide) + " 2", Toast.LENGTH_SHORT).show();

							return;
						}

						// Rejects a name when Utils.regexOccur returns a non-zero count equal to
						// its length. A name whose count is 0 passes, so an empty name is
						// accepted.
						int pos = Utils.regexOccur(etNom_.getText().toString(), " ");

						if (etNom_.getText().toString().length() == pos && pos != 0) {
							Toast.makeText(getActivity(), getString(R.string.nom_not_valide), Toast.LENGTH_SHORT).show();

							return;
						}

						pos = Utils.regexOccur(etPrenom_.getText().toString(), " ");

						if (etPrenom_.getText().toString().length() == pos && pos != 0) {
							Toast.makeText(getActivity(), getString(R.string.prenom_not_valide), Toast.LENGTH_SHORT).show();

							return;
						}

						saveClient(email1, email2, etNom_.getText().toString(), etPrenom_.getText().toString(), etTelephone_
										.getText().toString(), R.id.btn_email, prefsTariPro.getString("CORPS_MESSAGE", ""),
								fonct_id);

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnSave.getWindowToken(), 0);

						dialog_.dismiss();
					}
				});

				Button btnInit = (Button) dialog_.findViewById(R.id.btn_init);
				btnInit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Reset stores five empty strings and reloads the fields from the file,
						// which now hold those empty values.
						saveClient("", "", "", "", "", R.id.btn_email, "", fonct_id);

						etEmail1_.setText(prefsTariPro.getString("EMAIL_1", ""));
						etEmail2_.setText(prefsTariPro.getString("EMAIL_2", ""));
						etNom_.setText(prefsTariPro.getString("NOM_CLIENT", ""));
						etPrenom_.setText(prefsTariPro.getString("PRENOM_CLIENT", ""));
						etTelephone_.setText(prefsTariPro.getString("TEL_CLIENT", ""));
					}
				});

				return dialog_;
			}
			// Two shapes. Most messages get a yes/no alert. The two send-by-mail questions instead
			// get a custom dialog that asks for the recipients.
			case DIALOG_NEXT_SEND_MESSAGE: {

				final Activity activity = getActivity();
				String dialogTitle = getArguments().getString(ALERT_DIALOG_MSG);

				// The single-simulation question must match exactly, while the several-simulations
				// question only needs to be contained in the message.
				if (!dialogTitle.equals(activity.getString(R.string.voulez_vous_envoyer_cette_simulation_par_mail))
						&& !dialogTitle.contains(activity.getString(R.string.voulez_vous_envoyer_ces_simulations_par_mail))) {
					AlertDialog.Builder builder_ = new AlertDialog.Builder(getActivity())
							.setTitle(getArguments().getString(DIALOG_TITLE))
							.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
							.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									mDialogNextSendMailListener.DialogNextSendMailListener_onButtonOkClicked();
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									mDialogNextSendMailListener.DialogNextSendMailListener_onButtonNonClicked();
									dialog.dismiss();
								}
							});

					return builder_.create();
				} else {
					// asks whether the mail goes to the client, the team or both
					final Dialog dialog_9 = new Dialog(activity);
					dialog_9.setContentView(R.layout.popup_confirmation_envoie_mail);
					dialog_9.setCancelable(false);

					final Button okBtn = (Button) dialog_9.findViewById(R.id.buttonOui);
					final Button cancelBtn = (Button) dialog_9.findViewById(R.id.buttonNon);
					final TextView title = (TextView) dialog_9.findViewById(R.id.dialogTitle);

					title.setText(dialogTitle);
					final CheckBox clientCheckbox = (CheckBox) dialog_9.findViewById(R.id.clientCheckbox);
					final CheckBox equipeCheckbox = (CheckBox) dialog_9.findViewById(R.id.equipeCheckbox);

					RelativeLayout dialogHeader = (RelativeLayout) dialog_9.findViewById(R.id.dialogHeader);

					// The buttons and header take the alternate style for the listed activity
					// types, or when the market id of the matching screen is 2.
					if (activity instanceof SGBTarifications || activity instanceof SGBAffinerActivity
							|| activity instanceof SGBExpertActivity) {

						okBtn.setBackgroundResource(R.drawable.btn_sgb_background);
						cancelBtn.setBackgroundResource(R.drawable.btn_sgb_background);
						dialogHeader.setBackgroundColor(activity.getResources().getColor(R.color.sgb_color));

					} else if (activity instanceof MonPortfeuilleDistantActivity) {

						if (MonPortfeuilleDistantActivity.mMarcheIDPortefeuille == 2) {
							okBtn.setBackgroundResource(R.drawable.btn_sgb_background);
							cancelBtn.setBackgroundResource(R.drawable.btn_sgb_background);
							dialogHeader.setBackgroundColor(activity.getResources().getColor(R.color.sgb_color));
						}
					} else if (activity instanceof ClientSimulationActivity) {
						if (((ClientSimulationActivity) activity).mMarcheIDPortefeuille == 2) {
							okBtn.setBackgroundResource(R.drawable.btn_sgb_background);
							cancelBtn.setBackgroundResource(R.drawable.btn_sgb_background);
							dialogHeader.setBackgroundColor(activity.getResources().getColor(R.color.sgb_color));
						}
					}

					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog_9.dismiss();
						}
					});

					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Recipients are encoded as client 1, team 2, both 3. With neither box
							// checked the value stays -1, and a toast asks the user to choose.
							int who = -1;
							if (clientCheckbox.isChecked())
								who = 1;
							if (equipeCheckbox.isChecked())
								who = 2;
							if (clientCheckbox.isChecked() && equipeCheckbox.isChecked())
								who = 3;

							if (who == -1) {
								Toast.makeText(activity, activity.getString(R.string.select_one_destinataire_message),
										Toast.LENGTH_SHORT).show();
							} else {
								String message = getArguments().getString(ALERT_DIALOG_MSG);
								// The several-simulations question casts the host to
								// ClientSimulationActivity and passes the JSON_EMAIL argument. Any
								// other message needs a MotherCalculActivity host.
								if (message.contains(activity.getString(R.string.voulez_vous_envoyer_ces_simulations_par_mail))) {
									((ClientSimulationActivity) activity).sendGpMailCallback(who,
											getArguments().getString("JSON_EMAIL"));
								} else {
									((MotherCalculActivity) activity).sendMailCallback(who);
								}

								dialog_9.dismiss();
							}
						}
					});

					return dialog_9;
				}
			}
			// Shows the HTML passed in DIALOG_DATA in a WebView. Overview mode with a wide
			// viewport scales the page to fit the dialog's width.
			case DIALOG_CNIL: {
				final Dialog dialog_5 = new Dialog(getActivity(), R.style.CGIDialog);
				dialog_5.setContentView(R.layout.dialog_webview);

				TextView tvTitle_5 = (TextView) dialog_5.findViewById(R.id.title_dialog);
				tvTitle_5.setText(getArguments().getString(DIALOG_TITLE));

				final Button btnOk_5 = (Button) dialog_5.findViewById(R.id.btn_ok);

				if (getArguments().getInt(MARCHE_ID) == 2) {
					tvTitle_5.setBackgroundColor(Color.parseColor("#cd7213"));
					btnOk_5.setBackgroundResource(R.drawable.btn_sgb_background);
				}

				WebView webView = (WebView) dialog_5.findViewById(R.id.web_view);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				String html = getArguments().getString(DIALOG_DATA);
				webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

				btnOk_5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_5.dismiss();
					}
				});
				return dialog_5;
			}
			// Navigation and delivery lists come from fixed resource arrays. The seller list is
			// built from the stored seller data, is searchable, can be limited to one site and can
			// start with an all-sellers entry.
			case DIALOG_WHEELVIEW_LIST_VENDEUR:
			case DIALOG_WHEELVIEW_NAVIGATION:
			case DIALOG_WHEELVIEW_LIVRAISON: {

				final Dialog dialog_2 = new Dialog(getActivity());
				dialog_2.setContentView(R.layout.dialog_marque);

				boolean all_vendeur = getArguments().getBoolean(ALL_VENDEUR, false);
				final boolean sort_nom = getArguments().getBoolean(SORT_NOM, false);
				TextView tvTitle_2 = (TextView) dialog_2.findViewById(R.id.title_dialog);
				tvTitle_2.setText(getArguments().getString(DIALOG_TITLE));
				dialog_2.findViewById(R.id.et_marque).setVisibility(View.GONE);
				final WheelView wheelView_2 = (WheelView) dialog_2.findViewById(R.id.list_marque);

				final String[] stockArr_2;
				int dialogId_2 = getArguments().getInt(BUNDLE_DIALOG_ID);

				if (dialogId_2 == DIALOG_WHEELVIEW_LIVRAISON) {
					stockArr_2 = getResources().getStringArray(R.array.livraison_list);
				} else if (dialogId_2 == DIALOG_WHEELVIEW_NAVIGATION) {
					stockArr_2 = getResources().getStringArray(R.array.navigation_list);
				} else {
					EditText editText = (EditText) dialog_2.findViewById(R.id.et_marque);
					editText.setHint(R.string.vendeur);
					editText.setVisibility(View.VISIBLE);

					// A null site, or the generic site label, takes the users of every site.
					String site = getArguments().getString(SITE_NOM_COMMENRCIAL, null);

					String vendeurStr = settings.getString("get_vendeur_list", null);

					GetVendeurs vendeurs = new GetVendeurs(vendeurStr);
					ArrayList<Site> mListSite = vendeurs.getmListSite();

					ArrayList<User> mListSuser = new ArrayList<User>();
					for (int i = 0; i < mListSite.size(); i++) {
						ArrayList<User> mListUser = mListSite.get(i).getListUser();

						if (site != null && !site.equals(getString(R.string.site))) {
							if (mListSite.get(i).getSiteNomCommercial().equalsIgnoreCase(site)) {
								if (mListUser != null && mListUser.size() > 0) {
									mListSuser.addAll(mListUser);
								}
							}
						} else {
							if (mListUser != null && mListUser.size() > 0) {
								mListSuser.addAll(mListUser);
							}
						}
					}

					// Sorted by "firstname name", or by "name firstname" when SORT_NOM is set,
					// ignoring case. The labels below use the same order of names, so the prefix
					// search matches what is shown.
					Collections.sort(mListSuser, new Comparator<User>() {

						@Override
						public int compare(User lhs, User rhs) {

							String lh, rh;

							lh = lhs.getUserPrenom() + " " + lhs.getUserNom();
							rh = rhs.getUserPrenom() + " " + rhs.getUserNom();

							if (sort_nom) {
								lh = lhs.getUserNom() + " " + lhs.getUserPrenom();
								rh = rhs.getUserNom() + " " + rhs.getUserPrenom();
							}

							return lh.compareToIgnoreCase(rh);
						}
					});

					// Without ALL_VENDEUR the logged-in user goes first. With it, the first slot
					// is the all-sellers label and the logged-in user is not added.
					if (!all_vendeur) {
						String authResponseStr = settings.getString("auth_response", null);
						AuthUserResponse authResponse = new AuthUserResponse(authResponseStr);
						mListSuser.add(0, authResponse.getUser());
					}

					// When the all-sellers label takes index 0, the array has one more slot, and
					// label i maps to list entry i - 1. For example, 3 sellers with ALL_VENDEUR
					// give 4 labels, and label 2 is the second seller.
					stockArr_2 = new String[mListSuser.size() + (all_vendeur ? 1 : 0)];
					for (int i = 0; i < stockArr_2.length; i++) {
						if (all_vendeur && i == 0) {
							stockArr_2[0] = getString(R.string.all_vendeur);
						} else if (all_vendeur && i != 0) {
							stockArr_2[i] = mListSuser.get(i - 1).getUserNom() + " "
									+ mListSuser.get(i - 1).getUserPrenom();

							if (!sort_nom) {
								stockArr_2[i] = mListSuser.get(i - 1).getUserPrenom() + " "
										+ mListSuser.get(i - 1).getUserNom();
							}
						} else {
							stockArr_2[i] = mListSuser.get(i).getUserNom() + " " + mListSuser.get(i).getUserPrenom();
							if (!sort_nom) {
								stockArr_2[i] = mListSuser.get(i).getUserPrenom() + " " + mListSuser.get(i).getUserNom();
							}
						}
					}

					final String[] itemArrays = stockArr_2;
					editText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.length() > 0) {
								String search = s.toString().toLowerCase();
								int i = 0;
								for (i = 0; i < itemArrays.length; i++)
									if (itemArrays[i].toLowerCase().startsWith(search)) {
										break;
									}
								if (i == itemArrays.length)
									i = 0;

								wheelView_2.setCurrentItem(i);
							} else
								wheelView_2.setCurrentItem(0);
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

				}

				final Button btnOk_2 = (Button) dialog_2.findViewById(R.id.btn_ok);

				btnOk_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Falls back to the wheel's current item when the wheel never changed. The
						// value sent is the label text, not an index.
						if (mSelectedLivraison == null)
							mSelectedLivraison = stockArr_2[wheelView_2.getCurrentItem()];

						mDialogWheelViewListener.onButtonOkClicked_DialogWheelViewListener(
								getArguments().getInt(BUNDLE_DIALOG_ID),
								mSelectedLivraison);

						dialog_2.dismiss();
					}
				});

				wheelView_2.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), stockArr_2));
				wheelView_2.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Keeps the chosen label in step with the wheel, so OK sends what is under
						// the selector.
						int index = wheel.getCurrentItem();
						mSelectedLivraison = stockArr_2[index];
					}
				});

				return dialog_2;
			}
			// Site list. Its entries are the generic site label followed by each site's commercial
			// name.
			case DIALOG_WHEELVIEW_LIST_SITE: {
				final Dialog dialogWheelSite = new Dialog(getActivity());
				dialogWheelSite.setContentView(R.layout.dialog_marque);

				TextView tvTitleSite = (TextView) dialogWheelSite.findViewById(R.id.title_dialog);
				tvTitleSite.setText(getArguments().getString(DIALOG_TITLE));
				dialogWheelSite.findViewById(R.id.et_marque).setVisibility(View.GONE);

				ArrayList<Site> listSite = new GetVendeurs(settings.getString("get_vendeur_list", null)).getmListSite();

				// first entry is the generic "site" label, the rest is sorted
				final String[] arrayWheelSite = new String[listSite.size() + 1];
				for (int i = 0; i <= listSite.size(); i++) {
					if (i == 0) {
						arrayWheelSite[i] = getString(R.string.site);
					} else {
						arrayWheelSite[i] = listSite.get(i - 1).getSiteNomCommercial();
					}
				}
				// Sorting starts at index 1 so the generic label stays first.
				Arrays.sort(arrayWheelSite, 1, arrayWheelSite.length);

				WheelView wheelSite = (WheelView) dialogWheelSite.findViewById(R.id.list_marque);
				wheelSite.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayWheelSite));
				wheelSite.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// The site OK handler reports this label. It stays null until the wheel
						// has moved.
						mSelectedLivraison = arrayWheelSite[wheel.getCurrentItem()];
					}
				});

				Button btnOkSite = (Button) dialogWheelSite.findViewById(R.id.btn_ok);
				btnOkSite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogWheelViewListener.onButtonOkClicked_DialogWheelViewListener(DIALOG_WHEELVIEW_LIST_SITE,
								mSelectedLivraison);

						dialogWheelSite.dismiss();
					}
				});

				return dialogWheelSite;
			}
			// Offers the numbers 1 to DUREE_SIMULATION - 1: a duration of 48 gives "1" to "47". A
			// duration of 1 gives an empty wheel, and a duration below 1 makes the array size
			// negative, which throws.
			case DECOMPTE: {
				final Dialog dialogDecompte = new Dialog(getActivity());
				dialogDecompte.setContentView(R.layout.dialog_marque);

				TextView tvTitleDecompte = (TextView) dialogDecompte.findViewById(R.id.title_dialog);
				tvTitleDecompte.setText(getArguments().getString(DIALOG_TITLE));

				final String[] arrayXeme = new String[getArguments().getInt(DUREE_SIMULATION) - 1];
				for (int index = 0; index < arrayXeme.length; index++)
					arrayXeme[index] = String.valueOf(index + 1);

				// Starts on "1" to match the wheel's first entry, so OK without scrolling sends
				// "1".
				mSelectedMarque = "1";

				dialogDecompte.findViewById(R.id.et_marque).setVisibility(View.GONE);

				final WheelView listXeme = (WheelView) dialogDecompte.findViewById(R.id.list_marque);
				Button btnOkDecompte = (Button) dialogDecompte.findViewById(R.id.btn_ok);
				btnOkDecompte.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogDecompteListener.onButtonOkClicked_DialogDecompteListener(mSelectedMarque);

						dialogDecompte.dismiss();
					}
				});

				listXeme.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayXeme));
				listXeme.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						mSelectedMarque = arrayXeme[wheel.getCurrentItem()];
					}
				});

				return dialogDecompte;
			}
			// Chooses the end of a tier either as a month and year or as a duration, and keeps the
			// two linked. A wheel change asks onDateChange for the matching duration. A typed
			// duration goes through setupDureePalier in fillDuree.
			case DATE_FIN_PALIER: {
				final Dialog dialog_8 = new Dialog(getActivity());
				dialog_8.setContentView(R.layout.dialog_fin_palier);

				// Periodicity defaults to 12 when absent, which leaves both wheels enabled.
				int periodicite = getArguments().getInt(PERIODICITE, 12);
				mSelectedPosition = getArguments().getInt(SELECTED_POSITION, 0);

				TextView tvTitle_8 = (TextView) dialog_8.findViewById(R.id.title_dialog);
				tvTitle_8.setText(getArguments().getString(DIALOG_TITLE));

				// SELECTED_DATE must be "month/year" text. For "03/2027", month 3 puts the month
				// wheel on index 2, and "2027" is looked up among the year entries.
				String[] dateFull = getArguments().getString(SELECTED_DATE).split("/");

				mSelectedMonth = Integer.parseInt(dateFull[0]);
				mSelectedYear = dateFull[1];

				setCancelable(false);
				final String[] listMonth_8 = getResources().getStringArray(R.array.list_month);
				java.util.Date dateNow_8 = new java.util.Date();
				final int maxYear_8 = Math.max(2033, dateNow_8.getYear() + 1900);

				// The year wheel runs from the current year through 2033 inclusive, or holds only
				// the current year once past 2033. For a current year Y it has maxYear_8 − Y + 1
				// entries, and getYear() counts from 1900, hence the
				// +1900. A SELECTED_DATE year outside this range leaves the wheel on the first
				// year.
				final String[] arrayYear_8 = new String[maxYear_8 - (dateNow_8.getYear() + 1900) + 1];
				int position_8 = 0;
				for (int i = 0; i < arrayYear_8.length; i++) {
					arrayYear_8[i] = String.valueOf(dateNow_8.getYear() + 1900 + i);

					if (arrayYear_8[i].equals(mSelectedYear))
						position_8 = i;
				}

				mEtDuree = (EditText) dialog_8.findViewById(R.id.et_duree);
				mEtDuree.setText(getArguments().getString(DUREE_SIMULATION, ""));
				mEtDuree.setOnFocusChangeListener(mOnFocusChangeListener);
				mEtDuree.setOnEditorActionListener(mOnEditorActionListener);

				final WheelView wheelViewMonth_8 = (WheelView) dialog_8.findViewById(R.id.list_month);
				final WheelView wheelViewYear_8 = (WheelView) dialog_8.findViewById(R.id.list_year);

				// the end date can only be chosen for a monthly periodicity
				if (periodicite != 12) {
					wheelViewMonth_8.setEnabled(false);
					wheelViewYear_8.setEnabled(false);
				}

				Button btnOK_8 = (Button) dialog_8.findViewById(R.id.btn_ok);

				// Clearing focus first fires mOnFocusChangeListener, so fillDuree applies the
				// typed duration before the listener is told the position.
				btnOK_8.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mEtDuree.clearFocus();

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtDuree.getWindowToken(), 0);

						mDialogDateFinPalierListener.onButtonOkClicked_DialogDateFinPalierListener(mSelectedPosition);

						dialog_8.dismiss();
					}
				});

				wheelViewMonth_8.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), listMonth_8));
				wheelViewMonth_8.setCurrentItem(mSelectedMonth - 1);
				wheelViewMonth_8.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// The wheel index starts at 0, so it is stored as 1 to 12. The duration
						// returned by onDateChange then passes through fillDuree, so the field
						// shows setupDureePalier's final value.
						mSelectedMonth = wheelViewMonth_8.getCurrentItem() + 1;
						mEtDuree.setText(String.valueOf(mDialogDateFinPalierListener.onDateChange(mSelectedPosition,
								mSelectedMonth, mSelectedYear)));
						fillDuree();
					}
				});

				wheelViewYear_8.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayYear_8));
				wheelViewYear_8.setCurrentItem(position_8);
				wheelViewYear_8.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Year changes follow the same path as month changes: they are stored as
						// text, converted to a duration by onDateChange, then adjusted by
						// fillDuree.
						mSelectedYear = arrayYear_8[wheelViewYear_8.getCurrentItem()];

						mEtDuree.setText(String.valueOf(mDialogDateFinPalierListener.onDateChange(mSelectedPosition,
								mSelectedMonth, mSelectedYear)));
						fillDuree();

					}
				});

				return dialog_8;
			}
			// Picks a monthly amount, either from a wheel of multiples of one five-thousandth of
			// the borrowed amount or as typed text. The wheel sets the text through its change
			// listener, and typed text moves the wheel through fillMensualite.
			case MONTANT2: {
				final Dialog dialogMontant = new Dialog(getActivity());
				dialogMontant.setContentView(R.layout.dialog_montant2);

				// The SELECTED_POSITION argument is kept in mSelectedMonth and handed back
				// unchanged on OK. In this dialog, mSelectedPosition is the wheel index.
				mSelectedMonth = getArguments().getInt(SELECTED_POSITION, 0);
				mMontantEmprunte = getArguments().getDouble(MONTANT_EMPRUNTE, 0);

				mEtMensualite = (EditText) dialogMontant.findViewById(R.id.et_mensualite);
				String mensualite = getArguments().getString(MENSUALITE, "0");
				mEtMensualite.setText(mensualite);
				mEtMensualite.setOnFocusChangeListener(mOnFocusChangeListener);
				mEtMensualite.setOnEditorActionListener(mOnEditorActionListener);

				// the wheel steps through the borrowed amount by a five-thousandth of it
				int interval = (int) ((mMontantEmprunte / 50000) * 10);
				double montant = 0;
				final ArrayList<Double> montants = new ArrayList<Double>();
				// The starting index is computed from the given amount before the wheel exists,
				// and is applied when the dialog is shown.
				mSelectedPosition = indexMontant(ToolKit.formatStringToDouble(mensualite), interval);
				// Fills step, 2 × step and so on until the amount is reached. The last entry can
				// go past it: 100010 borrowed gives a step of 20 and a last entry of 100020. A
				// borrowed amount below 5000 gives a step of 0 and an empty wheel.
				while (interval > 0 && montant < mMontantEmprunte) {
					montant += interval;
					montants.add(montant);
				}

				Button btnOkMontant = (Button) dialogMontant.findViewById(R.id.btn_ok);
				btnOkMontant.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mEtMensualite.clearFocus();

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtMensualite.getWindowToken(), 0);

						// Sends the parsed text rather than the wheel value, so an amount typed
						// between two steps is sent as typed.
						mDialogMontantListener.onButtonOkClicked_DialogMontantListener(mSelectedMonth,
								ToolKit.formatStringToDouble(mEtMensualite.getText().toString()));

						dialogMontant.dismiss();
					}
				});

				dialogMontantWheel = (WheelView) dialogMontant.findViewById(R.id.list_mensualite);
				dialogMontantWheel.setViewAdapter(new ArrayWheelAdapter<Double>(getActivity(),
						montants.toArray(new Double[montants.size()])));
				dialogMontantWheel.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						mEtMensualite.setText(ToolKit.formatNumberTo3(montants.get(wheel.getCurrentItem())));
					}
				});

				// Moves the wheel to the computed index once the dialog is shown, not while it is
				// being built.
				dialogMontant.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						if (mEtMensualite != null) {
							dialogMontantWheel.setCurrentItem(mSelectedPosition);
						}
					}
				});

				return dialogMontant;
			}
			// Market 1 uses one dialog theme, and every other value uses the other.
			case LIST_MESSAGE: {
				final Dialog dialogListMessage;
				if (getArguments().getInt(MARCHE_ID) == 1) {
					dialogListMessage = new Dialog(getActivity(), R.style.CGIDialog);
				} else {
					dialogListMessage = new Dialog(getActivity(), R.style.SGBDialog);
				}
				dialogListMessage.setContentView(R.layout.dialog_marque);

				TextView tvTitleMessage = (TextView) dialogListMessage.findViewById(R.id.title_dialog);
				tvTitleMessage.setText(getArguments().getString(DIALOG_TITLE));
				dialogListMessage.findViewById(R.id.et_marque).setVisibility(View.GONE);

				ArrayList<Message> messages = (ArrayList<Message>) getArguments().getSerializable(MESSAGE_FILTRED);

				// newest messages first
				Collections.sort(messages, new Comparator<Message>() {

					@Override
					public int compare(Message lhs, Message rhs) {
						// Orders messages by descending id, so position 0 is the message with the
						// highest id.
						if (lhs.getSimulateurMessageId() < rhs.getSimulateurMessageId()) {
							return 1;
						}
						return -1;
					}
				});

				Button btnOkMessage = (Button) dialogListMessage.findViewById(R.id.btn_ok);
				btnOkMessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogListMessageListener.DialogListMessageListeneronButtonOkClicked(mSelectedPosition);

						dialogListMessage.dismiss();
					}
				});

				// The message wheel is stored in the field shared with MONTANT2.
				dialogMontantWheel = (WheelView) dialogListMessage.findViewById(R.id.list_marque);

				String[] messagesArr = new String[messages.size()];
				for (int index = 0; index < messagesArr.length; index++) {
					String mediaLibCourt = messages.get(index).getMediaLibCourt();
					// Missing short labels, whether null or the text "null", are shown as "-" so
					// every message keeps its slot and positions stay aligned.
					if (mediaLibCourt == null || mediaLibCourt.equals("null")) {
						mediaLibCourt = "-";
					}
					messagesArr[index] = mediaLibCourt;
				}

				dialogMontantWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), messagesArr));
				dialogMontantWheel.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						mSelectedPosition = wheel.getCurrentItem();
					}
				});

				return dialogListMessage;
			}
			// Promotional rates list. OK reports the wheel index, which starts at 0 to match the
			// wheel's first entry.
			case BAREME_PROMO: {

				final Dialog dialog_3 = new Dialog(getActivity());
				dialog_3.setCanceledOnTouchOutside(false);
				dialog_3.setContentView(R.layout.dialog_marque);

				TextView tvTitle_3 = (TextView) dialog_3.findViewById(R.id.title_dialog);
				tvTitle_3.setText(getArguments().getString(DIALOG_TITLE));

				ArrayList<String> listOfBareme = (ArrayList<String>) getArguments().getSerializable(BAREME_LIST);
				final String[] baremeArr = new String[listOfBareme.size()];
				for (int index = 0; index < baremeArr.length; index++)
					baremeArr[index] = listOfBareme.get(index);

				dialog_3.findViewById(R.id.et_marque).setVisibility(View.GONE);

				final WheelView listMarque_3 = (WheelView) dialog_3.findViewById(R.id.list_marque);
				final Button btnOk_3 = (Button) dialog_3.findViewById(R.id.btn_ok);
				mSelectedMarqueId = 0;
				btnOk_3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogBaremePromoListener.onButtonOkClicked_DialogBaremePromoListener(mSelectedMarqueId);

						dialog_3.dismiss();
					}
				});

				listMarque_3.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), baremeArr));
				listMarque_3.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						mSelectedMarqueId = wheel.getCurrentItem();

					}
				});

				return dialog_3;
			}
			// Single text input for an option label.
			case OPTION_DIALOGUE: {

				final Dialog dialog_ = new Dialog(getActivity());
				dialog_.setContentView(R.layout.dialog_imprimer_porte_prix);

				TextView tvTitle_1 = (TextView) dialog_.findViewById(R.id.tv_resume);
				tvTitle_1.setText(getArguments().getString(DIALOG_TITLE));

				final EditText etOption_1 = (EditText) dialog_.findViewById(R.id.et_option);
				Button btnOk_1 = (Button) dialog_.findViewById(R.id.btn_ok);

				btnOk_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// OK passes the text without closing the dialog. Only the cancel button
						// dismisses it here.
						mDialogOptionListener.onButtonOkClicked_DialogOption(etOption_1.getText().toString());
					}
				});

				Button btnAnnuler_1 = (Button) dialog_.findViewById(R.id.btn_annuler);
				btnAnnuler_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_.dismiss();
					}
				});
				return dialog_;
			}
			// Periodicity list. mSelectedMonth holds the wheel index, which starts at 0 in a new
			// instance, so OK without scrolling reports the first entry and its label.
			case MENSUELLE_DIALOGUE: {

				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_marque);

				TextView tvTitle = (TextView) dialog.findViewById(R.id.title_dialog);
				tvTitle.setText(R.string.periodicite);

				final String[] periodicite_mensuelle = getResources().getStringArray(R.array.list_periodicte);

				dialog.findViewById(R.id.et_marque).setVisibility(View.GONE);

				final WheelView listMarque = (WheelView) dialog.findViewById(R.id.list_marque);
				final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogMensuelleListener.onButtonOkClicked_DialogMensuelle(periodicite_mensuelle[mSelectedMonth],
								mSelectedMonth);

						dialog.dismiss();
					}
				});

				listMarque.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), periodicite_mensuelle));
				listMarque.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						mSelectedMonth = wheel.getCurrentItem();

					}
				});

				return dialog;
			}
			// The two buttons ask the listener to open its pickers. The picked values come back
			// through updateNavigation and updateLivraison, which set the button texts that OK
			// reads.
			case LOCASSURANCE_LOA: {
				final Dialog dialog_loa = new Dialog(getActivity());
				dialog_loa.setContentView(R.layout.dialog_loacassurance_loa);

				TextView tvTitle_ = (TextView) dialog_loa.findViewById(R.id.title_dialog);
				setCancelable(false);
				tvTitle_.setText(getArguments().getString(DIALOG_TITLE));
				spNavigation = (Button) dialog_loa.findViewById(R.id.sp_navigation);
				spLivraison = (Button) dialog_loa.findViewById(R.id.sp_livraison);

				spNavigation.setText(getArguments().getString("tarification_type_credit"));
				spLivraison.setText(getArguments().getString("type_livraison"));

				Button btnOk_ = (Button) dialog_loa.findViewById(R.id.btn_ok);
				btnOk_.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogLocassuranceLoaListener.onButtonOkClicked_DialogLocassuranceLoaListener(
								spNavigation.getText().toString(), spLivraison.getText().toString());

						dialog_loa.dismiss();
					}
				});

				spNavigation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogLocassuranceLoaListener.onSpNavigationClicked();
					}
				});

				spLivraison.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogLocassuranceLoaListener.onSpLivraisonClicked();
					}
				});

				return dialog_loa;
			}
			// Delivery years count 20 forward from the current year and construction years 35
			// back: in 2025 that is 2025–2044 for delivery and 2025–1991 for construction.
			case DATE_LIVRAISON:
			case DATE_CONSTRUCTION: {
				final Dialog dialog_date_cons = new Dialog(getActivity());
				dialog_date_cons.setContentView(R.layout.dialog_date_construction);
				final int dialogIdDc = getArguments().getInt(BUNDLE_DIALOG_ID);
				TextView tvTitle_dc = (TextView) dialog_date_cons.findViewById(R.id.title_dialog);
				tvTitle_dc.setText(getArguments().getString(DIALOG_TITLE));

				setCancelable(false);

				WheelView wheelViewMonth_dc = (WheelView) dialog_date_cons.findViewById(R.id.list_month);
				WheelView wheelViewYear_dc = (WheelView) dialog_date_cons.findViewById(R.id.list_year);

				final String[] listMonth_dc = getResources().getStringArray(R.array.list_month);
				java.util.Date dateNow = new java.util.Date();
				final String[] arrayYear;
				final int maxYear = dialogIdDc == DATE_LIVRAISON ? 20 : 35;

				// delivery years go forward, construction years go backward
				arrayYear = new String[maxYear];
				for (int i = 0; i < arrayYear.length; i++) {
					if (dialogIdDc == DATE_LIVRAISON) {
						arrayYear[i] = String.valueOf(dateNow.getYear() + 1900 + i);
					} else {
						arrayYear[i] = String.valueOf(dateNow.getYear() + 1900 - i);
					}
				}
				// The selection starts on January of the first listed year, matching where both
				// wheels start.
				mSelectedMonth = 1;
				mSelectedYear = arrayYear[0];

				ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(getActivity(), listMonth_dc);
				ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(getActivity(), arrayYear);
				wheelViewMonth_dc.setViewAdapter(monthAdapter);
				wheelViewYear_dc.setViewAdapter(yearAdapter);

				final WheelView finalWheelViewMonth_dc = wheelViewMonth_dc;
				wheelViewMonth_dc.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = finalWheelViewMonth_dc.getCurrentItem();
						mSelectedMonth = index + 1;
					}
				});

				final WheelView finalwheelViewYear_dc = wheelViewYear_dc;
				wheelViewYear_dc.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = finalwheelViewYear_dc.getCurrentItem();
						mSelectedYear = arrayYear[index];
					}
				});

				Button btnOK_dc = (Button) dialog_date_cons.findViewById(R.id.btn_ok);
				btnOK_dc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialogIdDc == DATE_CONSTRUCTION) {
							// Builds the first day of the chosen month with the deprecated Date
							// constructor, whose year counts from 1900 and whose month starts at
							// 0. March 2020 gives Date(120, 2, 1).
							int anneeMois = Integer.parseInt(mSelectedYear) - 1900;
							java.util.Date dateChoosed = new java.util.Date(anneeMois, mSelectedMonth - 1, 1);

							// A construction date is refused when DateUtils.isLaterThan holds for
							// now against it. The toast leaves the dialog open.
							if (DateUtils.isLaterThan(new java.util.Date(), dateChoosed)) {
								Toast.makeText(getActivity(), R.string.warning_date, Toast.LENGTH_SHORT).show();
								return;
							}
						} else if (dialogIdDc == DATE_LIVRAISON) {
							int anneeMois = Integer.parseInt(mSelectedYear) - 1900;
							java.util.Date dateChoosed = new java.util.Date(anneeMois, mSelectedMonth - 1, 1);

							// A delivery date is refused when
							// DateUtils.isEarlierThanOrEqualToLivraison holds. The toast leaves
							// the dialog open.
							if (DateUtils.isEarlierThanOrEqualToLivraison(new java.util.Date(), dateChoosed)) {
								Toast.makeText(getActivity(), R.string.warning_date, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						mDialogDateConstructionListener.onButtonOkClicked_DialogDateConstruction(mSelectedMonth,
								mSelectedYear);

						dialog_date_cons.dismiss();
					}
				});

				return dialog_date_cons;
			}
			// Brands come from the rate response stored in preferences. They are sorted by label,
			// and the "autre" string is inserted at index 0 so OK can tell a typed brand from a
			// listed one.
			case MARQUE_DIALOGUE: {
				final Dialog dialog_marque = new Dialog(getActivity());
				dialog_marque.setContentView(R.layout.dialog_marque);

				String listMarque = settings.getString("get_bareme_response", "");
				GetBareme getBareme = new GetBareme(listMarque);
				final ArrayList<RefMarque> ref_marque = getBareme.getRef_marque();
				// MarqueComparator compares labels case-sensitively, so a label starting with a
				// capital letter sorts before one starting with a lower-case letter.
				Collections.sort(ref_marque, new MarqueComparator());
				ref_marque.add(0, new RefMarque(getString(R.string.autre)));

				final WheelView listSites = (WheelView) dialog_marque.findViewById(R.id.list_marque);

				final String[] arrayMarque = new String[ref_marque.size()];
				for (int index = 0; index < arrayMarque.length; index++)
					arrayMarque[index] = ref_marque.get(index).getLibelleMarque();

				final EditText editText = (EditText) dialog_marque.findViewById(R.id.et_marque);
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.length() > 0) {
							String search = s.toString().toLowerCase();
							int i = 0;
							for (i = 0; i < arrayMarque.length; i++)
								if (arrayMarque[i].toLowerCase().startsWith(search)) {
									break;
								}
							if (i == arrayMarque.length)
								i = 0;
							listSites.setCurrentItem(i);
						} else
							listSites.setCurrentItem(0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				final Button btnOk_marque = (Button) dialog_marque.findViewById(R.id.btn_ok);
				btnOk_marque.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// "Autre" takes the brand typed by the user
						if (mSelectedMarque.equals("Autre"))
							mDialogMarqueListener.onButtonOkClicked_DialogMarque(MARQUE_DIALOGUE, editText.getText()
									.toString(), -1, 0);
						else
							mDialogMarqueListener.onButtonOkClicked_DialogMarque(MARQUE_DIALOGUE, mSelectedMarque,
									mSelectedMarqueId, listSites.getCurrentItem());

						dialog_marque.dismiss();
					}
				});

				listSites.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayMarque));
				listSites.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
					}
				});

				listSites.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = listSites.getCurrentItem();

						// The wheel index maps straight into ref_marque, which holds the labels in
						// the same order, including the inserted entry at 0.
						mSelectedMarque = ref_marque.get(index).getLibelleMarque();
						mSelectedMarqueId = ref_marque.get(index).getIdRefMarque();
					}
				});

				return dialog_marque;
			}
			// Brand list for the LOA balloon. ARRAY_MARQUE must hold at least one entry, because
			// the first entry's id is read unconditionally below.
			case MARQUE_LOA_BALLON_DIALOGUE: {
				final Dialog dialogLoaBallon = new Dialog(getActivity());

				dialogLoaBallon.setContentView(R.layout.dialog_marque);
				dialogLoaBallon.findViewById(R.id.et_marque).setVisibility(View.GONE);
				final ArrayList<?> array_marque = (ArrayList<?>) getArguments().getSerializable(ARRAY_MARQUE);

				final WheelView listMarques = (WheelView) dialogLoaBallon.findViewById(R.id.list_marque);

				final String[] arrayMarqueName = new String[array_marque.size()];
				for (int i = 0; i < arrayMarqueName.length; i++) {
					arrayMarqueName[i] = ((MarqueTarification) array_marque.get(i)).getLibelleMarque();
				}

				Button buttonOk = (Button) dialogLoaBallon.findViewById(R.id.btn_ok);
				buttonOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogMarqueListener.onButtonOkClicked_DialogMarque(MARQUE_LOA_BALLON_DIALOGUE,
								mSelectedMarque, mSelectedMarqueId, listMarques.getCurrentItem());

						dialogLoaBallon.dismiss();
					}
				});

				listMarques.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayMarqueName));
				listMarques.setCurrentItem(0);
				if (arrayMarqueName.length > 0)
					mSelectedMarque = arrayMarqueName[0];
				// The id is stored as text and parsed here and on every wheel change, so it must
				// be an integer string.
				mSelectedMarqueId = Integer
						.parseInt(((MarqueTarification) array_marque.get(0)).getIdRefMarque());
				listMarques.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
					}
				});

				listMarques.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = wheel.getCurrentItem();
						mSelectedMarque = ((MarqueTarification) array_marque.get(index)).getLibelleMarque();
						mSelectedMarqueId = Integer.parseInt(((MarqueTarification) array_marque.get(index)).getIdRefMarque());

					}
				});

				return dialogLoaBallon;
			}
			// Engine list. Only the label follows the wheel. The id stays 0, and the position sent
			// on OK identifies the engine.
			case MOTEUR_LOA_BALLON_DIALOGUE: {
				final Dialog dialogMoteurLoaBallon = new Dialog(getActivity());
				dialogMoteurLoaBallon.setContentView(R.layout.dialog_marque);

				TextView titleTextView = (TextView) dialogMoteurLoaBallon.findViewById(R.id.title_dialog);
				titleTextView.setText(getArguments().getString(DIALOG_TITLE));

				dialogMoteurLoaBallon.findViewById(R.id.et_marque).setVisibility(View.GONE);
				final ArrayList<?> moteurArray = (ArrayList<?>) getArguments().getSerializable(ARRAY_MARQUE);

				final WheelView listMoteurs = (WheelView) dialogMoteurLoaBallon.findViewById(R.id.list_marque);
				final String[] arrayMoteursNameArray = new String[moteurArray.size()];
				for (int i = 0; i < arrayMoteursNameArray.length; i++) {
					arrayMoteursNameArray[i] = ((MoteurBateau) moteurArray.get(i)).getLibelleMoteur();
				}

				Button buttonOkMoteur = (Button) dialogMoteurLoaBallon.findViewById(R.id.btn_ok);
				buttonOkMoteur.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogMarqueListener.onButtonOkClicked_DialogMarque(MOTEUR_LOA_BALLON_DIALOGUE,
								mSelectedMarque, mSelectedMarqueId, listMoteurs.getCurrentItem());
						dialogMoteurLoaBallon.dismiss();
					}
				});

				listMoteurs.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayMoteursNameArray));
				listMoteurs.setCurrentItem(0);
				mSelectedMarque = arrayMoteursNameArray[0];
				mSelectedMarqueId = 0;
				listMoteurs.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
					}
				});

				listMoteurs.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = listMoteurs.getCurrentItem();
						mSelectedMarque = ((MoteurBateau) moteurArray.get(index)).getLibelleMoteur();
					}
				});

				return dialogMoteurLoaBallon;
			}
			// Power list, handled like the engine list: the label follows the wheel, the id is 0,
			// and the wheel position is sent on OK.
			case PUISSANCE_LOA_BALLON_DIALOGUE: {
				final Dialog dialogPuissanceLoaBallon = new Dialog(getActivity());
				dialogPuissanceLoaBallon.setContentView(R.layout.dialog_marque);

				TextView titleTextView = (TextView) dialogPuissanceLoaBallon.findViewById(R.id.title_dialog);
				titleTextView.setText(getArguments().getString(DIALOG_TITLE));

				dialogPuissanceLoaBallon.findViewById(R.id.et_marque).setVisibility(View.GONE);
				final ArrayList<?> puissancesArray = (ArrayList<?>) getArguments().getSerializable(ARRAY_MARQUE);

				final WheelView listPuissances = (WheelView) dialogPuissanceLoaBallon.findViewById(R.id.list_marque);
				final String[] arrayPuissance = new String[puissancesArray.size()];
				for (int i = 0; i < arrayPuissance.length; i++) {
					arrayPuissance[i] = ((Puissance) puissancesArray.get(i)).getLibellePuissance();
				}

				Button buttonOkPuissance = (Button) dialogPuissanceLoaBallon.findViewById(R.id.btn_ok);
				buttonOkPuissance.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogMarqueListener.onButtonOkClicked_DialogMarque(PUISSANCE_LOA_BALLON_DIALOGUE,
								mSelectedMarque, mSelectedMarqueId, listPuissances.getCurrentItem());
						dialogPuissanceLoaBallon.dismiss();
					}
				});

				listPuissances.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arrayPuissance));
				listPuissances.setCurrentItem(0);
				mSelectedMarque = arrayPuissance[0];
				mSelectedMarqueId = 0;
				listPuissances.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
					}
				});

				listPuissances.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						int index = listPuissances.getCurrentItem();
						mSelectedMarque = ((Puissance) puissancesArray.get(index)).getLibellePuissance();

					}
				});
				return dialogPuissanceLoaBallon;
			}
			// Asks for a login. The input uses the email address input type.
			case REINITIALISER_PWD_DIALOG: {
				final EditText input = new EditText(getActivity());
				input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				input.setHint(R.string.login);
				AlertDialog.Builder builder_pwd = new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Editable value = input.getText();
								// An empty login is reported by TextUtilities.checkIfNull and the
								// handler returns. The AlertDialog button still closes the dialog
								// after its handler.
								if (TextUtilities.checkIfNull(getActivity(), input, getString(R.string.empty_username))) {
									return;
								}
								mMyDialogPwdFragmentListener.onButtonOkClicked(input.getText().toString());
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder_pwd.setView(input);

				return builder_pwd.create();
			}
			case CHAMP_INVALID_DIALOG:

				return new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
							}

						}).create();

			// With a listener, OK notifies it. Without one, OK closes the dialog.
			case MARQUE_INVALID_DIALOG:

				return new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								if (mListener != null) {
									mListener.onButtonOkClicked();
								} else {

									dialog.dismiss();
								}
							}

						}).create();
			// OK calls mListener, so setMyDialogSynchroFragmentListener must have been called.
			// Cancel only closes the dialog.
			case SYNCHRO_DIALOG:
				return new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								mListener.onButtonOkClicked();
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
							}

						}).create();

			// Same two-button shape as the sync dialog, with the same listener requirement for OK.
			case SEND_SIMULATION_DIALOG:
				return new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								mListener.onButtonOkClicked();
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
							}

						}).create();

			case AUTH_ERROR_DIALOG:
				return new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(getArguments().getString(ALERT_DIALOG_MSG))
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
							}

						}).create();

			// Stored in the static field so that dissmissDialog can close it later. Not cancelable
			// by the user.
			case PROGRESS_DIALOGUE: {
				String message = getArguments().getString(ALERT_DIALOG_MSG);
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(message);

				setCancelable(false);
				return progressDialog;
			}
			// The OK label comes from BUTTON_YES, defaulting to the ok string. BUTTON_CANCEL adds
			// a negative button labelled from BUTTON_NO. Both listeners are optional.
			case ENTRETIEN_MOTEUR_PERIOD_VALIDATION_ALERT_DIALOG: {
				String yesBtnTitle = getArguments().getString(BUTTON_YES, getString(R.string.ok));
				String dialogmsg = getArguments().getString(ALERT_DIALOG_MSG);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(dialogmsg)
						.setPositiveButton(yesBtnTitle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (entretienMoteurPeriodValidationPopupListener != null) {
									entretienMoteurPeriodValidationPopupListener.onPeriodValidationButtonOkAlertClicked();
								}
								dialog.dismiss();
							}
						});
				if (getArguments().getBoolean(BUTTON_CANCEL, false)) {
					dialogBuilder.setNegativeButton(
							getArguments().getString(BUTTON_NO, getString(R.string.cancel)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									if (entretienMoteurPeriodValidationPopupListener != null) {
										entretienMoteurPeriodValidationPopupListener.onPeriodValidationButtonCancelAlertClicked();
									}
									dialog.dismiss();
								}
							});
				}
				setCancelable(false);
				return dialogBuilder.create();
			}
			// DIALOG_TITLE is passed to the listener as a tag, so one listener can tell several
			// alerts apart.
			case ALERT_DIALOG: {
				String yesButton = getArguments().getString(BUTTON_YES, getString(R.string.ok));
				final String dialogMsg = getArguments().getString(ALERT_DIALOG_MSG);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setTitle(getArguments().getString(DIALOG_TITLE))
						.setMessage(dialogMsg)
						.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mAlertListener != null)
									mAlertListener.onButtonOkAlertClicked(getArguments().getString(DIALOG_TITLE));

								// refresh the portfolio after a successful transfer
								if (dialogMsg.equals(getString(R.string.votre_transfer_etude_effectue_avec_succes))) {
									if (MotherCalculActivity.running_activity instanceof ClientSimulationActivity)
										ClientSimulationActivity.imgSynch.performClick();
									else if (MotherCalculActivity.running_activity instanceof MonPortfeuilleDistantActivity)
										MonPortfeuilleDistantActivity.imgSynch.performClick();
								}

								dialog.dismiss();
							}
						});

				// With BUTTON_CANCEL set, an alert listener must be registered, because the cancel
				// handler calls it directly.
				if (getArguments().getBoolean(BUTTON_CANCEL, false)) {
					builder.setNegativeButton(
							getArguments().getString(BUTTON_NO, getString(R.string.cancel)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									mAlertListener.onButtonCancelAlertClicked(getArguments().getString(DIALOG_TITLE));
									dialog.dismiss();
								}
							});
				}

				setCancelable(false);
				return builder.create();
			}
			default:
				// Any id without a case gets DialogFragment's plain dialog.
				return super.onCreateDialog(savedInstanceState);
		}
	}

	private void extractBiMoteurTransmissions(ArrayList<TblXmlProduitConditions> allTransmissionsMoteurList, ArrayList<TblXmlProduitConditions> panneMecaniqueTransmissionList) {
		TblXmlProduitConditions selectedTransmission = panneMecaniqueTransmissionList.get(transmissionIndex);

		panneMecaniqueTransmissionList.clear();

		for (TblXmlProduitConditions allTransmission : allTransmissionsMoteurList) {
			if (allTransmission.isXmlProduitConditionBiMoteur()) {
				panneMecaniqueTransmissionList.add(allTransmission);
			}
		}

		if (!selectedTransmission.isXmlProduitConditionBiMoteur()) {
			transmissionIndex = 0;
			transmissionButton.setText(panneMecaniqueTransmissionList.get(transmissionIndex)
					.getXmlProduitConditionLibelle());
		} else {
			transmissionIndex = panneMecaniqueTransmissionList.indexOf(selectedTransmission);
		}

	}

	/**
	 * Keeps the conditions that isMatchedWithNbMoteurAndPuissance accepts, in their original
	 * order. It then replaces the shared filtered list with them and clears the chosen
	 * transmission, so any change of count or power forces a new pick.
	 */
	private void filterTransmissionsMoteur(ArrayList<TblXmlProduitConditions> allTransmissionList,
										   int nbMoteur,
										   int puissance) {
		ArrayList<TblXmlProduitConditions> filteredList = new ArrayList<>();

		for (TblXmlProduitConditions transmission : allTransmissionList) {
			if (transmission.isMatchedWithNbMoteurAndPuissance(nbMoteur, puissance)) {
				filteredList.add(transmission);
			}
		}

		panneMecaniqueTransmissionList.clear();
		panneMecaniqueTransmissionList.addAll(filteredList);

		updateSelectedTranmission(null);
	}

	/**
	 * Orders brands by label with String.compareTo, which is case-sensitive.
	 */
	public class MarqueComparator implements Comparator<RefMarque> {
		@Override
		public int compare(RefMarque lhs, RefMarque rhs) {
			return lhs.getLibelleMarque().compareTo(rhs.getLibelleMarque());
		}
	}

	// clears a field when it gains focus
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs both when a field gains focus and when it loses it. For the amount and duration
			// fields, the fill step on gaining focus sees empty text and does nothing, and on
			// losing focus it applies the typed value.
			int id = v.getId();

			// Only EditTexts are registered with this listener, so the cast holds.
			EditText editText = (EditText) v;
			switch (id) {
				case R.id.et_mensualite:
					if (mEtMensualite.hasFocus()) {
						mEtMensualite.setText("");
					}
					// On losing focus, moves the amount wheel to the typed amount and reformats
					// the text.
					fillMensualite();
					break;

				case R.id.et_duree:
					if (mEtDuree.hasFocus()) {
						mEtDuree.setText("");
					}
					// On losing focus, sends the typed duration through setupDureePalier, or
					// restores the stored duration when the value is below 1.
					fillDuree();
					break;

				case R.id.et_email_1:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;

				case R.id.et_email_2:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;
				case R.id.et_nom:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;

				case R.id.et_prenom:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;

				case R.id.et_telephone:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;

				case R.id.et_commentaire:
					if (editText.hasFocus()) {
						editText.setText("");
					}
					break;
			}

		}
	};

	/**
	 * Used by the amount and duration fields. Done clears focus, which runs the focus listener and
	 * therefore the fill step, then hides the keyboard.
	 */
	OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				v.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	};

	/**
	 * Index of the first amount wheel entry not below montant. Index i of the wheel holds
	 * (i + 1) × step, so with a step of 20, an amount of 350 or 360 gives index 17, which holds 360.
	 */
	private static int indexMontant(double montant, int interval) {
		// Math.max sends amounts at or below one step to index 0. With a step of 20, both 0 and 15
		// give 0.
		return Math.max(0, (int) Math.ceil(montant / interval) - 1);
	}

	/**
	 * Empty text is left untouched. A positive amount moves the wheel to the first step not below
	 * it, and any parsed amount is then rewritten through ToolKit.formatNumberTo3.
	 */
	private void fillMensualite() {
		String s_ = mEtMensualite.getText().toString();
		if (s_.length() > 0) {
			double montant = ToolKit.formatStringToDouble(s_);

			if (montant > 0) {
				// Same step formula as MONTANT2, so the index found here matches the wheel built
				// there. Changing one formula means changing both.
				int interval = (int) ((mMontantEmprunte / 50000) * 10);
				dialogMontantWheel.setCurrentItem(indexMontant(montant, interval));
			}

			mEtMensualite.setText(ToolKit.formatNumberTo3(montant));
		}
	}

	/**
	 * The text must be an integer, because Integer.parseInt throws otherwise. A value below 1
	 * shows a toast and restores the tier's current duration. Any other value is passed to
	 * setupDureePalier, and its result replaces the text.
	 */
	private void fillDuree() {
		if (mEtDuree.getText().toString().length() > 0) {

			int nb_mois = Integer.parseInt(mEtDuree.getText().toString());

			if (nb_mois < 1) {
				String msg = getString(R.string.duree_mini_palier_sup_a);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

				// Restores the duration from getDureePalier, then returns without calling
				// setupDureePalier.
				mEtDuree.setText(String.valueOf(mDialogDateFinPalierListener.getDureePalier(mSelectedPosition)));

				return;
			}

			mEtDuree.setText(String.valueOf(mDialogDateFinPalierListener.setupDureePalier(mSelectedPosition, nb_mois)));
		}
	}

	public interface MyDialogSynchroFragmentListener {
		public void onButtonOkClicked();
	}

	public interface MyAlertDialogFragmentListener {
		public void onButtonOkAlertClicked(String tag);

		public void onButtonCancelAlertClicked(String tag);
	}

	public interface DialogDatePickerListener {
		void onButtonOkClicked_DialogDatePicker(java.util.Date date);
	}

	public interface DialogConcessionaireListener {
		void onButtonOkClicked_DialogConcess(int index);
	}

	public interface DialogTypologyListener {
		void onButtonOkClicked_DialogTypology(int index);
	}

	public interface DialogCreateurListener {
		void onButtonOkClicked_DialogCreator(int index);
	}

	public interface DialogSecteurListener {
		void onButtonOkClicked_DialogSecteur(int index);
	}

	/**
	 * dialogId names the source. marqueId is -1 for a typed brand, the reference id for a listed
	 * brand, the parsed id in the LOA balloon brand list, and 0 for the engine and power lists.
	 * pos is the wheel index.
	 */
	public interface DialogMarqueListener {
		void onButtonOkClicked_DialogMarque(int dialogId, String marque, int marqueId, int pos);
	}

	public interface DialogLocassuranceLoaListener {
		void onButtonOkClicked_DialogLocassuranceLoaListener(String navigation, String livraison);

		void onSpLivraisonClicked();

		void onSpNavigationClicked();
	}

	public interface DialogDateConstructionListener {
		void onButtonOkClicked_DialogDateConstruction(int month, String year);
	}

	/**
	 * value is the label text of the chosen entry, or null from the site list when its wheel never
	 * moved.
	 */
	public interface DialogWheelViewListener {
		void onButtonOkClicked_DialogWheelViewListener(int dialogId, String value);
	}

	public interface DialogNextSendMailListener {
		void DialogNextSendMailListener_onButtonOkClicked();

		void DialogNextSendMailListener_onButtonNonClicked();
	}

	public interface DialogDecompteListener {
		void onButtonOkClicked_DialogDecompteListener(String value);
	}

	/**
	 * The local and transfert arguments receive the states of the local and validation check boxes
	 * in the send form.
	 */
	public interface DialogSendMailListener {
		void onButtonOkClicked_DialogSendMail(String vendeurId, User user, String email1, String email2, String nom,
											  String prenom, String telephone, int buttonId, boolean local, boolean transfert, String commentaire);

		void onButtonVendeurClicked_DialogSendMail();
	}

	public interface DialogOptionListener {
		void onButtonOkClicked_DialogOption(String option);
	}

	public interface DialogBaremePromoListener {
		void onButtonOkClicked_DialogBaremePromoListener(int pos);
	}

	public interface DialogMensuelleListener {
		void onButtonOkClicked_DialogMensuelle(String periodicite, int selectedPos);
	}

	/**
	 * The tier dialog calls onDateChange to turn a month and year into a duration,
	 * setupDureePalier to accept or adjust a typed duration, and getDureePalier to restore it
	 * after invalid input.
	 */
	public interface DialogDateFinPalierListener {
		void onButtonOkClicked_DialogDateFinPalierListener(int selectedPos);

		int setupDureePalier(int selectedPosition, int nb_mois);

		int getDureePalier(int selectedPosition);

		int onDateChange(int selectedPosition, int month, String year);
	}

	/**
	 * selectedPos is the SELECTED_POSITION the dialog was opened with, and montant is the amount
	 * parsed from the field.
	 */
	public interface DialogMontantListener {
		void onButtonOkClicked_DialogMontantListener(int selectedPos, double montant);
	}

	public interface MyDialogPwdFragmentListener {
		void onButtonOkClicked(String login);
	}

	public interface DialogSimulationListener {
		void onButtonOkClicked_DialogSimulation(int pos);
	}

	public interface DialogLoaBallonListener {
		void onButtonOkClicked_DialogLoaBallon();
	}

	public interface DialogCreditBOPanneMecaniqueListener {
		void onButtonOkClicked_DialogCreditBoPanneMecanique();
	}

	public interface DialogListMessageListener {
		void DialogListMessageListeneronButtonOkClicked(int pos);
	}

	public interface DialogSendMailGpListener {
		void DialogSendMailGpListener_onButtonOkClicked(String params);
	}

	/**
	 * Writes the five contact fields to the second preferences file with a synchronous commit. It
	 * then calls Tarifications.updatePictoDonneeClient with true when any field is non-empty. A
	 * phone number alone gives true, and the reset's empty strings give false.
	 */
	private void saveClient(String email1, String email2, String nom, String prenom, String telephone, int buttonId,
							String commentaire, int fonction) {

		SharedPreferences pref = getActivity().getSharedPreferences("taripro", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = pref.edit();

		edit.putString("EMAIL_1", email1);
		edit.putString("EMAIL_2", email2);
		edit.putString("NOM_CLIENT", nom);
		edit.putString("PRENOM_CLIENT", prenom);
		edit.putString("TEL_CLIENT", telephone);
		edit.commit();
		// Hosts that are not Tarifications throw ClassCastException at the cast, which is caught,
		// so only the preferences are written.
		try {
			((Tarifications) getActivity())
					.updatePictoDonneeClient(email1.length() > 0 || email2.length() > 0 || nom.length() > 0
							|| prenom.length() > 0 || telephone.length() > 0);
		} catch (ClassCastException e) {

		}
	}

	/**
	 * Called from the SEND_MAIL OK handler after the addresses have passed. On success it stores
	 * the data if the toggle asks for it, notifies the listener and closes the form. On any
	 * failure the form stays open.
	 */
	private void sendEmail(boolean isObligatoire, String vendeurId, User user, String email1, String email2,
						   String nom, String prenom, String telephone, Dialog dialog, int buttonId, boolean local, boolean transfert,
						   String commentaire, int fonction) {
		// a service request, or a mandatory comment flag with the comment field shown, needs a comment
		boolean commentaireManquant = ((isObligatoire && dialog.findViewById(R.id.ll_commentaire_et).getVisibility() == View.VISIBLE)
				|| buttonId == R.id.btn_demande_intervention)
				&& (commentaire == null || commentaire.length() == 0);

		// Checks run in this order and only the first failure is reported: name, first name,
		// phone, then a missing required comment.
		if (nom == null || nom.length() <= 0) {
			Toast.makeText(getActivity(), R.string.nom_vide, Toast.LENGTH_SHORT).show();
		} else if (Utils.regexOccur(nom, " ") >= nom.length()) {
			Toast.makeText(getActivity(), R.string.nom_not_valide, Toast.LENGTH_SHORT).show();
		} else if (prenom == null || prenom.length() <= 0) {
			Toast.makeText(getActivity(), R.string.prenom_vide, Toast.LENGTH_SHORT).show();
		} else if (Utils.regexOccur(prenom, " ") >= prenom.length()) {
			Toast.makeText(getActivity(), R.string.prenom_not_valide, Toast.LENGTH_SHORT).show();
		} else if (telephone == null || telephone.length() <= 0) {
			Toast.makeText(getActivity(), R.string.telephone_vide, Toast.LENGTH_SHORT).show();
		} else if (commentaireManquant) {
			Toast.makeText(getActivity(), R.string.commentaire_vide, Toast.LENGTH_SHORT).show();
		} else {

			// Storing happens before the listener is notified, so the listener already sees the
			// saved client data.
			if (!mNotSave) {
				saveClient(email1, email2, nom, prenom, telephone, buttonId, commentaire, fonction);
			}

			mDialogSendMailListener
					.onButtonOkClicked_DialogSendMail(vendeurId, user, email1, email2, nom, prenom, telephone,
							buttonId, local, transfert, commentaire);

			dialog.dismiss();
		}
	}

	/**
	 * Shared by SEND_MAIL, SEND_MAIL_GP and LOCASSURANCE_LOA. The field holds the button of
	 * whichever of them this instance built.
	 */
	private Button spLivraison;
	private Button spNavigation;

	/**
	 * Lets the host show a picked value after its own picker returns. It does nothing while no
	 * dialog has created the button.
	 */
	public void updateLivraison(String livraison) {
		if (spLivraison != null) {
			spLivraison.setText(livraison);
		}
	}

	public void updateNavigation(String navigation) {
		if (spNavigation != null) {
			spNavigation.setText(navigation);
		}
	}

	/**
	 * Parses the entry into the static count and mirrors it on the static button. The entry must
	 * be an integer string, and the button must already exist, which the maintenance dialog
	 * ensures before its first call.
	 */
	private void updateEntretienMoteurSelectedNbMoteur(String value) {
		entretienMoteurSelectedNbMoteur = Integer.parseInt(value);
		entretienMoteurNbMoteurButton.setText(value);
	}

}
