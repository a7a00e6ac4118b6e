/*
 * Links a ReportId and an XmlTarificationId to a RefReport parsed from the same JSON object. Each
 * field comes from an optional key; absent ones leave the ints at 0 and the report reference null,
 * and a parse error is logged and swallowed.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LnkProduitTarificationsReport implements Serializable {


    private static final long serialVersionUID = 1L;

    private int reportId;

    private int xmlTarificationId;

    /**
     * Holds a single RefReport built from the RefReport JSON object, not a collection.
     */
    private RefReport refReportList;
    

    public LnkProduitTarificationsReport(JSONObject jsonObject) {

        try {



            if (jsonObject.has("ReportId")) {
                reportId = jsonObject.getInt("ReportId");
            }

            if (jsonObject.has("XmlTarificationId")) {
                xmlTarificationId = jsonObject.getInt("XmlTarificationId");
            }

            // Parsed after both ids, so those ids survive a failure here.
            if (jsonObject.has("RefReport")) {
                refReportList = new RefReport(jsonObject.getJSONObject("RefReport"));
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getXmlTarificationId() {
        return xmlTarificationId;
    }

    public void setXmlTarificationId(int xmlTarificationId) {
        this.xmlTarificationId = xmlTarificationId;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public RefReport getRefReportList() {
        return refReportList;
    }

    public void setRefReportList(RefReport refReportList) {
        this.refReportList = refReportList;
    }

    /**
     * Static accessor for the serialization version constant, whose value is 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
