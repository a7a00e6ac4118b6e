/*
 * Holds six string values of a simulation record, read from a JSONObject and exposed through plain
 * getters and setters. Each key is copied only when present, so a missing key leaves that field
 * null, and no value is parsed into a number. All reads share one try block, so the first
 * JSONException is printed, every later field stays null, and the object is still returned. Unlike
 * the two other model classes in this package, it does not implement Serializable.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationBareme {
	private String simulationBaremeFdTaux;
	private String simulationBaremeTauxVariable;
	private String simulationBaremeTaux;
	private String simulationBaremeFdNbEcheance;
	private String simulationBaremeFdPlafond;
	private String simulationId;
	public TblSimulationBareme(JSONObject json){
		try {
			// Keys are read in this order, not field order: NbEcheance, Plafond, FdTaux, Taux,
			// TauxVariable, then SimulationId. This order decides which fields are still set when
			// a read fails partway.
			if (json.has("SimulationBaremeFdNbEcheance")) {
				this.simulationBaremeFdNbEcheance = json.getString("SimulationBaremeFdNbEcheance");
			}
			if (json.has("SimulationBaremeFdPlafond")) {
				this.simulationBaremeFdPlafond = json.getString("SimulationBaremeFdPlafond");
			}
			if (json.has("SimulationBaremeFdTaux")) {
				this.simulationBaremeFdTaux = json.getString("SimulationBaremeFdTaux");
			}
			if (json.has("SimulationBaremeTaux")) {
				this.simulationBaremeTaux = json.getString("SimulationBaremeTaux");
			}
			if (json.has("SimulationBaremeTauxVariable")) {
				this.simulationBaremeTauxVariable = json.getString("SimulationBaremeTauxVariable");
			}
			if (json.has("SimulationId")) {
				this.simulationId = json.getString("SimulationId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getSimulationBaremeFdNbEcheance() {
		return simulationBaremeFdNbEcheance;
	}
	public void setSimulationBaremeFdNbEcheance(String simulationBaremeFdNbEcheance) {
		this.simulationBaremeFdNbEcheance = simulationBaremeFdNbEcheance;
	}
	public String getSimulationBaremeFdPlafond() {
		return simulationBaremeFdPlafond;
	}
	public void setSimulationBaremeFdPlafond(String simulationBaremeFdPlafond) {
		this.simulationBaremeFdPlafond = simulationBaremeFdPlafond;
	}
	public String getSimulationBaremeFdTaux() {
		return simulationBaremeFdTaux;
	}
	public void setSimulationBaremeFdTaux(String simulationBaremeFdTaux) {
		this.simulationBaremeFdTaux = simulationBaremeFdTaux;
	}
	public String getSimulationBaremeTaux() {
		return simulationBaremeTaux;
	}
	public void setSimulationBaremeTaux(String simulationBaremeTaux) {
		this.simulationBaremeTaux = simulationBaremeTaux;
	}
	public String getSimulationBaremeTauxVariable() {
		return simulationBaremeTauxVariable;
	}
	public void setSimulationBaremeTauxVariable(String simulationBaremeTauxVariable) {
		this.simulationBaremeTauxVariable = simulationBaremeTauxVariable;
	}
	/**
	 * Null when SimulationId was absent or when an earlier read threw, since it is read last.
	 */
	public String getSimulationId() {
		return simulationId;
	}
	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}
	
}
