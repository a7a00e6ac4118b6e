package com.android.orca.cgifinance.model;

import com.android.orca.cgifinance.distant.CgiFinanceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the password calls (api/RenvoiMdp and api/Reset/Password). The raw text is always kept
 * in mJson, because the reset reply is read again with Gson into ReinitialserMDP. The result is the
 * "result" field of a JSON object, or the reply itself when it is a bare value such as 1 or "1".
 */
public class Password extends CgiFinanceResponse {

	private String result = "";

	public Password(String json) {
		super(json);
		mJson = json;
		if (json == null)
			return;

		String text = json.trim();
		try {
			JSONObject obj = new JSONObject(text);
			if (obj.has("result"))
				result = obj.getString("result");
		} catch (JSONException e) {
			// Not an object: the reply is the result itself, quotes removed.
			result = text.replace("\"", "");
		}
	}

	/**
	 * "1" means success. Never null: an object without "result" gives "".
	 */
	public String getResult() {
		return result;
	}

}
