/*
 * Adds the optional "description" text of a delete-simulation reply on top of the shared fields
 * that the base class has already parsed.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSimulationResponse extends CgiFinanceResponse {
	
	protected String mDescription;

	public DeleteSimulationResponse(String json) {
		super(json);
		// Returns early on null in the same way as the base constructor, leaving mDescription
		// null.
		if(json==null)
			return;
		
		try {
			mJson=json;
			JSONObject obj=new JSONObject(mJson);
			
			if(obj.has("description"))
				mDescription=obj.getString("description");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
}
