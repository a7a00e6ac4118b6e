/*
 * Holds a flat record of eight fields, filled either key by key from a JSONObject or by copying
 * and converting the values of a SimulationResultat. After construction it is a plain bean whose
 * getters and setters read and overwrite the fields directly.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Simulation implements Serializable {


    private long mId;
    private String mDateCreation;
    private String mNomClient;
    private String mPrenomClient;
    private double mPrix;
    private int mMarche;
    private String mTypeClient;
    private int mTypeFinancement;

    /**
     * Each key is read only when present, so an absent key leaves its field at the Java default: 0
     * for the numbers, null for the strings. All reads share one try, so the first value org.json
     * cannot convert, such as ID holding "abc", ends parsing there. Fields read before it keep
     * their values, later ones stay at default, and the half-filled object is still returned once
     * the error is logged.
     */
    public Simulation(JSONObject object) {
        try {
            if (object.has("ID"))
                mId = object.getLong("ID");

            if (object.has("DATE_CREATION"))
                mDateCreation = object.getString("DATE_CREATION");

            if (object.has("NOM_CLIENT"))
                mNomClient = object.getString("NOM_CLIENT");

            if (object.has("PRENOM_CLIENT"))
                mPrenomClient = object.getString("PRENOM_CLIENT");

            if (object.has("PRIX_ACHAT"))
                mPrix = object.getDouble("PRIX_ACHAT");

            if (object.has("MARCHE"))
                mMarche = object.getInt("MARCHE");

            if (object.has("TYPE_CLIENT"))
                mTypeClient = object.getString("TYPE_CLIENT");

            if (object.has("TYPE_FINANCEMENT"))
                mTypeFinancement = object.getInt("TYPE_FINANCEMENT");
        } catch (JSONException e) {
            Log.e("Simulation", "Invalid value in simulation record", e);
        }
    }

    /**
     * Unlike the JSON constructor, nothing is caught here: an id or price string that does not
     * parse throws out of the constructor, and no Simulation is produced.
     */
    public Simulation(SimulationResultat simulationResultat) {

        // The id arrives as a string: "1024" becomes 1024L, while "" or "12a" throws
        // NumberFormatException.
        mId = Long.parseLong(simulationResultat.getSimulationId());
        mDateCreation = simulationResultat.getDateCreation();
        mNomClient = simulationResultat.getClientNom();
        mPrenomClient = simulationResultat.getClientPrenom();
        // A price string such as "1250.50" becomes 1250.5. Double.parseDouble throws
        // NumberFormatException on non-numeric text and NullPointerException on null.
        mPrix = Double.parseDouble(simulationResultat.getPrixVente());
        mMarche = simulationResultat.getMarcheId();
        mTypeClient = simulationResultat.getTypeClient();
        mTypeFinancement = simulationResultat.getTypeFinancement();
    }

    public long getmId() {
        return mId;
    }

    public String getmDateCreation() {
        return mDateCreation;
    }

    public String getmNomClient() {
        return mNomClient;
    }

    public String getmPrenomClient() {
        return mPrenomClient;
    }

    public double getmPrix() {
        return mPrix;
    }

    public int getmMarche() {
        return mMarche;
    }

    public int getmTypeFinancement() {
        return mTypeFinancement;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setmDateCreation(String mDateCreation) {
        this.mDateCreation = mDateCreation;
    }

    public void setmNomClient(String mNomClient) {
        this.mNomClient = mNomClient;
    }

    public void setmPrenomClient(String mPrenomClient) {
        this.mPrenomClient = mPrenomClient;
    }

    public void setmPrix(double mPrix) {
        this.mPrix = mPrix;
    }

    public void setmMarche(int mMarche) {
        this.mMarche = mMarche;
    }

    public void setmTypeFinancement(int mTypeFinancement) {
        this.mTypeFinancement = mTypeFinancement;
    }

    public String getmTypeClient() {
        return mTypeClient;
    }

    public void setmTypeClient(String mTypeClient) {
        this.mTypeClient = mTypeClient;
    }
}
