/*
 * Holds a document type id and two labels, built either from a JSON object, with each key
 * optional, or directly from the three values.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeDocument {

	private int DocumentTypeId;
	private String DocumentTypeLibelle;
	private String DocumentTypeLibelleCourt;

	/**
	 * Keys are read only when present, and absent ones leave the defaults. A JSONException on a
	 * label stops parsing there.
	 */
	public TypeDocument(JSONObject jsonObj) {
		try {
			// optInt inside the presence check gives 0 for a value that cannot be read as an int,
			// instead of throwing.
			if (jsonObj.has("DocumentTypeId"))
			DocumentTypeId = jsonObj.optInt("DocumentTypeId");
			if (jsonObj.has("DocumentTypeLibelle"))
			DocumentTypeLibelle = jsonObj.getString("DocumentTypeLibelle");
			if (jsonObj.has("DocumentTypeLibelleCourt"))
			DocumentTypeLibelleCourt = jsonObj
					.getString("DocumentTypeLibelleCourt");

		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Stores the three values as given, with no checks, so null labels are kept.
	 */
	public TypeDocument(int DocumentTypeId, String DocumentTypeLibelle,
			String DocumentTypeLibelleCourt) {
		super();
		this.DocumentTypeId = DocumentTypeId;
		this.DocumentTypeLibelle = DocumentTypeLibelle;
		this.DocumentTypeLibelleCourt = DocumentTypeLibelleCourt;
	}

	public int getDocumentTypeId() {
		return DocumentTypeId;
	}

	public void setDocumentTypeId(int documentTypeId) {
		DocumentTypeId = documentTypeId;
	}

	public String getDocumentTypeLibelle() {
		return DocumentTypeLibelle;
	}

	public void setDocumentTypeLibelle(String documentTypeLibelle) {
		DocumentTypeLibelle = documentTypeLibelle;
	}

	public String getDocumentTypeLibelleCourt() {
		return DocumentTypeLibelleCourt;
	}

	public void setDocumentTypeLibelleCourt(String documentTypeLibelleCourt) {
		DocumentTypeLibelleCourt = documentTypeLibelleCourt;
	}
	

}
