package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of api/getFipeREST and api/printSimulation. The base constructor reads "error" and "code"
 * and keeps the JSON when it is an object. A JSON null leaves the text fields null.
 */
public class SendMailResponse extends CgiFinanceResponse {

	private String message;
	private String simulationId;
	private String simulationLien;

	public SendMailResponse(String json) {
		super(json);
		if (json == null)
			return;

		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("message") && !obj.isNull("message"))
				message = obj.getString("message");

			if (obj.has("simulation_id") && !obj.isNull("simulation_id"))
				simulationId = obj.getString("simulation_id");

			if (obj.has("simulation_lien") && !obj.isNull("simulation_lien"))
				simulationLien = obj.getString("simulation_lien");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 200 on success, 302 when the simulation was not validated, 0 when absent.
	 */
	public int getCode() {
		return mErrorCode;
	}

	/**
	 * "error" may be a boolean or its text. Only a missing, false or null value means no error.
	 */
	public boolean getError() {
		return mError != null && mError.length() > 0 && !mError.equalsIgnoreCase("false") && !mError.equals("null");
	}

	public String getMessage() {
		return message;
	}

	public String getSimulationId() {
		return simulationId;
	}

	/**
	 * Link of the simulation PDF.
	 */
	public String getSimulationLien() {
		return simulationLien;
	}

	/**
	 * A JSON object with code 200 and no error.
	 */
	public boolean isSuccess() {
		return mJson != null && mErrorCode == 200 && !getError();
	}

}
