/*
 * Builds a RefMarque either from a JSON object or from a bare label. It carries timestamps, a
 * DeltaTna integer, id, label, logo and an optional list of RefModeles parsed from a nested array.
 * The isSelected flag does not come from the JSON; it starts false and changes only through
 * setSelected, which lets the object serve as a selectable entry.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle RefMarque
 */
public class RefMarque implements Serializable {

    private static final long serialVersionUID = 1L;

    private String createdAt;
    private String deletedAt;
    private int deltaTna;
    private int idRefMarque;
    private String libelleMarque;
    private String logoMarque;
    private String updatedAt;
    /**
     * Null unless the JSON had a RefModeles key; an empty array gives an empty list instead.
     */
    private ArrayList<RefModeles> refModelesList;
    private boolean isSelected;

    /**
     * Keys are read in order inside one try. The first JSONException is printed and stops parsing,
     * so every later field keeps its default of 0, null or false. A null json throws
     * NullPointerException, which this catch does not cover.
     */
    public RefMarque(JSONObject json) {
        try {

            if (json.has("CreatedAt"))
                createdAt = json.getString("CreatedAt");

            if (json.has("DeletedAt"))
                deletedAt = json.getString("DeletedAt");

            if (json.has("DeltaTna"))
                deltaTna = json.getInt("DeltaTna");

            if (json.has("IdRefMarque"))
                idRefMarque = json.getInt("IdRefMarque");

            if (json.has("LibelleMarque"))
                libelleMarque = json.getString("LibelleMarque");

            // Checked after LibelleMarque, so when both keys exist LibelleRefMarque wins; either
            // key alone fills the same field.
            if (json.has("LibelleRefMarque"))
                libelleMarque = json.getString("LibelleRefMarque");

            if (json.has("LogoMarque"))
                logoMarque = json.getString("LogoMarque");

            if (json.has("UpdatedAt"))
                updatedAt = json.getString("UpdatedAt");

            // Each array element must be a JSON object, or getJSONObject throws and ends parsing
            // with a partial list. For example, if the third element is a number, the list keeps
            // the first two entries.
            if (json.has("RefModeles")) {
                refModelesList = new ArrayList<>();
                JSONArray jsonArray = json.getJSONArray("RefModeles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    refModelesList.add(new RefModeles(json_data));
                }

            }

            // The flag is false even when parsing stopped early, since the field defaults to
            // false.
            isSelected = false;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an entry from a label alone; id and DeltaTna stay 0, the other strings stay null and
     * the model list stays null.
     */
    public RefMarque(String marque) {
        this.libelleMarque = marque;
        this.isSelected = false;
    }

    public RefMarque(JSONArray json) {

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public int getDeltaTna() {
        return deltaTna;
    }

    public void setDeltaTna(int deltaTna) {
        this.deltaTna = deltaTna;
    }

    public int getIdRefMarque() {
        return idRefMarque;
    }

    public void setIdRefMarque(int idRefMarque) {
        this.idRefMarque = idRefMarque;
    }

    public String getLibelleMarque() {
        return libelleMarque;
    }

    public void setLibelleMarque(String libelleMarque) {
        this.libelleMarque = libelleMarque;
    }

    public String getLogoMarque() {
        return logoMarque;
    }

    public void setLogoMarque(String logoMarque) {
        this.logoMarque = logoMarque;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object; it may be
     * null.
     */
    public ArrayList<RefModeles> getRefModeles() {
        return refModelesList;
    }

    public void setRefModeles(ArrayList<RefModeles> refModelesList) {
        this.refModelesList = refModelesList;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
