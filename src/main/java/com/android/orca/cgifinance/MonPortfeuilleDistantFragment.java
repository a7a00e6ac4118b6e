/*
 * Shows a list of simulations in one of two modes picked by the host activity. Under
 * MonPortfeuilleDistantActivity it lists rows from the local simulation database and offers
 * swipe-to-load-next-page. Under another host, cast to ClientSimulationActivity, it lists an
 * in-memory DemandeIntervention list, optionally filtered by financing type. Each reloadView
 * variant builds the matching adapter, picks a selected position and sends the selected id to the
 * host through setSimulationID; onItemClick then moves that selection. The database helper is
 * opened in onCreateView and closed in onDestroy.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.content.MySimulationDBAdapter;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.widget.ClientSimulationAdapter;
import com.android.orca.cgifinance.widget.MesSimulationAdapter;

import java.util.ArrayList;

public class MonPortfeuilleDistantFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView mList;
	private MesSimulationAdapter mAdapter;
	/**
	 * Cursor currently backing mAdapter; it is closed and replaced at the start of each database
	 * reload.
	 */
	private Cursor mCursor;
	private MySimulationDBAdapter mDbhelper;
	private TextView mEmtyText;
	/**
	 * The list the client adapter shows, which may be a filtered copy; simulations below always
	 * holds the unfiltered list, and clicks map a shown item back to its index there.
	 */
	private ArrayList<DemandeIntervention> simulationsList;
	private ArrayList<DemandeIntervention> simulations;
	private ClientSimulationActivity clientSimulationActivity;
	private ClientSimulationAdapter mClientAdapter;
	/**
	 * Id sent to the host, with -1 meaning no selection; in database mode a row _id, in client
	 * mode an index into simulations.
	 */
	private long mSelectedSimID = -1L;
	private int mSelectedSimPosition = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	private int			nb_simulation_affiche = 0;

	public MonPortfeuilleDistantFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_mon_portfeuille,
				container, false);
		mList = (ListView) rootView.findViewById(R.id.list_simulation);
		mEmtyText = (TextView) rootView.findViewById(R.id.tv_empty_list);
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipyrefreshlayout);

		// Create the database.
		mDbhelper = new MySimulationDBAdapter(getActivity()).open();

		mList.setOnItemClickListener(this);
		// Pull-to-refresh is used only for paging under MonPortfeuilleDistantActivity, so any
		// other host gets it switched off.
		if(!(getActivity() instanceof MonPortfeuilleDistantActivity))
		{
			swipeRefreshLayout.setEnabled(false);
			swipeRefreshLayout.setRefreshing(false);
		}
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

		// id is the clicked position and arg3 the adapter's item id; in database mode arg3 is
		// forwarded to the host unchanged.
		mSelectedSimID = arg3;
		mSelectedSimPosition = id;

		if(getActivity() instanceof MonPortfeuilleDistantActivity)
		{
			((MonPortfeuilleDistantActivity) getActivity())
			.setSimulationID(arg3);
			// Moves the adapter's highlight to the clicked row and redraws the list.
			mAdapter.setSelectedPosition(id);
			mAdapter.notifyDataSetChanged();
		}
		else
		{
		
			mSelectedSimPosition = id;
			// The item id is used as an index into the shown list, and that object's index in the
			// unfiltered list becomes the id, so a filtered view still reports a position in the
			// full list.
			mSelectedSimID = simulations.indexOf(simulationsList
					.get((int) arg3));

			((ClientSimulationActivity) getActivity())
					.setSimulationID(mSelectedSimID);
			mClientAdapter.setSelectedPosition(id);
			mClientAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads every stored simulation, selects the first row of the last page of 100, and arms
	 * next-page loading only when the row count is an exact multiple of 100. The host is cast to
	 * MonPortfeuilleDistantActivity on every path.
	 */
	public void reloadView(boolean isHardReset,CharSequence temp, int position) {
		if (isHardReset) {
			mSelectedSimID = -1L;
			mSelectedSimPosition = position;
		}
		// The old adapter is detached first so the list no longer reads from the cursor closed
		// just below.
		mList.setAdapter(null);
		swipeRefreshLayout.setRefreshing(false);

		SharedPreferences sharedpreferences = getActivity()
				.getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedpreferences.edit();
		// Each reload clears the JSON_EMAIL value in the CGIFinance preferences.
		editor.putString("JSON_EMAIL", "");
		editor.commit();

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		Cursor Allsimulations = mDbhelper.fetchAllSimulation();

		if (Allsimulations != null && Allsimulations.getCount() > 0) {

			Allsimulations.moveToPosition(0);
			
			int count = Allsimulations.getCount();
			// Example: 250 rows leave 50, giving position 200; 200 rows leave 0, giving position
			// 100, the first row of the last page of 100.
			int position_restart = count % 100;
			if(position_restart == 0)
			{
				mSelectedSimPosition = count - 100;
			}
			else
				mSelectedSimPosition = count - position_restart;
			
			// The cursor is still on row 0, so this is the first row's _id; the performItemClick
			// below then replaces it with the item id at mSelectedSimPosition.
			mSelectedSimID = Allsimulations.getLong(Allsimulations
					.getColumnIndexOrThrow("_id"));

			((MonPortfeuilleDistantActivity) getActivity())
					.setSimulationID(mSelectedSimID);

			Allsimulations.moveToFirst();
			Allsimulations.moveToPrevious();

			mEmtyText.setVisibility(View.GONE);
			mAdapter = new MesSimulationAdapter(getActivity(),
					R.layout.simulation_simple_item_list, Allsimulations,
					new String[] {}, new int[] {}, 2);
			mList.setAdapter(mAdapter);
			// Kept so the next reload can close it.
			mCursor = Allsimulations;
			mAdapter.setSelectedPosition(mSelectedSimPosition);
			mList.setSelection(mSelectedSimPosition);
			// Simulates a tap on the chosen row so onItemClick runs and pushes that row's item id
			// to the host; getView is called with null arguments only to supply a view for the
			// click.
			mList.performItemClick(
					mList.getAdapter().getView(mSelectedSimPosition, null, null),
					mSelectedSimPosition,
					mList.getAdapter().getItemId(mSelectedSimPosition));
			// a full page was loaded: more items may be available on the server
			if(position_restart == 0)
			{
				// On finger lift, if the last row is visible and its bottom fits inside the list,
				// the spinner is shown and the host is asked for the next page; returning false
				// lets the list still handle the touch.
				mList.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
					        if(mList.getLastVisiblePosition() == mList.getAdapter().getCount()-1
					        && mList.getChildAt(mList.getChildCount()-1).getBottom() <= mList.getHeight()){
					            //reached bottom
					        	swipeRefreshLayout.setEnabled(true);
					        	swipeRefreshLayout.setRefreshing(true);
								((MonPortfeuilleDistantActivity)getActivity()).launchnextpage();
					        }
						break;
						}
						return false;
					}
				});
				// Pulling down also asks the host for the next page.
				swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						((MonPortfeuilleDistantActivity)getActivity()).launchnextpage();
					}
				});
			}
			else
			{
				// A partial last page means no further page is requested, so the touch listener
				// becomes a no-op and refresh is disabled.
				mList.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				swipeRefreshLayout.setEnabled(false);
				swipeRefreshLayout.setRefreshing(false);
			}
			
		} else {

			// With no rows the cursor is closed here, because it is not stored in mCursor.
			if (Allsimulations != null) {
				Allsimulations.close();
			}
			mSelectedSimID = -1L;
			mEmtyText.setVisibility(View.VISIBLE);
			mList.setAdapter(null);
		}
		((MonPortfeuilleDistantActivity) getActivity())
				.setSimulationID(mSelectedSimID);
	}

	/**
	 * Shows the given list in the client adapter. With typeMarche -1 every item is shown;
	 * otherwise only items whose getTypeFinancementId parses to typeMarche are shown. A
	 * non-numeric type id throws NumberFormatException. The selected id is the selected item's
	 * index in the unfiltered list, or -1 when nothing is shown.
	 */
	public void reloadView(boolean isHardReset, int typeMarche,
			ArrayList<DemandeIntervention> simulationsDI) {
		if (isHardReset) {
			mSelectedSimID = -1L;
			mSelectedSimPosition = 0;
		}
		simulationsList = simulationsDI;
		simulations = simulationsDI;

		if (simulationsList != null && !simulationsList.isEmpty()) {
			if (typeMarche == -1) {
				// indexOf on an element taken from the same list gives mSelectedSimPosition unless
				// an equal item comes earlier; a position past the end throws
				// IndexOutOfBoundsException.
				mSelectedSimID = simulationsList.indexOf(simulationsList
						.get(mSelectedSimPosition));
				// Relies on onAttach having stored a ClientSimulationActivity host.
				clientSimulationActivity.setSimulationID(mSelectedSimID);
				mEmtyText.setVisibility(View.GONE);

				mClientAdapter = new ClientSimulationAdapter(getActivity(),
						simulationsList);
				mList.setAdapter(mClientAdapter);
				mClientAdapter.setSelectedPosition(mSelectedSimPosition);

			} else {

				ArrayList<DemandeIntervention> tmp = new ArrayList<DemandeIntervention>();
				for (DemandeIntervention di : simulationsList) {
					if (Integer.parseInt(di.getTypeFinancementId()) == typeMarche)
						tmp.add(di);
				}
				if (!tmp.isEmpty()) {
					simulationsList = tmp;
					mList.setAdapter(null);
					// The index is looked up in the unfiltered simulationsDI, so filtering that
					// keeps items 1 and 3 with position 1 selected gives id 3.
					mSelectedSimID = simulationsDI
							.indexOf(simulationsList.get(mSelectedSimPosition));
					clientSimulationActivity.setSimulationID(mSelectedSimID);
					mEmtyText.setVisibility(View.GONE);

					mClientAdapter = new ClientSimulationAdapter(getActivity(),
							simulationsList);
					mList.setAdapter(mClientAdapter);
					mClientAdapter.setSelectedPosition(mSelectedSimPosition);
					mClientAdapter.notifyDataSetChanged();
				} else {
					mSelectedSimID = -1L;
					mEmtyText.setVisibility(View.VISIBLE);
					mList.setAdapter(null);

				}
			}
		}

		else {
			mSelectedSimID = -1L;
			mEmtyText.setVisibility(View.VISIBLE);
			mList.setAdapter(null);

		}

		((ClientSimulationActivity) getActivity())
				.setSimulationID(mSelectedSimID);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Stored only for a ClientSimulationActivity host; under other hosts it stays null.
		if (activity instanceof ClientSimulationActivity) {
			clientSimulationActivity = (ClientSimulationActivity) activity;
		}

	}

}
