/*
 * Builds a serializable record of a simulation's process step from a JSON object. Each known key
 * is copied into a string field when it is present, and fields for absent keys stay null. The
 * status is the only value that is normalized: both its getter and its setter turn null or the
 * text "null" into an empty string, so getStatut never returns null. The other accessors store and
 * return values unchanged.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationInfoProcesss implements Serializable {

	private static final long serialVersionUID = 1L;
	private String simulationPrecessId;

	private String simulationId;

	private String createdBy;

	private String marking;

	private String createdAt;

	private String statut;

	private String originsim;

	private String ref;

	private String ismail;

	private String simulationEt;

	/**
	 * Keys are read one by one inside a single try block. A JSONException therefore stops reading
	 * at the failing key. Fields read before it keep their values, the rest stay null, and the
	 * exception is only printed rather than thrown to the caller.
	 */
	public TblSimulationInfoProcesss(JSONObject obj) {
		try {

			if (obj.has("SimulationPrecessId"))
				this.simulationPrecessId = obj.getString("SimulationPrecessId");

			if (obj.has("SimulationId"))
				this.simulationId = obj.getString("SimulationId");

			if (obj.has("CreatedBy"))
				this.createdBy = obj.getString("CreatedBy");

			if (obj.has("Marking"))
				this.marking = obj.getString("Marking");

			if (obj.has("CreatedAt"))
				this.createdAt = obj.getString("CreatedAt");

			if (obj.has("OriginSim"))
				this.originsim = obj.getString("OriginSim");

			// A JSON null read through getString arrives as the text "null". getStatut and
			// setStatut below map that text to an empty string.
			if (obj.has("Statut"))
				this.statut = obj.getString("Statut");

			if (obj.has("Ref"))
				this.ref = obj.getString("Ref");

			if (obj.has("IsMail"))
				this.ismail = obj.getString("IsMail");

			if (obj.has("SimulationEtId"))
				this.simulationEt = obj.getString("SimulationEtId");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSimulationPrecessId() {
		return simulationPrecessId;
	}

	public void setSimulationPrecessId(String simulationPrecessId) {
		this.simulationPrecessId = simulationPrecessId;
	}

	public String getSimulationId() {
		return simulationId;
	}

	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getMarking() {
		return marking;
	}

	public void setMarking(String marking) {
		this.marking = marking;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getOriginsim() {
		return originsim;
	}

	public void setOriginsim(String originsim) {
		this.originsim = originsim;
	}

	/**
	 * A missing or "null" status is replaced with "" in the field itself before it is returned, so
	 * the first read also changes the stored value. For example, a record built from {"Statut":
	 * null} returns "" here and keeps "" afterwards.
	 */
	public String getStatut() {
		if ((this.statut == null) || (this.statut.equals("null")))
			this.statut = "";
		return statut;
	}

	public void setStatut(String statut) {
		if ((statut == null) || (statut.equals("null")))
			this.statut = "";
		else
			this.statut = statut;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getIsmail() {
		return ismail;
	}

	public void setIsmail(String ismail) {
		this.ismail = ismail;
	}

	public String getSimulationEt() {
		return simulationEt;
	}

	public void setSimulationEt(String simulationEt) {
		this.simulationEt = simulationEt;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
