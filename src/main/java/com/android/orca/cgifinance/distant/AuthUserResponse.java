/*
 * Turns a login reply into application, service, type, site and user values, mapping nested
 * objects through Gson. The token goes into the static Constants.token instead of this object.
 * Each key is read only when it exists and holds the expected JSON kind. getUserData handles the
 * nested user block and shares this constructor's error handling.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.Constants;
import com.android.orca.cgifinance.model.Application;
import com.android.orca.cgifinance.model.Site;
import com.android.orca.cgifinance.model.User;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserResponse extends CgiFinanceResponse {

	private String type;
	private Application application;
	private String service;
	private Site site;
	private User user;
	
	
	public AuthUserResponse(String json) {
		super(json);
		try {
			JSONObject obj=new JSONObject(json);
			Gson gson = new Gson();
			if(obj.has("application") && obj.get("application") instanceof JSONObject) {
				application = gson.fromJson(obj.getJSONObject("application").toString(), Application.class);
			}
			
			if(obj.has("service") && obj.get("service") instanceof String) {
				service = (obj.getString("service"));
			}
			
			if(obj.has("type") && obj.get("type") instanceof String) {
				type = (obj.getString("type"));
			}
			
			if(obj.has("token") && obj.get("token") instanceof String) {
				// A static field, so each later reader of Constants.token sees the token from the
				// newest login. A reply without a string token leaves the previous value in place.
				Constants.token =(obj.getString("token"));
			}
			
			if(obj.has("user") && obj.get("user") instanceof JSONObject) {
				getUserData(obj);
			}
			
			if(obj.has("site") && obj.get("site") instanceof JSONObject) {
				site = gson.fromJson(obj.getJSONObject("site").toString(), Site.class);
			}
			
			
		} catch (NullPointerException|JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The user record sits under the key "0" inside "user", and a sibling "user_rs_id" is then
	 * copied onto that record. It declares JSONException so that the constructor's catch handles
	 * its failures.
	 */
	public void getUserData (JSONObject obj) throws JSONException
	{
		JSONObject objUser=obj.getJSONObject("user");
		if(objUser.has("0") && objUser.get("0") instanceof JSONObject) {
			Gson gson = new Gson();
			user = gson.fromJson(objUser.get("0").toString(), User.class);
		}
		// The instanceof check lets through only values that org.json parsed as Integer, so a
		// quoted number is skipped.
		if(objUser.has("user_rs_id") && objUser.get("user_rs_id") instanceof Integer) {
			user.setUserRsId(objUser.getInt("user_rs_id"));
		}
	}
	
	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
