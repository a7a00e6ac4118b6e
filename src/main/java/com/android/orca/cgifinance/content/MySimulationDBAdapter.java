/*
 * Keeps simulation records and their related data in a local SQLite database of six tables:
 * simulation, prestation, palier, document, clients and process. Callers build the adapter with a
 * Context, call open() before any other method, because that is where the database handle is set,
 * and call close() when finished. A simulation row is written either from a SimulationResultat or
 * from a downloaded DemandeIntervention. The second path also writes a client row first, then
 * palier, prestation and process rows that point back to it. Child rows in palier and prestation
 * carry the parent's local _id in id_simulation, and the delete methods remove children by that
 * link. Most simulation queries return only rows whose stored login and password match the pair
 * currently held in the app's shared preferences.
 */
package com.android.orca.cgifinance.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblSimulationAsss;
import com.android.orca.cgifinance.model.TblSimulationBareme;
import com.android.orca.cgifinance.model.TblSimulationInfoClients;
import com.android.orca.cgifinance.model.TblSimulationInfoProcesss;
import com.android.orca.cgifinance.model.TblSimulationInfoVeh;
import com.android.orca.cgifinance.model.TblSimulationMensualites;
import com.android.orca.cgifinance.model.TblXmlProduit;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin data-access wrapper around one SQLiteDatabase. It holds no cache, so every method reads or
 * writes the database directly through mDb.
 */
public class MySimulationDBAdapter {

    /**
     * Primary key column shared by every table here. Android cursor adapters look for a column
     * with this exact name.
     */
    public static final String KEY_ID = "_id";
    /**
     * Holds the server-side simulation id and defaults to 0. deleteAllSimulations keeps rows whose
     * value is still 0 and removes every row with any other value.
     */
    public static final String KEY_SIMULATION_ID = "simulation_id";
    /**
     * The column is declared text not null, so every insert into simulation must supply a date or
     * the row is rejected.
     */
    public static final String KEY_DATE = "KEY_DATE";

    public static final String KEY_MARCHE_ID = "KEY_MARCHE_ID";
    public static final String KEY_IS_EXPERT = "KEY_IS_EXPERT";

    public static final String KEY_BAREME_TAUX_REEL = "KEY_BAREME_TAUX_REEL";

    /**
     * Columns of the document table; document_envoye is an integer column, while path and type are
     * text.
     */
    public static final String KEY_DOCUMENT_PATH = "document_path";
    public static final String KEY_DOCUMENT_TYPE = "document_type";
    public static final String KEY_DOCUMENT_ENVOYE = "document_envoye";

    /**
     * Link column in palier, prestation and document. It holds simulation._id, the local row id,
     * not the remote simulation_id.
     */
    public static final String KEY_ID_SIMULATION = "id_simulation";

    public static final String KEY_CONDITION_ID = "conditionId";
    public static final String KEY_USER_ID = "user_id_creator";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_INFO_VEHICULE_MARQUE = "simulation_info_vehicule_marque";
    public static final String KEY_INFO_VEHICULE_MODELE = "simulation_info_vehicule_modele";
    public static final String KEY_INFO_VEHICULE_MOTEUR = "simulation_info_vehicule_moteur";
    public static final String KEY_INFO_VEHICULE_PUISSANCE = "simulation_info_vehicule_puissance";
    public static final String KEY_TARIFICATION_ID = "simulation_tarification_id";
    public static final String KEY_TARIFICATION_LIBELLE = "simulation_tarificationLibelle";
    public static final String KEY_TYPE_BAREME = "type_bareme";
    public static final String KEY_TYPE_CLIENT = "type_client";
    public static final String KEY_OPTION = "option";
    public static final String KEY_CAPITAL_ASSURE = "simulation_capital_assure";
    public static final String KEY_COMMENTAIRE = "commentaire";
    public static final String KEY_COUT_GLOBAL = "simulation_cout_global";
    public static final String KEY_COUT_GLOBAL_SS_ASSURANCE = "simulation_cout_global_sans_assurance";
    public static final String KEY_DATE_CONSTRUCTION = "date_construction_bateau";
    public static final String KEY_DEPOT_GARANTIE = "simulation_depot_garantie";
    public static final String KEY_ID_VALIDEUR = "id_valideur";
    public static final String KEY_ID_PROPRIETAIRE = "id_proprietaire";
    public static final String KEY_TYPE_VEHICULE = "type_vehicule";
    public static final String KEY_BI_MOTEUR = "vehicule_bi_moteur";
    public static final String KEY_NB_MOTEUR = "vehicule_nb_moteur";
    public static final String KEY_BAREME_FD_TAUX = "simulation_bareme_fd_taux";
    public static final String KEY_BAREME_TAUX = "simulation_bareme_taux";
    public static final String KEY_BAREME_TAUX_VARIABLE = "simulation_bareme_taux_variable";
    public static final String KEY_BAREME_NIVEAU_PRIX = "simulation_bareme_niveau_prix";
    public static final String KEY_BAREME_FRAIS_HYPOTHEQUE = "simulation_bareme_frais_hypotheque";
    public static final String KEY_BAREME_TVA_LOYER = "simulation_bareme_tva_loyer";
    public static final String KEY_BAREME_TVA_ACHAT = "simulation_bareme_tva_achat";
    public static final String KEY_BAREME_PERIODICITE = "simulation_bareme_periodicite";
    /**
     * Both simulation insert paths set this column. The DemandeIntervention path writes an empty
     * string when no vehicle info is present.
     */
    public static final String KEY_ETAT_VEHICULE = "etat_vehicule"; 
    /**
     * Integer flag that defaults to 0 and is changed later through updateSimulationDematClient.
     */
    public static final String KEY_DEMAT_CLIENT = "demat_client";

    public static final String KEY_IS_CAUTION = "is_caution";
    public static final String KEY_VALEUR_ASSUREE = "valeur_assuree";




    /**
     * Declared integer not null in clients, so createClient must receive a non-null remote client
     * id or its insert fails.
     */
    public static final String KEY_IDDISTANT = "info_client_id_distant";
    public static final String KEY_PRIX_VENTE = "simulation_prix_vente";
    public static final String KEY_TYPE_FINANCEMENT = "type_financement";
    public static final String KEY_MONTANT_FINANCE = "simulation_montant_finance";
    public static final String KEY_APPORT = "simulation_apport";
    public static final String KEY_TYPE_LIVRAISON = "type_livraison";
    public static final String KEY_TYPE_NAVIGATION = "type_navigation";
    /**
     * In simulation this column holds a clients._id. fetchSimulationByName reaches client names
     * through it with a subquery.
     */
    public static final String KEY_CLIENTID = "info_client_id";
    public static final String KEY_XML_PRODUIT = "xml_produit";


    public static final String KEY_DUREE = "simulation_duree";
    public static final String KEY_MENSUALITE_DURRE = "simulation_mensualite_duree";
    public static final String KEY_MENSUALITE_MONTANT = "simulation_mensualite_montant";
    public static final String KEY_MENSUALITE_MONTANT_SS_ASSURANCE = "simulation_mensualite_montant_sans_assurance";
    public static final String KEY_MENSUALITE_MONTANT_AVEC_ASS = "simulation_mensualite_montant_avec_ass";
    public static final String KEY_MENSUALITE_MONTANT_ASS = "simulation_mensualite_montant_ass";
    public static final String KEY_QUOTITE_ADP_1 = "simulation_quotite_adp_1";
    public static final String KEY_QUOTITE_ADP_2 = "simulation_quotite_adp_2";


