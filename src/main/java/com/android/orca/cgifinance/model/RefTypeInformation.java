/*
 * Serializable TypeInformation id and label parsed from JSON text rather than from a JSONObject;
 * RefTypeFinancement builds it from the string value of its RefTypeInformation key.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RefTypeInformation  implements Serializable {

    private static final long serialVersionUID = 1L;

    private int typeInformationId;
    private String libelleTypeInformation;

    /**
     * new JSONObject throws JSONException on malformed text. It is caught here, so the object is
     * still created with id 0 and a null label. Keys missing from valid JSON give the same
     * defaults.
     */
    public RefTypeInformation(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("TypeInformationId"))
                typeInformationId = jsonObject.getInt("TypeInformationId");

            if (jsonObject.has("LibelleTypeInformation"))
                libelleTypeInformation = jsonObject.getString("LibelleTypeInformation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTypeInformationId() {
        return typeInformationId;
    }

    public void setTypeInformationId(int typeInformationId) {
        this.typeInformationId = typeInformationId;
    }

    public String getLibelleTypeInformation() {
        return libelleTypeInformation;
    }

    public void setLibelleTypeInformation(String libelleTypeInformation) {
        this.libelleTypeInformation = libelleTypeInformation;
    }
}
