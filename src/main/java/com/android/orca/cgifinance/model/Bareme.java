/*
 * Turns one tariff-scale JSON object into a serializable bean that holds scalar ids, raw date
 * strings, nested reference objects and four lists of child records. The caller passes the
 * object's key, which becomes baremePosition, together with the JSON body. The constructor reads
 * each optional key in a fixed order. Child elements are handed to their own JSON constructors.
 * The getters and setters then read and replace the stored values without further checks. A
 * JSONException on any key ends parsing at that point, and every field still unread keeps its
 * default.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lets a whole scale, with its nested references and lists, be passed as one value;
 * the fixed serialVersionUID keeps streams written with this class readable after compatible
 * edits.
 */
public class Bareme implements Serializable{

    /**
     * version
     */
    private static final long serialVersionUID = 1L;
    /**
     * The three timestamps stay as the strings received, with no parsing or format check.
     */
    private String createdAt;
    /**
     * Not read from the JSON body: it holds the key under which the scale sat in its parent
     * object.
     */
    private String baremePosition;
    private String deletedAt;
    private String idRefMarque;
    /**
     * The int ids below stay 0 when their key is absent, so 0 cannot be told apart from "not
     * sent".
     */
    private int marcheId;
    private int xmlTarificationId;
    /**
     * The opening, closing and end-of-sale dates are stored exactly as sent.
     */
    private String xmlTarificationDateFermeture;
    private String xmlTarificationDateOuverture;
    private String xmlTarificationDateFinCommercialisation;
    private String updatedAt;
    private String xmlTarificationLibelle;
    private String marqueDeltaTna;
    private String modeleId;

    private String natureBienId;
    private String natureMoteurId;

    private int typeBaremeId;

    private int typeClientIdASupp;
    private int typeFinancementId;

    private String typeVehiculeId;
    /**
     * Left at 0 unless ZoneId holds a JSON integer; see the check in the constructor.
     */
    private int zoneId;

    private RefMarque refMarque;
    /**
     * No JSON key fills this reference, so it stays null until setRefModele is called.
     */
    private RefModeles refModele;
    private RefTypeBareme refTypeBareme;
	/**
	 * Each of these lists is null when its key is absent and empty when the key holds an empty
	 * array.
	 */
	private ArrayList<LnkProduitTarifications> lnkProduitTarificationsList;
	private ArrayList<TblXmlConditionTypes> tblXmlConditionTypesList;
	/**
	 * Filled from the key LnkXmlTarificationReports, whose name differs from the field's.
	 */
	private ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReportList;
	/**
	 * Filled from the key LnkMarqueTarifications.
	 */
	private ArrayList<MarqueTarification> marqueTarificationArray;
    /**
     * The field has the same name as its type; the constructor's new RefNatureBareme(...) still
     * refers to the class.
     */
    private RefNatureBareme RefNatureBareme;
    /**
     * Starts as "A" and changes only when the JSON carries NiveauPrixParDefaut, because there is
     * no setter.
     */
    private String niveauPrixParDefaut = "A";//default
    private int nombreMoisOffert;
    private int nombreAssurancesOffert;
    /**
     * Filled from the key RefTypeReport, not from a key named after the field.
     */
    private RefReport refReport;

