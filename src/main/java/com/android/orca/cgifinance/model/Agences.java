/*
 * Builds an agency from JSON. The id and label are copied when present, and the "apporteurs"
 * object, whose every value is an Apporteurs record, becomes a list sorted by commercial site
 * name. Each Apporteurs in turn parses and sorts its own vendeures.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Agences {

	private int agenceId;
	private String agenceLibelle;
	private ArrayList<Apporteurs> listApporteurs;

	public Agences(JSONObject obj) {
		try {
			if (obj.has("AgenceId"))
				setAgenceId(obj.getInt("AgenceId"));
			if (obj.has("AgenceLibelle"))
				setAgenceLibelle(obj.getString("AgenceLibelle"));
			// Without this key listApporteurs stays null rather than empty, so callers must check
			// for null.
			if (obj.has("apporteurs")) {
				listApporteurs = new ArrayList<Apporteurs>();
				JSONObject jsonObject = obj.getJSONObject("apporteurs");
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					Apporteurs l = new Apporteurs(jsonObject.getJSONObject(key));
					listApporteurs.add(l);
				}
				// Sorting calls compareTo on each SiteNomComercial, so every entry needs that
				// field. A JSONException raised inside the loop jumps past the sort and leaves the
				// list unsorted.
				Collections.sort(listApporteurs, new ApporteursComparator());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getAgenceId() {
		return agenceId;
	}

	public void setAgenceId(int agenceId) {
		this.agenceId = agenceId;
	}

	public String getAgenceLibelle() {
		return agenceLibelle;
	}

	public void setAgenceLibelle(String agenceLibelle) {
		this.agenceLibelle = agenceLibelle;
	}

	public ArrayList<Apporteurs> getListApporteurs() {
		return listApporteurs;
	}

	public void setListApporteurs(ArrayList<Apporteurs> listApporteurs) {
		this.listApporteurs = listApporteurs;
	}

	public class ApporteursComparator implements Comparator<Apporteurs> {

		@Override
		public int compare(Apporteurs a1, Apporteurs a2) {
			return a1.getSiteNomComercial().compareTo(a2.getSiteNomComercial());
		}

	}

}
