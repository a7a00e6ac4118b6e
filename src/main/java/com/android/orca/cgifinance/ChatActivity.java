/*
 * Shows the message thread attached to one simulation and sends a new message about it. onCreate
 * reads the simulation from the intent and starts request 900 to load the thread, and the send
 * button starts request 1000. The listener callbacks onStartApiRequest, onRunApiRequest and
 * onStopApiRequest branch on that request id. They share mSimulation, etMessage and
 * mWaitingDialog: the dialog opens at start and closes at stop, and the outcome fills the list or
 * closes the screen.
 */
package com.android.orca.cgifinance;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.MessageResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.distant.setMessageResponse;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MessageListAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatActivity extends FragmentActivity implements ApiTaskRequest.ApiTaskRequestListener {

	private EditText etMessage;
	/**
	 * Set from the "from_demande" intent extra. Together with the user's function id, it chooses
	 * the recipient of a sent message.
	 */
	private boolean mFromDemande;

	private ListView mList;
    private TextView mTvEmpty;
	private MyDialogFragment mWaitingDialog;
	/**
	 * Holds only the most recently started request, since each start overwrites it.
	 */
	private AsyncTask<String, String, CgiFinanceResponse> mTask;
	private SimulationResultat mSimulation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		mFromDemande = getIntent().getBooleanExtra("from_demande", false);

		etMessage = (EditText)findViewById(R.id.et_message);
		mList = (ListView)findViewById(R.id.list_msg);
        mTvEmpty = (TextView)findViewById(R.id.tv_empty_list);
		Button mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNetworkAvailable(ChatActivity.this)) {
					// Request 1000 sends whatever text is in etMessage when the background call
					// runs.
					mTask = new ApiTaskRequest(1000, ChatActivity.this);
					mTask.execute("");
				}else{
					Toast.makeText(ChatActivity.this, R.string.not_connected, Toast.LENGTH_LONG).show();
				}
			}
		});
         // The header and both requests dereference mSimulation, so the activity needs this extra
         // to be present.
         mSimulation = (SimulationResultat)getIntent().getSerializableExtra("simulation");

		if(Utils.isNetworkAvailable(this)) {
			// Loads the thread as soon as the screen opens.
			mTask = new ApiTaskRequest(900, this);
			mTask.execute("");
		}else{
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
		}

		TextView tv = (TextView) findViewById(R.id.tv_header);
		tv.setText("Message simulation "+mSimulation.getSimulationId());
	}

	@Override
	public void onStartApiRequest(int requestId) {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_ID", 110);
		// An id other than 900 or 1000 gets no progress message in the bundle.
		switch(requestId){
		case 900:
			bundle.putString("PROGRESS_DIALOG_MSG",getString(R.string.veuillez_patienter));
			break;

		case 1000:
			bundle.putString("PROGRESS_DIALOG_MSG",getString(R.string.envoi_en_cours));
			break;
		}

		// Kept in a field so onStopApiRequest can dismiss the same dialog.
		mWaitingDialog = Utils.showDialog(getSupportFragmentManager(), bundle);
	}

	@Override
	public CgiFinanceResponse onRunApiRequest(int requestId,
			ApiTaskRequest apiTaskRequest) {
         SharedPreferences mPrefs=getSharedPreferences("CGIFinance", MODE_PRIVATE);
        mPrefs.getString("username", null);
        mPrefs.getString("password", null);

		// A CallException in either branch falls through to return null, which onStopApiRequest
		// reports with the failure toast.
		if(requestId == 900) {
             try {
                 CgiFinanceApi api = CgiFinanceApi.getInstance(this);
                 return api.getMessagesById(mSimulation.getSimulationId());
             } catch (MultipartUtility.CallException e) {
                 e.printStackTrace();
             }
         }else if(requestId == 1000) {
             try {
                 String authResponse = mPrefs.getString("auth_response", null);
                 // The sender's user object is rebuilt from the stored "auth_response" string
                 // rather than from a new login.
                 AuthUserResponse auth = new AuthUserResponse(authResponse);
                 User user = auth.getUser();
                 String orientation = mSimulation.getUserIdCreator();
                 String destinataire = "";
                 // Only a function-3 user replying from a request writes to the simulation's creator
                 if (!mFromDemande || (mFromDemande && user.getFonctionId() != 3)) {
                     // For example, when not opened from a request, or opened from one by a user
                     // whose function id is 2, the recipient is the user's own getUserRsId value.
                     destinataire = String.valueOf(user.getUserRsId());
                 } else {
                     destinataire = orientation;
                 }
                 CgiFinanceApi api = CgiFinanceApi.getInstance(this);
                 // The sender is the user's id, the subject embeds the simulation id, and the body
                 // is the edit text's content.
                 return api.setMessage(mSimulation.getSimulationId(), String.valueOf(user.getUserId()), destinataire, "Demande d'intervention sur la simulation " + mSimulation.getSimulationId(), etMessage.getText().toString());
             }catch(MultipartUtility.CallException e){
                 e.printStackTrace();
             }
         }
		return null;
	}

	@Override
	public void onStopApiRequest(int requestId, CgiFinanceResponse response) {
		// Dismissed before branching, so the dialog closes even when the response is null or
		// unsuccessful.
		mWaitingDialog.dismiss();
		switch(requestId){
		case 900:
			if(response != null){
				// The cast relies on request 900 returning a MessageResponse.
				MessageResponse messsageRes = (MessageResponse) response;
				ArrayList<Message> listMessage = messsageRes.getListMessage();
				if(listMessage != null && listMessage.size() > 0) {
					Collections.sort(listMessage, new MessageIdComparator());
					MessageListAdapter itemAdapter = new MessageListAdapter(this, R.layout.simulation_simple_item_list, R.id.text, listMessage);
					mList.setAdapter(itemAdapter);
                    mTvEmpty.setVisibility(View.GONE);
				}else {
                    // Clearing the adapter removes rows left from an earlier load when the thread
                    // is now empty.
                    mList.setAdapter(null);
                    mTvEmpty.setVisibility(View.VISIBLE);
				}
			}else{
				Toast.makeText(this, R.string.failed_msg, Toast.LENGTH_SHORT).show();
			}
			break;

		case 1000:
			if(response != null){
				setMessageResponse setMsgResponse = (setMessageResponse) response;
				// Only status 200 counts as sent. The screen then finishes; otherwise it stays
				// open with the text still in place to retry.
				if(setMsgResponse.getmStatut() == 200){
					Toast.makeText(this, R.string.success_msg, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(this, R.string.failed_msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, R.string.failed_msg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onUpdateApiProgress(String[] messages) {
	}

	public class MessageIdComparator implements Comparator<Message>
	{
	    @Override
	    public int compare(Message left, Message right) {
	        // Ids are compared as strings, so the order is lexicographic: 10 sorts before 9
	        // because "1" precedes "9".
	        return String.valueOf(left.getSimulateurMessageId()).compareTo(String.valueOf(right.getSimulateurMessageId()));
	    }
	}
}
