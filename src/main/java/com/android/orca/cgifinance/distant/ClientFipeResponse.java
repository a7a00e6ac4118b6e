/*
 * Pulls the client id and uid out of a JSON reply. It does not extend CgiFinanceResponse, so it
 * keeps no error fields.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientFipeResponse {

	private String clientUID;
	private String clientId;
	
	public ClientFipeResponse(String json) {
		
		try
		{
			JSONObject obj = new JSONObject(json);
			if(obj.has("client_id"))
			{   
				// The id is read as an int and stored as its decimal text, so 42 becomes "42".
				clientId = Integer.toString(obj.getInt("client_id"));
			}

			if(obj.has("client_uid"))
			{
				clientUID = obj.getString("client_uid");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientUID() {
		return clientUID;
	}

	public void setClientUID(String clientUID) {
		this.clientUID = clientUID;
	}
	
}