    public static final String KEY_XML_PRESTATION = "xml_prestation";
    public static final String KEY_NOM_PRESTATION = "xml_prestation_nom";
    public static final String KEY_MONTANT_ASSURANCE = "simulation_ass_montant";

    public static final String KEY_NAME = "info_client_nom";
    public static final String KEY_PRENOM = "info_client_preonm";
       public static final String KEY_MAIL = "info_client_mail";
	  public static final String KEY_MAIL2 = "info_client_mail2";
    public static final String KEY_TELDOM = "info_client_teldom";
    public static final String KEY_TELPORT = "info_client_telport";
    
    public static final String KEY_UID = "info_client_uid";
    public static final String KEY_NB_SIMULATION = "info_client_nb_simulation";


    /**
     * Two different process columns: this one takes the process object's own simulation id, and
     * the next one takes the idLocal argument of createProcess.
     */
    public static final String KEY_P_SIMULATION_ID = "process_simulation_id";
    /**
     * fetchProcessById looks rows up by this column, and deleteAllSimulations removes process rows
     * where it is not 0.
     */
    public static final String KEY_SIMUL_ID = "process_simulation_id_local";
    public static final String KEY_REF = "process_ref";
    public static final String KEY_STATUT = "process_statut";
    public static final String KEY_ISMAIL = "process_ismail";
    public static final String KEY_ORIGIN_SIMUL = "process_origin_simul";
    public static final String KEY_ET_ID = "process_Et_id";
    public static final String KEY_CREATED_AT = "process_created_at";
    public static final String KEY_CREATED_BY = "process_created_by";
    public static final String KEY_MARKING = "process_marking";


    public static final String KEY_DELEGATION_VENDEUR = "delegation_vendeur";



    public static final String KEY_DELEGATION_VENDEUR_ZONE_NOM = "KEY_DELEGATION_VENDEUR_ZONE_NOM";
    public static final String KEY_DELEGATION_VENDEUR_ZONE_PRENOM = "KEY_DELEGATION_VENDEUR_ZONE_PRENOM";

    /**
     * Both columns are text not null and are filled from shared preferences at insert time. Every
     * credential-filtered query compares against them.
     */
    public static final String KEY_USER_LOGIN="user_login";
    public static final String KEY_USER_PWD="user_pwd";
    public static final String KEY_VALEUR_RESIDUELLE="simulation_valeur_residuelle";
    public static final String KEY_VALEUR_RESIDUELLE_PERCT="simulation_valeur_residuelle_perct";
    public static final String KEY_IS_COEMPRUNTEUR="is_coemprunteur";

    public static final String KEY_SIMULATION_TARIFICATION_REPORT="simulation_tarification_report";
    /**
     * Defaults to 2 in the table definition. Both insert paths overwrite it with a value taken
     * from their source object.
     */
    public static final String KEY_SIMULATION_FLAG="simulation_flag";


    /**
     * SQL fragments joined into the statements below; each is spaced so that concatenation leaves
     * whitespace between tokens.
     */
    public static final String DELETE_FROM_KEYWORD = "DELETE FROM";
    public static final String WHERE_KEYWORD = "WHERE";
    public static final String IN_KEYWORD = "IN";

    /**
     * Every column-type fragment ends with ", " so definitions can be chained. Only
     * TEXT_KEYWORD_END closes the column list with ")".
     */
    public static final String INTEGER_PRIMARY_KEY = " integer primary key, ";
    public static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT = " integer primary key autoincrement, ";
    public static final String COMA_KEYCHAR = " , ";
    public static final String TEXT_KEYWORD = " text, ";
    public static final String TEXT_KEYWORD_END = " text)";
    public static final String INTEGER_KEYWORD = " integer, ";
    public static final  String INTEGER_NON_NULL = " integer not null, ";
    public static final  String TEXT_NON_NULL = " text not null, ";
    /**
     * Needs a value and a separator appended. For example INTEGER_DEFAULT + "2" + COMA_KEYCHAR
     * gives " integer default 2 , ", as used for simulation_flag.
     */
    public static final String INTEGER_DEFAULT = " integer default ";
    public static final String INTEGER_DEFAULT_ONE = INTEGER_DEFAULT + "1, ";
    public static final String INTEGER_DEFAULT_ZERO = INTEGER_DEFAULT + "0, ";
    public static final String DESC_KEYWORD = "DESC";
    public static final String CREATE_TABLE = "create table ";
    public static final String AND_KEYWORD = "and";


    /**
     * Expands to "create table simulation (_id integer primary key autoincrement, simulation_id
     * integer default 0, ..." and ends with "simulation_valeur_residuelle text)". Most columns
     * have text affinity, so numbers such as the computed financed amount are stored as text.
     */
    private static final String TABLE_SIMULATION_CREATE =
            "create table simulation ("
                    + KEY_ID + INTEGER_PRIMARY_KEY_AUTOINCREMENT
                    + KEY_SIMULATION_ID + INTEGER_DEFAULT_ZERO
                    + KEY_MARCHE_ID + INTEGER_DEFAULT_ONE
                    + KEY_DATE + TEXT_NON_NULL
                    + KEY_CLIENTID + TEXT_KEYWORD
                    + KEY_APPORT + TEXT_KEYWORD
                    + KEY_BAREME_FD_TAUX + TEXT_KEYWORD
                    + KEY_BAREME_FRAIS_HYPOTHEQUE + TEXT_KEYWORD
                    + KEY_BAREME_NIVEAU_PRIX + TEXT_KEYWORD
                    + KEY_BAREME_PERIODICITE + TEXT_KEYWORD
                    + KEY_BAREME_TAUX + TEXT_KEYWORD
                    + KEY_BAREME_TAUX_VARIABLE + TEXT_KEYWORD
                    + KEY_BAREME_TAUX_REEL + TEXT_KEYWORD
                    + KEY_BAREME_TVA_ACHAT + TEXT_KEYWORD
                    + KEY_BAREME_TVA_LOYER + TEXT_KEYWORD
                    + KEY_CAPITAL_ASSURE + TEXT_KEYWORD
                    + KEY_COMMENTAIRE + TEXT_KEYWORD
                    + KEY_COUT_GLOBAL + TEXT_KEYWORD
                    + KEY_COUT_GLOBAL_SS_ASSURANCE + TEXT_KEYWORD
                    + KEY_DATE_CONSTRUCTION + TEXT_KEYWORD
                    + KEY_DEPOT_GARANTIE + TEXT_KEYWORD
                    + KEY_DUREE + TEXT_KEYWORD
                    + KEY_ETAT_VEHICULE + TEXT_KEYWORD
                    + KEY_INFO_VEHICULE_MARQUE + TEXT_KEYWORD
                    + KEY_INFO_VEHICULE_MOTEUR + TEXT_KEYWORD
                    + KEY_INFO_VEHICULE_PUISSANCE + TEXT_KEYWORD
                    + KEY_INFO_VEHICULE_MODELE + TEXT_KEYWORD
                    + KEY_MENSUALITE_DURRE + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT_ASS + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT_SS_ASSURANCE + TEXT_KEYWORD
                    + KEY_MONTANT_FINANCE + TEXT_KEYWORD
                    + KEY_OPTION + TEXT_KEYWORD
                    + KEY_PRIX_VENTE + TEXT_KEYWORD
                    + KEY_QUOTITE_ADP_1 + TEXT_KEYWORD
                    + KEY_QUOTITE_ADP_2 + TEXT_KEYWORD
                    + KEY_TARIFICATION_ID + TEXT_KEYWORD
                    + KEY_TARIFICATION_LIBELLE + TEXT_KEYWORD
                    + KEY_TYPE_BAREME + TEXT_KEYWORD
                    + KEY_TYPE_CLIENT + TEXT_KEYWORD
                    + KEY_TYPE_FINANCEMENT + TEXT_KEYWORD
                    + KEY_TYPE_VEHICULE + TEXT_KEYWORD
                    + KEY_BI_MOTEUR + TEXT_KEYWORD
                    + KEY_NB_MOTEUR + TEXT_KEYWORD
                    + KEY_USER_ID + TEXT_KEYWORD
                    + KEY_LOGIN + TEXT_KEYWORD
                    + KEY_PWD + TEXT_KEYWORD
                    + KEY_ID_VALIDEUR + TEXT_KEYWORD
                    + KEY_ID_PROPRIETAIRE + TEXT_KEYWORD
                    + KEY_TYPE_LIVRAISON + TEXT_KEYWORD
                    + KEY_TYPE_NAVIGATION + TEXT_KEYWORD
                    + KEY_USER_LOGIN + TEXT_NON_NULL
                    + KEY_USER_PWD + TEXT_NON_NULL
                    + KEY_IS_CAUTION + INTEGER_DEFAULT_ZERO
                    + KEY_IS_EXPERT + INTEGER_DEFAULT_ZERO
                    + KEY_SIMULATION_FLAG + INTEGER_DEFAULT + "2" + COMA_KEYCHAR
                    + KEY_SIMULATION_TARIFICATION_REPORT + INTEGER_KEYWORD
                    + KEY_IS_COEMPRUNTEUR + INTEGER_DEFAULT_ZERO
                    +KEY_DEMAT_CLIENT + INTEGER_DEFAULT_ZERO
                    +KEY_VALEUR_ASSUREE + TEXT_KEYWORD
                    +KEY_VALEUR_RESIDUELLE_PERCT+TEXT_KEYWORD