    /**
     * Every key is optional and is checked with has before it is read. getString, getInt,
     * getJSONObject and getJSONArray throw JSONException when a value cannot be read as the
     * requested type, and the catch below ends the constructor quietly. For example, if MarcheId
     * holds text that cannot be read as a number, the MarcheId read throws and every key after it
     * in this order stays at its default.
     */
    public Bareme(String id, JSONObject json) {
        try {
            // Assigned before any JSON access, so the position survives even when the first read
            // fails.
            this.baremePosition = id;
            if (json.has("CreatedAt")) {
                this.createdAt = json.getString("CreatedAt");
            }
            if (json.has("DeletedAt")) {
                this.deletedAt = json.getString("DeletedAt");
            }
            if (json.has("UpdatedAt")) {
                this.updatedAt = json.getString("UpdatedAt");
            }
            if (json.has("IdRefMarque")) {
                this.idRefMarque = json.getString("IdRefMarque");
            }
            if (json.has("LnkProduitTarifications")) {
                // The list is created only inside the has check, which gives null for a missing
                // key and an empty list for [].
                lnkProduitTarificationsList = new ArrayList<>();
                JSONArray listArticleArray = json.getJSONArray("LnkProduitTarifications");
                LnkProduitTarifications lnkProduitTarifications;
                for (int i = 0; i < listArticleArray.length(); i++) {
                    // Each element must be a JSON object; getJSONObject throws on any other
                    // element and leaves the list partly filled.
                    lnkProduitTarifications = new LnkProduitTarifications(listArticleArray.getJSONObject(i));
                    lnkProduitTarificationsList.add(lnkProduitTarifications);
                }
            }
            if (json.has("MarcheId")) {
                this.marcheId = json.getInt("MarcheId");
            }
            if (json.has("NiveauPrixParDefaut")) {
                // Overwrites the "A" default only when the key exists.
                this.niveauPrixParDefaut = json.getString("NiveauPrixParDefaut");
            }
            if (json.has("MarqueDeltaTna")) {
                this.marqueDeltaTna = json.getString("MarqueDeltaTna");
            }
            if (json.has("ModeleId")) {
                this.modeleId = json.getString("ModeleId");
            }
            if (json.has("NatureBienId")) {
                this.natureBienId = json.getString("NatureBienId");
            }
            if (json.has("NatureMoteurId")) {
                this.natureMoteurId = json.getString("NatureMoteurId");
            }
            if (json.has("XmlTarificationDateFermeture")) {
                this.xmlTarificationDateFermeture = json.getString("XmlTarificationDateFermeture");
            }
            if (json.has("XmlTarificationDateOuverture")) {
                this.xmlTarificationDateOuverture = json.getString("XmlTarificationDateOuverture");
            }
            if (json.has("XmlTarificationDateFinCommercialisation")) {
                this.xmlTarificationDateFinCommercialisation = json.getString("XmlTarificationDateFinCommercialisation");
            }
            if (json.has("XmlTarificationLibelle")) {
                this.xmlTarificationLibelle = json.getString("XmlTarificationLibelle");
            }
            if (json.has("TypeBaremeId")) {
                this.typeBaremeId = json.getInt("TypeBaremeId");
            }
            if (json.has("TypeClientIdASupp")) {
                this.typeClientIdASupp = json.getInt("TypeClientIdASupp");
            }
            if (json.has("TypeFinancementId")) {
                this.typeFinancementId = json.getInt("TypeFinancementId");
            }
            if (json.has("TypeVehiculeId")) {
                this.typeVehiculeId = json.getString("TypeVehiculeId");
            }
            if (json.has("XmlTarificationId")) {
                this.xmlTarificationId = json.getInt("XmlTarificationId");
            }
            if (json.has("ZoneId")) {

                // The instanceof test lets only an Integer value through. "ZoneId": 4 gives 4,
                // while "ZoneId": "4", a decimal or JSON null leave 0. None of these throws, so
                // parsing continues with the keys that follow.
                if(json.get("ZoneId") instanceof Integer){
                    this.zoneId = json.getInt("ZoneId");
                }
            }
            if (json.has("RefMarque")) {
                // The nested object is handed whole to RefMarque's JSON constructor; a non-object
                // value throws and stops parsing here.
                this.refMarque = new RefMarque(json.getJSONObject("RefMarque"));
            }
            if (json.has("RefTypeBareme")) {
                this.refTypeBareme = new RefTypeBareme(json.getJSONObject("RefTypeBareme"));
            }
            if (json.has("TblXmlConditionTypes")) {
                tblXmlConditionTypesList = new ArrayList<>();
                JSONArray listArticleArray = json.getJSONArray("TblXmlConditionTypes");
                TblXmlConditionTypes dataTblXmlConditionTypess;
                for (int i = 0; i < listArticleArray.length(); i++) {
                    dataTblXmlConditionTypess = new TblXmlConditionTypes(listArticleArray.getJSONObject(i));
                    tblXmlConditionTypesList.add(dataTblXmlConditionTypess);
                }
            }
            if (json.has("LnkXmlTarificationReports")) {
                // Elements become LnkProduitTarificationsReport records even though the key names
                // XmlTarification reports.
                lnkProduitTarificationsReportList = new ArrayList<>();
                JSONArray listArticleArray = json.getJSONArray("LnkXmlTarificationReports");
                for (int i = 0; i < listArticleArray.length(); i++) {
                    JSONObject dataReport = listArticleArray.getJSONObject(i);
                    LnkProduitTarificationsReport lnkReport = new LnkProduitTarificationsReport(dataReport);
                    lnkProduitTarificationsReportList.add(lnkReport);
                }
            }
            if (json.has("LnkMarqueTarifications")) {
                marqueTarificationArray = new ArrayList<>();
                JSONArray itemArticleArray = json.getJSONArray("LnkMarqueTarifications");
                MarqueTarification lnkMarqueTarification;
                for (int i = 0; i < itemArticleArray.length(); i++) {
                    lnkMarqueTarification = new MarqueTarification(itemArticleArray.getJSONObject(i));
                    marqueTarificationArray.add(lnkMarqueTarification);
                }
            }
            if (json.has("RefNatureBareme")) {
                // The assignment targets the field with the same name as the class.
                this.RefNatureBareme = new RefNatureBareme(json.getJSONObject("RefNatureBareme"));
            }
            if (json.has("RefTypeReport")) {
                // The second argument passed to RefReport is the constant true.
                this.refReport = new RefReport(json.getJSONObject("RefTypeReport"), true);
            }
            if (json.has("NombreMoisOffert")) {
                this.nombreMoisOffert = json.getInt("NombreMoisOffert");

            }
            if (json.has("NombreAssurancesOffert")) {
                this.nombreAssurancesOffert = json.getInt("NombreAssurancesOffert");
            }

        } catch (JSONException e) {
            // The exception is printed and not rethrown, so the caller receives a partly filled
            // object and has no error flag to test.
            e.printStackTrace();
        }
    }

