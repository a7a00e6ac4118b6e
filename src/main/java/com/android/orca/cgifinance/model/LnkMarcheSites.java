/*
 * Holds one link between a MarcheId, a SiteId and a nested RefMarque, filled from a JSON object
 * where each key is read only if present, leaving the ints at 0 and the reference null otherwise.
 */
package com.android.orca.cgifinance.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkMarcheSites implements Serializable {


	private static final long serialVersionUID = 1L;
	@SerializedName("MarcheId")
	private int marcheId;



	private RefMarque refMarche;
	@SerializedName("SiteId")
	private int siteId;


	public LnkMarcheSites(JSONObject jsonObject) {

		try {

			// RefMarche is parsed first, so a RefMarche value that is not a JSON object throws
			// before MarcheId and SiteId are read, and the catch then leaves both at 0.
			if (jsonObject.has("RefMarche")) {

				refMarche = new RefMarque(jsonObject.getJSONObject("RefMarche"));

			}

			if (jsonObject.has("MarcheId")) {
				marcheId = jsonObject.getInt("MarcheId");
			}

			if (jsonObject.has("SiteId")) {
				siteId = jsonObject.getInt("SiteId");
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getMarcheId() {
		return marcheId;
	}




	public void setMarcheId(int marcheId) {
		this.marcheId = marcheId;
	}


	public RefMarque getRefMarche() {
		return refMarche;
	}

	public void setRefMarche(RefMarque refMarche) {
		this.refMarche = refMarche;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}



}
