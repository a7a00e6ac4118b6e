/*
 * Holds a label and an id read from a JSON object's nombreMoteurLibelle and nombreMoteurId keys;
 * each is set only when its key is present, and a read error is printed rather than thrown.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XmlProduitConditionNbrMoteur implements Serializable {

    private String nombreMoteurLibelle;
    /**
     * Boxed so that a missing key leaves null, which is distinct from 0; unboxing a null id from
     * the getter throws NullPointerException.
     */
    private Integer nombreMoteurId;

    public XmlProduitConditionNbrMoteur(JSONObject jsonObject) {
        try {
            if(jsonObject.has("nombreMoteurLibelle")) {
                nombreMoteurLibelle = jsonObject.getString("nombreMoteurLibelle");
            }
            if(jsonObject.has("nombreMoteurId")) {
                // A non-numeric value makes getInt throw, so the id stays null while the label
                // already read is kept.
                nombreMoteurId = jsonObject.getInt("nombreMoteurId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @return The nombreMoteurLibelle
     */
    public String getNombreMoteurLibelle() {
        return nombreMoteurLibelle;
    }

    /**
     *
     * @param nombreMoteurLibelle
     *               The nombreMoteurLibelle
     */
    public void setNombreMoteurLibelle(String nombreMoteurLibelle) {
        this.nombreMoteurLibelle = nombreMoteurLibelle;
    }

    /**
     *
     * @return The nombreMoteurId
     */
    public Integer getNombreMoteurId() {
        return nombreMoteurId;
    }

    /**
     *
     * @param nombreMoteurId
     *               The nombreMoteurId
     */
    public void setNombreMoteurId(int nombreMoteurId) {
        // Takes a primitive int that is autoboxed, so this setter cannot put the id back to null.
        this.nombreMoteurId = nombreMoteurId;
    }
}
