/*
 * Builds a serializable snapshot of one simulation record from a JSON object and exposes it
 * through plain accessors. The constructor copies each key only when it is present, mostly as raw
 * strings, and turns nested objects and arrays into the model types from the same package. A
 * failure inside one of the guarded blocks is swallowed for that field alone. Any other
 * JSONException stops the constructor and leaves every later field at its Java default. The
 * Context passed in is kept so that getNavigation and getLivraison can later replace a blank value
 * with an entry from a string-array resource, chosen from the financing type and the purchase VAT
 * rate.
 */
package com.android.orca.cgifinance.model;

import android.app.Activity;
import android.content.Context;

import com.android.orca.cgifinance.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any field whose key is missing from the JSON stays null, false or 0. Callers must therefore
 * treat a null string or a null list as absent data, not as an empty value.
 */
public class DemandeIntervention implements Serializable {

    /**
     * Kept constant so that serialized instances stay readable across compatible changes to the
     * field list. Raise it only when a change makes older streams unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Amounts, rates, durations and timestamps are all held as the text that getString returned,
     * with no parsing here. getNavigation and getLivraison parse typeFinancementId and
     * simulationBaremeTvaAchat themselves and fail on non-numeric text. user_id and userId are two
     * separate fields fed by different JSON keys.
     */
    private String ticaReel, createdAt, currencyId, reportId, saveAt, simulationActionId, simulationAdministrationFees, simulationApport, simulationBaremeFraisHypotheque,
            simulationBaremeNiveauPrix, simulationBaremePeriodicite, simulationBaremeTvaAchat, simulationBaremeTvaLoyer, simulationBaremeValeurAssureeComp,
            simulationCapitalAssure, simulationCommentaire, simulationCoutGlobal, simulationCoutGlobalSansAssurance, simulationCoutTotal, simulationCoutTotalApport,
            simulationCoutTotalFd, simulationDepotGarantie, simulationDuree, simulationId, simulationKmAnnuel, simulationMarche, simulationMasterId, simulationMinus,
            simulationMontantFinance, simulationOption, simulationPrixVente, simulationQuotiteAdp1, simulationQuotiteAdp2, simulationRegistrationFees, simulationTaeg,
            simulationUserIdCreator, simulationValeurResiduelle, simulationValeurResiduelleIntermediaire, statutSimulationId, typeBaremeId, typeClientId,
            typeClient, typeFinancementId, typeSimulationId, typeVehiculeId, updatedAt, user_id, user_login, user_pw,userId, typeVehicule;
    /**
     * These flags default to false when their key is absent or unreadable. In the constructor,
     * isExpert is set only from a genuine JSON boolean.
     */
    private boolean simulationCaution, simulationCoemprunteur, isExpert, dematClient;
    /**
     * A value of 0 means either a JSON value of 0 or a missing or unread key; this class cannot
     * tell the two apart.
     */
    private int apporteurId, nb_simulation;
    /**
     * These are read after apporteur_id, so a failed getInt there leaves all of them null.
     */
    private String xmlTarificationId, simulationUserIdValideur, simulationUserIdProprietaire, simulationUserNomProprietaire, simulationUserPrenomProprietaire;
    /**
     * Raw values from TypeLivraison and TypeNavigation. Their getters replace a blank value with a
     * resource default on first read.
     */
    private String livraison, navigation;
    /**
     * The constructor never fills this raw List; only setTblSimulationInfo does, and its elements
     * are unchecked.
     */
    private List tblSimulationInfo;
    /**
     * Null unless the JSON had the key and the nested constructor completed without throwing.
     */
    private TblSimulationBareme tblSimulationBareme;
    private TblSimulationInfoVeh tblSimulationInfoVeh;
    /**
     * Once the key exists, the list is created before its elements are parsed. A bad element
     * therefore leaves a non-null list holding only the elements that came before it.
     */
    private ArrayList<TblSimulationAsss> tblSimulationAsss;
    private ArrayList<TblSimulationInfoClients> tblSimulationInfoClients;
    /**
     * Filled from the TblSimulationProcesss key. Unlike the other lists, entries that are not
     * objects are skipped instead of ending the loop.
     */
    private ArrayList<TblSimulationInfoProcesss> tblSimulationInfoProcessses;
    private ArrayList<TblSimulationMensualites> tblSimulationMensualites;
    /**
     * Read only by getNavigation and getLivraison, which cast it to Activity whenever their value
     * is blank. Any other kind of Context then makes those getters throw ClassCastException.
     */
    private Context mContext;


