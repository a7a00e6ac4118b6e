/*
 * Reads four date strings keyed DATE_MODIFICATION_BAREME and DATE_MODIFICATION_RESEAU, each for
 * SGB and for CGI, after the base class has parsed the shared fields. When the reply contains the
 * text "User invalide", parsing is skipped and mError is set to that text instead.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDateUpdate extends CgiFinanceResponse {

	private String dateModifSGB;
	private String dateReseauSGB;
	private String dateModifCGI;
	private String dateReseauCGI;
	
	
	
	public GetDateUpdate(String json)  {
		super(json);
		
		 // The check searches the whole raw text, so the phrase anywhere in the reply triggers the
		 // else branch. isResponseError still returns false in that case, because mError becomes
		 // "User invalide" and not "true".
		 if (!json.contains("User invalide"))
		 {
		try {
			JSONObject obj= new JSONObject(json);
			if (obj.has("DATE_MODIFICATION_BAREME_SGB"))
				dateModifSGB= obj.getString("DATE_MODIFICATION_BAREME_SGB");
				
			if (obj.has("DATE_MODIFICATION_RESEAU_SGB"))
					dateReseauSGB= obj.getString("DATE_MODIFICATION_RESEAU_SGB");
				
			if (obj.has("DATE_MODIFICATION_BAREME_CGI"))
					dateModifCGI= obj.getString("DATE_MODIFICATION_BAREME_CGI");
				
			if (obj.has("DATE_MODIFICATION_RESEAU_CGI"))
					dateReseauCGI= obj.getString("DATE_MODIFICATION_RESEAU_CGI");
					
        }	
		catch (NullPointerException e1) {	
	        }
		catch (JSONException e2) {	
			 e2.printStackTrace();
	        }
		 }
		 else
			 this.mError="User invalide";
	}


	public String getDateModifSGB() {
		return dateModifSGB;
	}


	public void setDateModifSGB(String dateModifSGB) {
		this.dateModifSGB = dateModifSGB;
	}


	public String getDateReseauSGB() {
		return dateReseauSGB;
	}


	public void setDateReseauSGB(String dateReseauSGB) {
		this.dateReseauSGB = dateReseauSGB;
	}


	public String getDateModifCGI() {
		return dateModifCGI;
	}


	public void setDateModifCGI(String dateModifCGI) {
		this.dateModifCGI = dateModifCGI;
	}


	public String getDateReseauCGI() {
		return dateReseauCGI;
	}


	public void setDateReseauCGI(String dateReseauCGI) {
		this.dateReseauCGI = dateReseauCGI;
	}
}
