/*
 * Holds a NatureMoteur id and label read from a JSON object; a missing id stays 0 and a missing
 * label stays null.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RefNatureMoteur {

    private int natureMoteurId;
    private String natureMoteurLibelle;

    /**
     * Keys are optional. A JSONException from getInt on NatureMoteurId is only printed and skips
     * the label, so the caller still gets an object, with only defaults.
     */
    public RefNatureMoteur(JSONObject json) {
        try {

            if (json.has("NatureMoteurId"))
                natureMoteurId = json.getInt("NatureMoteurId");

            if (json.has("NatureMoteurLibelle"))
                natureMoteurLibelle = json.getString("NatureMoteurLibelle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNatureMoteurId() {
        return natureMoteurId;
    }

    public void setNatureMoteurId(int natureMoteurId) {
        this.natureMoteurId = natureMoteurId;
    }

    public String getNatureMoteurLibelle() {
        return natureMoteurLibelle;
    }

    /**
     * Writes natureMoteurLibelle, the same field that getNatureMoteurLibelle returns.
     */
    public void setNatureBienLibelle(String natureMoteurLibelle) {
        this.natureMoteurLibelle = natureMoteurLibelle;
    }

}
