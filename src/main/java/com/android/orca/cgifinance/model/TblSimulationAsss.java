/*
 * Holds simulation values read from a JSONObject: each of four keys is copied only when present,
 * so absent keys leave null, and a product label is taken from an object nested under
 * TblXmlProduit. All reads share one try block, so the first JSONException stops the rest and is
 * only printed. Setters let callers overwrite any value later.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationAsss implements Serializable {
    private static final long serialVersionUID = 1L;
	private String simulationId;
	private String simulationAssMontant;
	private String xmlProduitId;
	private String XmlProduitLibelle;
	private String conditionId;
	public TblSimulationAsss(JSONObject json){
		try {
			if (json.has("SimulationId")) {
				this.simulationId = json.getString("SimulationId");
			}
			if (json.has("SimulationAssMontant")) {
				this.simulationAssMontant = json.getString("SimulationAssMontant");
			}
			if (json.has("XmlProduitId")) {
				this.xmlProduitId = json.getString("XmlProduitId");
			}
			if (json.has("TblXmlProduit")) {
				// getString returns the nested object's JSON text, which is parsed again here; if
				// that text is not valid JSON, the label and conditionId are never read.
				JSONObject objectTblXmlProduit = new JSONObject(json.getString("TblXmlProduit"));
				if (objectTblXmlProduit.has("XmlProduitLibelle")) {
					this.XmlProduitLibelle = objectTblXmlProduit.getString("XmlProduitLibelle");
				}
			}
			if (json.has("conditionId")) {
				this.conditionId = json.getString("conditionId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getSimulationId() {
		return simulationId;
	}
	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}
	public String getSimulationAssMontant() {
		return simulationAssMontant;
	}
	public void setSimulationAssMontant(String simulationAssMontant) {
		this.simulationAssMontant = simulationAssMontant;
	}
	public String getXmlProduitId() {
		return xmlProduitId;
	}
	public void setXmlProduitId(String xmlProduitId) {
		this.xmlProduitId = xmlProduitId;
	}
	
	public String getXmlProduitLibelle() {
		return XmlProduitLibelle;
	}
	public void setXmlProduitLibelle(String xmlProduitLibelle) {
		// No this is needed here, because the field starts with an uppercase X and so differs from
		// the parameter.
		XmlProduitLibelle = xmlProduitLibelle;
	}
	
	public String getConditionId() {
		return conditionId;
	}
	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}
	
	
}
