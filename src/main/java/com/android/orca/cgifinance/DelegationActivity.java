/*
 * Lets the user walk down a four-level tree built from the stored reseau JSON, going from zones to
 * agences to apporteurs to vendeurs, and saves the vendeur picked at the last level. onCreate
 * parses PREF_GET_RESEAU_VENDEUR into mListReseauVendeur and calls loadView, which fills the
 * ListView for mCurrentLevel. onItemClick records the tapped index and moves one level down, while
 * tapping mListText moves one level up. The index fields and the cached sublists are shared
 * between these methods, so each level reads the list the level above cached. Picking a vendeur
 * saves its JSON and opens a dialog whose OK button finishes the activity.
 */
package com.android.orca.cgifinance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.distant.GetReseauVendeur;
import com.android.orca.cgifinance.model.Agences;
import com.android.orca.cgifinance.model.Apporteurs;
import com.android.orca.cgifinance.model.ReseauVendeur;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.ListDelegationAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

/**
 * The activity is itself both listeners: list rows report through onItemClick, and the
 * confirmation dialog reports through the two alert callbacks.
 */
public class DelegationActivity extends FragmentActivity implements AdapterView.OnItemClickListener, MyDialogFragment.MyAlertDialogFragmentListener {


    private ListView mList;
    private TextView mEmptyList;
    private TextView mListText;
    private ArrayList<ReseauVendeur> mListReseauVendeur;
    private ArrayList<Agences> mListAgences;
    private ArrayList<Apporteurs> mListApporteurs;
    private ArrayList<Vendeures> mListVendeur;

    /**
     * These hold the row chosen at each level, with -1 meaning none. loadView resets the deeper
     * ones each time a shallower level is shown, so re-picking higher up never reuses a stale
     * deeper choice.
     */
    private int indexLevel_0 = -1;
    private int indexLevel_1 = -1;
    private int indexLevel_2 = -1;
    private int indexLevel_3 = -1;

