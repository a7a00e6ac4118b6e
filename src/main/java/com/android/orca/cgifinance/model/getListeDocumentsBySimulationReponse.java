package com.android.orca.cgifinance.model;

import com.android.orca.cgifinance.distant.CgiFinanceResponse;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Documents already attached to a simulation (api/getDocumentBySimulation). The reply is a bare
 * array, or an object whose values are the documents. The base constructor is not used, because
 * it would leave mJson null for an array; mJson always keeps the raw text here.
 */
public class getListeDocumentsBySimulationReponse extends CgiFinanceResponse {

	private ArrayList<DocumentsBySimulation> listDocumentsBySimulation = new ArrayList<DocumentsBySimulation>();

	/**
	 * Entries that are not JSON objects are skipped. A null or unreadable reply gives an empty
	 * list, never null.
	 */
	public getListeDocumentsBySimulationReponse(String json) {
		mJson = json;
		if (json == null)
			return;

		try {
			JSONArray jarray = new JSONArray(json);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject item = jarray.optJSONObject(i);
				if (item != null)
					listDocumentsBySimulation.add(new DocumentsBySimulation(item));
			}
		} catch (JSONException e) {
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<String> iter = obj.keys();
				while (iter.hasNext()) {
					JSONObject item = obj.optJSONObject(iter.next());
					if (item != null)
						listDocumentsBySimulation.add(new DocumentsBySimulation(item));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public ArrayList<DocumentsBySimulation> getListDocumentsBySimulation() {
		return listDocumentsBySimulation;
	}

}
