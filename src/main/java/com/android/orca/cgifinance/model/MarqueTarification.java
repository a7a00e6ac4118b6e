/*
 * Holds a marque entry for a tarification. Its IdRefMarque, XmlTarificationId and label come from
 * JSON, while its list of MoteurBateau is attached later through the setter. Instances order by
 * label without regard to case, so a list of them can be sorted with Collections.sort.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueTarification implements Serializable, Comparable<MarqueTarification> {

	private static final long serialVersionUID = 1L;
	
	private String idRefMarque;
	
	private int xmlTaificationId;
	
	private String libelleMarque;
	
	/**
	 * The constructor never touches this list, so it is null until setListMoteurBateau is called.
	 */
	private  ArrayList<MoteurBateau> ListMoteurBateau;

	public MarqueTarification(JSONObject jsonObject) {
		super();
		
		try {
	
			if (jsonObject.has("IdRefMarque")) {
				this.idRefMarque = jsonObject.getString("IdRefMarque");
			}
			if(jsonObject.has("XmlTarificationId")) {
				this.xmlTaificationId = jsonObject.getInt("XmlTarificationId");
			}
			if (jsonObject.has("LibelleRefMarque")) {
				this.libelleMarque = jsonObject.getString("LibelleRefMarque");
			}
			
		
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	public String getIdRefMarque() {
		return idRefMarque;
	}
	public void setIdRefMarque(String idRefMarque) {
		this.idRefMarque = idRefMarque;
	}
	public int getXmlTaificationId() {
		return xmlTaificationId;
	}
	
	public String getLibelleMarque() {
		return libelleMarque;
	}
	public void setLibelleMarque(String libelleMarque) {
		this.libelleMarque = libelleMarque;
	}
	
	public ArrayList<MoteurBateau> getListMoteurBateau() {
		return ListMoteurBateau;
	}
	public void setListMoteurBateau(ArrayList<MoteurBateau> listMoteurBateau) {
		ListMoteurBateau = listMoteurBateau;
	}
	public void setXmlTaificationId(int xmlTaificationId) {
		this.xmlTaificationId = xmlTaificationId;
	}

	/**
	 * Orders by label ignoring case, so "alpha" and "Alpha" compare as 0. The receiver's label
	 * must be non-null, because compareToIgnoreCase is called on it.
	 */
	@Override
	public int compareTo(MarqueTarification marqueTarification) {
		return getLibelleMarque().compareToIgnoreCase(marqueTarification.getLibelleMarque());
	}
}
