/*
 * Holds a simulated vehicle's details as a serializable object filled from a JSON object. The
 * constructor copies the keys it knows into string fields and reads SimulationInfoVehBiMoteur as a
 * boolean. It passes a nested SimulationInfoVehNbrMoteurs object to the
 * XmlProduitConditionNbrMoteur constructor. The NumSerie, Chassis, DateImmat, Kilometrage, Annee
 * and NumImmat fields are not read from JSON and are filled only through their setters. All
 * accessors store and return values without conversion.
 */
package com.android.orca.cgifinance.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationInfoVeh  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String simulationId;

	private String genreVehiculeId;

	private String simulationInfoVehMarque;

	private String simulationInfoVehModele;

	private String simulationInfoVehNumSerie;

	private String simulationInfoVehChassis;

	
	private String simulationInfoVehDateConstruction;

	private String simulationInfoVehDateImmat;

	private String simulationInfoVehKilometrage;

	private String simulationInfoVehEtat;

	private String simulationInfoVehAnnee;

	private String simulationInfoVehNumImmat;
	
	private String simulationInfoVehPuissance;

	private String simulationInfoVehMoteur;

	/**
	 * This field stays false when the key is absent, because a boolean field has no null state.
	 */
	private boolean simulationInfoVehBiMoteur;
	
	/**
	 * This field is null unless the JSON carries SimulationInfoVehNbrMoteurs. When it does,
	 * parsing of that nested object is left to the XmlProduitConditionNbrMoteur constructor.
	 */
	private XmlProduitConditionNbrMoteur xmlProduitConditionNbrMoteur;

	
	/**
	 * Each key is optional and is checked with has before it is read. A JSONException from any
	 * read skips the remaining keys and keeps the fields already set. The exception is only
	 * printed, not thrown, so the caller still gets an object.
	 */
	public TblSimulationInfoVeh(JSONObject obj) {
		try {
			if (obj.has("SimulationId")) 
				this.simulationId = obj.getString("SimulationId");
			
		
			if (obj.has("GenreVehiculeId")) 
				this.genreVehiculeId =obj.getString("GenreVehiculeId");
			
			if (obj.has("SimulationInfoVehMarque")) 
				this.simulationInfoVehMarque = obj.getString("SimulationInfoVehMarque");

		
			if (obj.has("SimulationInfoVehModele")) 
				this.simulationInfoVehModele = obj.getString("SimulationInfoVehModele");

		
			// The SimulationInfoVehDateConstruction value is kept as the raw text from the JSON,
			// with no date parsing.
			if (obj.has("SimulationInfoVehDateConstruction")) 
				this.simulationInfoVehDateConstruction = obj.getString("SimulationInfoVehDateConstruction");
					
			if (obj.has("SimulationInfoVehEtat")) 
				this.simulationInfoVehEtat = obj.getString("SimulationInfoVehEtat");
			
			if (obj.has("SimulationInfoVehMoteur")) 
				this.simulationInfoVehMoteur = obj.getString("SimulationInfoVehMoteur");
			
			// getString converts non-string values to text, so a JSON number such as 90 is stored
			// as "90".
			if (obj.has("SimulationInfoVehPuissance")) 
				this.simulationInfoVehPuissance = obj.getString("SimulationInfoVehPuissance");
			// getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
			// case. Any other value throws, which also skips reading SimulationInfoVehNbrMoteurs
			// below.
			if (obj.has("SimulationInfoVehBiMoteur")) 			
				this.simulationInfoVehBiMoteur = obj.getBoolean("SimulationInfoVehBiMoteur");
		
			// getJSONObject throws if the value is not an object, for example a plain number. In
			// that case the field is left null.
			if (obj.has("SimulationInfoVehNbrMoteurs")) 
				this.xmlProduitConditionNbrMoteur = new XmlProduitConditionNbrMoteur(obj.getJSONObject("SimulationInfoVehNbrMoteurs"));	
			
			Log.e("", "");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getGenreVehiculeId() {
		return genreVehiculeId;
	}


	public void setGenreVehiculeId(String genreVehiculeId) {
		this.genreVehiculeId = genreVehiculeId;
	}


	public String getSimulationId() {
		return simulationId;
	}


	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}


	public String getSimulationInfoVehAnnee() {
		return simulationInfoVehAnnee;
	}


	public void setSimulationInfoVehAnnee(String simulationInfoVehAnnee) {
		this.simulationInfoVehAnnee = simulationInfoVehAnnee;
	}


	public String getSimulationInfoVehChassis() {
		return simulationInfoVehChassis;
	}


	public void setSimulationInfoVehChassis(String simulationInfoVehChassis) {
		this.simulationInfoVehChassis = simulationInfoVehChassis;
	}


	public String getSimulationInfoVehDateConstruction() {
		return simulationInfoVehDateConstruction;
	}


	public void setSimulationInfoVehDateConstruction(
			String simulationInfoVehDateConstruction) {
		this.simulationInfoVehDateConstruction = simulationInfoVehDateConstruction;
	}


	public String getSimulationInfoVehDateImmat() {
		return simulationInfoVehDateImmat;
	}


	public void setSimulationInfoVehDateImmat(String simulationInfoVehDateImmat) {
		this.simulationInfoVehDateImmat = simulationInfoVehDateImmat;
	}


	public String getSimulationInfoVehEtat() {
		return simulationInfoVehEtat;
	}


	public void setSimulationInfoVehEtat(String simulationInfoVehEtat) {
		this.simulationInfoVehEtat = simulationInfoVehEtat;
	}


	public String getSimulationInfoVehKilometrage() {
		return simulationInfoVehKilometrage;
	}


	public void setSimulationInfoVehKilometrage(String simulationInfoVehKilometrage) {
		this.simulationInfoVehKilometrage = simulationInfoVehKilometrage;
	}


	public String getSimulationInfoVehMarque() {
		return simulationInfoVehMarque;
	}


	public void setSimulationInfoVehMarque(String simulationInfoVehMarque) {
		this.simulationInfoVehMarque = simulationInfoVehMarque;
	}


	public String getSimulationInfoVehModele() {
		return simulationInfoVehModele;
	}


	public void setSimulationInfoVehModele(String simulationInfoVehModele) {
		this.simulationInfoVehModele = simulationInfoVehModele;
	}


	public String getSimulationInfoVehNumImmat() {
		return simulationInfoVehNumImmat;
	}


	public void setSimulationInfoVehNumImmat(String simulationInfoVehNumImmat) {
		this.simulationInfoVehNumImmat = simulationInfoVehNumImmat;
	}


	public String getSimulationInfoVehNumSerie() {
		return simulationInfoVehNumSerie;
	}


	public void setSimulationInfoVehNumSerie(String simulationInfoVehNumSerie) {
		this.simulationInfoVehNumSerie = simulationInfoVehNumSerie;
	}


	public String getSimulationInfoVehPuissance() {
		return simulationInfoVehPuissance;
	}


	public void setSimulationInfoVehPuissance(String simulationInfoVehPuissance) {
		this.simulationInfoVehPuissance = simulationInfoVehPuissance;
	}


	public String getSimulationInfoVehMoteur() {
		return simulationInfoVehMoteur;
	}


	public void setSimulationInfoVehMoteur(String simulationInfoVehMoteur) {
		this.simulationInfoVehMoteur = simulationInfoVehMoteur;
	}


	public boolean isSimulationInfoVehBiMoteur() {
		return simulationInfoVehBiMoteur;
	}


	public void setSimulationInfoVehBiMoteur(boolean simulationInfoVehBiMoteur) {
		this.simulationInfoVehBiMoteur = simulationInfoVehBiMoteur;
	}


	/**
	 * Returns null when the constructor found no SimulationInfoVehNbrMoteurs key and no setter has
	 * been called.
	 */
	public XmlProduitConditionNbrMoteur getXmlProduitConditionNbrMoteur() {
		return xmlProduitConditionNbrMoteur;
	}


	public void setXmlProduitConditionNbrMoteur(
			XmlProduitConditionNbrMoteur xmlProduitConditionNbrMoteur) {
		this.xmlProduitConditionNbrMoteur = xmlProduitConditionNbrMoteur;
	}
	


}
