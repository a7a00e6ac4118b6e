/*
 * Holds one financing simulation result: pricing figures, vehicle and client details, selected
 * insurance services and instalment tiers, mostly kept as the strings they were read as. It is
 * built from SQLite cursors, from a DemandeIntervention plus a bareme fetched through
 * Utils.loadBaremeWithId, by copying another result, or from computed figures alone; an empty
 * constructor is also available. The intervention path runs in a fixed order: scalar fields first,
 * then the bareme lookup, then getDureesMinMax and the service matching, both of which read
 * mSelectedBareme. Several getters replace null with "" or "0.0", and the panne mécanique helpers
 * scan prestations for the selected product.
 */
package com.android.orca.cgifinance.model;

import android.content.Context;
import android.database.Cursor;

import com.android.orca.cgifinance.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Cloneable is backed by the shallow clone() below, and Serializable by the fixed
 * serialVersionUID.
 */
public class SimulationResultat implements Serializable,Cloneable {

	/**
	 * Kept at 1L, so a serialized form still loads after fields are added; fields it lacks come
	 * back with their Java defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Not set by any constructor; only setSelectedUser assigns it.
	 */
	private User selectedUser;
	private String tnaVariable;
	private String userIdProprietaire;
	private String userIdValideur;
	private String simulationTarificationId;
	private String typeBareme;
	private String simulationTarificationLibelle ;
	private String periodicite;
	private String prixVente;
	private String apport;
	private String vehiculeMarque;
	private String vehiculeModele;
	private String vehiculePuissance;
	private String vehiculeMoteur;
	private String clientEmail;
	private String capitalAssure;
	private String valeurAssureeComp;
	private String clientNom;
	private String clientPrenom;
	private String typeVehicule;
	private String fraisHypotheque;
	private String dateConstructionBateau;
	private String niveauPrix;
	private String userIdCreator;
	/**
	 * Residual value as raw text; the intervention constructor derives vRPerct from it and
	 * prixVente.
	 */
	private String vR;
	private String vRPerct;
	private String delegationVendeur;
	private String etatVehicule;
	private String option;
	private String tvaAchat;
	private String tvaLoyer;
	private String commentaire;
	private String depotGarantie;
	private String mDateLivraison;
	private String mDuree;
	/**
	 * In the intervention constructor this is the first tier's instalment amount, with mLoyerSsAss
	 * the same tier without insurance.
	 */
	private double mLoyer;
	private double mLoyerSsAss;
	private double mCout;
	private double mCoutSsAss;
	/**
	 * Parsed from the bareme rate; stays 0.0 when the intervention's bareme rate is the text
	 * "null".
	 */
	private double mTna;
	private double mFraisDeDossier;
	private double mPerctCout;
	private double mPerctCoutSsAss;
	/**
	 * Only the cursor constructor and the copy constructor fill it; the intervention constructor
	 * leaves it at 0.0.
	 */
	private double montantFinance;
	private String adp1;
	private String adp2;
	private String fdTna;
	private String clientTelPor;
	private String clientTelDom;
	private boolean mIsSelected;
	private int typeFinancement;
	/**
	 * Instalment tiers read through getMensualitePalier; this is a different list from paliers
	 * below.
	 */
	private ArrayList<Palier> tarificationPaliers;
	/**
	 * In the intervention path this holds matched services except codes "002" and "011"; the
	 * cursor path fills it with every service row.
	 */
	private ArrayList<TblXmlProduit> prestations;
	/**
	 * Every product matched in the intervention path, including codes "002" and "011", each at
	 * most once.
	 */
	private ArrayList<TblXmlProduit> mServicesOptionnelsArray;
	private Bareme mSelectedBareme;
	private int simulationTarificationReport;
	private String login;
	private String password;
	private boolean isCoemprunteur;
	private int marcheId;
	/**
	 * Written only through setPanneMecaniqueVehiculeMoteur, which turns null or the text "null"
	 * into "".
	 */
	private String panneMecaniquevehiculePuissance;
	/**
	 * Filled alongside prestations in the intervention path, with the same products.
	 */
	private ArrayList<TblXmlProduit> mPrestationToShowArray;
	private int nb_simulation;
	
	private int selectedDestinataires;
	private boolean tarificationADPCoemprunteurSelected;
	

	private boolean tarificationADP_emprunteur_Selected;
	/**
	 * Set by getDureesMinMax from the duration conditions of the selected bareme; stays 0 when no
	 * such condition type exists.
	 */
	private int tarificationDureeMax;
	private int tarificationDureeMin;
	private String clientUID;
	private String clientEmail2;
	private String livraison;
	private String navigation;
	private String clientID;
	/**
	 * Defaults to "0" until a constructor or setter assigns a real id.
	 */
	private String simulationId = "0";
	private String typeClient;
	private boolean caution;
	/**
	 * Defaults to 2; the intervention constructor overwrites it with the parsed action id.
	 */
	private int simulationFlag = 2;
	
	private String dateCreation;
	private double mTicaReel;
	/**
	 * Separate from tarificationPaliers: no constructor fills it, only setPaliers.
	 */
	private ArrayList<Palier> paliers;
	private CreditPalier simulationCreditPalier;
	private double tauxPenalite;

	public SimulationResultat() {
	}
	
	public String getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(String dateCreation) {
		this.dateCreation = dateCreation;
	}

	public String getUserIdValideur() {
		return userIdValideur;
	}

	public void setUserIdValideur(String userIdValideur) {
		this.userIdValideur = userIdValideur;
	}

	public String getUserIdProprietaire() {
		return userIdProprietaire;
	}

	public void setUserIdProprietaire(String userIdProprietaire) {
		this.userIdProprietaire = userIdProprietaire;
	}
	
	
	public User getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(User selectedUser) {
		this.selectedUser = selectedUser;
	}

	public double getTauxPenalite() {
		return tauxPenalite;
	}

	public void setTauxPenalite(double tauxPenalite) {
		this.tauxPenalite = tauxPenalite;
	}

	public int getSimulationFlag() {
		return simulationFlag;
	}

	public void setSimulationFlag(int simulationFlag) {
		this.simulationFlag = simulationFlag;
	}

	public String getvRPerct() {
		return vRPerct;
	}

	public void setvRPerct(String vRPerct) {
		this.vRPerct = vRPerct;
	}

	public boolean isExpert() {
		return isExpert;
	}

	public void setExpert(boolean isExpert) {
		this.isExpert = isExpert;
	}

