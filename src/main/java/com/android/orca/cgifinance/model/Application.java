/*
 * Holds integer values for five application types, read from a JSON object whose keys match the
 * @SerializedName names, so Gson can map the same fields. Absent keys leave a field at 0.
 */
package com.android.orca.cgifinance.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Application {

	@SerializedName("LOA")
	private int lOA;
	@SerializedName("LOCASSURANCE")
	private int lOCASSURANCE;
	@SerializedName("VAC")
	private int vAC;
	@SerializedName("LOA Ballon")
	private int loaballon;
	@SerializedName("Crédit Assurance Plaisance")
	private int creditAssurance;

	public Application(JSONObject obj) {
		try {
			// LOA is read only when its value is already an Integer. A string or decimal there
			// leaves 0, where getInt on the other keys would coerce the value or throw.
			if (obj.has("LOA") && obj.get("LOA") instanceof Integer)
				lOA = obj.getInt("LOA");
			// Keys are read in order, so a non-numeric value makes getInt throw, and every field
			// after it stays 0.
			if (obj.has("LOCASSURANCE"))
				lOCASSURANCE = obj.getInt("LOCASSURANCE");
			if (obj.has("VAC"))
				vAC = obj.getInt("VAC");
			if (obj.has("LOA Ballon"))
				loaballon = obj.getInt("LOA Ballon");
			if (obj.has("Crédit Assurance Plaisance"))
				creditAssurance = obj.getInt("Crédit Assurance Plaisance");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getLOA() {
		return lOA;
	}

	public void setLOA(int lOA) {
		this.lOA = lOA;
	}

	public int getLOCASSURANCE() {
		return lOCASSURANCE;
	}

	public void setLOCASSURANCE(int lOCASSURANCE) {
		this.lOCASSURANCE = lOCASSURANCE;
	}

	public int getVAC() {
		return vAC;
	}

	public void setVAC(int vAC) {
		this.vAC = vAC;
	}

	public int getLoaballon() {
		return loaballon;
	}

	public void setLoaballon(int loaballon) {
		this.loaballon = loaballon;
	}

	public int getCreditAssurance() {
		return creditAssurance;
	}
}
