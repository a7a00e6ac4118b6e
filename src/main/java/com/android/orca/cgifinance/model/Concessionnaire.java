/*
 * Holds a dealer's id and label, read from JSON or passed in directly. The class also acts as a
 * Comparator that orders two dealers by label.
 */
package com.android.orca.cgifinance.model;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw Comparator type makes compare take Object; any argument that is not a Concessionnaire
 * fails at the cast.
 */
public class Concessionnaire implements Comparator {
    private String libelle;
    private Integer id;

    public Concessionnaire(JSONObject json) {
        try {

            if (json.has("libelle")) {
                this.libelle = json.getString("libelle");
            }
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
        } catch (JSONException e) {
            // A parse failure resets both fields to 0 and "", replacing any label already read.
            id = 0;
            libelle = "";
        }

    }

    public Concessionnaire(Integer id, String libelle) {
        this.libelle = libelle;
        this.id = id;
    }

    public Concessionnaire() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    @Override
    public int compare(Object o, Object o1) {
        Concessionnaire a = (Concessionnaire) o;
        Concessionnaire b = (Concessionnaire) o1;
        // The comparison ignores case: "abc" against "ABD" is negative, and "Nord" against "nord"
        // is 0.
        return a.libelle.compareToIgnoreCase(b.libelle);

    }

}
