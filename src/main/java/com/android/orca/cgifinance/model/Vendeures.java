package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vendeur of the sales network (the "vendeures" array of getReseauVendeur). It reads the same keys
 * as User(JSONObject, boolean), except that the password comes from "UserMdp". The JSON it was
 * built from is kept as text, so a chosen delegate can be stored in the preferences and rebuilt
 * later with new Vendeures(new JSONObject(getJsonStr())).
 */
public class Vendeures {

	private int userId;
	private String userNom;
	private String userPrenom;
	private String userLogin;
	private String userMdp;
	private String jsonStr;

	/**
	 * Missing keys keep their default (0 or null). A JSONException stops the reading at the
	 * failing key; the JSON text is kept in every case.
	 */
	public Vendeures(JSONObject jsonObject) {
		jsonStr = jsonObject.toString();
		try {
			if (jsonObject.has("UserId")) {
				userId = jsonObject.getInt("UserId");
			}
			if (jsonObject.has("UserNom")) {
				userNom = jsonObject.getString("UserNom");
			}
			if (jsonObject.has("UserPrenom")) {
				userPrenom = jsonObject.getString("UserPrenom");
			}
			if (jsonObject.has("UserLogin")) {
				userLogin = jsonObject.getString("UserLogin");
			}
			if (jsonObject.has("UserMdp")) {
				userMdp = jsonObject.getString("UserMdp");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUserId() {
		return userId;
	}

	public String getUserNom() {
		return userNom;
	}

	public String getUserPrenom() {
		return userPrenom;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public String getUserMdp() {
		return userMdp;
	}

	/**
	 * The JSON text this vendeur was read from.
	 */
	public String getJsonStr() {
		return jsonStr;
	}

}
