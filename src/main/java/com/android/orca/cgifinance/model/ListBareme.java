/*
 * Parses a JSON object whose keys each map to a tariff-scale object, and builds one Bareme per
 * key, with the key becoming that Bareme's position. The result is kept in a list that callers
 * read or replace.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ListBareme {
    private ArrayList<Bareme> baremeList;

    public ListBareme(String json) {

        try {
            // The list is created before parsing, so malformed JSON gives an empty list rather
            // than null.
            this.baremeList = new ArrayList<>();
            JSONObject jsonobject = new JSONObject(json);
            Iterator <String> iterator = jsonobject.keys();
            String clef;
            Bareme bareme;
            while(iterator.hasNext()){
                clef = iterator.next();
                // If a value is not a JSON object, the loop stops; the Baremes already added stay
                // in the list.
                bareme = new Bareme(clef, jsonobject.getJSONObject(clef));
                baremeList.add(bareme);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<Bareme> getBaremeList() {
        return baremeList;
    }

    public void setBaremeList(ArrayList<Bareme> baremeList) {
        this.baremeList = baremeList;
    }


}
