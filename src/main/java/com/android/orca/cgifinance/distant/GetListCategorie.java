/*
 * Builds Categorie models from the "categorie" array of a JSON object reply. The base parser is
 * not called, so mJson is the only shared field that gets set.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Categorie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListCategorie extends CgiFinanceResponse {

    private ArrayList<Categorie> categorieArrayList ;

    public GetListCategorie(String json){

        try {
            mJson = json;
            JSONObject obj = new JSONObject(json);
            // The list is created before the array is looked up, so a reply without "categorie"
            // still ends with an empty list.
            categorieArrayList = new ArrayList<Categorie> () ;
           JSONArray jsonArray = obj.getJSONArray("categorie") ;
            for (int i=0; i<jsonArray.length(); i++){
                Categorie categorie = new Categorie(jsonArray.getJSONObject(i)) ;
                categorieArrayList.add(categorie) ;

            }
            System.out.println("dsjjdskjkdsjkdsds" + categorieArrayList);
        } catch (JSONException e) {
            // After any JSON error the list is replaced with an empty one, dropping items parsed
            // before the failure, so callers get either a complete list or none.
            categorieArrayList = new ArrayList<Categorie> ();
        }
    }

    public ArrayList<Categorie> getCategorieArrayList() {
        return categorieArrayList;
    }

    public void setCategorieArrayList(ArrayList<Categorie> categorieArrayList) {
        this.categorieArrayList = categorieArrayList;
    }
}