    /**
     * jsonObject must not be null. A null argument throws NullPointerException at the first has
     * call, and the JSONException catch below does not intercept it.
     */
    public DemandeIntervention(Context mContext, JSONObject jsonObject) {
        this.mContext = mContext;
        // On Android's org.json, getString on a present key returns the value's text instead of
        // throwing. The reads that can reach the outer catch are therefore the unguarded getInt
        // and getBoolean calls near the end.
        try {
            // The key name differs from the field name: SimulationBaremeTicaReel fills ticaReel.
            if (jsonObject.has("SimulationBaremeTicaReel"))
                ticaReel = jsonObject.getString("SimulationBaremeTicaReel");
            if (jsonObject.has("CreatedAt"))
                createdAt = jsonObject.getString("CreatedAt");
            if (jsonObject.has("CurrencyId"))
                currencyId = jsonObject.getString("CurrencyId");
            if (jsonObject.has("ReportId"))
                reportId = jsonObject.getString("ReportId");
            if (jsonObject.has("SaveAt"))
                saveAt = jsonObject.getString("SaveAt");
            if (jsonObject.has("SimulationActionId"))
                simulationActionId = jsonObject.getString("SimulationActionId");
            if (jsonObject.has("SimulationAdministrationFees"))
                simulationAdministrationFees = jsonObject.getString("SimulationAdministrationFees");
            if (jsonObject.has("SimulationApport"))
                simulationApport = jsonObject.getString("SimulationApport");
            if (jsonObject.has("SimulationBaremeFraisHypotheque"))
                simulationBaremeFraisHypotheque = jsonObject.getString("SimulationBaremeFraisHypotheque");
            if (jsonObject.has("SimulationBaremeNiveauPrix"))
                simulationBaremeNiveauPrix = jsonObject.getString("SimulationBaremeNiveauPrix");
            if (jsonObject.has("SimulationBaremePeriodicite"))
                simulationBaremePeriodicite = jsonObject.getString("SimulationBaremePeriodicite");
            if (jsonObject.has("SimulationBaremeTvaAchat"))
                simulationBaremeTvaAchat = jsonObject.getString("SimulationBaremeTvaAchat");
            if (jsonObject.has("SimulationBaremeTvaLoyer"))
                simulationBaremeTvaLoyer = jsonObject.getString("SimulationBaremeTvaLoyer");
            if (jsonObject.has("SimulationBaremeValeurAssureeComp"))
                simulationBaremeValeurAssureeComp = jsonObject.getString("SimulationBaremeValeurAssureeComp");
            if (jsonObject.has("SimulationCapitalAssure"))
                simulationCapitalAssure = jsonObject.getString("SimulationCapitalAssure");
            // instanceof Boolean admits only JSON true or false. A quoted string or a JSON null
            // therefore leaves isExpert false instead of throwing.
            if (jsonObject.has("SimulationIsExpert") &&
                    jsonObject.get("SimulationIsExpert") != null &&
                    jsonObject.get("SimulationIsExpert") instanceof Boolean)
                isExpert = jsonObject.getBoolean("SimulationIsExpert");

            // Guarded on its own so that a value getBoolean cannot read leaves simulationCaution
            // false. The fields parsed after it are still read.
            try {
                if (jsonObject.has("SimulationCaution"))
                    simulationCaution = jsonObject.getBoolean("SimulationCaution");
            } catch (Exception ignored) {
            }

            // Same isolation as SimulationCaution: an unreadable value leaves false and does not
            // stop the remaining reads.
            try {
                if (jsonObject.has("SimulationCoemprunteur"))
                    simulationCoemprunteur = jsonObject.getBoolean("SimulationCoemprunteur");
            } catch (Exception ignored) {
            }

            if (jsonObject.has("SimulationCommentaire"))
                simulationCommentaire = jsonObject.getString("SimulationCommentaire");
            if (jsonObject.has("SimulationCoutGlobal"))
                simulationCoutGlobal = jsonObject.getString("SimulationCoutGlobal");
            if (jsonObject.has("SimulationCoutGlobalSansAssurance"))
                simulationCoutGlobalSansAssurance = jsonObject.getString("SimulationCoutGlobalSansAssurance");
            if (jsonObject.has("SimulationCoutTotal"))
                simulationCoutTotal = jsonObject.getString("SimulationCoutTotal");
            if (jsonObject.has("SimulationCoutTotalApport"))
                simulationCoutTotalApport = jsonObject.getString("SimulationCoutTotalApport");
            if (jsonObject.has("SimulationCoutTotalFd"))
                simulationCoutTotalFd = jsonObject.getString("SimulationCoutTotalFd");
            if (jsonObject.has("SimulationDepotGarantie"))
                simulationDepotGarantie = jsonObject.getString("SimulationDepotGarantie");
            if (jsonObject.has("SimulationDuree"))
                simulationDuree = jsonObject.getString("SimulationDuree");
            if (jsonObject.has("SimulationId"))
                simulationId = jsonObject.getString("SimulationId");
            if (jsonObject.has("SimulationKmAnnuel"))
                simulationKmAnnuel = jsonObject.getString("SimulationKmAnnuel");
            if (jsonObject.has("SimulationMarche"))
                simulationMarche = jsonObject.getString("SimulationMarche");
            if (jsonObject.has("SimulationMasterId"))
                simulationMasterId = jsonObject.getString("SimulationMasterId");
            if (jsonObject.has("SimulationMinus"))
                simulationMinus = jsonObject.getString("SimulationMinus");
            if (jsonObject.has("SimulationMontantFinance"))
                simulationMontantFinance = jsonObject.getString("SimulationMontantFinance");
            if (jsonObject.has("SimulationOption"))
                simulationOption = jsonObject.getString("SimulationOption");
            if (jsonObject.has("SimulationPrixVente"))
                simulationPrixVente = jsonObject.getString("SimulationPrixVente");
            if (jsonObject.has("SimulationQuotiteAdp1"))
                simulationQuotiteAdp1 = jsonObject.getString("SimulationQuotiteAdp1");
            if (jsonObject.has("SimulationQuotiteAdp2"))
                simulationQuotiteAdp2 = jsonObject.getString("SimulationQuotiteAdp2");
            if (jsonObject.has("SimulationRegistrationFees"))
                simulationRegistrationFees = jsonObject.getString("SimulationRegistrationFees");
            if (jsonObject.has("SimulationTaeg"))
                simulationTaeg = jsonObject.getString("SimulationTaeg");
            if (jsonObject.has("SimulationUserIdCreator"))
                simulationUserIdCreator = jsonObject.getString("SimulationUserIdCreator");
            if (jsonObject.has("SimulationValeurResiduelle"))
                simulationValeurResiduelle = jsonObject.getString("SimulationValeurResiduelle");
            if (jsonObject.has("SimulationValeurResiduelleIntermediaire"))
                simulationValeurResiduelleIntermediaire = jsonObject.getString("SimulationValeurResiduelleIntermediaire");
            if (jsonObject.has("StatutSimulationId"))
                statutSimulationId = jsonObject.getString("StatutSimulationId");

            // A TblSimulationBareme that is not an object, or whose nested constructor throws any
            // exception, leaves the field null. Parsing then continues.
            try {
                if (jsonObject.has("TblSimulationBareme"))
                    tblSimulationBareme = new TblSimulationBareme(jsonObject.getJSONObject("TblSimulationBareme"));
            } catch (Exception ignored) {
            }

            if (jsonObject.has("XmlTarificationId"))
                xmlTarificationId = jsonObject.getString("XmlTarificationId");
            if (jsonObject.has("TypeBaremeId"))
                typeBaremeId = jsonObject.getString("TypeBaremeId");
            if (jsonObject.has("TypeClientId"))
                typeClientId = jsonObject.getString("TypeClientId");
            if (jsonObject.has("type_client"))
                typeClient = jsonObject.getString("type_client");
            if (jsonObject.has("TypeFinancementId"))
                typeFinancementId = jsonObject.getString("TypeFinancementId");
            if (jsonObject.has("TypeSimulationId"))
                typeSimulationId = jsonObject.getString("TypeSimulationId");
            if (jsonObject.has("TypeVehiculeId"))
                typeVehiculeId = jsonObject.getString("TypeVehiculeId");
            if (jsonObject.has("type_vehicule"))
                typeVehicule = jsonObject.getString("type_vehicule");
            if (jsonObject.has("UpdatedAt"))
                updatedAt = jsonObject.getString("UpdatedAt");
            // The keys cross over here. JSON "user_id" fills userId, returned by getUserId, while
            // JSON "UserId" fills user_id, returned by getUser_id. Swapping either mapping changes
            // which value callers receive.
            if (jsonObject.has("user_id"))
                userId = jsonObject.getString("user_id");

            if (jsonObject.has("UserId"))
                user_id = jsonObject.getString("UserId");
            if (jsonObject.has("user_login"))
                user_login = jsonObject.getString("user_login");
            if (jsonObject.has("user_pw"))
                user_pw = jsonObject.getString("user_pw");
            // A JSON null read through getString arrives as the text "null". That is why the
            // livraison and navigation getters treat "null" as blank.
            if (jsonObject.has("TypeLivraison"))
                livraison = jsonObject.getString("TypeLivraison");
            if (jsonObject.has("TypeNavigation"))
                navigation = jsonObject.getString("TypeNavigation");
            // Example: an array of three where the second element is a string. The first element
            // is added, getJSONObject throws on the second, the catch ends the loop, and the list
            // keeps one item.
            try {
                if (jsonObject.has("TblSimulationAsss")) {
                    tblSimulationAsss = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("TblSimulationAsss");
                    for (int i = 0; i < jsonArray.length(); i++)
                        tblSimulationAsss.add(new TblSimulationAsss(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject.has("TblSimulationInfoClients")) {
                    tblSimulationInfoClients = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("TblSimulationInfoClients");
                    for (int i = 0; i < jsonArray.length(); i++)
                        tblSimulationInfoClients.add(new TblSimulationInfoClients(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {
            }
            // optJSONObject returns null for an element that is not an object, so that element is
            // skipped and the loop goes on. Each accepted element is then read again with
            // getJSONObject, which succeeds because the element is known to be an object.
            try {
                if (jsonObject.has("TblSimulationProcesss")) {
                    tblSimulationInfoProcessses = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("TblSimulationProcesss");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject processJson = jsonArray.optJSONObject(i);
                        if (processJson != null)
                            tblSimulationInfoProcessses.add(new TblSimulationInfoProcesss(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (Exception ignored) {
            }
            // Same rule as TblSimulationBareme: a missing, malformed or failing nested object
            // leaves the field null.
            try {
                if (jsonObject.has("TblSimulationInfoVeh"))
                    tblSimulationInfoVeh = new TblSimulationInfoVeh(jsonObject.getJSONObject("TblSimulationInfoVeh"));
            } catch (Exception ignored) {
            }
            // Same partial-list rule as TblSimulationAsss. Entries keep the order of the JSON
            // array.
            try {
                if (jsonObject.has("TblSimulationMensualites")) {
                    tblSimulationMensualites = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("TblSimulationMensualites");
                    for (int i = 0; i < jsonArray.length(); i++)
                        tblSimulationMensualites.add(new TblSimulationMensualites(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {
            }
            // getInt accepts a number or a numeric string; anything else throws JSONException
            // straight to the outer catch. Example: apporteur_id "n/a" leaves the validator and
            // owner fields, nb_simulation and dematClient at their defaults.
            if (jsonObject.has("apporteur_id"))
                apporteurId = jsonObject.getInt("apporteur_id");
            if (jsonObject.has("SimulationUserIdValideur"))
                simulationUserIdValideur = jsonObject.getString("SimulationUserIdValideur");
            if (jsonObject.has("SimulationUserIdProprietaire"))
                simulationUserIdProprietaire = jsonObject.getString("SimulationUserIdProprietaire");
            if (jsonObject.has("NomProprietaire"))
                simulationUserNomProprietaire = jsonObject.getString("NomProprietaire");
            if (jsonObject.has("PrenomProprietaire"))
                simulationUserPrenomProprietaire = jsonObject.getString("PrenomProprietaire");
            // The JSON key is nbr_simulation. A non-numeric value throws to the outer catch and
            // skips DematClient.
            if (jsonObject.has("nbr_simulation"))
                nb_simulation = jsonObject.getInt("nbr_simulation");
            // An unguarded getBoolean and the last read, so a failure here loses only this flag.
            if (jsonObject.has("DematClient"))
                dematClient = jsonObject.getBoolean("DematClient");

        } catch (JSONException e) {
            // The partly filled object is still handed to the caller; only the printed stack trace
            // records that parsing stopped early.
            e.printStackTrace();
        }
    }

    /** ---------------------------------------------------------------------------------------------------------------------------------------------------
     * GETTER / SETTER
     * --------------------------------------------------------------------------------------------------------------------------------------------------*/

    public boolean isExpert() {
        return isExpert;
    }

    public void setExpert(boolean expert) {
        isExpert = expert;
    }

    public String getTicaReel() {
        return ticaReel;
    }

    public void setTicaReel(String ticaReel) {
        this.ticaReel = ticaReel;
    }

    public String getSimulationUserIdValideur() {
        return simulationUserIdValideur;
    }

    public void setSimulationUserIdValideur(String simulationUserIdValideur) {
        this.simulationUserIdValideur = simulationUserIdValideur;
    }

    public String getSimulationUserIdProprietaire() {
        return simulationUserIdProprietaire;
    }

    public void setSimulationUserIdProprietaire(String simulationUserIdProprietaire) {
        this.simulationUserIdProprietaire = simulationUserIdProprietaire;
    }

    public String getSimulationUserNomProprietaire() {
        return simulationUserNomProprietaire;
    }

    public void setSimulationUserNomProprietaire(String simulationUserNomProprietaire) {
        this.simulationUserNomProprietaire = simulationUserNomProprietaire;
    }

    public String getSimulationUserPrenomProprietaire() {
        return simulationUserPrenomProprietaire;
    }

    public void setSimulationUserPrenomProprietaire(String simulationUserPrenomProprietaire) {
        this.simulationUserPrenomProprietaire = simulationUserPrenomProprietaire;
    }

    public int getApporteurId() {
        return apporteurId;
    }

    public void setApporteurId(int apporteurId) {
        this.apporteurId = apporteurId;
    }

    /**
     * Returns the same field as getSimulationCaution, so either accessor may be used.
     */
    public boolean isSimulationCaution() {
        return simulationCaution;
    }

    /**
     * Returns the same field as getSimulationCoemprunteur.
     */
    public boolean isSimulationCoemprunteur() {
        return simulationCoemprunteur;
    }

    public String getTypeVehicule() {
        return typeVehicule;
    }

    public void setTypeVehicule(String typeVehicule) {
        this.typeVehicule = typeVehicule;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getSaveAt() {
        return saveAt;
    }

    public void setSaveAt(String saveAt) {
        this.saveAt = saveAt;
    }

    public String getSimulationActionId() {
        return simulationActionId;
    }

    public void setSimulationActionId(String simulationActionId) {
        this.simulationActionId = simulationActionId;
    }

    public String getSimulationAdministrationFees() {
        return simulationAdministrationFees;
    }

    public void setSimulationAdministrationFees(String simulationAdministrationFees) {
        this.simulationAdministrationFees = simulationAdministrationFees;
    }

    public String getSimulationApport() {
        return simulationApport;
    }

    public void setSimulationApport(String simulationApport) {
        this.simulationApport = simulationApport;
    }

    public String getSimulationBaremeFraisHypotheque() {
        return simulationBaremeFraisHypotheque;
    }

    public void setSimulationBaremeFraisHypotheque(String simulationBaremeFraisHypotheque) {
        this.simulationBaremeFraisHypotheque = simulationBaremeFraisHypotheque;
    }

    public String getSimulationBaremeNiveauPrix() {
        return simulationBaremeNiveauPrix;
    }

    public void setSimulationBaremeNiveauPrix(String simulationBaremeNiveauPrix) {
        this.simulationBaremeNiveauPrix = simulationBaremeNiveauPrix;
    }

    public String getSimulationBaremePeriodicite() {
        return simulationBaremePeriodicite;
    }

    public void setSimulationBaremePeriodicite(String simulationBaremePeriodicite) {
        this.simulationBaremePeriodicite = simulationBaremePeriodicite;
    }

    public String getSimulationBaremeTvaAchat() {
        return simulationBaremeTvaAchat;
    }

    public void setSimulationBaremeTvaAchat(String simulationBaremeTvaAchat) {
        this.simulationBaremeTvaAchat = simulationBaremeTvaAchat;
    }

    public String getSimulationBaremeTvaLoyer() {
        return simulationBaremeTvaLoyer;
    }

    public void setSimulationBaremeTvaLoyer(String simulationBaremeTvaLoyer) {
        this.simulationBaremeTvaLoyer = simulationBaremeTvaLoyer;
    }

    public String getSimulationBaremeValeurAssureeComp() {
        return simulationBaremeValeurAssureeComp;
    }

    public void setSimulationBaremeValeurAssureeComp(String simulationBaremeValeurAssureeComp) {
        this.simulationBaremeValeurAssureeComp = simulationBaremeValeurAssureeComp;
    }

    public String getSimulationCapitalAssure() {
        return simulationCapitalAssure;
    }

    public void setSimulationCapitalAssure(String simulationCapitalAssure) {
        this.simulationCapitalAssure = simulationCapitalAssure;
    }

    /**
     * Duplicate accessor of isSimulationCaution over the same field.
     */
    public boolean getSimulationCaution() {
        return simulationCaution;
    }

    public void setSimulationCaution(boolean simulationCaution) {
        this.simulationCaution = simulationCaution;
    }

    public boolean getSimulationCoemprunteur() {
        return simulationCoemprunteur;
    }

    public void setSimulationCoemprunteur(boolean simulationCoemprunteur) {
        this.simulationCoemprunteur = simulationCoemprunteur;
    }

    public String getSimulationCommentaire() {
        return simulationCommentaire;
    }

    public void setSimulationCommentaire(String simulationCommentaire) {
        this.simulationCommentaire = simulationCommentaire;
    }

    public String getSimulationCoutGlobal() {
        return simulationCoutGlobal;
    }

    public void setSimulationCoutGlobal(String simulationCoutGlobal) {
        this.simulationCoutGlobal = simulationCoutGlobal;
    }

    public String getSimulationCoutGlobalSansAssurance() {
        return simulationCoutGlobalSansAssurance;
    }

    public void setSimulationCoutGlobalSansAssurance(String simulationCoutGlobalSansAssurance) {
        this.simulationCoutGlobalSansAssurance = simulationCoutGlobalSansAssurance;
    }

    public String getSimulationCoutTotal() {
        return simulationCoutTotal;
    }

    public void setSimulationCoutTotal(String simulationCoutTotal) {
        this.simulationCoutTotal = simulationCoutTotal;
    }

    public String getSimulationCoutTotalApport() {
        return simulationCoutTotalApport;
    }

    public void setSimulationCoutTotalApport(String simulationCoutTotalApport) {
        this.simulationCoutTotalApport = simulationCoutTotalApport;
    }

    public String getSimulationCoutTotalFd() {
        return simulationCoutTotalFd;
    }

    public void setSimulationCoutTotalFd(String simulationCoutTotalFd) {
        this.simulationCoutTotalFd = simulationCoutTotalFd;
    }

    public String getSimulationDepotGarantie() {
        return simulationDepotGarantie;
    }

    public void setSimulationDepotGarantie(String simulationDepotGarantie) {
        this.simulationDepotGarantie = simulationDepotGarantie;
    }

    public String getSimulationDuree() {
        return simulationDuree;
    }

    public void setSimulationDuree(String simulationDuree) {
        this.simulationDuree = simulationDuree;
    }

    public String getSimulationId() {
        return simulationId;
    }

    public void setSimulationId(String simulationId) {
        this.simulationId = simulationId;
    }

    public String getSimulationKmAnnuel() {
        return simulationKmAnnuel;
    }

    public void setSimulationKmAnnuel(String simulationKmAnnuel) {
        this.simulationKmAnnuel = simulationKmAnnuel;
    }

    public String getSimulationMarche() {
        return simulationMarche;
    }

    public void setSimulationMarche(String simulationMarche) {
        this.simulationMarche = simulationMarche;
    }

    public String getSimulationMasterId() {
        return simulationMasterId;
    }

    public void setSimulationMasterId(String simulationMasterId) {
        this.simulationMasterId = simulationMasterId;
    }

    public String getSimulationMinus() {
        return simulationMinus;
    }

    public void setSimulationMinus(String simulationMinus) {
        this.simulationMinus = simulationMinus;
    }

    public String getSimulationMontantFinance() {
        return simulationMontantFinance;
    }

    public void setSimulationMontantFinance(String simulationMontantFinance) {
        this.simulationMontantFinance = simulationMontantFinance;
    }

    public String getSimulationOption() {
        return simulationOption;
    }

    public void setSimulationOption(String simulationOption) {
        this.simulationOption = simulationOption;
    }

    public String getSimulationPrixVente() {
        return simulationPrixVente;
    }

    public void setSimulationPrixVente(String simulationPrixVente) {
        this.simulationPrixVente = simulationPrixVente;
    }

    public String getSimulationQuotiteAdp1() {
        return simulationQuotiteAdp1;
    }

    public void setSimulationQuotiteAdp1(String simulationQuotiteAdp1) {
        this.simulationQuotiteAdp1 = simulationQuotiteAdp1;
    }

    public String getSimulationQuotiteAdp2() {
        return simulationQuotiteAdp2;
    }

    public void setSimulationQuotiteAdp2(String simulationQuotiteAdp2) {
        this.simulationQuotiteAdp2 = simulationQuotiteAdp2;
    }

    public String getSimulationRegistrationFees() {
        return simulationRegistrationFees;
    }

    public void setSimulationRegistrationFees(String simulationRegistrationFees) {
        this.simulationRegistrationFees = simulationRegistrationFees;
    }

    public String getSimulationTaeg() {
        return simulationTaeg;
    }

    public void setSimulationTaeg(String simulationTaeg) {
        this.simulationTaeg = simulationTaeg;
    }

    public String getSimulationUserIdCreator() {
        return simulationUserIdCreator;
    }

    public void setSimulationUserIdCreator(String simulationUserIdCreator) {
        this.simulationUserIdCreator = simulationUserIdCreator;
    }

    public String getSimulationValeurResiduelle() {
        return simulationValeurResiduelle;
    }

    public void setSimulationValeurResiduelle(String simulationValeurResiduelle) {
        this.simulationValeurResiduelle = simulationValeurResiduelle;
    }

    public String getSimulationValeurResiduelleIntermediaire() {
        return simulationValeurResiduelleIntermediaire;
    }

    public void setSimulationValeurResiduelleIntermediaire(String simulationValeurResiduelleIntermediaire) {
        this.simulationValeurResiduelleIntermediaire = simulationValeurResiduelleIntermediaire;
    }

    public String getStatutSimulationId() {
        return statutSimulationId;
    }

    public void setStatutSimulationId(String statutSimulationId) {
        this.statutSimulationId = statutSimulationId;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this object.
     * Null when the key was absent.
     */
    public ArrayList<TblSimulationAsss> getTblSimulationAsss() {
        return tblSimulationAsss;
    }

    public void setTblSimulationAsss(ArrayList<TblSimulationAsss> tblSimulationAsss) {
        this.tblSimulationAsss = tblSimulationAsss;
    }

    public TblSimulationBareme getTblSimulationBareme() {
        return tblSimulationBareme;
    }

    public void setTblSimulationBareme(TblSimulationBareme tblSimulationBareme) {
        this.tblSimulationBareme = tblSimulationBareme;
    }

    /**
     * Raw List, null unless setTblSimulationInfo stored a value.
     */
    public List getTblSimulationInfo() {
        return tblSimulationInfo;
    }

    public void setTblSimulationInfo(List tblSimulationInfo) {
        this.tblSimulationInfo = tblSimulationInfo;
    }

    public ArrayList<TblSimulationInfoClients> getTblSimulationInfoClients() {
        return tblSimulationInfoClients;
    }

    public void setTblSimulationInfoClients(ArrayList<TblSimulationInfoClients> tblSimulationInfoClients) {
        this.tblSimulationInfoClients = tblSimulationInfoClients;
    }

    public TblSimulationInfoVeh getTblSimulationInfoVeh() {
        return tblSimulationInfoVeh;
    }

    public void setTblSimulationInfoVeh(TblSimulationInfoVeh tblSimulationInfoVeh) {
        this.tblSimulationInfoVeh = tblSimulationInfoVeh;
    }

    public ArrayList<TblSimulationMensualites> getTblSimulationMensualites() {
        return tblSimulationMensualites;
    }

    public void setTblSimulationMensualites(ArrayList<TblSimulationMensualites> tblSimulationMensualites) {
        this.tblSimulationMensualites = tblSimulationMensualites;
    }

    public String getTypeBaremeId() {
        return typeBaremeId;
    }

    public void setTypeBaremeId(String typeBaremeId) {
        this.typeBaremeId = typeBaremeId;
    }

    public String getTypeClientId() {
        return typeClientId;
    }

    public void setTypeClientId(String typeClientId) {
        this.typeClientId = typeClientId;
    }

    public String getTypeClient() {
        return typeClient;
    }

    public void setTypeClient(String typeClient) {
        this.typeClient = typeClient;
    }

    public String getTypeFinancementId() {
        return typeFinancementId;
    }

    public void setTypeFinancementId(String typeFinancementId) {
        this.typeFinancementId = typeFinancementId;
    }

    public String getTypeSimulationId() {
        return typeSimulationId;
    }

    public void setTypeSimulationId(String typeSimulationId) {
        this.typeSimulationId = typeSimulationId;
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

    /**
     * Holds the value read from JSON key "user_id", not "UserId".
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getXmlTarificationId() {
        return xmlTarificationId;
    }

    public void setXmlTarificationId(String xmlTarificationId) {
        this.xmlTarificationId = xmlTarificationId;
    }

    /**
     * Holds the value read from JSON key "UserId", not "user_id".
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_login() {
        return user_login;
    }

    public void setUser_login(String user_login) {
        this.user_login = user_login;
    }

    /**
     * Filled from the JSON key user_pw and kept in the serialized form like every other
     * non-transient field.
     */
    public String getUser_pw() {
        return user_pw;
    }

    public void setUser_pw(String user_pw) {
        this.user_pw = user_pw;
    }

    /**
     * Fills a blank value (null, "" or "null") from R.array.navigation_list and stores it, so
     * later calls return the stored entry without recomputing. This requires mContext to be an
     * Activity, typeFinancementId to be an integer string and, unless it is 1,
     * simulationBaremeTvaAchat to be a decimal string. Otherwise ClassCastException,
     * NumberFormatException or NullPointerException propagates to the caller.
     */
    public String getNavigation() {
        if (navigation == null || navigation.equals("") || navigation.equals("null")) {
            int position;
            String[] list_array;
            // The array is loaded before the financing type is checked, so it is fetched even when
            // no entry is used.
            list_array = ((Activity) mContext).getResources().getStringArray(R.array.navigation_list);
            // Default derived from the purchase VAT rate; left unchanged for financing type 1
            if (Integer.parseInt(typeFinancementId) != 1) {
                // The comparison uses the parsed double, so "20", "20.0" and "20.00" all pick
                // index 1. "0" picks index 0 and "5.5" picks index 2, so the array needs at least
                // three entries.
                if (Double.parseDouble(simulationBaremeTvaAchat) == 20)
                    position = 1;
                else if (Double.parseDouble(simulationBaremeTvaAchat) == 0)
                    position = 0;
                else
                    position = 2;
                // Writing the field caches the default. A later setNavigation overrides it.
                this.navigation = list_array[position];
            }
        }
        return navigation;
    }

    /**
     * Passing null, "" or "null" makes the next getNavigation compute the default again.
     */
    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    /**
     * Same lazy default as getNavigation but with two outcomes. A rate of 20 gives index 1; every
     * other rate, including 0 and 5.5, gives index 0. The same exceptions arise when mContext,
     * typeFinancementId or simulationBaremeTvaAchat do not fit.
     */
    public String getLivraison() {
        if (livraison == null || livraison.equals("") || livraison.equals("null")) {
            int position;
            String[] list_array;
            // Reads the same navigation_list array as getNavigation, so indices 0 and 1 name the
            // same entries in both getters.
            list_array = ((Activity) mContext).getResources().getStringArray(R.array.navigation_list);
            // Default derived from the purchase VAT rate; left unchanged for financing type 1
            if (Integer.parseInt(typeFinancementId) != 1) {
                if (Double.parseDouble(simulationBaremeTvaAchat) == 20)
                    position = 1;
                else
                    position = 0;
                // Stored here so the default is computed once. setLivraison with a blank value
                // makes it recompute.
                this.livraison = list_array[position];
            }
        }
        return livraison;
    }

    public void setLivraison(String livraison) {
        this.livraison = livraison;
    }

    /**
     * Holds the entries parsed from the TblSimulationProcesss key; null if that key was absent.
     */
    public ArrayList<TblSimulationInfoProcesss> getTblSimulationInfoProcessses() {
        return tblSimulationInfoProcessses;
    }

    public void setTblSimulationInfoProcessses(ArrayList<TblSimulationInfoProcesss> tblSimulationInfoProcessses) {
        this.tblSimulationInfoProcessses = tblSimulationInfoProcessses;
    }

    /**
     * 0 when nbr_simulation was absent, or when parsing stopped at apporteur_id before reaching
     * it.
     */
    public int getNb_simulation() {
        return nb_simulation;
    }

    public void setNb_simulation(int nb_simulation) {
        this.nb_simulation = nb_simulation;
    }

    /**
     * False when DematClient was absent or unreadable, or when an earlier getInt stopped parsing
     * before it.
     */
    public boolean isDematClient() {
        return dematClient;
    }

    public void setDematClient(boolean dematClient) {
        this.dematClient = dematClient;
    }
}
