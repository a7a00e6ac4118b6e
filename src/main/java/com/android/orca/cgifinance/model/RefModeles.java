/*
 * Serializable RefModeles entry holding a MarqueId, its own ModeleId, a label and a photo string,
 * read from a JSON object; RefMarque builds one for each element of its RefModeles array.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle Modeles
 */
public class RefModeles implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ties the entry to a marque only by number; the value is copied as given and not compared
     * with any RefMarque id.
     */
    private int marqueId;
    private int modeleId;
    private String modeleLibelle;
    private String modelePhoto;

    /**
     * Keys are optional and read in order. A JSONException on one, such as a non-numeric ModeleId,
     * is printed and skips the label and photo, which stay null. Numeric fields default to 0, so a
     * stored 0 cannot be told apart from a missing id.
     */
    public RefModeles(JSONObject json) {

        try {

            if (json.has("MarqueId"))
                marqueId = json.getInt("MarqueId");

            if (json.has("ModeleId"))
                modeleId = json.getInt("ModeleId");

            if (json.has("ModeleLibelle"))
                modeleLibelle = json.getString("ModeleLibelle");

            if (json.has("ModelePhoto"))
                modelePhoto = json.getString("ModelePhoto");

            // TblVersions is not parsed
            if (json.has("TblVersions")) {
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getMarqueId() {
        return marqueId;
    }

    public void setMarqueId(int marqueId) {
        this.marqueId = marqueId;
    }

    public int getModeleId() {
        return modeleId;
    }

    public void setModeleId(int modeleId) {
        this.modeleId = modeleId;
    }

    public String getModeleLibelle() {
        return modeleLibelle;
    }

    public void setModeleLibelle(String modeleLibelle) {
        this.modeleLibelle = modeleLibelle;
    }

    public String getModelePhoto() {
        return modelePhoto;
    }

    public void setModelePhoto(String modelePhoto) {
        this.modelePhoto = modelePhoto;
    }
}
