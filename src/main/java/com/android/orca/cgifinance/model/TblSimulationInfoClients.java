/*
 * Holds client details attached to a simulation, filled partly from a JSONObject and partly
 * through setters. The constructor reads 17 keys, each only when present, into matching fields;
 * the other 37 fields are never touched by it and keep Java defaults (null, false or 0) until a
 * setter runs. Any JSONException during the reads is caught and printed, so a caller always gets
 * an object back, possibly half filled. Getters and setters do plain reads and writes with no
 * checks, and instances can be moved through Java serialization.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TblSimulationInfoClients implements Serializable {
    /**
     * A fixed serialVersionUID of 1 means Java serialization does not derive one from the class
     * shape, so adding or removing fields does not by itself make older serialized instances fail
     * to load; fields missing from the stream just keep their defaults.
     */
    private static final long serialVersionUID = 1L;
	/**
	 * Filled only through setSitutationFamilleId; the constructor reads no key for it, so a
	 * freshly parsed object returns null here.
	 */
	private String situtationFamilleId; 
	private String civiliteId; 
	private String contactHeureId; 
	private String contactTypeId; 
	private String contactUrgenceId; 
	/**
	 * classificationId and modeLogementId, like situtationFamilleId above, get no JSON key in the
	 * constructor and stay null until set.
	 */
	private String classificationId;
	private String modeLogementId;
	private String simulationId; 
	/**
	 * Of the simulationInfoClient fields from here to simulationInfoClientVille, the constructor
	 * fills only Email, Demande, Nom, Prenom, Precision, TelDom and TelPort; every other one stays
	 * null, or false for Prospect, until its setter is called.
	 */
	private String simulationInfoClientAdresse; 
	private String simulationInfoClientAgence; 
	private String simulationInfoClientAllocation; 
	private String simulationInfoClientBanque; 
	private String simulationInfoClientBic; 
	private String simulationInfoClientCb; 
	private String simulationInfoClientComplement; 
	private String simulationInfoClientCp; 
	private String simulationInfoClientCreditAuto; 
	private String simulationInfoClientCreditAutre; 
	private String simulationInfoClientCreditImmo; 
	private String simulationInfoClientDateCompte; 
	private String simulationInfoClientDateEntreeLogement; 
	private String simulationInfoClientDateNaissance; 
	/**
	 * A primitive boolean, so when the key is absent it stays false, and a caller cannot tell a
	 * missing key from an explicit false.
	 */
	private boolean simulationInfoClientDemande; 
	private String simulationInfoClientDepartement; 
	private String simulationInfoClientEmail; 
	private String simulationInfoClientEmploiAdresse; 
	private String simulationInfoClientEmploiAnciennete; 
	private String simulationInfoClientEmploiApe; 
	private String simulationInfoClientEmploiCp; 
	private String simulationInfoClientEmploiRevenu; 
	private String simulationInfoClientEmploiSiren; 
	private String simulationInfoClientEmploiTel; 
	private String simulationInfoClientEmploiVille; 
	private String simulationInfoClientEmployeur; 
	private String simulationInfoClientIban; 
	private String simulationInfoClientLieuNaissance; 
	private String simulationInfoClientLoyer; 
	private String simulationInfoClientNationalite; 
	private String simulationInfoClientNbEnfant; 
	private String simulationInfoClientNom; 
	private String simulationInfoClientNomJeuneFille; 
	private String simulationInfoClientPrecision; 
	private String simulationInfoClientPrenom; 
	private String simulationInfoClientProfession; 
	/**
	 * Never read from JSON, so it is false on every object built by the constructor until
	 * setSimulationInfoClientProspect(true) is called.
	 */
	private boolean simulationInfoClientProspect; 
	private String simulationInfoClientRib; 
	private String simulationInfoClientTelDom; 
	private String simulationInfoClientTelPort; 
	private String simulationInfoClientVille;
	private String statusClientId;
	/**
	 * Set from the SimulationInfoClientId key, which is a different key from SimulationId; the two
	 * ids are stored separately and never compared here.
	 */
	private String client_id;
	/**
	 * Set from the SimulationInfoClientUId key and kept as a string like the other ids.
	 */
	private String uid;
	/**
	 * Set from SimulationInfoClientEmail2, read independently of SimulationInfoClientEmail, so
	 * either can be null while the other is filled.
	 */
	private String mail2;
	/**
	 * The only int field: read with getInt, so it stays 0 both when the key is absent and when an
	 * earlier key threw, which makes 0 ambiguous to callers.
	 */
	private int Nbr_simulation;
	
	/**
	 * Reads keys in a fixed order inside one try block, so the first read that throws stops all
	 * later ones. For example, if the value under SimulationInfoClientDemande cannot be read as a
	 * boolean, simulationId and simulationInfoClientEmail are already set but Nom, Prenom, the
	 * phone numbers, the status, the ids, the second mail and Nbr_simulation all stay at their
	 * defaults. Keys are matched case-sensitively, and json must not be null since has is called
	 * on it first.
	 */
	public TblSimulationInfoClients(JSONObject json){
		try {
			
			// The four id values are kept as the strings returned by getString, with no parsing,
			// so callers compare or convert them themselves.
			if (json.has("CiviliteId")) {
				this.civiliteId = json.getString("CiviliteId");
			}
			if (json.has("ContactHeureId")) {
				this.contactHeureId = json.getString("ContactHeureId");
			}
			if (json.has("ContactTypeId")) {
				this.contactTypeId = json.getString("ContactTypeId");
			}
			if (json.has("ContactUrgenceId")) {
				this.contactUrgenceId = json.getString("ContactUrgenceId");
			}
			
			// Uses the same SimulationId key name that TblSimulationAsss and TblSimulationBareme
			// read, and stores it the same way, as a string.
			if (json.has("SimulationId")) {
				this.simulationId = json.getString("SimulationId");
			}
			if (json.has("SimulationInfoClientEmail")) {
				this.simulationInfoClientEmail = json.getString("SimulationInfoClientEmail");
			}
			// This is the only value here read into a boolean, so a JSON value getBoolean cannot
			// convert throws and ends the parse at this point.
			if (json.has("SimulationInfoClientDemande")) {
				this.simulationInfoClientDemande = json.getBoolean("SimulationInfoClientDemande");
			}
			if (json.has("SimulationInfoClientNom")) {
				this.simulationInfoClientNom = json.getString("SimulationInfoClientNom");
			}
			if (json.has("SimulationInfoClientPrenom")) {
				this.simulationInfoClientPrenom = json.getString("SimulationInfoClientPrenom");
			}
			if (json.has("SimulationInfoClientPrecision")) {
				this.simulationInfoClientPrecision = json.getString("SimulationInfoClientPrecision");
			}
			if (json.has("SimulationInfoClientTelDom")) {
				this.simulationInfoClientTelDom = json.getString("SimulationInfoClientTelDom");
			}
			if (json.has("SimulationInfoClientTelPort")) {
				this.simulationInfoClientTelPort = json.getString("SimulationInfoClientTelPort");
			}
			// The keys from StatusClientId onward fill fields whose names drop the
			// simulationInfoClient prefix: client_id, uid and mail2 come from
			// SimulationInfoClientId, SimulationInfoClientUId and SimulationInfoClientEmail2.
			if(json.has("StatusClientId")){
				this.statusClientId = json.getString("StatusClientId");
			}
			if(json.has("SimulationInfoClientId")){
				this.client_id = json.getString("SimulationInfoClientId");
			}
			if(json.has("SimulationInfoClientUId")){
				this.uid = json.getString("SimulationInfoClientUId");
			}
			if(json.has("SimulationInfoClientEmail2")){
				this.mail2 = json.getString("SimulationInfoClientEmail2");
			}
			// Read last, so a JSONException here leaves every other field already filled; a
			// present Nbr_simulation of 4 makes getNbr_simulation() return 4.
			if(json.has("Nbr_simulation")){
				this.Nbr_simulation = json.getInt("Nbr_simulation");
			}
		} catch (JSONException e) {
			// The exception is only printed; the constructor still completes, so callers receive a
			// partly filled object and no error signal.
			e.printStackTrace();
		}
	}
	public String getCiviliteId() {
		return civiliteId;
	}
	public void setCiviliteId(String civiliteId) {
		this.civiliteId = civiliteId;
	}
		
	/**
	 * Returns null for every object built from JSON unless setClassificationId was called, since
	 * the constructor never sets this field.
	 */
	public String getClassificationId() {
		return classificationId;
	}
	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}
	public String getContactHeureId() {
		return contactHeureId;
	}
	public void setContactHeureId(String contactHeureId) {
		this.contactHeureId = contactHeureId;
	}
	public String getContactTypeId() {
		return contactTypeId;
	}
	public void setContactTypeId(String contactTypeId) {
		this.contactTypeId = contactTypeId;
	}
	public String getContactUrgenceId() {
		return contactUrgenceId;
	}
	public void setContactUrgenceId(String contactUrgenceId) {
		this.contactUrgenceId = contactUrgenceId;
	}
	
	/**
	 * Like classificationId, only the setter below fills this value.
	 */
	public String getModeLogementId() {
		return modeLogementId;
	}
	public void setModeLogementId(String modeLogementId) {
		this.modeLogementId = modeLogementId;
	}
	public String getSimulationId() {
		return simulationId;
	}
	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}
	/**
	 * From here to getSimulationInfoClientVille, getters return exactly what the constructor or
	 * the matching setter stored, with no defaulting or trimming; fields the constructor does not
	 * read give null.
	 */
	public String getSimulationInfoClientAdresse() {
		return simulationInfoClientAdresse;
	}
	public void setSimulationInfoClientAdresse(String simulationInfoClientAdresse) {
		this.simulationInfoClientAdresse = simulationInfoClientAdresse;
	}
	public String getSimulationInfoClientAgence() {
		return simulationInfoClientAgence;
	}
	public void setSimulationInfoClientAgence(String simulationInfoClientAgence) {
		this.simulationInfoClientAgence = simulationInfoClientAgence;
	}
	public String getSimulationInfoClientAllocation() {
		return simulationInfoClientAllocation;
	}
	public void setSimulationInfoClientAllocation(
			String simulationInfoClientAllocation) {
		this.simulationInfoClientAllocation = simulationInfoClientAllocation;
	}
	public String getSimulationInfoClientBanque() {
		return simulationInfoClientBanque;
	}
	public void setSimulationInfoClientBanque(String simulationInfoClientBanque) {
		this.simulationInfoClientBanque = simulationInfoClientBanque;
	}
	public String getSimulationInfoClientBic() {
		return simulationInfoClientBic;
	}
	public void setSimulationInfoClientBic(String simulationInfoClientBic) {
		this.simulationInfoClientBic = simulationInfoClientBic;
	}
	public String getSimulationInfoClientCb() {
		return simulationInfoClientCb;
	}
	public void setSimulationInfoClientCb(String simulationInfoClientCb) {
		this.simulationInfoClientCb = simulationInfoClientCb;
	}
	public String getSimulationInfoClientComplement() {
		return simulationInfoClientComplement;
	}
	public void setSimulationInfoClientComplement(
			String simulationInfoClientComplement) {
		this.simulationInfoClientComplement = simulationInfoClientComplement;
	}
	public String getSimulationInfoClientCp() {
		return simulationInfoClientCp;
	}
	public void setSimulationInfoClientCp(String simulationInfoClientCp) {
		this.simulationInfoClientCp = simulationInfoClientCp;
	}
	public String getSimulationInfoClientCreditAuto() {
		return simulationInfoClientCreditAuto;
	}
	public void setSimulationInfoClientCreditAuto(
			String simulationInfoClientCreditAuto) {
		this.simulationInfoClientCreditAuto = simulationInfoClientCreditAuto;
	}
	public String getSimulationInfoClientCreditAutre() {
		return simulationInfoClientCreditAutre;
	}
	public void setSimulationInfoClientCreditAutre(
			String simulationInfoClientCreditAutre) {
		this.simulationInfoClientCreditAutre = simulationInfoClientCreditAutre;
	}
	public String getSimulationInfoClientCreditImmo() {
		return simulationInfoClientCreditImmo;
	}
	public void setSimulationInfoClientCreditImmo(
			String simulationInfoClientCreditImmo) {
		this.simulationInfoClientCreditImmo = simulationInfoClientCreditImmo;
	}
	/**
	 * The date fields are plain strings; no format is checked or parsed, so any text a setter
	 * receives is kept as is.
	 */
	public String getSimulationInfoClientDateCompte() {
		return simulationInfoClientDateCompte;
	}
	public void setSimulationInfoClientDateCompte(
			String simulationInfoClientDateCompte) {
		this.simulationInfoClientDateCompte = simulationInfoClientDateCompte;
	}
	public String getSimulationInfoClientDateEntreeLogement() {
		return simulationInfoClientDateEntreeLogement;
	}
	public void setSimulationInfoClientDateEntreeLogement(
			String simulationInfoClientDateEntreeLogement) {
		this.simulationInfoClientDateEntreeLogement = simulationInfoClientDateEntreeLogement;
	}
	public String getSimulationInfoClientDateNaissance() {
		return simulationInfoClientDateNaissance;
	}
	public void setSimulationInfoClientDateNaissance(
			String simulationInfoClientDateNaissance) {
		this.simulationInfoClientDateNaissance = simulationInfoClientDateNaissance;
	}
	public boolean getSimulationInfoClientDemande() {
		return simulationInfoClientDemande;
	}
	public void setSimulationInfoClientDemande(boolean simulationInfoClientDemande) {
		this.simulationInfoClientDemande = simulationInfoClientDemande;
	}
	public String getSimulationInfoClientDepartement() {
		return simulationInfoClientDepartement;
	}
	public void setSimulationInfoClientDepartement(
			String simulationInfoClientDepartement) {
		this.simulationInfoClientDepartement = simulationInfoClientDepartement;
	}
	public String getSimulationInfoClientEmail() {
		return simulationInfoClientEmail;
	}
	public void setSimulationInfoClientEmail(String simulationInfoClientEmail) {
		this.simulationInfoClientEmail = simulationInfoClientEmail;
	}
	public String getSimulationInfoClientEmploiAdresse() {
		return simulationInfoClientEmploiAdresse;
	}
	public void setSimulationInfoClientEmploiAdresse(
			String simulationInfoClientEmploiAdresse) {
		this.simulationInfoClientEmploiAdresse = simulationInfoClientEmploiAdresse;
	}
	public String getSimulationInfoClientEmploiAnciennete() {
		return simulationInfoClientEmploiAnciennete;
	}
	public void setSimulationInfoClientEmploiAnciennete(
			String simulationInfoClientEmploiAnciennete) {
		this.simulationInfoClientEmploiAnciennete = simulationInfoClientEmploiAnciennete;
	}
	public String getSimulationInfoClientEmploiApe() {
		return simulationInfoClientEmploiApe;
	}
	public void setSimulationInfoClientEmploiApe(
			String simulationInfoClientEmploiApe) {
		this.simulationInfoClientEmploiApe = simulationInfoClientEmploiApe;
	}
	public String getSimulationInfoClientEmploiCp() {
		return simulationInfoClientEmploiCp;
	}
	public void setSimulationInfoClientEmploiCp(String simulationInfoClientEmploiCp) {
		this.simulationInfoClientEmploiCp = simulationInfoClientEmploiCp;
	}
	public String getSimulationInfoClientEmploiRevenu() {
		return simulationInfoClientEmploiRevenu;
	}
	public void setSimulationInfoClientEmploiRevenu(
			String simulationInfoClientEmploiRevenu) {
		this.simulationInfoClientEmploiRevenu = simulationInfoClientEmploiRevenu;
	}
	public String getSimulationInfoClientEmploiSiren() {
		return simulationInfoClientEmploiSiren;
	}
	public void setSimulationInfoClientEmploiSiren(
			String simulationInfoClientEmploiSiren) {
		this.simulationInfoClientEmploiSiren = simulationInfoClientEmploiSiren;
	}
	public String getSimulationInfoClientEmploiTel() {
		return simulationInfoClientEmploiTel;
	}
	public void setSimulationInfoClientEmploiTel(
			String simulationInfoClientEmploiTel) {
		this.simulationInfoClientEmploiTel = simulationInfoClientEmploiTel;
	}
	public String getSimulationInfoClientEmploiVille() {
		return simulationInfoClientEmploiVille;
	}
	public void setSimulationInfoClientEmploiVille(
			String simulationInfoClientEmploiVille) {
		this.simulationInfoClientEmploiVille = simulationInfoClientEmploiVille;
	}
	public String getSimulationInfoClientEmployeur() {
		return simulationInfoClientEmployeur;
	}
	public void setSimulationInfoClientEmployeur(
			String simulationInfoClientEmployeur) {
		this.simulationInfoClientEmployeur = simulationInfoClientEmployeur;
	}
	public String getSimulationInfoClientIban() {
		return simulationInfoClientIban;
	}
	public void setSimulationInfoClientIban(String simulationInfoClientIban) {
		this.simulationInfoClientIban = simulationInfoClientIban;
	}
	public String getSimulationInfoClientLieuNaissance() {
		return simulationInfoClientLieuNaissance;
	}
	public void setSimulationInfoClientLieuNaissance(
			String simulationInfoClientLieuNaissance) {
		this.simulationInfoClientLieuNaissance = simulationInfoClientLieuNaissance;
	}
	public String getSimulationInfoClientLoyer() {
		return simulationInfoClientLoyer;
	}
	public void setSimulationInfoClientLoyer(String simulationInfoClientLoyer) {
		this.simulationInfoClientLoyer = simulationInfoClientLoyer;
	}
	public String getSimulationInfoClientNationalite() {
		return simulationInfoClientNationalite;
	}
	public void setSimulationInfoClientNationalite(
			String simulationInfoClientNationalite) {
		this.simulationInfoClientNationalite = simulationInfoClientNationalite;
	}
	/**
	 * Kept as a String, unlike the int Nbr_simulation, so no numeric range is enforced here.
	 */
	public String getSimulationInfoClientNbEnfant() {
		return simulationInfoClientNbEnfant;
	}
	public void setSimulationInfoClientNbEnfant(String simulationInfoClientNbEnfant) {
		this.simulationInfoClientNbEnfant = simulationInfoClientNbEnfant;
	}
	public String getSimulationInfoClientNom() {
		return simulationInfoClientNom;
	}
	public void setSimulationInfoClientNom(String simulationInfoClientNom) {
		this.simulationInfoClientNom = simulationInfoClientNom;
	}
	public String getSimulationInfoClientNomJeuneFille() {
		return simulationInfoClientNomJeuneFille;
	}
	public void setSimulationInfoClientNomJeuneFille(
			String simulationInfoClientNomJeuneFille) {
		this.simulationInfoClientNomJeuneFille = simulationInfoClientNomJeuneFille;
	}
	public String getSimulationInfoClientPrecision() {
		return simulationInfoClientPrecision;
	}
	public void setSimulationInfoClientPrecision(
			String simulationInfoClientPrecision) {
		this.simulationInfoClientPrecision = simulationInfoClientPrecision;
	}
	public String getSimulationInfoClientPrenom() {
		return simulationInfoClientPrenom;
	}
	public void setSimulationInfoClientPrenom(String simulationInfoClientPrenom) {
		this.simulationInfoClientPrenom = simulationInfoClientPrenom;
	}
	public String getSimulationInfoClientProfession() {
		return simulationInfoClientProfession;
	}
	public void setSimulationInfoClientProfession(
			String simulationInfoClientProfession) {
		this.simulationInfoClientProfession = simulationInfoClientProfession;
	}
	public boolean getSimulationInfoClientProspect() {
		return simulationInfoClientProspect;
	}
	public void setSimulationInfoClientProspect(boolean simulationInfoClientProspect) {
		this.simulationInfoClientProspect = simulationInfoClientProspect;
	}
	public String getSimulationInfoClientRib() {
		return simulationInfoClientRib;
	}
	public void setSimulationInfoClientRib(String simulationInfoClientRib) {
		this.simulationInfoClientRib = simulationInfoClientRib;
	}
	public String getSimulationInfoClientTelDom() {
		return simulationInfoClientTelDom;
	}
	public void setSimulationInfoClientTelDom(String simulationInfoClientTelDom) {
		this.simulationInfoClientTelDom = simulationInfoClientTelDom;
	}
	public String getSimulationInfoClientTelPort() {
		return simulationInfoClientTelPort;
	}
	public void setSimulationInfoClientTelPort(String simulationInfoClientTelPort) {
		this.simulationInfoClientTelPort = simulationInfoClientTelPort;
	}
	public String getSimulationInfoClientVille() {
		return simulationInfoClientVille;
	}
	public void setSimulationInfoClientVille(String simulationInfoClientVille) {
		this.simulationInfoClientVille = simulationInfoClientVille;
	}
	public String getSitutationFamilleId() {
		return situtationFamilleId;
	}
	public void setSitutationFamilleId(String situtationFamilleId) {
		this.situtationFamilleId = situtationFamilleId;
	}
	
	public String getStatusClientId() {
		return statusClientId;
	}
	
	public void setStatusClientId(String statusClientId) {
		this.statusClientId = statusClientId;
	}
	
	public String getMail2() {
		return mail2;
	}
	public void setMail2(String mail2) {
		this.mail2 = mail2;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Returns the SimulationInfoClientId value, not the one from getSimulationId(); the underscore
	 * name is kept in both accessors.
	 */
	public String getClient_id() {
		return client_id;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	/**
	 * Returns 0 when the key was missing or parsing stopped before it, as well as when the JSON
	 * held 0.
	 */
	public int getNbr_simulation() {
		return Nbr_simulation;
	}
	/**
	 * Assigns without this because the field name starts with an uppercase N and so differs from
	 * the parameter nbr_simulation.
	 */
	public void setNbr_simulation(int nbr_simulation) {
		Nbr_simulation = nbr_simulation;
	}
	
	
}
