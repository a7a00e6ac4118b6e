/*
 * Shows a server-side portfolio of simulation requests in a list fragment next to a detail
 * fragment, with filter buttons for sector, creator, concession, typology and start date that feed
 * every request. Each network action is an ApiTaskRequest tagged with a numeric id.
 * onRunApiRequest makes the call and writes results into the local database. onStopApiRequest then
 * updates the in-memory list and the fragments, switching on that same id. A full reload (2000)
 * replaces both the database rows and the list, while a next-page request (2700) appends 100 more.
 * Filter dialogs call back into this activity, which keeps their choices in the selected* fields
 * read by the next request, and some choices force another filter to a fixed value.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.DeleteSimulationResponse;
import com.android.orca.cgifinance.distant.DemandesInterventionResponse;
import com.android.orca.cgifinance.distant.GetConcessionnaire;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.Concessionnaire;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.DematClientData;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class MonPortfeuilleDistantActivity extends MotherCalculActivity
        implements MyDialogFragment.DialogSecteurListener, MyDialogFragment.DialogTypologyListener,
        MyDialogFragment.DialogConcessionaireListener, MyDialogFragment.DialogCreateurListener,
        MyDialogFragment.DialogDatePickerListener, View.OnFocusChangeListener {

    /**
     * List fragment. Every redraw goes through reloadList, which passes it the search text and a
     * starting row.
     */
    private MonPortfeuilleDistantFragment list;
    /**
     * Detail fragment for idSimulation. It is reloaded by setSimulationID and after a 2800 reply.
     */
    private SimulationFragment simulationDetail;
    public FrameLayout mLayoutDetail;
    /**
     * Static, so it is shared by all instances. It is read from the IS_DELEGATION extra in
     * onCreate and handed to the detail fragment.
     */
    static boolean isDelegation;
    private MySimulationDBAdapter mDbhelper;

    /**
     * Static header button, hidden in onCreate. A click on it still reaches onClick, which clears
     * the search text and reloads.
     */
    public static ImageButton imgSynch;


    /**
     * Starts at -1 and is not read anywhere in this class.
     */
    private int mTypeFinancement = -1;

    public EditText etsearch;
    private ArrayList<Concessionnaire> listOfConcessionaire;

    /**
     * Static market id: 1 by default, 2 when the is_cgi extra is "sgb".
     */
    public static int mMarcheIDPortefeuille;
    /**
     * In-memory portfolio. A 2000 reply replaces it, a 2700 reply appends to it, and
     * getSimulationFromID searches it.
     */
    private ArrayList<DemandeIntervention> simulations;
    /**
     * 1-based page counter. The server offset sent is this value minus one, and every full reload
     * from onResume, the Done key or the search button resets it to 1 first.
     */
    int portfeuilleWSOffset = 1;

    // Filters boxes
    private String[] listSecteur, listCreateur, listTypology;
    private Button secteurButton, createurButton, concessionnaireButton, typologyButton, filterPortfeuille,
            dateButton;
    /**
     * Start date filter, sent as dd/MM/yyyy. It defaults to six months before onCreate runs.
     */
    private Date selectedDate;

    // Fonction id of the user
    private int fctId;

    /**
     * Position in listSecteur. It is sent to the server plus one, so position 0 goes out as 1.
     */
    private Integer selectedSecteur = 0;
    /**
     * Position in listCreateur. Position 0 is sent as -1, and any other position is sent as is.
     */
    private Integer selectedCreateur = 0;
    /**
     * Holds a concession id, not a list position. The default -1 matches the "Tous" entry inserted
     * at the head of listOfConcessionaire.
     */
    private Integer selectedConcess = -1;
    /**
     * Position in listTypology, sent to the server plus one.
     */
    private Integer selectedTypology = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portefeuille);

        // Reads the cached login response from preferences. The user's function id taken from it
        // decides which filters are shown and which creator list is used.
        String auth_response = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE)
                .getString("auth_response", null);
        AuthUserResponse authResponse = new AuthUserResponse(auth_response);
        fctId = authResponse.getUser().getFonctionId();

        // Opened here and closed in onDestroy. Both request handlers write to it.
        mDbhelper = new MySimulationDBAdapter(this).open();

        isDelegation = getIntent().getBooleanExtra("IS_DELEGATION", false);

        ((TextView) findViewById(R.id.tv_header)).setText(R.string.mon_portfeuille);

        // The mail, delete and sync buttons are set up with this activity as click listener, then
        // all three are hidden further down.
        ImageButton mail = (ImageButton) findViewById(R.id.header_right_image_button);
        mail.setVisibility(View.VISIBLE);
        mail.setImageResource(R.drawable.btn_mail_gp);
        mail.setOnClickListener(this);

        ImageButton delete_btn = (ImageButton) findViewById(R.id.header_right_image_button_1);
        delete_btn.setVisibility(View.VISIBLE);
        delete_btn.setImageResource(R.drawable.btn_supprimer_mini);

        delete_btn.setOnClickListener(this);

        imgSynch = (ImageButton) findViewById(R.id.header_synch);
        imgSynch.setVisibility(View.VISIBLE);
        imgSynch.setOnClickListener(this);

        // Header buttons are hidden on this screen
        delete_btn.setVisibility(View.GONE);
        imgSynch.setVisibility(View.GONE);
        mail.setVisibility(View.GONE);

        list = new MonPortfeuilleDistantFragment();

        // The vendor creator list is the default. Users with function id 3 get a different list at
        // the next step.
        listSecteur = getResources().getStringArray(R.array.secteur_lists);
        listCreateur = getResources().getStringArray(R.array.createur_lists_vendeur);
        listTypology = getResources().getStringArray(R.array.typology_list);

        // Default date: six months ago
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        selectedDate = cal.getTime();

        // Filters boxes
        secteurButton = (Button) findViewById(R.id.sp_secteur);
        createurButton = (Button) findViewById(R.id.sp_createur);
        typologyButton = (Button) findViewById(R.id.sp_typology);
        concessionnaireButton = (Button) findViewById(R.id.sp_concessionaire);
        filterPortfeuille = (Button) findViewById(R.id.button_reaserch);
        dateButton = (Button) findViewById(R.id.sp_date);

        secteurButton.setOnClickListener(this);
        createurButton.setOnClickListener(this);
        typologyButton.setOnClickListener(this);
        concessionnaireButton.setOnClickListener(this);
        filterPortfeuille.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        // Only users with function id 3 get the second filter row, the full creator list and the
        // concession list.
        if (fctId == 3) {
            // show selected filters box and change the list
            findViewById(R.id.secondDropdownList).setVisibility(View.VISIBLE);
            listCreateur = getResources().getStringArray(R.array.createur_lists);

            // Extracting Concessionary
            String get_concess = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE)
                    .getString("get_concessionaire_list", null);

            // The concession list is parsed from JSON cached in preferences under
            // get_concessionaire_list, not fetched here.
            GetConcessionnaire getConcessionnaire = new GetConcessionnaire(get_concess);

            listOfConcessionaire = getConcessionnaire.mListConcess;

            // Sort concessionary elements
            Collections.sort(listOfConcessionaire, new Concessionnaire());
            // "Tous" is inserted after sorting so it stays at index 0. Its id -1 equals the
            // selectedConcess default, so choosing it restores the unfiltered request.
            listOfConcessionaire.add(0, new Concessionnaire(-1, "Tous"));

            // Default which is set to 0 every time
            secteurButton.setText(listSecteur[selectedSecteur]);
            typologyButton.setText(listTypology[selectedTypology]);
        }

        // The creator button always starts on the "tous" string, whatever list is in use.
        createurButton.setText(getString(R.string.tous));

        dateButton.setText(new SimpleDateFormat("dd/MM/yyyy").format(selectedDate));

        etsearch = (EditText) findViewById(R.id.et_search);
        etsearch.setOnFocusChangeListener(this);
        // The Done key clears focus, which runs onFocusChange, then hides the keyboard and runs a
        // full reload from page 1 with the typed search term.
        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    etsearch.clearFocus();
                    // Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
                    // Reload list
                    portfeuilleWSOffset = 1;
                    launchSynchRequest();

                    return true;
                }
                return false;
            }
        });

        // The first local row gives the detail fragment an id to show before the server replies.
        // With an empty table, idSimulation keeps the value it already had.
        Cursor cursor = mDbhelper.fetchAllSimulation();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            idSimulation = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }

        mLayoutDetail = (FrameLayout) findViewById(R.id.detail);
        simulationDetail = new SimulationFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.detail, simulationDetail);
        Bundle bundle = new Bundle();
        bundle.putLong("id_simulation", idSimulation);
        bundle.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
        bundle.putBoolean("IS_DELEGATION", isDelegation);
        simulationDetail.setArguments(bundle);
        // The field is replaced by the returned fragment, so later reloadData calls go to that
        // instance.
        simulationDetail = commitUnlessRestored(savedInstanceState, fragmentTransaction, R.id.detail, simulationDetail);

        FragmentManager listFragmentManager = getSupportFragmentManager();
        FragmentTransaction listFragmentTransaction = listFragmentManager.beginTransaction();
        listFragmentTransaction.add(R.id.list, list);
        Bundle listBundle = new Bundle();
        listBundle.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
        list.setArguments(listBundle);
        // Same pattern for the list fragment, which receives only the is_cgi extra.
        list = commitUnlessRestored(savedInstanceState, listFragmentTransaction, R.id.list, list);

        // Both market ids are reset to 1 on every create. An "sgb" extra switches the portfolio
        // market to 2 and recolours the header.
        mMarcheIDPortefeuille = 1;
        mMarcheID = 1;
        if (getIntent().getStringExtra("is_cgi").equals("sgb")) {
            mMarcheIDPortefeuille = 2;
            findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#2d3135"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1, so the portfolio is refetched even if
        // the filters did not change.
        portfeuilleWSOffset = 1;
        launchSynchRequest();
        running_activity = this;
    }

    @Override
    public CgiFinanceResponse onRunApiRequest(int requestId, ApiTaskRequest task) {

        SharedPreferences settings = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        CgiFinanceResponse response = null;
        switch (requestId) {
            case 2700: {
                try {
                    // A creator position of 0 means no creator filter, sent as -1.
                    int creator = selectedCreateur.equals(0) ? -1 : selectedCreateur;
                    // The server offset is the page counter minus one, and the page size is fixed
                    // at 100. Page 3 sends offset "2". Sector and typology positions are 0-based,
                    // so they are sent plus one. The concession is sent as its id, -1 by default.
                    // The search term typed in et_search is sent with every page.
                    response = CgiFinanceApi.getInstance(this).getAllPortefeuille(etsearch.getText().toString(),
                            String.valueOf(portfeuilleWSOffset - 1), String.valueOf(100), creator,
                            new SimpleDateFormat("dd/MM/yyyy").format(selectedDate), selectedSecteur + 1,
                            selectedTypology + 1, selectedConcess);
                    // Only a non-empty page is written to the database and updates the sync
                    // timestamp. The in-memory append happens later in onStopApiRequest.
                    if (response != null && response.getJson() != null) {

                        ArrayList<DemandeIntervention> nextSimulations = (ArrayList<DemandeIntervention>) ((DemandesInterventionResponse) response)
                                .getmList();
                        if (!nextSimulations.isEmpty()) {
                            mDbhelper.createAllSimulation(nextSimulations);
                            updateDateLastSynchro();
                        }
                    }
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    response = null;
                }
                break;
            }
            case 2000: {
                try {
                    // Same request parameters as 2700. With the counter reset to 1 beforehand, the
                    // offset sent is "0".
                    int creator = selectedCreateur.equals(0) ? -1 : selectedCreateur;
                    response = CgiFinanceApi.getInstance(this).getAllPortefeuille(etsearch.getText().toString(),
                            String.valueOf(portfeuilleWSOffset - 1), String.valueOf(100), creator,
                            new SimpleDateFormat("dd/MM/yyyy").format(selectedDate), selectedSecteur + 1,
                            selectedTypology + 1, selectedConcess);
                    if (response != null && response.getJson() != null) {
                        // Local rows are deleted only after a usable reply, so a failed reload
                        // keeps the old rows. After a success the table holds just the first page.
                        mDbhelper.deleteAllSimulations();
                        ArrayList<DemandeIntervention> newSimulations = (ArrayList<DemandeIntervention>) ((DemandesInterventionResponse) response)
                                .getmList();
                        mDbhelper.createAllSimulation(newSimulations);
                        updateDateLastSynchro();
                    }
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    response = null;
                }
                break;
            }
            case 1900: {
                // The e-mail sent is read from the JSON_EMAIL preference, not from the argument
                // passed to execute.
                String mail_id = settings.getString("JSON_EMAIL", "");
                try {
                    response = CgiFinanceApi.getInstance(this).deleteSimulationsByID(mail_id);
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2800: {

                try {
                    // Sends the id of the simulation held in mSelectedSimulation. If the call
                    // fails, the response stays null.
                    response = CgiFinanceApi.getInstance(this).dematClient(mSelectedSimulation.getSimulationId());
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                // Any other id is handled by the parent activity.
                response = super.onRunApiRequest(requestId, task);
            }
        }

        return response;
    }

    /**
     * Stores the current time as text under PREF_MIS_A_JOUR_MON_PORTEFEUILLE. Both a successful
     * full reload and a non-empty next page call it.
     */
    private void updateDateLastSynchro() {
        SharedPreferences.Editor editor = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE).edit();
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        String strDt = simpleDate.format(new Date());
        editor.putString("PREF_MIS_A_JOUR_MON_PORTEFEUILLE", strDt);
        editor.apply();
    }

    @Override
    public void onStartApiRequest(int iRequest) {
        super.onStartApiRequest(iRequest);
    }

    // Paging
    public void launchnextpage() {
        // The counter is raised before the request, so 2700 asks for the new page. From page 1 the
        // counter becomes 2 and the offset sent is "1". When offline the counter stays unchanged
        // and only a toast is shown.
        if (Utils.isNetworkAvailable(this)) {
            portfeuilleWSOffset++;
            // Execute the task in background
            mTask = new ApiTaskRequest(2700, this);
            mTask.execute("");
        } else {
            Toast.makeText(this, getString(R.string.mode_hors_ligne_vous_n_etes_pas_connecte_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does not reset the page counter itself, so callers set it first. The header sync case in
     * onClick does not.
     */
    public void launchSynchRequest() {
        if (Utils.isNetworkAvailable(this)) {
            // Execute the task in background
            mTask = new ApiTaskRequest(2000, this);
            mTask.execute("");
        } else {
            Toast.makeText(this, getString(R.string.mode_hors_ligne_vous_n_etes_pas_connecte_internet),
                    Toast.LENGTH_LONG).show();
            // When offline the list is still redrawn from position 0, with whatever data the
            // fragment has.
            reloadViews(true);
        }
    }

    @Override
    protected void reloadViews(boolean isThereIntroResponse) {
        // Always redraws from the first row.
        reloadList(isThereIntroResponse, 0);
    }

    @Override
    public void onStopApiRequest(int iRequest, CgiFinanceResponse response) {

        SharedPreferences settings = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        switch (iRequest) {
            case 2700: {
                // The new page is appended and the list redrawn from its first row. For example, a
                // counter of 3 gives start position (3 - 1) * 100 = 200, the first index of that
                // page.
                if (response != null && response.getJson() != null) {
                    // append the next page to the current portfeuille
                    simulations.addAll(((DemandesInterventionResponse) response)
                            .getmList());
                    reloadList(true, (portfeuilleWSOffset - 1) * 100);

                } else {
                    Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                }
                // The waiting dialog is dismissed on success and on failure alike.
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                break;
            }
            case 2000: {

                if (response != null && response.getJson() != null) {
                    // replace current portfeuille
                    simulations = (ArrayList<DemandeIntervention>) ((DemandesInterventionResponse) response).getmList();
                    reloadList(true, 0);

                } else {
                    Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                }
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                break;
            }
            case 1900: {

                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }

                // A null response means the call failed and only a not-connected toast is shown.
                // Otherwise the local rows for the JSON_EMAIL_ID preference are deleted and the
                // list redrawn, whether or not the reply had JSON.
                if (response != null) {
                    String mail_id = settings.getString("JSON_EMAIL_ID", "");
                    if (response.getJson() != null) {

                        DeleteSimulationResponse deleteSimulationResponse = new DeleteSimulationResponse(
                                response.getJson());
                        // The server's description is shown only when its error code is "0".
                        if (deleteSimulationResponse.getmError().equals("0")) {
                            Toast toast = Toast.makeText(this, deleteSimulationResponse.getmDescription(),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        mDbhelper.deleteSimulations(mail_id);
                        reloadList(true, 0);
                    } else {
                        mDbhelper.deleteSimulations(mail_id);
                        reloadList(true, 0);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            }

            case 2800: {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                Bundle bundle = new Bundle();

                // The result dialog is shown in every case, with the server message or a fixed
                // error text.
                if (response != null && response.getJson() != null) {
                    DematClientData dematClientData = new DematClientData((response.getJson()));
                    bundle.putString("DEMAT_CLIENT_MESSAGE", dematClientData.getMessage());
                    // The local row for idSimulation is marked with 1 only when the server reports
                    // no error. The detail fragment reloads whenever JSON came back.
                    if (!dematClientData.getError()) {
                        mDbhelper.updateSimulationDematClient(1, idSimulation);
                    }

                    simulationDetail.reloadData(this, idSimulation);

                } else {
                    bundle.putString("DEMAT_CLIENT_MESSAGE", "Erreur est servenue lors de l'envoi de la requête");
                }

                bundle.putInt("BUNDLE_ID", 485);
                Utils.showDialog(getSupportFragmentManager(), bundle);

                break;
            }

            default: {
                super.onStopApiRequest(iRequest, response);
            }
        }

    }

    /**
     * Updates the id shown in the detail fragment. A later 2800 reply also uses this id.
     */
    public void setSimulationID(long id) {
        idSimulation = id;
        simulationDetail.reloadData(this, idSimulation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button applies the current filters with a full reload from page 1.
            case R.id.button_reaserch:
                portfeuilleWSOffset = 1;
                launchSynchRequest();
                break;

            // Each filter button opens a dialog and registers this activity as its listener. The
            // choice only reaches the server on the next reload.
            case R.id.sp_secteur: {

                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 451);
                Utils.showDialog(getSupportFragmentManager(), bundle).setDialogSecteurListener(this);
                break;

            }
            case R.id.sp_createur: {

                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 452);
                // The creator dialog also receives the user's function id.
                bundle.putInt("FONCTION_ID", fctId);
                Utils.showDialog(getSupportFragmentManager(), bundle).setmDialogCreatorListener(this);
                break;
            }
            case R.id.sp_concessionaire: {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 454);
                // Hands the sorted list, with "Tous" first, to the concession dialog.
                bundle.putSerializable("LIST_OF_CONCESS", listOfConcessionaire);
                Utils.showDialog(getSupportFragmentManager(), bundle).setmDialogConcessionaireListener(this);
                break;
            }

            case R.id.sp_typology: {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 453);
                Utils.showDialog(getSupportFragmentManager(), bundle).setmDialogTypologyListener(this);
                break;
            }
            case R.id.sp_date: {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 455);
                // The date dialog opens on the currently selected date.
                bundle.putSerializable("SELECTED_DATE", selectedDate);
                Utils.showDialog(getSupportFragmentManager(), bundle).setmDialogDateListener(this);
                break;
            }

            case R.id.header_synch: {
                // Clears the search text but keeps the page counter before reloading.
                etsearch.setText("");
                launchSynchRequest();
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }

    }

    @Override
    protected Intent getIntentCGI_SGB(int marcheID) {
        // Market 2 opens the SGB pricing screen. Any other value opens the CGI one.
        if (marcheID == 2) {
            return new Intent(getApplicationContext(), SGBTarifications.class);
        } else {
            return new Intent(getApplicationContext(), CGITarifications.class);
        }
    }

    public void reloadList(boolean alloData, int startingPosition) {

        // The current search text is passed along with the start row.
        list.reloadView(alloData, etsearch.getText(), startingPosition);
    }

    public DemandeIntervention getSimulationFromID(long mIdSimulation) {
        // Linear search that compares each entry's string id with the decimal form of the given
        // id. It returns null when nothing matches.
        for (DemandeIntervention demandeIntervention : simulations) {
            if (demandeIntervention.getSimulationId().equals(String.valueOf(mIdSimulation)))
                return demandeIntervention;
        }
        return null;
    }

    /**
     * Sends the request to delete the simulations of the given e-mail id.
     */
    private void deleteSimulation(String emailId) {

        // When offline a centred toast is shown and nothing is deleted.
        if (Utils.isNetworkAvailable(this)) {
            // Execute the task in background
            mTask = new ApiTaskRequest(1900, this);
            mTask.execute(emailId);
        } else {
            Toast toast = Toast.makeText(this, R.string.non_connecte, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onButtonOkAlertClicked(String tag) {
        // Confirming the "Attention" alert starts the delete request with the JSON_EMAIL_ID
        // preference. Other tags go to the parent.
        if (tag.equals("Attention")) {
            deleteSimulation(getSharedPreferences("CGIFinance", Context.MODE_PRIVATE).getString("JSON_EMAIL_ID", ""));
        } else {
            super.onButtonOkAlertClicked(tag);
        }
    }

    @Override
    public void onButtonCancelAlertClicked(String tag) {
        // Cancelling the "Attention" alert does nothing. Other tags go to the parent.
        if (tag.equals("Attention")) {
            // nothing
        } else {
            super.onButtonCancelAlertClicked(tag);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set to null after closing, so the database is closed only once.
        if (mDbhelper != null) {
            mDbhelper.close();
            mDbhelper = null;
        }

    }

    @Override
    public void onButtonOkClicked_DialogCreator(int position) {
        // The button text is set from the raw position before the rules below can change the
        // stored value.
        selectedCreateur = position;
        createurButton.setText(listCreateur[selectedCreateur]);

        /************************** filter logic *****************************/

        if (fctId == 3) {
            // For function id 3, choosing MES_VENDEURS, or AUTRE_CREATEURS while the sector is
            // AUTRE_SECTEUR, forces the sector to MON_SECTEUR and updates its button.
            if (selectedCreateur.equals(Constants.FILTER_CREATEUR_MES_VENDEURS)
                    || ((selectedCreateur.equals(Constants.FILTER_CREATEUR_AUTRE_CREATEURS))
                            && (selectedSecteur.equals(Constants.FILTER_SECTEUR_AUTRE_SECTEUR)))) {

                selectedSecteur = Constants.FILTER_SECTEUR_MON_SECTEUR;
                secteurButton.setText(listSecteur[selectedSecteur]);
            }
        }
        // For other users, position 2 is stored as FILTER_CREATEUR_MON_COMMERCIAL. The button
        // keeps the text of list entry 2 set above.
        if (fctId != 3 && selectedCreateur == 2) {
            selectedCreateur = Constants.FILTER_CREATEUR_MON_COMMERCIAL;
        }

    }

    @Override
    public void onButtonOkClicked_DialogDatePicker(Date date) {
        // Only stores and displays the date. The next reload sends it.
        selectedDate = date;
        dateButton.setText(new SimpleDateFormat("dd/MM/yyyy").format(selectedDate));

    }

    @Override
    public void onButtonOkClicked_DialogSecteur(int position) {
        // Because && binds tighter than ||, the creator is forced to MOI in two cases: DELEGATION
        // paired with MES_VENDEURS, or AUTRE_SECTEUR paired with any creator except TOUT.
        selectedSecteur = position;
        secteurButton.setText(listSecteur[selectedSecteur]);
        /************************** filter logic *****************************/
        if (selectedSecteur.equals(Constants.FILTER_SECTEUR_DELEGATION)
                && selectedCreateur.equals(Constants.FILTER_CREATEUR_MES_VENDEURS)
                || (selectedSecteur.equals(Constants.FILTER_SECTEUR_AUTRE_SECTEUR)
                        && !selectedCreateur.equals(Constants.FILTER_CREATEUR_TOUT))) {
            selectedCreateur = Constants.FILTER_CREATEUR_MOI;
            createurButton.setText(listCreateur[selectedCreateur]);
        }

    }

    @Override
    public void onButtonOkClicked_DialogTypology(int position) {
        // Only stores and displays the choice. The request adds one to the position.
        selectedTypology = position;
        typologyButton.setText(listTypology[selectedTypology]);

    }

    @Override
    public void onButtonOkClicked_DialogConcess(int position) {
        // Stores the entry's id rather than its position. Picking position 0 ("Tous") gives -1.
        selectedConcess = listOfConcessionaire.get(position).getId();
        concessionnaireButton.setText(listOfConcessionaire.get(position).getLibelle());
    }

    /**
     * Resets creator, sector and typology to position 0 and their buttons. The concession and the
     * date keep their values, and nothing is reloaded.
     */
    public void initializeFilters() {

        // Default which is set to 0 every time
        selectedCreateur = 0;
        selectedSecteur = 0;
        selectedTypology = 0;

        createurButton.setText(listCreateur[selectedCreateur]);
        secteurButton.setText(listSecteur[selectedSecteur]);
        typologyButton.setText(listTypology[selectedTypology]);

    }

    /*********************** search edit text *******************************/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the search field clears it and disables the filters. Losing focus re-enables
        // them only if the field is empty, so a typed search keeps the filters disabled.
        if (v.getId() == R.id.et_search) {
            if (hasFocus) {
                etsearch.setText("");

                disableEnableButtons(false);
            } else {
                if (etsearch.getText().toString().isEmpty()) {

                    disableEnableButtons(true);
                }
            }
        }
    }

    // to change background of the button
    public void disableEnableButtons(boolean bol) {
        // Enables or disables the five filter buttons and swaps their background to match. The
        // search button is not affected.
        secteurButton.setEnabled(bol);
        createurButton.setEnabled(bol);
        concessionnaireButton.setEnabled(bol);
        typologyButton.setEnabled(bol);
        dateButton.setEnabled(bol);
        if (bol) {
            secteurButton.setBackgroundResource(R.drawable.btn_spinner);
            createurButton.setBackgroundResource(R.drawable.btn_spinner);
            concessionnaireButton.setBackgroundResource(R.drawable.btn_spinner);
            typologyButton.setBackgroundResource(R.drawable.btn_spinner);
            dateButton.setBackgroundResource(R.drawable.btn_spinner);
        } else {
            secteurButton.setBackgroundResource(R.drawable.btn_spinner_disabled);
            createurButton.setBackgroundResource(R.drawable.btn_spinner_disabled);
            concessionnaireButton.setBackgroundResource(R.drawable.btn_spinner_disabled);
            typologyButton.setBackgroundResource(R.drawable.btn_spinner_disabled);
            dateButton.setBackgroundResource(R.drawable.btn_spinner_disabled);
        }
    }

}
