/*
 * Turns a reply that is a bare JSON array into Simulation models, one per element. The base parser
 * is not called, so only mJson is set among the shared fields.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Simulation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetListSimulationsIds extends CgiFinanceResponse {

	private ArrayList<Simulation> mListSimulation ;
	
	public GetListSimulationsIds(String json) {
		
		try {
			
			mJson = json;
			// JSON errors are ignored without output. mListSimulation stays null when the text is
			// not an array, or keeps only the items added before a bad element.
			JSONArray obj = new JSONArray(json);
			mListSimulation = new ArrayList<Simulation> ();
			for (int i=0;i<obj.length();i++)
			{   Simulation mSimulation = new Simulation(obj.getJSONObject(i)) ;
				mListSimulation.add(mSimulation);
			}
			
		} catch (JSONException e) {
		}
		
	}

	public ArrayList<Simulation> getmListSimulation() {
		return mListSimulation;
	}

	public void setmListSimulation (ArrayList<Simulation> mListSimulation) {
		this.mListSimulation = mListSimulation;
	}

}
