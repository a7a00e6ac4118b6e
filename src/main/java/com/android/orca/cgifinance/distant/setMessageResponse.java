/*
 * Turns a save-message reply into a status. It is HTTP_OK (200) when the array's first string
 * matches the message_enregistre resource ignoring case, and 0 otherwise.
 */
package com.android.orca.cgifinance.distant;

import android.content.Context;

import com.android.orca.cgifinance.R;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class setMessageResponse extends CgiFinanceResponse{

	private int mStatut;
	
	public setMessageResponse(String json, Context context) {
		this.mJson = json;
		try{
			JSONArray a = new JSONArray(json);
			if (a.getString(0).equalsIgnoreCase(context.getString(R.string.message_enregistre)))
				mStatut = HttpURLConnection.HTTP_OK;
			else
				mStatut = 0;
		}catch (JSONException e) {
			// Invalid JSON and an empty array both end here with status 0, since getString(0)
			// throws on an empty array.
			mStatut = 0;
		}
	}

	public int getmStatut() {
		return mStatut;
	}

	public void setmStatut(int mStatut) {
		this.mStatut = mStatut;
	}
	
}
