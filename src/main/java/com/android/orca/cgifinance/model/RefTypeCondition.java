/*
 * Serializable TypeCondition id and label read from a JSON object, with plain getters and setters;
 * a missing id stays 0 and a missing label stays null.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle reftypecondition
 */

public class RefTypeCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private int typeConditionId;
    private String typeConditionLibelle;

    /**
     * Both keys are optional and read in order. If TypeConditionId exists but getInt cannot
     * convert it, the JSONException is only printed, TypeConditionLibelle is never read and the
     * constructor still returns normally.
     */
    public RefTypeCondition(JSONObject json) {

        try {

            if (json.has("TypeConditionId"))
                typeConditionId = json.getInt("TypeConditionId");

            if (json.has("TypeConditionLibelle"))
                typeConditionLibelle = json.getString("TypeConditionLibelle");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTypeConditionId() {
        return typeConditionId;
    }

    public void setTypeConditionId(int typeConditionId) {
        this.typeConditionId = typeConditionId;
    }

    public String getTypeConditionLibelle() {
        return typeConditionLibelle;
    }

    public void setTypeConditionLibelle(String typeConditionLibelle) {
        this.typeConditionLibelle = typeConditionLibelle;
    }
}