    private ListDelegationAdapter mAdapter;
    /**
     * Ranges from LEVEL_0 to LEVEL_3 and selects which cached list loadView shows. It starts at 0,
     * which is LEVEL_0.
     */
    private int mCurrentLevel;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegation);
        ((TextView) findViewById(R.id.tv_header)).setText(R.string.delegation);

        mEmptyList = (TextView)findViewById(R.id.tv_empty_list);
        mEmptyList.setText(R.string.empty_list_reseau);
        mListText = (TextView)findViewById(R.id.text_list);
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(this);

        mListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves up only from levels 1 to 3; at LEVEL_0 the tap does nothing. The bound
                // LEVEL_3 + 1 lets LEVEL_3 itself go back.
                if (mCurrentLevel > LEVEL_0 && mCurrentLevel < LEVEL_3 + 1){
                    mCurrentLevel--;
                    loadView();
                }
            }
        });

        SharedPreferences sp = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);



        String reseauVendeur = sp.getString(Constants.PREF_GET_RESEAU_VENDEUR, "" );

        // When the value is empty, mListReseauVendeur stays null and mCurrentLevel stays 0, so
        // showEmptyText hides mListText.
        if (reseauVendeur.length() > 0){
            GetReseauVendeur getReseauVendeur = new GetReseauVendeur(reseauVendeur);
            mListReseauVendeur = getReseauVendeur.getListReseauVendeur();

            mCurrentLevel = LEVEL_0;
            loadView();
        } else {
            showEmptyText();
        }
    }

    private void showEmptyText() {

        mEmptyList.setVisibility(View.VISIBLE);
        // The header label stays visible above LEVEL_0, so the user can still go back up from an
        // empty sublist.
        mListText.setVisibility(mCurrentLevel > LEVEL_0 ? View.VISIBLE : View.GONE);
    }

    private void loadView() {

        // Detaches the old adapter first, so the list shows no stale rows. If the new list turns
        // out empty, no adapter is attached again.
        mAdapter = null;
        mList.setAdapter(mAdapter);
        mEmptyList.setVisibility(View.GONE);
        mListText.setVisibility(View.VISIBLE);
        ArrayList<String> list = new ArrayList<>();
        int selectedPosition = 0;
        switch (mCurrentLevel){
            case LEVEL_0:
                if (mListReseauVendeur != null){
                    for (int index = 0; index < mListReseauVendeur.size(); index++){
                        list.add(mListReseauVendeur.get(index).getZoneLibelle());
                    }
                }
                // Showing zones clears indexLevel_1 to indexLevel_3 but keeps indexLevel_0, so the
                // zone chosen before is highlighted on return.
                selectedPosition = indexLevel_0;
                mListText.setText("Zone");
                indexLevel_1 = -1;
                indexLevel_2 = -1;
                indexLevel_3 = -1;
                break;

            case LEVEL_1:
                // Needs indexLevel_0 to have been set by onItemClick. When coming back up from
                // LEVEL_2, the same index rebuilds the same zone's agences into mListAgences,
                // which LEVEL_2 then reads.
                mListAgences = mListReseauVendeur.get(indexLevel_0).getListAgence();
                if (mListAgences != null){
                    for (int index = 0; index < mListAgences.size(); index++){
                        list.add(mListAgences.get(index).getAgenceLibelle());
                    }
                }
                selectedPosition = indexLevel_1;
                // Each level above 0 shows its parent's label, such as the chosen zone's name,
                // instead of a fixed title.
                mListText.setText(mListReseauVendeur.get(indexLevel_0).getZoneLibelle());
                indexLevel_2 = -1;
                indexLevel_3 = -1;

                break;
            case LEVEL_2:
                mListApporteurs = mListAgences.get(indexLevel_1).getListApporteurs();
                if (mListApporteurs != null){
                    for (int index = 0; index < mListApporteurs.size(); index++){
                        list.add(mListApporteurs.get(index).getSiteNomComercial());
                    }
                }
                selectedPosition = indexLevel_2;
                mListText.setText(mListAgences.get(indexLevel_1).getAgenceLibelle());
                indexLevel_3 = -1;
                break;
            case LEVEL_3:
                mListVendeur = mListApporteurs.get(indexLevel_2).getListVendeur();
                if (mListVendeur != null){
                    for (int index = 0; index < mListVendeur.size(); index++){
                        list.add(mListVendeur.get(index).getUserPrenom() + " " +  mListVendeur.get(index).getUserNom());
                    }
                }
                selectedPosition = indexLevel_3;
                mListText.setText(mListApporteurs.get(indexLevel_2).getSiteNomComercial());
                break;
        }

        if (list.size() > 0){
            mAdapter = new ListDelegationAdapter(this, R.layout.delegation_item_list, R.id.txt, list, 1, mCurrentLevel);

            mList.setAdapter(mAdapter);
            // A value of -1 means nothing was chosen yet at this level, so no row is pre-selected.
            // Otherwise the list scrolls to and highlights the earlier choice: for example, going
            // back to LEVEL_0 after picking zone 2 highlights row 2.
            if (selectedPosition != -1){
                mList.setSelection(selectedPosition);
                mAdapter.setSelectedPosition(selectedPosition);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyText();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Records the tapped row for the current level before the level changes, so loadView can
        // read the parent index.
        switch (mCurrentLevel){
            case LEVEL_0:
                indexLevel_0 = i;
                break;
            case LEVEL_1:
                indexLevel_1 = i;
                break;
            case LEVEL_2:
                indexLevel_2 = i;
                break;
            case LEVEL_3:
                indexLevel_3 = i;
                break;

        }

        // Levels 0 to 2 go one level deeper. A tap at LEVEL_3 is the final choice.
        if (mCurrentLevel >=  LEVEL_0 && mCurrentLevel < LEVEL_3){
            mCurrentLevel++;
            loadView();
        } else {

            SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
            // Here i indexes mListVendeur, the list loadView cached for LEVEL_3. commit writes
            // synchronously, so the choice is stored before the dialog appears.
            editor.putString(Constants.PREF_GET_DELEGATION_VENDEUR, mListVendeur.get(i).getJsonStr());
            editor.commit();

            mAdapter.setSelectedPosition(i);
            mAdapter.notifyDataSetChanged();


            Bundle args = new Bundle();
            args.putInt("BUNDLE_ID", Constants.GET_LIST_SIMULATION_BY_CLIENT);
            args.putString("DIALOG_TITLE", getString(R.string.delegation));
            // The message appends the vendeur's first and last name, separated by a space, to the
            // translated text.
            args.putString("PROGRESS_DIALOG_MSG", getString(R.string.vous_venez_deleguer_vendeur) + mListVendeur.get(i).getUserPrenom() + " " + mListVendeur.get(i).getUserNom());
            Utils.showDialog(getSupportFragmentManager(), args).
                    setMyAlertDialogFragmentListener(this);

        }



    }

    @Override
    public void onButtonOkAlertClicked(String dialogTag) {
        // OK closes the activity. Cancel does nothing, leaving the activity at LEVEL_3 with the
        // choice already saved.
        finish();
    }

    @Override
    public void onButtonCancelAlertClicked(String dialogTag) {

    }
}
