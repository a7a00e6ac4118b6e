/*
 * Parses a response whose JSON is an array holding one object. Each value of that object becomes a
 * ReseauVendeur, and the list is then sorted by zone label. The raw text is kept in the inherited
 * mJson before parsing.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.ReseauVendeur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReseauVendeur extends CgiFinanceResponse {
	private ArrayList<ReseauVendeur> listReseauVendeur;

	public GetReseauVendeur(String json) {
		try {
			this.mJson = json;
			JSONArray jsonArray = new JSONArray(json);
			JSONObject obj = jsonArray.getJSONObject(0);
			// The list is created only after element 0 is read, so an empty array leaves it null,
			// since getJSONObject(0) throws. A failure inside the loop leaves it partly filled and
			// unsorted.
			listReseauVendeur = new ArrayList<ReseauVendeur>();
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				ReseauVendeur l = new ReseauVendeur(obj.getJSONObject(key));
				listReseauVendeur.add(l);
			}
			Collections.sort(listReseauVendeur, new ReseauVendeurComparator());
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ReseauVendeur> getListReseauVendeur() {
		return listReseauVendeur;
	}

	public void setListReseauVendeur(ArrayList<ReseauVendeur> listReseauVendeur) {
		this.listReseauVendeur = listReseauVendeur;
	}

	/**
	 * Orders with String.compareTo on the zone label, which is case-sensitive: "Zone" sorts before
	 * "abc" because 'Z' (90) is below 'a' (97).
	 */
	public class ReseauVendeurComparator implements Comparator<ReseauVendeur> {

		@Override
		public int compare(ReseauVendeur lhs, ReseauVendeur rhs) {
			return lhs.getZoneLibelle().compareTo(rhs.getZoneLibelle());
		}

	}
}
