/*
 * Shows one intervention request as a text summary, a financing-product label and, for status 20,
 * a table of process steps, with buttons for print, email, study transfer, intervention, refine,
 * chat and scan. onActivityCreated passes the serialized request from the arguments to reloadView,
 * which builds the text and sets each button's visibility from the host activity's function id and
 * the validator and owner ids. Print opens the returned link in a browser and arms
 * resumeImpression. onResume then offers a confirmation for the action stored in taskID.
 * Confirming runs ApiTaskRequest with that id, and the onStart/onRun/onStop callbacks show a
 * waiting dialog, call CgiFinanceApi and report the outcome.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.distant.SendMailResponse;
import com.android.orca.cgifinance.distant.TransfertEtudeResponse;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblSimulationInfoClients;
import com.android.orca.cgifinance.model.TblSimulationInfoProcesss;
import com.android.orca.cgifinance.model.TblSimulationInfoVeh;
import com.android.orca.cgifinance.model.TblSimulationMensualites;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, API task listener and confirmation-dialog listener, so all
 * callbacks share the fields below. The host must be a MesDemandesInterventionActivity, because
 * reloadView and onStopApiRequest cast getActivity() to it.
 */
public class MesDemandesInterventionDetailFragment extends Fragment implements View.OnClickListener, ApiTaskRequest.ApiTaskRequestListener, MyDialogFragment.DialogNextSendMailListener {
    /**
     * The request being shown. reloadView sets it, and the actions and API calls read it, so they
     * assume reloadView ran with a non-null request.
     */
    private DemandeIntervention mDemande;
    private TextView info;
    private TextView mTvTypeFinancement;
    private View rootView;
    private ImageView btnImprimer, btnAffiner;
    private ImageView btnSave;
    private LinearLayout mLlbtn;
    /**
     * Brand flag read from the "is_cgi" argument. "cgi" selects the CGI activities and cell
     * borders, "sgb" gives the orange info text, and any value other than "cgi" selects the SGB
     * activities.
     */
    private String cgi;
    private ImageView btnEnvoyer, btnDemandeIntervention, btnScan;
    private TableLayout tableStatut;
    private AsyncTask<String, String, CgiFinanceResponse> mTask;
    private MyDialogFragment mWaitingDialog;
    /**
     * The action waiting for confirmation after printing: -1 for a plain print, 400 email, 1100
     * intervention request, 1400 study transfer. The same value is the task id run when the dialog
     * is confirmed.
     */
    private int taskID = -1;
    /**
     * Set only once a print link has been opened, so the next onResume knows the user came back
     * from the browser.
     */
    public boolean resumeImpression = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_simulation, container, false);
        info = (TextView) rootView.findViewById(R.id.tv_info);
        mTvTypeFinancement = (TextView) rootView.findViewById(R.id.tv_produit_financer);
        tableStatut = (TableLayout) rootView.findViewById(R.id.table_statut);

        // The "is_cgi" argument must be present; without it the equals call below throws.
        cgi = getArguments().getString("is_cgi");
        if (cgi.equals("sgb")) {
            info.setTextColor(Color.parseColor("#cd7213"));
        }
        mLlbtn = (LinearLayout) rootView.findViewById(R.id.ll_btn);
        btnImprimer = (ImageView) rootView.findViewById(R.id.btn_imprimer);
        ImageView btnChat = (ImageView) rootView.findViewById(R.id.btn_chat);
        btnAffiner = (ImageView) rootView.findViewById(R.id.btn_affiner);
        btnSave = (ImageView) rootView.findViewById(R.id.btn_save);
        btnScan = (ImageView) rootView.findViewById(R.id.btn_scan);
        btnDemandeIntervention = (ImageView) rootView.findViewById(R.id.btn_demande_intervention);

        // Refine starts visible here, but reloadView hides or shows it again according to the
        // activity's function id.
        btnAffiner.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_supprimer).setVisibility(View.GONE);
        btnEnvoyer = (ImageView) rootView.findViewById(R.id.btn_email);

        btnChat.setOnClickListener(this);
        btnAffiner.setOnClickListener(this);
        btnImprimer.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnEnvoyer.setOnClickListener(this);
        btnDemandeIntervention.setOnClickListener(this);
        btnScan.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared whether or not a dialog appears, so a later resume without a new
        // print does nothing.
        if (resumeImpression) {
            String mStrMsg = "";
            switch (taskID) {
                case 400:
                    mStrMsg = "Voulez vous envoyer cette simulation par mail ?";
                    break;
                case 1100:
                    mStrMsg = "Voulez vous demander une intervention pour cette simulation ?";
                    break;
                case 1400:
                    mStrMsg = getString(R.string.voulez_vous_transferer_cette_simulation_pour_etude);
                    break;
            }
            // A plain print leaves taskID at -1, so coming back from the browser shows no dialog.
            // Any other stored action asks for confirmation, and OK in that dialog calls
            // DialogNextSendMailListener_onButtonOkClicked.
            if (taskID != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 380);
                bundle.putString("DIALOG_TITLE", getString(R.string.app_name));
                bundle.putString("PROGRESS_DIALOG_MSG", mStrMsg);
                MyDialogFragment mUpdatePassPassword = Utils.showDialog(getFragmentManager(), bundle);
                mUpdatePassPassword.setDialogNextSendMailListener(this);
            }
            resumeImpression = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request is loaded here rather than in onCreateView; reloadView relies on the views
        // already found there.
        DemandeIntervention demande = (DemandeIntervention) getArguments().getSerializable("DEMANDE_INTERVENTION");
        reloadView(demande);
    }

    /**
     * Can be called again with another request or with null. Null clears the texts and hides the
     * button bar; otherwise the summary is rebuilt and button visibility is reset.
     */
    public void reloadView(DemandeIntervention demande) {
        mDemande = demande;
        // Scan and the status table start hidden and are shown again only for status 20 further
        // down.
        btnScan.setVisibility(View.INVISIBLE);
        tableStatut.setVisibility(View.INVISIBLE);
        if (demande != null) {
            String strClient = "";

            ArrayList<TblSimulationInfoClients> tblSimulationInfoClients = demande.getTblSimulationInfoClients();
            // Only the first client's name is shown; an empty or null list leaves the client line
            // blank.
            if (tblSimulationInfoClients != null && tblSimulationInfoClients.size() > 0) {
                TblSimulationInfoClients client = tblSimulationInfoClients.get(0);
                strClient = getString(R.string.nom_prenom) + client.getSimulationInfoClientNom() + " "
                        + client.getSimulationInfoClientPrenom();
            }

            String marque = "";
            String modele = "";
            String moteur = "";
            String puissance = "";
            TblSimulationInfoVeh tblSimulationInfoVeh = demande.getTblSimulationInfoVeh();
            if (tblSimulationInfoVeh != null) {
                marque = tblSimulationInfoVeh.getSimulationInfoVehMarque();
                // A missing brand or model falls back to a "not mentioned" text. Engine and power
                // are dropped entirely when empty or the literal "null", and each carries its own
                // line break.
                marque = " Marque : " + (marque == null || marque.length() == 0 ? getString(R.string.non_mentionnee) : marque);

                String m = tblSimulationInfoVeh.getSimulationInfoVehModele();
                m = (m == null || m.length() == 0) ? getString(R.string.non_mentionne) : m;
                modele = getString(R.string.modele) + m;

                moteur = tblSimulationInfoVeh.getSimulationInfoVehMoteur();
                moteur = (moteur == null || moteur.length() == 0 || moteur.equals("null")) ? "" : "Moteur : " + moteur + "\n";

                puissance = tblSimulationInfoVeh.getSimulationInfoVehPuissance();
                puissance = (puissance == null || puissance.length() == 0 || puissance.equals("null")) ? "" : "Puissance : " + puissance + "\n";
            }

            double apport, cl;
            // Price and down payment must parse as numbers or Double.parseDouble throws. For
            // example, price 20000 and apport 4000 give an apport share of 4000 * 100 / 20000 = 20
            // %. A price of 0 gives a non-finite share instead of an exception.
            cl = Double.parseDouble(demande.getSimulationPrixVente());
            apport = Double.parseDouble(demande.getSimulationApport());

            String date = demande.getCreatedAt();
            date = " Date : " + date;
            String strCl = " Prix d'achat : " + ToolKit.formatNumberTo3(cl);
            String strApport = " Apport : " + ToolKit.formatNumberTo3(apport) + " " + getString(R.string.euro)
                    + " soit " + ToolKit.formatNumberTo3(apport * 100 / cl) + " %";
            String strduree = " " + getString(R.string.duree) + " : " + demande.getSimulationDuree();

            String type = demande.getSimulationBaremePeriodicite();
            // The action id serves as the status; the value 20 enables the status table and scan
            // button below.
            int statutId = Integer.parseInt(demande.getSimulationActionId());

            int intType;
            // Maps the periodicity to its unit: 1 years, 2 half-years, 4 quarters. Any other
            // number, or text that doesn't parse, shows as mois, so both "12" and "abc" display
            // months.
            try {
                intType = Integer.parseInt(type);
                if (intType == 1) {
                    type = getString(R.string.annees);
                } else if (intType == 2) {
                    type = "semestre(s)";
                } else if (intType == 4) {
                    type = "trimestre(s)";
                } else {
                    type = "mois";
                }
            } catch (Exception e) {
                type = "mois";
            }

            String produit = "";
            int idProduit = -1;
            // With no financing type the id stays -1, and the switch falls to the default credit
            // label.
            if (demande.getTypeFinancementId() != null)
                idProduit = Integer.parseInt(demande.getTypeFinancementId());
            String creditType = getString(R.string.credit);
            // Product labels: 2 LOA, 3 Locassurance, 7 LOA Ballon, 8 insurance credit, and any
            // other id plain credit.
            switch (idProduit) {
                case 2:
                    produit = "LOA";
                    break;
                case 3:
                    produit = "Locassurance";
                    break;
                case 7:
                    produit = "LOA Ballon";
                    break;
                case 8:
                    produit = creditType = getString(R.string.credit_assurance);
                    break;
                default:
                    produit = creditType;
                    break;
            }

            String mesMensualites = "";
            // Line shown before the payment list: flags a tiered simulation
            String strPaliers = "\n";
            ArrayList<TblSimulationMensualites> mensualites = demande.getTblSimulationMensualites();
            String strMsg = getString(R.string.mensualites);
            // Any product id other than 1, including -1 when the type is missing, labels payments
            // as "Loyers".
            if (idProduit != 1)
                strMsg = "Loyers";
            if (mensualites != null) {
                // Each entry becomes "duration x label hors assurances : amount €", except the
                // first entry in two cases. For LOA and Locassurance it shows as a single first
                // rent. For LOA Ballon it shows as a first rent when there is an apport, as a
                // normal line when it is the only entry, and is skipped otherwise.
                for (int i = 0; i < mensualites.size(); i++) {
                    if (i == 0 && (idProduit == 2 || idProduit == 3))
                        mesMensualites += "1er loyer hors assurances : "
                                + ToolKit.formatNumberTo3(Double.parseDouble(
                                mensualites.get(i).getSimulationMensualiteMontantSansAssurance()))
                                + " " + getString(R.string.euro) + " " + "\n";
                    else {
                        // For LOA Ballon with no apport and several entries, the first entry adds
                        // nothing to the text.
                        if (i == 0 && idProduit == 7) {
                            if (apport > 0) {
                                mesMensualites += "1er loyer hors assurances : "
                                        + ToolKit.formatNumberTo3(Double.parseDouble(
                                        mensualites.get(i).getSimulationMensualiteMontantSansAssurance()))
                                        + " " + getString(R.string.euro) + " " + "\n";
                            } else if (mensualites.size() == 1) {
                                mesMensualites += mensualites.get(i).getSimulationMensualiteDuree() + " x " + strMsg
                                        + " hors assurances : "
                                        + ToolKit.formatNumberTo3(Double.parseDouble(
                                        mensualites.get(i).getSimulationMensualiteMontantSansAssurance()))
                                        + " " + getString(R.string.euro) + " " + "\n";
                            }
                        } else
                            mesMensualites += mensualites.get(i).getSimulationMensualiteDuree() + " x " + strMsg
                                    + " hors assurances : "
                                    + ToolKit.formatNumberTo3(Double.parseDouble(
                                    mensualites.get(i).getSimulationMensualiteMontantSansAssurance()))
                                    + " " + getString(R.string.euro) + " " + "\n";

                    }
                }
                // For LOA and Locassurance, three or more entries mark a tiered simulation. With
                // exactly two, the first rent is compared exactly, as doubles, with apport minus
                // the guarantee deposit: apport 3000, deposit 1000 and first rent 2000 are equal,
                // so no tiered note appears. Other products count as tiered as soon as there is
                // more than one entry.
                if (idProduit == 2 || idProduit == 3) {
                    if (mensualites.size() > 1) {
                        if (mensualites.size() > 2)
                            strPaliers = "\n" + getString(R.string.simulation_a_paliers);
                        else if (Double.parseDouble(mensualites.get(0).getSimulationMensualiteMontantSansAssurance())
                                != (apport - Double.parseDouble(demande.getSimulationDepotGarantie())))
                            strPaliers = "\n" + getString(R.string.simulation_a_paliers);
                        else
                            strPaliers = "\n";

                    } else
                        strPaliers = "\n";
                } else if (mensualites.size() > 1)
                    strPaliers = "\n" + getString(R.string.simulation_a_paliers);
                else
                    strPaliers = "\n";
            }

            // The global cost must also parse as a number.
            String coutGlobalHorsAss = getString(R.string.cout_total_hors_assurances)
                    + ToolKit.formatNumberTo3(Double.parseDouble(demande.getSimulationCoutGlobalSansAssurance()))
                    + " " + getString(R.string.euro);

            demande.getTblSimulationBareme();

            // Engine and power strings carry their own line breaks, so they are joined without
            // separators and leave no blank line when empty.
            info.setText(strClient + "\n" + marque + "\n" + modele + "\n" + moteur + puissance + date + "\n\n" + strCl + " "
                    + getString(R.string.euro) + " \n" + strApport + " \n" + strduree + " " + type + "\n" + strPaliers
                    + mesMensualites + coutGlobalHorsAss);
            mTvTypeFinancement.setText(getString(R.string.produit_financier) + " " + produit);
            mLlbtn.setVisibility(View.VISIBLE);

            // Both ids are compared with equals below, so the validator id must not be null.
            String idValideur = mDemande.getSimulationUserIdValideur();
            String idProprio = mDemande.getSimulationUserIdProprietaire();

            // Function id 3 in the host activity takes the else branch. Any other id hides refine
            // and shows the share buttons only when validator and owner are the same user.
            if (((MesDemandesInterventionActivity) getActivity()).mFctId != 3) {
                btnAffiner.setVisibility(View.GONE);
                if (!idValideur.equals(idProprio)) {
                    btnEnvoyer.setVisibility(View.GONE);
                    btnImprimer.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                    btnDemandeIntervention.setVisibility(View.GONE);
                } else {
                    btnEnvoyer.setVisibility(View.VISIBLE);
                    btnImprimer.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnDemandeIntervention.setVisibility(View.VISIBLE);
                }
                // Status 20 overrides the choices above: save and intervention are hidden, while
                // email, print, scan and the process table are shown even when validator and owner
                // differ.
                if (statutId == 20) {

                    btnSave.setVisibility(View.GONE);
                    tableStatut.setVisibility(View.VISIBLE);
                    btnScan.setVisibility(View.VISIBLE);
                    btnDemandeIntervention.setVisibility(View.GONE);
                    btnEnvoyer.setVisibility(View.VISIBLE);
                    btnImprimer.setVisibility(View.VISIBLE);

                    // Removes up to child-count views found by the id row, so a reload does not
                    // stack new process rows on top of the old ones.
                    int count = tableStatut.getChildCount();
                    for (int i = 0; i < count; i++) {
                        tableStatut.removeView((TableRow) rootView.findViewById(R.id.row));
                    }

                    // Any brand other than cgi gets the SGB cell border.
                    boolean isCgi = cgi.equals("cgi");

                    ArrayList<TblSimulationInfoProcesss> TblSimulationInfoProcesss = mDemande.getTblSimulationInfoProcessses();
                    if (TblSimulationInfoProcesss != null && TblSimulationInfoProcesss.size() > 0) {

                        for (int i = 0; i < TblSimulationInfoProcesss.size(); i++) {

                            TableRow mTableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(
                                    R.layout.table_sim_process_item, null);

                            TextView tble_date = (TextView) mTableRow.findViewById(R.id.tble_date);
                            TextView tble_etape = (TextView) mTableRow.findViewById(R.id.tble_etape);
                            TextView tble_statut = (TextView) mTableRow.findViewById(R.id.tble_statut);
                            if (isCgi) {
                                tble_date.setBackgroundResource(R.drawable.cellule_boder);
                                tble_etape.setBackgroundResource(R.drawable.cellule_boder);
                                tble_statut.setBackgroundResource(R.drawable.cellule_boder);
                            } else {
                                tble_date.setBackgroundResource(R.drawable.cellule_boder_sgb);
                                tble_etape.setBackgroundResource(R.drawable.cellule_boder_sgb);
                                tble_statut.setBackgroundResource(R.drawable.cellule_boder_sgb);
                            }

                            // Each row is added before its texts are set. The status text goes
                            // through Html.fromHtml, so markup from the server is rendered.
                            tableStatut.addView(mTableRow);

                            tble_date.setText(TblSimulationInfoProcesss.get(i).getCreatedAt());
                            tble_etape.setText(TblSimulationInfoProcesss.get(i).getMarking());
                            tble_statut.setText(Html.fromHtml(TblSimulationInfoProcesss.get(i).getStatut()));
                        }
                        tableStatut.requestLayout();

                    }

                }
            } else {

                // With function id 3, email is hidden. Refine, print and save appear only when
                // validator and owner differ, the reverse of the other branch.
                btnEnvoyer.setVisibility(View.GONE);
                if (!idValideur.equals(idProprio)) {
                    btnAffiner.setVisibility(View.VISIBLE);
                    btnImprimer.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnImprimer.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                    btnAffiner.setVisibility(View.GONE);

                }
            }
        } else {
            info.setText("");
            mTvTypeFinancement.setText("");

            mLlbtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        SimulationResultat simulation = null;
        Intent intent = null;

        // Each click builds a SimulationResultat from the current request, with type 1 for cgi and
        // 2 otherwise. Refine, chat and scan pass it to their screens.
        int simulationType = cgi.equals("cgi") ? 1 : 2;
        simulation = new SimulationResultat(getActivity(), mDemande, simulationType);

        // Every action first runs the print task; the chosen action is confirmed in onResume
        switch (v.getId()) {
            case R.id.btn_imprimer:
                // Print alone clears any pending action, so coming back from the browser shows no
                // confirmation.
                taskID = -1;

                if (Utils.isNetworkAvailable(getActivity())) {
                    mTask = new ApiTaskRequest(-1, this);
                    mTask.execute("");
                } else
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_affiner:
                // Refining needs a selected scale. Financing types other than 1 open the plain
                // refine screen, and type 1 opens the credit refine screen.
                if (simulation.getmSelectedBareme() != null) {

                    if (simulation.getTypeFinancement() != 1) {
                        intent = getIntentCGI_SGB(1);
                    } else
                        intent = getIntentCGI_SGB(3);

                    intent.putExtra("simulation", simulation);
                    intent.putExtra("from_demande", true);
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), getString(R.string.vous_n_avez_pas_bareme_), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_save:
                // Save stores study transfer as the pending action; the transfer itself runs only
                // after printing and confirmation.
                taskID = 1400;

                if (Utils.isNetworkAvailable(getActivity())) {
                    mTask = new ApiTaskRequest(-1, this);
                    mTask.execute("");
                } else
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_email:
                // Email is likewise deferred until the print link has been viewed and the dialog
                // confirmed.
                taskID = 400;

                if (Utils.isNetworkAvailable(getActivity())) {
                    mTask = new ApiTaskRequest(-1, this);
                    mTask.execute("");
                } else
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_chat:
                if (cgi.equals("cgi")) {
                    intent = new Intent(getActivity(), CGIChatActivity.class);
                } else {
                    intent = new Intent(getActivity(), SGBChatActivity.class);
                }
                intent.putExtra("from_demande", true);
                intent.putExtra("simulation", simulation);
                startActivity(intent);
                break;
            case R.id.btn_demande_intervention:

                // The intervention request follows the same print-then-confirm path as email and
                // save.
                taskID = 1100;

                if (Utils.isNetworkAvailable(getActivity())) {
                    mTask = new ApiTaskRequest(-1, this);
                    mTask.execute("");
                } else
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_scan:
                if (cgi.equals("cgi")) {
                    intent = new Intent(getActivity(), CGIScanActivity.class);
                } else {
                    intent = new Intent(getActivity(), SGBScanActivity.class);
                }
                intent.putExtra("simulation", simulation);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * Tab 1 selects the plain refine screen and any other value the credit refine screen, each in
     * its CGI or SGB form.
     */
    private Intent getIntentCGI_SGB(int tab) {
        Intent intent;
        if (tab == 1) {
            if (cgi.equals("cgi")) {
                intent = new Intent(getActivity(), CGIAffinerActivity.class);
            } else {
                intent = new Intent(getActivity(), SGBAffinerActivity.class);
            }
        } else {
            if (cgi.equals("cgi")) {
                intent = new Intent(getActivity(), CGIAffinerCreditActivity.class);
            } else {
                intent = new Intent(getActivity(), SGBAffinerCreditActivity.class);
            }
        }
        return intent;
    }

    @Override
    public void onStartApiRequest(int taskId) {
        // Keeps the loading dialog in mWaitingDialog so onStopApiRequest can dismiss it.
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_ID", 110);
        bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.chargement));
        mWaitingDialog = Utils.showDialog(getFragmentManager(), bundle);
    }

    @Override
    public CgiFinanceResponse onRunApiRequest(int taskId, ApiTaskRequest apiTask) {
        SharedPreferences sharedData = getActivity().getSharedPreferences("CGIFinance", 0);
        sharedData.getString("username", null);
        sharedData.getString("password", null);

        // Chooses the API call from the task id. A CallException or an unknown id returns null,
        // which onStopApiRequest reports as an error.
        switch (taskId) {
            case -1:
                try {
                    return CgiFinanceApi.getInstance(getActivity()).printSimulation(mDemande.getSimulationId());
                } catch (MultipartUtility.CallException e) {
                    return null;
                }
            case 400:
                try {
                    // The mail goes to the first client's address, so the client list must not be
                    // empty.
                    return CgiFinanceApi.getInstance(getActivity()).sendMailDI(mDemande.getSimulationId(), String.valueOf(mDemande.getTblSimulationInfoClients().get(0).getSimulationInfoClientEmail()));
                } catch (MultipartUtility.CallException e) {
                    return null;
                }

            case 1100: //DemandeIntervention
                try {
                    // The logged-in user is rebuilt from the auth_response JSON saved in the
                    // CGIFinance preferences.
                    String authResponseJSON = sharedData.getString("auth_response", null);
                    AuthUserResponse authResponse = new AuthUserResponse(authResponseJSON);
                    User user = authResponse.getUser();
                    // Sends the simulation id, its action id, the user's RS id and the owner id.
                    return CgiFinanceApi.getInstance(getActivity()).demandeIntervention(mDemande.getSimulationId(), mDemande.getSimulationActionId(), String.valueOf(user.getUserRsId()), mDemande.getSimulationUserIdProprietaire());
                } catch (MultipartUtility.CallException e) {
                    return null;
                }

            case 1400:
                try {
                    String authResponseJSON = sharedData.getString("auth_response", null);
                    AuthUserResponse authResponse = new AuthUserResponse(authResponseJSON);
                    User user = authResponse.getUser();
                    // The sender is the user id for function 3 and the RS id otherwise. The
                    // receiver is the user id unless a delegated seller is stored. A stored seller
                    // JSON sends the study to that seller, while "NA", an empty value or
                    // unparsable JSON keeps it with the user.
                    String fromId = String.valueOf(user.getUserId());
                    if (user.getFonctionId() != 3)
                        fromId = String.valueOf(user.getUserRsId());
                    String toId = String.valueOf(user.getUserId());
                    String delegationString =
                            sharedData.getString("PREF_GET_DELEGATION_VENDEUR", null);
                    if (delegationString != null && delegationString.length() > 0 && !delegationString.equals("NA"))
                        try {
                            Vendeures delegate = new Vendeures(new JSONObject(delegationString));
                            toId = String.valueOf(delegate.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    return CgiFinanceApi.getInstance(getActivity()).transfertEtudeSimulation(mDemande.getSimulationId(), fromId, toId);
                } catch (MultipartUtility.CallException e) {
                    return null;
                }
        }
        return null;
    }

    @Override
    public void onStopApiRequest(int taskId, CgiFinanceResponse response) {

        // The loading dialog is dismissed before the result is examined.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }

        switch (taskId) {
            case -1:
                // The print call returns a link. Only a non-empty link opens the browser and arms
                // resumeImpression, so an empty link ends the flow without the confirmation step.
                SendMailResponse sendMailResponse = (SendMailResponse) response;
                if (sendMailResponse == null || response.getJson() == null) {
                    Toast.makeText(getActivity(), R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
                } else {
                    String url = sendMailResponse.getSimulationLien();
                    if (url != null && url.length() > 0) {
                        resumeImpression = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
                break;
            case 400:
                TransfertEtudeResponse resTrnasfert = (TransfertEtudeResponse) response;
                // A null response or a missing message counts as failure.
                if (resTrnasfert == null || resTrnasfert.getMessage() == null) {
                    Toast.makeText(getActivity(), R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showDialogWithMsg(getActivity(), getString(R.string.votre_simulation_ete_envoyee_avec_succes));
                }
                break;
            case 1100:
                TransfertEtudeResponse demandeInervResponse = (TransfertEtudeResponse) response;
                if (demandeInervResponse == null || demandeInervResponse.getMessage() == null) {
                    Toast.makeText(getActivity(), R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showDialogWithMsg(getActivity(), getString(R.string.votre_demande_intervention_ete_envoyee_avec_succes));
                    ((MesDemandesInterventionActivity) getActivity()).demandeFragment.launchRequest();
                }
                break;
            case 1400:
                // The instanceof test also rejects null, so a failed call ends in the toast.
                if (!(response instanceof TransfertEtudeResponse))
                    Toast.makeText(requireContext(), R.string.error_envoi_proposition, Toast.LENGTH_SHORT).show();
                else {
                    TransfertEtudeResponse etudeResponse = (TransfertEtudeResponse) response;
                    // On success the activity's selected position is reset to 0 before the list is
                    // reloaded.
                    if (etudeResponse.isSuccess()) {
                        Utils.showDialogWithMsg(getActivity(), getString(R.string.votre_transfer_etude_effectue_avec_succes));
                        ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
                        ((MesDemandesInterventionActivity) getActivity()).demandeFragment.launchRequest();
                    } else {
                        // Shows the server's message when there is one, otherwise the generic
                        // error.
                        String message = etudeResponse.getMessage() != null ? etudeResponse.getMessage() : getString(R.string.error_envoi_proposition);
                        Utils.showDialogWithMsg(requireActivity(), message);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateApiProgress(String[] values) {

    }

    @Override
    public void DialogNextSendMailListener_onButtonOkClicked() {

        // Runs the action stored in taskID, checking the network again first.
        if (Utils.isNetworkAvailable(getActivity())) {
            mTask = new ApiTaskRequest(taskID, this);
            mTask.execute("");
        } else
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();

    }

    @Override
    public void DialogNextSendMailListener_onButtonNonClicked() {

    }

}
