/*
 * Builds a user record from server JSON in four ways and exposes each field through plain getters
 * and setters. The JSON constructors check each key with has() before reading it, so an absent key
 * leaves the Java default (null, 0 or false). A JSONException from any read is caught and printed,
 * which leaves every field after it unset. The one-argument constructor expects most user data
 * nested under the key "0", plus a few top-level keys. The int overload reads the same fields from
 * a flat object, while the boolean overload and the Vendeures copy fill only the id, login, name
 * and password fields.
 */
package com.android.orca.cgifinance.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    @SerializedName("CreatedAt")
    private String createdAt;
    @SerializedName("deletedAt")
    private String deletedAt;
    @SerializedName("FonctId")
    private int fonctId;
    @SerializedName("FonctionId")
    private int fonctionId;
    /**
     * Being transient keeps this list out of Java serialization and, through Gson's default
     * exclusion of transient fields, out of Gson output as well, so a deserialized copy of a User
     * has it null.
     */
    @SerializedName("LnkUserMarques")
    private transient ArrayList<LnkUserMarques> lnkUserMarquesList;
    /**
     * Transient like the list above, so it is null after Java or Gson deserialization even if the
     * constructor set it.
     */
    @SerializedName("RefFonction")
    private transient RefFonction refFonction;
    @SerializedName("SiteId")
    private String siteId;
    /**
     * Not transient, so whatever Site instance is held here must itself be Serializable, or
     * writing this User through Java serialization throws.
     */
    @SerializedName("TblSite")
    private Site tblSite;
    @SerializedName("UpdatedAt")
    private String updatedAt;
    @SerializedName("UserActif")
    private boolean userActif;
    @SerializedName("UserApr")
    private String userApr;
    @SerializedName("UserDns")
    private String userDns;
    @SerializedName("UserId")
    private int userId;
    @SerializedName("UserLogin")
    private String userLogin;
    @SerializedName("UserMail")
    private String userMail;
    @SerializedName("UserNom")
    private String userNom;
    @SerializedName("UserNotifie")
    private int userNotifie;
    @SerializedName("UserPrenom")
    private String userPrenom;
    @SerializedName("UserPw")
    private String userPw;
    @SerializedName("UserTel")
    private String userTel;
    @SerializedName("XmlGroupeSliderId")
    private int xmlGroupeSliderId;

    @SerializedName("user_pays")
    private String mUserPays;

    private ArrayList<Integer> mUserSocieteGestion;

    @SerializedName("user_rs_id")
    private int userRsId;

    /**
     * A fixed id keeps stored serialized users readable after class changes; changing the value
     * makes previously written User objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public User(JSONObject object) {
        try {
            // If "0" is missing, all nested fields keep their defaults, but the top-level keys
            // further down are still read.
            if(object.has("0")) {
                JSONObject jsonObject = object.getJSONObject("0");
                if(jsonObject.has("CreatedAt")) {
                    createdAt = jsonObject.getString("CreatedAt");
                }
                if(jsonObject.has("DeletedAt")) {
                    deletedAt = jsonObject.getString("DeletedAt");
                }
                //FonctId
                try {
                    // This read has its own catch, so a FonctId value that getInt cannot convert,
                    // such as non-numeric text, leaves fonctId at 0 without stopping the rest of
                    // the parsing.
                    if(jsonObject.has("FonctId")) {
                        fonctId = jsonObject.getInt("FonctId");
                    }
                } catch (Exception e) {

                }
                if(jsonObject.has("FonctionId")) {
                    // optInt returns 0 instead of throwing when the value is not numeric, so this
                    // step can never abort the constructor.
                    fonctionId = jsonObject.optInt("FonctionId");
                }


                if(jsonObject.has("RefFonction")) {
                    // getJSONObject throws when the value is not an object, for example JSON null,
                    // and that aborts every later field, SiteId onward, as well as the top-level
                    // keys.
                    refFonction = new RefFonction(jsonObject.getJSONObject("RefFonction"));
                }
                if(jsonObject.has("SiteId")) {
                    siteId = jsonObject.getString("SiteId");
                }
                if(jsonObject.has("TblSite")) {
                    tblSite = new Site(jsonObject.getJSONObject("TblSite"));
                }
                if(jsonObject.has("UpdatedAt")) {
                    updatedAt = jsonObject.getString("UpdatedAt");
                }
                if(jsonObject.has("UserActif")) {
                    userActif = jsonObject.getBoolean("UserActif");
                }
                if(jsonObject.has("UserApr")) {
                    userApr = jsonObject.getString("UserApr");
                }
                if(jsonObject.has("UserDns")) {
                    userDns = jsonObject.getString("UserDns");
                }
                if(jsonObject.has("UserId")) {
                    userId = jsonObject.getInt("UserId");
                }
                if(jsonObject.has("UserLogin")) {
                    userLogin = jsonObject.getString("UserLogin");
                }
                if(jsonObject.has("UserMail")) {
                    userMail = jsonObject.getString("UserMail");
                }
                if(jsonObject.has("UserNom")) {
                    userNom = jsonObject.getString("UserNom");
                }
                if(jsonObject.has("UserNotifie")) {
                    userNotifie = jsonObject.getInt("UserNotifie");
                }
                if(jsonObject.has("UserPrenom")) {
                    userPrenom = jsonObject.getString("UserPrenom");
                }
                if(jsonObject.has("UserPw")) {
                    userPw = jsonObject.getString("UserPw");
                }
                if(jsonObject.has("UserTel")) {
                    userTel = jsonObject.getString("UserTel");
                }
                // The instanceof check takes only a value stored as an Integer, so a string "12"
                // or JSON null leaves 0 and never throws here.
                if(jsonObject.has("XmlGroupeSliderId") && jsonObject.get("XmlGroupeSliderId") instanceof Integer) {
                    xmlGroupeSliderId = jsonObject.getInt("XmlGroupeSliderId");
                }
                // The list stays null when the key is absent, and an empty array gives an empty
                // list; a failure on one element leaves the list holding only the elements added
                // before it.
                if(jsonObject.has("LnkUserMarques")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("LnkUserMarques");
                    lnkUserMarquesList = new ArrayList<>();
                    for(int i=0; i<jsonArray.length(); i++) {
                        LnkUserMarques lnkUserMarques = new LnkUserMarques(jsonArray.getJSONObject(i));
                        lnkUserMarquesList.add(lnkUserMarques);
                    }

                }
               }
            // These top-level keys are skipped when anything inside the "0" block threw, because
            // the outer catch ends the whole constructor.
            if(object.has("user_pays")) {
                mUserPays = object.getString("user_pays");
            }
            //user_societe_gestion
            try {
                // The JSONArray guard plus the inner catch mean a bad element only ends this loop:
                // [3, "x", 5] yields [3], and user_rs_id is still read afterwards.
                if(object.has("user_societe_gestion") && object.get("user_societe_gestion") instanceof JSONArray) {
                    JSONArray userSocieteGestionArray = object.getJSONArray("user_societe_gestion");
                    mUserSocieteGestion = new ArrayList<>();
                    for(int i=0; i<userSocieteGestionArray.length(); i++) {
                        mUserSocieteGestion.add(userSocieteGestionArray.getInt(i));
                    }
                }
            } catch (Exception e) {

            }
            if(object.has("user_rs_id")) {
                userRsId = object.getInt("user_rs_id");
            }

        } catch (JSONException e) {
            // The object is still returned, partly filled, and callers get no signal that parsing
            // stopped early.
            e.printStackTrace();
        }
    }


    /**
     * The int parameter only selects this overload and its value is never read; all fields come
     * straight from the given flat object, and user_pays, user_societe_gestion and user_rs_id are
     * not read at all.
     */
    public User(JSONObject jsonObject, int option) {
        try {

            if(jsonObject.has("CreatedAt")) {
                createdAt = jsonObject.getString("CreatedAt");
            }
            if(jsonObject.has("DeletedAt")) {
                deletedAt = jsonObject.getString("DeletedAt");
            }
            //FonctId
            try {
                if(jsonObject.has("FonctId")) {
                    fonctId = jsonObject.getInt("FonctId");
                }
            } catch (Exception e) {

            }
            if(jsonObject.has("FonctionId")) {
                fonctionId = jsonObject.optInt("FonctionId");
            }


            if(jsonObject.has("RefFonction")) {
                refFonction = new RefFonction(jsonObject.getJSONObject("RefFonction"));
            }
            if(jsonObject.has("SiteId")) {
                siteId = jsonObject.getString("SiteId");
            }
            if(jsonObject.has("TblSite")) {
                tblSite = new Site(jsonObject.getJSONObject("TblSite"));
            }
            if(jsonObject.has("UpdatedAt")) {
                updatedAt = jsonObject.getString("UpdatedAt");
            }
            if(jsonObject.has("UserActif")) {
                userActif = jsonObject.getBoolean("UserActif");
            }
            if(jsonObject.has("UserApr")) {
                userApr = jsonObject.getString("UserApr");
            }
            if(jsonObject.has("UserDns")) {
                userDns = jsonObject.getString("UserDns");
            }
            if(jsonObject.has("UserId")) {
                userId = jsonObject.getInt("UserId");
            }
            if(jsonObject.has("UserLogin")) {
                userLogin = jsonObject.getString("UserLogin");
            }
            if(jsonObject.has("UserMail")) {
                userMail = jsonObject.getString("UserMail");
            }
            if(jsonObject.has("UserNom")) {
                userNom = jsonObject.getString("UserNom");
            }
            if(jsonObject.has("UserNotifie")) {
                userNotifie = jsonObject.getInt("UserNotifie");
            }
            if(jsonObject.has("UserPrenom")) {
                userPrenom = jsonObject.getString("UserPrenom");
            }
            if(jsonObject.has("UserPw")) {
                userPw = jsonObject.getString("UserPw");
            }
            if(jsonObject.has("UserTel")) {
                userTel = jsonObject.getString("UserTel");
            }
            // There is no type check here, unlike the nested-object constructor: getInt coerces a
            // numeric string such as "12" to 12, but a non-numeric value throws and skips the
            // LnkUserMarques parsing that follows.
            if(jsonObject.has("XmlGroupeSliderId")) {
                xmlGroupeSliderId = jsonObject.getInt("XmlGroupeSliderId");
            }
            if(jsonObject.has("LnkUserMarques")) {
                JSONArray jsonArray = jsonObject.getJSONArray("LnkUserMarques");
                lnkUserMarquesList = new ArrayList<>();
                for(int i=0; i<jsonArray.length(); i++) {
                    LnkUserMarques lnkUserMarques = new LnkUserMarques(jsonArray.getJSONObject(i));
                    lnkUserMarquesList.add(lnkUserMarques);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean parameter is not read; only these five keys are taken, and every other field
     * keeps its default.
     */
    public User(JSONObject jsonObject, boolean isForVendeur) {
        try {
            if(jsonObject.has("UserId")) {
                userId = jsonObject.getInt("UserId");
            }
            if(jsonObject.has("UserLogin")) {
                userLogin = jsonObject.getString("UserLogin");
            }
            if(jsonObject.has("UserNom")) {
                userNom = jsonObject.getString("UserNom");
            }
            if(jsonObject.has("UserPrenom")) {
                userPrenom = jsonObject.getString("UserPrenom");
            }
            if(jsonObject.has("UserPw")) {
                userPw = jsonObject.getString("UserPw");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the same five fields the boolean overload reads, with the password taken from
     * getUserMdp; a null vendeures throws NullPointerException on the first call.
     */
    public User(Vendeures vendeures) {
        userId = vendeures.getUserId();
        userLogin = vendeures.getUserLogin();
        userNom = vendeures.getUserNom();
        userPrenom = vendeures.getUserPrenom();
        userPw = vendeures.getUserMdp();
    }

    /**
     * Set only by the one-argument constructor or the setter, so it is 0 for users built any other
     * way.
     */
    public int getUserRsId() {
        return userRsId;
    }

    public void setUserRsId(int userRsId) {
        this.userRsId = userRsId;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The createdAt
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The deletedAt
     */
    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * @param deletedAt The deletedAt
     */
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * @return The fonctId
     */
    public int getFonctId() {
        return fonctId;
    }

    /**
     * @param fonctId The FonctId
     */
    public void setFonctId(int fonctId) {
        this.fonctId = fonctId;
    }

    /**
     * @return The fonctionId
     */
    public int getFonctionId() {
        return fonctionId;
    }

    /**
     * @param fonctionId The FonctionId
     */
    public void setFonctionId(int fonctionId) {
        this.fonctionId = fonctionId;
    }

    /**
     * @return The lnkUserMarques
     */
    public ArrayList<LnkUserMarques> getLnkUserMarques() {
        // Returns the stored list itself, so changes made by the caller show up in this User; it
        // is null when the key was absent or after deserialization.
        return lnkUserMarquesList;
    }

    /**
     * @param lnkUserMarquesList The lnkUserMarques
     */
    public void setLnkUserMarques(ArrayList<LnkUserMarques> lnkUserMarquesList) {
        // Stores the caller's list reference as is, without copying it.
        this.lnkUserMarquesList = lnkUserMarquesList;
    }

    /**
     * @return The refFonction
     */
    public RefFonction getRefFonction() {
        return refFonction;
    }

    /**
     * @param refFonction The RefFonction
     */
    public void setRefFonction(RefFonction refFonction) {
        this.refFonction = refFonction;
    }

    /**
     * @return The siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId The SiteId
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * @return The tblSite
     */
    public Site getTblSite() {
        return tblSite;
    }

    /**
     * @param tblSite The TblSite
     */
    public void setTblSite(Site tblSite) {
        this.tblSite = tblSite;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The UpdatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @return The userActif
     */
    public boolean getUserActif() {
        return userActif;
    }

    /**
     * @param userActif The UserActif
     */
    public void setUserActif(boolean userActif) {
        this.userActif = userActif;
    }

    /**
     * @return The userApr
     */
    public String getUserApr() {
        return userApr;
    }

    /**
     * @param userApr The UserApr
     */
    public void setUserApr(String userApr) {
        this.userApr = userApr;
    }

    /**
     * @return The userDns
     */
    public String getUserDns() {
        return userDns;
    }

    /**
     * @param userDns The UserDns
     */
    public void setUserDns(String userDns) {
        this.userDns = userDns;
    }

    /**
     * @return The userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId The UserId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return The userLogin
     */
    public String getUserLogin() {
        return userLogin;
    }

    /**
     * @param userLogin The UserLogin
     */
    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * @return The userMail
     */
    public String getUserMail() {
        return userMail;
    }

    /**
     * @param userMail The UserMail
     */
    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    /**
     * @return The userNom
     */
    public String getUserNom() {
        return userNom;
    }

    /**
     * @param userNom The UserNom
     */
    public void setUserNom(String userNom) {
        this.userNom = userNom;
    }

    /**
     * @return The userNotifie
     */
    public int getUserNotifie() {
        return userNotifie;
    }

    /**
     * @param userNotifie The UserNotifie
     */
    public void setUserNotifie(int userNotifie) {
        this.userNotifie = userNotifie;
    }

    /**
     * @return The userPrenom
     */
    public String getUserPrenom() {
        return userPrenom;
    }

    /**
     * @param userPrenom The UserPrenom
     */
    public void setUserPrenom(String userPrenom) {
        this.userPrenom = userPrenom;
    }

    /**
     * @return The userPw
     */
    public String getUserPw() {
        return userPw;
    }

    /**
     * @param userPw The UserPw
     */
    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }

    /**
     * @return The userTel
     */
    public String getUserTel() {
        return userTel;
    }

    /**
     * @param userTel The UserTel
     */
    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    /**
     * @return The xmlGroupeSliderId
     */
    public int getXmlGroupeSliderId() {
        return xmlGroupeSliderId;
    }

    /**
     * @param xmlGroupeSliderId The XmlGroupeSliderId
     */
    public void setXmlGroupeSliderId(int xmlGroupeSliderId) {
        this.xmlGroupeSliderId = xmlGroupeSliderId;
    }

}
