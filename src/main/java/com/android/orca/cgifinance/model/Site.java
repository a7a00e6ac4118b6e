/*
 * Holds one site record: many string fields, an int id, and lists of LnkMarqueSites,
 * LnkMarcheSites and User children. The JSONObject constructor fills these, reading each key only
 * when present and handing each nested array element to the child type's own JSONObject
 * constructor. Fields also carry Gson @SerializedName keys that match the keys the constructor
 * reads, except for six fields left unannotated. After construction every getter returns its field
 * as stored and every setter overwrites it, with lists shared by reference. Java serialization
 * writes every field except the transient lnkMarqueSitesList.
 */
package com.android.orca.cgifinance.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site implements Serializable {

    /**
     * Pinning the stream version stops the JVM from computing one from the class shape, so adding
     * or removing fields does not by itself make earlier serialized Site objects unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * siteId is the only int field, and its getInt read below has its own catch, so a bad value
     * leaves it at 0 without stopping the parse.
     */
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("CategorieAssuranceId")
    private String categorieAssuranceId;
    @SerializedName("CategorieSiteId")
    private String categorieSiteId;
    @SerializedName("SegmentSiteId")
    private String segmentSiteId;
    @SerializedName("SiteRaison")
    private String siteRaison;
    @SerializedName("NumCin")
    private String numCin;
    @SerializedName("SiteIdClient")
    private String siteIdClient;
    @SerializedName("SiteNomCommercial")
    private String siteNomCommercial;
    @SerializedName("SiteAdresse1")
    private String siteAdresse1;
    @SerializedName("SiteAdresse2")
    private String siteAdresse2;
    @SerializedName("SiteAdresse3")
    private String siteAdresse3;
    @SerializedName("SiteCp")
    private String siteCp;
    @SerializedName("SiteTel")
    private String siteTel;
    @SerializedName("SiteTelFaxe")
    private String siteTelFaxe;
    @SerializedName("SiteVille")
    private String siteVille;
    @SerializedName("SiteSiren")
    private String siteSiren;
    @SerializedName("SiteOrias")
    private String siteOrias;
    @SerializedName("SiteDirigeantPrenom")
    private String siteDirigeantPrenom;
    @SerializedName("SiteDirigeantNom")
    private String siteDirigeantNom;
    @SerializedName("SiteDirigeantMail")
    private String siteDirigeantMail;
    @SerializedName("SiteDirigeantTel")
    private String siteDirigeantTel;
    @SerializedName("SiteDirigeantPortable")
    private String siteDirigeantPortable;
    @SerializedName("SiteRespTechPrenom")
    private String siteRespTechPrenom;
    @SerializedName("SiteRespTechNom")
    private String siteRespTechNom;
    @SerializedName("SiteRespTechMail")
    private String siteRespTechMail;
    @SerializedName("SiteRespTechTel")
    private String siteRespTechTel;
    @SerializedName("SiteRespTechPortable")
    private String siteRespTechPortable;
    @SerializedName("SiteMail")
    private String siteMail;
    @SerializedName("SiteAdresseWeb")
    private String siteAdresseWeb;
    @SerializedName("SiteLogo")
    private String siteLogo;
    /**
     * transient keeps this list out of Java serialization and out of Gson's default field mapping,
     * so a Site restored either way has it null even though the JSON constructor fills it.
     */
    @SerializedName("LnkMarqueSites")
    private transient ArrayList<LnkMarqueSites> lnkMarqueSitesList;
    /**
     * Not transient, so a Site holding a non-empty list serializes only if LnkMarcheSites is
     * itself Serializable; otherwise writeObject throws NotSerializableException.
     */
    @SerializedName("LnkMarcheSites")
    private ArrayList<LnkMarcheSites> lnkMarcheSitesList;
    @SerializedName("IdRefVille")
    private String idRefVille;
    @SerializedName("IdQualiteSociete")
    private String idQualiteSociete;
    @SerializedName("IdFiscal")
    private String idFiscal;
    @SerializedName("IdQualiteRattachement")
    private String idQualiteRattachement;

    private String siteRespMarkeNom;
    private String siteRespMarkePrenom;
    private String siteRespMarkeTel;
    private String siteRespMarkePortable;
    private String siteRespMarkeMail;
    private String isSuperApporteur;

    /**
     * Same serialization rule as the market list: every User in it is written with the Site.
     */
    @SerializedName("TblUsers")
    private ArrayList<User> listUser;

    /**
     * An absent key leaves its field null or 0. Most reads share the outer try, so the first
     * JSONException ends parsing: every later key is left unset and the partly filled Site is
     * still returned. For example, a failure on IdFiscal leaves every key from
     * IdQualiteRattachement through TblUsers unread. The LnkMarcheSites and SiteId reads have
     * their own catches and do not end the parse.
     */
    public Site(JSONObject object) {

        try {
            if (object.has("CategorieAssuranceId"))
                categorieAssuranceId = object.getString("CategorieAssuranceId");

            if (object.has("CategorieSiteId"))
                categorieSiteId = object.getString("CategorieSiteId");

            if (object.has("IdFiscal"))
                idFiscal = object.getString("IdFiscal");

            if (object.has("IdQualiteRattachement"))
                idQualiteRattachement = object.getString("IdQualiteRattachement");

            if (object.has("IdQualiteSociete"))
                idQualiteSociete = object.getString("IdQualiteSociete");

            if (object.has("IdRefVille"))
                idRefVille = object.getString("IdRefVille");

            if (object.has("IsSuperApporteur"))
                isSuperApporteur = object.getString("IsSuperApporteur");

            // The list is created only after getJSONArray succeeds. If the value is not an array,
            // the key is skipped, the list stays null and parsing moves on to the next keys.
            if(object.optJSONArray("LnkMarqueSites") != null) {
                JSONArray lnkMarqueJSonArray = object.getJSONArray("LnkMarqueSites");
                lnkMarqueSitesList = new ArrayList<>();
                for (int i = 0; i < lnkMarqueJSonArray.length(); i++) {
                    // Elements that are not objects are skipped rather than failing, so [{...}, 5,
                    // {...}] gives a list of two.
                    if (lnkMarqueJSonArray.get(i) instanceof JSONObject) {
                        LnkMarqueSites lnkMarqueSites = new LnkMarqueSites(lnkMarqueJSonArray.getJSONObject(i));
                        lnkMarqueSitesList.add(lnkMarqueSites);
                    }
                }
            }

            // Unlike the LnkMarqueSites block above, any exception in this block is swallowed
            // locally and parsing continues with NumCin.
            if (object.has("LnkMarcheSites")) {
                try {
                    // If the value is not an array this throws before the list exists, leaving
                    // lnkMarcheSitesList null.
                    JSONArray lnkMarcheJSonArray = object.getJSONArray("LnkMarcheSites");
                    lnkMarcheSitesList = new ArrayList<>();
                    for (int i = 0; i < lnkMarcheJSonArray.length(); i++) {

                        // There is no type check here: a non-object element throws, the rest of
                        // the array is dropped, and the list keeps the entries built before it, so
                        // [{...}, "x", {...}] gives one entry.
                        LnkMarcheSites lnkMarcheSites = new LnkMarcheSites(lnkMarcheJSonArray.getJSONObject(i));
                        lnkMarcheSitesList.add(lnkMarcheSites);
                    }
                } catch (Exception e) {
                }
            }

            if (object.has("NumCin"))
                numCin = object.getString("NumCin");

            if (object.has("SegmentSiteId"))
                segmentSiteId = object.getString("SegmentSiteId");

            if (object.has("SiteAdresse1"))
                siteAdresse1 = object.getString("SiteAdresse1");

            if (object.has("SiteAdresse2"))
                siteAdresse2 = object.getString("SiteAdresse2");

            if (object.has("SiteAdresse3"))
                siteAdresse3 = object.getString("SiteAdresse3");

            if (object.has("SiteAdresseWeb"))
                siteAdresseWeb = object.getString("SiteAdresseWeb");

            if (object.has("SiteCp"))
                siteCp = object.getString("SiteCp");

            if (object.has("SiteDirigeantMail"))
                siteDirigeantMail = object.getString("SiteDirigeantMail");

            if (object.has("SiteDirigeantNom"))
                siteDirigeantNom = object.getString("SiteDirigeantNom");

            if (object.has("SiteDirigeantPortable"))
                siteDirigeantPortable = object.getString("SiteDirigeantPortable");

            if (object.has("SiteDirigeantPrenom"))
                siteDirigeantPrenom = object.getString("SiteDirigeantPrenom");

            if (object.has("SiteDirigeantTel"))
                siteDirigeantTel = object.getString("SiteDirigeantTel");

            // A value getInt cannot convert, such as "abc", is swallowed here, so parsing still
            // goes on to SiteIdClient.
            try {
                if (object.has("SiteId"))
                    siteId = object.getInt("SiteId");
            } catch (Exception e) {
            }

            if (object.has("SiteIdClient"))
                siteIdClient = object.getString("SiteIdClient");

            if (object.has("SiteLogo"))
                siteLogo = object.getString("SiteLogo");

            if (object.has("SiteMail"))
                siteMail = object.getString("SiteMail");

            if (object.has("SiteNomCommercial"))
                siteNomCommercial = object.getString("SiteNomCommercial");

            if (object.has("SiteOrias"))
                siteOrias = object.getString("SiteOrias");

            if (object.has("SiteRaison"))
                siteRaison = object.getString("SiteRaison");

            // These five keys fill the fields that have no @SerializedName, using the capitalised
            // key form.
            if (object.has("SiteRespMarkeMail"))
                siteRespMarkeMail = object.getString("SiteRespMarkeMail");

            if (object.has("SiteRespMarkeNom"))
                siteRespMarkeNom = object.getString("SiteRespMarkeNom");

            if (object.has("SiteRespMarkePortable"))
                siteRespMarkePortable = object.getString("SiteRespMarkePortable");

            if (object.has("SiteRespMarkePrenom"))
                siteRespMarkePrenom = object.getString("SiteRespMarkePrenom");

            if (object.has("SiteRespMarkeTel"))
                siteRespMarkeTel = object.getString("SiteRespMarkeTel");

            if (object.has("SiteRespTechMail"))
                siteRespTechMail = object.getString("SiteRespTechMail");

            if (object.has("SiteRespTechNom"))
                siteRespTechNom = object.getString("SiteRespTechNom");

            if (object.has("SiteRespTechPortable"))
                siteRespTechPortable = object.getString("SiteRespTechPortable");

            if (object.has("SiteRespTechPrenom"))
                siteRespTechPrenom = object.getString("SiteRespTechPrenom");

            if (object.has("SiteRespTechTel"))
                siteRespTechTel = object.getString("SiteRespTechTel");

            if (object.has("SiteSiren"))
                siteSiren = object.getString("SiteSiren");

            if (object.has("SiteTel"))
                siteTel = object.getString("SiteTel");

            if (object.has("SiteTelFaxe"))
                siteTelFaxe = object.getString("SiteTelFaxe");

            if (object.has("SiteVille"))
                siteVille = object.getString("SiteVille");

            // TblUsers is the last key read, so a failure inside this block loses only users, not
            // other fields.
            if(object.has("TblUsers")) {
                // The list is created before getJSONArray, so a TblUsers value that is not an
                // array leaves an empty list rather than null, and the JSONException goes to the
                // outer catch.
                listUser = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("TblUsers");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws out of the loop: users added before it stay in
                    // listUser, and later ones are dropped.
                    User user = new User(jsonArray.getJSONObject(i), true);
                    listUser.add(user);
                }
            }

        } catch (JSONException e) {
            // Only the stack trace is printed, so callers can tell a truncated parse only by
            // fields left null or 0.
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this Site; it is null when
     * TblUsers was absent.
     */
    public ArrayList<User> getListUser() {
        return listUser;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes show through
     * getListUser.
     */
    public void setListUser(ArrayList<User> listUser) {
        this.listUser = listUser;
    }

    /**
     * Null when the key was absent or not an array; may hold fewer entries than the JSON array if
     * an element failed.
     */
    public ArrayList<LnkMarcheSites> getLnkMarcheSitesList() {
        return lnkMarcheSitesList;
    }

    public void setLnkMarcheSitesList(ArrayList<LnkMarcheSites> lnkMarcheSitesList) {
        this.lnkMarcheSitesList = lnkMarcheSitesList;
    }

    public String getCategorieAssuranceId() {
        return categorieAssuranceId;
    }

    public void setCategorieAssuranceId(String categorieAssuranceId) {
        this.categorieAssuranceId = categorieAssuranceId;
    }

    public String getCategorieSiteId() {
        return categorieSiteId;
    }

    public void setCategorieSiteId(String categorieSiteId) {
        this.categorieSiteId = categorieSiteId;
    }

    public String getIdFiscal() {
        return idFiscal;
    }

    public void setIdFiscal(String idFiscal) {
        this.idFiscal = idFiscal;
    }

    public String getIdQualiteRattachement() {
        return idQualiteRattachement;
    }

    public void setIdQualiteRattachement(String idQualiteRattachement) {
        this.idQualiteRattachement = idQualiteRattachement;
    }

    public String getIdQualiteSociete() {
        return idQualiteSociete;
    }

    public void setIdQualiteSociete(String idQualiteSociete) {
        this.idQualiteSociete = idQualiteSociete;
    }

    public String getIdRefVille() {
        return idRefVille;
    }

    public void setIdRefVille(String idRefVille) {
        this.idRefVille = idRefVille;
    }

    /**
     * Kept as the raw string read from IsSuperApporteur; no conversion to a boolean happens here.
     */
    public String getIsSuperApporteur() {
        return isSuperApporteur;
    }

    public void setIsSuperApporteur(String isSuperApporteur) {
        this.isSuperApporteur = isSuperApporteur;
    }

    /**
     * Returns null for a Site restored by Java deserialization, since the field is transient, and
     * for one whose JSON had no array under LnkMarqueSites.
     */
    public ArrayList<LnkMarqueSites> getLnkMarqueSites() {
        return lnkMarqueSitesList;
    }

    /**
     * A list set here is not written when the Site is serialized.
     */
    public void setLnkMarqueSites(ArrayList<LnkMarqueSites> lnkMarqueSitesList) {
        this.lnkMarqueSitesList = lnkMarqueSitesList;
    }

    public String getNumCin() {
        return numCin;
    }

    public void setNumCin(String numCin) {
        this.numCin = numCin;
    }

    public String getSegmentSiteId() {
        return segmentSiteId;
    }

    public void setSegmentSiteId(String segmentSiteId) {
        this.segmentSiteId = segmentSiteId;
    }

    public String getSiteAdresse1() {
        return siteAdresse1;
    }

    public void setSiteAdresse1(String siteAdresse1) {
        this.siteAdresse1 = siteAdresse1;
    }

    public String getSiteAdresse2() {
        return siteAdresse2;
    }

    public void setSiteAdresse2(String siteAdresse2) {
        this.siteAdresse2 = siteAdresse2;
    }

    public String getSiteAdresse3() {
        return siteAdresse3;
    }

    public void setSiteAdresse3(String siteAdresse3) {
        this.siteAdresse3 = siteAdresse3;
    }

    public String getSiteAdresseWeb() {
        return siteAdresseWeb;
    }

    public void setSiteAdresseWeb(String siteAdresseWeb) {
        this.siteAdresseWeb = siteAdresseWeb;
    }

    public String getSiteCp() {
        return siteCp;
    }

    public void setSiteCp(String siteCp) {
        this.siteCp = siteCp;
    }

    public String getSiteDirigeantMail() {
        return siteDirigeantMail;
    }

    public void setSiteDirigeantMail(String siteDirigeantMail) {
        this.siteDirigeantMail = siteDirigeantMail;
    }

    public String getSiteDirigeantNom() {
        return siteDirigeantNom;
    }

    public void setSiteDirigeantNom(String siteDirigeantNom) {
        this.siteDirigeantNom = siteDirigeantNom;
    }

    public String getSiteDirigeantPortable() {
        return siteDirigeantPortable;
    }

    public void setSiteDirigeantPortable(String siteDirigeantPortable) {
        this.siteDirigeantPortable = siteDirigeantPortable;
    }

    public String getSiteDirigeantPrenom() {
        return siteDirigeantPrenom;
    }

    public void setSiteDirigeantPrenom(String siteDirigeantPrenom) {
        this.siteDirigeantPrenom = siteDirigeantPrenom;
    }

    public String getSiteDirigeantTel() {
        return siteDirigeantTel;
    }

    public void setSiteDirigeantTel(String siteDirigeantTel) {
        this.siteDirigeantTel = siteDirigeantTel;
    }

    /**
     * Returns 0 both when SiteId was absent and when it failed to convert, so 0 cannot tell those
     * cases from a real id of 0.
     */
    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteIdClient() {
        return siteIdClient;
    }

    public void setSiteIdClient(String siteIdClient) {
        this.siteIdClient = siteIdClient;
    }

    public String getSiteLogo() {
        return siteLogo;
    }

    public void setSiteLogo(String siteLogo) {
        this.siteLogo = siteLogo;
    }

    public String getSiteMail() {
        return siteMail;
    }

    public void setSiteMail(String siteMail) {
        this.siteMail = siteMail;
    }

    public String getSiteNomCommercial() {
        return siteNomCommercial;
    }

    public void setSiteNomCommercial(String siteNomCommercial) {
        this.siteNomCommercial = siteNomCommercial;
    }

    public String getSiteOrias() {
        return siteOrias;
    }

    public void setSiteOrias(String siteOrias) {
        this.siteOrias = siteOrias;
    }

    public String getSiteRaison() {
        return siteRaison;
    }

    public void setSiteRaison(String siteRaison) {
        this.siteRaison = siteRaison;
    }

    public String getSiteRespMarkeMail() {
        return siteRespMarkeMail;
    }

    public void setSiteRespMarkeMail(String siteRespMarkeMail) {
        this.siteRespMarkeMail = siteRespMarkeMail;
    }

    public String getSiteRespMarkeNom() {
        return siteRespMarkeNom;
    }

    public void setSiteRespMarkeNom(String siteRespMarkeNom) {
        this.siteRespMarkeNom = siteRespMarkeNom;
    }

    public String getSiteRespMarkePortable() {
        return siteRespMarkePortable;
    }

    public void setSiteRespMarkePortable(String siteRespMarkePortable) {
        this.siteRespMarkePortable = siteRespMarkePortable;
    }

    public String getSiteRespMarkePrenom() {
        return siteRespMarkePrenom;
    }

    public void setSiteRespMarkePrenom(String siteRespMarkePrenom) {
        this.siteRespMarkePrenom = siteRespMarkePrenom;
    }

    public String getSiteRespMarkeTel() {
        return siteRespMarkeTel;
    }

    public void setSiteRespMarkeTel(String siteRespMarkeTel) {
        this.siteRespMarkeTel = siteRespMarkeTel;
    }

    public String getSiteRespTechMail() {
        return siteRespTechMail;
    }

    public void setSiteRespTechMail(String siteRespTechMail) {
        this.siteRespTechMail = siteRespTechMail;
    }

    public String getSiteRespTechNom() {
        return siteRespTechNom;
    }

    public void setSiteRespTechNom(String siteRespTechNom) {
        this.siteRespTechNom = siteRespTechNom;
    }

    public String getSiteRespTechPortable() {
        return siteRespTechPortable;
    }

    public void setSiteRespTechPortable(String siteRespTechPortable) {
        this.siteRespTechPortable = siteRespTechPortable;
    }

    public String getSiteRespTechPrenom() {
        return siteRespTechPrenom;
    }

    public void setSiteRespTechPrenom(String siteRespTechPrenom) {
        this.siteRespTechPrenom = siteRespTechPrenom;
    }

    public String getSiteRespTechTel() {
        return siteRespTechTel;
    }

    public void setSiteRespTechTel(String siteRespTechTel) {
        this.siteRespTechTel = siteRespTechTel;
    }

    public String getSiteSiren() {
        return siteSiren;
    }

    public void setSiteSiren(String siteSiren) {
        this.siteSiren = siteSiren;
    }

    public String getSiteTel() {
        return siteTel;
    }

    public void setSiteTel(String siteTel) {
        this.siteTel = siteTel;
    }

    public String getSiteTelFaxe() {
        return siteTelFaxe;
    }

    public void setSiteTelFaxe(String siteTelFaxe) {
        this.siteTelFaxe = siteTelFaxe;
    }

    public String getSiteVille() {
        return siteVille;
    }

    public void setSiteVille(String siteVille) {
        this.siteVille = siteVille;
    }
}
