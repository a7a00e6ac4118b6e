/*
 * Holds the client for the financing back end's HTTP endpoints, plus a large set of string
 * constants that name fields in its payloads. Each request method builds a map of form fields and
 * appends an "api/..." path to a base URL. It passes both to the inherited sendPostRequest, hands
 * the result to getStringResponse, and wraps the returned string in a typed response object. The
 * shared state is the application context and the base URL, held by a lazily created singleton;
 * the value "BO_MARKETING" sends some calls to the R.string.serveur_test host instead. sendMail is
 * the largest method: it turns a SimulationResultat and a login response kept in preferences into
 * one nested "fipe" payload.
 */
package com.android.orca.cgifinance.distant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.orca.cgifinance.MotherCalculActivity;
import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.DematClientData;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.model.getListeDocumentsBySimulationReponse;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits sendPostRequest and getStringResponse from MultipartUtility. Every network method here
 * calls the first and then feeds its result to the second. motDePasseOublie and reinitialiserPWD
 * return that string directly; all other methods wrap it in a response type.
 */
public class CgiFinanceApi extends MultipartUtility{

    /**
     * Field-name strings. What matters is each string's value, not the constant's name, and
     * org.json keys are case-sensitive. Several constants further down hold the same value (for
     * example "UserId", "id", "code", "message"), so any of them names the same key.
     */
    public final static String ID = "ID";
    public final static String ZONE_ID = "ZoneId";
    public final static String SITE_DIRIGEAN_NOM = "SiteDirigeantNom";
    public final static String SITE_DIRIGEANT_PRENOM = "SiteDirigeantPrenom";
    public final static String SITE_DIRIGEAN_MAIL = "SiteDirigeantMail";
    public final static String SITE_DIRIGEAN_PORTABLE = "SiteDirigeantPortable";
    public final static String SITE_DIRIGEAN_TEL = "SiteDirigeantTel";
    public final static String LNK_MARCHE_SITES = "LnkMarcheSites";
    /**
     * These hold "message" and "error", the same values as SEND_MAIL_MESSAGE, MAIL_GP_MESSAGE,
     * SEND_MAIL_ERROR, ERROR_LIBELLE and CONCESS_ERROR.
     */
    public final static String DEMAT_MESSAGE_RESPONSE = "message";
    public final static String DEMAT_ERROR = "error";

    public static final String REF_FONCTION = "RefFonction";
    public final static String FONCTION_ID = "FonctionId";
    public final static String IS_SUPER_APPORTEUR = "IsSuperApporteur";

    public final static String FONCT_ID = "FonctId";

    public final static String MARCHE = "MARCHE";
    /**
     * MARCHE is the all-capital "MARCHE". REF_MARCHE ("ref_marche"), REF_MARCHE_TBL ("RefMarche")
     * and GET_LIST_SIMULATION_VENDEUR_MARCHE ("SimulationMarche") are separate keys.
     */
    public final static String MARCHE_ID = "MarcheId";
    public final static String MARCHE_LIB = "MarcheLib";

    /**
     * These two values are snake_case, unlike the CamelCase keys around them.
     */
    public final static String CLIENTUID = "client_uid";
    public final static String CLIENTID = "client_id";

    public final static String LNK_USER_MARQUES = "LnkUserMarques";
    public final static String ID_REF_MARQUE = "IdRefMarque";
    public final static String LIBELLE_MARQUE = "LibelleMarque";
    /**
     * LIBELLE_MARQUE1 and LNK_MARQUE_TARIFICATIONS_LIBELLE8MARQUE both hold "LibelleRefMarque",
     * while LIBELLE_MARQUE holds "LibelleMarque". Pick the constant by the exact key wanted, not
     * by its name.
     */
    public final static String LIBELLE_MARQUE1 = "LibelleRefMarque";

    public final static String LN_MARQUE_SITES = "LnkMarqueSites";
    public final static String LNK_PRODUIT_TARIFICATIONS = "LnkProduitTarifications";
    public final static String LNK_MARQUE_TARIFICATIONS = "LnkMarqueTarifications";
    public final static String LNK_MARQUE_TARIFICATIONS_LIBELLE8MARQUE = "LibelleRefMarque";


    public final static String SITE_ID_CLIENT= "SiteIdClient";

    public static final String USER_PAYS = "user_pays";
    public static final String USER_DNS = "UserDns";

    public final static String TBAL_SITE = "TblSite";
    /**
     * The value is spelled "SiteNomCommercial" with two m's.
     * GET_RESEAU_VENDEUR_GET_SITE_NOM_COMMERCIAL holds "SiteNomComercial" with one m, so the two
     * constants name different keys.
     */
    public final static String SITE_NOM_COMMMERCIAL = "SiteNomCommercial";


    public static final String XML_CONDITION_TNA = "XmlConditionTna";
    public static final String XML_CONDITION_VR_MIN = "XmlConditionVrMin";
    public static final String XML_CONDITION_VR_MAX = "XmlConditionVrMax";
    public static final String XML_CONDITION_DUREE_MIN = "XmlConditionDureeMin";
    public static final String XML_CONDITION_DUREE_MAX = "XmlConditionDureeMax";
    public static final String XML_CONDITION_MONTANT_MAX = "XmlConditionMontantMax";
    public static final String XML_CONDITION_MONTANT_MIN = "XmlConditionMontantMin";
    public static final String XML_CONDITION_MARGE_MINI= "XmlConditionMargeMini";
    public static final String XML_CONDITION_MARGE_NECESSAIRE = "XmlConditionMargeNecessaire";

    public final static String USER_PRENOM = "UserPrenom";
    public final static String USER_NOM = "UserNom";
    public final static String USER_MAIL = "UserMail";
    public final static String USER_LOGIN = "UserLogin";
    public final static String CREATED_AT = "CreatedAt";
    public final static String UPDATED_AT = "UpdatedAt";
    public final static String DELETED_AT = "DeletedAt";
    public final static String CATEGORIE_ASSURANCE_ID = "CategorieAssuranceId";
    public final static String CATEGORIE_CODE = "code";
    public final static String CATEGORIE_LIBELLE = "libelle";
    /**
     * CATEGORIE_ID, SousCategorie_ID and Piece_ID all hold "id", and the code and libelle
     * constants for categories, sub-categories and pieces also share values. The same goes for
     * CONCESS_ID, CONCESS_CODE, CONCESS_LIBELLE and LIBELLE, so one key string serves several
     * nested objects.
     */
    public final static String CATEGORIE_ID = "id";
    public final static String CATEGORIE_SITE_ID = "CategorieSiteId";
    public final static String SousCategorie_ID = "id";
    public final static String SousCategorie_CODE = "code";
    public final static String SousCategorie_LIBELLE = "libelle";
    public final static String Piece_ID = "id";
    public final static String Piece_LIBELLE = "libelle";
    public final static String Piece_CODE = "code";
    /**
     * DOCUMENT_TYPE is "type_document", while TYPE_DOCUMENT_ID and TYPE_DOCUMENT_LIB add suffixes
     * to it. DOCUMENT_TYPE_ID ("DocumentTypeId") is a separate CamelCase key.
     */
    public final static String DOCUMENT_TYPE = "type_document";
    public final static String DOCUMENT_EXTENSION = "documentExt";
    public final static String DOCUMENT_TYPE_ID = "DocumentTypeId";
    public final static String DOCUMENT_TYPE_LIBELLE = "DocumentTypeLibelle";
    public final static String DOCUMENT_TYPE_LIBELLE_COURT = "DocumentTypeLibelleCourt";
    public final static String TYPE_DOCUMENT_ID = "type_document_id";
    public final static String TYPE_DOCUMENT_LIB = "type_document_lib";
    public final static String LIST_SOUS_CATEGORIE = "sous_categorie";
    public final static String LIST_PIECE = "piece";
    public final static String SEGMENT_SITE_ID = "SegmentSiteId";
    public static final String ISCLIENTEXIST = "IsClientExist";

    public final static int SUCCESS_FIPE = 200;
    public final static int FAILED_FIPE = 302;
    /**
     * Three variants exist for the model key: BAREME_REF_MODELE "RefModele", REF_MODELES
     * "RefModeles" in the plural, and REF_MODELE_BAREME "ref_modele".
     */
    public static final String BAREME_REF_MODELE = "RefModele";
    public static final String BAREME_REF_TYPE_BAREME = "RefTypeBareme";
    public static final String BAREME_REF_TYPE_REPORT = "RefTypeReport";
    public static final String BAREME_REF_NATURE_BAREME = "RefNatureBareme";
    /**
     * This key differs from REF_TYPE_BAREME_ASS_OFFERT ("BaremenbAssOffert"), and
     * BAREME_NOMBRE_MOIS_OFFERT likewise differs from REF_TYPE_BAREME_MENS_OFFERT.
     */
    public static final String BAREME_NOMBRE_ASSURANCE_OFFERT = "NombreAssurancesOffert";
    public static final String BAREME_NOMBRE_MOIS_OFFERT = "NombreMoisOffert";
    public static final String BAREME_NIVEAU_PRIX_PAR_DEFAUT = "NiveauPrixParDefaut";
    /**
     * DELTA_TNA, XML_CONDITION_DELTA_TNA and MARQUE_DELTA_TNA are three distinct keys, "DeltaTna",
     * "XmlConditionDeltaTna" and "MarqueDeltaTna".
     */
    public static final String DELTA_TNA = "DeltaTna";


    public static final String GET_SIMULATION_IS_EXPERT = "SimulationIsExpert";

    public final static String SITE = "site";
    /**
     * SITE_ID and GET_RESEAU_VENDEUR_GET_SITE_ID both hold "SiteId", whereas SITE is the lowercase
     * "site".
     */
    public final static String SITE_ID = "SiteId";
    public final static String SITE_MAIL = "SiteMail";
    public final static String SITE_SIREN = "SiteSiren";
    public final static String SITE_ORIAS = "SiteOrias";
    public final static String SITE_LOGO = "SiteLogo";
    public final static String SITE_ADRESSE_WEB = "SiteAdresseWeb";
    public final static String SITE_ADRESSE1 = "SiteAdresse1";
    public final static String SITE_ADRESSE2 = "SiteAdresse2";
    public final static String SITE_ADRESSE3 = "SiteAdresse3";
    public final static String SITE_VILLE = "SiteVille";
    public final static String SITE_CP = "SiteCp";
    public final static String SITE_RESP_TECH_PRENOM = "SiteRespTechPrenom";
    public final static String SITE_RESP_TECH_NOM = "SiteRespTechNom";
    public final static String SITE_RESP_TECH_MAIL = "SiteRespTechMail";

    public static final String VAC = "VAC";
    public static final String AUTH_ERROR_MESSAGE = "messages";

