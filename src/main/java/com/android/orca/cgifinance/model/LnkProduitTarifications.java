/*
 * Pairs an XmlProduitId with an XmlTarificationId and may carry the full TblXmlProduit record, all
 * taken from one JSON object. Each key is optional, and missing ones leave the ints at 0 and the
 * record null.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkProduitTarifications implements Serializable {


	private static final long serialVersionUID = 1L;
    
    private int xmlProduitId;
    
    private int xmlTarificationId;
    
    private TblXmlProduit tblXmlProduit;



	public LnkProduitTarifications(JSONObject jsonObject) {

		try {



            if (jsonObject.has("XmlProduitId")) {
                xmlProduitId = jsonObject.getInt("XmlProduitId");
            }

            if (jsonObject.has("XmlTarificationId")) {
                xmlTarificationId = jsonObject.getInt("XmlTarificationId");
            }

            // Read last, so both ids are already set even if this nested object fails to parse and
            // the exception is caught.
            if (jsonObject.has("TblXmlProduit")) {
                tblXmlProduit = new TblXmlProduit(jsonObject.getJSONObject("TblXmlProduit"));
            }



		} catch (JSONException e) {
			// The error is only logged, and callers receive an object holding whatever fields were
			// read before it.
			e.printStackTrace();
		}

	}

    public TblXmlProduit getTblXmlProduit() {
        return tblXmlProduit;
    }

    public void setTblXmlProduit(TblXmlProduit tblXmlProduit) {
        this.tblXmlProduit = tblXmlProduit;
    }

    public int getXmlProduitId() {
        return xmlProduitId;
    }

    public void setXmlProduitId(int xmlProduitId) {
        this.xmlProduitId = xmlProduitId;
    }

    public int getXmlTarificationId() {
        return xmlTarificationId;
    }

    public void setXmlTarificationId(int xmlTarificationId) {
        this.xmlTarificationId = xmlTarificationId;
    }
}