                    +KEY_DELEGATION_VENDEUR
                    +TEXT_KEYWORD
                    +KEY_DELEGATION_VENDEUR_ZONE_NOM
                    +TEXT_KEYWORD
                    +KEY_DELEGATION_VENDEUR_ZONE_PRENOM
                    +TEXT_KEYWORD
                    +KEY_VALEUR_RESIDUELLE
                    +TEXT_KEYWORD_END;

    /**
     * One row per insurance or service line of a simulation. id_simulation is not null, so each
     * row must name its parent's local _id.
     */
    private static final String TABLE_PRESTATION_CREATE =
            "create table prestation ("
                    + KEY_ID + INTEGER_PRIMARY_KEY_AUTOINCREMENT
                    + KEY_ID_SIMULATION + INTEGER_NON_NULL
                    + KEY_XML_PRODUIT + TEXT_KEYWORD
                    + KEY_CONDITION_ID + TEXT_KEYWORD
                    + KEY_NOM_PRESTATION + TEXT_KEYWORD
                    + KEY_MONTANT_ASSURANCE + TEXT_KEYWORD
                    + KEY_XML_PRESTATION + TEXT_KEYWORD_END;

    /**
     * One row per payment tier of a simulation. The amounts are stored as the text produced by
     * String.valueOf in createPalier.
     */
    private static final String TABLE_PALIER_CREATE =
            "create table palier ("
                    + KEY_ID + INTEGER_PRIMARY_KEY_AUTOINCREMENT
                    + KEY_ID_SIMULATION + INTEGER_NON_NULL
                    + KEY_MENSUALITE_DURRE + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT_AVEC_ASS + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT_SS_ASSURANCE + TEXT_KEYWORD
                    + KEY_MENSUALITE_MONTANT_ASS + TEXT_KEYWORD_END;

    /**
     * Created with the rest of the schema and dropped on upgrade like the other tables.
     */
    private static final String TABLE_DOCUMENT_CREATE =
            "create table document ("
                    + KEY_ID + INTEGER_PRIMARY_KEY_AUTOINCREMENT
                    + KEY_ID_SIMULATION + INTEGER_NON_NULL
                    + KEY_DOCUMENT_PATH + TEXT_KEYWORD
                    + KEY_DOCUMENT_ENVOYE + INTEGER_KEYWORD
                    + KEY_DOCUMENT_TYPE + TEXT_KEYWORD_END;


    /**
     * _id is integer primary key without autoincrement. SQLite therefore gives a new row
     * max(_id)+1, and once deleteAllSimulations empties the table, numbering starts again at 1.
     */
    private static final String TABLE_CLIENT_CREATE =
            "create table clients ("
                    + KEY_ID + INTEGER_PRIMARY_KEY
                    + KEY_NAME + TEXT_KEYWORD
                    + KEY_IDDISTANT + INTEGER_NON_NULL
                    + KEY_PRENOM + TEXT_KEYWORD
                    + KEY_MAIL + TEXT_KEYWORD
                    + KEY_MAIL2 + TEXT_KEYWORD
                    + KEY_TELDOM + TEXT_KEYWORD
                    + KEY_TELPORT + TEXT_KEYWORD
                    + KEY_NB_SIMULATION + INTEGER_KEYWORD
                    + KEY_UID + TEXT_KEYWORD_END;


    /**
     * Same key scheme as clients. Every other column is text, including the timestamp and status
     * values.
     */
    private static final String TABLE_PROCESS_CREATE =
            "create table process ("
                    + KEY_ID + INTEGER_PRIMARY_KEY
                    + KEY_CREATED_BY + TEXT_KEYWORD
                    + KEY_P_SIMULATION_ID + TEXT_KEYWORD
                    + KEY_ORIGIN_SIMUL + TEXT_KEYWORD
                    + KEY_ISMAIL + TEXT_KEYWORD
                    + KEY_REF + TEXT_KEYWORD
                    + KEY_SIMUL_ID + TEXT_KEYWORD
                    + KEY_STATUT + TEXT_KEYWORD
                    + KEY_CREATED_AT + TEXT_KEYWORD
                    + KEY_ET_ID + TEXT_KEYWORD
                    + KEY_MARKING + TEXT_KEYWORD_END;


    /**
     * These names must match the literals in the create statements above. fetchClientsByID and
     * fetchProcessById also write "clients" and "process" directly in their SQL.
     */
    public static final String TABLE_SIMULATION = "simulation";
    public static final String TABLE_PALIER = "palier";
    public static final String TABLE_PRESTATION = "prestation";
    public static final String TABLE_DOCUMENT = "document";
    public static final String TABLE_CLIENT = "clients";
    public static final String TABLE_PROCESS = "process";

    /**
     * Raising the version makes SQLiteOpenHelper call onUpgrade on the next open. That drops every
     * table, so all locally stored simulations, clients and processes are lost.
     */
    private static final String DATABASE_NAME = "my_simulation_db";
    private static final int DATABASE_VERSION = 29;

