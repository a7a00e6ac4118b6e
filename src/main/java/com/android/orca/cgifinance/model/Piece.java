/*
 * Holds a piece's id, libelle and code, built either directly from the three values or from a JSON
 * object with the keys id, libelle and code. Only the id and libelle have getters.
 */
package com.android.orca.cgifinance.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objet représentant une pièce.
 */
public class Piece {

    private int pieceId;
    private String pieceLibelle;
    private String pieceCode;

    public Piece(int pieceId, String pieceLibelle,String pieceCode) {
        this.pieceId = pieceId;
        this.pieceLibelle = pieceLibelle;
        this.pieceCode = pieceCode;
    }

    public Piece(JSONObject currentObject) {

        try {

            if (currentObject.has("id")) {
                // optInt returns 0 rather than throwing when id is not numeric, so this key never
                // triggers the catch.
                this.pieceId = currentObject.optInt("id");
            }

            if (currentObject.has("libelle")) {
                this.pieceLibelle = currentObject.getString("libelle");
            }

            if (currentObject.has("code")) {
                this.pieceCode = currentObject.getString("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPieceId() {
        return pieceId;
    }

    public String getPieceLibelle() {
        return pieceLibelle;
    }
}
