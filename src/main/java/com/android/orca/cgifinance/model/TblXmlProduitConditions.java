/*
 * Holds one condition attached to a TblXmlProduit, parsed from one element of that record's
 * conditions array. Most bounds, amounts and labels are kept as strings, exactly as read. The ids
 * are read as ints, and the two power bounds as nullable Integers, so a missing key leaves them
 * null. puissanceMoteur, nbMoteur and biMoteurSelected are never read from JSON and change only
 * through setters. isMatchedWithNbMoteurAndPuissance compares a given count and power against this
 * condition's XmlProduitConditionNbrMoteur and its power bounds.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so it can travel inside a serialized TblXmlProduit, which holds these in a list
 * and as its selected condition.
 */
public class TblXmlProduitConditions implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createdAt;
	private String deletedAt;
	private String updatedAt;
	private String xmlProduitConditionDureeMax;
	private String xmlProduitConditionDureeMin;
	private String xmlProduitConditionLibelle;
	private String xmlProduitConditionPlafond;
	private String xmlProduitConditionPlancher;
	private int xmlProduitConditionId;
	private String xmlProduitConditionMontantMax;
	private String xmlProduitConditionMontantMin;
	private String xmlProduitConditionAgeBateauMin;
	private String xmlProduitConditionAgeBateauMax;
	private String xmlProduitConditionPrime;
	private String xmlProduitConditionTaux;
	private int xmlProduitId;
	private boolean xmlProduitConditionBiMoteur;
	
	/**
	 * puissanceMoteur, biMoteurSelected and nbMoteur are filled only by their setters. They start
	 * at 0 or false, and isMatchedWithNbMoteurAndPuissance takes its own arguments rather than
	 * reading them.
	 */
	private int puissanceMoteur;
	private boolean biMoteurSelected;
	private int nbMoteur;
	private XmlProduitConditionNbrMoteur xmlProduitConditionNbrMoteur;
	/**
	 * Integer rather than int so that null can mean no bound. The matching method turns a null
	 * minimum into 0 and a null maximum into Integer.MAX_VALUE.
	 */
	private Integer xmlProduitConditionPuissanceMin;
	private Integer xmlProduitConditionPuissanceMax;

	/**
	 * Each key is read only when present. A JSONException ends parsing at that key, keeping the
	 * fields already set and leaving the later ones at their defaults.
	 */
	public TblXmlProduitConditions(JSONObject jsonObj) {
		try {
			if (jsonObj.has("CreatedAt"))this.createdAt = jsonObj.getString("CreatedAt");
			if (jsonObj.has("DeletedAt"))this.deletedAt = jsonObj.getString("DeletedAt");
			if (jsonObj.has("UpdatedAt"))this.updatedAt = jsonObj.getString("UpdatedAt");
			if (jsonObj.has("XmlProduitConditionDureeMax"))this.xmlProduitConditionDureeMax = jsonObj
					.getString("XmlProduitConditionDureeMax");
			if (jsonObj.has("XmlProduitConditionDureeMin"))this.xmlProduitConditionDureeMin = jsonObj
					.getString("XmlProduitConditionDureeMin");
			if (jsonObj.has("XmlProduitConditionLibelle"))this.xmlProduitConditionLibelle = jsonObj
					.getString("XmlProduitConditionLibelle");
			if (jsonObj.has("XmlProduitConditionPlafond"))this.xmlProduitConditionPlafond = jsonObj
					.getString("XmlProduitConditionPlafond");
			if (jsonObj.has("XmlProduitConditionPlancher"))this.xmlProduitConditionPlancher = jsonObj
					.getString("XmlProduitConditionPlancher");
			if (jsonObj.has("XmlProduitConditionId"))this.xmlProduitConditionId = jsonObj
					.getInt("XmlProduitConditionId");
			if (jsonObj.has("XmlProduitConditionMontantMax"))this.xmlProduitConditionMontantMax = jsonObj
					.getString("XmlProduitConditionMontantMax");
			if (jsonObj.has("XmlProduitConditionMontantMin"))this.xmlProduitConditionMontantMin = jsonObj
					.getString("XmlProduitConditionMontantMin");
			if (jsonObj.has("XmlProduitConditionAgeBateauMin"))this.xmlProduitConditionAgeBateauMin = jsonObj
					.getString("XmlProduitConditionAgeBateauMin");
			if (jsonObj.has("XmlProduitConditionAgeBateauMax"))this.xmlProduitConditionAgeBateauMax = jsonObj
					.getString("XmlProduitConditionAgeBateauMax");
			if (jsonObj.has("XmlProduitConditionPrime"))this.xmlProduitConditionPrime = jsonObj
					.getString("XmlProduitConditionPrime");
			if (jsonObj.has("XmlProduitConditionTaux"))this.xmlProduitConditionTaux = jsonObj
					.getString("XmlProduitConditionTaux");
			if (jsonObj.has("XmlProduitId"))this.xmlProduitId = jsonObj.getInt("XmlProduitId");
			// This key and "xmlProduitConditionNbrMoteurs" begin with a lowercase letter, unlike
			// the other keys. JSON keys are case-sensitive, so the capitalized spelling would not
			// be found.
			if (jsonObj.has("xmlProduitConditionBiMoteur"))this.xmlProduitConditionBiMoteur = jsonObj.getBoolean("xmlProduitConditionBiMoteur");
			
			// Parsed as a nested JSON object; if the key is absent the field stays null, and
			// isMatchedWithNbMoteurAndPuissance then returns false.
			if (jsonObj.has("xmlProduitConditionNbrMoteurs")) {
				this.xmlProduitConditionNbrMoteur = new XmlProduitConditionNbrMoteur(jsonObj.getJSONObject("xmlProduitConditionNbrMoteurs"));
			}
			
			// Stored only when the key exists, so a missing bound stays null instead of becoming
			// 0.
			if (jsonObj.has("XmlProduitConditionPuissanceMin")) this.xmlProduitConditionPuissanceMin = jsonObj.getInt("XmlProduitConditionPuissanceMin");
			if (jsonObj.has("XmlProduitConditionPuissanceMax")) this.xmlProduitConditionPuissanceMax = jsonObj.getInt("XmlProduitConditionPuissanceMax");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedAt = deletedAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getXmlProduitConditionDureeMax() {
		return xmlProduitConditionDureeMax;
	}

	public void setXmlProduitConditionDureeMax(String xmlProduitConditionDureeMax) {
		this.xmlProduitConditionDureeMax = xmlProduitConditionDureeMax;
	}

	public String getXmlProduitConditionDureeMin() {
		return xmlProduitConditionDureeMin;
	}

	public void setXmlProduitConditionDureeMin(String xmlProduitConditionDureeMin) {
		this.xmlProduitConditionDureeMin = xmlProduitConditionDureeMin;
	}

	public int getXmlProduitConditionId() {
		return xmlProduitConditionId;
	}

	public void setXmlProduitConditionId(int xmlProduitConditionId) {
		this.xmlProduitConditionId = xmlProduitConditionId;
	}

	public String getXmlProduitConditionLibelle() {
		return xmlProduitConditionLibelle;
	}

	public void setXmlProduitConditionLibelle(String xmlProduitConditionLibelle) {
		this.xmlProduitConditionLibelle = xmlProduitConditionLibelle;
	}

	public String getXmlProduitConditionMontantMax() {
		return xmlProduitConditionMontantMax;
	}

	public void setXmlProduitConditionMontantMax(
			String xmlProduitConditionMontantMax) {
		this.xmlProduitConditionMontantMax = xmlProduitConditionMontantMax;
	}

	public String getXmlProduitConditionMontantMin() {
		return xmlProduitConditionMontantMin;
	}

	public String getXmlProduitConditionAgeBateauMin() {
		return xmlProduitConditionAgeBateauMin;
	}

	public String getXmlProduitConditionAgeBateauMax() {
		return xmlProduitConditionAgeBateauMax;
	}

	public void setXmlProduitConditionMontantMin(
			String xmlProduitConditionMontantMin) {
		this.xmlProduitConditionMontantMin = xmlProduitConditionMontantMin;
	}

	public String getXmlProduitConditionPlafond() {
		return xmlProduitConditionPlafond;
	}

	public void setXmlProduitConditionPlafond(String xmlProduitConditionPlafond) {
		this.xmlProduitConditionPlafond = xmlProduitConditionPlafond;
	}

	public String getXmlProduitConditionPlancher() {
		return xmlProduitConditionPlancher;
	}

	public void setXmlProduitConditionPlancher(String xmlProduitConditionPlancher) {
		this.xmlProduitConditionPlancher = xmlProduitConditionPlancher;
	}

	public String getXmlProduitConditionPrime() {
		return xmlProduitConditionPrime;
	}

	public void setXmlProduitConditionPrime(String xmlProduitConditionPrime) {
		this.xmlProduitConditionPrime = xmlProduitConditionPrime;
	}

	public String getXmlProduitConditionTaux() {
		return xmlProduitConditionTaux;
	}

	public void setXmlProduitConditionTaux(String xmlProduitConditionTaux) {
		this.xmlProduitConditionTaux = xmlProduitConditionTaux;
	}

	public int getXmlProduitId() {
		return xmlProduitId;
	}

	public void setXmlProduitId(int xmlProduitId) {
		this.xmlProduitId = xmlProduitId;
	}
	

	public boolean isXmlProduitConditionBiMoteur() {
		return xmlProduitConditionBiMoteur;
	}

	public void setXmlProduitConditionBiMoteur(boolean xmlProduitConditionBiMoteur) {
		this.xmlProduitConditionBiMoteur = xmlProduitConditionBiMoteur;
	}
	
	

	public int getPuissanceMoteur() {
		return puissanceMoteur;
	}

	public void setPuissanceMoteur(int puissanceMoteur) {
		this.puissanceMoteur = puissanceMoteur;
	}
	
	
	public boolean isBiMoteurSelected() {
		return biMoteurSelected;
	}

	public void setBiMoteurSelected(boolean biMoteurSelected) {
		this.biMoteurSelected = biMoteurSelected;
	}
	
	
	public XmlProduitConditionNbrMoteur getXmlProduitConditionNbrMoteur() {
		return xmlProduitConditionNbrMoteur;
	}

	public void setXmlProduitConditionNbrMoteur(
			XmlProduitConditionNbrMoteur xmlProduitConditionNbrMoteur) {
		this.xmlProduitConditionNbrMoteur = xmlProduitConditionNbrMoteur;
	}

	public int getXmlProduitConditionPuissanceMin() {
		return xmlProduitConditionPuissanceMin;
	}

	public void setXmlProduitConditionPuissanceMin(
			int xmlProduitConditionPuissanceMin) {
		this.xmlProduitConditionPuissanceMin = xmlProduitConditionPuissanceMin;
	}

	public int getXmlProduitConditionPuissanceMax() {
		return xmlProduitConditionPuissanceMax;
	}

	public void setXmlProduitConditionPuissanceMax(
			int xmlProduitConditionPuissanceMax) {
		this.xmlProduitConditionPuissanceMax = xmlProduitConditionPuissanceMax;
	}
	
	/**
	 * Both null checks come first, which means a condition without that object, or without its id,
	 * never matches, whatever the arguments are. The count must then be equal, and the power must
	 * lie within the bounds, both ends included.
	 */
	public boolean isMatchedWithNbMoteurAndPuissance(int nbMoteur, int puissanceMoteur) {
		if(xmlProduitConditionNbrMoteur==null) return false;
		if(xmlProduitConditionNbrMoteur.getNombreMoteurId()==null) return false;
		
		// Missing bounds leave that side open. With a minimum of null and a maximum of 150,
		// nbMoteur equal to the id and power 120 gives true, while power 200 gives false. With a
		// minimum of 100, power 99 gives false.
		int min = xmlProduitConditionPuissanceMin!=null?xmlProduitConditionPuissanceMin:0;
		int max = xmlProduitConditionPuissanceMax!=null?xmlProduitConditionPuissanceMax:Integer.MAX_VALUE;
		
		// The id from getNombreMoteurId is compared to the int by value, so 2 matches 2 even
		// though the id is a reference type.
		return nbMoteur == xmlProduitConditionNbrMoteur.getNombreMoteurId() && 
				puissanceMoteur>=min && puissanceMoteur<=max;
	}
	
	public int getNbMoteur() {
		return nbMoteur;
	}

	public void setNbMoteur(int nbMoteur) {
		this.nbMoteur = nbMoteur;
	}

	
	
}
