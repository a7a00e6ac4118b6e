/*
 * Links an IdRefMarque and a SiteId with a nested RefMarque, parsed from a JSON object key by key.
 * Absent keys leave the ints at 0 and the reference null, and a JSONException is printed and
 * swallowed.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkMarqueSites implements Serializable {


	private static final long serialVersionUID = 1L;

    private int idRefMarque;


	private RefMarque refMarque;

	private int siteId;


	public LnkMarqueSites(JSONObject jsonObject) {

		try {

			// RefMarque is read first, so if its value is not a JSON object the catch below skips
			// both id fields.
			if (jsonObject.has("RefMarque")) {

				refMarque = new RefMarque(jsonObject.getJSONObject("RefMarque"));

			}

			if (jsonObject.has("IdRefMarque")) {
				idRefMarque = jsonObject.getInt("IdRefMarque");
			}

			if (jsonObject.has("SiteId")) {
				siteId = jsonObject.getInt("SiteId");
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getIdRefMarque() {
		return idRefMarque;
	}




	public void setIdRefMarque(int idRefMarque) {
		this.idRefMarque = idRefMarque;
	}


	public RefMarque getRefMarque() {
		return refMarque;
	}

	public void setRefMarque(RefMarque refMarque) {
		this.refMarque = refMarque;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}



}
