/*
 * Shows the saved simulation portfolio as a filterable list beside a detail pane. It lets the user
 * e-mail or delete a selection held in shared preferences. The selection lives under "JSON_EMAIL"
 * and "JSON_EMAIL_ID", read as comma-separated values. The search box and the filter checkboxes
 * reload the list fragment with the current type and text. The header buttons open dialogs whose
 * OK callbacks start an ApiTaskRequest of type 1200 (group mail) or 1900 (delete). The parent's
 * onRunApiRequest, onStartApiRequest and onStopApiRequest hooks then run the request and react to
 * its result by type. The local database adapter is opened in onCreate and closed in onDestroy.
 */
package com.android.orca.cgifinance;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.DeleteSimulationResponse;
import com.android.orca.cgifinance.distant.MailGpResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

public class MonPortfeuilleActivity extends MotherCalculActivity implements MyDialogFragment.DialogSendMailGpListener {

	// filtre par type de financement (crédit, LOA, location assurance)
	private int mTypeFinancement = -1;
	/**
	 * Market sent to the group-mail dialog: 1 by default, 2 when "is_cgi" is "sgb".
	 */
	private int mMarcheIDPortefeuille;

	private LinearLayout mLlProgress;
	private Handler mHandler = new Handler();
	/* Progressbar lazy Loading */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mLlProgress
						.animate()
						.translationYBy(mLlProgress.getHeight())
						.setDuration(2000L)
						.start();
			} catch (Exception e) {

			}
		}
	};

	private CheckBox mCBloa;
	private CheckBox mCBlocassurance;
	private CheckBox mCBcredit;
	private CheckBox mCBTout;
	private EditText etsearch;
	private MySimulationDBAdapter mDbhelper;
	private MonPortfeuilleFragment list;
	private String mParams;
	public FrameLayout mLayoutDetail;

	// fragment detail
	private SimulationFragment simulationDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portefeuille); // mother layout

		// DB
		mDbhelper = new MySimulationDBAdapter(this).open();

		((TextView) findViewById(R.id.tv_header)).setText(R.string.mon_portfeuille);

		ImageButton btnEnvoyerGroupe = (ImageButton) findViewById(R.id.header_right_image_button);
		btnEnvoyerGroupe.setVisibility(View.VISIBLE);
		btnEnvoyerGroupe.setImageResource(R.drawable.btn_mail_gp);
		btnEnvoyerGroupe.setOnClickListener(this);

		ImageButton btnDeleteSimu = (ImageButton) findViewById(R.id.header_right_image_button_1);
		btnDeleteSimu.setVisibility(View.VISIBLE);
		btnDeleteSimu.setImageResource(R.drawable.btn_supprimer_mini);
		btnDeleteSimu.setOnClickListener(this);

		list = new MonPortfeuilleFragment();

		mCBlocassurance = (CheckBox) findViewById(R.id.locassurance);
		mCBloa = (CheckBox) findViewById(R.id.loa);
		mCBcredit = (CheckBox) findViewById(R.id.credit);
		mCBTout = (CheckBox) findViewById(R.id.tout);

		etsearch = (EditText) findViewById(R.id.et_search);
		etsearch.setVisibility(View.VISIBLE);

		// Every keystroke refilters the list with the current type filter and the new text.
		etsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				list.reloadView(true, mTypeFinancement, s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clears both selection keys before each text change, so whatever was selected is
				// dropped as soon as the search text changes.
				SharedPreferences prefs = getSharedPreferences(
						"CGIFinance", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("JSON_EMAIL", "");
				editor.putString("JSON_EMAIL_ID", "");
				editor.commit();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etsearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int id = v.getId();
				switch (id) {
				case R.id.et_search:
					return;

				default:
					break;
				}
			}
		});

		findViewById(R.id.filtre).setVisibility(View.GONE);

		Cursor cursor = mDbhelper
				.fetchAllSimulation();

		// Picks the _id of the first row as the simulation shown in the detail pane; with an empty
		// table idSimulation keeps the value inherited from the parent.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			idSimulation = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

		}
		if (cursor != null)
			cursor.close();

		// layout du detail
		mLayoutDetail = (FrameLayout) findViewById(R.id.detail);

		// SimulationFragment
		simulationDetail = new SimulationFragment();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.detail, simulationDetail);
		Bundle args = new Bundle();
		args.putLong("id_simulation", idSimulation);
		args.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		simulationDetail.setArguments(args);
		// The returned fragment is stored back in the field, so setSimulationID and reloadList act
		// on the instance this method hands back.
		simulationDetail = commitUnlessRestored(savedInstanceState, ft, R.id.detail, simulationDetail);

		// MonPortfeuilleFragment
		FragmentTransaction transversalft = getSupportFragmentManager()
				.beginTransaction();
		transversalft.add(R.id.list, list);

		Bundle transversalargs = new Bundle();
		transversalargs.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		list.setArguments(transversalargs);

		list = commitUnlessRestored(savedInstanceState, transversalft, R.id.list, list);

		// Association Marché
		mMarcheIDPortefeuille = 1;
		// The inherited market id stays 1 for both variants; only mMarcheIDPortefeuille changes
		// for SGB.
		mMarcheID = 1;

		if (getIntent().getStringExtra("is_cgi").equals("sgb"))
		{
			mMarcheIDPortefeuille = 2;
			
			
			View headerLayout = findViewById(R.id.rl_header);
			headerLayout.setBackgroundColor(Color.parseColor("#2d3135"));
		}

		mCBTout.setOnClickListener(this);
		mCBlocassurance.setOnClickListener(this);
		mCBloa.setOnClickListener(this);
		mCBcredit.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showWaitingDialog() {
		mHandler.post(mRunnable);

	}

	public void dismissWaitingDialog() {
		try {
			mLlProgress
					.animate()
					.translationYBy(-mLlProgress.getHeight())
					.setDuration(2000L)
					.start();
		} catch (Exception e) {
		}

	}

	@Override
	public CgiFinanceResponse onRunApiRequest(int type, ApiTaskRequest request) {

		// The stored username and password are read here but not used by either request below.
		SharedPreferences prefs = getSharedPreferences("CGIFinance",
				0);

		String restoreUser = prefs.getString("username", null);
		String restorePassword = prefs.getString("password", null);

		switch (type) {

		// Sends the parameters saved by DialogSendMailGpListener_onButtonOkClicked; a
		// CallException yields null, which onStopApiRequest treats as an error.
		case 1200:
			CgiFinanceResponse mailGp = null;

			try {
				mailGp = CgiFinanceApi.getInstance(this).sendMailGp(mParams);

			} catch (MultipartUtility.CallException e) {
				e.printStackTrace();
			}

			return mailGp;

		case 1900:
			CgiFinanceResponse deleteSimulation = null;

			try {
				// The delete call sends the "JSON_EMAIL" preference read at this point, not the
				// string the task was started with.
				String jsonMail = prefs.getString("JSON_EMAIL", "");

				deleteSimulation = CgiFinanceApi.getInstance(this)
						.deleteSimulationsByID(jsonMail);

			} catch (MultipartUtility.CallException e) {
				e.printStackTrace();
			}

			return deleteSimulation;

		default:
			return super.onRunApiRequest(type, request);
		}

	}

	@Override
	public void onStartApiRequest(int type) {

		switch (type) {
		// Only the group mail uses the sliding progress bar; the delete request and the other
		// types go through the parent's handling.
		case 1200:
			showWaitingDialog();
			break;

		default:
			super.onStartApiRequest(type);
			break;
		}
	}

	@Override
	protected void reloadViews(boolean loaded) {
		reloadList(loaded);
	}

	@Override
	public void onStopApiRequest(int type, CgiFinanceResponse response) {

		switch (type) {
		case 1200:
			dismissWaitingDialog();

			// A non-null JSON body is treated as a MailGpResponse. Only "JSON_EMAIL" is cleared
			// after success, then the list is reloaded with false.
			if (response != null && response.getJson() != null) {
				MailGpResponse mailGp = (MailGpResponse) response;
				Toast.makeText(MonPortfeuilleActivity.this,
						mailGp.getMessageMail(), Toast.LENGTH_SHORT).show();

				SharedPreferences prefs = getSharedPreferences(
						"CGIFinance", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("JSON_EMAIL", "");
				editor.commit();

				reloadList(false);
			} else {
				Toast.makeText(MonPortfeuilleActivity.this, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
			}

			break;

		case 1900:

			if (mWaitingDialog != null)
				mWaitingDialog.dismiss();

			SharedPreferences prefs = getSharedPreferences(
					"CGIFinance", 0);

			// A null response means the call failed or threw, so the local rows are left untouched
			// and a not-connected toast is shown.
			if (response != null) {
				String mail = prefs.getString("JSON_EMAIL_ID", "");

				if (response.getJson() != null) {
					DeleteSimulationResponse deleted = new DeleteSimulationResponse(
							response.getJson());

					// The server's description is toasted only when the error code equals 0. The
					// local rows named in "JSON_EMAIL_ID" are deleted whether or not the body
					// parsed.
					if (deleted.getmError().equals(0)) {
						Toast toast = Toast.makeText(this,
								deleted.getmDescription(), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					mDbhelper.deleteSimulations(mail);
					reloadList(true);

				} else {
					mDbhelper.deleteSimulations(mail);
					reloadList(true);
				}

			} else {
				Toast toast = Toast.makeText(this, R.string.not_connected,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			break;

		default:
			super.onStopApiRequest(type, response);
		}

	}

	/**
	 * Called with a newly chosen simulation; it updates the shared id and makes the detail
	 * fragment reload it at once.
	 */
	public void setSimulationID(long idSimulation) {
		this.idSimulation = idSimulation;
		simulationDetail.reloadData(this, this.idSimulation);
	}

	public long getSimulationID() {
		return idSimulation;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String mail = getSharedPreferences("CGIFinance", 0)
				.getString("JSON_EMAIL", "");

		switch (id) {

		case R.id.header_right_image_button:

			// envoyer la sélection par mail groupé.

			if (mail.length() > 0) {

				// A selection such as "12,0,7" contains the id 0 and is refused with an error
				// dialog; "10,7" passes, because only exact "0" entries count.
				if (tabContains0(mail.split(","))) {
					Bundle alertData = new Bundle();
					alertData.putInt("BUNDLE_ID", 150);
					alertData.putString("DIALOG_TITLE", "Erreur");
					alertData
							.putString(
									"PROGRESS_DIALOG_MSG",
									getString(R.string.envoi_groupe_impossible_pour_simulations_numerotees_0));
					Utils.showDialog(getSupportFragmentManager(), alertData);

				} else {

					// Dialog 350 collects the group-mail details. Its OK button calls back into
					// DialogSendMailGpListener_onButtonOkClicked on this activity.
					Bundle dialogBundle = new Bundle();
					dialogBundle.putInt("BUNDLE_ID", 350);
					dialogBundle.putInt("MARCHE_ID", mMarcheIDPortefeuille);
					dialogBundle.putInt("FONCTION_ID", mFctId);
					dialogBundle.putString("DIALOG_TITLE", mail);
					dialogBundle.putString("JSON_EMAIL", mail);
					Utils.showDialog(getSupportFragmentManager(), dialogBundle)
							.setDialogSendMailGpListener(mDbhelper, this, null);

				}

			} else {
				Toast.makeText(MonPortfeuilleActivity.this,
						R.string.mail_gp_vide, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tout:

			// The four checkboxes behave like a radio group. Checking one sets its type, unchecks
			// the others and reloads the list. Tapping the one already checked re-checks it, so
			// one filter always stays selected.
			if (mCBTout.isChecked()) {
				mTypeFinancement = -1;
				mCBlocassurance.setChecked(false);
				mCBloa.setChecked(false);
				mCBcredit.setChecked(false);
				list.reloadView(true, mTypeFinancement, etsearch.getText());
			}

			else
				mCBTout.setChecked(true);
			break;

		case R.id.locassurance:

			if (mCBlocassurance.isChecked()) {
				mTypeFinancement = 3;
				mCBTout.setChecked(false);
				mCBloa.setChecked(false);
				mCBcredit.setChecked(false);
				list.reloadView(true, mTypeFinancement, etsearch.getText());
			}

			else
				mCBlocassurance.setChecked(true);
			break;

		case R.id.loa:

			if (mCBloa.isChecked()) {
				mTypeFinancement = 2;
				mCBTout.setChecked(false);
				mCBlocassurance.setChecked(false);
				mCBcredit.setChecked(false);
				list.reloadView(true, mTypeFinancement, etsearch.getText());
			}

			else
				mCBloa.setChecked(true);
			break;

		case R.id.credit:
			if (mCBcredit.isChecked()) {
				mTypeFinancement = 1;
				mCBTout.setChecked(false);
				mCBlocassurance.setChecked(false);
				mCBloa.setChecked(false);
				list.reloadView(true, mTypeFinancement, etsearch.getText());
			}

			else
				mCBcredit.setChecked(true);

			break;

		// The title "Attention" is how onButtonOkAlertClicked and onButtonCancelAlertClicked
		// recognise this confirmation; changing it here without changing them sends the answer to
		// the parent instead.
		case R.id.header_right_image_button_1:
			// Suppression
			if (mail.length() > 0) {
				Bundle dialogBundle = new Bundle();
				dialogBundle.putInt("BUNDLE_ID", 150);
				dialogBundle.putString("DIALOG_TITLE", "Attention");
				dialogBundle.putString("BUTTON_YES", getString(R.string.oui));
				dialogBundle.putString("BUTTON_NO", getString(R.string.non));
				dialogBundle
						.putString("PROGRESS_DIALOG_MSG",
								"Voulez vous vraiment supprimer les simulations : "
										+ mail + " ?");
				dialogBundle.putBoolean("BUTTON_CANCEL", true);
				Utils.showDialog(getSupportFragmentManager(), dialogBundle)
						.setMyAlertDialogFragmentListener(this);

			} else {
				Toast.makeText(MonPortfeuilleActivity.this,
						R.string.delete_gp_vide, Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Linear scan that stops at the first exact "0"; an empty array returns false.
	 */
	private boolean tabContains0(String[] mail) {
		boolean found = false;

		for (int i = 0; i < mail.length; i++) {

			if (mail[i].equals("0")) {
				found = true;
				break;
			}
		}
		return found;
	}

	// Recharger la liste portefeuille en appelant la fonction dans
	// MonPortefeuilleFragment
	public void reloadList(boolean bool) {
		list.reloadView(bool, mTypeFinancement, etsearch.getText());
	}

	@Override
	public void DialogSendMailGpListener_onButtonOkClicked(String mParams) {

		// Keeps the parameters in a field because onRunApiRequest reads mParams rather than the
		// task arguments.
		this.mParams = mParams;
		if (Utils.isNetworkAvailable(this)) {
			mTask = new ApiTaskRequest(1200, this);
			mTask.execute(new String[] { mParams });

		} else {
			Toast.makeText(MonPortfeuilleActivity.this, R.string.not_connected,
					Toast.LENGTH_LONG).show();

		}
	}

	private void deleteSimulation(String ids) {

		if (Utils.isNetworkAvailable(this)) {
			mTask = new ApiTaskRequest(1900, this);
			mTask.execute(new String[] { ids });

		} else {
			Toast toast = Toast.makeText(this, R.string.non_connecte,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	@Override
	public void onButtonOkAlertClicked(final String title) {
		// Confirming the "Attention" dialog deletes the ids stored under "JSON_EMAIL_ID"; other
		// titles are left to the parent.
		if (title.equals("Attention")) {

			SharedPreferences prefs = getSharedPreferences(
					"CGIFinance", 0);

			String mailId = prefs.getString("JSON_EMAIL_ID", "");

			deleteSimulation(mailId);

		} else {
			super.onButtonOkAlertClicked(title);
		}

	}

	@Override
	public void onButtonCancelAlertClicked(String title) {

		// Cancelling the delete confirmation does nothing, and the selection stays as it was.
		if (title.equals("Attention")) {
		} else {
			super.onButtonCancelAlertClicked(title);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the adapter opened in onCreate and clears the field, so the check keeps a second
		// call from closing it again.
		if (mDbhelper != null) {
			mDbhelper.close();
			mDbhelper = null;
		}
	}

}