    //Vendeurs fields
    public static final String GET_RESEAU_VENDEUR_GET_SITE_NOM_COMMERCIAL = "SiteNomComercial";
    public static final String GET_RESEAU_VENDEUR_GET_USER_NOM = "UserNom";
    public static final String GET_RESEAU_VENDEUR_GET_USER_PRENOM = "UserPrenom";
    public static final String GET_RESEAU_VENDEUR_GET_USER_ID = "UserId";
    /**
     * USER_ID, GET_RESEAU_VENDEUR_GET_USER_ID and GET_LIST_SIMULATION_VENDEUR_USER_ID are all
     * "UserId". GET_LIST_SIMULATION_VENDEUR_USERID is the different key "user_id".
     */
    public static final String USER_ID = "UserId";
    public static final String USER_PW = "UserPw";
    public static final String USER_TEL = "UserTel";
    public static final String USER_APR = "UserApr";
    public static final String USER_RS_IS = "user_rs_id";
    public static final String GET_LIST_VENDEURS_USERS = "TblUsers";

    // Agence fields
    public static final String GET_RESEAU_VENDEUR_GET_AGENCE_ID = "AgenceId";
    public static final String GET_RESEAU_VENDEUR_GET_AGENCE_LIBELLE = "AgenceLibelle";

    //Zone fields
    public final static String GET_RESEAU_VENDEUR_GET_ZONE_ID = "ZoneId";
    public final static String GET_RESEAU_VENDEUR_GET_ZONE_LIBELLE = "ZoneLibelle";

    //Site fields
    public final static String GET_RESEAU_VENDEUR_GET_SITE_ID = "SiteId";

    //MAIL GROUPE Fields
    public final static String MAIL_GP_ID = "mail_groupe_id";
    public final static String MAIL_GP_MESSAGE = "message";

    //MAIL SEND Fields
    public final static String SEND_MAIL_SIMULATION_ID = "simulation_id";
    public final static String SEND_MAIL_SIMULATION_LIEN = "simulation_lien";
    public final static String SEND_MAIL_CODE = "code";
    public final static String SEND_MAIL_ERROR = "error";
    public final static String SEND_MAIL_MESSAGE = "message";

    // Error fields
    public final static String ERROR_CODE = "code";
    public final static String ERROR_LIBELLE = "error";

    // User MessagesRS fields
    public final static String GET_MESSAGES_SIMULATEUR_MEESAGE_ID = "SimulateurMessageId";
    public final static String GET_MESSAGES_REF_MEDIA_TYPE = "RefMediaType";
    public final static String GET_MESSAGES_MEDIA_TYPE_ID = "MediaTypeId";
    public final static String GET_MESSAGES_MEDIA_TYPE_LIB = "MediaTypeLib";
    public final static String GET_MESSAGES_MEDIA_LIB = "MediaLib";
    public final static String GET_MESSAGES_MEDIA_LIB_COURT = "MediaLibCourt";
    public final static String GET_MESSAGES_MEDIA_VERSION_NUMERO = "MediaVersionNumero";
    public final static String GET_MESSAGES_MEDIA_URL = "MediaUrl";
    public final static String GET_MESSAGES_MEDIA_DATE_DEB = "MediaDateDebut";
    public final static String GET_MESSAGES_MEDIA_DATE_FIN = "MediaDateFin";
    /**
     * GET_MESSAGES_CREDATED_AT equals CREATED_AT and GET_LIST_SIMULATION_VENDEUR_CREATED_AT
     * ("CreatedAt"). GET_MESSAGES_UPDATED_AT likewise equals UPDATED_AT.
     */
    public final static String GET_MESSAGES_CREDATED_AT = "CreatedAt";
    public final static String GET_MESSAGES_UPDATED_AT = "UpdatedAt";

    // Get message EXPEDITEUR_ID
    public final static String GET_MESSAGE_EXPEDITEUR_ID = "ExpediteurId";

    // Get messagesBY SimulationIdRS fields
    public final static String GET_MESSAGE_TBL_USER = "TblUser";

    /**
     * Les champs possibles du retour de la récupération des reseaux
     */
    public static final String GET_RESEAU_VENDEUR_GET_APPORTEURS= "apporteurs";
    public static final String GET_RESEAU_VENDEUR_GET_VENDEUR = "vendeures";
    public static final String GET_RESEAU_VENDEUR_GET_AGENCE= "agences";

    /**
     * Les champs possibles du retour de la récupération des concessionnaire
     */
    public static final String CONCESS_ERROR = "error";
    public static final String CONCESS_ID = "id";
    public static final String CONCESS_LIBELLE = "libelle";
    public static final String CONCESS_CODE = "code";
    /**
     * CONCESS_APPORTEURS holds the same "apporteurs" as GET_RESEAU_VENDEUR_GET_APPORTEURS.
     */
    public static final String CONCESS_APPORTEURS= "apporteurs";
    /**
     * The login key matches USER_LOGIN ("UserLogin"). The password key "UserMdp" differs from
     * USER_PW ("UserPw") and from GET_LIST_SIMULATION_VENDEUR_USER_PW ("user_pw").
     */
    public static final String GET_RESEAU_VENDEUR_GET_USER_LOGIN = "UserLogin";
    public static final String GET_RESEAU_VENDEUR_GET_USER_MDP = "UserMdp";
    public static final String DATE_CREATION = "DATE_CREATION";


    /** Bareme globaux champs pour les produits */
    public static final String NUM_CIN = "NumCin";
    public static final String NOM_CLIENT = "NOM_CLIENT";
    public static final String PRENOM_CLIENT = "PRENOM_CLIENT";
    public static final String PRIX_ACHAT = "PRIX_ACHAT";
    public static final String TYPE_CLIENT = "TYPE_CLIENT";
    public static final String TYPE_FINANCEMENT = "TYPE_FINANCEMENT";

    /** Types de financement */
    public static final String LOA = "LOA";
    public static final String LOA_BALLON = "LOA Ballon";
    public static final String LOCASSURANCE = "LOCASSURANCE";
    public static final String CREDIT_ASSURANCE = "Cr\u00e9dit Assurance Plaisance";
    public static final String LOA_BAREME = "loa";
    public static final String LOCASSURANCE_BAREME = "locassurance";
    public static final String VAC_BAREME = "credit";
    public static final String JSON_CREDIT_ASSURANCE = "creditassuranceplaisance";
    public static final String JSON_LOA_BALLON = "loaballon";

    /** produit */
    public static final String XML_CONDITION_ID = "XmlConditionId";
    public static final String XML_CONDITION_LIBELLE = "XmlConditionLibelle";
    public static final String XML_CONDITION_MONTANT = "XmlConditionMontant";
    public static final String XML_CONDITION_NIVEAU_PRIME = "XmlConditionNiveauPrime";
    public static final String XML_CONDITION_APPORT = "XmlConditionApport";
    public static final String XML_CONDITION_DELEGATION = "XmlConditionDelegation";
    public static final String XML_CONDITION_DELTA_TNA = "XmlConditionDeltaTna";
    public static final String XML_CONDITION_DIFFERE = "XmlConditionDiffere";
    public static final String XML_CONDITION_DUREE = "XmlConditionDuree";
    public static final String XML_CONDITION_FD = "XmlConditionFd";
    public static final String XML_CONDITION_FD_PLAFOND = "XmlConditionFdPlafond";
    public static final String XML_CONDITION_NB_ECHEANCE_FD = "XmlConditionNbEcheanceFd";
    public static final String XML_CONDITION_VR_DEFAULT = "XmlConditionDefaultVr";
    public static final String XML_CONDITION_VR_DELTA = "XmlConditionDeltaVr";
    public static final String XML_CONDITION_TX_DG_MIN = "XmlConditionTxDgMin";
    public static final String XML_CONDITION_TX_DG_MAX = "XmlConditionTxDgMax";
    /**
     * XML_CONDITION_TYPE_ID and XML_CONDITIONTYPE_ID both hold "XmlConditionTypeId".
     */
    public static final String XML_CONDITION_TYPE_ID = "XmlConditionTypeId";
    public static final String XML_CONDITION_TX_VR_MIN = "XmlConditionTxVrMin";
    public static final String XML_CONDITION_TX_VR_MAX = "XmlConditionTxVrMax";
    public static final String XML_CONDITION_MOIS_MIN = "XmlConditionMoisMin";
    public static final String XML_CONDITION_MOIS_MAX = "XmlConditionMoisMax";
    public static final String XML_CONDITION_AGE_MAXI_BATEAU = "XmlConditionAgeMaxiBateau";
    public static final String XML_CONDITION_APPORT_MAX = "XmlConditionApportMax";
    public static final String XML_CONDITION_APPORT_MIN = "XmlConditionApportMin";
    public static final String XML_CONDITION_TAUX_REFINANCEMENT = "XmlConditionTauxRefinancement";
    public static final String XML_CONDITION_RS_VR_MAX = "XmlConditionVrMaxRS";
    public static final String XML_CONDITION_TX_PREMIER_LOYER_MIN = "XmlConditionTxPremierLoyerMin";
    public static final String XML_CONDITION_TX_PREMIER_LOYER_MAX = "XmlConditionTxPremierLoyerMax";
    public static final String REF_TYPE_FINANCEMENT= "ref_type_financement";
    /**
     * REF_TYPE_FINANCEMENT_ID holds the same "TypeFinancementId" as
     * GET_LIST_SIMULATION_VENDEUR_TYPE_FINANCEMENT_ID, while REF_TYPE_FINANCEMENT is the
     * snake_case "ref_type_financement".
     */
    public static final String REF_TYPE_FINANCEMENT_ID= "TypeFinancementId";
    public static final String REF_TYPE_FINANCEMENT_LIBELLE= "TypeFinancementLibelle";
    public static final String REF_TYPE_FINANCEMENT_LIBELLE_LONG= "TypeFinancementLibelleLong";
    public static final String TBL_XML_CONDITIONS = "TblXmlConditions";
    public static final String TBL_XML_CONDITION_TYPES = "TblXmlConditionTypes";


