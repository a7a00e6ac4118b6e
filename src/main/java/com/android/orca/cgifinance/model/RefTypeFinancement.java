/*
 * TypeFinancement model holding an id, short and long labels, a description and a nested
 * RefTypeInformation, all read from one JSON object. The nested part is passed to
 * RefTypeInformation as text, so its parsing and error handling run separately from this class's.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle Type financement
 */
public class RefTypeFinancement {

    private int typeFinancementId;
    private String typeFinancementLibelle;
    private String typeFinancementLibelleLong;
    private String description;
    /**
     * Null when the RefTypeInformation key is absent or when parsing stopped before reaching it.
     */
    private RefTypeInformation refTypeInformation;

    /**
     * The scalar keys are read first. A JSONException on any of them is printed and skips the
     * rest, including the nested RefTypeInformation.
     */
    public RefTypeFinancement(JSONObject json) {
        try {

            if (json.has("TypeFinancementId"))
                typeFinancementId = json.getInt("TypeFinancementId");

            if (json.has("TypeFinancementLibelle"))
                typeFinancementLibelle = json.getString("TypeFinancementLibelle");

            if (json.has("TypeFinancementLibelleLong"))
                typeFinancementLibelleLong = json.getString("TypeFinancementLibelleLong");

            if (json.has("Description"))
                description = json.getString("Description");

            if (json.has("RefTypeInformation")) {
                // The value is fetched with getString and parsed again by RefTypeInformation. If
                // that text is not valid JSON, the error is caught inside RefTypeInformation, so
                // this field still gets an object with id 0 and a null label.
                refTypeInformation = new RefTypeInformation(json.getString("RefTypeInformation"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RefTypeInformation getRefTypeInformation() {
        return refTypeInformation;
    }

    public void setRefTypeInformation(RefTypeInformation refTypeInformation) {
        this.refTypeInformation = refTypeInformation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTypeFinancementId() {
        return typeFinancementId;
    }

    public void setTypeFinancementId(int typeFinancementId) {
        this.typeFinancementId = typeFinancementId;
    }

    public String getTypeFinancementLibelle() {
        return typeFinancementLibelle;
    }

    public void setTypeFinancementLibelle(String typeFinancementLibelle) {
        this.typeFinancementLibelle = typeFinancementLibelle;
    }

    public String getTypeFinancementLibelleLong() {
        return typeFinancementLibelleLong;
    }

    public void setTypeFinancementLibelleLong(String typeFinancementLibelleLong) {
        this.typeFinancementLibelleLong = typeFinancementLibelleLong;
    }

}
