/*
 * Builds a sub-category from a JSON object: an id, a label, a code and a list of Piece objects,
 * each made by passing one element of the piece array to Piece's own JSON constructor.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SousCategorie {
    private int SousCategorieId;
    private String SousCategorieLibelle;
    private String SousCategorieCode;

    private List<Piece> pieceList;

    public SousCategorie(int sousCategorieId, String sousCategorieLibelle, String sousCategorieCode, List<Piece> pieceList) {
    }

    /**
     * The reads share one try that only prints failures, so a getString or getJSONArray error
     * stops parsing and keeps what was read before it.
     */
    public SousCategorie(JSONObject object) {
        try {

            if (object.has("id")) {
                // optInt never throws: a non-numeric id gives 0.
                SousCategorieId = object.optInt("id");
            }

            if (object.has("libelle")) {
                SousCategorieLibelle = object.getString("libelle");
            }

            if (object.has("code")) {
                SousCategorieCode = object.getString("code");
            }

            // Created before the piece check, so a record without piece yields an empty list; it
            // stays null only if reading libelle or code threw first.
            pieceList = new ArrayList<>();
            if (object.has("piece")) {
                JSONArray jsonArray = object.getJSONArray("piece");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws, dropping it and every later element, while
                    // pieces added before it stay in the list.
                    Piece piece = new Piece(jsonArray.getJSONObject(i));
                    pieceList.add(piece);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSousCategorieId(int sousCategorieId) {
    }

    public int getSousCategorieId() {
        return SousCategorieId;
    }

    public void setSousCategorieLibelle(String sousCategorieLibelle) {
    }

    public String getSousCategorieLibelle() {
        return SousCategorieLibelle;
    }

    public void setSousCategorieCode(String sousCategorieCode) {
    }

    public String getSousCategorieCode() {
        return SousCategorieCode;
    }

    public List<Piece> getPieceList() {
        return pieceList;
    }

    public void setPieceList(List<Piece> pieceList) {
        this.pieceList = pieceList;
    }
}
