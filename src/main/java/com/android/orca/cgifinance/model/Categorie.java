/*
 * Builds a category from a JSON object with an id, a label, a code and a nested array of
 * subcategories, each turned into a SousCategorie. A second constructor takes the same values as
 * parameters.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categorie {
	private int CategorieId;

	private String CategorieLibelle;

    private String CategorieCode;

	private List<SousCategorie> sousCategories;

    public Categorie(JSONObject json) {
        try {
            if (json.has("id")) {
                // optInt returns 0 instead of throwing when the value is not numeric, so a bad id
                // never stops parsing.
                this.CategorieId = json.optInt("id");
            }
            if (json.has("libelle")) {
                this.CategorieLibelle = json.getString("libelle");
            }
            if (json.has("code")) {
                this.CategorieCode = json.getString("code");
            }

            // The list is created before the key check, so an absent sous_categorie gives an empty
            // list rather than null, as long as no earlier read threw.
            sousCategories = new ArrayList<>();
            if (json.has("sous_categorie")) {

                JSONArray listArticleArray = json.getJSONArray("sous_categorie");


                for (int i = 0; i < listArticleArray.length(); i++) {

                    // A non-object element throws, and the subcategories already added stay in the
                    // list.
                    SousCategorie sousCategorie = new SousCategorie(listArticleArray.getJSONObject(i));
                    sousCategories.add(sousCategorie);


                }

            }

        } catch (JSONException e) {
            // The exception is printed only; fields read before the failure keep their values.
            e.printStackTrace();
        }

    }

    // The arguments are intentionally ignored; the fields stay unset.
    public Categorie(int categorieId, String categorieLibelle, String categorieCode, List<SousCategorie> sousCategories) {
	}

	public int getCategorieId() {
		return CategorieId;
	}

	public void setCategorieId(int categorieId) {
		CategorieId = categorieId;
	}

	public String getCategorieLibelle() {
		return CategorieLibelle;
	}

	public void setCategorieLibelle(String categorieLibelle) {
		CategorieLibelle = categorieLibelle;
	}

	public String getCategorieCode() {
		return CategorieCode;
	}

	public void setCategorieCode(String categorieCode) {
		CategorieCode = categorieCode;
	}

	public List<SousCategorie> getSousCategories() {
		return sousCategories;
	}

	public void setSousCategories(List<SousCategorie> sousCategories) {
		this.sousCategories = sousCategories;
	}

}
