/*
 * Holds a NatureBien id and label read from a JSON object; a missing id stays 0 and a missing
 * label stays null.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle Nature bien
 */
public class RefNatureBien {

    private int natureBienId;
    private String natureBienLibelle;

    /**
     * Keys are optional. A JSONException on NatureBienId is only printed and leaves
     * NatureBienLibelle unread, so a half-filled object is returned rather than an error.
     */
    public RefNatureBien(JSONObject json) {
        try {

            if (json.has("NatureBienId"))
                natureBienId = json.getInt("NatureBienId");

            if (json.has("NatureBienLibelle"))
                natureBienLibelle = json.getString("NatureBienLibelle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNatureBienId() {
        return natureBienId;
    }

    public void setNatureBienId(int natureBienId) {
        this.natureBienId = natureBienId;
    }

    public String getNatureBienLibelle() {
        return natureBienLibelle;
    }

    public void setNatureBienLibelle(String natureBienLibelle) {
        this.natureBienLibelle = natureBienLibelle;
    }

}
