/*
 * Shows one client's portfolio of simulations as a list fragment beside a detail fragment, and
 * keeps both in sync with the server through ApiTaskRequest calls. Request 2000 fetches the
 * portfolio, 1200 sends a group mail and 1900 deletes simulations; onRunApiRequest makes each call
 * and onStopApiRequest applies its result. The fetched list is held in simulations, and both the
 * search box and the financing-type checkboxes redraw the list from it. The selected simulation
 * ids live as a comma-separated string under the "JSON_EMAIL" preference, which the header mail
 * and delete buttons read and which is cleared on create and on back.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.DeleteSimulationResponse;
import com.android.orca.cgifinance.distant.DemandesInterventionResponse;
import com.android.orca.cgifinance.distant.MailGpResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.TblSimulationInfoClients;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClientSimulationActivity extends MotherCalculActivity implements MyDialogFragment.DialogSendMailGpListener {

	/**
	 * Container of the detail fragment, looked up in onCreate.
	 */
	public FrameLayout mLayoutDetail;
	private SimulationFragment simulationDetail;
	private MySimulationDBAdapter mDbhelper;
	/**
	 * Portfolio list fragment; every redraw goes through its reloadView.
	 */
	private MonPortfeuilleDistantFragment list;
	private CheckBox mCBlocassurance, mCBloa, mCBcredit, mCBcreditassurance, mCBloaBallon, mCBTout;
	private EditText etsearch;
	private Handler mHandler = new Handler();
	/**
	 * Set to 2 only when the is_cgi extra equals "sgb"; otherwise it keeps its default of 0.
	 */
	public int mMarcheIDPortefeuille;
	public static ImageButton imgSynch;
	private String uid;
	/**
	 * Financing type passed to the list on each reload: -1 for all, or the code set by the
	 * selected checkbox.
	 */
	private int mTypeFinancement = -1;
	private boolean test_resume = true;
	/**
	 * Full, unfiltered list from the last successful fetch (request 2000); search and type filters
	 * always start from it.
	 */
	ArrayList<DemandeIntervention> simulations;
	/**
	 * Body of the group-mail request; onRunApiRequest reads this field, not the task argument, so
	 * it must be set before request 1200 starts.
	 */
	private String mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_simulation);
		// Client whose portfolio is fetched by request 2000.
		uid = getIntent().getStringExtra("client_uid");
		((TextView) findViewById(R.id.tv_header)).setText(R.string.mon_portfeuille);
		simulations = new ArrayList<DemandeIntervention>();
		
		ImageButton email = (ImageButton) findViewById(R.id.header_right_image_button);
		email.setVisibility(View.VISIBLE);
		email.setImageResource(R.drawable.btn_mail_gp);
		email.setOnClickListener(this);
		
		ImageButton supprimer = (ImageButton) findViewById(R.id.header_right_image_button_1);
		supprimer.setVisibility(View.VISIBLE);
		supprimer.setImageResource(R.drawable.btn_supprimer_mini);
		supprimer.setOnClickListener(this);
		

		imgSynch = (ImageButton) findViewById(R.id.header_synch);
		imgSynch.setVisibility(View.VISIBLE);
		imgSynch.setOnClickListener(this);

		findViewById(R.id.filtre).setVisibility(View.GONE);

		mCBlocassurance = (CheckBox) findViewById(R.id.locassurance);
		mCBloa = (CheckBox) findViewById(R.id.loa);
		mCBcredit = (CheckBox) findViewById(R.id.credit);
		mCBcreditassurance = (CheckBox) findViewById(R.id.credit_assurance);
		mCBloaBallon = (CheckBox) findViewById(R.id.loaballon);
		mCBTout = (CheckBox) findViewById(R.id.tout);

		list = new MonPortfeuilleDistantFragment();

		etsearch = (EditText) findViewById(R.id.et_search);
		etsearch.setVisibility(View.VISIBLE);
		// Filters by substring of the simulation id, case-sensitive; for example, typing "12"
		// keeps the ids "120" and "312". Clearing the box restores the full list.
		etsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if (s.length() != 0) {
					ArrayList<DemandeIntervention> sim = new ArrayList<DemandeIntervention>();
					for (DemandeIntervention arg : simulations) {
						if (arg.getSimulationId().contains(s)) {
							sim.add(arg);
						}
					}
					reloadList(true, sim);
				} else {
					reloadList(true, simulations);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The is_cgi extra must be present, because its value is dereferenced directly.
		if (getIntent().getStringExtra("is_cgi").equals("sgb")) {
			mMarcheIDPortefeuille = 2;

			findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#2d3135"));

		}

		// Picks the first stored simulation's _id as the initial detail id; with no rows,
		// idSimulation keeps its inherited value.
		Cursor mCursor;
		mDbhelper = new MySimulationDBAdapter(this);
		mCursor = mDbhelper.open().fetchAllSimulation();

		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				idSimulation = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
			}
			mCursor.close();
		}
		mDbhelper.close();

		mCBTout.setOnClickListener(this);
		mCBlocassurance.setOnClickListener(this);
		mCBloa.setOnClickListener(this);
		mCBcredit.setOnClickListener(this);
		mCBcreditassurance.setOnClickListener(this);
		mCBloaBallon.setOnClickListener(this);

		// Starts each visit with an empty selection, so ids left over from an earlier screen are
		// not mailed or deleted.
		SharedPreferences.Editor editor = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE).edit();
		editor.putString("JSON_EMAIL", "");
		editor.commit();

		mLayoutDetail = (FrameLayout) findViewById(R.id.detail);
		simulationDetail = new SimulationFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.detail, simulationDetail);
		Bundle bundle = new Bundle();
		bundle.putLong("id_simulation", idSimulation);
		bundle.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		simulationDetail.setArguments(bundle);
		// Keeps the returned fragment as the reference to use, since after a restore it may differ
		// from the one created here.
		simulationDetail = commitUnlessRestored(savedInstanceState, ft, R.id.detail, simulationDetail);

		FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
		ft1.add(R.id.list, list);
		Bundle bundle1 = new Bundle();
		bundle1.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		list.setArguments(bundle1);
		list = commitUnlessRestored(savedInstanceState, ft1, R.id.list, list);

	}
	
	
	
	/**
	 * Offline, it only shows a toast and redraws the views from local state; online, it starts
	 * request 2000, whose result replaces simulations.
	 */
	public void launchSynchRequest() {
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.mode_hors_ligne_vous_n_etes_pas_connecte_internet), Toast.LENGTH_LONG).show();
			reloadViews(true);
		} else {
			mTask = new ApiTaskRequest(2000, this);
			mTask.execute("");
		}
	}



	@Override
	public void onStartApiRequest(int requetteId) {
		// Request 1200 skips the parent's start handling; 2000 and all other ids use it.
		switch (requetteId) {
		case 2000:
			super.onStartApiRequest(requetteId);
			break;
		case 1200:			
			break;
		default:
			super.onStartApiRequest(requetteId);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A sync runs on every resume, so the list is refetched each time the screen comes back to
		// the front.
		launchSynchRequest();
		running_activity = this;
	}

	@Override
	public CgiFinanceResponse onRunApiRequest(int requetteId, ApiTaskRequest task) {
		SharedPreferences pref = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
		pref.getString("username", null);
		pref.getString("password", null);
		CgiFinanceResponse response = null;
		switch (requetteId) {
		case 1200:
			try {
				// A failed call is only logged, so response stays null and onStopApiRequest shows
				// the error toast.
				response = CgiFinanceApi.getInstance(this).sendMailGp(mParams);
			} catch (MultipartUtility.CallException e) {
				e.printStackTrace();
			}
			break;
		case 2000:
			try {
				response = CgiFinanceApi.getInstance(this).getPortfeuilleByClient(uid);
				if (response != null) {
					if (response.getJson() != null) {
						DemandesInterventionResponse simu = (DemandesInterventionResponse) response;
					}
				}
			} catch (MultipartUtility.CallException e) {
				e.printStackTrace();
			}
			break;
		case 1900:
			try {
				// The delete reads the ids from the "JSON_EMAIL" preference, not from the task
				// argument.
				String JSON_EMAIL_ID = pref.getString("JSON_EMAIL", "");
				response = CgiFinanceApi.getInstance(this).deleteSimulationsByID(JSON_EMAIL_ID);
			} catch (MultipartUtility.CallException e) {
				e.printStackTrace();
			}
			break;

		default:
			response = super.onRunApiRequest(requetteId, task);
			break;
		}
		return response;
	}

	@Override
	public void onStopApiRequest(int requetteId, CgiFinanceResponse response) {
		SharedPreferences pref = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
		switch (requetteId) {
			case 1200:
				if (mWaitingDialog != null) {
					mWaitingDialog.dismiss();
				}
				// Any response with JSON is treated as a mail result and its message is shown;
				// otherwise a generic error toast appears.
				if (response != null && response.getJson() != null) {
					MailGpResponse mailGpResponse = (MailGpResponse) response;
					Toast.makeText(ClientSimulationActivity.this, mailGpResponse.getMessageMail(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ClientSimulationActivity.this, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
				}
				break;
			
			case 2000:
				if (response != null && response.getJson() != null) {
					DemandesInterventionResponse simu = (DemandesInterventionResponse) response;
					// Replaces the cached list, so later searches and type filters work on the
					// fresh data.
					simulations = (ArrayList<DemandeIntervention>) simu.getmList();
					reloadList(true, simulations);
				} else {
					Toast.makeText(ClientSimulationActivity.this, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
				}
				if (mWaitingDialog != null) {
					mWaitingDialog.dismiss();
				}
				break;

			case 1900:
				if (mWaitingDialog != null) {
					mWaitingDialog.dismiss();
				}
				// When the server answers with JSON, the portfolio is fetched again whatever the
				// error code; the description is shown only when the error code is "0".
				if (response != null) {
					String email_gp = pref.getString("JSON_EMAIL_ID", "");
					if (response.getJson() != null) {
						DeleteSimulationResponse simulationList = new DeleteSimulationResponse(response.getJson());
						if (simulationList.getmError().equals("0")) {
							Toast toast = Toast.makeText(this, simulationList.getmDescription(), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						launchSynchRequest();
					} 
						
				} else {
					Toast toast = Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			default:
				super.onStopApiRequest(requetteId, response);
				break;
		}
	}

	/**
	 * Passes the current financing type with the data, so a search keeps the checkbox choice.
	 */
	public void reloadList(boolean priority, ArrayList<DemandeIntervention> data) {
		list.reloadView(priority, mTypeFinancement, data);
	}

	/**
	 * The id is used as an index into simulations, not as a database key, so it must be -1 or a
	 * valid position; -1 clears the detail view.
	 */
	public void setSimulationID(long id) {
		idSimulation = id;
		if(id!=-1){
			this.simulationDetail.reloadData(this, simulations.get((int) id));
		} else {
			this.simulationDetail.reloadData(this, null);
		}
	}

	@Override
	public void DialogSendMailGpListener_onButtonOkClicked(String params) {
		// Stored first because request 1200 takes its body from mParams.
		mParams = params;
		if (Utils.isNetworkAvailable(ClientSimulationActivity.this)) {
			mTask = new ApiTaskRequest(1200, this);
			mTask.execute(params);
		} else {
			Toast.makeText(ClientSimulationActivity.this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences pref = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
		String JSON_EMAIL_ID = pref.getString("JSON_EMAIL", "");
		
		switch (v.getId()) {
		
			case R.id.header_right_image_button:
			
				// Mail button: an empty selection shows a toast, and a selection containing id 0
				// shows an error dialog instead of the send dialog.
				if (JSON_EMAIL_ID.length() > 0) {
					boolean isSimulationZero = tabContains0(JSON_EMAIL_ID.split(","));
	
					if (isSimulationZero) {
						Bundle bundle = new Bundle();
						bundle.putInt("BUNDLE_ID", 150);
						bundle.putString("DIALOG_TITLE", "Erreur");
						bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.envoi_groupe_impossible_pour_simulations_numerotees_0));
						Utils.showDialog(getSupportFragmentManager(), bundle);
					} else {
						// Rebuilds the list with a trailing comma and then cuts from the last
						// comma; for example, "3,7" becomes "3,7," and then, after deleting from
						// index 3, "3,7" again for the dialog text.
						String[] tab = JSON_EMAIL_ID.split(",");
						StringBuilder buffer = new StringBuilder();
						for (String s : tab) {
							buffer.append(s).append(",");
						}
						int indexOfLastComma = buffer.lastIndexOf(",");
						buffer.delete(indexOfLastComma, buffer.length());
						Bundle bundle = new Bundle();
						bundle.putInt("BUNDLE_ID", 380);
						bundle.putString("JSON_EMAIL", JSON_EMAIL_ID);
						bundle.putString("DIALOG_TITLE", getString(R.string.app_name));
						bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.voulez_vous_envoyer_ces_simulations_par_mail) + "\n" + buffer.toString());
						Utils.showDialog(getSupportFragmentManager(), bundle).setDialogNextSendMailListener(this);
					}
				} else {
					Toast.makeText(this, R.string.mail_gp_vide, Toast.LENGTH_SHORT).show();
				}
				break;
			
				// Delete button: asks for confirmation in a dialog titled "Attention", and
				// onButtonOkAlertClicked matches that title to start the delete.
				case R.id.header_right_image_button_1:
					if(JSON_EMAIL_ID.length() > 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("BUNDLE_ID", 150);
						bundle.putString("DIALOG_TITLE", "Attention");
						bundle.putString("BUTTON_YES", getString(R.string.oui));
						bundle.putString("BUTTON_NO", getString(R.string.non));
						bundle.putString("PROGRESS_DIALOG_MSG", "Voulez vous vraiment supprimer les simulations : " + JSON_EMAIL_ID + " ?");
						bundle.putBoolean("BUTTON_CANCEL", true);
						Utils.showDialog(getSupportFragmentManager(), bundle).setMyAlertDialogFragmentListener(this);
					} else {
						Toast.makeText(this, R.string.delete_gp_vide, Toast.LENGTH_SHORT).show();
					}
					break;
			
				case R.id.header_synch:
					launchSynchRequest();
					break;
				// The checkboxes act as one exclusive group: checking one clears the others and
				// redraws the list with its type code (credit 1, loa 2, locassurance 3, loaballon
				// 7, credit_assurance 8, tout -1).
				case R.id.credit:
					if (mCBcredit.isChecked()) {
						mTypeFinancement = 1;
						mCBTout.setChecked(false);
						mCBlocassurance.setChecked(false);
						mCBloa.setChecked(false);
						mCBloaBallon.setChecked(false);
						mCBcreditassurance.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						// A click on the checkbox that is already checked has just unchecked it,
						// so it is checked again to keep exactly one filter active.
						mCBcredit.setChecked(true);
					}
					break;
				case R.id.credit_assurance:
					if (mCBcreditassurance.isChecked()) {
						mTypeFinancement = 8;
						mCBTout.setChecked(false);
						mCBlocassurance.setChecked(false);
						mCBloa.setChecked(false);
						mCBloaBallon.setChecked(false);
						mCBcredit.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						mCBcreditassurance.setChecked(true);
					}
					break;
				case R.id.loa:
					if (mCBloa.isChecked()) {
						mTypeFinancement = 2;
						mCBTout.setChecked(false);
						mCBlocassurance.setChecked(false);
						mCBcredit.setChecked(false);
						mCBcreditassurance.setChecked(false);
						mCBloaBallon.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						mCBloa.setChecked(true);
					}
					break;
				case R.id.loaballon:
					if (mCBloaBallon.isChecked()) {
						mTypeFinancement = 7;
						mCBTout.setChecked(false);
						mCBlocassurance.setChecked(false);
						mCBloa.setChecked(false);
						mCBcredit.setChecked(false);
						mCBcreditassurance.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						mCBloaBallon.setChecked(true);
					}
					break;
				case R.id.locassurance:
					if (mCBlocassurance.isChecked()) {
						mTypeFinancement = 3;
						mCBTout.setChecked(false);
						mCBloa.setChecked(false);
						mCBcredit.setChecked(false);
						mCBcreditassurance.setChecked(false);
						mCBloaBallon.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						mCBlocassurance.setChecked(true);
					}
					break;
				case R.id.tout:
					if (mCBTout.isChecked()) {
						mTypeFinancement = -1;
						mCBlocassurance.setChecked(false);
						mCBloa.setChecked(false);
						mCBcredit.setChecked(false);
						mCBcreditassurance.setChecked(false);
						mCBloaBallon.setChecked(false);
						this.list.reloadView(true, mTypeFinancement, simulations);
					} else {
						mCBTout.setChecked(true);
					}
					break;
				default:
					super.onClick(v);
					break;
		}
	}
	
	/**
	 * Quotes are stripped before comparing, so both 0 and "0" (with quotes) count as simulation
	 * zero.
	 */
	private boolean tabContains0(String[] tab) {
		for (int i = 0; i < tab.length; i++) {
			if (tab[i].replace("\"", "").equals("0")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts request 1900 when online; offline it shows a centered toast and sends nothing.
	 */
	private void deleteSimulation(String email_gp) {
		if (Utils.isNetworkAvailable(this)) {
			mTask = new ApiTaskRequest(1900, this);
			mTask.execute(email_gp);
		} else {
			Toast toast = Toast.makeText(this, R.string.non_connecte, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	@Override
	public void onButtonOkAlertClicked(String dialogTitle) {
		// Only the confirmation dialog titled "Attention" starts a delete; any other title is
		// passed to the parent.
		if (dialogTitle.equals("Attention")) {
			SharedPreferences pref = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
			String JSON_EMAIL_ID = pref.getString("JSON_EMAIL_ID", "");
			deleteSimulation(JSON_EMAIL_ID);
		} else {
			super.onButtonOkAlertClicked(dialogTitle);
		}
	}
	
	@Override
	public void onButtonCancelAlertClicked(String dialogTitle) {
		// Cancelling the "Attention" dialog does nothing; other dialogs keep the parent's
		// handling.
		if (!dialogTitle.equals("Attention")) {
			super.onButtonCancelAlertClicked(dialogTitle);
		} 
	}
	
	/**
	 * Needs at least one fetched simulation, because the client's name, phone and email come from
	 * the first simulation's first client-info record.
	 */
	public void sendGpMailCallback(int choice, String simulationID) {
		TblSimulationInfoClients simulClient = (TblSimulationInfoClients) simulations.get(0).getTblSimulationInfoClients().get(0);
		Bundle bundle = new Bundle();
		SharedPreferences pref = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
		String mAuthResponseContent = pref.getString("auth_response", null);
		AuthUserResponse authResponse = new AuthUserResponse(mAuthResponseContent);
		User u = authResponse.getUser();
		
		bundle.putString("destinataire_mail_1", ""); //adresse mail
		bundle.putString("destinataire_mail_2", ""); //adresse mail
		// Choice 1 mails the client, 2 mails the logged-in user from the saved auth response, and
		// 3 mails both; any other value leaves both recipients empty.
		switch(choice) {
		case 1:
			bundle.putString("destinataire_mail_1", simulClient.getSimulationInfoClientEmail()); //adresse mail
			break;
		case 2:
			bundle.putString("destinataire_mail_2", u.getUserMail()); //adresse mail
			break;
		case 3:
			bundle.putString("destinataire_mail_1", simulClient.getSimulationInfoClientEmail()); //adresse mail
			bundle.putString("destinataire_mail_2", u.getUserMail()); //adresse mail
			break;
		}
		
		bundle.putString("nom_client", simulClient.getSimulationInfoClientNom()); 
		bundle.putString("prenom_client", simulClient.getSimulationInfoClientPrenom());
		bundle.putString("tel_client",simulClient.getSimulationInfoClientTelPort());
		bundle.putString("commentaire", "");

		// Turns a quoted, comma-separated id list into a JSON array of plain strings; for example,
		// "12","15" (with quotes) becomes ["12","15"].
		String[] tab = simulationID.split(",");
		JSONArray jsonTab = new JSONArray();
		for (int i = 0; i < tab.length; i++) {
			jsonTab.put(tab[i].replace("\"", ""));
		}


		bundle.putString("simulations_id", jsonTab.toString());

		// Kept in mParams because request 1200 reads its body from that field.
		mParams = Utils.buildParams(bundle).toString();
		if (Utils.isNetworkAvailable(ClientSimulationActivity.this)) {
			mTask = new ApiTaskRequest(1200, this);
			mTask.execute(mParams);
		} else {
			Toast.makeText(ClientSimulationActivity.this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}
	
	}

	@Override
	public void onBackPressed() {
		// Clears the selection after leaving, so it does not carry over to the next visit.
		super.onBackPressed();
		SharedPreferences.Editor editor = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE).edit();
		editor.putString("JSON_EMAIL", "");
		editor.commit();
	}
}
