package com.android.orca.cgifinance.model;

import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of api/dematClient, also built by DematClient from its "data" member. The base constructor
 * reads "error" and "code" and keeps the JSON when it is an object.
 */
public class DematClientData extends CgiFinanceResponse {

	private String message;

	public DematClientData(String json) {
		super(json);
		if (json == null)
			return;

		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has(CgiFinanceApi.DEMAT_MESSAGE_RESPONSE) && !obj.isNull(CgiFinanceApi.DEMAT_MESSAGE_RESPONSE))
				message = obj.getString(CgiFinanceApi.DEMAT_MESSAGE_RESPONSE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return message;
	}

	/**
	 * "error" may be a boolean or its text. Only a missing, false or null value means success; any
	 * other text (such as "User invalide") and a reply that is not a JSON object count as errors.
	 */
	public boolean getError() {
		if (mJson == null)
			return true;
		return mError != null && mError.length() > 0 && !mError.equalsIgnoreCase("false") && !mError.equals("null");
	}

}