    public static final String XML_PRODUIT_CONDITION = "XmlProduitCondition";
    public static final String XML_PRODUIT_CONDITION_LIBELLE = "XmlProduitConditionLibelle";
    public static final String XML_PRODUIT_CONDITION_ID = "XmlProduitConditionId";
    public static final String XML_PRODUIT_CONDITION_AGE_BATEAU_MAX = "XmlProduitConditionAgeBateauMax";
    public static final String XML_PRODUIT_CONDITION_AGE_BATEAU_MIN = "XmlProduitConditionAgeBateauMin";
    /**
     * This key and XML_PRODUCT_CONDITION_NB_MOTEURS begin with a lowercase "xml", unlike their
     * siblings, and must be used with exactly that case.
     */
    public static final String XML_PRODUIT_CONDITION_BIMOTEUR = "xmlProduitConditionBiMoteur";
    public static final String XML_PRODUIT_CONDITION_DUREE_MAX = "XmlProduitConditionDureeMax";
    public static final String XML_PRODUIT_CONDITION_DUREE_MIN = "XmlProduitConditionDureeMin";
    public static final String XML_PRODUIT_CONDITION_MONTANT_MAX = "XmlProduitConditionMontantMax";
    public static final String XML_PRODUIT_CONDITION_MONTANT_MIN = "XmlProduitConditionMontantMin";
    public static final String XML_PRODUIT_CONDITION_PLAFOND = "XmlProduitConditionPlafond";
    public static final String XML_PRODUIT_CONDITION_TAUX = "XmlProduitConditionTaux";
    public static final String XML_PRODUIT_CONDTION_PLANCHER = "XmlProduitConditionPlancher";
    public static final String XML_PRODUIT_CONDTION_PRIME = "XmlProduitConditionPrime";
    public static final String XML_PRODUCT_CONDITION_NB_MOTEURS = "xmlProduitConditionNbrMoteurs";
    public static final String XML_PRODUCT_CONDITION_NB_MOTEURS_ID = "nombreMoteurId";
    public static final String XML_PRODUCT_CONDITION_NB_MOTEURS_LIBELLE = "nombreMoteurLibelle";
    public static final String XML_PRODUCT_CONDITION_PUISSANCE_MAX = "XmlProduitConditionPuissanceMax";
    public static final String XML_PRODUCT_CONDITION_PUISSANCE_MIN = "XmlProduitConditionPuissanceMin";
    /**
     * XML_PRODUIT_ID holds the same "XmlProduitId" as GET_LIST_SIMULATION_VENDEUR_XML_PRODUIT_ID.
     */
    public static final String XML_PRODUIT_ID = "XmlProduitId";
    public static final String XML_PRODUIT_CODE = "XmlProduitCode";
    public static final String REF_NIVEAU_PRIX = "ref_niveau_prix";
    public static final String REF_NIVEAU_PRIX_LIBELLE = "NiveauPrixLibelle";
    public static final String REF_NIVEAU_PRIX_ID = "NiveauPrixId";

    /**
     * REF_TYPE_BAREME is "ref_type_bareme", while BAREME_REF_TYPE_BAREME is "RefTypeBareme".
     * REF_TYPE_BAREME_ID shares "TypeBaremeId" with GET_LIST_SIMULATION_VENDEUR_TYPE_BAREME_ID.
     */
    public static final String REF_TYPE_BAREME = "ref_type_bareme";
    public static final String REF_TYPE_BAREME_LIBELLE = "TypeBaremeLibelle";
    public static final String REF_TYPE_BAREME_ID = "TypeBaremeId";
    public static final String REF_TYPE_BAREME_ASS_OFFERT = "BaremenbAssOffert";
    public static final String REF_TYPE_BAREME_MENS_OFFERT= "BaremenbMensOffert";
    public static final String REF_TYPE_BAREME_BAREME_IS_PROMO= "BaremeIsPromo";
    public static final String REF_TYPE_BAREME_BAREME_IS_REPORT_PAYANT= "BaremeIsReportPayant";

    public static final String NATURE_BAREME_ID = "NatureBaremeId";
    public static final String NATURE_BAREME_LIB = "NatureBaremeLib";

    // Marques, modeles et referentiels
    public static final String REF_MARCHE = "ref_marche";
    /**
     * Paired spellings: REF_MARCHE "ref_marche" versus REF_MARCHE_TBL "RefMarche", and REF_MARQUE
     * "RefMarque" versus REF_MARQUE_BAREME "ref_marque".
     */
    public static final String REF_MARCHE_TBL = "RefMarche";
    public static final String REF_MARQUE = "RefMarque";
    public static final String REF_MARQUE_BAREME = "ref_marque";
    public static final String REF_MODELES = "RefModeles";
    public static final String REF_MODELE_BAREME = "ref_modele";
    public static final String REF_NATURE_BIEN = "ref_nature_bien";
    public static final String REF_NATURE_BIEN_ID = "NatureBienId";
    public static final String REF_NATURE_BIEN_LIBELLE = "NatureBienLibelle";
    public static final String REF_NATURE_MOTEUR = "ref_nature_moteur";
    public static final String REF_NATURE_MOTEUR_ID = "NatureMoteurId";
    public static final String REF_NATURE_MOTEUR_LIBELLE = "NatureMoteurLibelle";
    public static final String MARQUE_ID = "MarqueId";
    public static final String MARQUE_DELTA_TNA = "MarqueDeltaTna";
    public static final String LOGO_MARQUE = "LogoMarque";
    public static final String MODELE_ID = "ModeleId";
    public static final String MODELE_LIBELLE = "ModeleLibelle";
    public static final String MODELE_PHOTO = "ModelePhoto";
    /**
     * TYPE_VEHICULE_ID holds the same "TypeVehiculeId" as
     * GET_LIST_SIMULATION_VENDEUR_TYPE_VEHICULE_ID.
     */
    public static final String TYPE_VEHICULE_ID = "TypeVehiculeId";
    public static final String ID_REF_VILLE = "IdRefVille";

    public static final String REF_LIBELLE_TYPE_INFORMATION= "LibelleTypeInformation";


    // REPORT fields
    public final static String REF_DESCRIPTION = "Description";
    public final static String REF_LIBELLE_REPORT = "TypeReportLibelle";
    public final static String REF_VALEUR_REPORT = "TypeReportValeur";
    public final static String REF_TYPE_REPORT_ID = "TypeReportId";
    /**
     * LNK_XML_TARIFICATION_REPORT_ID holds "ReportId", shared with
     * GET_LIST_SIMULATION_VENDEUR_REPORT_ID and distinct from REF_TYPE_REPORT_ID ("TypeReportId").
     */
    public final static String LNK_XML_TARIFICATION_REPORT_ID = "ReportId";
    public final static String LNK_XML_TARIFICATION_REPORT_LIBELLE = "ReportLibelle";
    public final static String LNK_XML_TARIFICATION_REF_REPORT = "RefReport";
    public final static String LNK_XML_TARIFICATION_REPORTS = "LnkXmlTarificationReports";
    public final static String LNK_XML_TARIFICATION_REPORT_VALEUR = "ReportValeur";

    public static final String REF_TYPE_CONDITION = "RefTypeCondition";
    public static final String TYPE_CONDITION_LIBELLE = "TypeConditionLibelle";
    public static final String TYPE_CONDITION_ID = "TypeConditionId";

    public static final String REF_TYPE_INFORMATION= "RefTypeInformation";
    /**
     * REF_TYPE_INFORMATION_ID holds the same "TypeInformationId" as
     * XML_PRESTATION_TYPE_INFORMATION_ID.
     */
    public static final String REF_TYPE_INFORMATION_ID= "TypeInformationId";

    public static final String ID_QUALITE_SOCIETE= "IdQualiteSociete";
    public static final String ID_QUALITE_RATTACHEMENT= "IdQualiteRattachement";
    public static final String ID_FISCAL= "IdFiscal";
    public static final String SERVICE= "service";
    public static final String TYPE_CLIENT_ID_SUPP = "TypeClientIdASupp";


    // XML TARIFICATION fields
    public static final String XML_TARIFICATION_DATE_FERMETURE = "XmlTarificationDateFermeture";
    public static final String XML_TARIFICATION_LIBELLE = "XmlTarificationLibelle";
    public static final String XML_TARIFICATION_DATE_FIN_COMMERCIALISATION = "XmlTarificationDateFinCommercialisation";
    public static final String XML_TARIFICATION_DATE_OUVERTURE = "XmlTarificationDateOuverture";
    /**
     * XML_TARIFICATION_ID holds the same "XmlTarificationId" as
     * GET_LIST_SIMULATION_VENDEUR_TARIFICATION_ID.
     */
    public static final String XML_TARIFICATION_ID = "XmlTarificationId";



    /** produit */
    public static final String TBL_XML_PRODUIT = "TblXmlProduit";
    public static final String XML_PRODUIT_LIBELLE = "XmlProduitLibelle";
    public static final String XML_PRODUIT_LIBELLE_COURT = "XmlProduitLibelleCourt";
    public static final String XML_PRODUIT_PRIME = "XmlProduitPrime";
    public static final String XML_PRODUIT_PLAFOND = "XmlProduitPlafond";
    public static final String XML_PRODUIT_PLANCHER = "XmlProduitPlancher";
    public static final String XML_PRODUIT_TAUX = "XmlProduitTaux";
    public static final String TBL_XML_PRODUIT_CONDITIONS = "TblXmlProduitConditions";
    public static final String XML_CONDITIONTYPE_ID = "XmlConditionTypeId";

    /** prestations */
    public static final String PRESTATION = "prestation";
    public static final String XML_PRESTATION_ID = "XmlPrestationId";
    public static final String XML_PRESTATION_DESCRIPTION = "Description";
    public static final String XML_PRESTATION_BASE_CALCUL_ID = "PrestationBaseCalculId";
    public static final String XML_PRESTATION_ID_FD = "PrestationIsFd";
    public static final String XML_PRESTATION_IS_PRE_SELECTED = "PrestationPreselectionnee";
    public static final String XML_PRESTATION_MODE_FACTURATION_ID = "PrestationModeFacturationId";
    public static final String XML_PRESTATION_OBLIGATOIRE = "PrestationObligatoire";
    public static final String XML_PRESTATION_TYPE_ID = "PrestationTypeId";
    public static final String XML_PRESTATION_TYPE_INFORMATION_ID = "TypeInformationId";

    public static final String SITE_RESP_TECH_PORTABLE = "SiteRespTechPortable";
    public static final String SITE_RESP_TECH_TEL = "SiteRespTechTel";
    /**
     * The marketing-contact values are spelled "SiteRespMarke..." without the t, so the keys must
     * be read with that exact spelling.
     */
    public static final String SITE_RESP_MARKET_PRENOM = "SiteRespMarkePrenom";
    public static final String SITE_RESP_MARKET_NOM = "SiteRespMarkeNom";
    public static final String SITE_RESP_MARKET_MAIL = "SiteRespMarkeMail";
    public static final String SITE_RESP_MARKET_TEL = "SiteRespMarkeTel";
    public static final String SITE_RESP_MARKET_PORTABLE = "SiteRespMarkePortable";
    public static final String SITE_RAISON = "SiteRaison";
    public static final String SITE_TEL = "SiteTel";
    public static final String SITE_TEL_FAXE = "SiteTelFaxe";

