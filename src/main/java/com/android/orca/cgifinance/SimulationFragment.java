/*
 * Shows one saved financing simulation (client, vehicle, price, down payment, duration, payment
 * tiers, totals and, for flag 20, a process-status table) and turns the action buttons into
 * navigation or host actions. reloadData(Context, long) fills the screen from
 * MySimulationDBAdapter rows, keyed by a local id, and casts the host to
 * MonPortfeuilleDistantActivity at several steps. reloadData(Context, DemandeIntervention) fills
 * it from an in-memory object, with ClientSimulationActivity as host. Each reload stores
 * idSimulation or mySimulation and tarificationFlag, and writes mMarcheID and mTypeFinacement on
 * the host; onClick and the table builders then read these to rebuild a SimulationResultat,
 * publish it as the host's mSelectedSimulation and start the next screen or pass the click on. A
 * reload must therefore run before any button is used, and the API task callbacks are passed
 * straight to MonPortfeuilleDistantActivity.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblSimulationInfoProcesss;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every action button, as the option listener for the print-price
 * dialog, as the alert listener for the delete confirmation, and as the callback target of the
 * ApiTaskRequest instances it starts. All four roles depend on state left by the last reloadData
 * call.
 */
public class SimulationFragment extends Fragment implements View.OnClickListener, MyDialogFragment.DialogOptionListener,
        ApiTaskRequest.ApiTaskRequestListener, MyDialogFragment.MyAlertDialogFragmentListener {

    /**
     * info receives the multi-line summary built at the end of each reload, and mTvTypeFinancement
     * receives the product label. simulation_id is only ever set to GONE in the code shown.
     */
    private TextView info, mTvTypeFinancement, simulation_id;
    /**
     * Comes from the "is_cgi" argument and defaults to "cgi". Any other value picks the SGB
     * variant of the Affiner, Scan and Chat activities and makes the print-price dialog send
     * market id 2.
     */
    private String cgi;
    /**
     * Opened in onCreateView and closed and nulled in onDestroy. reloadData(Context, long)
     * replaces it with a freshly opened adapter if its first fetch throws. Every cursor in onClick
     * comes from this field.
     */
    public MySimulationDBAdapter mdbhAdapter;
    /**
     * cursor holds the current simulation row and curPalier its payment tiers. Both stay open
     * between calls because createTableRowAssuranes compares its argument to them by reference to
     * decide which columns to show. reloadData closes the previous pair before it fetches new
     * ones.
     */
    Cursor cursor, curPalier;
    /**
     * Container of the action buttons. It is hidden until a reload finds data, and hidden again
     * when the reload finds no data.
     */
    private LinearLayout mLlbtn;
    /**
     * Action icons whose visibility is recomputed on every reload from tarificationFlag, the
     * user's function id and the owner comparison. type_dossier is not clickable and only shows an
     * icon matching the flag.
     */
    private ImageView btnImprimer, btnEnvoyer, btnAffiner, btnScan, btnSave, btnChat, btnSupprimer, btnCharger,
            btnDemandeIntervention, type_dossier;
    /**
     * Shown only by reloadData(Context, long) when the flag is 20. Its background reflects the
     * row's demat_client value.
     */
    private Button dematClientButton;

    private TableLayout table_statut, table_assurances, table_coutGlobal;
    /**
     * Copied from the simulation_flag column or from getSimulationActionId. It decides the button
     * layout, the dossier icon, and whether btn_chat opens a chat (flags 5 and 6) or shows a
     * notice.
     */
    private int tarificationFlag;
    /**
     * Set only by reloadData(Context, DemandeIntervention). The non-portfolio branches of onClick
     * rebuild their SimulationResultat from it.
     */
    private DemandeIntervention mySimulation;
    /**
     * Text of the first-rent line, rebuilt as empty on each database reload and filled only for
     * financing types 2, 3 and 7.
     */
    String stringPremierLoyer;
    /**
     * Down payment minus guarantee deposit. For example, an apport of 3000 with a deposit of 500
     * gives 2500.
     */
    double premierLoyer;
    private boolean isDelegation;
    /**
     * Local database row id given to reloadData(Context, long). Every fetch in onClick and the
     * delete in onButtonOkAlertClicked use it, so it must be set before those run.
     */
    private long idSimulation;

    SimulationResultat simulation = null;

    /**
     * Binds the views, reads the arguments, puts the screen into its empty state, opens the
     * database adapter and registers this fragment as the listener of every action button. Content
     * only appears once the host calls one of the reloadData overloads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_simulation, container, false);

        info = (TextView) view.findViewById(R.id.tv_info);
        mTvTypeFinancement = (TextView) view.findViewById(R.id.tv_produit_financer);
        simulation_id = (TextView) view.findViewById(R.id.id_simulation);
        // getArguments() must not be null here, because both argument reads call it directly.
        cgi = getArguments().getString("is_cgi", "cgi");
        mLlbtn = (LinearLayout) view.findViewById(R.id.ll_btn);
        btnImprimer = (ImageView) view.findViewById(R.id.btn_imprimer);
        btnEnvoyer = (ImageView) view.findViewById(R.id.btn_email);
        btnAffiner = (ImageView) view.findViewById(R.id.btn_affiner);
        btnScan = (ImageView) view.findViewById(R.id.btn_scan);
        btnSave = (ImageView) view.findViewById(R.id.btn_save);
        btnChat = (ImageView) view.findViewById(R.id.btn_chat);
        btnCharger = (ImageView) view.findViewById(R.id.btn_charger);
        dematClientButton = (Button) view.findViewById(R.id.button_demat);
        btnSupprimer = (ImageView) view.findViewById(R.id.btn_supprimer);
        table_statut = (TableLayout) view.findViewById(R.id.table_statut);
        table_assurances = (TableLayout) view.findViewById(R.id.table_assurances);
        type_dossier = (ImageView) view.findViewById(R.id.img_type_dossier);
        btnDemandeIntervention = (ImageView) view.findViewById(R.id.btn_demande_intervention);

        isDelegation = getArguments().getBoolean("IS_DELEGATION", false);
        // Uses the static delegation flag of MonPortfeuilleDistantActivity, not the argument just
        // read. The same static test is repeated in both reload paths.
        if (MonPortfeuilleDistantActivity.isDelegation) {
            btnCharger.setVisibility(View.GONE);
        } else {
            btnCharger.setVisibility(View.VISIBLE);
        }
        // Starts in the same empty state that both reloadData overloads restore when they get no
        // data, so nothing stale is visible before the first reload.
        info.setText("");
        mTvTypeFinancement.setText("");
        mLlbtn.setVisibility(View.GONE);
        table_statut.setVisibility(View.GONE);
        simulation_id.setVisibility(View.GONE);
        table_assurances.setVisibility(View.GONE);

        // The adapter has to be open before the first reload or click, since both query it without
        // opening it themselves.
        mdbhAdapter = new MySimulationDBAdapter(getActivity()).open();

        btnImprimer.setOnClickListener(this);
        btnSupprimer.setOnClickListener(this);
        btnEnvoyer.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        // Hidden by default. Only the flag-20 branch of the database reload makes it visible
        // again.
        dematClientButton.setVisibility(View.GONE);
        dematClientButton.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnCharger.setOnClickListener(this);
        btnAffiner.setOnClickListener(this);
        // btn_imprimer, btn_email and btn_demande_intervention have no case of their own in
        // onClick, so they fall through to the default branch.
        btnDemandeIntervention.setOnClickListener(this);

        return view;
    }

    /**
     * Closes the adapter once and nulls the field, so a later null check can tell it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mdbhAdapter != null) {
            mdbhAdapter.close();
            mdbhAdapter = null;
        }
    }

    /**
     * Dispatches on the clicked view id. Most branches follow one pattern: build a
     * SimulationResultat either from the local database rows (portfolio host) or from mySimulation
     * (client host), store it on the host as mSelectedSimulation, then start an activity or call
     * the host's own onClick with the same view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refine action. The host type decides where the simulation comes from, and a
            // SimulationResultat without a selected bareme stops the flow with a toast.
            case R.id.btn_affiner:
                if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                    // Reads the remote simulation_id column from the local row so the portfolio
                    // host can return the matching DemandeIntervention object.
                    Cursor cur = mdbhAdapter.fetchSimulationById(idSimulation);
                    // Assumes the row exists. An empty cursor would make the following column read
                    // fail.
                    cur.moveToFirst();
                    DemandeIntervention simulation = ((MonPortfeuilleDistantActivity) getActivity()).getSimulationFromID(cur.getLong(cur.getColumnIndexOrThrow("simulation_id")));
                    cur.close();
                    // The market id passed to SimulationResultat is parsed from
                    // getSimulationMarche, so that value must be numeric text.
                    SimulationResultat mSimulation =
                            new SimulationResultat((MonPortfeuilleDistantActivity) getActivity(), simulation, Integer.parseInt(simulation.getSimulationMarche()));
                    if (mSimulation.getmSelectedBareme() != null) {
                        Intent intent;
                        int typeFinacement = mSimulation.getTypeFinancement();
                        // Financing type 1 asks getIntentCGI_SGB for the credit screen (3) and
                        // every other type for the plain refine screen (1). For example, type 2
                        // with cgi "cgi" opens CGIAffinerActivity.
                        if (typeFinacement != 1)
                            intent = getIntentCGI_SGB(1);
                        else
                            intent = getIntentCGI_SGB(3);

                        // The target screen gets the rebuilt simulation, a from_demande marker and
                        // a BO_STANDARD back-office type.
                        intent.putExtra("simulation", mSimulation);
                        intent.putExtra("from_demande", true);
                        intent.putExtra("BO_TYPE", "BO_STANDARD");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.vous_n_avez_pas_bareme_), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Client host path. It builds from mySimulation, so reloadData(Context,
                    // DemandeIntervention) must have run first.
                    SimulationResultat mSimulation =
                            new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                    if (mSimulation.getmSelectedBareme() != null) {
                        Intent intent;
                        int typeFinacement = mSimulation.getTypeFinancement();
                        if (typeFinacement != 1)
                            intent = getIntentCGI_SGB(1);
                        else
                            intent = getIntentCGI_SGB(3);

                        intent.putExtra("simulation", mSimulation);
                        intent.putExtra("from_demande", true);
                        intent.putExtra("BO_TYPE", "BO_STANDARD");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.vous_n_avez_pas_bareme_), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Load action. testSameClient is raised before the data-entry screen starts so that
            // screen can read it, and marche id 2 chooses SGBSaisieDonnesActivity over
            // CGISaisieDonnesActivity.
            case R.id.btn_charger:
                MotherCalculActivity.testSameClient = true;
                // This cursor is used only to read info_client_id for fetchClientById and is
                // closed after the intent is built.
                Cursor curClient = mdbhAdapter.fetchSimulationById(idSimulation);
                curClient.moveToFirst();
                Intent intent;
                if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                    ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchClientById(curClient.getLong(curClient.getColumnIndexOrThrow("info_client_id"))));

                    if (((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation.getMarcheId() == 2)
                        intent = new Intent(getActivity(), SGBSaisieDonnesActivity.class);
                    else
                        intent = new Intent(getActivity(), CGISaisieDonnesActivity.class);

                    intent.putExtra("simulation", ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation);
                } else {
                    ((ClientSimulationActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat(getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));

                    if (((ClientSimulationActivity) getActivity()).mSelectedSimulation.getMarcheId() == 2)
                        intent = new Intent(getActivity(), SGBSaisieDonnesActivity.class);
                    else
                        intent = new Intent(getActivity(), CGISaisieDonnesActivity.class);
                    intent.putExtra("simulation", ((ClientSimulationActivity) getActivity()).mSelectedSimulation);
                }

                curClient.close();
                // Set after the branch so both host types send the same back-office type.
                intent.putExtra("BO_TYPE", "BO_STANDARD");
                startActivity(intent);
                break;
            // Print-price action. It rebuilds the selection from the database and opens an option
            // dialog identified by bundle id 280. The option chosen there comes back through
            // onButtonOkClicked_DialogOption, which relies on the mSelectedSimulation stored here.
            case R.id.btn_imprimer_prix:
                Cursor curimprimerPrix = mdbhAdapter.fetchSimulationById(idSimulation);
                curimprimerPrix.moveToFirst();
                // 1 when cgi is "cgi", otherwise 2. It travels in the dialog bundle as MARCHE_ID.
                int MARCHE_ID = 0;
                if (cgi.equals("cgi")) {
                    MARCHE_ID = 1;
                } else {
                    MARCHE_ID = 2; //sgb
                }
                ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                        new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                mdbhAdapter.fetchClientById(curimprimerPrix.getLong(curimprimerPrix.getColumnIndexOrThrow("info_client_id"))));
                curimprimerPrix.close();
                // Title, function id and clicked-button id for the dialog are all read from the
                // portfolio host.
                String headerDialogText = ((MonPortfeuilleDistantActivity) getActivity()).getHeaderDialogText();
                Bundle dialogBundle = new Bundle();
                dialogBundle.putInt("BUNDLE_ID", 280);
                dialogBundle.putString("DIALOG_TITLE", headerDialogText);
                dialogBundle.putInt("FONCTION_ID", ((MonPortfeuilleDistantActivity) getActivity()).mFctId);
                dialogBundle.putInt("ID_BUTTON", ((MonPortfeuilleDistantActivity) getActivity()).mIdClicked);
                dialogBundle.putInt("MARCHE_ID", MARCHE_ID);

                MyDialogFragment dialog = Utils.showDialog(getFragmentManager(), dialogBundle);
                dialog.setDialogOptionListener(this);
                break;
            // Save action. transfert_agence is raised only around the host's onClick call, so the
            // host sees true while it handles the click and false afterwards.
            case R.id.btn_save:
                MotherCalculActivity.transfert_agence = true;
                Cursor curb = mdbhAdapter.fetchSimulationById(idSimulation);
                curb.moveToFirst();
                if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                    ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchClientById(curb.getLong(curb.getColumnIndexOrThrow("info_client_id"))));
                    ((MonPortfeuilleDistantActivity) getActivity()).onClick(v);
                } else {
                    ((ClientSimulationActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                    ((ClientSimulationActivity) getActivity()).onClick(v);
                }
                curb.close();
                // Reset even on the client host path, so the flag never stays raised after this
                // click.
                MotherCalculActivity.transfert_agence = false;
                break;

            // Scan action. It builds the simulation the same way as the refine action, then lets
            // cgi choose between CGIScanActivity and SGBScanActivity.
            case R.id.btn_scan:
                SimulationResultat mSimulation;
                if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                    // Looks up the remote id from the local row and asks the portfolio host for
                    // the matching object. The cursor is closed right after.
                    Cursor cur = mdbhAdapter.fetchSimulationById(idSimulation);
                    cur.moveToFirst();
                    DemandeIntervention simulation = ((MonPortfeuilleDistantActivity) getActivity()).getSimulationFromID(cur.getLong(cur.getColumnIndexOrThrow("simulation_id")));
                    cur.close();
                    mSimulation = new SimulationResultat((MonPortfeuilleDistantActivity) getActivity(), simulation, Integer.parseInt(simulation.getSimulationMarche()));
                } else {
                    mSimulation = new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                }

                if (cgi.equals("cgi")) {
                    intent = new Intent(getActivity(), CGIScanActivity.class);
                } else {
                    intent = new Intent(getActivity(), SGBScanActivity.class);
                }
                intent.putExtra("simulation", mSimulation);
                startActivity(intent);
                break;
            // Delete action. It only asks for confirmation: a yes/no dialog is shown with this
            // fragment as alert listener, and the row is removed later in onButtonOkAlertClicked.
            case R.id.btn_supprimer:

                Bundle dialogBundleSupprimer = new Bundle();
                dialogBundleSupprimer.putInt("BUNDLE_ID", 150);
                dialogBundleSupprimer.putString("DIALOG_TITLE", getString(R.string.app_name));
                dialogBundleSupprimer.putString("PROGRESS_DIALOG_MSG", getString(R.string.delete_simulation));
                dialogBundleSupprimer.putBoolean("BUTTON_CANCEL", true);
                dialogBundleSupprimer.putString("BUTTON_YES", getString(R.string.oui));
                dialogBundleSupprimer.putString("BUTTON_NO", getString(R.string.non));
                MyDialogFragment alertDialogFragment = Utils.showDialog(getFragmentManager(), dialogBundleSupprimer);
                alertDialogFragment.setMyAlertDialogFragmentListener(this);
                break;
            // Chat opens only for flags 5 and 6, choosing the CGI or SGB chat screen from cgi. Any
            // other flag shows an informational dialog with the simulation_non_intervention
            // message.
            case R.id.btn_chat:

                if (tarificationFlag == 6 || tarificationFlag == 5) {
                    if (cgi.equals("cgi")) {
                        intent = new Intent(getActivity(), CGIChatActivity.class);
                    } else {
                        intent = new Intent(getActivity(), SGBChatActivity.class);
                    }
                    intent.putExtra("from_demande", true);
                    // The local row is read for the client id on both host paths and closed once
                    // either path has started the activity.
                    Cursor cur = mdbhAdapter.fetchSimulationById(idSimulation);
                    cur.moveToFirst();
                    if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                        ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                                new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                        mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                        mdbhAdapter.fetchClientById(cur.getLong(cur.getColumnIndexOrThrow("info_client_id"))));

                        intent.putExtra("simulation", ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation);
                        startActivity(intent);
                    } else {
                        ((ClientSimulationActivity) getActivity()).mSelectedSimulation =
                                new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                        intent.putExtra("simulation", ((ClientSimulationActivity) getActivity()).mSelectedSimulation);
                        startActivity(intent);
                    }
                    cur.close();
                } else {
                    Bundle dialogBundleChat = new Bundle();
                    dialogBundleChat.putInt("BUNDLE_ID", 150);
                    dialogBundleChat.putString("DIALOG_TITLE", getString(R.string.app_name));
                    dialogBundleChat.putString("PROGRESS_DIALOG_MSG", getString(R.string.simulation_non_intervention));
                    Utils.showDialog(getFragmentManager(), dialogBundleChat);
                }
                break;
            // Demat action. It needs the network: it forwards the click to the host with the
            // selection set, then starts request code 2800 with this fragment as listener. The
            // callbacks of that request go back to the portfolio host.
            case R.id.button_demat:
                if (Utils.isNetworkAvailable(getActivity())) {
                    Cursor cur = mdbhAdapter.fetchSimulationById(idSimulation);
                    cur.moveToFirst();
                    if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                        ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                                new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                        mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                        mdbhAdapter.fetchClientById(cur.getLong(cur.getColumnIndexOrThrow("info_client_id"))));
                        ((MonPortfeuilleDistantActivity) getActivity()).onClick(v);
                    } else {
                        ((ClientSimulationActivity) getActivity()).mSelectedSimulation =
                                new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                        ((ClientSimulationActivity) getActivity()).onClick(v);
                    }
                    cur.close();
                    ((MonPortfeuilleDistantActivity) getActivity()).mTask = new ApiTaskRequest(2800, this);
                    ((MonPortfeuilleDistantActivity) getActivity()).mTask.execute(new String[]{""});
                } else {
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
                }
                break;

            // Reached by print, email and intervention-request clicks. The current selection is
            // also stored as MotherCalculActivity.OldSimulation with its id in old_id, and
            // testSameClient is cleared, before the host handles the click.
            default:
                Cursor curDemande = mdbhAdapter.fetchSimulationById(idSimulation);
                curDemande.moveToFirst();
                if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                    ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat(mdbhAdapter.fetchSimulationById(idSimulation), mdbhAdapter.fetchPrestationByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchPalierByIdSimulation(idSimulation),
                                    mdbhAdapter.fetchClientById(curDemande.getLong(curDemande.getColumnIndexOrThrow("info_client_id"))));
                    // OldSimulation and old_id are set before forwarding, so the host and later
                    // screens can still see the simulation being replaced.
                    MotherCalculActivity.OldSimulation = ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation;
                    MotherCalculActivity.old_id = MotherCalculActivity.OldSimulation.getSimulationId();
                    MotherCalculActivity.testSameClient = false;
                    ((MonPortfeuilleDistantActivity) getActivity()).onClick(v);
                } else {
                    ((ClientSimulationActivity) getActivity()).mSelectedSimulation =
                            new SimulationResultat((ClientSimulationActivity) getActivity(), mySimulation, Integer.parseInt(mySimulation.getSimulationMarche()));
                    MotherCalculActivity.OldSimulation = ((ClientSimulationActivity) getActivity()).mSelectedSimulation;
                    MotherCalculActivity.old_id = MotherCalculActivity.OldSimulation.getSimulationId();
                    MotherCalculActivity.testSameClient = false;
                    ((ClientSimulationActivity) getActivity()).onClick(v);
                }
                curDemande.close();
                break;
        }
    }

    /**
     * Maps the request type and cgi onto one of four refine screens. 1 gives the plain refine
     * screen, and any other value gives the credit refine screen. cgi "cgi" gives the CGI variant,
     * and anything else gives the SGB one.
     */
    private Intent getIntentCGI_SGB(int TYPE_DEMANDE) {
        Intent intent;
        if (TYPE_DEMANDE == 1) {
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

    /**
     * Called when the print-price dialog confirms an option. The option is stored on the selection
     * built in the btn_imprimer_prix branch, the host flag becomes 7, and request code 400 starts
     * if the network is available. Without network only a toast is shown and the stored option
     * stays in place.
     */
    @Override
    public void onButtonOkClicked_DialogOption(String s) {
        ((MonPortfeuilleDistantActivity) getActivity()).mSelectedSimulation.setOption(s);
        ((MonPortfeuilleDistantActivity) getActivity()).tarificationFlag = 7;

        if (Utils.isNetworkAvailable(getActivity())) {
            ((MonPortfeuilleDistantActivity) getActivity()).mTask = new ApiTaskRequest(400, this);
            ((MonPortfeuilleDistantActivity) getActivity()).mTask.execute(new String[]{""});
        } else {
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The four API task callbacks do no work here. Each one hands the request code, task or
     * response to the portfolio host, which does the actual work.
     */
    @Override
    public void onStartApiRequest(int requestCode) {
        ((MonPortfeuilleDistantActivity) getActivity()).onStartApiRequest(requestCode);
    }

    @Override
    public CgiFinanceResponse onRunApiRequest(int requestCode, ApiTaskRequest apiTask) {
        // The response comes from the host's own onRunApiRequest, so the request codes 400 and
        // 2800 started here must be handled there.
        return ((MonPortfeuilleDistantActivity) getActivity()).onRunApiRequest(requestCode, apiTask);
    }

    @Override
    public void onStopApiRequest(int requestCode, CgiFinanceResponse mResponse) {
        ((MonPortfeuilleDistantActivity) getActivity()).onStopApiRequest(requestCode, mResponse);
    }

    @Override
    public void onUpdateApiProgress(String[] values) {
        ((MonPortfeuilleDistantActivity) getActivity()).onUpdateApiProgress(values);
    }

    /**
     * Rebuilds the screen from the local database for row dId: summary text, optional
     * process-status table, tier and total table, product label, dossier icon and button
     * visibility. It also writes mMarcheID and mTypeFinacement on the host, which the table
     * builders read. Several steps cast to MonPortfeuilleDistantActivity.
     */
    public void reloadData(Context context, long dId) {
        idSimulation = dId;
        // The old cursors are closed before new ones are fetched. They must not be reused, because
        // createTableRowAssuranes matches rows against these fields by reference.
        if (cursor != null)
            cursor.close();
        if (curPalier != null)
            curPalier.close();
        // INVISIBLE keeps the tables' space in the layout while they are rebuilt. Each branch
        // below then sets its final visibility.
        table_statut.setVisibility(View.INVISIBLE);
        table_assurances.setVisibility(View.INVISIBLE);
        // If fetching or reading the market column throws, for example after the adapter was
        // closed, the cursor is closed, a new adapter is opened on the given context and the row
        // is fetched again. In that case the market id is assigned later, in the theme step.
        try {
            cursor = mdbhAdapter.fetchSimulationById(idSimulation);
            ((MonPortfeuilleDistantActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            mdbhAdapter = new MySimulationDBAdapter(context).open();
            cursor = mdbhAdapter.fetchSimulationById(idSimulation);
        }
        // A null or empty result falls through to the else branch, which restores the empty
        // screen.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long mClientId = cursor.getLong(cursor.getColumnIndexOrThrow("info_client_id"));

            // simulation_id is the remote id, separate from the local key dId. It is the id shown
            // in the text and the key for the process lookup.
            int mSimulationId = cursor.getInt(cursor.getColumnIndexOrThrow("simulation_id"));
            int mDemat = cursor.getInt(cursor.getColumnIndexOrThrow("demat_client"));

            // When no client cursor comes back, the name line keeps only its label.
            Cursor client = mdbhAdapter.fetchClientsByID(String.valueOf(mClientId));
            String nom = getString(R.string.nom_prenom);
            if (client != null) {
                client.moveToFirst();
                nom = getString(R.string.nom_prenom) + " " + client.getString(client.getColumnIndexOrThrow("info_client_nom")) + " " +
                        client.getString(client.getColumnIndexOrThrow("info_client_preonm"));
                client.close();
            }

            String marque = cursor.getString(cursor.getColumnIndexOrThrow("simulation_info_vehicule_marque"));

            // An empty brand is replaced by the non_mentionnee text before the " Marque : " prefix
            // is added. The model below gets the same treatment.
            if (marque.length() == 0)
                marque = getString(R.string.non_mentionnee);

            marque = " Marque : " + marque;

            String modele = cursor.getString(cursor.getColumnIndexOrThrow("simulation_info_vehicule_modele"));

            if (modele.length() == 0)
                modele = getString(R.string.non_mentionne);

            String MO = getString(R.string.modele) + modele;

            String moteur = cursor.getString(cursor.getColumnIndexOrThrow("simulation_info_vehicule_moteur"));

            String puissance = cursor.getString(cursor.getColumnIndexOrThrow("simulation_info_vehicule_puissance"));
            String strPuissance = "";
            String strMoteur = "";
            // Engine and power lines are added only for financing type 7. Values that are null,
            // empty or the text "null" are skipped, and each shown value ends in its own newline.
            if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("type_financement"))) == 7) {
                strPuissance = (puissance == null || puissance.length() == 0 || puissance.equals("null")) ? "" : "Puissance : " + puissance + "\n";
                strMoteur = (moteur == null || moteur.length() == 0 || moteur.equals("null")) ? "" : "Moteur : " + moteur + "\n";
            }

            String moteurPuissance = strMoteur + strPuissance;
            String date = cursor.getString(cursor.getColumnIndexOrThrow("KEY_DATE"));
            date = " Date : " + date;

            // Both amounts are stored as text and parsed as doubles. The share is Apport * 100 /
            // Prix_Vente: for example 2000 on 20000 gives 10. A price of 0 gives Infinity, or NaN
            // when the apport is also 0.
            Double Prix_Vente = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("simulation_prix_vente")));
            String prixVente = " Prix d'achat : " + ToolKit.formatNumberTo3(Prix_Vente);

            Double Apport = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("simulation_apport")));
            String apport = " Apport : " + ToolKit.formatNumberTo3(Apport) + " " + getString(R.string.euro) + " soit " + ToolKit.formatNumberTo3(Apport * 100 / Prix_Vente) + " %";

            Double Depot_garantie = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("simulation_depot_garantie")));

            String duree = cursor.getString(cursor.getColumnIndexOrThrow("simulation_duree"));
            String dure = getString(R.string.duree_) + duree;
            String perio = cursor.getString(cursor.getColumnIndexOrThrow("simulation_bareme_periodicite"));
            // This local String hides the long field of the same name until the end of the block.
            // That is why the tier fetch below uses this.idSimulation.
            String idSimulation = cursor.getString(cursor.getColumnIndexOrThrow("simulation_id"));
            tarificationFlag = cursor.getInt(cursor.getColumnIndexOrThrow("simulation_flag"));

            // Flag 20 shows the demat button, with the disabled background when demat_client is 1,
            // and builds the process-status table from the rows found for the remote id.
            if (tarificationFlag == 20) {
                dematClientButton.setVisibility(View.VISIBLE);
                if (mDemat == 1) {
                    dematClientButton.setBackgroundResource(R.drawable.bg_btn_sauvegarder_disabled);
                } else {
                    dematClientButton.setBackgroundResource(R.drawable.bg_btn_sauvegarder);
                }
                dematClientButton.setOnClickListener(this);
                // The lookup uses the remote simulation_id text, not the local row id.
                Cursor mFetchProcessByIdCursor = mdbhAdapter.fetchProcessById(idSimulation);

                if (mFetchProcessByIdCursor != null && mFetchProcessByIdCursor.getCount() > 0) {
                    table_statut.setVisibility(View.VISIBLE);
                    table_statut.removeAllViews();
                    // Header row with the three columns Date, Etape and Statut. Each cell's
                    // background depends on the host's market id, read again from the row.
                    TableRow mTableRowProcess = new TableRow(context);
                    TableRow.LayoutParams tableRowParamsProcess =
                            new TableRow.LayoutParams
                                    (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    mTableRowProcess.setLayoutParams(tableRowParamsProcess);

                    TextView tvDate = new TextView(context);
                    tvDate.setGravity(Gravity.CENTER);

                    if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                        ((MonPortfeuilleDistantActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));
                        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 2) {
                            tvDate.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                        } else {
                            tvDate.setBackgroundResource(R.drawable.cellule_boder_bg);
                        }
                    }
                    tvDate.setPadding(5, 5, 5, 5);
                    tvDate.setTextColor(Color.parseColor("#ffffff"));
                    tvDate.setTextSize(15);
                    tvDate.setText("Date");
                    mTableRowProcess.addView(tvDate, 0);

                    TextView tvInfo = new TextView(context);
                    tvInfo.setTextColor(Color.parseColor("#ffffff"));
                    tvInfo.setGravity(Gravity.CENTER);
                    if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                        ((MonPortfeuilleDistantActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));

                        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 2) {
                            tvInfo.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                        } else {
                            tvInfo.setBackgroundResource(R.drawable.cellule_boder_bg);
                        }
                    }
                    tvInfo.setTextSize(15);
                    tvInfo.setPadding(5, 5, 5, 5);
                    tvInfo.setText("Etape");
                    mTableRowProcess.addView(tvInfo, 1);

                    TextView tvStatut = new TextView(context);
                    tvStatut.setTextColor(Color.parseColor("#ffffff"));
                    tvStatut.setGravity(Gravity.CENTER);
                    tvStatut.setTextSize(15);
                    tvStatut.setPadding(5, 5, 5, 5);
                    if (getActivity() instanceof MonPortfeuilleDistantActivity) {

                        ((MonPortfeuilleDistantActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));

                        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 2) {
                            tvStatut.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                        } else {
                            tvStatut.setBackgroundResource(R.drawable.cellule_boder_bg);
                        }

                    }
                    tvStatut.setText("Statut");
                    mTableRowProcess.addView(tvStatut, 2);

                    table_statut.addView(mTableRowProcess);

                    // A newly fetched cursor starts before its first row, so both branches render
                    // every process row. The single-row case moves to it explicitly, and the loop
                    // advances from the start.
                    if (mFetchProcessByIdCursor.getCount() == 1) {
                        mFetchProcessByIdCursor.moveToFirst();
                        TableRow mTableRowProcessElement = new TableRow(context);
                        createTableRow(context, mFetchProcessByIdCursor, mTableRowProcessElement);
                    } else {
                        while (mFetchProcessByIdCursor.moveToNext()) {
                            TableRow mTableRowProcessElement = new TableRow(context);
                            createTableRow(context, mFetchProcessByIdCursor, mTableRowProcessElement);
                        }
                    }
                }
                // Closed whether or not it had rows, since the cursor is not kept.
                if (mFetchProcessByIdCursor != null)
                    mFetchProcessByIdCursor.close();
            } else {
                // Any other flag hides the demat button and the status table and gives
                // btnSupprimer the print-dialog icon.
                dematClientButton.setVisibility(View.GONE);
                btnSupprimer.setImageResource(R.drawable.ic_imprimer_dialog);
                table_statut.setVisibility(View.GONE);
            }

            // Market id 2 sets one text colour and SGBAppTheme. Any other value sets another
            // colour and CGIAppTheme. The host field written here is what the table builders read
            // next.
            if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                ((MonPortfeuilleDistantActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));
                if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 2) {
                    info.setTextColor(Color.parseColor("#cd7213"));
                    getActivity().setTheme(R.style.SGBAppTheme);
                } else {
                    info.setTextColor(Color.parseColor("#b05219"));
                    getActivity().setTheme(R.style.CGIAppTheme);
                }
            } else {
                ((ClientSimulationActivity) getActivity()).mMarcheID = cursor.getInt(cursor.getColumnIndexOrThrow("KEY_MARCHE_ID"));
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 2) {
                    info.setTextColor(Color.parseColor("#cd7213"));
                    getActivity().setTheme(R.style.SGBAppTheme);
                } else {
                    info.setTextColor(Color.parseColor("#b05219"));
                    getActivity().setTheme(R.style.CGIAppTheme);
                }
            }

            // Period unit for the duration line. The text "null" gives mois, 1 gives the annees
            // text, 2 gives semestre(s), 4 gives trimestre(s), and 12 or any other number gives
            // mois. Any other non-numeric text would make parseInt throw.
            String periodicite;

            if (perio.equals("null"))
                periodicite = "mois";
            else {
                int periode = Integer.parseInt(perio);
                switch (periode) {
                    case 1:
                        periodicite = getString(R.string.annees);
                        break;
                    case 2:
                        periodicite = "semestre(s)";
                        break;
                    case 4:
                        periodicite = "trimestre(s)";
                        break;
                    case 12:
                        periodicite = "mois";
                        break;
                    default:
                        periodicite = "mois";
                        break;
                }
            }
            // The logged-in user comes from the stored "auth_response" preference. A function id
            // other than 3 shows the intervention-request button here, though the flag branches at
            // the end set its final visibility.
            SharedPreferences preferences = this.getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
            String authUserResponseStr = preferences.getString("auth_response", null);
            AuthUserResponse authResponse = new AuthUserResponse(authUserResponseStr);
            int user_level = authResponse.getUser().getFonctionId();

            if (user_level != 3) {
                btnDemandeIntervention.setVisibility(View.VISIBLE);

            }

            // The financing type is stored on the host because the tier rows and the type label
            // read it back from there.
            if (getActivity() instanceof MonPortfeuilleDistantActivity) {
                ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement = Integer.parseInt(
                        cursor.getString(cursor.getColumnIndexOrThrow("type_financement")));
            } else {
                ((ClientSimulationActivity) getActivity()).mTypeFinacement = Integer.parseInt(
                        cursor.getString(cursor.getColumnIndexOrThrow("type_financement")));
            }

            curPalier = mdbhAdapter.fetchPalierByIdSimulation(this.idSimulation);
            String mensualites = getString(R.string.mensualites);
            stringPremierLoyer = "";
            // Types 7, 2 and 3 compute a first rent from down payment minus deposit and call the
            // tier payments Loyers. Type 7 needs the difference to be strictly positive, while the
            // other two also accept 0. For example, 1000 apport and 1000 deposit gives a line for
            // type 2 but none for type 7.
            if (((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement == 7
                    || ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement == 2
                    || ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement == 3) {

                premierLoyer = Apport - Depot_garantie;

                if (((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement == 7) {
                    if (premierLoyer > 0)
                        stringPremierLoyer = "1er loyer hors assurances : " + ToolKit.formatNumberTo3(premierLoyer) + " " + getString(R.string.euro);
                } else {
                    if (premierLoyer >= 0)
                        stringPremierLoyer = "1er loyer hors assurances : " + ToolKit.formatNumberTo3(premierLoyer) + " " + getString(R.string.euro);
                }
                mensualites = "Loyers";
            }

            // The insurance table is cleared and refilled on every reload. Its header row comes
            // first, then one row per tier, then the total row.
            table_assurances.setVisibility(View.VISIBLE);
            table_assurances.removeAllViews();
            TableRow mTableRow = new TableRow(context);
            TableRow.LayoutParams tableRowParams =
                    new TableRow.LayoutParams
                            (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            mTableRow.setLayoutParams(tableRowParams);

            TextView duree_assurance = new TextView(context);

            // Header cells test the market id for 1, the opposite of the status table header
            // above. For ids 1 and 2 the result is the same.
            if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
                duree_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
            } else {
                duree_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
            }

            duree_assurance.setPadding(5, 5, 5, 5);
            duree_assurance.setTextColor(Color.parseColor("#ffffff"));
            duree_assurance.setTextSize(15);
            duree_assurance.setText("Durée");
            duree_assurance.setGravity(Gravity.CENTER);
            mTableRow.addView(duree_assurance, 0);

            TextView hors_assurance = new TextView(context);
            hors_assurance.setTextColor(Color.parseColor("#ffffff"));
            if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
                hors_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
            } else {
                hors_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
            }
            hors_assurance.setTextSize(15);
            hors_assurance.setPadding(5, 5, 5, 5);
            hors_assurance.setText("Montant hors assuracnce");
            hors_assurance.setGravity(Gravity.CENTER);
            mTableRow.addView(hors_assurance, 1);

            TextView avec_assurance = new TextView(context);

            avec_assurance.setTextColor(Color.parseColor("#ffffff"));
            avec_assurance.setTextSize(15);
            avec_assurance.setPadding(5, 5, 5, 5);
            if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
                avec_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
            } else {
                avec_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
            }
            avec_assurance.setText("Montant avec assurance");
            avec_assurance.setGravity(Gravity.CENTER);
            mTableRow.addView(avec_assurance, 2);

            table_assurances.addView(mTableRow);
            String nbrePalier = "";

            String premierLoyerStr = "";

            if (curPalier != null) {
                if (curPalier.getCount() > 1)
                    nbrePalier = "\n" + getString(R.string.simulation_a_paliers);
                else
                    nbrePalier = "\n";

                if (stringPremierLoyer.length() > 0 && curPalier.getCount() < 2)
                    premierLoyerStr = nbrePalier + stringPremierLoyer + "\n ";

                nbrePalier = "";
                // Each tier gets a table row from createTableRowAssuranes. The text line for the
                // first tier is chosen by case: several tiers with a type other than 1 give "1er
                // loyer hors assurances", and a single tier with a type other than 1 or 7 gives
                // duration minus one. For example, one tier of 36 for type 2 gives "35 x Loyers
                // hors assurances : …". All other tiers use their own duration.
                while (curPalier.moveToNext()) {
                    TableRow mTableRowPalier = new TableRow(context);
                    createTableRowAssuranes(context, curPalier, mTableRowPalier);
                    if (curPalier.getPosition() == 0
                            && ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement != 1
                            && curPalier.getCount() > 1) {
                        double montant_sans_assurance_palier = Double.parseDouble(
                                curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_montant_sans_assurance")));
                        nbrePalier = nbrePalier + "1er loyer hors assurances : " + ToolKit.formatNumberTo3(montant_sans_assurance_palier) + " " + getString(R.string.euro) + " \n";

                    } else if (curPalier.getPosition() == 0
                            && ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement != 1
                            && ((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement != 7
                            && curPalier.getCount() < 2) {
                        double montant_sans_assurance_palier = Double.parseDouble(
                                curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_montant_sans_assurance")));
                        int dureePalier = Integer.parseInt(
                                curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_duree")));
                        nbrePalier = nbrePalier + (dureePalier - 1) + " x " + mensualites + " hors assurances : " + ToolKit.formatNumberTo3(montant_sans_assurance_palier) + " " + getString(R.string.euro) + " \n";

                    } else {
                        String dureePalier = curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_duree"));
                        double montant_sans_assurance_palier = Double.parseDouble(
                                curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_montant_sans_assurance")));
                        nbrePalier = nbrePalier + dureePalier + " x " + mensualites + " hors assurances : " + ToolKit.formatNumberTo3(montant_sans_assurance_palier) + " " + getString(R.string.euro) + " \n";
                    }
                }

                // Passing the simulation cursor itself makes createTableRowAssuranes build the
                // total row, because it matches the cursor by reference and then reads the
                // global-cost columns.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    TableRow mTableRow1 = new TableRow(context);
                    createTableRowAssuranes(context, cursor, mTableRow1);
                } else {
                    while (cursor.moveToNext()) {

                        TableRow mTableRow1 = new TableRow(context);
                        createTableRowAssuranes(context, cursor, mTableRow1);
                    }
                }
            }

            String mMonAssurance = "";

            try {
                Double coutGlobalSansAssurance = Double.parseDouble(cursor.getString(
                        cursor.getColumnIndexOrThrow("simulation_cout_global_sans_assurance")));
                mMonAssurance = nbrePalier + getString(R.string.cout_total_hors_assurances) + ToolKit.formatNumberTo3(coutGlobalSansAssurance) + " " + getString(R.string.euro);
            } catch (Exception e) {
            }

            // A delegation seller stored as JSON, neither empty nor "NA", gives a "tarifer_pour"
            // line with that seller's first and last name, and a parse failure leaves the line
            // empty. Without one, the line appears only when the zone owner's "first last" name
            // differs from the logged-in user's.
            String developerCode = cursor.getString(cursor.getColumnIndexOrThrow("delegation_vendeur"));

            String mDeveloppeurText = "";
            if (developerCode != null && developerCode.length() > 0 && !developerCode.equals("NA")) {
                try {
                    Vendeures mVendeur = new Vendeures(new JSONObject(developerCode));
                    mDeveloppeurText = getString(R.string.tarifer_pour) + " " + mVendeur.getUserPrenom() + " " + mVendeur.getUserNom();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String proprietaire_simulation_nom = cursor.getString(cursor.getColumnIndexOrThrow("KEY_DELEGATION_VENDEUR_ZONE_NOM"));
                String proprietaire_simulation_prenom = cursor.getString(cursor.getColumnIndexOrThrow("KEY_DELEGATION_VENDEUR_ZONE_PRENOM"));

                String login_proprietaire = authResponse.getUser().getUserPrenom() + " " + authResponse.getUser().getUserNom();
                String proprietaire_simulation = proprietaire_simulation_prenom + " " + proprietaire_simulation_nom;
                if (!login_proprietaire.equals(proprietaire_simulation)) {
                    mDeveloppeurText = getString(R.string.tarifer_pour) + " " + proprietaire_simulation;
                }
            }

            // The summary joins id, name, vehicle, optional engine and power, date, price, down
            // payment with its percentage, duration with period unit, and the optional pricing-for
            // line.
            info.setText(getString(R.string.simulation_id) + " " + mSimulationId + "\n"
                    + nom + "\n" + marque + "\n" + MO + "\n" + moteurPuissance + date + "\n\n" + prixVente + " " + getString(R.string.euro) + " \n" + apport + " \n" + dure + " " + periodicite + "\n\n" + mDeveloppeurText);
            // Product label. 2 gives LOA, 3 Locassurance, 7 LOA Ballon, 8 the credit_assurance
            // text, and any other type, including 1, keeps the credit text.
            String type_financement = getString(R.string.credit);
            switch (((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement) {

                case 2:
                    type_financement = "LOA";
                    break;
                case 3:
                    type_financement = "Locassurance";
                    break;
                case 7:
                    type_financement = "LOA Ballon";
                    break;
                case 8:
                    type_financement = getString(R.string.credit_assurance);
                    break;
            }
            mTvTypeFinancement.setText(getString(R.string.produit_financier) + " " + type_financement);
            mLlbtn.setVisibility(View.VISIBLE);
            // Validator and owner ids from the row. Comparing them sets several buttons for flags
            // 5 and 6, and a null validator would make the equals call throw.
            String proprietaire_simulation = cursor.getString(cursor.getColumnIndexOrThrow("id_valideur"));
            String proprietaire_cloture = cursor.getString(cursor.getColumnIndexOrThrow("id_proprietaire"));

            // Dossier icon. Flags 5 and 6 give the intervention icon, 20 the transfer icon, 1 the
            // mail icon and any other flag the print icon.
            if (tarificationFlag == 5 || tarificationFlag == 6) {
                type_dossier.setBackgroundResource(R.drawable.ic_demandes_dintervention);
            } else {
                if (tarificationFlag == 20) {
                    type_dossier.setBackgroundResource(R.drawable.btn_transfert_blanc);
                } else {
                    if (tarificationFlag == 1) {
                        type_dossier.setBackgroundResource(R.drawable.ic_mail_dialog);
                    } else {
                        type_dossier.setBackgroundResource(R.drawable.ic_imprimer_dialog);
                    }
                }
            }

            if (tarificationFlag == 5 || tarificationFlag == 6) {
                type_dossier.setBackgroundResource(R.drawable.ic_demandes_dintervention);
            } else {
                if (tarificationFlag == 20) {
                    type_dossier.setBackgroundResource(R.drawable.btn_transfert_blanc);
                } else if (tarificationFlag != 1) {
                    type_dossier.setBackgroundResource(R.drawable.ic_imprimer_dialog);
                }
            }

            // Button layout. Flag 20 shows chat, load, print, scan and email and hides refine,
            // save and intervention. Flags 5 and 6 depend on the user's function id and on whether
            // the validator equals the owner. Every other flag hides chat, scan and refine and
            // shows email, save and print. In that last case load follows the static delegation
            // flag and intervention appears only when the function id is not 3.
            if (tarificationFlag == 20) {
                btnAffiner.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnDemandeIntervention.setVisibility(View.GONE);
                btnChat.setVisibility(View.VISIBLE);
                btnCharger.setVisibility(View.VISIBLE);
                btnImprimer.setVisibility(View.VISIBLE);
                btnScan.setVisibility(View.VISIBLE);
                btnEnvoyer.setVisibility(View.VISIBLE);

            } else if (tarificationFlag == 5 || tarificationFlag == 6) {
                // Scan, load and save start hidden here. The user-level branch below may show some
                // of them again.
                btnScan.setVisibility(View.GONE);
                btnCharger.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnChat.setVisibility(View.VISIBLE);
                if (user_level != 3) {
                    btnAffiner.setVisibility(View.GONE);
                    btnCharger.setVisibility(View.VISIBLE);
                    // For users whose function id is not 3, matching ids show save, print, email
                    // and intervention, and differing ids hide them. Users with function id 3 get
                    // the reverse for save, print and refine.
                    if (!proprietaire_simulation.equals(proprietaire_cloture)) {
                        btnSave.setVisibility(View.GONE);
                        btnImprimer.setVisibility(View.GONE);
                        btnEnvoyer.setVisibility(View.GONE);
                        btnDemandeIntervention.setVisibility(View.GONE);
                    } else {
                        btnSave.setVisibility(View.VISIBLE);
                        btnImprimer.setVisibility(View.VISIBLE);
                        btnEnvoyer.setVisibility(View.VISIBLE);
                        btnDemandeIntervention.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnEnvoyer.setVisibility(View.GONE);
                    btnDemandeIntervention.setVisibility(View.GONE);
                    if (!proprietaire_simulation.equals(proprietaire_cloture)) {
                        btnSave.setVisibility(View.VISIBLE);
                        btnImprimer.setVisibility(View.VISIBLE);
                        btnAffiner.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setVisibility(View.GONE);
                        btnImprimer.setVisibility(View.GONE);
                        btnAffiner.setVisibility(View.GONE);
                    }
                }

            } else {
                btnChat.setVisibility(View.GONE);
                btnScan.setVisibility(View.GONE);
                btnAffiner.setVisibility(View.GONE);
                btnDemandeIntervention.setVisibility(View.GONE);
                if (user_level != 3) {
                    btnDemandeIntervention.setVisibility(View.VISIBLE);

                }
                if (MonPortfeuilleDistantActivity.isDelegation) {
                    btnCharger.setVisibility(View.GONE);
                } else {
                    btnCharger.setVisibility(View.VISIBLE);
                }

                btnEnvoyer.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                btnImprimer.setVisibility(View.VISIBLE);
            }

        } else {
            // No row for this id, so the screen returns to the same empty state set in
            // onCreateView.
            info.setText("");
            mTvTypeFinancement.setText("");
            mLlbtn.setVisibility(View.GONE);
            table_statut.setVisibility(View.GONE);
            simulation_id.setVisibility(View.GONE);
            table_assurances.setVisibility(View.GONE);
        }
    }


    /**
     * Adds one white row to the status table with three black-text cells for process_created_at,
     * process_marking and process_statut, read from the cursor's current position. The caller must
     * position the cursor first. Market id 1 gives the CGI cell shape, and any other value gives
     * the SGB one.
     */
    private void createTableRow(Context context, Cursor processCursor, TableRow mTableRowProcessElement) {
        TableRow.LayoutParams tableRowParamsElement =
                new TableRow.LayoutParams
                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        mTableRowProcessElement.setLayoutParams(tableRowParamsElement);
        mTableRowProcessElement.setBackgroundColor(Color.parseColor("#FFFFFF"));

        TextView tvDateElement = new TextView(context);
        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tvDateElement.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tvDateElement.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tvDateElement.setGravity(Gravity.CENTER);
        tvDateElement.setPadding(5, 5, 5, 5);
        tvDateElement.setTextColor(Color.parseColor("#000000"));
        tvDateElement.setTextSize(15);
        // Column values are shown as stored, without formatting.
        tvDateElement.setText(processCursor.getString(processCursor.getColumnIndexOrThrow("process_created_at")));
        mTableRowProcessElement.addView(tvDateElement, 0);

        TextView tvInfoElement = new TextView(context);
        tvInfoElement.setTextColor(Color.parseColor("#000000"));

        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tvInfoElement.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tvInfoElement.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tvInfoElement.setGravity(Gravity.CENTER);
        tvInfoElement.setTextSize(15);
        tvInfoElement.setPadding(5, 5, 5, 5);
        tvInfoElement.setText(processCursor.getString(processCursor.getColumnIndexOrThrow("process_marking")));
        mTableRowProcessElement.addView(tvInfoElement, 1);

        TextView tvStatutElement = new TextView(context);
        tvStatutElement.setTextColor(Color.parseColor("#000000"));

        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tvStatutElement.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tvStatutElement.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tvStatutElement.setGravity(Gravity.CENTER);
        tvStatutElement.setTextSize(15);
        tvStatutElement.setPadding(5, 5, 5, 5);
        tvStatutElement.setText(processCursor.getString(processCursor.getColumnIndexOrThrow("process_statut")));
        mTableRowProcessElement.addView(tvStatutElement, 2);

        table_statut.addView(mTableRowProcessElement);
    }

    /**
     * Adds one data row to the insurance table. The cursor is compared by reference with the
     * cursor and curPalier fields to choose its content, so callers must pass one of those exact
     * objects.
     */
    private void createTableRowAssuranes(Context context, Cursor assurances, TableRow mTableRow1) {

        TableRow.LayoutParams tableRowParams1 =
                new TableRow.LayoutParams
                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        mTableRow1.setLayoutParams(tableRowParams1);
        mTableRow1.setBackgroundColor(Color.parseColor("#FFFFFF"));

        TextView tv_duree = new TextView(context);
        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tv_duree.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tv_duree.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tv_duree.setPadding(5, 5, 5, 5);
        tv_duree.setTextColor(Color.parseColor("#000000"));
        tv_duree.setTextSize(15);

        tv_duree.setGravity(Gravity.CENTER);
        // The simulation cursor gives the total-cost label. A tier gives its duration followed by
        // loyer(s) for financing types other than 1 and échéance(s) for type 1, singular only when
        // the duration text is exactly "1". For example, "12" for type 2 gives "12 X loyers".
        if (assurances == cursor) {
            tv_duree.setText(R.string.cout_total_);
        } else if (assurances == curPalier) {
            if (((MonPortfeuilleDistantActivity) getActivity()).mTypeFinacement != 1) {
                if (assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")).equals("1"))
                    tv_duree.setText(assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")) + " X loyer");
                else
                    tv_duree.setText(assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")) + " X loyers");
            } else {
                if (assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")).equals("1"))
                    tv_duree.setText(assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")) + " X échéance");
                else
                    tv_duree.setText(assurances.getString(assurances.getColumnIndexOrThrow("simulation_mensualite_duree")) + " X échéances");
            }
        }
        mTableRow1.addView(tv_duree, 0);

        TextView tv_hors_assurances = new TextView(context);
        tv_hors_assurances.setTextColor(Color.parseColor("#000000"));

        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tv_hors_assurances.setTextSize(15);
        tv_hors_assurances.setPadding(5, 5, 5, 5);
        tv_hors_assurances.setGravity(Gravity.CENTER);
        // Without-insurance amount: the global cost for the total row, or the tier amount for a
        // tier row. Both are parsed as doubles, so a non-numeric value throws here.
        if (assurances == cursor) {

            String val = assurances.getString(assurances.getColumnIndexOrThrow("simulation_cout_global_sans_assurance"));
            double dbVal = Double.parseDouble(val);
            tv_hors_assurances.setText(ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro));

        } else if (assurances == curPalier) {
            String val = curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_montant_sans_assurance"));
            double dbVal = Double.parseDouble(val);
            tv_hors_assurances.setText(ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro));
        }
        mTableRow1.addView(tv_hors_assurances, 1);

        TextView tv_avec_assurance = new TextView(context);
        tv_avec_assurance.setTextColor(Color.parseColor("#000000"));
        if (((MonPortfeuilleDistantActivity) getActivity()).mMarcheID == 1) {
            tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_cgi);
        } else {
            tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_sgb);
        }
        tv_avec_assurance.setTextSize(15);
        tv_avec_assurance.setPadding(5, 5, 5, 5);
        tv_avec_assurance.setGravity(Gravity.CENTER);
        // The total row falls back to "0.0 €" when the global cost with insurance is missing or
        // unparsable, while tier rows parse simulation_mensualite_montant directly.
        if (assurances == cursor) {
            String avec_assurance = "0.0 " + getString(R.string.euro);
            try {
                String val = assurances.getString(assurances.getColumnIndexOrThrow("simulation_cout_global"));
                double dbVal = Double.parseDouble(val);
                avec_assurance = ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_avec_assurance.setText(avec_assurance);
        } else if (assurances == curPalier) {
            String val = curPalier.getString(curPalier.getColumnIndexOrThrow("simulation_mensualite_montant"));
            double dbVal = Double.parseDouble(val);
            tv_avec_assurance.setText(ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro));
        }

        mTableRow1.addView(tv_avec_assurance, 2);


        table_assurances.addView(mTableRow1);
    }

    /**
     * Rebuilds the same screen from an in-memory DemandeIntervention instead of the database.
     * Market and financing type are written on a ClientSimulationActivity host. This path never
     * touches the cursor fields, and it keeps mySimulation for onClick.
     */
    public void reloadData(Context context, DemandeIntervention mSimulation) {
        // The demat button stays hidden on this path, since nothing later in this overload makes
        // it visible.
        dematClientButton.setVisibility(View.GONE);
        // Delete removes the local database row of idSimulation, which this overload never sets.
        btnSupprimer.setVisibility(View.GONE);
        if (mSimulation != null) {
            mySimulation = mSimulation;
            table_statut.setVisibility(View.INVISIBLE);
            // The name comes from the first entry of the client list, so that list must hold at
            // least one element.
            String nom = getString(R.string.nom_prenom) + " " + mSimulation.getTblSimulationInfoClients().get(0).getSimulationInfoClientNom()
                    + " " + mSimulation.getTblSimulationInfoClients().get(0).getSimulationInfoClientPrenom();
            String marque = mSimulation.getTblSimulationInfoVeh().getSimulationInfoVehMarque();

            if (marque.length() == 0)
                marque = getString(R.string.non_mentionnee);

            marque = " Marque : " + marque;

            String modele = mSimulation.getTblSimulationInfoVeh().getSimulationInfoVehModele();

            if (modele.length() == 0)
                modele = getString(R.string.non_mentionne);

            String MO = getString(R.string.modele) + modele;

            String moteur = mSimulation.getTblSimulationInfoVeh().getSimulationInfoVehMoteur();
            String puissance = mSimulation.getTblSimulationInfoVeh().getSimulationInfoVehPuissance();
            String strMoteur = "", strPuissance = "";
            // The financing type comes from text and must be numeric. Type 7 adds the engine and
            // power lines under the same empty and "null" rules as the database path.
            int typeFincement = Integer.parseInt(mSimulation.getTypeFinancementId());

            if (typeFincement == 7) {
                strMoteur = (moteur == null || moteur.length() == 0 || moteur.equals("null")) ? "" : "Moteur : " + moteur + "\n";
                strPuissance = (puissance == null || puissance.length() == 0 || puissance.equals("null")) ? "" : "Puissance : " + puissance + "\n";
            }

            String date = " Date : " + mSimulation.getCreatedAt();

            Double Prix_Vente = Double.parseDouble(mSimulation.getSimulationPrixVente());
            String prixVente = " Prix d'achat : " + ToolKit.formatNumberTo3(Prix_Vente);


            // Same share formula as the database path: Apport * 100 / Prix_Vente, shown after the
            // euro amount.
            Double Apport = Double.parseDouble(mSimulation.getSimulationApport());
            String apport = " Apport : " + ToolKit.formatNumberTo3(Apport) + " "
                    + getString(R.string.euro) + " soit " + ToolKit.formatNumberTo3(Apport * 100 / Prix_Vente) + " %";

            Double Depot_garantie = Double.parseDouble(mSimulation.getSimulationDepotGarantie());

            String dure = getString(R.string.duree_) + mSimulation.getSimulationDuree();
            String perio = mSimulation.getSimulationBaremePeriodicite();
            // The flag comes from the action id text, and the button layout at the end keys on it.
            tarificationFlag = Integer.parseInt(mSimulation.getSimulationActionId());

            // With flag 20 and at least one process entry, the status table is built inline in
            // list order, using the same Date, Etape and Statut header. Flag 20 with an empty list
            // leaves the table INVISIBLE rather than GONE.
            if (tarificationFlag == 20) {

                ArrayList<TblSimulationInfoProcesss> mTblSimulationInfoProcessses = mSimulation.getTblSimulationInfoProcessses();

                if (mTblSimulationInfoProcessses != null && mTblSimulationInfoProcessses.size() > 0) {
                    table_statut.removeAllViews();
                    table_statut.setVisibility(View.VISIBLE);
                    table_assurances.setVisibility(View.VISIBLE);
                    TableRow mTableRowProcess = new TableRow(context);
                    TableRow.LayoutParams tableRowParamsProcess =
                            new TableRow.LayoutParams
                                    (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    mTableRowProcess.setLayoutParams(tableRowParamsProcess);

                    TextView tvDate = new TextView(context);
                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tvDate.setBackgroundResource(R.drawable.cellule_boder_bg);
                    } else {
                        tvDate.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                    }
                    tvDate.setPadding(5, 5, 5, 5);
                    tvDate.setTextColor(Color.parseColor("#ffffff"));
                    tvDate.setTextSize(15);
                    tvDate.setText("Date");
                    mTableRowProcess.addView(tvDate, 0);

                    TextView tvInfo = new TextView(context);
                    tvInfo.setTextColor(Color.parseColor("#ffffff"));

                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tvInfo.setBackgroundResource(R.drawable.cellule_boder_bg);
                    } else {
                        tvInfo.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                    }
                    tvInfo.setTextSize(15);
                    tvInfo.setPadding(5, 5, 5, 5);
                    tvInfo.setText("Etape");
                    mTableRowProcess.addView(tvInfo, 1);

                    TextView tvStatut = new TextView(context);
                    tvStatut.setTextColor(Color.parseColor("#ffffff"));

                    tvStatut.setTextSize(15);
                    tvStatut.setPadding(5, 5, 5, 5);
                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tvStatut.setBackgroundResource(R.drawable.cellule_boder_bg);
                    } else {
                        tvStatut.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                    }

                    tvStatut.setText("Statut");
                    mTableRowProcess.addView(tvStatut, 2);

                    table_statut.addView(mTableRowProcess);

                    // Each process entry becomes a white row with its creation date, marking and
                    // status. The cell shape depends on whether the market id is 1.
                    for (TblSimulationInfoProcesss mTblSimulationInfoProcesss : mTblSimulationInfoProcessses) {
                        TableRow mTableRowProcessElement = new TableRow(context);
                        TableRow.LayoutParams tableRowParamsElement =
                                new TableRow.LayoutParams
                                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                        mTableRowProcessElement.setLayoutParams(tableRowParamsElement);
                        mTableRowProcessElement.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        TextView tvDateElement = new TextView(context);
                        if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                            tvDateElement.setBackgroundResource(R.drawable.cell_shape_cgi);
                        } else {
                            tvDateElement.setBackgroundResource(R.drawable.cell_shape_sgb);
                        }
                        tvDateElement.setPadding(5, 5, 5, 5);
                        tvDateElement.setTextColor(Color.parseColor("#000000"));
                        tvDateElement.setTextSize(15);
                        tvDateElement.setText(mTblSimulationInfoProcesss.getCreatedAt());
                        mTableRowProcessElement.addView(tvDateElement, 0);

                        TextView tvInfoElement = new TextView(context);
                        tvInfoElement.setTextColor(Color.parseColor("#000000"));
                        if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                            tvInfoElement.setBackgroundResource(R.drawable.cell_shape_cgi);
                        } else {
                            tvInfoElement.setBackgroundResource(R.drawable.cell_shape_sgb);
                        }
                        tvInfoElement.setTextSize(15);
                        tvInfoElement.setPadding(5, 5, 5, 5);
                        tvInfoElement.setText(mTblSimulationInfoProcesss.getMarking());
                        mTableRowProcessElement.addView(tvInfoElement, 1);

                        TextView tvStatutElement = new TextView(context);
                        tvStatutElement.setTextColor(Color.parseColor("#000000"));

                        if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                            tvStatutElement.setBackgroundResource(R.drawable.cell_shape_cgi);
                        } else {
                            tvStatutElement.setBackgroundResource(R.drawable.cell_shape_sgb);
                        }
                        tvStatutElement.setTextSize(15);
                        tvStatutElement.setPadding(5, 5, 5, 5);
                        tvStatutElement.setText(mTblSimulationInfoProcesss.getStatut());
                        mTableRowProcessElement.addView(tvStatutElement, 2);

                        table_statut.addView(mTableRowProcessElement);
                    }
                }

            } else {
                table_statut.setVisibility(View.GONE);
            }

            ((ClientSimulationActivity) getActivity()).mMarcheID = Integer.parseInt(mSimulation.getSimulationMarche());
            if (((ClientSimulationActivity) getActivity()).mMarcheID == 2) {
                info.setTextColor(Color.parseColor("#cd7213"));
                getActivity().setTheme(R.style.SGBAppTheme);
            } else {
                info.setTextColor(Color.parseColor("#b05219"));
                getActivity().setTheme(R.style.CGIAppTheme);
            }

            // The period text is parsed directly, without the "null" check of the database path.
            // The numeric mapping is the same: 1 gives years, 2 semesters, 4 quarters, and 12 or
            // any other value months.
            String periodicite = null;
            int periode = Integer.parseInt(perio);
            switch (periode) {
                case 1:
                    periodicite = getString(R.string.annees);
                    break;
                case 2:
                    periodicite = "semestre(s)";
                    break;
                case 4:
                    periodicite = "trimestre(s)";
                    break;
                case 12:
                    periodicite = "mois";
                    break;
                default:
                    periodicite = "mois";
                    break;
            }

            SharedPreferences preferences = this.getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
            String authUserResponseStr = preferences.getString("auth_response", null);
            AuthUserResponse authResponse = new AuthUserResponse(authUserResponseStr);

            // Same source and same rule as the database path: a function id other than 3 shows the
            // intervention button before the final layout step.
            int user_level = authResponse.getUser().getFonctionId();

            if (user_level != 3) {
                btnDemandeIntervention.setVisibility(View.VISIBLE);
            }

            ((ClientSimulationActivity) getActivity()).mTypeFinacement =
                    Integer.parseInt(mSimulation.getTypeFinancementId());

            double premierLoyer;
            String mPremierLoyerStr = "";
            String mensualites = getString(R.string.mensualites);
            // Same first-rent rule as the database path. For example, 4000 apport minus 1000
            // deposit gives 3000 for types 2, 3 and 7, and tier labels become Loyers.
            if(((ClientSimulationActivity) getActivity()).mTypeFinacement == 7
                    || ((ClientSimulationActivity) getActivity()).mTypeFinacement == 2
                    || ((ClientSimulationActivity) getActivity()).mTypeFinacement == 3){

                premierLoyer = Apport - Depot_garantie;

                if (((ClientSimulationActivity) getActivity()).mTypeFinacement == 7) {
                    if (premierLoyer > 0)
                        mPremierLoyerStr = "1er loyer hors assurances : " + ToolKit.formatNumberTo3(premierLoyer) + " " + getString(R.string.euro);
                } else {
                    if (premierLoyer >= 0)
                        mPremierLoyerStr = "1er loyer hors assurances : " + ToolKit.formatNumberTo3(premierLoyer) + " " + getString(R.string.euro);
                }
                mensualites = "Loyers";
            }

            String nbrePalier;
            // When the tier list is present, the table is rebuilt with the header, one row per
            // tier, then a total row. A null list skips the table and leaves its previous
            // visibility.
            if (mSimulation.getTblSimulationMensualites() != null) {
                table_assurances.removeAllViews();
                table_assurances.setVisibility(View.VISIBLE);
                TableRow mTableRow = new TableRow(context);
                TableRow.LayoutParams tableRowParams =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                mTableRow.setLayoutParams(tableRowParams);

                TextView duree_assurance = new TextView(context);
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    duree_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
                } else {
                    duree_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                }

                duree_assurance.setPadding(5, 5, 5, 5);
                duree_assurance.setTextColor(Color.parseColor("#ffffff"));
                duree_assurance.setTextSize(15);
                duree_assurance.setText("Durée");
                duree_assurance.setGravity(Gravity.CENTER);
                mTableRow.addView(duree_assurance, 0);

                TextView hors_assurance = new TextView(context);
                hors_assurance.setTextColor(Color.parseColor("#ffffff"));

                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    hors_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
                } else {
                    hors_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                }
                hors_assurance.setTextSize(15);
                hors_assurance.setPadding(5, 5, 5, 5);
                hors_assurance.setText("Montant hors assurance ");
                hors_assurance.setGravity(Gravity.CENTER);
                mTableRow.addView(hors_assurance, 1);

                TextView avec_assurance = new TextView(context);
                avec_assurance.setTextColor(Color.parseColor("#ffffff"));
                avec_assurance.setTextSize(15);
                avec_assurance.setPadding(5, 5, 5, 5);
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    avec_assurance.setBackgroundResource(R.drawable.cellule_boder_bg);
                } else {
                    avec_assurance.setBackgroundResource(R.drawable.cellule_boder_bg_sgb);
                }

                avec_assurance.setGravity(Gravity.CENTER);
                avec_assurance.setText("Montant avec assurance");
                mTableRow.addView(avec_assurance, 2);

                table_assurances.addView(mTableRow);

                // Tier rows reuse the loyer/échéance wording and the singular rule of
                // createTableRowAssuranes, reading the duration and both amounts from each list
                // element.
                for (int i = 0; i < mSimulation.getTblSimulationMensualites().size(); i++) {
                    TableRow mTableRow1 = new TableRow(context);
                    TableRow.LayoutParams tableRowParams1 =
                            new TableRow.LayoutParams
                                    (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    mTableRow1.setLayoutParams(tableRowParams1);

                    TextView tv_duree = new TextView(context);
                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tv_duree.setBackgroundResource(R.drawable.cell_shape_cgi);
                    } else {
                        tv_duree.setBackgroundResource(R.drawable.cell_shape_sgb);
                    }

                    tv_duree.setPadding(5, 5, 5, 5);
                    tv_duree.setTextColor(Color.parseColor("#000000"));
                    tv_duree.setTextSize(15);

                    if (((ClientSimulationActivity) getActivity()).mTypeFinacement != 1) {
                        if (mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree().equals("1"))
                            tv_duree.setText(mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree() + " X loyer");
                        else
                            tv_duree.setText(mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree() + " X loyers");
                    } else {
                        if (mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree().equals("1"))
                            tv_duree.setText(mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree() + " X échéance");
                        else
                            tv_duree.setText(mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree() + " X échéances");
                    }

                    tv_duree.setGravity(Gravity.CENTER);
                    mTableRow1.addView(tv_duree, 0);

                    TextView tv_hors_assurances = new TextView(context);
                    tv_hors_assurances.setTextColor(Color.parseColor("#000000"));

                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_cgi);
                    } else {
                        tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_sgb);
                    }

                    tv_hors_assurances.setTextSize(15);
                    tv_hors_assurances.setPadding(5, 5, 5, 5);

                    String val = mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteMontantSansAssurance();
                    double dbVal = Double.parseDouble(val);
                    tv_hors_assurances.setText(ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro));

                    tv_hors_assurances.setGravity(Gravity.CENTER);
                    mTableRow1.addView(tv_hors_assurances, 1);

                    TextView tv_avec_assurance = new TextView(context);
                    tv_avec_assurance.setTextColor(Color.parseColor("#000000"));

                    if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                        tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_cgi);
                    } else {
                        tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_sgb);
                    }

                    tv_avec_assurance.setTextSize(15);
                    tv_avec_assurance.setPadding(5, 5, 5, 5);

                    String val1 = mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteMontant();
                    double dbVal1 = Double.parseDouble(val1);
                    tv_avec_assurance.setText(ToolKit.formatNumberTo3(dbVal1) + " " + getString(R.string.euro));

                    tv_avec_assurance.setGravity(Gravity.CENTER);
                    mTableRow1.addView(tv_avec_assurance, 2);

                    table_assurances.addView(mTableRow1);
                }

                table_assurances.setVisibility(View.VISIBLE);
                // Total row, with the cout_total text as label and the global cost without
                // insurance parsed directly.
                TableRow mTableRow1 = new TableRow(context);
                TableRow.LayoutParams tableRowParams1 =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                mTableRow1.setLayoutParams(tableRowParams1);

                TextView tv_duree = new TextView(context);
                tv_duree.setGravity(Gravity.CENTER);
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    tv_duree.setBackgroundResource(R.drawable.cell_shape_cgi);
                } else {
                    tv_duree.setBackgroundResource(R.drawable.cell_shape_sgb);
                }
                tv_duree.setPadding(5, 5, 5, 5);
                tv_duree.setTextColor(Color.parseColor("#000000"));
                tv_duree.setTextSize(15);
                tv_duree.setText(getString(R.string.cout_total));
                mTableRow1.addView(tv_duree, 0);

                TextView tv_hors_assurances = new TextView(context);
                tv_hors_assurances.setGravity(Gravity.CENTER);
                tv_hors_assurances.setTextColor(Color.parseColor("#000000"));
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_cgi);
                } else {
                    tv_hors_assurances.setBackgroundResource(R.drawable.cell_shape_sgb);
                }
                tv_hors_assurances.setTextSize(15);
                tv_hors_assurances.setPadding(5, 5, 5, 5);

                String val = mSimulation.getSimulationCoutGlobalSansAssurance();
                double dbVal = Double.parseDouble(val);
                tv_hors_assurances.setText(ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro));

                mTableRow1.addView(tv_hors_assurances, 1);

                TextView tv_avec_assurance = new TextView(context);
                tv_avec_assurance.setTextColor(Color.parseColor("#000000"));
                if (((ClientSimulationActivity) getActivity()).mMarcheID == 1) {
                    tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_cgi);
                } else {
                    tv_avec_assurance.setBackgroundResource(R.drawable.cell_shape_sgb);
                }
                tv_avec_assurance.setTextSize(15);
                tv_avec_assurance.setPadding(5, 5, 5, 5);
                tv_avec_assurance.setGravity(Gravity.CENTER);
                // As on the database path, a missing or unparsable global cost with insurance
                // shows "0.0 €" instead of failing.
                String montant_avec_assurance = "0.0 " + getString(R.string.euro);
                try {
                    String val1 = mSimulation.getSimulationCoutGlobal();
                    double dbVal1 = Double.parseDouble(val1);
                    montant_avec_assurance = ToolKit.formatNumberTo3(dbVal1) + " " + getString(R.string.euro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_avec_assurance.setText(montant_avec_assurance);
                mTableRow1.addView(tv_avec_assurance, 2);
                table_assurances.addView(mTableRow1);

                if (mSimulation.getTblSimulationMensualites().size() > 1)
                    nbrePalier = "\n" + getString(R.string.simulation_a_paliers);
                else
                    nbrePalier = "\n";
                if (mPremierLoyerStr.length() > 0 && mSimulation.getTblSimulationMensualites().size() < 2)
                    nbrePalier = nbrePalier + mPremierLoyerStr + "\n ";

                if (mSimulation.getTblSimulationMensualites() != null) {
                    nbrePalier = "";
                    // Builds the tier text with the same three cases as the database path. For
                    // example, two tiers for type 2 give "1er loyer hors assurances : …" for the
                    // first and "<duration> x Loyers hors assurances : …" for the second.
                    for (int i = 0; i < mSimulation.getTblSimulationMensualites().size(); i++) {
                        if (i == 0 && ((ClientSimulationActivity) getActivity()).mTypeFinacement != 1
                                && mSimulation.getTblSimulationMensualites().size() > 1) {

                            String valPalier = mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteMontantSansAssurance();
                            double dbValPalier = Double.parseDouble(valPalier);

                            nbrePalier = nbrePalier + "1er loyer hors assurances : " + ToolKit.formatNumberTo3(dbValPalier) + " " + getString(R.string.euro) + " \n";

                        } else if (i == 0 && ((ClientSimulationActivity) getActivity()).mTypeFinacement != 1
                                && ((ClientSimulationActivity) getActivity()).mTypeFinacement != 7
                                && mSimulation.getTblSimulationMensualites().size() < 2) {

                            String valPalier = mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteMontantSansAssurance();
                            double dbValPalier = Double.parseDouble(valPalier);

                            int dureePalier = Integer.parseInt(mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree());

                            nbrePalier = nbrePalier + (dureePalier - 1) + " x " + mensualites + " hors assurances : " + ToolKit.formatNumberTo3(dbValPalier) + " " + getString(R.string.euro) + " \n";

                        } else {
                            String valPalier = mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteMontantSansAssurance();
                            double dbValPalier = Double.parseDouble(valPalier);
                            nbrePalier = nbrePalier + mSimulation.getTblSimulationMensualites().get(i).getSimulationMensualiteDuree() + " x "
                                    + mensualites + " hors assurances : " + ToolKit.formatNumberTo3(dbValPalier) + " " + getString(R.string.euro) + " \n";

                        }
                    }
                } else {
                    nbrePalier = "";
                }
            } else {
                nbrePalier = "";
            }

            String mMonAssurance = "";
            try {
                String val = mSimulation.getSimulationCoutGlobalSansAssurance();
                double dbVal = Double.parseDouble(val);
                mMonAssurance = nbrePalier + getString(R.string.cout_total_hors_assurances) + ToolKit.formatNumberTo3(dbVal) + " " + getString(R.string.euro);
            } catch (Exception e) {
            }

            String mDeveloppeurText;
            // A non-null owner id gives "tarifer_pour" followed by the owner's last name, then
            // first name. Otherwise the owner's "first last" name is compared with the logged-in
            // user, and the line is shown only when they differ.
            if (mSimulation.getSimulationUserIdProprietaire() != null) {
                mDeveloppeurText = getString(R.string.tarifer_pour) + " " + mSimulation.getSimulationUserNomProprietaire() + " " + mSimulation.getSimulationUserPrenomProprietaire();
            } else {
                String proprietaire_simulation_nom = mSimulation.getSimulationUserNomProprietaire();
                String proprietaire_simulation_prenom = mSimulation.getSimulationUserPrenomProprietaire();

                String login_proprietaire = authResponse.getUser().getUserPrenom() + " " + authResponse.getUser().getUserNom();
                String proprietaire_simulation = proprietaire_simulation_prenom + " " + proprietaire_simulation_nom;
                if (!login_proprietaire.equals(proprietaire_simulation)) {
                    mDeveloppeurText = getString(R.string.tarifer_pour) + " " + proprietaire_simulation;
                } else {
                    mDeveloppeurText = "";
                }
            }
            // Same summary layout as the database path. This path also enlarges the text to 20.
            info.setText(getString(R.string.simulation_id) + " " + mSimulation.getSimulationId() + "\n"
                    + nom + "\n" + marque + "\n" + MO + "\n" + strMoteur + strPuissance + date + "\n\n" + prixVente + " " + getString(R.string.euro) + " \n" +
                    apport + " \n" + dure + " " + periodicite + "\n\n" + mDeveloppeurText);
            info.setTextSize(20f);

            String type_financement = getString(R.string.credit);
            // Same label mapping as the database path, read from the client host's financing type.
            switch (((ClientSimulationActivity) getActivity()).mTypeFinacement) {

                case 2:
                    type_financement = "LOA";
                    break;
                case 3:
                    type_financement = "Locassurance";
                    break;
                case 7:
                    type_financement = "LOA Ballon";
                    break;
                case 8:
                    type_financement = getString(R.string.credit_assurance);
                    break;
            }

            mTvTypeFinancement.setText(getString(R.string.produit_financier) + " " + type_financement);
            mTvTypeFinancement.setTextSize(20f);
            mLlbtn.setVisibility(View.VISIBLE);
            // Validator and owner ids for the flag 5 and 6 button rules. The validator must be
            // non-null there, because equals is called on it.
            String proprietaire_simulation = mSimulation.getSimulationUserIdValideur();
            String proprietaire_cloture = mSimulation.getSimulationUserIdProprietaire();

            // Same icon choice as the database path: intervention for flags 5 and 6, transfer for
            // 20, mail for 1, print otherwise.
            if (tarificationFlag == 5 || tarificationFlag == 6) {
                type_dossier.setBackgroundResource(R.drawable.ic_demandes_dintervention);
            } else {
                if (tarificationFlag == 20) {
                    type_dossier.setBackgroundResource(R.drawable.btn_transfert_blanc);
                } else {
                    if (tarificationFlag == 1) {
                        type_dossier.setBackgroundResource(R.drawable.ic_mail_dialog);
                    } else {
                        type_dossier.setBackgroundResource(R.drawable.ic_imprimer_dialog);
                    }
                }
            }

            // Same button layout as the database path, with the owner comparison taken from the
            // simulation object's user ids.
            if (tarificationFlag == 20) {
                btnAffiner.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnDemandeIntervention.setVisibility(View.GONE);
                btnChat.setVisibility(View.VISIBLE);
                btnCharger.setVisibility(View.VISIBLE);
                btnImprimer.setVisibility(View.VISIBLE);
                btnScan.setVisibility(View.VISIBLE);
                btnEnvoyer.setVisibility(View.VISIBLE);

            } else if (tarificationFlag == 5 || tarificationFlag == 6) {

                btnScan.setVisibility(View.GONE);
                btnCharger.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnChat.setVisibility(View.VISIBLE);
                if (user_level != 3) {
                    btnAffiner.setVisibility(View.GONE);
                    btnCharger.setVisibility(View.VISIBLE);
                    if (!proprietaire_simulation.equals(proprietaire_cloture)) {
                        btnSave.setVisibility(View.GONE);
                        btnImprimer.setVisibility(View.GONE);
                        btnEnvoyer.setVisibility(View.GONE);
                        btnDemandeIntervention.setVisibility(View.GONE);
                    } else {
                        btnSave.setVisibility(View.VISIBLE);
                        btnImprimer.setVisibility(View.VISIBLE);
                        btnEnvoyer.setVisibility(View.VISIBLE);
                        btnDemandeIntervention.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnEnvoyer.setVisibility(View.GONE);
                    btnDemandeIntervention.setVisibility(View.GONE);
                    if (!proprietaire_simulation.equals(proprietaire_cloture)) {
                        btnSave.setVisibility(View.VISIBLE);
                        btnImprimer.setVisibility(View.VISIBLE);
                        btnAffiner.setVisibility(View.VISIBLE);
                    } else {
                        btnSave.setVisibility(View.GONE);
                        btnImprimer.setVisibility(View.GONE);
                        btnAffiner.setVisibility(View.GONE);
                    }
                }
            } else {
                btnChat.setVisibility(View.GONE);
                btnScan.setVisibility(View.GONE);
                btnAffiner.setVisibility(View.GONE);
                btnDemandeIntervention.setVisibility(View.GONE);
                if (user_level != 3) {
                    btnDemandeIntervention.setVisibility(View.VISIBLE);

                }
                if (MonPortfeuilleDistantActivity.isDelegation) {
                    btnCharger.setVisibility(View.GONE);
                } else {
                    btnCharger.setVisibility(View.VISIBLE);
                }
                btnEnvoyer.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                btnImprimer.setVisibility(View.VISIBLE);
            }
        } else {
            info.setText("");
            mTvTypeFinancement.setText("");
            mLlbtn.setVisibility(View.GONE);
            table_statut.setVisibility(View.GONE);
            simulation_id.setVisibility(View.GONE);
            table_assurances.setVisibility(View.GONE);
        }
    }


    /**
     * Runs after the delete confirmation. It removes the local row for idSimulation and asks the
     * portfolio host to reload its list, so it relies on a prior database reload and a
     * MonPortfeuilleDistantActivity host.
     */
    @Override
    public void onButtonOkAlertClicked(String requestIdStr) {
        mdbhAdapter.deleteSimulation(idSimulation);
        ((MonPortfeuilleDistantActivity) getActivity()).reloadList(true, 0);
    }

    /**
     * Cancelling the delete confirmation changes neither the data nor the screen.
     */
    @Override
    public void onButtonCancelAlertClicked(String requestIdStr) {

    }

}
