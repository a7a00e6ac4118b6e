/*
 * Reads an object response for three optional fields: whether the client exists, its numeric id
 * and its uid. The raw text is first handed to the CgiFinanceResponse constructor.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

public class IsClientExist extends CgiFinanceResponse {


	/**
	 * Wrapper types let an absent key stay null, which is distinct from false or 0, so callers
	 * must null-check before unboxing.
	 */
	private Boolean isClientExist;
	private Integer clientId;
	private String clientUid;
	public IsClientExist(String json) {
		super(json);
		JSONObject mObject;
		try {
			// Fields are set in order. If a later read throws, for example when client_id is not
			// an int, earlier fields keep their values and later ones stay null.
			mObject = new JSONObject(json);
			if(mObject.has("IsClientExist")){
				isClientExist = mObject.getBoolean("IsClientExist");
			}
			if(mObject.has("client_id")){
				clientId = mObject.getInt("client_id");
			}
			if(mObject.has("client_uid")){
				clientUid = mObject.getString("client_uid");
			}
		} catch (NullPointerException e) {
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Boolean getClientExist() {
		return isClientExist;
	}
	public void setClientExist(Boolean isClientExist) {
		this.isClientExist = isClientExist;
	}
	public Integer getClientId() {
		return clientId;
	}
	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}
	public String getClientUid() {
		return clientUid;
	}
	public void setClientUid(String clientUid) {
		this.clientUid = clientUid;
	}
	
}