    public final static String TBL_VERSIONS = "TblVersions";

    // Slider and media fields
    public final static String SLIDER = "slider";
    /**
     * The slider and media keys are lowercase; LIBELLE here is the same "libelle" string as
     * CATEGORIE_LIBELLE and the other libelle constants.
     */
    public final static String XML_GROUPE_SLIDER_ID = "XmlGroupeSliderId";
    public final static String IMAGE = "image";
    public final static String APPLICATION = "application";
    public final static String DESCRIPTION = "description";
    public final static String LIBELLE = "libelle";
    public final static String TYPE = "type";
    public final static String DATE_FIN_VALIDITE = "dateFinValidite";

    // Date fields
    public final static String ANNEE = "annee";
    public final static String MOIS = "mois";
    public final static String JOUR = "jour";

    // Simulation list fields
    public static final String GET_LIST_SIMULATION_NOMBRE = "nbr_simulation";
    /**
     * These two differ only in the case of the first letter ("nbr_simulation" and
     * "Nbr_simulation"), and org.json treats them as different keys.
     */
    public static final String GET_LIST_SIMULATION_NOMBRE_SIMULATION = "Nbr_simulation";
    public static final String GET_LIST_SIMULATION_VENDEUR_ACTION_ID = "SimulationActionId";
    public static final String GET_LIST_SIMULATION_VENDEUR_ADM_FEES = "SimulationAdministrationFees";
    public static final String GET_LIST_SIMULATION_VENDEUR_APPORTEUR_ID = "apporteur_id";
    public static final String GET_LIST_SIMULATION_VENDEUR_ASS_MONTANT = "SimulationAssMontant";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME = "TblSimulationBareme";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME_FD_NB_ECHEANCE = "SimulationBaremeFdNbEcheance";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME_FD_PLAFOND = "SimulationBaremeFdPlafond";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME_FD_TAUX = "SimulationBaremeFdTaux";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME_TAUX = "SimulationBaremeTaux";
    public static final String GET_LIST_SIMULATION_VENDEUR_BAREME_TAUX_VARIABLE = "SimulationBaremeTauxVariable";
    public static final String GET_LIST_SIMULATION_VENDEUR_CAPITAL_ASSURE = "SimulationCapitalAssure";
    public static final String GET_LIST_SIMULATION_VENDEUR_CAUTION = "SimulationCaution";
    public static final String GET_LIST_SIMULATION_VENDEUR_CIVILITE_ID = "CiviliteId";
    public static final String GET_LIST_SIMULATION_VENDEUR_COMMENTAIRE = "SimulationCommentaire";
    public static final String GET_LIST_SIMULATION_VENDEUR_CONTACT_HEURE_ID = "ContactHeureId";
    public static final String GET_LIST_SIMULATION_VENDEUR_CONTACT_TYPE_ID = "ContactTypeId";
    public static final String GET_LIST_SIMULATION_VENDEUR_CONTACT_URGENCE_ID = "ContactUrgenceId";
    public static final String GET_LIST_SIMULATION_VENDEUR_COUT_GLOBAL = "SimulationCoutGlobal";
    public static final String GET_LIST_SIMULATION_VENDEUR_COUT_GLOBAL_SS_ASSURANCE = "SimulationCoutGlobalSansAssurance";
    public static final String GET_LIST_SIMULATION_VENDEUR_COUT_TOTAL = "SimulationCoutTotal";
    public static final String GET_LIST_SIMULATION_VENDEUR_COUT_TOTAL_APPORT = "SimulationCoutTotalApport";
    public static final String GET_LIST_SIMULATION_VENDEUR_COUT_TOTAL_FD = "SimulationCoutTotalFd";
    public static final String GET_LIST_SIMULATION_VENDEUR_CO_EMPRUNTEUR = "SimulationCoemprunteur";
    public static final String GET_LIST_SIMULATION_VENDEUR_CREATED_AT = "CreatedAt";
    public static final String GET_LIST_SIMULATION_VENDEUR_CREATED_BY = "CreatedBy";
    public static final String GET_LIST_SIMULATION_VENDEUR_CURRENCY_ID = "CurrencyId";
    public static final String GET_LIST_SIMULATION_VENDEUR_DG = "SimulationDepotGarantie";
    public static final String GET_LIST_SIMULATION_VENDEUR_DUREE = "SimulationDuree";
    public static final String GET_LIST_SIMULATION_VENDEUR_ETID = "SimulationEtId";
    public static final String GET_LIST_SIMULATION_VENDEUR_FRAIS_HYPTHEQUE = "SimulationBaremeFraisHypotheque";
    public static final String GET_LIST_SIMULATION_VENDEUR_GENRE_VEHICULE_ID = "GenreVehiculeId";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_DEMANDE = "SimulationInfoClientDemande";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_EMAIL = "SimulationInfoClientEmail";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_EMAIL2 = "SimulationInfoClientEmail2";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_ID = "SimulationInfoClientId";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_NOM = "SimulationInfoClientNom";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_PRECISION = "SimulationInfoClientPrecision";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_PRENOM = "SimulationInfoClientPrenom";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_PROSPECT = "SimulationInfoClientProspect";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_TEL_DOM = "SimulationInfoClientTelDom";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_TEL_PORT = "SimulationInfoClientTelPort";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_CLIENT_UID = "SimulationInfoClientUId";
    public static final String GET_LIST_SIMULATION_VENDEUR_INFO_VEH = "TblSimulationInfoVeh";
    public static final String GET_LIST_SIMULATION_VENDEUR_ISMAIL = "IsMail";
    public static final String GET_LIST_SIMULATION_VENDEUR_KM_ANNUEL = "SimulationKmAnnuel";
    public static final String GET_LIST_SIMULATION_VENDEUR_MARCHE = "SimulationMarche";
    public static final String GET_LIST_SIMULATION_VENDEUR_MARKING = "Marking";
    public static final String GET_LIST_SIMULATION_VENDEUR_MARQUE = "SimulationInfoVehMarque";
    public static final String GET_LIST_SIMULATION_VENDEUR_MENSUALITE_DUREE = "SimulationMensualiteDuree";
    public static final String GET_LIST_SIMULATION_VENDEUR_MENSUALITE_ID = "SimulationMensualiteId";
    public static final String GET_LIST_SIMULATION_VENDEUR_MENSUALITE_MONTANT = "SimulationMensualiteMontant";
    public static final String GET_LIST_SIMULATION_VENDEUR_MENSUALITE_MONTANT_ASS = "SimulationMensualiteMontantAss";
    public static final String GET_LIST_SIMULATION_VENDEUR_MENSUALITE_MONTANT_SS_ASS = "SimulationMensualiteMontantSansAssurance";
    public static final String GET_LIST_SIMULATION_VENDEUR_MIUNS = "SimulationMinus";
    public static final String GET_LIST_SIMULATION_VENDEUR_MODELE = "SimulationInfoVehModele";
    public static final String GET_LIST_SIMULATION_VENDEUR_MONTANT_FINANCE = "SimulationMontantFinance";
    public static final String GET_LIST_SIMULATION_VENDEUR_NIVEAU_PRIX = "SimulationBaremeNiveauPrix";
    public static final String GET_LIST_SIMULATION_VENDEUR_OPTION = "SimulationOption";
    public static final String GET_LIST_SIMULATION_VENDEUR_ORIGIN = "OriginSim";
    public static final String GET_LIST_SIMULATION_VENDEUR_PERIODICITE = "SimulationBaremePeriodicite";
    public static final String GET_LIST_SIMULATION_VENDEUR_PRECESS_ID = "SimulationPrecessId";
    public static final String GET_LIST_SIMULATION_VENDEUR_PRIX_VENTE = "SimulationPrixVente";
    public static final String GET_LIST_SIMULATION_VENDEUR_QUOT_ADP1 = "SimulationQuotiteAdp1";
    public static final String GET_LIST_SIMULATION_VENDEUR_QUOT_ADP2 = "SimulationQuotiteAdp2";
    public static final String GET_LIST_SIMULATION_VENDEUR_REF = "Ref";
    public static final String GET_LIST_SIMULATION_VENDEUR_REGISTRATION_FEES = "SimulationRegistrationFees";
    public static final String GET_LIST_SIMULATION_VENDEUR_REPORT_ID = "ReportId";
    public static final String GET_LIST_SIMULATION_VENDEUR_SAVE_AT = "SaveAt";
    public static final String GET_LIST_SIMULATION_VENDEUR_SIMULATION_APPORT = "SimulationApport";
    public static final String GET_LIST_SIMULATION_VENDEUR_SIMULATION_BAREME_TICA_REEL = "SimulationBaremeTicaReel";
    public static final String GET_LIST_SIMULATION_VENDEUR_SIMULATION_ID = "SimulationId";
    public static final String GET_LIST_SIMULATION_VENDEUR_SIMULATION_MASTER_ID = "SimulationMasterId";
    public static final String GET_LIST_SIMULATION_VENDEUR_STATUS_CLIENT_ID = "StatusClientId";
    public static final String GET_LIST_SIMULATION_VENDEUR_STATUS_SIMULATION_ID = "StatutSimulationId";
    public static final String GET_LIST_SIMULATION_VENDEUR_STATUT = "Statut";
    public static final String GET_LIST_SIMULATION_VENDEUR_TAEG = "SimulationTaeg";
    public static final String GET_LIST_SIMULATION_VENDEUR_TARIFICATION_ID = "XmlTarificationId";
    public static final String GET_LIST_SIMULATION_VENDEUR_TBL_INFO_CLIENTS = "TblSimulationInfoClients";
    public static final String GET_LIST_SIMULATION_VENDEUR_TBL_PROCESSS = "TblSimulationProcesss";
    public static final String GET_LIST_SIMULATION_VENDEUR_TBL_SIMULATION_ASS = "TblSimulationAsss";
    public static final String GET_LIST_SIMULATION_VENDEUR_TB_MENSUALITES = "TblSimulationMensualites";
    public static final String GET_LIST_SIMULATION_VENDEUR_TVA_ACHAT = "SimulationBaremeTvaAchat";
    public static final String GET_LIST_SIMULATION_VENDEUR_TVA_LOYER = "SimulationBaremeTvaLoyer";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_BAREME_ID = "TypeBaremeId";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_CLIENT = "type_client";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_CLIENT_ID = "TypeClientId";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_FINANCEMENT_ID = "TypeFinancementId";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_LIVRAISON = "TypeLivraison";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_NAVIGATION = "TypeNavigation";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_SIMULATION_ID = "TypeSimulationId";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_VEHICULE = "type_vehicule";
    public static final String GET_LIST_SIMULATION_VENDEUR_TYPE_VEHICULE_ID = "TypeVehiculeId";
    public static final String GET_LIST_SIMULATION_VENDEUR_UPDATED_AT = "UpdatedAt";
    public static final String GET_LIST_SIMULATION_VENDEUR_USERID = "user_id";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_ID = "UserId";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_ID_CREATOR = "SimulationUserIdCreator";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_ID_PROPRIETAIRE = "SimulationUserIdProprietaire";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_ID_VALIDEUR = "SimulationUserIdValideur";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_LOGIN = "user_login";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_NOM_PROPRIETAIRE = "NomProprietaire";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_PRENOM_PROPRIETAIRE = "PrenomProprietaire";
    public static final String GET_LIST_SIMULATION_VENDEUR_USER_PW = "user_pw";
    public static final String GET_LIST_SIMULATION_VENDEUR_VALEUR_ASSUREE_COMP = "SimulationBaremeValeurAssureeComp";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_BIMOTEUR = "SimulationInfoVehBiMoteur";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_DATE_CONSTRUCTION = "SimulationInfoVehDateConstruction";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_ETAT = "SimulationInfoVehEtat";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_MOTEUR = "SimulationInfoVehMoteur";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_NOMBRE_MOTEUR = "SimulationInfoVehNbrMoteurs";
    public static final String GET_LIST_SIMULATION_VENDEUR_VEH_PUISSANCE = "SimulationInfoVehPuissance";
    public static final String GET_LIST_SIMULATION_VENDEUR_VR = "SimulationValeurResiduelle";
    public static final String GET_LIST_SIMULATION_VENDEUR_VR_INTERMEDIAIRE = "SimulationValeurResiduelleIntermediaire";
    /**
     * Holds "conditionId". This differs from XML_CONDITION_ID ("XmlConditionId") and from the
     * "condition_id" key that sendMail writes for each prestation.
     */
    public static final String GET_LIST_SIMULATION_VENDEUR_XML_CONDITION_ID = "conditionId";
    public static final String GET_LIST_SIMULATION_VENDEUR_XML_PRODUIT = "TblXmlProduit";
    public static final String GET_LIST_SIMULATION_VENDEUR_XML_PRODUIT_ID = "XmlProduitId";
    public static final String GET_LIST_SIMULATION_VENDEUR_XML_PRODUIT_LIBELLE = "XmlProduitLibelle";


