/*
 * Builds a serializable bean of condition settings from one JSONObject and exposes each value
 * through getters and setters. The constructor copies each key only when it is present, so an
 * absent key leaves the field at null, 0 or false. Three VR keys are first checked by parsing them
 * as doubles before they are stored. All other reads share one try block, so a type error on one
 * key stops the reads that follow it. Three getters report null or the literal text "null" as "0".
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so instances can go through Java object serialization with every field
 * below included.
 */
public class TblXmlConditions implements Serializable {

    /**
     * Java serialization compares this value with the one recorded in the stream; if they differ,
     * reading an old stream throws InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String createdAt;

    private String deletedAt;

    private String updatedAt;

    private String xmlConditionApport;

    private String xmlConditionApportMax;

    private String xmlConditionApportMin;

    private boolean xmlConditionDelegation;

    /**
     * Read with getDouble, so a present but non-numeric value throws and ends the constructor's
     * reads, unlike the optDouble fields.
     */
    private double xmlConditionDeltaTna;

    private String xmlConditionDiffere;

    private String xmlConditionDuree;

    private String xmlConditionDureeMax;

    private String xmlConditionDureeMin;

    /**
     * Like the other int fields, this stays 0 when the key is absent, so 0 cannot be told apart
     * from a missing key.
     */
    private int xmlConditionFd;

    private int xmlConditionFdPlafond;

    private int xmlConditionId;

    private String xmlConditionLibelle;

    private String xmlConditionMoisMax;

    private String xmlConditionMoisMin;

    private String xmlConditionMontant;

    private String xmlConditionMontantMax;

    private String xmlConditionMontantMin;

    private int xmlConditionNbEcheanceFd;

    private String xmlConditionNiveauPrime;

    /**
     * Read with optDouble, so a present but non-numeric value becomes NaN instead of throwing,
     * while an absent key leaves 0.0.
     */
    private double xmlConditionTna;

    private int xmlConditionTxDgMax;

    private int xmlConditionTxDgMin;

    private int xmlConditionTxPremierLoyerMax;

    private int xmlConditionTxPremierLoyerMin;

    private int xmlConditionTxVrMax;

    private int xmlConditionTxVrMin;

    private int xmlConditionTypeId;

    private String xmlProduitId;

    private String natureBienId;

    private String natureMoteurId;

    private String niveauPrixId;

    /**
     * Capitalised like the fields that follow it, but still an ordinary instance field; the
     * constructor and setters assign it through this or the bare name.
     */
    private String XmlConditionTauxRefinancement;

    private String XmlConditionMargeNecessaire;

    private String XmlConditionMargeMini;

    /**
     * Stays null when the key is absent, becomes "0" when the value does not parse as a double,
     * and otherwise keeps the original text unchanged.
     */
    private String xmlConditionVrMax;

    private String xmlConditionVrMin;

    /**
     * Unlike xmlConditionVrMax and xmlConditionVrMin, an unparseable value leaves this null rather
     * than "0", so callers must check for null.
     */
    private String xmlConditionVrMaxRS;

    /**
     * Read with optDouble, so a non-numeric value gives NaN; an absent key leaves 0.0.
     */
    private double XmlConditionDefaultVr;

    private double XmlConditionDeltaVr;

    private String XmlConditionAgeMaxiBateau;

