/*
 * Serializable TypeBareme description read from a JSON object. It holds an id and label, a promo
 * flag and three integer settings: BaremeIsReportPayant, BaremenbMensOffert and BaremenbAssOffert.
 * Each has a plain getter and setter, and nothing is computed from the values.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RefTypeBareme implements Serializable {

    private static final long serialVersionUID = 1L;

    private int typeBaremeId;
    private String typeBaremeLibelle;
    private boolean baremeIsPromo;
    /**
     * Stored as an int exactly as the JSON gives it; no mapping to true or false is done here.
     */
    private int baremeIsReportPayant;
    private int baremenbMensOffert;
    private int baremenbAssOffert;

    /**
     * Keys are read in declaration order inside one try. The first JSONException is printed and
     * all later fields keep 0, false or null; for example, a non-numeric TypeBaremeId leaves every
     * field unset.
     */
    public RefTypeBareme(JSONObject json) {

        try {

            if (json.has("TypeBaremeId"))
                typeBaremeId = json.getInt("TypeBaremeId");

            if (json.has("TypeBaremeLibelle"))
                typeBaremeLibelle = json.getString("TypeBaremeLibelle");

            // getBoolean accepts a JSON boolean or the strings true and false in any letter case.
            // Any other value throws and stops parsing before the three integer keys.
            if (json.has("BaremeIsPromo"))
                baremeIsPromo = json.getBoolean("BaremeIsPromo");

            if (json.has("BaremeIsReportPayant"))
                baremeIsReportPayant = json.getInt("BaremeIsReportPayant");

            if (json.has("BaremenbMensOffert"))
                baremenbMensOffert = json.getInt("BaremenbMensOffert");

            if (json.has("BaremenbAssOffert"))
                baremenbAssOffert = json.getInt("BaremenbAssOffert");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getTypeBaremeId() {
        return typeBaremeId;
    }

    public void setTypeBaremeId(int typeBaremeId) {
        this.typeBaremeId = typeBaremeId;
    }

    public String getTypeBaremeLibelle() {
        return typeBaremeLibelle;
    }

    public void setTypeBaremeLibelle(String typeBaremeLibelle) {
        this.typeBaremeLibelle = typeBaremeLibelle;
    }

    public boolean isBaremeIsPromo() {
        return baremeIsPromo;
    }

    public void setBaremeIsPromo(boolean baremeIsPromo) {
        this.baremeIsPromo = baremeIsPromo;
    }

    public int getBaremeIsReportPayant() {
        return baremeIsReportPayant;
    }

    public void setBaremeIsReportPayant(int baremeIsReportPayant) {
        this.baremeIsReportPayant = baremeIsReportPayant;
    }

    public int getBaremenbMensOffert() {
        return baremenbMensOffert;
    }

    public void setBaremenbMensOffert(int baremenbMensOffert) {
        this.baremenbMensOffert = baremenbMensOffert;
    }

    public int getBaremenbAssOffert() {
        return baremenbAssOffert;
    }

    public void setBaremenbAssOffert(int baremenbAssOffert) {
        this.baremenbAssOffert = baremenbAssOffert;
    }
}