    public final static String URL = "url";
    /**
     * Appended to mServer in addDocument. Like every other path literal here, it has no leading
     * slash.
     */
    private static final String ACTION_ENVOIE_DOCUMENT = "api/ajouterDocument";

    // Users account fields
    public static final String USER = "user";
    public static final String USER_SOCIETE_GESTION = "user_societe_gestion";
    public static final String DEMAT_CLIENT = "DematClient";
    /**
     * Written once, under the class lock, in getInstance. Being volatile lets a thread that takes
     * the unlocked null check see a fully built instance.
     */
    private static volatile CgiFinanceApi sInstance = null;
    /**
     * Base URL from R.string.serveur, read once in the constructor. Each "api/..." path is
     * appended with no separator, so the resource value has to supply its own trailing separator.
     */
    private String mServer;
    /**
     * Used for resources and SharedPreferences and passed to every sendPostRequest call. The
     * singleton keeps whichever context first reached getInstance, so a short-lived context passed
     * there is held for the instance's lifetime.
     */
    private Context mApplicationContext;

    //Vendeurs and apporteurs fields
    public static final String USER_ACTIF = "UserActif";
    public static final String USER_NOTIFIE = "UserNotifie";


    /**
     * Build a Cgi finance API
     *
     * @param applicationContext Application context
     */
    public CgiFinanceApi(Context applicationContext) {
        // The constructor is public, so instances can also be built outside getInstance; each one
        // reads its own base URL here.
        mApplicationContext = applicationContext;
        mServer = mApplicationContext.getResources().getString(R.string.serveur);
    }

    /**
     * Returns the unique instance
     *
     * @param c application context
     * @return the instance
     */
    public static CgiFinanceApi getInstance(Context c) {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two instances. Later calls
        // ignore c entirely.
        if (sInstance == null) {
            synchronized (CgiFinanceApi.class) {
                if (sInstance == null) {
                    sInstance = new CgiFinanceApi(c);
                }
            }
        }
        return sInstance;
    }

    /**
     * Authenticate
     *
     * @param login user login
     * @param mdp password, encrypted before being sent
     *
     * @return AuthUserResponse
     */
    public AuthUserResponse authenticateUser(String login, String mdp) throws CallException {
        HashMap<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("mdp", Utils.chiffrerMdp(mdp));

        String url = mServer + "api/authJson";

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", params);

        // AuthUserResponse parses the extracted string. sendMail later rebuilds an
        // AuthUserResponse from the raw text kept under "auth_response" in preferences, so it
        // relies on a login result having been stored there.
        String rawResponse = getStringResponse(jsonResponse);

        return new AuthUserResponse(rawResponse);
    }

