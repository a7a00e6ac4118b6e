/*
 * Lists locally stored simulations from the database, with a text search and a financing-type
 * filter, and keeps the selected row's id in sync with MonPortfeuilleActivity. reloadView picks a
 * query, hands the resulting cursor to a MesSimulationAdapter and then closes the previous cursor;
 * onItemClick updates the selection afterwards. The database helper is opened once in onCreateView
 * and closed in onDestroy.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.widget.MesSimulationAdapter;

public class MonPortfeuilleFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView mList;
	private MesSimulationAdapter mAdapter;
	private MySimulationDBAdapter mDbhelper;
	private TextView mEmtyText;
	/**
	 * Cursor shown by mAdapter, or null when the list is empty; replaced at the end of each
	 * reload.
	 */
	private Cursor mCursor;

	/**
	 * -1 means no selection; otherwise a row _id.
	 */
	private long mSelectedSimID = -1L;
	private int mSelectedSimPosition = 0;

	public MonPortfeuilleFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_mon_portfeuille,
				container, false);
		mList = (ListView) rootView.findViewById(R.id.list_simulation);
		mEmtyText = (TextView) rootView.findViewById(R.id.tv_empty_list);

		// Create the database.
		if (mDbhelper == null)
			mDbhelper = new MySimulationDBAdapter(getActivity()).open();

		mList.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbhelper != null) {
			mDbhelper.close();
			mDbhelper = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int id, long arg3) {
		// Both values are kept so that a soft reload restores the same selection.
		mSelectedSimID = arg3;
		mSelectedSimPosition = id;
		((MonPortfeuilleActivity) getActivity()).setSimulationID(arg3);
		mAdapter.setSelectedPosition(id);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A hard reset clears the selection so the first row gets picked; a soft reload keeps the
	 * previous position and id. typeMarche -1 means any financing type, and a null or empty temp
	 * means no search text.
	 */
	public void reloadView(boolean isHardReset,int typeMarche, CharSequence temp) {
		if (isHardReset)
		{
			mSelectedSimID = -1L;
			mSelectedSimPosition = 0;
		}
		Cursor simulations = null;
		
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("JSON_EMAIL", "");
		editor.commit();
		
		if (temp == null||temp.toString().equals("")) {
			if(typeMarche == -1)
				simulations = mDbhelper.fetchAllSimulation();
			else
				simulations = mDbhelper.fetchSimulationByTypeFinancement(String.valueOf(typeMarche));
		} else {
			// a numeric search text is an API simulation id, anything else a name
			if(typeMarche == -1){
				// Long.parseLong throws on non-numeric text, which falls back to a name search;
				// for example "123" looks up API id 123, while "abc" searches by name.
				try {
		    		long simulationIdApi = Long.parseLong(temp.toString());
		    		simulations = mDbhelper.fetchSimulationBySimulationIDApi(simulationIdApi);
					}
				catch(Exception e)
				{
					simulations = mDbhelper.fetchSimulationByName(temp);
				}
			}
			else
			{
				try {
		    		long simulationIdApi = Long.parseLong(temp.toString());
		    		simulations = mDbhelper.fetchSimulationBySimulationIDApiTypeFinancement(String.valueOf(typeMarche),simulationIdApi);
					}
				catch(Exception e)
				{
					simulations = mDbhelper.fetchSimulationByNameTypeFinancement(String.valueOf(typeMarche),temp);
				}
			}
		}

		if (simulations != null && simulations.getCount() > 0) {
			
			simulations.moveToFirst();
			
			
			// The first row's _id is taken only when nothing is selected, so a soft reload keeps
			// the old id even if that row is absent from the new results.
			if(mSelectedSimID == -1L){
				mSelectedSimPosition = 0;
				mSelectedSimID = simulations.getLong(simulations
						.getColumnIndexOrThrow("_id"));
			}
			// Rewinds to before the first row before the cursor is given to the adapter.
			simulations.moveToPrevious();
         
			mEmtyText.setVisibility(View.GONE);
			mAdapter = new MesSimulationAdapter(getActivity(),
					R.layout.simulation_simple_item_list, simulations,
					new String[] {}, new int[] {}, 2);
			mList.setAdapter(mAdapter);
			mAdapter.setSelectedPosition(mSelectedSimPosition);
			
		} else {
			mSelectedSimID = -1L;
			((MonPortfeuilleActivity)getActivity()).mLayoutDetail.setBackgroundColor(Color.TRANSPARENT);
			mEmtyText.setVisibility(View.VISIBLE);
			mList.setAdapter(null);
			if (simulations != null)
				simulations.close();
			simulations = null;

		}
		// The old cursor is closed only after the list has switched to the new adapter or to null,
		// so the list never reads a closed cursor.
		if (mCursor != null)
			mCursor.close();
		mCursor = simulations;
		((MonPortfeuilleActivity)getActivity()).setSimulationID(mSelectedSimID);
	}
	
}