	/**
	 * Declared after its accessors; the cursor and intervention constructors set it and the copy
	 * constructor copies it.
	 */
	private boolean isExpert;
	
	/**
	 * Shallow copy through Object.clone: lists, the bareme and the user are shared with the
	 * original, so mutating one list changes both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException { 
        return super.clone(); 
    } 

	
	
	/**
	 * Reads one stored simulation: c is the main row, xp the service rows, p the tier rows and
	 * info the client row. Nothing is read unless c is non-null and non-empty; in that case info
	 * must also be non-null and hold a row, since it is moved to its first row without a check.
	 */
	public SimulationResultat(Cursor c, Cursor xp, Cursor p, Cursor info) {
		
		if (c != null && c.getCount() > 0) {
			
			c.moveToFirst();
			info.moveToFirst();
			
			marcheId = c.getInt(c.getColumnIndexOrThrow("KEY_MARCHE_ID"));
			apport = c.getString(c.getColumnIndexOrThrow("simulation_apport"));

			try {
				// A missing or non-numeric value falls back to 0 here, and the same fallback
				// applies to mTicaReel, mCout and mCoutSsAss.
				mFraisDeDossier = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("simulation_bareme_fd_taux")));
			} catch (Exception e1) {
				mFraisDeDossier = 0;
			}
			
