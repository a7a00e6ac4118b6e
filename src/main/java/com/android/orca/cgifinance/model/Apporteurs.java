/*
 * Parses a site record: its id, its commercial name, and a "vendeures" array turned into Vendeures
 * sorted by full name. Agences sorts these records by commercial name, so that field decides how
 * sites are ordered there.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apporteurs {

	private int siteId;
	private String siteNomComercial;
	private ArrayList<Vendeures> listVendeur;

	public Apporteurs(JSONObject obj) {
		try {
			if (obj.has("SiteId"))
				setSiteId(obj.getInt("SiteId"));
			if (obj.has("SiteNomComercial"))
				setSiteNomComercial(obj.getString("SiteNomComercial"));
			// When the key is absent listVendeur stays null, while an empty array gives an empty
			// list.
			if (obj.has("vendeures")) {
				listVendeur = new ArrayList<Vendeures>();
				JSONArray jsonArray = obj.getJSONArray("vendeures");
				for (int i = 0; i < jsonArray.length(); i++) {
					Vendeures l = new Vendeures(jsonArray.getJSONObject(i));
					listVendeur.add(l);
				}
				Collections.sort(listVendeur, new VendeuresComparator());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getSiteNomComercial() {
		return siteNomComercial;
	}

	public void setSiteNomComercial(String siteNomComercial) {
		this.siteNomComercial = siteNomComercial;
	}

	public ArrayList<Vendeures> getListVendeur() {
		return listVendeur;
	}

	public void setListVendeur(ArrayList<Vendeures> listVendeur) {
		this.listVendeur = listVendeur;
	}

	/**
	 * Compares the string made of first name, a space and last name, so a first name that prefixes
	 * a longer one sorts first. For example, "Ab Z" precedes "Abc A" because ' ' (32) is below 'c'
	 * (99). Case matters, as with String.compareTo.
	 */
	public class VendeuresComparator implements Comparator<Vendeures> {

		@Override
		public int compare(Vendeures v1, Vendeures v2) {
			return (v1.getUserPrenom() + " " + v1.getUserNom())
					.compareTo(v2.getUserPrenom() + " " + v2.getUserNom());
		}

	}

}
