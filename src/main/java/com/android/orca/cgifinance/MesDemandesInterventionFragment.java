/*
 * Lists intervention requests in a ListView and keeps the activity's detail pane showing the
 * selected one. launchRequest fetches the list through ApiTaskRequest with id 1100, or, without
 * network, parses the JSON last stored under LIST_DEMANDE_ITERVENTION. The listener callbacks show
 * the progress panel, call CgiFinanceApi, then cache the JSON, keep the full list in mAllDemandes
 * and a type-filtered copy in demandes. reloadData rebuilds demandes from mAllDemandes by type,
 * site and vendor. fillList sorts it, binds the adapter and loads the selected row into the detail
 * fragment.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.DemandesInterventionResponse;
import com.android.orca.cgifinance.distant.GetVendeurs;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.Site;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.SimulationVendeursAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MesDemandesInterventionFragment extends Fragment
        implements
        AdapterView.OnItemClickListener,
        ApiTaskRequest.ApiTaskRequestListener {


    private SimulationVendeursAdapter mAdapter;
    private ArrayList<DemandeIntervention> demandes;
    /**
     * Unfiltered list from the last load; reloadData starts from a copy of it, so loosening a
     * filter brings rows back.
     */
    private ArrayList<DemandeIntervention> mAllDemandes;
    private ListView mList;
    /**
     * Set by the activity before reloadData; -1 turns the type filter off.
     */
    public int mTypeFinacement = -1;
    /**
     * Overwritten by the "is_cgi" argument in onCreateView; it picks the type sent to
     * getListSimulationVendeur.
     */
    private String cgi = "cgi";


    private AsyncTask<String, String, CgiFinanceResponse> mTask;
    private TextView mEmtyText;
    private long mSelectedSimID = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mon_portfeuille, container, false);

        // The activity sets the arguments before committing this fragment, so they are present
        // here.
        cgi = getArguments().getString("is_cgi");


        mList = (ListView) view.findViewById(R.id.list_simulation);
        mEmtyText = (TextView) view.findViewById(R.id.tv_empty_list);
        mList.setOnItemClickListener(this);
        mList.setTextFilterEnabled(true);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // While the detail fragment's resumeImpression flag is set, no request starts here; the
        // activity's onResume still calls launchRequest.
        if (!((MesDemandesInterventionActivity) getActivity()).demandeDetail.resumeImpression)
            launchRequest();
        super.onActivityCreated(savedInstanceState);
    }


    public void launchRequest() {
        if (Utils.isNetworkAvailable(getActivity())) {
            mTask = new ApiTaskRequest(1100,
                    this).execute("");
        } else {
            // Same file and key that onStopApiRequest writes; if nothing was ever stored, the
            // empty-string default is what gets parsed.
            SharedPreferences pref = getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

            String json = pref.getString("LIST_DEMANDE_ITERVENTION", "");
            Toast.makeText(
                    getActivity(),
                    getString(R.string.mode_hors_ligne_vous_n_etes_pas_connecte_internet),
                    Toast.LENGTH_LONG).show();

            DemandesInterventionResponse demandesInterventionResponse = new DemandesInterventionResponse(getContext(), json);
            demandes = (ArrayList<DemandeIntervention>) demandesInterventionResponse.getmList();
            mAllDemandes = (ArrayList<DemandeIntervention>) demandesInterventionResponse.getmList();


            fillList();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    /*
    Demande actuel clicke ==> affichage de ces details
     */
        ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = position;

        // The item comes from the adapter, so the position refers to the sorted, filtered list.
        DemandeIntervention request = (DemandeIntervention) parent.getItemAtPosition(position);
        ((MesDemandesInterventionActivity) getActivity())
                .loadDetail(request);
        mAdapter.setSelectedPosition(position);
        // Redraws the rows so the highlight moves to the clicked one.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartApiRequest(int apiRequestId) {
        switch (apiRequestId) {

            case 1100:
                ((MesDemandesInterventionActivity) getActivity())
                        .showWaitingDialog();
                mEmtyText.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public CgiFinanceResponse onRunApiRequest(int apiRequestId,
                                              ApiTaskRequest task) {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "CGIFinance", Context.MODE_PRIVATE);
        String user = pref.getString("username", null);
        String pwd = pref.getString("password", null);

        switch (apiRequestId) {


            // Id 900 is answered here and in onStopApiRequest, which stores the message JSON under
            // PREF_GET_MESSAGE; launchRequest itself only starts 1100.
            case 900:
                String prof = "BO_STANDARD";
                try {
                    return CgiFinanceApi.getInstance(getActivity())
                            .getMessages(prof);
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    return null;
                }

            case 1100:
                // Ends as 1 when the argument is "cgi" and 2 for any other value.
                int type = 2;
                if (cgi.equals("cgi")) {
                    type = 1; // type cgi
                } else {
                    type = 2; // type sgb
                }
                try {
                    return CgiFinanceApi.getInstance(getActivity())
                            .getListSimulationVendeur(type);
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    // A failed call returns null, which onStopApiRequest treats as nothing
                    // received: the cache and list stay as they were.
                    return null;
                }


            default:
                return null;
        }
    }

    @Override
    public void onStopApiRequest(int apiRequestId, CgiFinanceResponse values) {
        // Hides the progress panel for every request id; an exception, such as a null activity, is
        // ignored.
        try {
            ((MesDemandesInterventionActivity) getActivity())
                    .dismissWaitingDialog();
        } catch (Exception e){

        }
        switch (apiRequestId) {


            case 900:
                ((MesDemandesInterventionActivity) getActivity())
                        .dismissWaitingDialog();

                if (values != null) {
                    SharedPreferences pref = getActivity().getSharedPreferences(
                            "CGIFinance", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("PREF_GET_MESSAGE",
                            values.getJson());
                    editor.commit();
                }
                break;
            case 1100:


                if (values != null) {
                    SharedPreferences pref = getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Stored before filtering, so the offline path in launchRequest gets the full
                    // list back.
                    editor.putString("LIST_DEMANDE_ITERVENTION", values.getJson());
                    editor.commit();

                    mAllDemandes = (ArrayList<DemandeIntervention>) ((DemandesInterventionResponse) values).getmList();


                    // A copy, so removing rows below leaves mAllDemandes whole.
                    demandes = new ArrayList<>(mAllDemandes);

                    for (int i = 0; i < demandes.size(); i++) {

                        DemandeIntervention demandeIntervention = demandes.get(i);

                        // Only the type filter applies after a download; site and vendor filters
                        // are applied only by reloadData.
                        if (mTypeFinacement != -1 && !demandeIntervention.getTypeFinancementId().equals(String.valueOf(mTypeFinacement))) {
                            if (demandes.remove(demandeIntervention)) {
                                // Steps back after a removal so the next pass reads the element
                                // that moved into this slot.
                                i--;
                                ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
                            }
                        }
                    }
                    fillList();
                }

                break;
        }

    }

    private void fillList() {

        if (demandes != null && demandes.size() > 0) {
            // Orders newest first by numeric simulation id.
            Collections.sort(demandes, new SimulationIdComparator());

            mEmtyText.setVisibility(View.GONE);

            mAdapter = new SimulationVendeursAdapter(getActivity(),
                    R.layout.simulation_simple_item_list, R.id.text, demandes);
            mList.setAdapter(mAdapter);
            // E.g. a saved position of 4 after filtering down to 3 rows becomes 0, so the get call
            // below stays in range.
            if (((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition >= demandes.size())
                ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
            mAdapter.setSelectedPosition(((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition);

            ((MesDemandesInterventionActivity) getActivity())
                    .loadDetail(demandes
                            .get(((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition));
        } else {
            ((MesDemandesInterventionActivity) getActivity()).mLayoutDetail
                    .setBackgroundColor(Color.TRANSPARENT);

            ((MesDemandesInterventionActivity) getActivity()).loadDetail(null);
            mEmtyText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onUpdateApiProgress(String[] values) {

    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancels a running fetch, with interruption, when the fragment pauses; the activity's
        // onResume starts a new one.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }


    public void reloadData(int mTypeFinacement, String site, String vendeur) {
        SharedPreferences pref = getActivity()
                .getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

        // Ids come from the vendor list cached under get_vendeur_list. The site is matched on its
        // commercial name, and the vendor on first name, a space and last name among that site's
        // users only.
        GetVendeurs vendeurs = new GetVendeurs(pref.getString("get_vendeur_list", null));
        // Stays -1 when no name matches. If the site button is not showing the plain site label,
        // every item whose apporteur id is not -1 is then dropped.
        int siteId = -1;
        int vendeurId = -1;
        ArrayList<Site> sites = vendeurs.getmListSite();
        if (sites != null)
            for (int i = 0; i < sites.size(); i++) {
                if (sites.get(i).getSiteNomCommercial().equals(site)) {
                    siteId = sites.get(i).getSiteId();
                    ArrayList<User> users = sites.get(i).getListUser();
                    if (users != null)
                        for (int j = 0; j < users.size(); j++) {
                            User u = users.get(j);
                            if ((u.getUserPrenom() + " " + u.getUserNom()).equals(vendeur)) {
                                vendeurId = u.getUserId();
                            }
                        }
                }
            }


        demandes = new ArrayList<>(mAllDemandes);

        for (int i = 0; i < demandes.size(); i++) {

            DemandeIntervention demandeIntervention = demandes.get(i);

            if (mTypeFinacement != -1 && !demandeIntervention.getTypeFinancementId().equals(String.valueOf(mTypeFinacement))) {
                // The three filters run on the same item in turn, and i steps back only when
                // remove reports that it removed something.
                if (demandes.remove(demandeIntervention)) {
                    i--;
                    ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
                }
            }


            // Skipped while the button shows the default site label; otherwise an item must have
            // an apporteur id equal to siteId.
            if (!site.equals(getString(R.string.site)) && demandeIntervention.getApporteurId() != (siteId)) {
                if (demandes.remove(demandeIntervention)) {
                    i--;
                    ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
                }
            }

            // Skipped while the "all vendors" label shows; user ids are strings, so the vendor id
            // is compared as text.
            if (!vendeur.equals(getString(R.string.all_vendeur)) && !demandeIntervention.getUser_id().equals(String.valueOf(vendeurId))) {
                if (demandes.remove(demandeIntervention)) {
                    i--;
                    ((MesDemandesInterventionActivity) getActivity()).mSelectedSimPosition = 0;
                }
            }
        }


        fillList();
    }


    /**
     * Sorts by simulation id as integers, highest first: "12" comes before "5", unlike string
     * order. It returns 0 for equal ids, and a non-numeric id throws NumberFormatException.
     */
    public class SimulationIdComparator implements
            Comparator<DemandeIntervention> {
        public int compare(DemandeIntervention d1, DemandeIntervention d2) {
            if (Integer.parseInt(d1.getSimulationId()) < Integer.parseInt(d2.getSimulationId()))
                return 1;
            if (Integer.parseInt(d1.getSimulationId()) == Integer.parseInt(d2.getSimulationId()))
                return 0;
            return -1;
        }
    }
}