    /**
     * Expects a non-null JSONObject. Keys are matched by exact, case-sensitive name, and keys with
     * no matching field are ignored.
     */
    public TblXmlConditions(JSONObject jsonObject) {

        // Holds every read except the guarded VR blocks. A JSONException from any getString,
        // getInt, getDouble or getBoolean, such as getInt on "abc", jumps straight to the catch
        // and skips every key listed after it.
        try {

            // has() guards each read so a missing key is skipped instead of throwing from the
            // getter.
            if(jsonObject.has("CreatedAt"))
                createdAt = jsonObject.getString("CreatedAt");

            if(jsonObject.has("DeletedAt"))
                deletedAt = jsonObject.getString("DeletedAt");

            if(jsonObject.has("NatureBienId"))
                natureBienId = jsonObject.getString("NatureBienId");

            if(jsonObject.has("NatureMoteurId"))
                natureMoteurId = jsonObject.getString("NatureMoteurId");

            if(jsonObject.has("NiveauPrixId"))
                niveauPrixId = jsonObject.getString("NiveauPrixId");

            if(jsonObject.has("UpdatedAt"))
                updatedAt = jsonObject.getString("UpdatedAt");

            if(jsonObject.has("XmlConditionApport"))
                xmlConditionApport = jsonObject.getString("XmlConditionApport");

            if(jsonObject.has("XmlConditionApportMax"))
                xmlConditionApportMax = jsonObject.getString("XmlConditionApportMax");

            if(jsonObject.has("XmlConditionApportMin"))
                xmlConditionApportMin = jsonObject.getString("XmlConditionApportMin");

            if(jsonObject.has("XmlConditionDeltaTna"))
                xmlConditionDeltaTna = jsonObject.getDouble("XmlConditionDeltaTna");

            // getBoolean throws for a value it cannot read as a boolean, which ends the remaining
            // reads.
            if(jsonObject.has("XmlConditionDelegation"))
                xmlConditionDelegation = jsonObject.getBoolean("XmlConditionDelegation");

            if(jsonObject.has("XmlConditionDiffere"))
                xmlConditionDiffere = jsonObject.getString("XmlConditionDiffere");

            if(jsonObject.has("XmlConditionDuree"))
                xmlConditionDuree = jsonObject.getString("XmlConditionDuree");

            if(jsonObject.has("XmlConditionDureeMax"))
                xmlConditionDureeMax = jsonObject.getString("XmlConditionDureeMax");

            if(jsonObject.has("XmlConditionDureeMin"))
                xmlConditionDureeMin = jsonObject.getString("XmlConditionDureeMin");

            // Checks that the value parses as a number but keeps the string. For example, "12.5"
            // stores "12.5" and "1e2" stays "1e2", while "abc" or "" stores "0".
            if(jsonObject.has("XmlConditionVrMax")) {

                // Boxed Double so that null can mark a failed parse.
                Double doubleValue = null;

                try {
                    doubleValue = Double.parseDouble(jsonObject.getString("XmlConditionVrMax"));
                } catch (Exception e) {
                    doubleValue = null;
                }

                if (doubleValue == null)
                    xmlConditionVrMax = "0";
                else
                    xmlConditionVrMax = jsonObject.getString("XmlConditionVrMax");
            }

            // Same rule as the block above: text that parses is kept as given, and anything else
            // becomes "0".
            if(jsonObject.has("XmlConditionVrMin")){

                Double doubleValue = null;

                try {
                    doubleValue = Double.parseDouble(jsonObject.getString("XmlConditionVrMin"));
                } catch (Exception e) {
                    doubleValue = null;
                }

                if (doubleValue == null)
                    xmlConditionVrMin = "0";
                else
                    xmlConditionVrMin = jsonObject.getString("XmlConditionVrMin");
            }

            // Same check as above, but a failed parse stores null, so an absent key and an invalid
            // value look the same.
            if(jsonObject.has("XmlConditionVrMaxRS")) {

                Double doubleValue = null;

                try {
                    doubleValue = Double.parseDouble(jsonObject.getString("XmlConditionVrMaxRS"));
                } catch (Exception e) {
                    doubleValue = null;
                }

                if (doubleValue == null)
                    xmlConditionVrMaxRS = null;
                else
                    xmlConditionVrMaxRS = jsonObject.getString("XmlConditionVrMaxRS");
            }

            // getInt throws on a non-numeric value; that skips the rest of the reads and leaves
            // their fields at their defaults.
            if(jsonObject.has("XmlConditionFd"))
                xmlConditionFd = jsonObject.getInt("XmlConditionFd");

            if(jsonObject.has("XmlConditionFdPlafond"))
                xmlConditionFdPlafond = jsonObject.getInt("XmlConditionFdPlafond");

            // A missing or unreadable id leaves 0, which callers may mistake for a real id.
            if(jsonObject.has("XmlConditionId"))
                xmlConditionId = jsonObject.getInt("XmlConditionId");

            if(jsonObject.has("XmlConditionLibelle"))
                xmlConditionLibelle = jsonObject.getString("XmlConditionLibelle");

            if(jsonObject.has("XmlConditionMontant"))
                xmlConditionMontant = jsonObject.getString("XmlConditionMontant");

            if(jsonObject.has("XmlConditionNiveauPrime"))
                this.xmlConditionNiveauPrime = jsonObject.getString("XmlConditionNiveauPrime");

            if(jsonObject.has("XmlProduitId"))
                xmlProduitId = jsonObject.getString("XmlProduitId");

            if(jsonObject.has("XmlConditionMoisMax"))
                this.xmlConditionMoisMax = jsonObject.getString("XmlConditionMoisMax");

            if(jsonObject.has("XmlConditionMoisMin"))
                this.xmlConditionMoisMin = jsonObject.getString("XmlConditionMoisMin");

            if(jsonObject.has("XmlConditionMontantMax"))
                this.xmlConditionMontantMax = jsonObject.getString("XmlConditionMontantMax");

            if(jsonObject.has("XmlConditionMontantMin"))
                this.xmlConditionMontantMin = jsonObject.getString("XmlConditionMontantMin");

            if(jsonObject.has("XmlConditionNbEcheanceFd"))
                this.xmlConditionNbEcheanceFd = jsonObject.getInt("XmlConditionNbEcheanceFd");

            // optDouble never throws here; a value such as "n/a" becomes NaN, and NaN compares
            // false with everything, including itself.
            if(jsonObject.has("XmlConditionTna"))
                this.xmlConditionTna = jsonObject.optDouble("XmlConditionTna");

            if(jsonObject.has("XmlConditionTxDgMax"))
                this.xmlConditionTxDgMax = jsonObject.getInt("XmlConditionTxDgMax");

            if(jsonObject.has("XmlConditionTxDgMin"))
                this.xmlConditionTxDgMin = jsonObject.getInt("XmlConditionTxDgMin");

            if(jsonObject.has("XmlConditionTxVrMax"))
                this.xmlConditionTxVrMax = jsonObject.getInt("XmlConditionTxVrMax");

            if(jsonObject.has("XmlConditionTxVrMin"))
                this.xmlConditionTxVrMin = jsonObject.getInt("XmlConditionTxVrMin");

            if(jsonObject.has("XmlConditionTxPremierLoyerMax"))
                this.xmlConditionTxPremierLoyerMax = jsonObject.getInt("XmlConditionTxPremierLoyerMax");

            if(jsonObject.has("XmlConditionTxPremierLoyerMin"))
                this.xmlConditionTxPremierLoyerMin = jsonObject.getInt("XmlConditionTxPremierLoyerMin");

            // The last int read; a failure here still leaves the three string fields after it
            // unset.
            if(jsonObject.has("XmlConditionTypeId"))
                this.xmlConditionTypeId = jsonObject.getInt("XmlConditionTypeId");

            // The raw text is stored, which may be "null"; the getter below turns that into "0".
            if(jsonObject.has("XmlConditionTauxRefinancement"))
                this.XmlConditionTauxRefinancement = jsonObject.getString("XmlConditionTauxRefinancement");

            if(jsonObject.has("XmlConditionMargeNecessaire"))
                this.XmlConditionMargeNecessaire = jsonObject.getString("XmlConditionMargeNecessaire");

            if(jsonObject.has("XmlConditionMargeMini"))
                this.XmlConditionMargeMini = jsonObject.getString("XmlConditionMargeMini");

            // Same optDouble rule as xmlConditionTna: present and non-numeric gives NaN.
            if(jsonObject.has("XmlConditionDefaultVr"))
                this.XmlConditionDefaultVr = jsonObject.optDouble("XmlConditionDefaultVr");

            if(jsonObject.has("XmlConditionDeltaVr"))
                this.XmlConditionDeltaVr = jsonObject.optDouble("XmlConditionDeltaVr");

            // Read last, so it is filled only when no earlier read in this block threw.
            if(jsonObject.has("XmlConditionAgeMaxiBateau"))
                this.XmlConditionAgeMaxiBateau = jsonObject.getString("XmlConditionAgeMaxiBateau");

        } catch (JSONException e) {
            // The failure is only printed. The constructor still returns an object filled up to
            // the failing key, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Returns "0" when the field is null or holds the text "null". For example, an unset field
     * gives "0", "null" gives "0", and "1.5" gives "1.5". The result is always a String, never
     * null.
     */
    public String getXmlConditionMargeNecessaire() {
        if(this.XmlConditionMargeNecessaire != null && !this.XmlConditionMargeNecessaire.equals("null"))
            return XmlConditionMargeNecessaire;
        else
            return "0";
    }

    /**
     * Stores the argument without a check, so passing null or "null" makes the getter above report
     * "0".
     */
    public void setXmlConditionMargeNecessaire(String xmlConditionMargeNecessaire) {
        XmlConditionMargeNecessaire = xmlConditionMargeNecessaire;
    }

    /**
     * Uses the same substitution as getXmlConditionMargeNecessaire: null or "null" gives "0", and
     * any other text, even non-numeric, is returned unchanged.
     */
    public String getXmlConditionTauxRefinancement() {
        if(this.XmlConditionTauxRefinancement != null && !this.XmlConditionTauxRefinancement.equals("null"))
            return XmlConditionTauxRefinancement;
        else
            return "0";
    }

    public void setXmlConditionTauxRefinancement(String xmlConditionTauxRefinancement) {
        XmlConditionTauxRefinancement = xmlConditionTauxRefinancement;
    }

    /**
     * Same "0" fallback as the two getters above; an empty string is not replaced and comes back
     * as "".
     */
    public String getXmlConditionMargeMini() {
        if(this.XmlConditionMargeMini != null && !this.XmlConditionMargeMini.equals("null"))
            return XmlConditionMargeMini;
        else
            return "0";
    }

    public void setXmlConditionMargeMini(String xmlConditionMargeMini) {
        XmlConditionMargeMini = xmlConditionMargeMini;
    }

    /**
     * Returns null when the key was absent, "0" when it failed to parse, and otherwise the
     * original text.
     */
    public String getXmlConditionVrMax() {
        return xmlConditionVrMax;
    }

    /**
     * The setter does not repeat the constructor's parse check, so any string, including a
     * non-numeric one, can be stored.
     */
    public void setXmlConditionVrMax(String xmlConditionVrMax) {
        this.xmlConditionVrMax = xmlConditionVrMax;
    }

    /**
     * Same three outcomes as getXmlConditionVrMax: null, "0", or the original numeric text.
     */
    public String getXmlConditionVrMin() {
        return xmlConditionVrMin;
    }

    public void setXmlConditionVrMin(String xmlConditionVrMin) {
        this.xmlConditionVrMin = xmlConditionVrMin;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns whatever text the JSON held, including "null"; this getter applies no substitution.
     */
    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getNatureBienId() {
        return natureBienId;
    }

    public void setNatureBienId(String natureBienId) {
        this.natureBienId = natureBienId;
    }

    public String getNatureMoteurId() {
        return natureMoteurId;
    }

    public void setNatureMoteurId(String natureMoteurId) {
        this.natureMoteurId = natureMoteurId;
    }

    public String getNiveauPrixId() {
        return niveauPrixId;
    }

    public void setNiveauPrixId(String niveauPrixId) {
        this.niveauPrixId = niveauPrixId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getXmlConditionApport() {
        return xmlConditionApport;
    }

    public void setXmlConditionApport(String xmlConditionApport) {
        this.xmlConditionApport = xmlConditionApport;
    }

    public String getXmlConditionApportMax() {
        return xmlConditionApportMax;
    }

    public void setXmlConditionApportMax(String xmlConditionApportMax) {
        this.xmlConditionApportMax = xmlConditionApportMax;
    }

    public String getXmlConditionApportMin() {
        return xmlConditionApportMin;
    }

    public void setXmlConditionApportMin(String xmlConditionApportMin) {
        this.xmlConditionApportMin = xmlConditionApportMin;
    }

    /**
     * A missing key reads as false, the same as an explicit false.
     */
    public boolean getXmlConditionDelegation() {
        return xmlConditionDelegation;
    }

    public void setXmlConditionDelegation(boolean xmlConditionDelegation) {
        this.xmlConditionDelegation = xmlConditionDelegation;
    }

    /**
     * Returns 0.0 when the key was absent.
     */
    public double getXmlConditionDeltaTna() {
        return xmlConditionDeltaTna;
    }

    public void setXmlConditionDeltaTna(double xmlConditionDeltaTna) {
        this.xmlConditionDeltaTna = xmlConditionDeltaTna;
    }

    public String getXmlConditionDiffere() {
        return xmlConditionDiffere;
    }

    public void setXmlConditionDiffere(String xmlConditionDiffere) {
        this.xmlConditionDiffere = xmlConditionDiffere;
    }

    public String getXmlConditionDuree() {
        return xmlConditionDuree;
    }

    public void setXmlConditionDuree(String xmlConditionDuree) {
        this.xmlConditionDuree = xmlConditionDuree;
    }

    public String getXmlConditionDureeMax() {
        return xmlConditionDureeMax;
    }

    public void setXmlConditionDureeMax(String xmlConditionDureeMax) {
        this.xmlConditionDureeMax = xmlConditionDureeMax;
    }

    public String getXmlConditionDureeMin() {
        return xmlConditionDureeMin;
    }

    public void setXmlConditionDureeMin(String xmlConditionDureeMin) {
        this.xmlConditionDureeMin = xmlConditionDureeMin;
    }

    /**
     * Returns 0 both for a missing key and for a stored 0.
     */
    public int getXmlConditionFd() {
        return xmlConditionFd;
    }

    public void setXmlConditionFd(int xmlConditionFd) {
        this.xmlConditionFd = xmlConditionFd;
    }

    public int getXmlConditionFdPlafond() {
        return xmlConditionFdPlafond;
    }

    public void setXmlConditionFdPlafond(int xmlConditionFdPlafond) {
        this.xmlConditionFdPlafond = xmlConditionFdPlafond;
    }

    /**
     * Returns 0 when no id was read, including when an earlier read failed.
     */
    public int getXmlConditionId() {
        return xmlConditionId;
    }

    public void setXmlConditionId(int xmlConditionId) {
        this.xmlConditionId = xmlConditionId;
    }

    public String getXmlConditionLibelle() {
        return xmlConditionLibelle;
    }

    public void setXmlConditionLibelle(String xmlConditionLibelle) {
        this.xmlConditionLibelle = xmlConditionLibelle;
    }

    public String getXmlConditionMoisMax() {
        return xmlConditionMoisMax;
    }

    public void setXmlConditionMoisMax(String xmlConditionMoisMax) {
        this.xmlConditionMoisMax = xmlConditionMoisMax;
    }

    public String getXmlConditionMoisMin() {
        return xmlConditionMoisMin;
    }

    public void setXmlConditionMoisMin(String xmlConditionMoisMin) {
        this.xmlConditionMoisMin = xmlConditionMoisMin;
    }

    public String getXmlConditionMontant() {
        return xmlConditionMontant;
    }

    public void setXmlConditionMontant(String xmlConditionMontant) {
        this.xmlConditionMontant = xmlConditionMontant;
    }

    public String getXmlConditionMontantMax() {
        return xmlConditionMontantMax;
    }

    public void setXmlConditionMontantMax(String xmlConditionMontantMax) {
        this.xmlConditionMontantMax = xmlConditionMontantMax;
    }

    public String getXmlConditionMontantMin() {
        return xmlConditionMontantMin;
    }

    public void setXmlConditionMontantMin(String xmlConditionMontantMin) {
        this.xmlConditionMontantMin = xmlConditionMontantMin;
    }

    public int getXmlConditionNbEcheanceFd() {
        return xmlConditionNbEcheanceFd;
    }

    public void setXmlConditionNbEcheanceFd(int xmlConditionNbEcheanceFd) {
        this.xmlConditionNbEcheanceFd = xmlConditionNbEcheanceFd;
    }

    public String getXmlConditionNiveauPrime() {
        return xmlConditionNiveauPrime;
    }

    public void setXmlConditionNiveauPrime(String xmlConditionNiveauPrime) {
        this.xmlConditionNiveauPrime = xmlConditionNiveauPrime;
    }

    /**
     * May return NaN when the JSON value was not numeric, so check with Double.isNaN before any
     * arithmetic.
     */
    public double getXmlConditionTna() {
        return xmlConditionTna;
    }

    public void setXmlConditionTna(double xmlConditionTna) {
        this.xmlConditionTna = xmlConditionTna;
    }

    public int getXmlConditionTxDgMax() {
        return xmlConditionTxDgMax;
    }

    public void setXmlConditionTxDgMax(int xmlConditionTxDgMax) {
        this.xmlConditionTxDgMax = xmlConditionTxDgMax;
    }

    public int getXmlConditionTxDgMin() {
        return xmlConditionTxDgMin;
    }

    public void setXmlConditionTxDgMin(int xmlConditionTxDgMin) {
        this.xmlConditionTxDgMin = xmlConditionTxDgMin;
    }

    public int getXmlConditionTxPremierLoyerMax() {
        return xmlConditionTxPremierLoyerMax;
    }

    public void setXmlConditionTxPremierLoyerMax(int xmlConditionTxPremierLoyerMax) {
        this.xmlConditionTxPremierLoyerMax = xmlConditionTxPremierLoyerMax;
    }

    public int getXmlConditionTxPremierLoyerMin() {
        return xmlConditionTxPremierLoyerMin;
    }

    public void setXmlConditionTxPremierLoyerMin(int xmlConditionTxPremierLoyerMin) {
        this.xmlConditionTxPremierLoyerMin = xmlConditionTxPremierLoyerMin;
    }

    /**
     * Plain int getter; the string fields xmlConditionVrMax and xmlConditionVrMin are separate
     * fields and are not tied to this value.
     */
    public int getXmlConditionTxVrMax() {
        return xmlConditionTxVrMax;
    }

    public void setXmlConditionTxVrMax(int xmlConditionTxVrMax) {
        this.xmlConditionTxVrMax = xmlConditionTxVrMax;
    }

    public int getXmlConditionTxVrMin() {
        return xmlConditionTxVrMin;
    }

    public void setXmlConditionTxVrMin(int xmlConditionTxVrMin) {
        this.xmlConditionTxVrMin = xmlConditionTxVrMin;
    }

    public int getXmlConditionTypeId() {
        return xmlConditionTypeId;
    }

    public void setXmlConditionTypeId(int xmlConditionTypeId) {
        this.xmlConditionTypeId = xmlConditionTypeId;
    }

    public String getXmlProduitId() {
        return xmlProduitId;
    }

    public void setXmlProduitId(String xmlProduitId) {
        this.xmlProduitId = xmlProduitId;
    }

    /**
     * Unlike the margin and rate getters, this returns the raw field, so it can be null or the
     * text "null".
     */
    public String getXmlConditionAgeMaxiBateau() {
        return XmlConditionAgeMaxiBateau;
    }

    public void setXmlConditionAgeMaxiBateau(String xmlConditionAgeMaxiBateau) {
        XmlConditionAgeMaxiBateau = xmlConditionAgeMaxiBateau;
    }

    /**
     * Can return NaN for a non-numeric JSON value, or 0.0 when the key was absent.
     */
    public double getXmlConditionDefaultVr() {
        return XmlConditionDefaultVr;
    }

    public void setXmlConditionDefaultVr(double xmlConditionDefaultVr) {
        XmlConditionDefaultVr = xmlConditionDefaultVr;
    }

    /**
     * Same NaN and 0.0 cases as getXmlConditionDefaultVr.
     */
    public double getXmlConditionDeltaVr() {
        return XmlConditionDeltaVr;
    }

    public void setXmlConditionDeltaVr(double xmlConditionDeltaVr) {
        XmlConditionDeltaVr = xmlConditionDeltaVr;
    }

    /**
     * Has no setter, so only the constructor assigns it. It returns null when the key was absent
     * or did not parse as a double.
     */
    public String getXmlConditionVrMaxRS() {
        return xmlConditionVrMaxRS;
    }
}
