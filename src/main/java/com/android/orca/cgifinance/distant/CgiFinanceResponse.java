/*
 * Base for the reply classes. It reads the shared "error", "code" and "messages" fields from a
 * JSON reply and keeps the raw text, which subclasses may parse further for their own fields.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiFinanceResponse {
	
	protected String mError= "";
	protected String mJson;
	protected int mErrorCode;
	protected String mMessageError;

	
	public CgiFinanceResponse() {
		
	}
	
	/**
	 * A null json returns at once, leaving mError as "", mErrorCode 0 and mJson null. mJson is
	 * stored only after the fields above parse without error.
	 */
	public CgiFinanceResponse(String json) {
		if(json==null)
			return;
		
		try {
			JSONObject obj=new JSONObject(json);
			
			if(obj.has("error"))
				mError=obj.getString("error");
			
			if(obj.has("code"))
				mErrorCode=obj.getInt("code");
			
			if(obj.has("messages")) {
				// The "messages" value is re-parsed as an array from its text, and only its first
				// entry becomes mMessageError.
				JSONArray arrayJson=new JSONArray(obj.getString("messages"));
				if(arrayJson.length()>0)
					mMessageError=arrayJson.get(0).toString();
			}
			
			mJson=json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getmError() {
		return mError;
	}

	public void setmError(String mError) {
		this.mError = mError;
	}

	public String getJson() {
		return mJson;
	}

	public void setJson(String json) {
		this.mJson = json;
	}

	public int getmErrorCode() {
		return mErrorCode;
	}

	public void setmErrorCode(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}

	public String getmMessageError() {
		return mMessageError;
	}

	public void setmMessageError(String mMessageError) {
		this.mMessageError = mMessageError;
	}

	public boolean isResponseError() {

		// Only the exact text "true" counts as an error. The default "" means no error, and values
		// such as "1" or "TRUE" are not errors either.
		return mError!=null && mError.equals("true");
	}

	
}
