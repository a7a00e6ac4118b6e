/*
 * Serializable model built from a JSON object; its constructor reads no keys and stores nothing.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Modèle Fonction de l'utilisateur
 */
public class RefFonction implements Serializable {

    private static final long serialVersionUID = 1L;

    public RefFonction(JSONObject json) {
    }

}
