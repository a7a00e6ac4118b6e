/*
 * Reads one document entry from a JSON object into five strings: URL, label, type label, type id
 * and extension. These values later feed the Document constructor. Each key is optional and stays
 * null when absent.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so an entry can be passed on as a single value.
 */
public class DocumentsBySimulation implements Serializable{
    private String url;
    private String libelle;
    private String typeDocumentLib;
    /**
     * Kept as a string; Document parses it with Integer.parseInt when it builds a Piece.
     */
    private String typeDocumentID;
    private String documentExt;

    public DocumentsBySimulation(JSONObject json) {
        try {
            if (json.has("url")) {
                this.url = json.getString("url");
            }
            if (json.has("libelle")) {
                this.libelle = json.getString("libelle");
            }
            if (json.has("type_document_lib")) {
                this.typeDocumentLib = json.getString("type_document_lib");
            }
            if (json.has("type_document_id")) {
                this.typeDocumentID = json.getString("type_document_id");
            }
            // The key is camelCase (documentExt), while the other keys use snake_case.
            if (json.has("documentExt")) {
                this.documentExt = json.getString("documentExt");
            }
        } catch (JSONException e) {
            // The exception is printed only, so a failed read leaves the later fields null.
            e.printStackTrace();
        }
    }

    public String getTypeDocumentLib() {
        return typeDocumentLib;
    }

    public void setTypeDocumentLib(String typeDocumentLib) {
        this.typeDocumentLib = typeDocumentLib;
    }

    public String getTypeDocumentID() {
        return typeDocumentID;
    }

    public void setTypeDocumentID(String typeDocumentID) {
        this.typeDocumentID = typeDocumentID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getDocumentExt() {
        return this.documentExt;
    }

    public void setDocumentExt(String documentExt) { this.documentExt = documentExt; }
}
