/*
 * Links a MarqueId and a UserId to a RefMarque, filled from a JSON object with each key optional
 * and parse errors only logged.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkUserMarques implements Serializable {


	private static final long serialVersionUID = 1L;

	private int marqueId;



	private RefMarque refMarque;

	private int userId;


	public LnkUserMarques(JSONObject jsonObject) {

		try {

			if (jsonObject.has("MarqueId")) {

				marqueId = jsonObject.getInt("MarqueId");

			}

			if (jsonObject.has("UserId")) {
				userId = jsonObject.getInt("UserId");
			}

			// RefMarque is read here as a JSON array. getJSONArray throws if the value is an
			// object, and the catch then leaves refMarque null while both ids, read earlier, are
			// kept.
			if (jsonObject.has("RefMarque")) {
				refMarque = new RefMarque(jsonObject.getJSONArray("RefMarque"));
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getMarqueId() {
		return marqueId;
	}




	public void setMarqueId(int marqueId) {
		this.marqueId = marqueId;
	}


	public RefMarque getRefMarque() {
		return refMarque;
	}

	public void setRefMarque(RefMarque refMarque) {
		this.refMarque = refMarque;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