    /**
     * Null until open() runs. Every query and write method dereferences it without checking.
     */
    private SQLiteDatabase mDb;
    /**
     * Also set only in open(), so calling close() before open() throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Used both to build the helper and to read the shared preferences that hold the current
     * credentials.
     */
    private final Context mContext;



    /**
     * Only stores the context; no database file is touched until open().
     */
    public MySimulationDBAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * getWritableDatabase creates the file through onCreate, or migrates it through onUpgrade, on
     * first use, and it throws if the database cannot be opened. Returning this allows new
     * MySimulationDBAdapter(ctx).open() in one expression.
     */
    public MySimulationDBAdapter open() {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }


    /**
     * Closes the helper, which closes the database it opened. mDb must not be used afterwards.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Copies a computed result into one new simulation row, with idDemande going into
     * simulation_id. It returns the new _id, or -1 when SQLite rejects the row, for example when
     * no username is stored and user_login, which is not null, receives null. Columns it does not
     * set, such as id_valideur, vehicule_bi_moteur and demat_client, keep their defaults or null.
     */
    public long createSimulation(String createdAt, long idDemande, SimulationResultat simulData) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_DATE, createdAt);
        initialValues.put(KEY_MARCHE_ID, simulData.getMarcheId());
        initialValues.put(KEY_APPORT, simulData.getApport());
        initialValues.put(KEY_BAREME_FD_TAUX, simulData.getmFraisDeDossier());
        initialValues.put(KEY_BAREME_FRAIS_HYPOTHEQUE, simulData.getFraisHypotheque());
        initialValues.put(KEY_BAREME_NIVEAU_PRIX, simulData.getNiveauPrix());
        initialValues.put(KEY_BAREME_PERIODICITE, simulData.getPeriodicite());
        initialValues.put(KEY_BAREME_TAUX, simulData.getmTna());
        initialValues.put(KEY_BAREME_TAUX_VARIABLE, simulData.getTnaVariable());
        initialValues.put(KEY_BAREME_TAUX_REEL, simulData.getmTicaReel());
        initialValues.put(KEY_BAREME_TVA_ACHAT, simulData.getTvaAchat());
        initialValues.put(KEY_BAREME_TVA_LOYER, simulData.getTvaLoyer());
        initialValues.put(KEY_CAPITAL_ASSURE, simulData.getCapitalAssure());
        initialValues.put(KEY_COMMENTAIRE, simulData.getCommentaire());
        initialValues.put(KEY_COUT_GLOBAL, simulData.getmCout());
        initialValues.put(KEY_COUT_GLOBAL_SS_ASSURANCE, simulData.getmCoutSsAss());
        initialValues.put(KEY_DATE_CONSTRUCTION, simulData.getDateConstructionBateau());
        initialValues.put(KEY_DUREE, simulData.getmDuree());
        initialValues.put(KEY_DEPOT_GARANTIE, simulData.getDepotGarantie());
        initialValues.put(KEY_SIMULATION_FLAG, simulData.getSimulationFlag());
        initialValues.put(KEY_CLIENTID, simulData.getClientID());
        initialValues.put(KEY_ETAT_VEHICULE, simulData.getEtatVehicule());
        initialValues.put(KEY_INFO_VEHICULE_MARQUE, simulData.getVehiculeMarque());
        initialValues.put(KEY_INFO_VEHICULE_MOTEUR, simulData.getVehiculeMoteur());
        initialValues.put(KEY_INFO_VEHICULE_PUISSANCE, simulData.getVehiculePuissance());
        initialValues.put(KEY_INFO_VEHICULE_MODELE, simulData.getVehiculeModele());
        initialValues.put(KEY_NB_MOTEUR, String.valueOf(simulData.getInfoVehiculeNbMoteur()));
        initialValues.put(KEY_MONTANT_FINANCE, simulData.getMontantFinance());
        initialValues.put(KEY_OPTION, simulData.getOption());
        initialValues.put(KEY_PRIX_VENTE, simulData.getPrixVente());
        initialValues.put(KEY_QUOTITE_ADP_1, simulData.getAdp1());
        initialValues.put(KEY_QUOTITE_ADP_2, simulData.getAdp2());
        initialValues.put(KEY_SIMULATION_ID, idDemande);
        initialValues.put(KEY_TARIFICATION_ID, simulData.getSimulationTarificationId());
        initialValues.put(KEY_TARIFICATION_LIBELLE, simulData.getSimulationTarificationLibelle());
        initialValues.put(KEY_TYPE_BAREME, simulData.getTypeBareme());
        initialValues.put(KEY_TYPE_CLIENT, simulData.getTypeClient());
        initialValues.put(KEY_TYPE_FINANCEMENT, simulData.getTypeFinancement());
        initialValues.put(KEY_TYPE_VEHICULE, simulData.getTypeVehicule());
        initialValues.put(KEY_USER_ID, simulData.getUserIdCreator());

        initialValues.put(KEY_VALEUR_RESIDUELLE, simulData.getvR());
        initialValues.put(KEY_VALEUR_RESIDUELLE_PERCT, simulData.getvRPerct());
        initialValues.put(KEY_SIMULATION_TARIFICATION_REPORT, simulData.getSimulationTarificationReport());

        initialValues.put(KEY_LOGIN, simulData.getLogin());
        initialValues.put(KEY_PWD, simulData.getPassword());

        initialValues.put(KEY_IS_CAUTION, simulData.getCaution());
        initialValues.put(KEY_IS_COEMPRUNTEUR, simulData.isCoemprunteur());
        // The boolean is written as 1 or 0 to match the integer column's default of 0.
        initialValues.put(KEY_IS_EXPERT, (simulData.isExpert()) ? 1 : 0);
        initialValues.put(KEY_VALEUR_ASSUREE, simulData.getValeurAssureeComp());


        // The credentials are read at insert time, so the row is tagged with whoever is signed in
        // now. The fetch methods read the same two keys, so the row is visible only while that
        // same pair is stored.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);


        initialValues.put(KEY_USER_LOGIN, username);
        initialValues.put(KEY_USER_PWD, password);
        initialValues.put(KEY_TYPE_LIVRAISON, simulData.getLivraison());
        initialValues.put(KEY_TYPE_NAVIGATION, simulData.getNavigation());

        initialValues.put(KEY_DELEGATION_VENDEUR, simulData.getDelegationVendeur());


        // The zone name columns are filled only when a user was selected; otherwise they stay
        // null.
        if (simulData.getSelectedUser() != null) {
            initialValues.put(KEY_DELEGATION_VENDEUR_ZONE_NOM, simulData.getSelectedUser().getUserNom());
            initialValues.put(KEY_DELEGATION_VENDEUR_ZONE_PRENOM, simulData.getSelectedUser().getUserPrenom());
        }


        // No transaction is opened here; the single insert is atomic by itself.
        return mDb.insert(TABLE_SIMULATION, null, initialValues);
    }

    /**
     * Wraps every insert in one transaction. If any createSimulation call throws, for example on
     * an unparsable price, setTransactionSuccessful is skipped and endTransaction rolls the whole
     * batch back. Inserts that merely return -1 do not throw and so do not roll anything back. A
     * null or empty list commits an empty transaction.
     */
    public void createAllSimulation(List<DemandeIntervention> demandes) {
        mDb.beginTransaction();
        try {
            if (demandes != null && demandes.size() > 0) {
                for (int i = 0; i < demandes.size(); i++) {
                    createSimulation(demandes.get(i));
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }


    /**
     * Writes one downloaded demande: first its client row, then the simulation row, then palier,
     * prestation and process rows. Nested objects that are null leave their columns as empty
     * strings. Tarification label and bareme type are always blank, and the tarification report is
     * 0.
     */
    public void createSimulation(DemandeIntervention demande) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DATE, demande.getCreatedAt());
        initialValues.put(KEY_MARCHE_ID, demande.getSimulationMarche());
        initialValues.put(KEY_APPORT, demande.getSimulationApport());
        initialValues.put(KEY_BAREME_FRAIS_HYPOTHEQUE, demande.getSimulationBaremeFraisHypotheque());
        initialValues.put(KEY_BAREME_NIVEAU_PRIX, demande.getSimulationBaremeNiveauPrix());
        initialValues.put(KEY_BAREME_PERIODICITE, demande.getSimulationBaremePeriodicite());
        initialValues.put(KEY_BAREME_TVA_ACHAT, demande.getSimulationBaremeTvaAchat());
        initialValues.put(KEY_BAREME_TVA_LOYER, demande.getSimulationBaremeTvaLoyer());
        initialValues.put(KEY_CAPITAL_ASSURE, demande.getSimulationCapitalAssure());
        initialValues.put(KEY_COMMENTAIRE, demande.getSimulationCommentaire());
        initialValues.put(KEY_COUT_GLOBAL, demande.getSimulationCoutGlobal());
        initialValues.put(KEY_COUT_GLOBAL_SS_ASSURANCE, demande.getSimulationCoutGlobalSansAssurance());
        initialValues.put(KEY_DUREE, demande.getSimulationDuree());
        initialValues.put(KEY_DEPOT_GARANTIE, demande.getSimulationDepotGarantie());
        initialValues.put(KEY_SIMULATION_FLAG, demande.getSimulationActionId());
        initialValues.put(KEY_IS_EXPERT, demande.isExpert());
        initialValues.put(KEY_ID_VALIDEUR, demande.getSimulationUserIdValideur());
        initialValues.put(KEY_ID_PROPRIETAIRE, demande.getSimulationUserIdProprietaire());


        // Empty-string defaults are used when the demande has no vehicle info, so those text
        // columns hold "" rather than null.
        String simulationInfoVehEtat = "";
        String simulationInfoVehMarque = "";
        String simulationInfoVehMoteur = "";
        String simulationInfoVehPuissance = "";
        String simulationInfoVehModele = "";
        String simulationInfoVehDateConstruction = "";
        boolean simulationInfoVehBiMoteur = false;
        // This stays null when no motor-count condition exists. String.valueOf then stores the
        // text "null" in vehicule_nb_moteur.
        Integer simulationInfoVehNbMoteur = null;
        TblSimulationInfoVeh tblSimulationInfoVeh = demande.getTblSimulationInfoVeh();
        if (tblSimulationInfoVeh != null) {
            simulationInfoVehMarque = tblSimulationInfoVeh.getSimulationInfoVehMarque();
            simulationInfoVehModele = tblSimulationInfoVeh.getSimulationInfoVehModele();
            simulationInfoVehMoteur = tblSimulationInfoVeh.getSimulationInfoVehMoteur();
            simulationInfoVehPuissance = tblSimulationInfoVeh.getSimulationInfoVehPuissance();
            simulationInfoVehEtat = tblSimulationInfoVeh.getSimulationInfoVehEtat();
            simulationInfoVehDateConstruction = tblSimulationInfoVeh.getSimulationInfoVehDateConstruction();
            simulationInfoVehBiMoteur = tblSimulationInfoVeh.isSimulationInfoVehBiMoteur();
            if (tblSimulationInfoVeh.getXmlProduitConditionNbrMoteur() != null) {
                simulationInfoVehNbMoteur = tblSimulationInfoVeh.getXmlProduitConditionNbrMoteur().getNombreMoteurId();
            }
        }

        initialValues.put(KEY_ETAT_VEHICULE, simulationInfoVehEtat);
        initialValues.put(KEY_INFO_VEHICULE_MARQUE, simulationInfoVehMarque);
        initialValues.put(KEY_INFO_VEHICULE_MOTEUR, simulationInfoVehMoteur);
        initialValues.put(KEY_INFO_VEHICULE_PUISSANCE, simulationInfoVehPuissance);
        initialValues.put(KEY_INFO_VEHICULE_MODELE, simulationInfoVehModele);
        initialValues.put(KEY_DATE_CONSTRUCTION, simulationInfoVehDateConstruction);
        // The boolean is stored as the text "true" or "false", not as 1 or 0.
        initialValues.put(KEY_BI_MOTEUR, String.valueOf(simulationInfoVehBiMoteur));
        initialValues.put(KEY_NB_MOTEUR, String.valueOf(simulationInfoVehNbMoteur));
        initialValues.put(KEY_TYPE_VEHICULE, demande.getTypeVehicule());
        initialValues.put(KEY_INFO_VEHICULE_PUISSANCE, simulationInfoVehPuissance);

        initialValues.put(KEY_TARIFICATION_LIBELLE, "");
        initialValues.put(KEY_SIMULATION_TARIFICATION_REPORT, 0);

        initialValues.put(KEY_TYPE_BAREME, "");
        // Rate fields default to "" when the demande carries no bareme object.
        String simulationBaremeFdTaux = "";
        String simulationBaremeTaux = "";
        String simulationBaremeTauxVariable = "";
        TblSimulationBareme tblSimulationBareme = demande.getTblSimulationBareme();
        if (tblSimulationBareme != null) {
            simulationBaremeTaux = tblSimulationBareme.getSimulationBaremeTaux();
            simulationBaremeFdTaux = tblSimulationBareme.getSimulationBaremeFdTaux();
            simulationBaremeTauxVariable = tblSimulationBareme.getSimulationBaremeTauxVariable();
        }
        initialValues.put(KEY_BAREME_FD_TAUX, simulationBaremeFdTaux);
        initialValues.put(KEY_BAREME_TAUX, simulationBaremeTaux);
        initialValues.put(KEY_BAREME_TAUX_VARIABLE, simulationBaremeTauxVariable);
        initialValues.put(KEY_BAREME_TAUX_REEL, demande.getTicaReel());

        // The financed amount starts as the sale price and drops the down payment only when the
        // financing type id is 1. For example, price "20000" and apport "5000" give 15000.0 with
        // type 1 and 20000.0 with any other type. A null or non-numeric string makes the parse
        // throw and aborts this demande.
        double montant = Double.parseDouble(demande.getSimulationPrixVente());
        if (Integer.parseInt(demande.getTypeFinancementId()) == 1) {
            montant = Double.parseDouble(demande.getSimulationPrixVente()) - Double.parseDouble(demande.getSimulationApport());
        }
        initialValues.put(KEY_MONTANT_FINANCE, montant);
        initialValues.put(KEY_OPTION, demande.getSimulationOption());
        initialValues.put(KEY_PRIX_VENTE, demande.getSimulationPrixVente());
        initialValues.put(KEY_QUOTITE_ADP_1, demande.getSimulationQuotiteAdp1());
        initialValues.put(KEY_QUOTITE_ADP_2, demande.getSimulationQuotiteAdp2());
        initialValues.put(KEY_SIMULATION_ID, demande.getSimulationId());
        initialValues.put(KEY_TARIFICATION_ID, demande.getXmlTarificationId());
        initialValues.put(KEY_TYPE_CLIENT, demande.getTypeClient());
        initialValues.put(KEY_TYPE_FINANCEMENT, demande.getTypeFinancementId());
        initialValues.put(KEY_USER_ID, demande.getSimulationUserIdCreator());
        initialValues.put(KEY_VALEUR_RESIDUELLE, demande.getSimulationValeurResiduelle());
        // The residual value is expressed as a percentage of the sale price. For example, residual
        // 4000 and price 20000 give 4000*100/20000 = 20.0. With a price of 0, the double division
        // yields Infinity, or NaN when the residual is also 0.
        initialValues.put(KEY_VALEUR_RESIDUELLE_PERCT, (Double.parseDouble(demande.getSimulationValeurResiduelle())*100) / Double.parseDouble(demande.getSimulationPrixVente()));

        initialValues.put(KEY_LOGIN, demande.getUser_login());
        initialValues.put(KEY_PWD, demande.getUser_pw());

        initialValues.put(KEY_IS_CAUTION, demande.getSimulationCaution());
        initialValues.put(KEY_IS_COEMPRUNTEUR, demande.getSimulationCoemprunteur());
        initialValues.put(KEY_DEMAT_CLIENT, demande.isDematClient());
        initialValues.put(KEY_VALEUR_ASSUREE, demande.getSimulationBaremeValeurAssureeComp());


        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);


        initialValues.put(KEY_USER_LOGIN, username);
        initialValues.put(KEY_USER_PWD, password);

        initialValues.put(KEY_TYPE_LIVRAISON, demande.getLivraison());
        initialValues.put(KEY_TYPE_NAVIGATION, demande.getNavigation());


        // When an owner id is present, the delegation zone name columns take the owner's last and
        // first name.
        if (demande.getSimulationUserIdProprietaire() != null) {

            initialValues.put(KEY_DELEGATION_VENDEUR_ZONE_NOM, demande.getSimulationUserNomProprietaire());
            initialValues.put(KEY_DELEGATION_VENDEUR_ZONE_PRENOM, demande.getSimulationUserPrenomProprietaire());

        }


        initialValues.put(KEY_TYPE_LIVRAISON, demande.getLivraison());
        initialValues.put(KEY_TYPE_NAVIGATION, demande.getNavigation());

        // The client must be inserted first so that its new _id can be stored in the simulation
        // row. Only the first info-client entry is used, so an empty list throws
        // IndexOutOfBoundsException.
        long cliendId = createClient(demande.getTblSimulationInfoClients().get(0), demande.getNb_simulation());

        initialValues.put(KEY_CLIENTID, cliendId);

        // id is the new local _id, or -1 if the insert failed. It is passed unchanged as the
        // parent id of every palier and prestation row below.
        long id = mDb.insert(TABLE_SIMULATION, null, initialValues);

        ArrayList<TblSimulationMensualites> paliers = demande.getTblSimulationMensualites();

        // Each tier is wrapped in a Palier and written in list order. fetchPalierByIdSimulation
        // sorts by _id, so it returns the tiers in this same order.
        if (paliers != null && !paliers.isEmpty()) {
            List<Palier> listPaliers = new ArrayList<>();
            Palier aPalier;
            for (int i = 0; i < paliers.size(); i++) {
                aPalier = new Palier(paliers.get(i));
                listPaliers.add(aPalier);
                createPalier(id, aPalier);
            }
        }

        // Prestation rows keep their condition id through the TblSimulationAsss overload of
        // createPrestation.
        ArrayList<TblSimulationAsss> prestations = demande.getTblSimulationAsss();
        if (prestations != null) {
            for (int i = 0; i < prestations.size(); i++) {
                createPrestation(id, prestations.get(i));

            }
        }

        // Process rows are keyed by the demande's simulation id rather than the new row's _id.
        // fetchProcessById must therefore be given that id.
        ArrayList<TblSimulationInfoProcesss> processes = demande.getTblSimulationInfoProcessses();
        if (processes != null) {
            for (TblSimulationInfoProcesss process : processes) {
                createProcess(process, demande.getSimulationId());
            }
        }


    }


    /**
     * Writes one prestation row for a downloaded simulation. The product id fills both xml_produit
     * and xml_prestation, and the amount is stored as text through String.valueOf.
     */
    public void createPrestation(long idSimulation, TblSimulationAsss prestation) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID_SIMULATION, idSimulation);
        initialValues.put(KEY_XML_PRODUIT, String.valueOf(prestation.getXmlProduitId()));
        initialValues.put(KEY_MONTANT_ASSURANCE, String.valueOf(prestation.getSimulationAssMontant()));
        initialValues.put(KEY_XML_PRESTATION, String.valueOf(prestation.getXmlProduitId()));
        initialValues.put(KEY_NOM_PRESTATION, prestation.getXmlProduitLibelle());
        initialValues.put(KEY_CONDITION_ID, prestation.getConditionId());
        mDb.insert(TABLE_PRESTATION, null, initialValues);
    }

    /**
     * Same mapping for a product chosen in the app. It leaves conditionId null, and the amount
     * comes from getMontantPrestation.
     */
    public void createPrestation(long idSimulation, TblXmlProduit prestation) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID_SIMULATION, idSimulation);
        initialValues.put(KEY_XML_PRODUIT, String.valueOf(prestation.getXmlProduitId()));
        initialValues.put(KEY_MONTANT_ASSURANCE, String.valueOf(prestation.getMontantPrestation()));
        initialValues.put(KEY_XML_PRESTATION, String.valueOf(prestation.getXmlProduitId()));
        initialValues.put(KEY_NOM_PRESTATION, prestation.getXmlProduitLibelle());
        mDb.insert(TABLE_PRESTATION, null, initialValues);
    }


    /**
     * Writes one tier row linked to the local simulation id. Numbers are stored as their
     * String.valueOf text, for example 1234.5 becomes "1234.5", and the insurance-only amount is
     * always "0.0".
     */
    public void createPalier(long idSimulation, Palier palier) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID_SIMULATION, idSimulation);
        initialValues.put(KEY_MENSUALITE_DURRE, String.valueOf(palier.getDureePalier()));
        initialValues.put(KEY_MENSUALITE_MONTANT, String.valueOf(palier.getMensualitePalier()));
        initialValues.put(KEY_MENSUALITE_MONTANT_AVEC_ASS, String.valueOf(palier.getMensualitePalierAvecAssurance()));
        initialValues.put(KEY_MENSUALITE_MONTANT_ASS, String.valueOf("0.0"));
        initialValues.put(KEY_MENSUALITE_MONTANT_SS_ASSURANCE, String.valueOf(palier.getMensualitePalierSsAssu()));
        mDb.insert(TABLE_PALIER, null, initialValues);
    }


    /**
     * Deletes by local _id: the simulation row plus its palier and prestation rows. The three
     * statements run without a transaction, and document, clients and process rows are left in
     * place.
     */
    public void deleteSimulation(long rowId) {
        String id = KEY_ID + "=" + rowId;
        mDb.delete(TABLE_SIMULATION, id, null);
        String simulationId = KEY_ID_SIMULATION + "=" + rowId;
        mDb.delete(TABLE_PALIER, simulationId, null);
        mDb.delete(TABLE_PRESTATION, simulationId, null);
    }

    /**
     * Deletes by remote simulation_id. The children must go first, because their subquery finds
     * parent _ids through the simulation rows that the last statement removes.
     */
    public void deleteSimulationByIdDistant(long rowId) {
        String id = KEY_SIMULATION_ID + "=" + rowId;
        String simulationId = KEY_ID_SIMULATION + " " + IN_KEYWORD + " (SELECT " + KEY_ID + " FROM " + TABLE_SIMULATION + " " + WHERE_KEYWORD + " " + id + ")";
        mDb.delete(TABLE_PALIER, simulationId, null);
        mDb.delete(TABLE_PRESTATION, simulationId, null);
        mDb.delete(TABLE_SIMULATION, id, null);
    }

    /**
     * Returns every simulation tagged with the stored credentials, in no specified order. When no
     * username is stored, String.valueOf turns null into the text "null", which matches no row
     * written with a real login.
     */
    public Cursor fetchAllSimulation() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);

        return mDb.query(TABLE_SIMULATION,
                null,
                KEY_USER_LOGIN + " = ? "
                        + AND_KEYWORD + " "
                        + KEY_USER_PWD + " = ?",

                new String[]{String.valueOf(username), String.valueOf(password)}, null, null, null);
    }

    /**
     * Looks up by local _id with no credential filter, so it returns at most one row.
     */
    public Cursor fetchSimulationById(long rowId) {
        return mDb.query(TABLE_SIMULATION, null, KEY_ID + "=" + rowId, null,
                null, null, KEY_ID + " ASC");
    }

    /**
     * Sorting by _id returns the prestation rows in the order they were inserted.
     */
    public Cursor fetchPrestationByIdSimulation(long rowId) {
        return mDb.query(TABLE_PRESTATION, null, KEY_ID_SIMULATION + "=" + rowId, null,
                null, null, KEY_ID + " ASC");
    }

    /**
     * Returns the tiers of one simulation in insertion order, matching the loop order in
     * createSimulation.
     */
    public Cursor fetchPalierByIdSimulation(long rowId) {
        return mDb.query(TABLE_PALIER, null, KEY_ID_SIMULATION + "=" + rowId, null,
                null, null, KEY_ID + " ASC");
    }

    /**
     * Matches simulations whose linked client name contains the input, through a LIKE subquery on
     * clients, with the newest _id first. For example "dup" matches "Dupont"; SQLite's LIKE
     * ignores ASCII case, and % or _ typed in the input act as wildcards.
     */
    public Cursor fetchSimulationByName(CharSequence inputText) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);

        return mDb.query(TABLE_SIMULATION, null, KEY_USER_LOGIN + " = ? "
                + AND_KEYWORD + " "
                + KEY_USER_PWD + " = ? "
                + AND_KEYWORD + " "
                + KEY_CLIENTID + " " + IN_KEYWORD + " (SELECT " + KEY_ID + " FROM " + TABLE_CLIENT + " " + WHERE_KEYWORD + " " + KEY_NAME + " LIKE ?)",
                new String[]{String.valueOf(username), String.valueOf(password), "%" + String.valueOf(inputText) + "%"},
                null, null, KEY_ID + " " + DESC_KEYWORD);
    }

    /**
     * Exact match on the financing type for the current credentials. No order is requested.
     */
    public Cursor fetchSimulationByTypeFinancement(String typeFinancement) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);

        return mDb.query(TABLE_SIMULATION, null, KEY_USER_LOGIN + " = ? "
                + AND_KEYWORD + " "
                + KEY_USER_PWD + " = ? "
                + AND_KEYWORD + " "
                + KEY_TYPE_FINANCEMENT + " = ?",
                new String[]{String.valueOf(username), String.valueOf(password), String.valueOf(typeFinancement)},
                null, null, null);
    }

    /**
     * Filters by the current credentials and the financing type, and sorts by the date column
     * descending. That column is text, so the order follows string comparison of the stored dates.
     */
    public Cursor fetchSimulationByNameTypeFinancement(String typeFinancement, CharSequence inputText) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);
        return mDb.query(TABLE_SIMULATION, null, KEY_USER_LOGIN + " = ? "
                + AND_KEYWORD + " "
                + KEY_USER_PWD + " = ? "
                + AND_KEYWORD + " "
                + KEY_TYPE_FINANCEMENT + " = ?",
                new String[]{String.valueOf(username), String.valueOf(password), String.valueOf(typeFinancement)},
                null, null, KEY_DATE + " DESC");
    }

    /**
     * Records the server id after a sync. The column has integer affinity, so numeric text such as
     * "42" is stored as the integer 42.
     */
    public void updateSimulationID(long rowId, String idDistant) {
        ContentValues args = new ContentValues();
        args.put(KEY_SIMULATION_ID, idDistant);
        mDb.update(TABLE_SIMULATION, args, KEY_ID + "=" + rowId, null);
    }

    /**
     * Sets the demat flag of one simulation, addressed by its local _id.
     */
    public void updateSimulationDematClient(int isdematClient, long rowId) {
        ContentValues args = new ContentValues();
        args.put(KEY_DEMAT_CLIENT, isdematClient);
        mDb.update(TABLE_SIMULATION, args, KEY_ID + "=" + rowId, null);
    }



    /**
     * Finds the current user's rows that carry a given remote id, newest local row first. The long
     * is written straight into the SQL, while the credentials are bound as arguments.
     */
    public Cursor fetchSimulationBySimulationIDApi(long simulationIDApi) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);
        return mDb.query(TABLE_SIMULATION, null, KEY_USER_LOGIN + " = ? "

                        + AND_KEYWORD + " "
                        + KEY_USER_PWD + " = ? "
                        + AND_KEYWORD + " "
                        + KEY_SIMULATION_ID + " = " + simulationIDApi,
                new String[]{String.valueOf(username), String.valueOf(password)},
                null, null, KEY_ID + " " + DESC_KEYWORD);
    }

    /**
     * Same lookup narrowed to one financing type. The three bound arguments fill the three ?
     * markers in order.
     */
    public Cursor fetchSimulationBySimulationIDApiTypeFinancement(String typeFinancement, long simulationIDApi) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);


        return mDb.query(TABLE_SIMULATION, null, KEY_USER_LOGIN + " = ? "
                        + AND_KEYWORD + " "
                        + KEY_USER_PWD + " = ? "
                        + AND_KEYWORD + " "
                        + KEY_SIMULATION_ID + " = " + simulationIDApi + " "
                        + AND_KEYWORD + " "
                        + KEY_TYPE_FINANCEMENT + " = ?",
                new String[]{String.valueOf(username), String.valueOf(password), String.valueOf(typeFinancement)},
                null, null, KEY_ID + " " + DESC_KEYWORD);
    }


    /**
     * Takes a comma-separated list of local _ids, for example "3, 7". It trims that to {"3","7"}
     * and binds them into "IN (?,?)" for the simulation, palier and prestation tables. The integer
     * affinity of _id and id_simulation lets the bound text "3" match 3. An empty string becomes a
     * single "" argument that matches no row.
     */
    public void deleteSimulations(String simulationIds) {
        String[] ids = simulationIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        String inList = placeholders(ids.length);
        mDb.execSQL(DELETE_FROM_KEYWORD + " "
                + TABLE_SIMULATION + " "
                + WHERE_KEYWORD + " "
                + KEY_ID + " "
                + IN_KEYWORD + " (" + inList + ");", ids);
        mDb.execSQL(DELETE_FROM_KEYWORD + " "
                + TABLE_PALIER + " "
                + WHERE_KEYWORD + " "
                + KEY_ID_SIMULATION + " "
                + IN_KEYWORD + " (" + inList + ");", ids);
        mDb.execSQL(DELETE_FROM_KEYWORD + " "
                + TABLE_PRESTATION + " "
                + WHERE_KEYWORD + " "
                + KEY_ID_SIMULATION + " "
                + IN_KEYWORD + " (" + inList + ");", ids);
    }

    /**
     * Builds a comma-separated list of ? markers, for example 3 gives "?,?,?". Both callers here
     * pass at least 1.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Clears data that came from the server. The children of rows with a non-zero simulation_id
     * are deleted before those rows, because the subquery needs the parents to still exist. Then
     * every client and every process row not keyed "0" is removed. Rows whose id is NULL survive,
     * since NULL <> 0 is not true.
     */
    public void deleteAllSimulations() {
        String remoteChildren = KEY_ID_SIMULATION + " " + IN_KEYWORD + " (SELECT " + KEY_ID + " FROM " + TABLE_SIMULATION + " " + WHERE_KEYWORD + " " + KEY_SIMULATION_ID + " <> 0)";
        mDb.delete(TABLE_PALIER, remoteChildren, null);
        mDb.delete(TABLE_PRESTATION, remoteChildren, null);
        mDb.delete(TABLE_SIMULATION, KEY_SIMULATION_ID + " <> 0", null);
        mDb.delete(TABLE_CLIENT, null, null);
        mDb.delete(TABLE_PROCESS, KEY_SIMUL_ID + " <> 0", null);
    }


    /**
     * Inserts one client and returns its new _id, or -1 when SQLite rejects the row. A null remote
     * client id, for example, breaks the not-null rule on info_client_id_distant.
     */
    public long createClient(TblSimulationInfoClients client, int nb_simulation) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, client.getSimulationInfoClientNom());
        initialValues.put(KEY_PRENOM, client.getSimulationInfoClientPrenom());
        initialValues.put(KEY_MAIL, client.getSimulationInfoClientEmail());
        initialValues.put(KEY_MAIL2, client.getMail2());
        initialValues.put(KEY_TELDOM, client.getSimulationInfoClientTelDom());
        initialValues.put(KEY_TELPORT, client.getSimulationInfoClientTelPort());
        initialValues.put(KEY_UID, client.getUid());
        initialValues.put(KEY_NB_SIMULATION, client.getNbr_simulation());
        initialValues.put(KEY_IDDISTANT, client.getClient_id());

        return mDb.insert(TABLE_CLIENT, null, initialValues);
    }

    /**
     * Looks up a client by _id passed as text. The bound string is compared after SQLite applies
     * the integer affinity of _id.
     */
    public Cursor fetchClientsByID(String id) {
        String selectQuery = "select * from clients where _id = ?";
        return mDb.rawQuery(selectQuery, new String[]{String.valueOf(id)});
    }


    /**
     * Same lookup with a long id, ordered by _id, returning at most one row.
     */
    public Cursor fetchClientById(long rowId) {
        return mDb.query(TABLE_CLIENT, null, KEY_ID + "=" + rowId, null,
                null, null, KEY_ID + " ASC");
    }


    /**
     * Writes one process row. idLocal goes into process_simulation_id_local, the key that
     * fetchProcessById and deleteAllSimulations use.
     */
    public void createProcess(TblSimulationInfoProcesss process, String idLocal) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CREATED_BY, process.getCreatedAt());
        initialValues.put(KEY_P_SIMULATION_ID, process.getSimulationId());
        initialValues.put(KEY_ORIGIN_SIMUL, process.getOriginsim());
        initialValues.put(KEY_ISMAIL, process.getIsmail());
        initialValues.put(KEY_REF, process.getRef());
        initialValues.put(KEY_STATUT, process.getStatut());
        initialValues.put(KEY_CREATED_AT, process.getCreatedAt());
        initialValues.put(KEY_ET_ID, process.getSimulationEt());
        initialValues.put(KEY_MARKING, process.getMarking());
        initialValues.put(KEY_SIMUL_ID, idLocal);

        mDb.insert(TABLE_PROCESS, null, initialValues);
    }


    /**
     * Returns every process row stored under the given key, which is the value createSimulation
     * passed as idLocal.
     */
    public Cursor fetchProcessById(String id) {
        String selectQuery = "select * from process where " + KEY_SIMUL_ID + " = ?";
        return mDb.rawQuery(selectQuery, new String[]{String.valueOf(id)});
    }


    // simulations whose remote id appears in the given list, or null for an empty list
    public Cursor fetchSimulationsFromList(List<DemandeIntervention> simulationsToSend) {

        // Collects the remote ids as strings so they can be bound as arguments. There is no
        // credential filter, and a null list throws when the loop starts.
        List<String> idList = new ArrayList<>();
        for (DemandeIntervention simulation : simulationsToSend) {
            idList.add(String.valueOf(simulation.getSimulationId()));

        }

        // An empty list would otherwise produce "IN ()", so this case returns before building the
        // query.
        if (!idList.isEmpty()) {

            return mDb.query(TABLE_SIMULATION, null, KEY_SIMULATION_ID + " " + IN_KEYWORD + " (" + placeholders(idList.size()) + ")",
                    idList.toArray(new String[0]),
                    null, null, KEY_ID + " ASC");
        } else {
            // Callers must check for null here instead of expecting an empty cursor.
            return null;
        }
    }

    /**
     * Owns the schema. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
     * stored version is lower than DATABASE_VERSION.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        /**
         * The null factory makes SQLite use its default cursors.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        /**
         * Runs once, when the database file does not yet exist. It creates all six tables from the
         * statements defined above.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_SIMULATION_CREATE);
            db.execSQL(TABLE_PRESTATION_CREATE);
            db.execSQL(TABLE_PALIER_CREATE);
            db.execSQL(TABLE_DOCUMENT_CREATE);

            db.execSQL(TABLE_CLIENT_CREATE);
            db.execSQL(TABLE_PROCESS_CREATE);

        }

        /**
         * Migrates any older version by dropping every table and rebuilding from scratch, so no
         * local rows survive an upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIMULATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESTATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PALIER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENT);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROCESS);

            // clear the stored portfolio update marker
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null for a key removes it, and apply() writes the change in the background.
            editor.putString("PREF_MIS_A_JOUR_MON_PORTEFEUILLE", null);
            editor.apply();


            // Recreates the empty tables with the current column set before the open call returns.
            onCreate(db);
        }
    }

}
