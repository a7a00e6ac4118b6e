/*
 * Serializable report entry with an id, a label and an integer value. Two constructors read the
 * same three fields from differently prefixed JSON keys: ReportId, ReportLibelle and ReportValeur,
 * or TypeReportId, TypeReportLibelle and TypeReportValeur.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle Report
 */
public class RefReport implements Serializable {
    private static final long serialVersionUID = 1L;

    private int reportId;
    private String reportLibelle;
    private int reportValeur;

    /**
     * Reads the unprefixed keys. A JSONException, such as a non-integer ReportValeur, is printed
     * and leaves any fields not yet read at 0 or null.
     */
    public RefReport(JSONObject json) {
        try {

            if (json.has("ReportId"))
                reportId = json.getInt("ReportId");

            if (json.has("ReportLibelle"))
                reportLibelle = json.getString("ReportLibelle");

            if (json.has("ReportValeur"))
                reportValeur = json.getInt("ReportValeur");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean only selects this overload: passing true or false both read the TypeReport keys
     * into the same fields, so the getters behave identically either way. Parsing stops at the
     * first JSONException, as in the other constructor.
     */
    public RefReport(JSONObject json, boolean isFromType) {
        try {

            if (json.has("TypeReportId"))
                reportId = json.getInt("TypeReportId");

            if (json.has("TypeReportLibelle"))
                reportLibelle = json.getString("TypeReportLibelle");

            if (json.has("TypeReportValeur"))
                reportValeur = json.getInt("TypeReportValeur");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public String getReportLibelle() {
        return reportLibelle;
    }

    public void setReportLibelle(String reportLibelle) {
        this.reportLibelle = reportLibelle;
    }

    public int getReportValeur() {
        return reportValeur;
    }

    public void setReportValeur(int reportValeur) {
        this.reportValeur = reportValeur;
    }

}
