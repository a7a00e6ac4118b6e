/*
 * Binds a cursor of simulation rows to list items, looking up each row's client through a database
 * adapter to fill its name, the value of the client's mail column and the client's simulation
 * count. newView inflates the row and caches view references and column indices in a ViewHolder,
 * and bindView reads them back. A click on the count button opens ClientSimulationActivity for
 * that client. Ticking the checkbox keeps two comma-separated lists in the "CGIFinance"
 * preferences in step: "JSON_EMAIL" holds quoted simulation API ids and "JSON_EMAIL_ID" holds row
 * _id values.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.ClientSimulationActivity;
import com.android.orca.cgifinance.MonPortfeuilleDistantActivity;
import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.content.MySimulationDBAdapter;

public class MesSimulationAdapter extends SimpleCursorAdapter {
	private Context mActivity;
	private LayoutInflater mInflater;
	private MySimulationDBAdapter mySimulationDBAdapter;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Starts at 0, so the first row is drawn as selected until setSelectedPosition is called.
	 */
	private int mSelectedPosition = 0;
	private static class ViewHolder {
		TextView clName;
		TextView date;
		TextView simulationNumber;
		RelativeLayout allSimulationsButton;
		/**
		 * Column indices are resolved once per inflated row in newView and reused by bindView, so
		 * every cursor bound to a recycled row must have the same column layout.
		 */
		int indexDate, indexMarque, indexModele, indexIdClient,indexTypeSimulation, indexId, indexsimId,
		indexflagsimulation;
		ImageView iv;
		CheckBox cbEmail;
	}

	// Constructor
	public MesSimulationAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.mActivity = context;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = this.mActivity.getSharedPreferences(
				"CGIFinance", 0);
		editor = prefs.edit();
		// One open database adapter serves the whole adapter and is queried on every bindView.
		mySimulationDBAdapter = new MySimulationDBAdapter(this.mActivity).open();

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();

		View row = mInflater.inflate(R.layout.mes_simulation_item_list, parent, false);
		holder.clName = (TextView) row.findViewById(R.id.cl_name);
		holder.allSimulationsButton = (RelativeLayout) row.findViewById(R.id.allSimulationsButton);
		holder.simulationNumber = (TextView) row.findViewById(R.id.simulationNumber);
		holder.date = (TextView) row.findViewById(R.id.date);
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
		// cursor must carry every column named here.
		holder.indexDate = cursor.getColumnIndexOrThrow("KEY_DATE");
		holder.indexMarque = cursor.getColumnIndexOrThrow("simulation_info_vehicule_marque");
		holder.indexModele = cursor.getColumnIndexOrThrow("simulation_info_vehicule_modele");
		holder.indexIdClient = cursor.getColumnIndexOrThrow("info_client_id");
		holder.indexflagsimulation = cursor.getColumnIndexOrThrow("simulation_flag");
		holder.indexsimId = cursor.getColumnIndexOrThrow("simulation_id");
		holder.indexId = cursor.getColumnIndexOrThrow("_id");
		holder.iv = (ImageView) row.findViewById(R.id.iv);
		holder.cbEmail = (CheckBox) row.findViewById(R.id.cb_email);
		holder.cbEmail.setVisibility(View.VISIBLE);
		row.setTag(holder);
		return row;
	}

	@Override
	public void bindView(View row, final Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) row.getTag();
		// The row id as text is what gets stored in or removed from "JSON_EMAIL_ID" when the
		// checkbox is clicked.
		final String id = String.valueOf(cursor.getLong(holder.indexId));
		final String simApiId = cursor.getString(holder.indexsimId);
		// This runs one client query per bind. info_client_uid is read here for the click listener
		// below, and the cursor is then closed.
		final Cursor client = mySimulationDBAdapter.fetchClientById(cursor.getLong(holder.indexIdClient));
		// The reads below assume the client query returned at least one row.
		client.moveToFirst();
		final int flagSimulation = cursor.getInt(holder.indexflagsimulation);
		String name = client.getString(client.getColumnIndexOrThrow("info_client_nom"));
		String preNom = client.getString(client.getColumnIndexOrThrow("info_client_preonm"));
		String numDossier = client.getString(client.getColumnIndexOrThrow("info_client_mail"));
		int simNumber = client.getInt(client.getColumnIndexOrThrow("info_client_nb_simulation"));
		final String clientUid = client.getString(client.getColumnIndexOrThrow("info_client_uid"));
		client.close();


		// The position is compared with mSelectedPosition to pick the filled style (white text)
		// for the selected row and the outlined style for every other row.
		final int pos = cursor.getPosition();
		// Market id 2 selects the sgb drawables and colour, and any other value selects the cgi
		// ones.
		if (MonPortfeuilleDistantActivity.mMarcheIDPortefeuille == 2) {
			if (mSelectedPosition == pos) {
				holder.allSimulationsButton.setBackgroundResource(R.drawable.simulation_number_sgb);
				holder.simulationNumber.setTextColor(Color.WHITE);
			} else {
				holder.allSimulationsButton.setBackgroundResource(R.drawable.simulation_number_sg_outlined);
				holder.simulationNumber.setTextColor(context.getResources().getColor(R.color.sgb_color));
			}
		} else {
			if (mSelectedPosition == pos) {
				holder.allSimulationsButton.setBackgroundResource(R.drawable.simulation_number_cgi);
				holder.simulationNumber.setTextColor(Color.WHITE);
			} else {
				holder.allSimulationsButton.setBackgroundResource(R.drawable.simulation_number_cgi_outlined);
				holder.simulationNumber.setTextColor(context.getResources().getColor(R.color.orange_cgi));
			}
		}
		holder.clName.setText(name + " " +preNom);
		holder.date.setText(numDossier);
		holder.simulationNumber.setText(""+simNumber);
		// Flags 5 and 6 show one icon and flag 20 another. Any other flag hides the icon with
		// INVISIBLE, so it still takes its space, while the checkbox stays visible in every
		// branch.
		if (flagSimulation == 5 || flagSimulation == 6) {
			holder.iv.setBackground(context.getResources().getDrawable(
					R.drawable.ic_demandes_dintervention));
			holder.iv.setVisibility(View.VISIBLE);
			holder.cbEmail.setVisibility(View.VISIBLE);
		} else if (flagSimulation == 20) {
			holder.iv.setBackground(context.getResources().getDrawable(R.drawable.btn_transfert_blanc));
			holder.iv.setVisibility(View.VISIBLE);
			holder.cbEmail.setVisibility(View.VISIBLE);

		}else {
			holder.cbEmail.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on each bind so that it captures this row's clientUid rather than
		// that of a row the view was recycled from.
		holder.allSimulationsButton.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MonPortfeuilleDistantActivity.mMarcheIDPortefeuille == 1) {
					mActivity.startActivity(new Intent(mActivity,
							ClientSimulationActivity.class)
							.putExtra("client_uid",clientUid)
							.putExtra("is_cgi","cgi"));
				} else {
					mActivity.startActivity(new Intent(mActivity,
							ClientSimulationActivity.class)
							.putExtra("client_uid",clientUid)
							.putExtra("is_cgi", "sgb"));
				}
			}
		});

		// Rows are recycled, so the checked state is rebuilt from preferences on each bind instead
		// of being kept in the view.
		holder.cbEmail.setChecked(jsonContainsSim(simApiId));
		holder.cbEmail.setOnClickListener(new CheckBox.OnClickListener() {
			@Override
			public void onClick(View v) {
				String json = prefs.getString("JSON_EMAIL", "");
				String jsonId = prefs.getString("JSON_EMAIL_ID", "");
				String finalResult,finalResultId;
				// By the time onClick runs, isChecked already reports the state after the click.
				if(holder.cbEmail.isChecked()){
					if(json.length()>0){
						// Appending example: json "\"a\"" with simApiId b gives "\"a\",\"b\"", and
						// jsonId "1" with id 2 gives "1,2".
						finalResult = json + ",\""+simApiId+"\"";
						finalResultId = jsonId + ","+id;
					}else{
						finalResult = "\""+simApiId+"\"";
						finalResultId =id;
					}
				}else{
					// Remove only the whole list entry, not any matching substring
					finalResult = ("," + json + ",").replace(",\"" + simApiId + "\",", ",");
					finalResult = finalResult.replaceAll(",,",",");
					if(finalResult.startsWith(",")){
						finalResult = finalResult.substring(1, finalResult.length());
					}
					if(finalResult.endsWith(",")){
						finalResult = finalResult.substring(0, finalResult.length()-1);
					}


					// The same wrapping keeps a partial number from matching. Removing id 1 from
					// "1,12" gives ",1,12," then ",12," and finally "12", leaving 12 untouched.
					finalResultId = ("," + jsonId + ",").replace("," + id + ",", ",");
					finalResultId = finalResultId.replaceAll(",,",",");
					if(finalResultId.startsWith(",")){
						finalResultId = finalResultId.substring(1, finalResultId.length());
					}
					if(finalResultId.endsWith(",")){
						finalResultId = finalResultId.substring(0, finalResultId.length()-1);
					}
				}
				// commit writes both keys synchronously, so jsonContainsSim sees the new lists on
				// the next bind.
				editor.putString("JSON_EMAIL", finalResult);
				editor.putString("JSON_EMAIL_ID", finalResultId);
				editor.commit();
			}
		});

	}

	/**
	 * Splits "JSON_EMAIL" on commas, strips the quotes and compares each entry exactly. For
	 * example, "\"a\",\"b\"" with "b" returns true, while an empty preference returns false.
	 */
	private boolean jsonContainsSim(String simIi) {
		String json = prefs.getString("JSON_EMAIL", "");
		if(json.length()>0){
			String[] jsonArray = json.split(",");
			for (int i = 0; i < jsonArray.length; i++) {
				String simJson = jsonArray[i].replace("\"","");
				if(simJson.equals(simIi)){
					return true;
				}
			}
		}else{
			return false;
		}

		return false;
	}

	/**
	 * Only stores the position, and the highlight changes on the next bindView.
	 */
	public void setSelectedPosition(int pos) {
		mSelectedPosition = pos;
	}
}
