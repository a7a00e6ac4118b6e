/*
 * Shows a selectable list of DemandeIntervention entries: each row has the user login, the
 * simulation id with its update time, and a transfer icon. mSelectedPosition picks the one
 * highlighted row; it starts at 0 and is changed through setSelectedPosition. That setter does not
 * notify, so the highlight moves when rows are next bound.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.DemandeIntervention;

import java.util.List;

public class SimulationVendeursAdapter extends ArrayAdapter<DemandeIntervention>  implements Filterable{

	private Activity mActivity;
	private List<DemandeIntervention> mArray;
	private int mSelectedPosition = 0;

	public SimulationVendeursAdapter(Context context, int resource,
			int textViewResourceId, List<DemandeIntervention> objects) {
		super(context, resource, textViewResourceId, objects);
		mArray = objects;
		// The cast fails unless the context is an Activity, whose layout inflater builds the rows.
		mActivity = (Activity) context;
	}

	@Override
	public DemandeIntervention getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.mes_simulation_item_list, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.cl_name);
			holder.date =  (TextView) convertView.findViewById(R.id.date);
			holder.iv =  (ImageView) convertView.findViewById(R.id.iv);
			// The icon image is set once at inflation; later binds only toggle its visibility.
			holder.iv.setImageResource(R.drawable.btn_transfert_blanc);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is set on both branches so a recycled row loses an earlier highlight.
		if(mSelectedPosition == position){
			convertView.setBackgroundColor(Color.parseColor("#90c9c9c9"));
		}
		else{
			convertView.setBackgroundColor(Color.parseColor("#30ffffff"));
		}

		DemandeIntervention demandeIntervention = mArray.get(position);
		String clientName = demandeIntervention.getUser_login();
		// The action id is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException; only id 20 shows the icon.
		int simulationActionId = Integer.parseInt(demandeIntervention.getSimulationActionId());
		if(simulationActionId == 20){
			holder.iv.setVisibility(View.VISIBLE);
		}
		else
			holder.iv.setVisibility(View.INVISIBLE);

		holder.text.setText(clientName);
		holder.date.setText("Simulation : "+demandeIntervention.getSimulationId()+"\n" +demandeIntervention.getUpdatedAt());

		return convertView;
	}

	static class ViewHolder {
		TextView text;
		TextView date;
		ImageView iv;
	}
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		
	}

}
