/*
 * Parses a condition-type entry from JSON into three integer ids, a nested RefTypeCondition and a
 * list of TblXmlConditions. The nested object and each list element are built by their own
 * constructors from the matching sub-objects. The integer ids default to 0 when their key is
 * absent. The list stays null unless a TblXmlConditions key is present.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TblXmlConditionTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	private RefTypeCondition refTypeCondition;

	private int typeConditionId;

	private int xmlConditionTypeId;

	private int xmlTarificationId;

	private ArrayList<TblXmlConditions> tblXmlConditionsList;

	/**
	 * getInt throws for values that are neither numbers nor numeric strings. Like any
	 * JSONException here, the error is printed, and fields after the failing key keep their
	 * defaults.
	 */
	public TblXmlConditionTypes(JSONObject obj) {

		try {
			if (obj.has("RefTypeCondition"))
				this.refTypeCondition = new RefTypeCondition(
						obj.getJSONObject("RefTypeCondition"));

			if (obj.has("TypeConditionId"))
				this.typeConditionId = obj.getInt("TypeConditionId");

			if (obj.has("XmlConditionTypeId"))
				this.xmlConditionTypeId = obj.getInt("XmlConditionTypeId");

			if (obj.has("XmlTarificationId"))
				this.xmlTarificationId = obj.getInt("XmlTarificationId");

			if (obj.has("TblXmlConditions")) {
				// The list is assigned before the loop. An empty array therefore yields an empty
				// list, and a failure at element i keeps the elements already added before it.
				tblXmlConditionsList = new ArrayList<TblXmlConditions>();

				JSONArray tblXmlConditionsListArray = obj
						.getJSONArray("TblXmlConditions");

				// The order of the JSON array is kept: element i of the array becomes position i
				// of the list.
				for (int i = 0; i < tblXmlConditionsListArray.length(); i++) {
					TblXmlConditions xmlConditions = new TblXmlConditions(
							tblXmlConditionsListArray.getJSONObject(i));
					tblXmlConditionsList.add(xmlConditions);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public RefTypeCondition getRefTypeCondition() {
		return refTypeCondition;
	}

	public void setRefTypeCondition(RefTypeCondition refTypeCondition) {
		this.refTypeCondition = refTypeCondition;
	}

	public ArrayList<TblXmlConditions> getTblXmlConditions() {
		return tblXmlConditionsList;
	}

	public void setTblXmlConditions(
			ArrayList<TblXmlConditions> tblXmlConditionsList) {
		this.tblXmlConditionsList = tblXmlConditionsList;
	}

	public int getTypeConditionId() {
		return typeConditionId;
	}

	public void setTypeConditionId(int typeConditionId) {
		this.typeConditionId = typeConditionId;
	}

	public int getXmlConditionTypeId() {
		return xmlConditionTypeId;
	}

	public void setXmlConditionTypeId(int xmlConditionTypeId) {
		this.xmlConditionTypeId = xmlConditionTypeId;
	}

	public int getXmlTarificationId() {
		return xmlTarificationId;
	}

	public void setXmlTarificationId(int xmlTarificationId) {
		this.xmlTarificationId = xmlTarificationId;
	}

}
