/*
 * Holds one TblXmlProduit record read from a JSON object, plus the state a user changes on it:
 * selected, pre-selected, hidden, eligible, the chosen condition and an amount. The JSON
 * constructor fills the stored fields and builds one TblXmlProduitConditions per element of the
 * conditions array. It sets the initial selection from the mandatory flag; setters change the
 * state after that. The code-based checks classify the record by its code string, either by exact
 * match against fixed strings or by a numeric range. getSelectedTransmissionConditionId picks the
 * condition id that applies, preferring a chosen condition object over a bare id.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so serializing an instance also writes its conditions list and selected condition,
 * both TblXmlProduitConditions, which are Serializable as well.
 */
public class TblXmlProduit implements Serializable , Cloneable{
	private static final long serialVersionUID = 1L;
	/**
	 * Read from the "PrestationPreselectionnee" key when present and otherwise false; it is kept
	 * apart from isSelected, which the constructor sets only from the mandatory flag.
	 */
	private boolean isPreSelected=false;
	
	/**
	 * Nullable: null means no condition id has been set. getSelectedTransmissionConditionId falls
	 * back to it only when selectedTransmissionType is null.
	 */
	private Integer selectedConditionId;
	private int xmlProduitId;
	private int xmlProduitPlancher;
	private int xmlPrestationId;
	private String xmlProduitLibelleCourt;
	private String prestationBaseCalculId;

	private boolean prestationIsFd;
	private int prestationModeFacturationId;
	private boolean prestationObligatoire;
	private int prestationTypeId;
	private ArrayList<TblXmlProduitConditions> tblXmlProduitConditions;

	/**
	 * Never set from JSON, only through its setter; while it is non-null its id takes precedence
	 * over selectedConditionId.
	 */
	private TblXmlProduitConditions selectedTransmissionType;
	
	private int typeInformationId;
	private RefTypeInformation refTypeInformation;
	private String updatedAt;
	private String createdAt;
	private String deletedAt;
	private String description;
	private String xmlProduitCode;
	private String xmlProduitCondition;
	private String xmlProduitLibelle;
	private int xmlProduitPlafond;

	private int xmlProduitPrime;
	private double xmlProduitTaux;
	private int zoneId;
	/**
	 * Starts false; the JSON constructor sets it to true only when the record is mandatory.
	 */
	private boolean isSelected = false;
	/**
	 * Starts true in both constructors and changes only through setEligible.
	 */
	private boolean isEligible = true;
	
	private boolean hidden;
	/**
	 * Set to 0 by the JSON constructor and otherwise only changed through its setter.
	 */
	private double montantPrestation;



