package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of api/transfertEtude, api/sendSimulation and api/setSimulationFlagValideurProprietaire.
 * The base constructor reads "error" and "code" and keeps the JSON when it is an object.
 */
public class TransfertEtudeResponse extends CgiFinanceResponse {

	private String message;
	/**
	 * Null when the reply has no "success" key.
	 */
	private Boolean success;

	public TransfertEtudeResponse(String json) {
		super(json);
		if (json == null)
			return;

		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("message") && !obj.isNull("message"))
				message = obj.getString("message");

			if (obj.has("success") && !obj.isNull("success"))
				success = obj.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A JSON object without error ("error" missing, false or null). When "success" is present it
	 * decides; otherwise "code" must be missing or 200.
	 */
	public boolean isSuccess() {
		if (mJson == null)
			return false;
		if (mError != null && mError.length() > 0 && !mError.equalsIgnoreCase("false") && !mError.equals("null"))
			return false;
		if (success != null)
			return success;
		return mErrorCode == 0 || mErrorCode == 200;
	}

}