    public RefReport getRefReport() {
        return refReport;
    }

    public void setRefReport(RefReport refReport) {
        this.refReport = refReport;
    }

    /**
     * Returns the parent-object key given to the constructor, or whatever setBaremePosition stored
     * later.
     */
    public String getBaremePosition() {
        return baremePosition;
    }

    public void setBaremePosition(String baremePosition) {
        this.baremePosition = baremePosition;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getIdRefMarque() {
        return idRefMarque;
    }

    public void setIdRefMarque(String idRefMarque) {
        this.idRefMarque = idRefMarque;
    }

    /**
     * Returns the stored list object itself, not a copy, so changes made by the caller show in
     * this instance; it may be null.
     */
    public ArrayList<LnkProduitTarifications> getLnkProduitTarifications() {
        return lnkProduitTarificationsList;
    }

    public void setLnkProduitTarifications(ArrayList<LnkProduitTarifications> lnkProduitTarifications) {
        this.lnkProduitTarificationsList = lnkProduitTarifications;
    }

    public int getMarcheId() {
        return marcheId;
    }

    public void setMarcheId(int marcheId) {
        this.marcheId = marcheId;
    }

    public String getMarqueDeltaTna() {
        return marqueDeltaTna;
    }

    public void setMarqueDeltaTna(String marqueDeltaTna) {
        this.marqueDeltaTna = marqueDeltaTna;
    }

    public String getModeleId() {
        return modeleId;
    }

    public void setModeleId(String modeleId) {
        this.modeleId = modeleId;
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

    public RefMarque getRefMarque() {
        return refMarque;
    }

    public void setRefMarque(RefMarque refMarque) {
        this.refMarque = refMarque;
    }

    /**
     * Null unless setRefModele was called, since the constructor never assigns it.
     */
    public RefModeles getRefModele() {
        return refModele;
    }

    public void setRefModele(RefModeles refModele) {
        this.refModele = refModele;
    }

    public RefTypeBareme getRefTypeBareme() {
        return refTypeBareme;
    }

    public void setRefTypeBareme(RefTypeBareme refTypeBareme) {
        this.refTypeBareme = refTypeBareme;
    }

    public ArrayList<TblXmlConditionTypes> getTblXmlConditionTypes() {
        return tblXmlConditionTypesList;
    }

    public void setTblXmlConditionTypes(ArrayList<TblXmlConditionTypes> tblXmlConditionTypes) {
        this.tblXmlConditionTypesList = tblXmlConditionTypes;
    }

    public int getTypeBaremeId() {
        return typeBaremeId;
    }

    public void setTypeBaremeId(int typeBaremeId) {
        this.typeBaremeId = typeBaremeId;
    }

    public int getTypeClientIdASupp() {
        return typeClientIdASupp;
    }

    public void setTypeClientIdASupp(int typeClientIdASupp) {
        this.typeClientIdASupp = typeClientIdASupp;
    }

    public int getTypeFinancementId() {
        return typeFinancementId;
    }

    public void setTypeFinancementId(int typeFinancementId) {
        this.typeFinancementId = typeFinancementId;
    }

    public String getTypeVehiculeId() {
        return typeVehiculeId;
    }

    public void setTypeVehiculeId(String typeVehiculeId) {
        this.typeVehiculeId = typeVehiculeId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getXmlTarificationDateFermeture() {
        return xmlTarificationDateFermeture;
    }

    public void setXmlTarificationDateFermeture(String xmlTarificationDateFermeture) {
        this.xmlTarificationDateFermeture = xmlTarificationDateFermeture;
    }

    public String getXmlTarificationDateOuverture() {
        return xmlTarificationDateOuverture;
    }

    public void setXmlTarificationDateOuverture(String xmlTarificationDateOuverture) {
        this.xmlTarificationDateOuverture = xmlTarificationDateOuverture;
    }

    public int getXmlTarificationId() {
        return xmlTarificationId;
    }

    public void setXmlTarificationId(int xmlTarificationId) {
        this.xmlTarificationId = xmlTarificationId;
    }

    public String getXmlTarificationLibelle() {
        return xmlTarificationLibelle;
    }

    public void setXmlTarificationLibelle(String xmlTarificationLibelle) {
        this.xmlTarificationLibelle = xmlTarificationLibelle;
    }

    /**
     * 0 means the key was absent, was not an integer, or was really 0.
     */
    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

	public ArrayList<LnkProduitTarificationsReport> getLnkProduitTarificationsReportList() {
		return lnkProduitTarificationsReportList;
	}

	public void setLnkProduitTarificationsReportList(ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReportList) {
		this.lnkProduitTarificationsReportList = lnkProduitTarificationsReportList;
	}

	public ArrayList<MarqueTarification> getMarqueTarificationArray() {
		return marqueTarificationArray;
	}

	public void setMarqueTarificationArray(ArrayList<MarqueTarification> marqueTarificationArray) {
		this.marqueTarificationArray = marqueTarificationArray;
	}

    public String getXmlTarificationDateFinCommercialisation() {
        return xmlTarificationDateFinCommercialisation;
    }

    public void setXmlTarificationDateFinCommercialisation(String xmlTarificationDateFinCommercialisation) {
        this.xmlTarificationDateFinCommercialisation = xmlTarificationDateFinCommercialisation;
    }

    public int getNombreMoisOffert() {
        return nombreMoisOffert;
    }

    public void setNombreMoisOffert(int nombreMoisOffert) {
        this.nombreMoisOffert = nombreMoisOffert;
    }

    public int getNombreAssurancesOffert() {
        return nombreAssurancesOffert;
    }

    public void setNombreAssurancesOffert(int nombreAssurancesOffert) {
        this.nombreAssurancesOffert = nombreAssurancesOffert;
    }

    /**
     * The return type is written as a fully qualified class name, although the field shares the
     * simple name.
     */
    public com.android.orca.cgifinance.model.RefNatureBareme getRefNatureBareme() {
        return RefNatureBareme;
    }

    public void setRefNatureBareme(com.android.orca.cgifinance.model.RefNatureBareme refNatureBareme) {
        RefNatureBareme = refNatureBareme;
    }

    /**
     * There is no matching setter; the value is "A" or the NiveauPrixParDefaut string from the
     * JSON.
     */
    public String getNiveauPrixParDefaut() {
        return niveauPrixParDefaut;
    }

}
