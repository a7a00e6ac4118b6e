/*
 * Holds a Marche id and label taken from a JSON object, each exposed through a getter and setter;
 * both stay null when their key is absent.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle RefMarche
 */
public class RefMarche {

    private String marcheId;
    private String marcheLib;

    /**
     * Both keys are optional and read in order inside one try. A JSONException on MarcheId is only
     * printed, so MarcheLib is then never read.
     */
    public RefMarche(JSONObject json) {
        try {
            if (json.has("MarcheId"))
                marcheId = json.getString("MarcheId");

            if (json.has("MarcheLib"))
                marcheLib = json.getString("MarcheLib");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMarcheLib() {
        return marcheLib;
    }

    public void setMarcheLib(String marcheLib) {
        this.marcheLib = marcheLib;
    }

    public String getMarcheId() {
        return marcheId;
    }

    public void setMarcheId(String marcheId) {
        this.marcheId = marcheId;
    }
}
