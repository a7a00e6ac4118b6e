/*
 * Represents one row of a simulation's mensualites, parsed from a JSON object into string fields:
 * the simulation id, Duree, row id and three Montant values. Every value stays as text, including
 * numeric ones, so callers that compute with them must parse them first. The accessors pass values
 * through with no normalization.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationMensualites implements Serializable {

	private static final long serialVersionUID = 1L;
	private String simulationId;

	private String simulationMensualiteDuree;

	private String simulationMensualiteId;

	private String simulationMensualiteMontant;

	private String simulationMensualiteMontantAss;

	private String simulationMensualiteMontantSansAssurance;

	/**
	 * Absent keys leave their field null. Because getString turns numbers into text, a JSON amount
	 * such as 152.3 is stored as "152.3". A JSONException ends reading at that key, keeps the
	 * earlier fields and is printed rather than thrown.
	 */
	public TblSimulationMensualites(JSONObject obj) {
		try {

			// Keys are matched exactly and case-sensitively, so a key spelled "simulationId" would
			// not fill this field.
			if (obj.has("SimulationId"))
				this.simulationId = obj.getString("SimulationId");

			if (obj.has("SimulationMensualiteDuree"))
				this.simulationMensualiteDuree = obj.getString("SimulationMensualiteDuree");

			if (obj.has("SimulationMensualiteId"))
				this.simulationMensualiteId = obj.getString("SimulationMensualiteId");

			if (obj.has("SimulationMensualiteMontant"))
				this.simulationMensualiteMontant = obj.getString("SimulationMensualiteMontant");

			if (obj.has("SimulationMensualiteMontantAss"))
				this.simulationMensualiteMontantAss = obj.getString("SimulationMensualiteMontantAss");

			if (obj.has("SimulationMensualiteMontantSansAssurance"))
				this.simulationMensualiteMontantSansAssurance = obj.getString("SimulationMensualiteMontantSansAssurance");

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

	public String getSimulationMensualiteDuree() {
		return simulationMensualiteDuree;
	}

	public void setSimulationMensualiteDuree(String simulationMensualiteDuree) {
		this.simulationMensualiteDuree = simulationMensualiteDuree;
	}

	public String getSimulationMensualiteId() {
		return simulationMensualiteId;
	}

	public void setSimulationMensualiteId(String simulationMensualiteId) {
		this.simulationMensualiteId = simulationMensualiteId;
	}

	public String getSimulationMensualiteMontant() {
		return simulationMensualiteMontant;
	}

	public void setSimulationMensualiteMontant(String simulationMensualiteMontant) {
		this.simulationMensualiteMontant = simulationMensualiteMontant;
	}

	public String getSimulationMensualiteMontantAss() {
		return simulationMensualiteMontantAss;
	}

	public void setSimulationMensualiteMontantAss(
			String simulationMensualiteMontantAss) {
		this.simulationMensualiteMontantAss = simulationMensualiteMontantAss;
	}

	public String getSimulationMensualiteMontantSansAssurance() {
		return simulationMensualiteMontantSansAssurance;
	}

	public void setSimulationMensualiteMontantSansAssurance(
			String simulationMensualiteMontantSansAssurance) {
		this.simulationMensualiteMontantSansAssurance = simulationMensualiteMontantSansAssurance;
	}

}
