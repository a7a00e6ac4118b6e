/*
 * Parses the rate-table reply after the base class has read the error fields. Several settings are
 * kept as raw strings, dateFinValidite is wrapped in its model, and eight reference tables, each
 * sent as an object of keyed objects, become lists of model objects. Each field is filled only
 * when its key is present, so a missing key leaves it null. All parsing happens in one try in a
 * fixed order, so a JSONException stops it and leaves every field not yet reached null.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.DateFinValidite;
import com.android.orca.cgifinance.model.RefMarche;
import com.android.orca.cgifinance.model.RefMarque;
import com.android.orca.cgifinance.model.RefModeles;
import com.android.orca.cgifinance.model.RefNatureBien;
import com.android.orca.cgifinance.model.RefNatureMoteur;
import com.android.orca.cgifinance.model.RefNiveauPrix;
import com.android.orca.cgifinance.model.RefTypeBareme;
import com.android.orca.cgifinance.model.RefTypeFinancement;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBareme extends CgiFinanceResponse {

	private DateFinValidite dateFinValidite;
	/**
	 * Null when "ref_marche" is missing, and empty when that object has no entries. The other list
	 * fields follow the same rule for their own keys.
	 */
	private ArrayList<RefMarche> ref_marcheList;
	private String loa;
	private String locassurance;
	private String prestation;
	private ArrayList<RefMarque> ref_marqueList;
	private ArrayList<RefModeles> ref_modeleList;
	private ArrayList<RefNatureBien> ref_nature_bienList;
	private ArrayList<RefNatureMoteur> ref_nature_moteurList;
	private ArrayList<RefNiveauPrix> ref_niveau_prixList;
	private ArrayList<RefTypeBareme> ref_type_baremeList;
	private ArrayList<RefTypeFinancement> ref_type_financementList;
	private String slider;
	/**
	 * Filled from the "credit" key; no key named vac is read.
	 */
	private String vac;
	/**
	 * Filled from "loaballon", spelled in lower case in the reply.
	 */
	private String loaBallon;
	/**
	 * Filled from "creditassuranceplaisance", not from a key named creditassurance.
	 */
	private String creditassurance;
	
	
	
	
	
	public String getLoaBallon() {
		return loaBallon;
	}

	public String getCreditassurance() {
		return creditassurance;
	}

	public void setLoaBallon(String loaBallon) {
		this.loaBallon = loaBallon;
	}

	public void setCreditassurance(String creditassurance) {
		this.creditassurance = creditassurance;
	}

	public GetBareme (String json) {
		super(json);
		try {
			JSONObject obj= new JSONObject(json);
			// has() only checks that the key exists. A value that is not an object makes
			// getJSONObject throw and ends the whole parse at this point.
			if (obj.has("dateFinValidite"))
			 dateFinValidite= new DateFinValidite(obj.getJSONObject("dateFinValidite"));
			
			if (obj.has("loa"))
				loa= obj.getString("loa");
			
			if (obj.has("locassurance"))
				locassurance= obj.getString("locassurance");
			
			if (obj.has("prestation"))
				prestation= obj.getString("prestation");

			// Read after prestation and before the tables, so a failure in any table cannot clear
			// this value.
			if (obj.has("loaballon"))
				loaBallon= obj.getString("loaballon");
			if (obj.has("creditassuranceplaisance"))
				creditassurance= obj.getString("creditassuranceplaisance");
			
			if (obj.has("ref_marche"))
			 {
				ref_marcheList= new ArrayList<RefMarche>();
			     // The value is re-parsed from its text form into a JSONObject whose entries are
			     // then walked.
			     JSONObject j=new JSONObject(obj.getString("ref_marche"));
			     // The keys are dropped and only each entry's inner object is kept. For example
			     // {"3":{...},"7":{...}} yields two RefMarche models and nothing records "3" or
			     // "7".
			     Iterator<String> iter = j.keys();
			     while (iter.hasNext()) {
			           String key = iter.next();
			           // Each entry must itself be an object. A string or number entry throws,
			           // leaving this list partly filled and every later field null.
			           RefMarche RefMarcheObj = new RefMarche(j.getJSONObject(key));
			           ref_marcheList.add(RefMarcheObj);
			     }
			 }
			
			
			if (obj.has("ref_marque"))			
			{
				// Same keyed-object walk as ref_marche, producing RefMarque models. A failure here
				// leaves the earlier ref_marcheList intact.
				ref_marqueList= new ArrayList<RefMarque>();
				
			     JSONObject j=new JSONObject(obj.getString("ref_marque"));
			     Iterator<String> iter = j.keys();
			     while (iter.hasNext()) {
			           String key = iter.next();
			           RefMarque RefMarqueObj = new RefMarque(j.getJSONObject(key));
			           ref_marqueList.add(RefMarqueObj);
			     }

			}
				
			
			if (obj.has("ref_modele"))
			{  
				// Same walk, producing RefModeles models from "ref_modele".
				ref_modeleList= new ArrayList<RefModeles>();
			     JSONObject j=new JSONObject(obj.getString("ref_modele"));
			     Iterator<String> iter = j.keys();
			   	   while (iter.hasNext()) {
					           String key = iter.next();
					           RefModeles RefModeleObj= new RefModeles(j.getJSONObject(key));
					           ref_modeleList.add(RefModeleObj);
				     }				   	   
			 }
			
			if (obj.has("ref_nature_bien"))
			{ 
				// Same walk, producing RefNatureBien models from "ref_nature_bien".
				ref_nature_bienList= new ArrayList<RefNatureBien>();
			     JSONObject j=new JSONObject(obj.getString("ref_nature_bien"));
			     Iterator<String> iter = j.keys();
			   	   while (iter.hasNext()) {
					           String key = iter.next();
					           RefNatureBien RefNatureObj= new RefNatureBien(j.getJSONObject(key));
					           ref_nature_bienList.add(RefNatureObj);
				     }

			}
			
			if (obj.has("ref_nature_moteur"))
			{    ref_nature_moteurList= new ArrayList<RefNatureMoteur>();
			     JSONObject j=new JSONObject(obj.getString("ref_nature_moteur"));
			     Iterator<String> iter = j.keys();
			   	   while (iter.hasNext()) {
					           String key = iter.next();
					           RefNatureMoteur RefNatureMobj= new RefNatureMoteur(j.getJSONObject(key));
					           ref_nature_moteurList.add(RefNatureMobj);
				     }
			}
			
			if (obj.has("ref_niveau_prix"))
			{  ref_niveau_prixList= new ArrayList<RefNiveauPrix>();
		     JSONObject j=new JSONObject(obj.getString("ref_niveau_prix"));
		     Iterator<String> iter = j.keys();
		   	 while (iter.hasNext()) {
				           String key = iter.next();
				           RefNiveauPrix RefNiveauObj= new RefNiveauPrix(j.getJSONObject(key));
				           ref_niveau_prixList.add(RefNiveauObj);
			     }
				}
			
			if (obj.has("ref_type_bareme"))
			{
				// Same walk, producing RefTypeBareme models from "ref_type_bareme".
				ref_type_baremeList= new ArrayList<RefTypeBareme>();
			     JSONObject j=new JSONObject(obj.getString("ref_type_bareme"));
			     Iterator<String> iter = j.keys();
			   	   while (iter.hasNext()) {
					           String key = iter.next();
					           RefTypeBareme RefBaremeObj= new RefTypeBareme(j.getJSONObject(key));
					           ref_type_baremeList.add(RefBaremeObj);
				     }
			   	          	
			}
			
			if (obj.has("ref_type_financement"))
			{    
				// Same walk, producing RefTypeFinancement models from "ref_type_financement".
				ref_type_financementList= new ArrayList<RefTypeFinancement>();
				JSONObject j=new JSONObject(obj.getString("ref_type_financement"));
			     Iterator<String> iter = j.keys();
			   	   while (iter.hasNext()) {
					           String key = iter.next();
					           RefTypeFinancement RefTypFinanceObj= new RefTypeFinancement(j.getJSONObject(key));
					           ref_type_financementList.add(RefTypFinanceObj);
				     }
			}
			
			
			
			// slider and credit are read last, so a bad entry in any table above leaves both null
			// even when the reply contains them.
			if (obj.has("slider"))
				slider= obj.getString("slider");
			
			if (obj.has("credit"))
				vac= obj.getString("credit");
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	public DateFinValidite getDateFinValidite() {
		return dateFinValidite;
	}
	public void setDateFinValidite(DateFinValidite dateFinValidite) {
		this.dateFinValidite = dateFinValidite;
	}


	public String getLoa() {
		return loa;
	}
	public void setLoa(String loa) {
		this.loa = loa;
	}


	public String getLocassurance() {
		return locassurance;
	}


	public void setLocassurance(String locassurance) {
		this.locassurance = locassurance;
	}


	public String getPrestation() {
		return prestation;
	}


	public void setPrestation(String prestation) {
		this.prestation = prestation;
	}


	/**
	 * Returns the stored list itself rather than a copy, so a caller's changes show up in this
	 * object. The same holds for the other list getters.
	 */
	public ArrayList<RefMarche> getRef_marche() {
		return ref_marcheList;
	}


	public void setRef_marche(ArrayList<RefMarche> ref_marcheList) {
		this.ref_marcheList = ref_marcheList;
	}


	public ArrayList<RefMarque> getRef_marque() {
		return ref_marqueList;
	}


	public void setRef_marque(ArrayList<RefMarque> ref_marqueList) {
		this.ref_marqueList = ref_marqueList;
	}


	public ArrayList<RefModeles> getRef_modele() {
		return ref_modeleList;
	}


	public void setRef_modele(ArrayList<RefModeles> ref_modeleList) {
		this.ref_modeleList = ref_modeleList;
	}


	public ArrayList<RefNatureBien> getRef_nature_bien() {
		return ref_nature_bienList;
	}


	public void setRef_nature_bien(ArrayList<RefNatureBien> ref_nature_bienList) {
		
		this.ref_nature_bienList = ref_nature_bienList;
	}


	public ArrayList<RefNatureMoteur> getRef_nature_moteur() {
		return ref_nature_moteurList;
	}


	public void setRef_nature_moteur(
			ArrayList<RefNatureMoteur> ref_nature_moteurList) {
		this.ref_nature_moteurList = ref_nature_moteurList;
	}


	public ArrayList<RefNiveauPrix> getRef_niveau_prix() {
		return ref_niveau_prixList;
	}


	public void setRef_niveau_prix(ArrayList<RefNiveauPrix> ref_niveau_prixList) {
		this.ref_niveau_prixList = ref_niveau_prixList;
	}


	public ArrayList<RefTypeBareme> getRef_type_bareme() {
		return ref_type_baremeList;
	}


	public void setRef_type_bareme(ArrayList<RefTypeBareme> ref_type_baremeList) {
		this.ref_type_baremeList = ref_type_baremeList;
	}


	public ArrayList<RefTypeFinancement> getRef_type_financement() {
		return ref_type_financementList;
	}


	public void setRef_type_financement(
			ArrayList<RefTypeFinancement> ref_type_financementList) {
		this.ref_type_financementList = ref_type_financementList;
	}


	public String getSlider() {
		return slider;
	}


	public void setSlider(String slider) {
		this.slider = slider;
	}


	/**
	 * Returns the value read from the "credit" key.
	 */
	public String getVac() {
		return vac;
	}


	public void setVac(String vac) {
		this.vac = vac;
	}
}