			fraisHypotheque = c.getString(c.getColumnIndexOrThrow("simulation_bareme_frais_hypotheque"));
			niveauPrix = c.getString(c.getColumnIndexOrThrow("simulation_bareme_niveau_prix"));
			periodicite = c.getString(c.getColumnIndexOrThrow("simulation_bareme_periodicite"));
			// Unlike the guarded parses, this one is not wrapped, so a null or non-numeric rate
			// throws out of the constructor; montantFinance and typeFinancement below behave the
			// same.
			mTna = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("simulation_bareme_taux")));
			tnaVariable = c.getString(c.getColumnIndexOrThrow("simulation_bareme_taux_variable"));
			
			try {
				mTicaReel = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("KEY_BAREME_TAUX_REEL")));
			} catch (Exception e1) {
				mTicaReel = 0;
			}
			
			
			tvaAchat = c.getString(c.getColumnIndexOrThrow("simulation_bareme_tva_achat"));
			tvaLoyer = c.getString(c.getColumnIndexOrThrow("simulation_bareme_tva_loyer"));
			capitalAssure = c.getString(c.getColumnIndexOrThrow("simulation_capital_assure"));
			commentaire = c.getString(c.getColumnIndexOrThrow("commentaire"));
			
			try {
				mCout = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("simulation_cout_global")));
			} catch (Exception e) {
				mCout = 0;
			}
			
			try {
				mCoutSsAss = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("simulation_cout_global_sans_assurance")));
			} catch (Exception e) {
				mCoutSsAss = 0;
			}
			
			dateConstructionBateau = c.getString(c.getColumnIndexOrThrow("date_construction_bateau"));
			depotGarantie = c.getString(c.getColumnIndexOrThrow("simulation_depot_garantie"));
			mDuree = c.getString(c.getColumnIndexOrThrow("simulation_duree"));
			clientEmail = info.getString(info.getColumnIndexOrThrow("info_client_mail"));
			clientEmail2 = info.getString(info.getColumnIndexOrThrow("info_client_mail2"));
			etatVehicule = c.getString(c.getColumnIndexOrThrow("etat_vehicule"));
			simulationId = c.getString(c.getColumnIndexOrThrow("simulation_id"));
			vehiculeMarque = c.getString(c.getColumnIndexOrThrow("simulation_info_vehicule_marque"));
			vehiculeMoteur = c.getString(c.getColumnIndexOrThrow("simulation_info_vehicule_moteur"));
			vehiculePuissance = c.getString(c.getColumnIndexOrThrow("simulation_info_vehicule_puissance"));
			vehiculeModele = c.getString(c.getColumnIndexOrThrow("simulation_info_vehicule_modele"));
			
			try {
				// When the column is not an integer the exception is swallowed and
				// infoVehiculeNbMoteur keeps its prior value, null for a new object.
				infoVehiculeNbMoteur = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("vehicule_nb_moteur")));
			} catch (Exception e) {
			}
			
			// Only the exact text "true" gives true; any other text gives false.
			vehiculeBiMoteur = c.getString(c.getColumnIndexOrThrow("vehicule_bi_moteur")).equals("true") ? true : false;

			montantFinance = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("simulation_montant_finance")));
			clientNom = info.getString(info.getColumnIndexOrThrow("info_client_nom"));
			
			nb_simulation = info.getInt(info.getColumnIndexOrThrow("info_client_nb_simulation"));
			
			option = c.getString(c.getColumnIndexOrThrow("option"));
			clientPrenom = info.getString(info.getColumnIndexOrThrow("info_client_preonm"));
			prixVente = c.getString(c.getColumnIndexOrThrow("simulation_prix_vente"));
			adp1 = c.getString(c.getColumnIndexOrThrow("simulation_quotite_adp_1"));
			adp2 = c.getString(c.getColumnIndexOrThrow("simulation_quotite_adp_2"));
			simulationTarificationId = c.getString(c.getColumnIndexOrThrow("simulation_tarification_id"));
			simulationTarificationLibelle = c.getString(c.getColumnIndexOrThrow("simulation_tarificationLibelle"));
			simulationTarificationReport = c.getInt(c.getColumnIndexOrThrow("simulation_tarification_report"));
			clientTelPor = info.getString(info.getColumnIndexOrThrow("info_client_telport"));
			// The info cursor supplies a single phone column, so home and mobile phone end up with
			// the same value.
			clientTelDom = clientTelPor;
			userIdProprietaire =  c.getString(c.getColumnIndexOrThrow("id_proprietaire"));
			userIdValideur =  c.getString(c.getColumnIndexOrThrow("id_valideur"));
			typeBareme = c.getString(c.getColumnIndexOrThrow("type_bareme"));
			typeClient = c.getString(c.getColumnIndexOrThrow("type_client"));
			typeFinancement = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("type_financement")));
			typeVehicule = c.getString(c.getColumnIndexOrThrow("type_vehicule"));
			userIdCreator = c.getString(c.getColumnIndexOrThrow("user_id_creator"));
			vR = c.getString(c.getColumnIndexOrThrow("simulation_valeur_residuelle"));
			vRPerct = c.getString(c.getColumnIndexOrThrow("simulation_valeur_residuelle_perct"));
			
			login = c.getString(c.getColumnIndexOrThrow("login"));
			password = c.getString(c.getColumnIndexOrThrow("pwd"));
			
			valeurAssureeComp = c.getString(c.getColumnIndexOrThrow("valeur_assuree"));
			livraison = c.getString(c.getColumnIndexOrThrow("type_livraison"));
			navigation = c.getString(c.getColumnIndexOrThrow("type_navigation"));
			
			int estCaution = c.getInt(c.getColumnIndexOrThrow("is_caution"));
			int estCoemprunteur = c.getInt(c.getColumnIndexOrThrow("is_coemprunteur"));
			delegationVendeur = c.getString(c.getColumnIndexOrThrow("delegation_vendeur"));
			// The expert, caution and co-borrower flags are stored as integers; only 1 counts as
			// true, and 0, 2 or any other value counts as false.
			int estExpert = c.getInt(c.getColumnIndexOrThrow("KEY_IS_EXPERT"));
			isExpert = false;
			if (estExpert == 1) isExpert = true;
			
			
			caution = (estCaution == 1);
			isCoemprunteur = (estCoemprunteur == 1);
			
			// moveToNext starts from the cursor's current position, so a fresh cursor (position
			// -1) yields every row from the first; rows already passed would be skipped. Each row
			// becomes one Palier with its duration and three amounts, parsed without a guard.
			if (p != null && p.getCount() > 0) {
				
				tarificationPaliers = new ArrayList<Palier>();
				
				while (p.moveToNext()) {
					Palier palier = new Palier();
					palier.setDureePalier(Integer.parseInt(p.getString(p.getColumnIndexOrThrow("simulation_mensualite_duree"))));
					palier.setMensualitePalier(Double.parseDouble(p.getString(p.getColumnIndexOrThrow("simulation_mensualite_montant"))));
					palier.setMensualitePalierSsAssu(Double.parseDouble(p.getString(p.getColumnIndexOrThrow("simulation_mensualite_montant_sans_assurance"))));
					palier.setMensualitePalierAvecAssurance(Double.parseDouble(p.getString(p.getColumnIndexOrThrow("simulation_mensualite_montant_avec_ass"))));
					tarificationPaliers.add(palier);
				}
				
			}
			
			
			// Builds one TblXmlProduit per service row, keeping its product id, name, amount and
			// condition id.
			if (xp != null && xp.getCount() > 0) {
				prestations = new ArrayList<TblXmlProduit>();
				while (xp.moveToNext()) {
					TblXmlProduit item = new TblXmlProduit();
					item.setXmlProduitId(Integer.parseInt(xp.getString(xp.getColumnIndexOrThrow("xml_produit"))));
					
					// The amount is set only when the column is neither null nor the text "null",
					// so such rows keep the product's default amount.
					if (xp.getString(xp.getColumnIndexOrThrow("simulation_ass_montant")) != null && !xp.getString(xp.getColumnIndexOrThrow("simulation_ass_montant")).equals("null"))
					item.setMontantPrestation(Double.parseDouble(xp.getString(xp.getColumnIndexOrThrow("simulation_ass_montant"))));
					
					xp.getString(xp.getColumnIndexOrThrow("conditionId"));
					// The condition id is parsed only when non-empty; a non-integer value is
					// silently ignored.
					if (xp.getString(xp.getColumnIndexOrThrow("conditionId")) != null && !xp.getString(xp.getColumnIndexOrThrow("conditionId")).equals("")) {
						try {
							item.setSelectedConditionId(Integer.parseInt(xp.getString(xp.getColumnIndexOrThrow("conditionId"))));
						} catch (Exception e) {
							
						}
					}

					item.setXmlProduitLibelle(xp.getString(xp.getColumnIndexOrThrow("xml_prestation_nom")));
					prestations.add(item);
				}
			}
			
		}
	}

	
	/**
	 * Builds a result from a server-side intervention. It parses several ids as integers (market,
	 * action, financing type, client type), so a null or non-numeric value there throws. index is
	 * forwarded to the bareme lookup for every financing type except 1.
	 */
	public SimulationResultat(Context context, DemandeIntervention intervention, int index) {
		this.livraison = intervention.getLivraison();
		this.navigation = intervention.getNavigation();
		this.mDuree = intervention.getSimulationDuree();
		this.dateCreation = intervention.getCreatedAt();
		this.marcheId = Integer.parseInt(intervention.getSimulationMarche());
		
		this.simulationFlag = Integer.parseInt(intervention.getSimulationActionId()); 
		
		ArrayList<TblSimulationMensualites> mensualites = intervention.getTblSimulationMensualites();
		
		// Every mensualité becomes a tier in order, while the headline loyer figures come from the
		// first one only; with no mensualités both loyers stay 0.0.
		if (mensualites != null && mensualites.size() > 0) {
			
			TblSimulationMensualites tblSimulationMensualites = mensualites.get(0);
			
			this.tarificationPaliers = new ArrayList<Palier>();
			
			for (int i = 0 ; i < mensualites.size(); i++) {
				Palier palier = new Palier(mensualites.get(i));
				tarificationPaliers.add(palier);
			}
			
			this.mLoyer = Double.parseDouble(tblSimulationMensualites.getSimulationMensualiteMontant());
			this.mLoyerSsAss = Double.parseDouble(tblSimulationMensualites.getSimulationMensualiteMontantSansAssurance());
		}
		
		Date date = new Date();
		this.isExpert = intervention.isExpert();
		// Date.getMonth is zero-based and getYear counts from 1900, so this yields the current
		// month as "M/YYYY" with no zero padding; month index 0 gives "1/".
		this.mDateLivraison = date.getMonth()+1 + "/"+(date.getYear()+1900);
		this.valeurAssureeComp = intervention.getSimulationBaremeValeurAssureeComp();
		this.fraisHypotheque = intervention.getSimulationBaremeFraisHypotheque();
		

		// Left at 0.0 when the global cost is null or the text "null".
		if (intervention.getSimulationCoutGlobal()!=null && !intervention.getSimulationCoutGlobal().equals("null")) {
			this.mCout = Double.parseDouble(intervention.getSimulationCoutGlobal());
		}

		
		// Any parse failure, including a null value, leaves mCoutSsAss at 0.0.
		try {
			this.mCoutSsAss = Double.parseDouble(intervention.getSimulationCoutGlobalSansAssurance());
		} catch (Exception e) {

		}


		TblSimulationBareme bareme = intervention.getTblSimulationBareme();
		
		// The rate and file-fee rate are parsed only when not the text "null", while fdTna keeps
		// the raw string whatever it is.
		if (bareme != null) {
			if (!bareme.getSimulationBaremeTaux().equals("null")) {
				this.mTna = Double.parseDouble(bareme.getSimulationBaremeTaux());
			}
			
			if (!bareme.getSimulationBaremeFdTaux().equals("null")) {
				this.mFraisDeDossier = Double.parseDouble(bareme.getSimulationBaremeFdTaux());
			}
			
			this.fdTna = bareme.getSimulationBaremeFdTaux();
			this.tnaVariable = bareme.getSimulationBaremeTauxVariable();
			
		}
		

		this.tvaAchat = intervention.getSimulationBaremeTvaAchat();
		this.tvaLoyer = intervention.getSimulationBaremeTvaLoyer();
		this.periodicite = intervention.getSimulationBaremePeriodicite();
		this.adp1 = intervention.getSimulationQuotiteAdp1();
		this.adp2 = intervention.getSimulationQuotiteAdp2();
		this.isCoemprunteur = intervention.isSimulationCoemprunteur();
		
		// Provisional value: userIdCreator is replaced later by intervention.getUserId().
		this.userIdCreator = intervention.getSimulationUserIdCreator();
		this.option = intervention.getSimulationOption();
		
		this.simulationTarificationId = intervention.getXmlTarificationId();
		this.typeFinancement =Integer.parseInt(intervention.getTypeFinancementId());
		this.prixVente = intervention.getSimulationPrixVente();
		this.apport = intervention.getSimulationApport();
		this.vR = intervention.getSimulationValeurResiduelle();
		// Residual value as a percentage of the sale price: vR "20000" and prixVente "100000" give
		// 20000*100/100000 = 20.0, stored as "20.0". This is double division, so a price of "0"
		// gives "Infinity" or "NaN" instead of throwing.
		this.vRPerct = String.valueOf(  ( ( (Double.parseDouble(vR)*100) / Double.parseDouble(this.prixVente))  ));
		this.depotGarantie = intervention.getSimulationDepotGarantie();
		

		TblSimulationInfoVeh info = intervention.getTblSimulationInfoVeh();

		if (info != null) {
			this.vehiculeMarque = info.getSimulationInfoVehMarque();
			this.vehiculeModele = info.getSimulationInfoVehModele();
			this.vehiculeMoteur = info.getSimulationInfoVehMoteur();
			this.vehiculePuissance = info.getSimulationInfoVehPuissance();
			this.etatVehicule = info.getSimulationInfoVehEtat();
			this.dateConstructionBateau = info.getSimulationInfoVehDateConstruction();
			this.vehiculeBiMoteur = info.isSimulationInfoVehBiMoteur();
			// Stays null when the vehicle info carries no engine-count condition.
			this.infoVehiculeNbMoteur = info.getXmlProduitConditionNbrMoteur() != null ? info.getXmlProduitConditionNbrMoteur().getNombreMoteurId() : null;

		}
		
		// Falls back to "BM" when the intervention gives no vehicle type.
		this.typeVehicule = intervention.getTypeVehicule() != null ? intervention.getTypeVehicule() : "BM";
		
		this.niveauPrix = intervention.getSimulationBaremeNiveauPrix();
		
		
		
		// The financing type picks which bareme source name is passed to Utils.loadBaremeWithId.
		// Only types 1, 2, 3, 7 and 8 load anything; any other value leaves mSelectedBareme null,
		// which skips the duration and service steps below and leaves prestations null.
		if (this.typeFinancement == 2) {
			mSelectedBareme = Utils.loadBaremeWithId(context, "loa_json", Integer.parseInt(simulationTarificationId), index);
		} else if (this.typeFinancement == 3) {
			mSelectedBareme = Utils.loadBaremeWithId(context, "locassurance_json", Integer.parseInt(simulationTarificationId), index);
		} else if (this.typeFinancement == 1) {
			mSelectedBareme = Utils.loadBaremeWithId(context, "vac_json", Integer.parseInt(simulationTarificationId));
		} else if (this.typeFinancement == 7) {
			mSelectedBareme = Utils.loadBaremeWithId(context, "loa_ballon_json", Integer.parseInt(simulationTarificationId), index);
		} else if (this.typeFinancement == 8) {
			mSelectedBareme = Utils.loadBaremeWithId(context, "credit_assurance_plaisance_json", Integer.parseInt(simulationTarificationId), index);
		}
		
		
		// Must follow the bareme lookup because it reads mSelectedBareme.
		getDureesMinMax();
		
		if (mSelectedBareme != null) {
			this.typeBareme = mSelectedBareme.getXmlTarificationLibelle();
	
			if (mSelectedBareme.getLnkProduitTarificationsReportList() != null && !mSelectedBareme.getLnkProduitTarificationsReportList().isEmpty()) {				
				// Only the first report entry is used.
				this.simulationTarificationReport = mSelectedBareme.getLnkProduitTarificationsReportList().get(0).getRefReportList().getReportValeur();
			}
	
			this.simulationTarificationLibelle = typeBareme;
	
			ArrayList<LnkProduitTarifications> lnksProduitTarifications =  mSelectedBareme.getLnkProduitTarifications();
	
			// All three lists are recreated here, so they are empty rather than null whenever a
			// bareme was found, even if nothing matches.
			this.mServicesOptionnelsArray = new ArrayList<TblXmlProduit>();
			this.prestations = new ArrayList<TblXmlProduit>();
			this.mPrestationToShowArray = new ArrayList<TblXmlProduit>();
	
			// For each bareme product, scans every insurance row of the intervention. With no
			// insurance rows, no product is selected, not even codes "002" or "011".
			for (int i = 0; i < lnksProduitTarifications.size(); i++) {
				
				TblXmlProduit prestation = lnksProduitTarifications.get(i).getTblXmlProduit();
	
				ArrayList<TblSimulationAsss> assts = intervention.getTblSimulationAsss();
				
				for (int j = 0; j < assts.size(); j++) {
					
					TblSimulationAsss ass = assts.get(j);
					
					// A product is accepted when its id equals the row's product id, or when its
					// code is "002" or "011", whatever the row. The contains check accepts each
					// product once, so its amount and condition come from the first accepting row;
					// a "002" product takes the values of the first row even if that row is for
					// another product.
					if ((Integer.parseInt(ass.getXmlProduitId()) == prestation.getXmlProduitId() || prestation.getXmlProduitCode().equals("002") || prestation.getXmlProduitCode().equals("011")) && !mServicesOptionnelsArray.contains(prestation)) {
						
						mServicesOptionnelsArray.add(prestation);
						
						if (ass.getSimulationAssMontant() != null && !ass.getSimulationAssMontant().equals("null")) {
							prestation.setMontantPrestation(Double.parseDouble(ass.getSimulationAssMontant()));
						}
						
						// Null, empty and the text "null" all leave the product's condition
						// unchanged.
						if ((ass.getConditionId() != null && !ass.getConditionId().equals("")) && !ass.getConditionId().equals("null")) {
							prestation.setSelectedConditionId(Integer.parseInt(ass.getConditionId()));
						}
						
						prestation.setSelected(true);
						prestation.setHidden(false);
						
						
						
						// Codes "002" and "011" stay only in mServicesOptionnelsArray; all other
						// matched products are also listed for display.
						if (!prestation.getXmlProduitCode().equals("002") && !prestation.getXmlProduitCode().equals("011")) {
							prestations.add(prestation);
							mPrestationToShowArray.add(prestation);
						}
						
						// Runs after setHidden(false), so a file-fee product ends up hidden while
						// staying selected and listed.
						if (prestation.getPrestationIsFd()) prestation.setHidden(true);
						
					}					
				}		
			}
		}
		
		ArrayList<TblSimulationInfoClients> infos = intervention.getTblSimulationInfoClients();
		
		if (infos != null && infos.size() > 0) {
			
			// Only the first client entry is used; the second email is always reset to "".
			TblSimulationInfoClients client = infos.get(0);
			
			this.clientNom = client.getSimulationInfoClientNom();
			this.clientPrenom = client.getSimulationInfoClientPrenom();
			this.clientTelPor = client.getSimulationInfoClientTelPort();
			this.clientTelDom = client.getSimulationInfoClientTelDom();
			this.clientEmail = client.getSimulationInfoClientEmail();
			this. clientEmail2 = "";
		
		}
		
		
		int typeClientId = Integer.parseInt(intervention.getTypeClientId());
		
		// Client type id 9 maps to "P", and every other id maps to "E", which isClientPart and
		// isClientEntreprise then test.
		if (typeClientId == 9) {
			this.typeClient = "P";
		} else {
			this.typeClient = "E";
		}
		
		this.login = intervention.getUser_login();
		this.password = intervention.getUser_pw();
		// Overrides the creator id taken from getSimulationUserIdCreator above.
		this.userIdCreator = intervention.getUserId();
		this.simulationId = intervention.getSimulationId();
		this.userIdProprietaire = intervention.getSimulationUserIdProprietaire();
		this.userIdValideur = intervention.getSimulationUserIdValideur();

	}
	
	/**
	 * Copies most fields through the getters, so null text fields with getter defaults
	 * (commentaire, option, depotGarantie, tnaVariable, vehicule marque and modèle, fdTna,
	 * tvaAchat, tvaLoyer) arrive as "" or "0.0". Lists and the bareme are shared references.
	 * simulationId, simulationFlag, mTicaReel, marcheId, clientEmail2 and mPrestationToShowArray,
	 * among others, are not copied and keep their defaults.
	 */
	public SimulationResultat(SimulationResultat resultat) {
		
		this.mDuree = resultat.getmDuree();
		this.mLoyer = resultat.getmLoyer();
		this.mCout = resultat.getmCout();
		this.mPerctCout  = resultat.getmPerctCout();
		this.mLoyerSsAss  = resultat.getmLoyerSsAss();
		this.mCoutSsAss  = resultat.getmCoutSsAss();
		this.mPerctCoutSsAss  = resultat.getmPerctCoutSsAss();
		this.mTna  = resultat.getmTna();
		this.mIsSelected  = resultat.ismIsSelected();
		this.mFraisDeDossier  = resultat.getmFraisDeDossier();
		this.tvaAchat  = resultat.getTvaAchat();
		this.tvaLoyer  = resultat.getTvaLoyer();
		this.periodicite  = resultat.getPeriodicite();
		this.adp1  = resultat.getAdp1();
		this.adp2  = resultat.getAdp2();
		this.fdTna  = resultat.getFdTna();
		this.userIdCreator  = resultat.getUserIdCreator();
		this.commentaire  = resultat.getCommentaire();
		this.option  = resultat.getOption();
		this.simulationTarificationId  = resultat.getSimulationTarificationId();
		this.typeBareme  = resultat.getTypeBareme();
		this.simulationTarificationLibelle  = resultat.getSimulationTarificationLibelle();
		this.typeFinancement  = resultat.getTypeFinancement();
		this.typeVehicule  = resultat.getTypeVehicule();
		this.typeClient  = resultat.getTypeClient();
		this.prixVente  = resultat.getPrixVente();
		this.apport  = resultat.getApport();
		this.montantFinance  = resultat.getMontantFinance();
		this.vehiculeMarque  = resultat.getVehiculeMarque();
		this.vehiculeMoteur  = resultat.getVehiculeMoteur();
		this.vehiculePuissance  = resultat.getVehiculePuissance();
		this.vehiculeModele  = resultat.getVehiculeModele();
		this.clientEmail  = resultat.getClientEmail();
		this.clientNom  = resultat.getClientNom();
		this.clientPrenom  = resultat.getClientPrenom();
		this.clientTelPor  = resultat.getClientTelPor();
		this.clientTelDom  = resultat.getClientTelDom();
		this.tnaVariable  = resultat.getTnaVariable();
		this.depotGarantie  = resultat.getDepotGarantie();
		this.vR  = resultat.getvR();
		this.vRPerct  = resultat.getvRPerct();
		this.etatVehicule  = resultat.getEtatVehicule();
		this.dateConstructionBateau  = resultat.getDateConstructionBateau();
		this.niveauPrix  = resultat.getNiveauPrix();
		this.fraisHypotheque  = resultat.getFraisHypotheque();
		this.capitalAssure  = resultat.getCapitalAssure();
		this.tarificationPaliers  = resultat.getMensualitePalier();
		this.prestations = resultat.getPrestations();
		this.mServicesOptionnelsArray = resultat.getmServicesOptionnelsArray();
		this.mSelectedBareme = resultat.getmSelectedBareme();
		this.mDateLivraison = resultat.getmDateLivraison();
		this.tarificationADPCoemprunteurSelected = resultat.getTarificationADPCoemprunteurSelected();
		this.livraison = resultat.livraison;
		this.navigation = resultat.navigation;
		this.isExpert = resultat.isExpert();
	}

	/**
	 * Holds only computed figures for one offer; every other field keeps its default, and the tier
	 * list is stored by reference. TicaGlobal is stored as mTicaReel.
	 */
	public SimulationResultat(String duree, double loyer, double cout, double perctCout, double loyerSsAss, double coutSsAss, double perctCoutSsAss, double Tna, double FdDd, ArrayList<Palier> tarificationPaliers,  double TicaGlobal, boolean isSelected) {
		this.mDuree = duree;
		this.mLoyer = loyer;
		this.mCout = cout;
		this.mPerctCout  = perctCout;
		this.mLoyerSsAss  = loyerSsAss;
		this.mCoutSsAss  = coutSsAss;
		this.mPerctCoutSsAss  = perctCoutSsAss;
		this.mIsSelected  = isSelected;
		this.mTna = Tna;
		this.mFraisDeDossier = FdDd;
		this.tarificationPaliers = tarificationPaliers;
		this.mTicaReel = TicaGlobal;
	}

	public int getSimulationTarificationReport() {
		return simulationTarificationReport;
	}

	public void setSimulationTarificationReport(int simulationTarificationReport) {
		this.simulationTarificationReport = simulationTarificationReport;
	}

	public Bareme getmSelectedBareme() {
		return mSelectedBareme;
	}

	public void setmSelectedBareme(Bareme mSelectedBareme) {
		this.mSelectedBareme = mSelectedBareme;
	}

	public String getmDateLivraison() {
		return mDateLivraison;
	}

	public void setmDateLivraison(String mDateLivraison) {
		this.mDateLivraison = mDateLivraison;
	}

	public double getmFraisDeDossier() {
		return mFraisDeDossier;
	}

	public void setmFraisDeDossier(double mFraisDeDossier) {
		this.mFraisDeDossier = mFraisDeDossier;
	}

	public double getmTna() {
		return mTna;
	}


	public void setmTna(double mTna) {
		this.mTna = mTna;
	}


	public String getVehiculeMoteur() {
		return vehiculeMoteur;
	}

	public void setVehiculeMoteur(String vehiculeMoteur) {
		this.vehiculeMoteur = vehiculeMoteur;
	}

	public String getVehiculePuissance() {
		return vehiculePuissance;
	}

	public void setVehiculePuissance(String vehiculePuissance) {
		this.vehiculePuissance = vehiculePuissance;
	}

	
	public void setPanneMecaniqueVehiculeMoteur(String value) {
		try {
			this.panneMecaniquevehiculePuissance = value == null || value.equals("null") ? "" : value;
		} catch (Exception e) {
			this.panneMecaniquevehiculePuissance = "";
		}
	}

	public String getPanneMecaniqueVehiculeMoteur() {
		return this.panneMecaniquevehiculePuissance;
	}

	
	/**
	 * Finds the bareme's condition type with type id 2; if several exist, the last one wins
	 * because the loop does not stop. It then takes the smallest mois-min and the largest mois-max
	 * across its conditions. For example, conditions (12, 36) and (24, 60) give a minimum of 12
	 * and a maximum of 60.
	 */
	protected void getDureesMinMax() {
		
		if (mSelectedBareme != null) {
		
			ArrayList<TblXmlConditionTypes> types = mSelectedBareme.getTblXmlConditionTypes();
			
			int dureeMinSimulation =  Integer.MAX_VALUE;
			int dureeMaxSimulation =  Integer.MIN_VALUE;
			
			TblXmlConditionTypes dureeLoa = null;

			for (int i = 0; i < types.size(); i++) {
				TblXmlConditionTypes type = types.get(i);
				if (type.getRefTypeCondition().getTypeConditionId() == 2) {
					dureeLoa = type;
				}
			}
			
			if (dureeLoa != null) {
			
				ArrayList<TblXmlConditions> conditions = dureeLoa.getTblXmlConditions();
			
				if (conditions.size() > 0) {
					for (int i = 0 ; i < conditions.size(); i++) {
						
						TblXmlConditions condi = conditions.get(i);
						
						// A condition whose values do not parse is skipped. If its min parsed but
						// its max did not, the min still counts.
						try {
							
							if (dureeMinSimulation > Integer.parseInt(condi.getXmlConditionMoisMin())) {
								dureeMinSimulation = Integer.parseInt(condi.getXmlConditionMoisMin());
							}
							
							if (dureeMaxSimulation < Integer.parseInt(condi.getXmlConditionMoisMax())) {
								dureeMaxSimulation = Integer.parseInt(condi.getXmlConditionMoisMax());
							}
						} catch (Exception e) {
							
						}
						
					}
				}

				// Assigned even when no condition parsed, in which case the minimum is
				// Integer.MAX_VALUE and the maximum Integer.MIN_VALUE; when no type-2 condition
				// exists, both fields are left untouched.
				tarificationDureeMin = dureeMinSimulation;
				tarificationDureeMax = dureeMaxSimulation;

			}
		}
		
		
	}


	public boolean ismIsSelected() {
		return mIsSelected;
	}

	public void setmIsSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

	public String getmDuree() {
		return mDuree;
	}

	public void setmDuree(String duree) {
		this.mDuree = duree;
	}

	public double getmLoyer() {
		return mLoyer;
	}

	public void setmLoyer(double loyer) {
		this.mLoyer = loyer;
	}

	public double getmCout() {
		return mCout;
	}

	public void setmCout(double cout) {
		this.mCout = cout;
	}

	public double getmPerctCout() {
		return mPerctCout;
	}

	public void setmPerctCout(double perctCout) {
		this.mPerctCout = perctCout;
	}

	public double getmLoyerSsAss() {
		return mLoyerSsAss;
	}

	public void setmLoyerSsAss(double loyerSsAss) {
		this.mLoyerSsAss = loyerSsAss;
	}

	public double getmCoutSsAss() {
		return mCoutSsAss;
	}

	public void setmCoutSsAss(double coutSsAss) {
		this.mCoutSsAss = coutSsAss;
	}

	public double getmPerctCoutSsAss() {
		return mPerctCoutSsAss;
	}

	public void setmPerctCoutSsAss(double perctCoutSsAss) {
		this.mPerctCoutSsAss = perctCoutSsAss;
	}

	public String getUserIdCreator() {
		return userIdCreator;
	}

	public String getCommentaire() {
		// Never returns null; a missing comment reads as "".
		return commentaire == null ? "" : commentaire;
	}

	public String getOption() {
		return option == null ? "" : option;
	}


	public String getSimulationTarificationId() {
		return simulationTarificationId;
	}


	public String getTypeBareme() {
		return typeBareme;
	}


	public String getSimulationTarificationLibelle() {
		return simulationTarificationLibelle;
	}


	public int getTypeFinancement() {
		return typeFinancement;
	}


	public String getTypeVehicule() {
		return typeVehicule;
	}


	public String getTypeClient() {
		return typeClient;
	}


	public String getPrixVente() {
		return prixVente;
	}


	public String getApport() {
		return apport;
	}


	public double getMontantFinance() {
		return montantFinance;
	}


	public String getDepotGarantie() {
		// A null deposit is reported as "0.0", the same default used for tnaVariable, fdTna,
		// tvaLoyer and tvaAchat.
		return depotGarantie == null? "0.0" : depotGarantie;
	}


	public String getTnaVariable() {
		return tnaVariable == null ? "0.0" : tnaVariable;
	}


	public String getClientTelDom() {
		return clientTelDom;
	}


	public String getClientTelPor() {
		return clientTelPor;
	}


	public String getClientPrenom() {
		return clientPrenom;
	}


	/**
	 * Despite the name, this sets userIdCreator to the given id.
	 */
	public void setUserIsCreator(String id) {
		userIdCreator = id;
	}


	public String getvR() {
		return vR;
	}

	public void setvR(String vR) {
		this.vR = vR;
	}

	public void setAdp1(String adp1) {
		this.adp1 = adp1;
	}


	public void setAdp2(String adp2) {
		this.adp2 = adp2;
	}


	public void setFdTna(String fdTna) {
		this.fdTna = fdTna;
	}


	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}


	public void setOption(String option) {
		this.option = option;
	}


	public void setSimulationTarificationId(String simulationTarificationId) {
		this.simulationTarificationId = simulationTarificationId;
	}


	public void setTypeBareme(String typeBareme) {
		this.typeBareme = typeBareme;
	}


	public void setSimulationTarificationLibelle(String simulationTarificationLibelle) {
		this.simulationTarificationLibelle = simulationTarificationLibelle;
	}


	public void setTypeFinancement(int typeFinancement) {
		this.typeFinancement = typeFinancement;
	}


	public void setTypeVehicule(String typeVehicule) {
		this.typeVehicule = typeVehicule;
	}


	public void setTypeClient(String typeClient) {
		this.typeClient = typeClient;
	}


	public void setPrixVente(String prixVente) {
		this.prixVente = prixVente;
	}


	public void setApport(String apport) {
		this.apport = apport;
	}


	public void setMontantFinance(double montantFinance) {
		this.montantFinance = montantFinance;
	}


	public void setVehiculeMarque(String vehiculeMarque) {
		this.vehiculeMarque = vehiculeMarque;
	}


	public void setVehiculeModele(String vehiculeModele) {
		this.vehiculeModele = vehiculeModele;
	}


	public void setClientEmail(String clientEmail) {
		this.clientEmail = clientEmail;
	}


	public void setClientNom(String clientNom) {
		this.clientNom = clientNom;
	}


	public void setClientPrenom(String clientPrenom) {
		this.clientPrenom = clientPrenom;
	}


	public void setClientTelPor(String clientTelPor) {
		this.clientTelPor = clientTelPor;
	}


	public void setClientTelDom(String clientTelDom) {
		this.clientTelDom = clientTelDom;
	}


	public void setTnaVariable(String tnaVariable) {
		this.tnaVariable = tnaVariable;
	}


	public void setDepotGarantie(String depotGarantie) {
		this.depotGarantie = depotGarantie;
	}


	public String getClientNom() {
		return clientNom;
	}


	public String getClientEmail() {
		return clientEmail;
	}


	public String getVehiculeModele() {
		return vehiculeModele == null ? "" : vehiculeModele;
	}


	public String getVehiculeMarque() {
		return vehiculeMarque == null ? "" : vehiculeMarque;
	}


	public String getFdTna() {
		return fdTna == null ? "0.0" : fdTna;
	}


	public String getAdp2() {
		return adp2;
	}


	public String getAdp1() {
		return adp1;
	}


	public String getPeriodicite() {
		return periodicite;
	}


	public void setPeriodicite(String periodicite) {
		this.periodicite = periodicite;
	}


	public String getTvaLoyer() {
		return tvaLoyer == null ? "0.0" : tvaLoyer;
	}


	public void setTvaLoyer(String tvaLoyer) {
		this.tvaLoyer = tvaLoyer;
	}


	public String getTvaAchat() {
		return tvaAchat == null ? "0.0" : tvaAchat;
	}


	public void setTvaAchat(String tvaAchat) {
		this.tvaAchat = tvaAchat;
	}


	public String getEtatVehicule() {
		return etatVehicule;
	}


	public void setEtatVehicule(String etatVehicule) {
		this.etatVehicule = etatVehicule;
	}


	public String getDateConstructionBateau() {
		return dateConstructionBateau;
	}


	public String getNiveauPrix() {
		return niveauPrix;
	}


	public String getFraisHypotheque() {
		return fraisHypotheque;
	}


	public String getCapitalAssure() {
		return capitalAssure;
	}


	public void setDateConstructionBateau(String dateConstructionBateau) {
		this.dateConstructionBateau = dateConstructionBateau;
	}


	public void setNiveauPrix(String niveauPrix) {
		this.niveauPrix = niveauPrix;
	}


	public void setFraisHypotheque(String fraisHypotheque) {
		this.fraisHypotheque = fraisHypotheque;
	}


	public void setCapitalAssure(String capitalAssure) {
		this.capitalAssure = capitalAssure;
	}

	/**
	 * Reads and writes tarificationPaliers, not the separate paliers list.
	 */
	public void setMensualitePalier(ArrayList<Palier> paliers) {
		this.tarificationPaliers = paliers;
	}
	
	public ArrayList<Palier> getMensualitePalier() {
		return this.tarificationPaliers;
	}


	public ArrayList<TblXmlProduit> getPrestations() {
		return prestations;
	}


	public void setPrestations(ArrayList<TblXmlProduit> prestations) {
		this.prestations = prestations;
	}


	public ArrayList<TblXmlProduit> getmServicesOptionnelsArray() {
		return mServicesOptionnelsArray;
	}


	public void setmServicesOptionnelsArray(ArrayList<TblXmlProduit> mServicesOptionnelsArray) {
		this.mServicesOptionnelsArray = mServicesOptionnelsArray;
	}


	public boolean getTarificationADPCoemprunteurSelected() {
		return tarificationADPCoemprunteurSelected;
	}


	public void setTarificationADPCoemprunteurSelected(boolean tarificationADPCoemprunteurSelected) {
		this.tarificationADPCoemprunteurSelected = tarificationADPCoemprunteurSelected;
	}


	public boolean getCaution() {
		return caution;
	}


	public void setCaution(boolean caution) {
		this.caution = caution;
	}


	public String getValeurAssureeComp() {
		return valeurAssureeComp;
	}


	public void setValeurAssureeComp(String valeurAssureeComp) {
		this.valeurAssureeComp = valeurAssureeComp;
	}


	public String getLogin() {
		return login;
	}


	public void setLogin(String login) {
		this.login = login;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public boolean isCoemprunteur() {
		return isCoemprunteur;
	}


	public void setCoemprunteur(boolean isCoemprunteur) {
		this.isCoemprunteur = isCoemprunteur;
	}


	public String getClientEmail2() {
		return clientEmail2;
	}


	public void setClientEmail2(String clientEmail2) {
		this.clientEmail2 = clientEmail2;
	}


	public int getMarcheId() {
		return marcheId;
	}


	public void setMarcheId(int marcheId) {
		this.marcheId = marcheId;
	}


	public String getDelegationVendeur() {
		return delegationVendeur;
	}


	public void setDelegationVendeur(String delegationVendeur) {
		this.delegationVendeur = delegationVendeur;
	}



	public ArrayList<TblXmlProduit> getmPrestationToShowArray() {
		return mPrestationToShowArray;
	}


	public void setmPrestationToShowArray(ArrayList<TblXmlProduit> mPrestationToShowArray) {
		this.mPrestationToShowArray = mPrestationToShowArray;
	}

	
	public void setTarificationDureeMin(int tarificationDureeMin) {
		this.tarificationDureeMin = tarificationDureeMin;
	}

	
	public int getTarificationDureeMin() {
		return tarificationDureeMin;
	}
	

	public void setTarificationDureeMax(int tarificationDureeMax) {
		this.tarificationDureeMax = tarificationDureeMax;
	}

	
	public int getTarificationDureeMax() {
		return tarificationDureeMax;
	}
	
	
	public void setTarificationADPEmprunteurSelected(boolean selected) {
		this.tarificationADP_emprunteur_Selected = selected;
	}


	public boolean getTarificationADPEmprunteurSelected() {
		return tarificationADP_emprunteur_Selected;
	}


	public double getmTicaReel() {
		return mTicaReel;
	}


	public void setmTicaReel(double mTicaReel) {
		this.mTicaReel = mTicaReel;
	}


	public ArrayList<Palier> getPaliers() {
		return paliers;
	}

	public void setPaliers(ArrayList<Palier> paliers) {
		this.paliers = paliers;
	}

	public String getClientUID() {
		return clientUID;
	}

	public void setClientUID(String clientUID) {
		this.clientUID = clientUID;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getSimulationId() {
		return simulationId;
	}

	public void setSimulationId(String simulationId) {
		this.simulationId = simulationId;
	}

	public String getLivraison() {
		return livraison;
	}

	public void setLivraison(String livraison) {
		this.livraison = livraison;
	}

	public String getNavigation() {
		return navigation;
	}

	public void setNavigation(String navigation) {
		this.navigation = navigation;
	}


	public CreditPalier getSimulationCreditPalier() {
		return simulationCreditPalier;
	}


	public void setSimulationCreditPalier(CreditPalier simulationCreditPalier) {
		this.simulationCreditPalier = simulationCreditPalier;
	}


	public int getSelectedDestinataires() {
		return selectedDestinataires;
	}


	public void setSelectedDestinataires(int selectedDestinataires) {
		this.selectedDestinataires = selectedDestinataires;
	}


	public boolean isVehiculeBiMoteur() {
		return vehiculeBiMoteur;
	}

	public void setVehiculeBiMoteur(boolean vehiculeBiMoteur) {
		this.vehiculeBiMoteur = vehiculeBiMoteur;
	}

	/**
	 * Returns the first product in prestations order that has a code, is flagged panne mécanique
	 * and is selected; null when prestations is null or nothing qualifies. Products kept only in
	 * mServicesOptionnelsArray are not searched.
	 */
	public TblXmlProduit getSelectedPanneMecaniquePrestation() {
		
		if (prestations == null) return  null;
		
		
		for (int i = 0; i < prestations.size(); i++) {
			TblXmlProduit p = prestations.get(i);
			
			if (p.getXmlProduitCode() != null && p.isPanneMecanique()) {
				if (p.isSelected())
					return p;
			}
		}
		
		return null;
	}
	
	/**
	 * Null when no panne mécanique product is selected or it has no transmission type; otherwise
	 * that type's engine power.
	 */
	public Integer getPanneMecaniqueSelectedPuissance() {

		TblXmlProduit product = getSelectedPanneMecaniquePrestation();
		
		if (product == null) return null;

		return product.getSelectedTransmissionType() != null ? product.getSelectedTransmissionType().getPuissanceMoteur() : null;
	}
	
	/**
	 * Same lookup as above, returning the transmission type's engine count.
	 */
	public Integer getPanneMecaniqueSelectedNbMoteur() {
		
		TblXmlProduit product = getSelectedPanneMecaniquePrestation();
		
		
		if (product == null) return null;
		
		return product.getSelectedTransmissionType() != null ? product.getSelectedTransmissionType().getNbMoteur() : null;
	}


	private boolean vehiculeBiMoteur;
	/**
	 * Boxed so that "unknown" can stay null; the intervention path leaves it null when the vehicle
	 * has no engine-count condition.
	 */
	private Integer infoVehiculeNbMoteur;

	public Integer getInfoVehiculeNbMoteur() {
		return infoVehiculeNbMoteur;
	}
	public void setInfoVehiculeNbMoteur(Integer infoVehiculeNbMoteur) {
		this.infoVehiculeNbMoteur = infoVehiculeNbMoteur;
	}
	
	public boolean isClientEntreprise() {
		// Case-insensitive, so "e" and "E" both count; null or any other value gives false.
		return typeClient != null && typeClient.toUpperCase().equals("E") ? true : false;
	}
	
	public boolean isClientPart() {
		// Same case-insensitive test for "P"; a typeClient that is neither letter makes both
		// checks false.
		return typeClient != null && typeClient.toUpperCase().equals("P") ? true : false;
	}
}