	/**
	 * Every field keeps its Java default or its initializer, so isEligible is true and isSelected
	 * is false.
	 */
	public TblXmlProduit() {
		// empty constructor
	}
	
	
	/**
	 * Each key is read only if present, so an absent key leaves its field at the default. A
	 * JSONException on any key jumps to the catch, and every field after it is skipped.
	 */
	public TblXmlProduit(JSONObject jsonObj) {
		try {
			if (jsonObj.has("XmlProduitId"))
			this.xmlProduitId = jsonObj.getInt("XmlProduitId");
			if (jsonObj.has("XmlPrestationId"))
			this.xmlPrestationId = jsonObj.getInt("XmlPrestationId");
			if (jsonObj.has("PrestationBaseCalculId"))
			this.prestationBaseCalculId = jsonObj.getString("PrestationBaseCalculId");
			if (jsonObj.has("PrestationModeFacturationId"))
			this.prestationModeFacturationId = jsonObj
					.getInt("PrestationModeFacturationId");
			if (jsonObj.has("PrestationTypeId"))
			this.prestationTypeId = jsonObj.getInt("PrestationTypeId");
			
			// Own try so that an unreadable "TypeInformationId" leaves typeInformationId at 0 and
			// parsing continues with the next keys. The outer catch does not see this failure.
			try {
				if (jsonObj.has("TypeInformationId"))
				this.typeInformationId = jsonObj.getInt("TypeInformationId");
			} catch (Exception e) {
			}
			
			if (jsonObj.has("XmlProduitPlafond"))
			this.xmlProduitPlafond = jsonObj.getInt("XmlProduitPlafond");;
			if (jsonObj.has("XmlProduitPlancher"))
			this.xmlProduitPlancher = jsonObj.getInt("XmlProduitPlancher");;
			if (jsonObj.has("XmlProduitPrime"))
			this.xmlProduitPrime = jsonObj.getInt("XmlProduitPrime");;
			if (jsonObj.has("XmlProduitTaux"))
			this.xmlProduitTaux = jsonObj.getDouble("XmlProduitTaux");
			if (jsonObj.has("ZoneId"))
			this.zoneId = jsonObj.getInt("ZoneId");
			if (jsonObj.has("CreatedAt"))
			this.createdAt = jsonObj.getString("CreatedAt");
			if (jsonObj.has("DeletedAt"))
			this.deletedAt = jsonObj.getString("DeletedAt");
			if (jsonObj.has("UpdatedAt"))
			this.updatedAt = jsonObj.getString("UpdatedAt");
			if (jsonObj.has("Description"))
			this.description = jsonObj.getString("Description");
			if (jsonObj.has("XmlProduitCode"))
			this.xmlProduitCode = jsonObj.getString("XmlProduitCode");
			if (jsonObj.has("XmlProduitCondition"))
			this.xmlProduitCondition = jsonObj.getString("XmlProduitCondition");
			if (jsonObj.has("XmlProduitLibelle"))
			this.xmlProduitLibelle = jsonObj.getString("XmlProduitLibelle");
			if (jsonObj.has("XmlProduitLibelleCourt"))
			this.xmlProduitLibelleCourt = jsonObj.getString("XmlProduitLibelleCourt");
			// The key's value is taken as a string and handed whole to the RefTypeInformation
			// constructor.
			if (jsonObj.has("RefTypeInformation"))
			this.refTypeInformation = new RefTypeInformation(jsonObj.getString("RefTypeInformation"));
			if (jsonObj.has("PrestationObligatoire"))
			this.prestationObligatoire = jsonObj.getBoolean("PrestationObligatoire");
			if (jsonObj.has("PrestationIsFd"))
			this.prestationIsFd = jsonObj.getBoolean("PrestationIsFd");
			// The list is created only when the key exists, so without it
			// getTblXmlProduitConditions returns null rather than an empty list.
			if (jsonObj.has("TblXmlProduitConditions")) {
				this.tblXmlProduitConditions = new ArrayList<TblXmlProduitConditions>();
				JSONArray _jsonArray = jsonObj.getJSONArray("TblXmlProduitConditions");
				for (int i = 0; i < _jsonArray.length(); i++) {
					// If an element is not a JSON object, getJSONObject throws and the outer catch
					// runs. The list then keeps only the elements parsed before it.
					TblXmlProduitConditions conditions = new TblXmlProduitConditions(
							_jsonArray.getJSONObject(i));
					this.tblXmlProduitConditions.add(conditions);
				}
			}
			if (jsonObj.has("PrestationPreselectionnee")) {
				isPreSelected = jsonObj.getBoolean("PrestationPreselectionnee");
			}
			// These state defaults come last, so the earlier catch path skips them; in that case
			// isSelected stays at its initializer, false.
			hidden = false;
			// A mandatory record starts out selected. Any other record starts unselected, even
			// when isPreSelected is true.
			if(this.prestationObligatoire)isSelected = true;
			else isSelected = false;
			
			montantPrestation = 0;
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Object.clone copies fields one by one. The copy therefore shares the same conditions list,
	 * condition objects and RefTypeInformation with the original.
	 */
	@Override
	 public Object clone() throws CloneNotSupportedException{
		return super.clone();  
	}

	public String getXmlProduitLibelleCourt() {
		return xmlProduitLibelleCourt;
	}
	
	

	public void setXmlProduitLibelleCourt(String xmlProduitLibelleCourt) {
		this.xmlProduitLibelleCourt = xmlProduitLibelleCourt;
	}

	public double getMontantPrestation() {
		return montantPrestation;
	}

	public void setMontantPrestation(double montantPrestation) {
		this.montantPrestation = montantPrestation;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedAt = deletedAt;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrestationBaseCalculId() {
		return prestationBaseCalculId;
	}

	public void setPrestationBaseCalculId(String prestationBaseCalculId) {
		this.prestationBaseCalculId = prestationBaseCalculId;
	}

	public boolean getPrestationIsFd() {
		return prestationIsFd;
	}

	public void setPrestationIsFd(boolean prestationIsFd) {
		this.prestationIsFd = prestationIsFd;
	}

	public int getPrestationModeFacturationId() {
		return prestationModeFacturationId;
	}

	public void setPrestationModeFacturationId(int prestationModeFacturationId) {
		this.prestationModeFacturationId = prestationModeFacturationId;
	}

	public boolean getPrestationObligatoire() {
		return prestationObligatoire;
	}

	public void setPrestationObligatoire(boolean prestationObligatoire) {
		this.prestationObligatoire = prestationObligatoire;
	}

	public int getPrestationTypeId() {
		return prestationTypeId;
	}

	public void setPrestationTypeId(int prestationTypeId) {
		this.prestationTypeId = prestationTypeId;
	}

	public RefTypeInformation getRefTypeInformation() {
		return refTypeInformation;
	}

	public void setRefTypeInformation(RefTypeInformation refTypeInformation) {
		this.refTypeInformation = refTypeInformation;
	}

	public ArrayList<TblXmlProduitConditions> getTblXmlProduitConditions() {
		return tblXmlProduitConditions;
	}

	public void setTblXmlProduitConditions(ArrayList<TblXmlProduitConditions> tblXmlProduitConditions) {
		this.tblXmlProduitConditions = tblXmlProduitConditions;
	}

	public int getTypeInformationId() {
		return typeInformationId;
	}

	public void setTypeInformationId(int typeInformationId) {
		this.typeInformationId = typeInformationId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getXmlPrestationId() {
		return xmlPrestationId;
	}

	public void setXmlPrestationId(int xmlPrestationId) {
		this.xmlPrestationId = xmlPrestationId;
	}

	public String getXmlProduitCode() {
		return xmlProduitCode;
	}

	public void setXmlProduitCode(String xmlProduitCode) {
		this.xmlProduitCode = xmlProduitCode;
	}

	public String getXmlProduitCondition() {
		return xmlProduitCondition;
	}

	public void setXmlProduitCondition(String xmlProduitCondition) {
		this.xmlProduitCondition = xmlProduitCondition;
	}

	public int getXmlProduitId() {
		return xmlProduitId;
	}

	public void setXmlProduitId(int xmlProduitId) {
		this.xmlProduitId = xmlProduitId;
	}

	public String getXmlProduitLibelle() {
		return xmlProduitLibelle;
	}

	public void setXmlProduitLibelle(String xmlProduitLibelle) {
		this.xmlProduitLibelle = xmlProduitLibelle;
	}

	public int getXmlProduitPlafond() {
		return xmlProduitPlafond;
	}

	public void setXmlProduitPlafond(int xmlProduitPlafond) {
		this.xmlProduitPlafond = xmlProduitPlafond;
	}

	public int getXmlProduitPlancher() {
		return xmlProduitPlancher;
	}

	public void setXmlProduitPlancher(int xmlProduitPlancher) {
		this.xmlProduitPlancher = xmlProduitPlancher;
	}

	public int getXmlProduitPrime() {
		return xmlProduitPrime;
	}

	public void setXmlProduitPrime(int xmlProduitPrime) {
		this.xmlProduitPrime = xmlProduitPrime;
	}

	public double getXmlProduitTaux() {
		return xmlProduitTaux;
	}

	public void setXmlProduitTaux(double xmlProduitTaux) {
		this.xmlProduitTaux = xmlProduitTaux;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}


	public boolean isPreSelected() {
		return isPreSelected;
	}


	public void setPreSelected(boolean isPreSelected) {
		this.isPreSelected = isPreSelected;
	}
	
	/**
	 * True when the code is any of the three fixed strings below. The match is exact, so "12" does
	 * not count as "012", and a null code gives false.
	 */
	public boolean isSereniteMoteur(){
		return isPanneMecanique() || isRachatVetuste() || isSousLocation();
	}
	
	/**
	 * Calling equals on the literal lets a null code return false without a null check.
	 */
	public boolean isSousLocation(){
		return "014".equals( getXmlProduitCode());
	}
	
	public boolean isRachatVetuste(){
		return "013".equals( getXmlProduitCode());
	}
	
	public boolean isPanneMecanique(){
		return "012".equals( getXmlProduitCode());
	}


	public TblXmlProduitConditions getSelectedTransmissionType() {
		return selectedTransmissionType;
	}


	public void setSelectedTransmissionType(TblXmlProduitConditions selectedTransmissionType) {
		this.selectedTransmissionType = selectedTransmissionType;
	}


	public Integer getSelectedConditionId() {
		return selectedConditionId;
	}


	public void setSelectedConditionId(Integer selectedConditionId) {
		this.selectedConditionId = selectedConditionId;
	}
	
	
	/**
	 * Example: with a selected condition whose id is 7 and selectedConditionId 3, this returns 7.
	 * After setSelectedTransmissionType(null) it returns 3, and null if neither is set.
	 */
	public Integer getSelectedTransmissionConditionId() {
		TblXmlProduitConditions selectedTransmissionType = getSelectedTransmissionType();
		if(selectedTransmissionType != null) {
			return selectedTransmissionType.getXmlProduitConditionId();
		}
		return selectedConditionId;
	}


	public boolean isEligible() {
		return isEligible;
	}


	public void setEligible(boolean isEligible) {
		this.isEligible = isEligible;
	}
	
	
	/**
	 * The code is parsed as an integer, and the result is true for values from 500 to 600, both
	 * ends included. "550" and "0500" give true, "012" parses to 12 and gives false. A null or
	 * non-numeric code fails parseInt, becomes -1, and gives false.
	 */
	public boolean isEntretienMoteur() {
		int code;
		try {
			code = Integer.parseInt(getXmlProduitCode());
		} catch (Exception e) {
			code = -1;
		}
		int min = 500;
		int max = 600;
		return code >= min && code <= max;
	}
	
	
}
