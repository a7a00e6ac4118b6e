/*
 * Collects Concessionnaire models from the "apporteurs" array of a reply, but only when "error" is
 * present and false. The base parser is not called, so the shared error fields keep their
 * defaults.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Concessionnaire;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConcessionnaire extends CgiFinanceResponse {

	/**
	 * Created at declaration, so it is empty rather than null when the error flag is missing, when
	 * it is true, or when parsing fails.
	 */
	public ArrayList<Concessionnaire> mListConcess = new ArrayList<Concessionnaire>();
	
	public GetConcessionnaire(String json){
		try {
            this.mJson=json;
			JSONObject obj = new JSONObject(json);
			if (obj.has("error") && obj.getBoolean("error")==false) {
				if (obj.has("apporteurs"))
			    {
				obj.getString("apporteurs");
				JSONArray jarray = new JSONArray(obj.getString("apporteurs"));
				// An element that is not an object throws and keeps only the items added before
				// it.
				for (int i = 0; i < jarray.length(); i++) 
						mListConcess.add(new Concessionnaire( jarray.getJSONObject(i)));	
		    	}
			}
	    }
		      catch (JSONException e) 
		          { e.printStackTrace();
		          }
		}

	
	    }
