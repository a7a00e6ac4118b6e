/*
 * ReseauVendeur zone with an id, a label and a list of Agences, parsed from a JSON object whose
 * agences entry maps keys to objects. The keys are dropped and each value becomes an Agences. The
 * list is then sorted by label, so its order does not depend on the order of the JSON keys.
 */
package com.android.orca.cgifinance.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle ReseauVendeur
 */
public class ReseauVendeur {

    private int zoneId;
    private String zoneLibelle;
    private ArrayList<Agences> listAgence;

    public ReseauVendeur(JSONObject json) {
        try {

            if (json.has("ZoneId"))
                zoneId = json.getInt("ZoneId");

            if (json.has("ZoneLibelle"))
                zoneLibelle = json.getString("ZoneLibelle");

            // The list stays null when agences is absent. Each value under it must be a JSON
            // object, or getJSONObject throws and leaves a partial, unsorted list.
            if (json.has("agences")) {
                listAgence = new ArrayList<>();
                JSONObject subJson = json.getJSONObject("agences");
                Iterator<String> iterator = subJson.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject agence = subJson.getJSONObject(key);
                    listAgence.add(new Agences(agence));
                }

                // Sorting uses String.compareTo, which is case-sensitive by UTF-16 code unit, so a
                // label starting with B comes before one starting with a.
                Collections.sort(listAgence, new AgencesComparator());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneLibelle() {
        return zoneLibelle;
    }

    public void setZoneLibelle(String zoneLibelle) {
        this.zoneLibelle = zoneLibelle;
    }

    public ArrayList<Agences> getListAgence() {
        return listAgence;
    }

    public void setListAgence(ArrayList<Agences> listAgence) {
        this.listAgence = listAgence;
    }

    /**
     * This is an inner, non-static class, so creating one outside this class needs an enclosing
     * ReseauVendeur. A null label on either side makes compare throw NullPointerException.
     */
    public class AgencesComparator implements Comparator<Agences> {
        @Override
        public int compare(Agences agences, Agences t1) {
            return agences.getAgenceLibelle().compareTo(t1.getAgenceLibelle());
        }
    }


}
