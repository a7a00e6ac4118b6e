/*
 * Holds a NiveauPrix id and label read from a JSON object; a missing id stays 0 and a missing
 * label stays null.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle Niveau prix
 */
public class RefNiveauPrix {

    private int niveauPrixId;
    private String niveauPrixLibelle;

    /**
     * Keys are optional. A JSONException on NiveauPrixId is only printed and leaves
     * NiveauPrixLibelle unread, so a half-filled object is returned instead of an error.
     */
    public RefNiveauPrix(JSONObject json) {
        try {

            if (json.has("NiveauPrixId"))
                niveauPrixId = json.getInt("NiveauPrixId");

            if (json.has("NiveauPrixLibelle"))
                niveauPrixLibelle = json.getString("NiveauPrixLibelle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNiveauPrixId() {
        return niveauPrixId;
    }

    public void setNiveauPrixId(int niveauPrixId) {
        this.niveauPrixId = niveauPrixId;
    }

    public String getNiveauPrixLibelle() {
        return niveauPrixLibelle;
    }

    public void setNiveauPrixLibelle(String niveauPrixLibelle) {
        this.niveauPrixLibelle = niveauPrixLibelle;
    }

}
