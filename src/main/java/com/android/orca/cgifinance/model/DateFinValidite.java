package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * End of validity of the barèmes, the "dateFinValidite" object of getJsonsREST, with the keys
 * "annee", "mois" and "jour" (CgiFinanceApi.ANNEE, MOIS, JOUR). Missing keys stay at 0, and a
 * non-numeric value stops the reading at that key.
 */
public class DateFinValidite {

	private int annee;
	private int mois;
	private int jour;

	public DateFinValidite(JSONObject json) {
		try {
			if (json.has("annee"))
				annee = json.getInt("annee");

			if (json.has("mois"))
				mois = json.getInt("mois");

			if (json.has("jour"))
				jour = json.getInt("jour");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