    /**
     * get barems
     * @return GetBareme
     */
    public GetBareme getBareme(String action) throws CallException {

        String server;
        String rawResponse;
        // "BO_MARKETING" switches the host to R.string.serveur_test; any other value uses mServer.
        // Both branches post no parameters to "api/getJsonsREST". action is dereferenced with
        // equals, so a null action throws NullPointerException before any request.
        if (action.equals("BO_MARKETING")) {
            server = mApplicationContext.getResources().getString(R.string.serveur_test) + "api/getJsonsREST";
            String jsonResponse = sendPostRequest(mApplicationContext, server,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        } else {
            String url = mServer + "api/getJsonsREST";
            String jsonResponse = sendPostRequest(mApplicationContext, url,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        }
        return new GetBareme(rawResponse);
    }

    /**
     * Liste des vendeurs
     *
     * @return GetVendeurs
     */
    public GetVendeurs getVendeur(String action) throws CallException {

        String rawResponse;
        // Same host switch and non-null requirement as getBareme, here on "api/getListeVendeursRS"
        // with no parameters.
        if (action.equals("BO_MARKETING")) {
            String server = mApplicationContext.getResources().getString(R.string.serveur_test) + "api/getListeVendeursRS";
            String jsonResponse = sendPostRequest(mApplicationContext, server,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        } else {
            String url = mServer + "api/getListeVendeursRS";
            String jsonResponse = sendPostRequest(mApplicationContext, url,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        }
        return new GetVendeurs(rawResponse);
    }

    /**
     * Concessionnaire
     *
     * @return GetConcessionnaire
     */
    public GetConcessionnaire getConcessionaire() throws CallException {

        // Always uses mServer and posts no parameters; there is no BO_MARKETING switch here.
        String url = mServer + "api/getListApporteurs";
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", null);

        String rawResponse = getStringResponse(jsonResponse);

        return new GetConcessionnaire(rawResponse);
    }

    /**
     * Envoie les donnees sur le serveur
     *
     */
    public SendMailResponse sendMail(SimulationResultat simulationResultat, int getFipeFlag, String simulationAction)
            throws CallException {
        // All request fields are gathered in this Bundle, which is later turned into the nested
        // "fipe" payload. Every value is put as a String except isExpert (boolean) and
        // get_Fipe_Flag (int).
        Bundle dataFipe = new Bundle();

        // The connected user comes from a login response stored under "auth_response" in the
        // "CGIFinance" private preferences, so one must have been stored before this method runs.
        SharedPreferences mSharedPref = mApplicationContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
        String rawResponse = mSharedPref.getString("auth_response", null);
        AuthUserResponse authUserResponse = new AuthUserResponse(rawResponse);
        User connectedUser = authUserResponse.getUser();

        // user_id_creator is always the connected user, whatever the flag.
        dataFipe.putString("user_id_creator", connectedUser.getUserId() + "");
        // For flag 20, transfertBy defaults to the connected user. It becomes the delegated
        // vendeur's id when PREF_GET_DELEGATION_VENDEUR holds JSON other than "NA"; otherwise it
        // becomes the selected user when that user differs from the connected one.
        // user_id_valideur is the connected user. Example: connected 12, no delegation, selected
        // user 40 gives transfertBy 40 and valideur 12.
        if (getFipeFlag == 20) {
            String userId = String.valueOf(connectedUser.getUserId());
            String jsonGetDelegation = mSharedPref.getString("PREF_GET_DELEGATION_VENDEUR", null);
            if (jsonGetDelegation != null && jsonGetDelegation.length() > 0 && !jsonGetDelegation.equals("NA")) {
                try {
                    Vendeures mVendeur = new Vendeures(new JSONObject(jsonGetDelegation));
                    userId = String.valueOf(mVendeur.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (simulationResultat.getSelectedUser() != null) {
                    long userAllowed = simulationResultat.getSelectedUser().getUserId();
                    if (userAllowed != connectedUser.getUserId()) {
                        userId = String.valueOf(userAllowed);
                    }
                }
            }
            dataFipe.putString("transfertBy", userId);
            dataFipe.putString("user_id_valideur", String.valueOf(connectedUser.getUserId()));
        } else {
            // For flags 5 and 6, a user whose FonctionId is 3 sends the simulation's
            // getUserIdProprietaire as valideur, and others send their UserRsId. For any other
            // flag, FonctionId 3 sends its own UserId, and others still send UserRsId.
            if (getFipeFlag == 5 || getFipeFlag == 6) {
                if (connectedUser.getFonctionId() == 3) {
                    dataFipe.putString("user_id_valideur", simulationResultat.getUserIdProprietaire());
                } else {
                    dataFipe.putString("user_id_valideur", String.valueOf(connectedUser.getUserRsId()));
                }
            } else {
                if (connectedUser.getFonctionId() == 3) {
                    dataFipe.putString("user_id_valideur", String.valueOf(connectedUser.getUserId()));
                } else {
                    dataFipe.putString("user_id_valideur", String.valueOf(connectedUser.getUserRsId()));
                }
            }
        }


        // commentaire is written first and replaced with R.string.default_commenatire only for
        // flags 5 and 6 when the comment is null or empty. For other flags, a null comment stays
        // null.
        dataFipe.putString("commentaire", simulationResultat.getCommentaire());
        dataFipe.putBoolean("isExpert", simulationResultat.isExpert());
        if ((simulationResultat.getCommentaire() == null || simulationResultat.getCommentaire().length() == 0) && (getFipeFlag == 5 || getFipeFlag == 6)) {
            dataFipe.putString("commentaire", mApplicationContext.getString(R.string.default_commenatire));
        }
        dataFipe.putString("option", simulationResultat.getOption());

        String simulationEmail;
        // For recipients, 1 selects the client's email and 2 the connected user's mail. 3 joins
        // both as "clientMail;userMail", and any other value gives an empty string.
        switch (simulationResultat.getSelectedDestinataires()) {
            case 1:
                simulationEmail = simulationResultat.getClientEmail();
                break;
            case 2:
                simulationEmail = connectedUser.getUserMail();
                break;
            case 3:
                simulationEmail = simulationResultat.getClientEmail() + ";" + connectedUser.getUserMail();
                break;
            default:
                simulationEmail = "";
        }

        dataFipe.putString("simulation_destinataire", simulationEmail);
        dataFipe.putString("type_simulation", "android");
        dataFipe.putString("type_livraison", simulationResultat.getLivraison());
        dataFipe.putString("type_navigation", simulationResultat.getNavigation());
        dataFipe.putString("simulation_id", simulationResultat.getSimulationId());
        dataFipe.putString("etat_vehicule", simulationResultat.getEtatVehicule());
        // A missing construction date is sent as the literal text "null", not as an absent value.
        if (simulationResultat.getDateConstructionBateau() != null) {
            dataFipe.putString("date_construction_bateau", simulationResultat.getDateConstructionBateau());
        } else {
            dataFipe.putString("date_construction_bateau", "null");
        }
        dataFipe.putString("simulation_bareme_niveau_prix", simulationResultat.getNiveauPrix());
        // Several amounts arrive as Strings and pass through Double.parseDouble before
        // ToolKit.roundD(..., 2). A null String there throws NullPointerException and non-numeric
        // text throws NumberFormatException, and neither is a CallException.
        dataFipe.putString("simulation_bareme_frais_hypotheque", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getFraisHypotheque()),2)));
        dataFipe.putString("simulation_capital_assure", simulationResultat.getCapitalAssure());
        dataFipe.putString("simulation_cout_global_sans_assurance", String.valueOf(ToolKit.roundD(simulationResultat.getmCoutSsAss(),2)));
        dataFipe.putString("simulation_tarification_id", simulationResultat.getSimulationTarificationId());
        dataFipe.putString("type_bareme", simulationResultat.getTypeBareme());
        dataFipe.putString("simulation_tarificationLibelle", simulationResultat.getSimulationTarificationLibelle());
        dataFipe.putString("type_financement", String.valueOf(simulationResultat.getTypeFinancement()));
        dataFipe.putString("type_vehicule", simulationResultat.getTypeVehicule());
        dataFipe.putString("type_client", simulationResultat.getTypeClient());
        dataFipe.putString("simulation_prix_vente", String.valueOf(ToolKit.roundD( Double.parseDouble(simulationResultat.getPrixVente()),2)));
        dataFipe.putString("simulation_cout_global", String.valueOf(ToolKit.roundD(simulationResultat.getmCout(),2)));
        dataFipe.putString("simulation_apport", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getApport()),2)));
        dataFipe.putString("simulation_montant_finance", String.valueOf(ToolKit.roundD(simulationResultat.getMontantFinance(),2)));
        dataFipe.putString("simulation_duree", simulationResultat.getmDuree());
        dataFipe.putString("simulation_depot_garantie", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getDepotGarantie()),2)));
        // For financing type 1, a percentage other than "0.0" gives percent × sale price / 100: 20
        // and 50000 give 10000. Otherwise a credit palier's getPalierCalcul is used the same way:
        // 15 and 40000 give 6000. Without a palier, and for every other financing type, getvR is
        // sent after parsing. The zero test compares text, so only the exact "0.0" takes the
        // palier path.
        if (simulationResultat.getTypeFinancement() == 1) {
            if (!simulationResultat.getvRPerct().equals("0.0")) {
                double montantVr = Double.parseDouble(simulationResultat.getvRPerct()) * Double.parseDouble(simulationResultat.getPrixVente()) / 100;
                dataFipe.putString("simulation_valeur_residuelle", String.valueOf(ToolKit.roundD(montantVr,2)));
            } else {
                if (simulationResultat.getSimulationCreditPalier() != null) {
                    com.android.orca.cgifinance.model.CreditPalier simulationCreditPalier = simulationResultat.getSimulationCreditPalier();
                    double montantVr = simulationCreditPalier.getPalierCalcul() * Double.parseDouble(simulationResultat.getPrixVente()) / 100;
                    dataFipe.putString("simulation_valeur_residuelle", String.valueOf(ToolKit.roundD(montantVr,2)));
                } else {
                    dataFipe.putString("simulation_valeur_residuelle", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getvR()),2)));
                }
            }
        } else {
            dataFipe.putString("simulation_valeur_residuelle", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getvR()),2)));
        }
        // The annual mileage, FD ceiling and FD instalment count are fixed values, not read from
        // the simulation.
        dataFipe.putString("simulation_km_annuel", "0");
        dataFipe.putString("report", String.valueOf(simulationResultat.getSimulationTarificationReport()));
        dataFipe.putString("simulation_bareme_taux", String.valueOf(ToolKit.roundD(simulationResultat.getmTna(),2)));
        dataFipe.putString("simulation_bareme_taux_variable", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getTnaVariable()),2)));
        dataFipe.putString("simulation_bareme_tica_reel", String.valueOf(ToolKit.roundD(simulationResultat.getmTicaReel(),2)));
        dataFipe.putString("simulation_bareme_tva_achat", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getTvaAchat()),2)));
        dataFipe.putString("simulation_bareme_tva_loyer", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getTvaLoyer()),2)));
        dataFipe.putString("simulation_bareme_periodicite", simulationResultat.getPeriodicite());
        dataFipe.putString("simulation_quotite_adp_1", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getAdp1()),2)));
        dataFipe.putString("simulation_quotite_adp_2", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getAdp2()),2)));
        dataFipe.putString("simulation_bareme_fd_taux", String.valueOf(ToolKit.roundD(simulationResultat.getmFraisDeDossier(),2)));
        dataFipe.putString("simulation_bareme_fd_plafond", "0.0");
        dataFipe.putString("simulation_bareme_fd_nb_echeance", "0.0");
        dataFipe.putString("simulation_info_vehicule_marque", simulationResultat.getVehiculeMarque());
        dataFipe.putString("simulation_info_vehicule_modele", simulationResultat.getVehiculeModele());
        // Engine power prefers getPanneMecaniqueVehiculeMoteur when it is non-null and non-empty,
        // then falls back to getVehiculePuissance. It stays "" when both are null.
        String puissanceMoteur = "";
        if (simulationResultat.getPanneMecaniqueVehiculeMoteur() != null && !Objects.equals(simulationResultat.getPanneMecaniqueVehiculeMoteur(), "")) {
            puissanceMoteur = simulationResultat.getPanneMecaniqueVehiculeMoteur();
        } else {
            if (simulationResultat.getVehiculePuissance() != null) {
                puissanceMoteur = simulationResultat.getVehiculePuissance();
            }
        }


        // The engine count comes from the simulation, else from the static
        // MotherCalculActivity.entretienMoteurNbMoteur, which holds whatever was last written
        // there. Financing type 7 with still no count defaults to 1; other types then send a null
        // value.
        Integer nombreMoteur;
        if (simulationResultat.getInfoVehiculeNbMoteur() != null) {
            nombreMoteur = simulationResultat.getInfoVehiculeNbMoteur();
        } else {
            nombreMoteur = MotherCalculActivity.entretienMoteurNbMoteur;
        }
        if (simulationResultat.getTypeFinancement() == 7 && nombreMoteur == null) {
            nombreMoteur = 1;
        }
        dataFipe.putString("simulation_info_vehicule_moteur", simulationResultat.getVehiculeMoteur());
        dataFipe.putString("simulation_info_vehicule_puissance", puissanceMoteur);
        dataFipe.putString("simulation_info_vehicule_nbr_moteur", nombreMoteur != null ? String.valueOf(nombreMoteur) : null);
        dataFipe.putString("simulation_info_client_uid", simulationResultat.getClientUID());
        dataFipe.putString("simulation_info_client_id", simulationResultat.getClientID());
        dataFipe.putString("simulation_info_client_email", simulationResultat.getClientEmail());
        dataFipe.putString("simulation_info_client_email_2", simulationResultat.getClientEmail2());
        dataFipe.putString("simulation_info_client_nom", simulationResultat.getClientNom());
        dataFipe.putString("simulation_info_client_prenom", simulationResultat.getClientPrenom());
        dataFipe.putString("simulation_info_client_tel_port", simulationResultat.getClientTelPor());
        dataFipe.putString("simulation_info_client_tel_dom", simulationResultat.getClientTelDom());
        // These client flags, the contact fields and the currency code are constants, identical on
        // every request.
        dataFipe.putString("simulation_info_client_precision", "0");
        dataFipe.putString("simulation_info_client_demande", "0");
        dataFipe.putString("simulation_info_client_prospect", "0");
        dataFipe.putString("contact_urgence", "33333");
        dataFipe.putString("contact_type", "");
        dataFipe.putString("contact_heure", "");
        dataFipe.putString("currency_code", "EUR");
        dataFipe.putInt("get_Fipe_Flag", getFipeFlag);
        // The caution flag is "1" when getCaution is true and "0" otherwise; coemprunteur uses the
        // same mapping with the ternary written the other way round.
        dataFipe.putString("simulation_caution", (!simulationResultat.getCaution()) ? "0" : "1");
        dataFipe.putString("simulation_coemprunteur", (simulationResultat.isCoemprunteur()) ? "1" : "0");
        dataFipe.putString("simulation_bareme_valeur_assuree_comp", String.valueOf(ToolKit.roundD(Double.parseDouble(simulationResultat.getValeurAssureeComp()),2)));
        dataFipe.putString("simulation_taux_penalite", String.valueOf(simulationResultat.getTauxPenalite()));

        // The owner is the delegated vendeur from the simulation's own delegation JSON when that
        // is not empty and not "NA". Otherwise it is the selected user, else
        // getUserIdProprietaire. Unlike the flag-20 branch, which reads preferences, this reads
        // the simulation. Unparsable JSON sends the literal "NULL".
        String jsonGetDelegationVendeur = simulationResultat.getDelegationVendeur();
        if (jsonGetDelegationVendeur != null && jsonGetDelegationVendeur.length() > 0 && !jsonGetDelegationVendeur.equals("NA")) {
            try {
                Vendeures mVendeur = new Vendeures(new JSONObject(jsonGetDelegationVendeur));
                dataFipe.putString("user_id_proprietaire", String.valueOf(mVendeur.getUserId()));
            } catch (JSONException e) {
                dataFipe.putString("user_id_proprietaire", "NULL");
                e.printStackTrace();
            }
        } else {
            if (simulationResultat.getSelectedUser() != null) {
                dataFipe.putString("user_id_proprietaire", String.valueOf(simulationResultat.getSelectedUser().getUserId()));
            } else {
                dataFipe.putString("user_id_proprietaire", simulationResultat.getUserIdProprietaire());
            }
        }

        // Each palier becomes one object in a JSONArray. The array's text goes under "items" in a
        // Bundle, and the built form of that Bundle is stored as a string under "mensualites".
        // When getMensualitePalier returns null, the "mensualites" key is left out entirely.
        ArrayList<Palier> paliers = simulationResultat.getMensualitePalier();
        if (paliers != null) {
            Bundle mensualitiePackage = new Bundle();
            int mensualPalierLngh = paliers.size();
            JSONArray mensualitePalierJsonArray = new JSONArray();
            for (int i = 0; i < mensualPalierLngh; i++) {
                Palier simulationMensualitePalier = paliers.get(i);
                double simulationMensualiteMontant = simulationMensualitePalier.getMensualitePalier();
                double simulationMensualiteMontantSsAssu = simulationMensualitePalier.getMensualitePalierSsAssu();
                double simulationMensualiteMontantAss = simulationMensualitePalier.getMensualitePalierAvecAssurance();
                int simulationMensualiteDuree = simulationMensualitePalier.getDureePalier();

                Bundle simulationMensualite = new Bundle();
                // When the with- and without-insurance amounts are equal, the value sent equals
                // getMensualitePalier, because the inner test only picks between equal numbers.
                // When they differ, the with-insurance amount is sent unless it is 0.0. Example:
                // 320.5 versus 300 sends 320.5, while 0.0 versus 300 sends the base amount. The
                // comparisons are exact double equality.
                if (simulationMensualiteMontantAss == simulationMensualiteMontantSsAssu) {
                    if (simulationMensualiteMontant == simulationMensualiteMontantSsAssu) {
                        simulationMensualite.putString("simulation_mensualite_montant", String.valueOf(ToolKit.roundD(simulationMensualiteMontantSsAssu,2)));
                    } else {
                        simulationMensualite.putString("simulation_mensualite_montant", String.valueOf(ToolKit.roundD(simulationMensualiteMontant,2)));
                    }
                } else {
                    if (simulationMensualiteMontantAss != 0.0)
                        simulationMensualite.putString("simulation_mensualite_montant", String.valueOf(ToolKit.roundD(simulationMensualiteMontantAss,2)));
                    else
                        simulationMensualite.putString("simulation_mensualite_montant", String.valueOf(ToolKit.roundD(simulationMensualiteMontant,2)));
                }
                simulationMensualite.putString("simulation_mensualite_montant_sans_assurance", String.valueOf(ToolKit.roundD(simulationMensualiteMontantSsAssu,2)));
                // This field is always "0.0"; the with-insurance figure reaches the server only
                // through simulation_mensualite_montant.
                simulationMensualite.putString("simulation_mensualite_montant_ass", "0.0");
                simulationMensualite.putString("simulation_mensualite_duree", String.valueOf(simulationMensualiteDuree));
                mensualitePalierJsonArray.put(Utils.buildParams(simulationMensualite));
            }
            mensualitiePackage.putString("items", mensualitePalierJsonArray.toString());
            dataFipe.putString("mensualites", Utils.buildParams(mensualitiePackage).toString());
        }

        // Only prestations whose isEligible is true are sent. The product id is written under both
        // xml_prestation and xml_produit, and condition_id is null when no transmission condition
        // was selected.
        ArrayList<TblXmlProduit> simulationAssurance = simulationResultat.getPrestations();
        if (simulationAssurance != null) {
            int nbPrestations = simulationAssurance.size();
            JSONArray primeArray = new JSONArray();
            Bundle assurances = new Bundle();
            for (int i = 0; i < nbPrestations; i++) {
                TblXmlProduit prime = simulationAssurance.get(i);

                if (prime.isEligible()) {
                    double simulationAssuranceMontant = prime.getMontantPrestation();
                    int simulationAssuranceNom = prime.getXmlProduitId();
                    String simulationAssuranceNomLib = prime.getXmlProduitLibelle();

                    Bundle assuranceValue = new Bundle();
                    assuranceValue.putString("xml_prestation", String.valueOf(simulationAssuranceNom));
                    assuranceValue.putString("xml_prestation_nom", simulationAssuranceNomLib);
                    assuranceValue.putString("simulation_ass_montant", String.valueOf(ToolKit.roundD(simulationAssuranceMontant,2)));
                    assuranceValue.putString("condition_id", prime.getSelectedTransmissionConditionId() != null ?
                            String.valueOf(prime.getSelectedTransmissionConditionId()) : null);
                    assuranceValue.putString("xml_produit", String.valueOf(simulationAssuranceNom));
                    primeArray.put(Utils.buildParams(assuranceValue));
                }
            }

            assurances.putString("items", primeArray.toString());
            dataFipe.putString("assurances", Utils.buildParams(assurances).toString());

        } else {
            Bundle assurances = new Bundle();
            assurances.putString("items", new JSONArray().toString());
            dataFipe.putString("assurances", Utils.buildParams(assurances).toString());
        }

        // dataFipe is built and turned to text under "fipe" in a new Bundle, and that Bundle is
        // built and turned to text again. The posted "fipe" form field therefore contains another
        // "fipe" key whose value is the data as a string.
        Bundle simulationData = new Bundle();
        simulationData.putString("fipe", Utils.buildParams(dataFipe).toString());

        String params = Utils.buildParams(simulationData).toString();

        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("fipe", params);

        String url;
        // This BO_MARKETING test is null-safe, so a null simulationAction selects mServer.
        if (simulationAction != null && simulationAction.equals("BO_MARKETING")) {
            url = mApplicationContext.getResources().getString(R.string.serveur_test) + "api/getFipeREST";
        } else {
            url = mServer + "api/getFipeREST";
        }

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", paramsHashMap);

        String response = getStringResponse(jsonResponse);

        return new SendMailResponse(response);
    }

    /**
     * get Liste simulation d'un vendeur
     *
     * @return DemandesInterventionResponse
     */
    public DemandesInterventionResponse getListSimulationVendeur(int marcheId) throws CallException {

        // Posts marche_id. DemandesInterventionResponse also receives the context, as in
        // getAllPortefeuille and getPortfeuilleByClient.
        String url = mServer + "api/getListeSimulationVendeurs";
        HashMap<String, String> params = new HashMap<>();
        params.put("marche_id", String.valueOf(marcheId));

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", params);
        String rawResponse = getStringResponse(jsonResponse);
        return new DemandesInterventionResponse(mApplicationContext, rawResponse);
    }

    /**
     * Returns the extracted response string unwrapped, so the caller interprets it; the email is
     * sent in the "login" field.
     */
    public String motDePasseOublie(String userEmail) throws CallException {
        String url = mServer + "api/RenvoiMdp";
        HashMap<String, String> params = new HashMap<>();
        params.put("login", userEmail);
        return getStringResponse(sendPostRequest(mApplicationContext, url, "UTF-8", params));
    }


    /**
     * Same shape as motDePasseOublie, but on "api/Reset/Password" with the address in a "mail"
     * field.
     */
    public String reinitialiserPWD(String mail) throws CallException {
        String url = mServer + "api/Reset/Password";
        HashMap<String, String> params = new HashMap<>();
        params.put("mail", mail);
        return getStringResponse(sendPostRequest(mApplicationContext, url, "UTF-8", params));
    }
    /**
     * Posts terminal=ANDROID and switches host on "BO_MARKETING" as getBareme does.
     * simulationAction must be non-null because equals is called on it.
     */
    public MessageResponse getMessages(String simulationAction) throws CallException {
        String jsonResponse;
        String rawResponse;

        HashMap<String, String> params = new HashMap<>();
        params.put("terminal", "ANDROID");

        if (simulationAction.equals("BO_MARKETING")) {
            String server = mApplicationContext.getResources().getString(R.string.serveur_test) + "api/getMessages";
            jsonResponse = sendPostRequest(mApplicationContext, server,
                    "UTF-8", params);
            rawResponse = getStringResponse(jsonResponse);
        } else {
            String url = mServer + "api/getMessages";
            jsonResponse = sendPostRequest(mApplicationContext, url,
                    "UTF-8", params);
            rawResponse = getStringResponse(jsonResponse);
        }
        return new MessageResponse(rawResponse);
    }

    /**
     * get Messages according to a simulation Id
     *
     * @return MessageResponse
     */
    public MessageResponse getMessagesById(String id) throws CallException {

        // Parsed with the same MessageResponse as getMessages, but always on mServer, keyed by a
        // "simulationId" field.
        String url = mServer + "api/getMessagesBySimulationId";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulationId", id);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new MessageResponse(rawResponse);
    }

    /**
     * Imprime une simulation
     *
     * @return SendMailResponse
     */
    public SendMailResponse printSimulation(String id) throws CallException {

        // The reply is read with SendMailResponse, the same type sendMail returns.
        String url = mServer + "api/printSimulation";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", id);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new SendMailResponse(rawResponse);
    }

    /**
     * set Messages
     *
     * @return setMessageResponse
     */
    public setMessageResponse setMessage(String simulationId, String expediteurId
            , String destinataireId, String objet
            , String contenue) throws CallException {
        // Subject and body are user text, so they are escaped as JSON strings
        String data = "{\"simulation_id\":\"" + simulationId + "\",\"expediteur_id\":" + expediteurId
                + ",\"destinataire_id\":" + destinataireId + ", \"objet_message\":" + JSONObject.quote(objet)
                + ",\"corps_message\":" + JSONObject.quote(contenue) + "}";

        // The hand-built message JSON travels in a single "message" form field. simulationId is
        // placed between quotes as given, and expediteurId and destinataireId are inserted bare,
        // so they must be numeric text for the JSON to parse. Ids 12 and 40 give
        // "expediteur_id":12,"destinataire_id":40.
        HashMap<String, String> values = new HashMap<>();
        values.put("message", data);

        String url = mServer + "api/setMessages";

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        // Unlike most wrappers here, setMessageResponse takes the context as its second argument.
        return new setMessageResponse(rawResponse, mApplicationContext);
    }


    /**
     * send Mail to an apporteur group
     *
     * @return MailGpResponse
     */
    public CgiFinanceResponse sendMailGp(String listeEmail) throws CallException {

        // listeEmail is posted as-is in the "json" field, so the caller supplies the serialized
        // list. The declared return type is the CgiFinanceResponse base, while the object built is
        // a MailGpResponse.
        String url = mServer + "api/sendGroupedMail";
        HashMap<String, String> values = new HashMap<>();
        values.put("json", listeEmail);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new MailGpResponse(rawResponse);
    }


    /**
     * Same host switch and non-null requirement as getBareme, with no parameters posted.
     */
    public GetReseauVendeur getReseauVendeur(String simulationAction) throws CallException {
        String rawResponse;
        String jsonResponse;
        if (simulationAction.equals("BO_MARKETING")) {
            String server = mApplicationContext.getResources().getString(R.string.serveur_test) + "api/getReseauVendeur";
            jsonResponse = sendPostRequest(mApplicationContext, server,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        } else {
            String url = mServer + "api/getReseauVendeur";
            jsonResponse = sendPostRequest(mApplicationContext, url,
                    "UTF-8", null);
            rawResponse = getStringResponse(jsonResponse);
        }
        return new GetReseauVendeur(rawResponse);
    }

    /**
     * transférer étude
     *
     * @return TransfertEtudeResponse
     */
    public TransfertEtudeResponse transfertEtudeSimulation(String simulationId, String idValideur, String transfertBy) throws CallException {

        // Sends the three ids as separate form fields; "transfertBy" is the same key name sendMail
        // fills for flag 20.
        String url = mServer + "api/transfertEtude";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", simulationId);
        values.put("id_valideur", idValideur);
        values.put("transfertBy", transfertBy);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new TransfertEtudeResponse(rawResponse);
    }

    /**
     * send mail
     *
     * @return TransfertEtudeResponse
     */
    public TransfertEtudeResponse sendMailDI(String id, String email) throws CallException {

        // Sends one simulation to one address; the reply is read with TransfertEtudeResponse, as
        // in transfertEtudeSimulation and demandeIntervention.
        String url = mServer + "api/sendSimulation";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", id);
        values.put("email", email);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new TransfertEtudeResponse(rawResponse);
    }


    /**
     * demande d'intervention : met a jour le flag, le valideur et le proprietaire d'une simulation
     *
     * @return TransfertEtudeResponse
     */
    public TransfertEtudeResponse demandeIntervention(String id, String flag, String idValideur, String idProprietaire) throws CallException {

        // The flag goes in an upper-case "FLAG" field, unlike the lower-case field names used
        // elsewhere.
        String url = mServer + "api/setSimulationFlagValideurProprietaire";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", id);
        values.put("FLAG", flag);
        values.put("id_valideur", idValideur);
        values.put("id_proprietaire", idProprietaire);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new TransfertEtudeResponse(rawResponse);
    }

    /**
     * get date update
     *
     * @return GetDateUpdate
     */
    public GetDateUpdate getDateUpdate(int socId) throws CallException {
        // socId is sent as the "societe_gestion" field.
        String url = mServer + "api/getDateAndHourOfLastBoUpdate";
        HashMap<String, String> values = new HashMap<>();
        values.put("societe_gestion", String.valueOf(socId));
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);
        String rawResponse = getStringResponse(jsonResponse);
        return new GetDateUpdate(rawResponse);
    }
    /**
     * add document
     *
     * @return AddDocumentResponse
     */
    public AddDocumentResponse addDocument(String simulationId, String fichierBase64, int idPieceDocument, String userLogin, String userMdp, String docExtension) {
        // This method never throws. A CallException or JSONException is printed and the response
        // is built from null, so callers must inspect the AddDocumentResponse rather than catch.
        // Credentials go in separate "login" and "password" form fields, next to a "json" field
        // holding the simulation id, piece id, Base64 content, extension and generated file name.
        String url = mServer + ACTION_ENVOIE_DOCUMENT;
        JSONObject params = new JSONObject();
        String jsonResponse = null;

        try {
            params.put("simulation_id", simulationId);
            params.put("id_piece_document", idPieceDocument);
            params.put("fichier_base64", fichierBase64);
            params.put("ext_fichier", docExtension);
            // A new name is generated on each call, so uploading the same file twice gives two
            // different nom_fichier values.
            String docName = generateImageFileRandomName(docExtension);
            params.put("nom_fichier", docName);
            String param = params.toString();

            HashMap<String, String> paramsHashMap = new HashMap<>();
            paramsHashMap.put("login", userLogin);
            paramsHashMap.put("password", userMdp);
            paramsHashMap.put("json", param);

            jsonResponse = sendPostRequest(mApplicationContext, url,
                    "UTF-8", paramsHashMap);

            jsonResponse = getStringResponse(jsonResponse);


        } catch (CallException | JSONException e) {
            e.printStackTrace();
            jsonResponse = null;
        }

        return new AddDocumentResponse(jsonResponse);
    }

    /**
     * UUID.randomUUID().toString() is 36 characters with four hyphens; removing them leaves 32 hex
     * characters, so the length check passes and the first 14 are kept. The result is
     * "documentFile_" plus 14 hex characters, a dot and the extension, for example
     * "documentFile_3f2a9c0d1b7e4a.jpg". A null extension yields ".null".
     */
    private String generateImageFileRandomName(String docExtension) {
        String docName = "documentFile_";

        try {
            String uuid = UUID.randomUUID().toString().replaceAll("_", "").replaceAll("-", "");
            if (uuid.length() > 15) {
                uuid = uuid.substring(0, 14);
            }

            docName += uuid;

        } catch (Exception e) {
            e.printStackTrace();
        }

        docName = docName + "." + docExtension;

        return docName;
    }

    /**
     * get liste documents
     *
     * @return GetListTypesDocument
     */
    public GetListTypesDocument getListeDocument(int clientType) throws CallException {
        // clientType is sent as the "typeClientId" field.
        String url = mServer + "api/getListeDocument";
        HashMap<String, String> values = new HashMap<>();
        values.put("typeClientId", String.valueOf(clientType));
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);
        String rawResponse = getStringResponse(jsonResponse);
        return new GetListTypesDocument(rawResponse);
    }
    /**
     * get liste documents par dossier
     *
     * @return GetListCategorie
     */
    public GetListCategorie getListeDocumentParDossier(String docId) throws CallException {
        // The parameter named docId is sent as "simulation_id".
        String url = mServer + "api/getListeDocumentParDossier";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", docId);
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);
        String rawResponse = getStringResponse(jsonResponse);
        return new GetListCategorie(rawResponse);
    }

    /**
     * get liste simulations autorisées
     *
     * @return GetListSimulationsIds
     */
    public CgiFinanceResponse getMesSimulationsIds() throws CallException {
        // No parameters are posted. The declared return type is CgiFinanceResponse, while the
        // object built is GetListSimulationsIds, so callers needing its own methods must cast.
        String url = mServer + "api/getMesSimulationsIds";
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", null);
        String rawResponse = getStringResponse(jsonResponse);
        return new GetListSimulationsIds(rawResponse);
    }


    /**
     * delete Simulations by ID
     *
     * @return DeleteSimulationResponse
     */
    public DeleteSimulationResponse deleteSimulationsByID(String IdListAsArray) throws CallException {
        // IdListAsArray is pasted between brackets, so it must already be comma-separated JSON
        // values: "12,15" becomes {"simulationId":[12,15]}, and an empty string gives an empty
        // array.
        String simulationID = "\"simulationId\":[" + IdListAsArray + "]";
        String listeID = "{" + simulationID + "}";
        String url = mServer + "api/deleteSimulation";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulationIdJson", listeID);
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);
        String rawResponse = getStringResponse(jsonResponse);
        return new DeleteSimulationResponse(rawResponse);
    }

    /**
     * get liste documents by simulation ID
     *
     * @return getListeDocumentsBySimulationReponse
     */
    public getListeDocumentsBySimulationReponse getListeDocumentsBySimulation(String simulationID) throws CallException {
        // Sends the id as "simulation_id" and parses the reply with
        // getListeDocumentsBySimulationReponse.
        String url = mServer + "api/getDocumentBySimulation";
        HashMap<String, String> values = new HashMap<>();
        values.put("simulation_id", simulationID);

        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);

        return new getListeDocumentsBySimulationReponse(rawResponse);
    }

    /**
     * get Is Client exist
     *
     * @return IsClientExist
     */
    public IsClientExist testIfClientExistAlready(String nom,
                                                  String prenom,
                                                  String mail,
                                                  String tel) throws CallException {
        // The four client fields go as clientNom, clientPrenom, clientMail and clientTel, and
        // IsClientExist parses the reply.
        String url = mServer + "api/getIsClientExist";
        HashMap<String, String> values = new HashMap<>();
        values.put("clientNom", nom);
        values.put("clientPrenom", prenom);
        values.put("clientMail", mail);
        values.put("clientTel", tel);
        String jsonResponse = sendPostRequest(mApplicationContext, url,
                "UTF-8", values);

        String rawResponse = getStringResponse(jsonResponse);
        return new IsClientExist(rawResponse);
    }


    /**
     * createur, secteur, typologie and concessionnaire are Integers converted with toString, so
     * each must be non-null or a NullPointerException is thrown before any request. search,
     * offset, limit and dateDebut are put in the map unchanged.
     */
    public DemandesInterventionResponse getAllPortefeuille(String search, String offset, String limit, Integer createur, String dateDebut, Integer secteur, Integer typologie, Integer concessionnaire) throws CallException {
        String responseData;
        HashMap<String, String> values = new HashMap<>();
        values.put("search", search);
        values.put("limit", limit);
        values.put("offset", offset);
        values.put("createur", createur.toString());
        values.put("secteur", secteur.toString());
        values.put("concessionnaire", concessionnaire.toString());
        values.put("typologie", typologie.toString());
        values.put("date_debut", dateDebut);

        String url = mServer + "api/getAllPortefeuille";
        responseData = sendPostRequest(mApplicationContext,
                url, "UTF-8", values);

        String rawResponse = getStringResponse(responseData);

        new DemandesInterventionResponse(mApplicationContext, rawResponse);
        DemandesInterventionResponse response = new DemandesInterventionResponse(mApplicationContext, rawResponse);

        return response;
    }
    /**
     * The uid is sent as "simulation_id", and the extracted response is written to the debug log
     * under tag "----" before DematClientData parses it.
     */
    public DematClientData dematClient(String uid) throws CallException {
        String responseData;
        HashMap<String, String> values = new HashMap<>();

        values.put("simulation_id", uid);

        String url = mServer + "api/dematClient";
        responseData = getStringResponse(sendPostRequest(mApplicationContext,
                url, "UTF-8", values));
        Log.d("----",responseData);
        DematClientData response= new DematClientData(responseData);

        return response;
    }
    /**
     * The uid goes in "uid_client", and the reply is parsed with the three-argument
     * DemandesInterventionResponse constructor, passing an empty string as the third argument.
     */
    public DemandesInterventionResponse getPortfeuilleByClient(String uid) throws CallException {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid_client", uid);

        String url = mServer + "api/getSimulationByClient";

        String jsonResponse = sendPostRequest(mApplicationContext, url, "UTF-8", params);
        String rawResponse = getStringResponse(jsonResponse);

        return new DemandesInterventionResponse(mApplicationContext,rawResponse,"");
    }
}
