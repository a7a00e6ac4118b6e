/*
 * Serializable NatureBareme id and label read from a JSON object and exposed through getters and
 * setters.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RefNatureBareme implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The fields start with a capital letter, unlike the setter parameters, so the setters assign
     * them without this.
     */
    private int NatureBaremeId;
    private String NatureBaremeLib;

    /**
     * If NatureBaremeId exists but getInt cannot convert it, the printed JSONException skips
     * NatureBaremeLib. Absent keys leave 0 and null.
     */
    public RefNatureBareme(JSONObject json) {
        try {

            if (json.has("NatureBaremeId"))
                NatureBaremeId = json.getInt("NatureBaremeId");

            if (json.has("NatureBaremeLib"))
                NatureBaremeLib = json.getString("NatureBaremeLib");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNatureBaremeId() {
        return NatureBaremeId;
    }

    public void setNatureBaremeId(int natureBaremeId) {
        NatureBaremeId = natureBaremeId;
    }

    public String getNatureBaremeLib() {
        return NatureBaremeLib;
    }

    public void setNatureBaremeLib(String natureBaremeLib) {
        NatureBaremeLib = natureBaremeLib;
    }
}
