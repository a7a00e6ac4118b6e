/*
 * Builds a list of DemandeIntervention objects, each made from one JSON object together with the
 * given Context. The two constructors accept two reply shapes. Neither calls the base parser, so
 * the shared error fields keep their defaults and only mJson is set.
 */
package com.android.orca.cgifinance.distant;

import android.content.Context;

import com.android.orca.cgifinance.model.DemandeIntervention;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandesInterventionResponse extends CgiFinanceResponse {

	private List<DemandeIntervention> mList;

	public DemandesInterventionResponse(Context context, String json) {

		mJson = json;
		try {
			JSONObject obj = new JSONObject(json);
			// This form expects an object whose "data" key holds the array. A missing key throws
			// before the list is created, which leaves mList null.
			JSONArray jarray = obj.getJSONArray("data");

			mList = new ArrayList<DemandeIntervention>();
			for (int i = 0; i < jarray.length(); i++) {
				mList.add(new DemandeIntervention(context, jarray
						.getJSONObject(i)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The third argument is never read; it only selects this overload, which expects the whole
	 * reply to be a bare JSON array.
	 */
	public DemandesInterventionResponse(Context context, String json, String IDME) {
		
		mJson = json;
		try {
			
			JSONArray obj = new JSONArray(json);
			mList = new ArrayList<DemandeIntervention>();
			for (int i = 0; i < obj.length(); i++) {
				mList.add(new DemandeIntervention(context, obj.getJSONObject(i)));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<DemandeIntervention> getmList() {
		return mList;
	}
}
