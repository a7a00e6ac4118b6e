/*
 * Shows a list of DemandeIntervention simulations. Each row has the client name, simulation id,
 * vehicle make and model, a status text picked from the action id, an icon for some statuses and a
 * checkbox. The checkbox state is stored in the "CGIFinance" SharedPreferences under JSON_EMAIL as
 * a comma-separated list of quoted simulation ids. jsonContainsSim reads that list to tick the
 * box, and the click listener rewrites it. setSelectedPosition chooses the highlighted row, and
 * the new choice shows only once rows are drawn again.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.model.TblSimulationInfoClients;

import java.util.ArrayList;

public class ClientSimulationAdapter extends ArrayAdapter<DemandeIntervention> {
	
	private final Activity context;
	ArrayList<DemandeIntervention> simulations;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int mSelectedPosition=0;
	public ClientSimulationAdapter(Activity context, ArrayList<DemandeIntervention> simulations2) {
		super(context,R.layout.simulation_simple_item_list, simulations2);
		this.context = context;
		simulations=simulations2;
		prefs = context.getSharedPreferences("CGIFinance",Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view is ignored, so each row gets
		// its own listener bound to its own position.
		View rowView = context.getLayoutInflater().inflate(R.layout.mes_simulation_item_list, null, true);
		TextView txtNomClient = (TextView) rowView.findViewById(R.id.cl_name);
		RelativeLayout rlAllSimulationsBtn =(RelativeLayout) rowView.findViewById(R.id.allSimulationsButton);
		LinearLayout llRight =(LinearLayout) rowView.findViewById(R.id.ll_right2);
		rlAllSimulationsBtn.setVisibility(View.GONE);
		final ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		llRight.setVisibility(View.VISIBLE);
		final CheckBox cbEmail = (CheckBox) rowView.findViewById(R.id.cb_email2);
		cbEmail.setVisibility(View.VISIBLE);
		TextView txtDateCreation = (TextView) rowView.findViewById(R.id.date);
		
		// The name comes from the first TblSimulationInfoClients entry, so a simulation with an
		// empty client list throws IndexOutOfBoundsException.
		txtNomClient.setText(" "+((TblSimulationInfoClients) simulations.get(position).getTblSimulationInfoClients().get(0)).getSimulationInfoClientNom()+" "+((TblSimulationInfoClients) simulations.get(position).getTblSimulationInfoClients().get(0)).getSimulationInfoClientPrenom() );
		
		String marque=simulations.get(position).getTblSimulationInfoVeh().getSimulationInfoVehMarque();
		// An empty make is replaced by the non_mentionnee string; a null make would throw on
		// length().
		marque = "Marque : " + (marque.length() == 0 ? context.getString(R.string.non_mentionnee) : marque);
		String modele=simulations.get(position).getTblSimulationInfoVeh().getSimulationInfoVehModele();
		modele = "Modèle :" + (modele.length() == 0 ? context.getString(R.string.non_mentionne) : modele);
		// The action id is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException. The parsed id drives both the status text and the icon below.
		int id=Integer.parseInt(simulations.get(position).getSimulationActionId());
		String statut = context.getString(R.string.statut) + " : ";
		// Ids 4, 5 and 6 share the same text. Any other id, such as 3, leaves only the "statut : "
		// prefix.
		switch (id) {
        case 1:
			statut+=context.getString(R.string.envoyer_mail);
			break;
        case 2:
			statut+=context.getString(R.string.imprimer);
			break;

		case 4:
			statut+=context.getString(R.string.default_commenatire);
			break;
		case 5:
			statut+=context.getString(R.string.default_commenatire);
			break;
		case 6:
			statut+=context.getString(R.string.default_commenatire);
			break;
        case 20:
			statut+=context.getString(R.string.transfert_agence);
			break;
		}
		if(mSelectedPosition==position) {
            rowView.setBackgroundColor(Color.parseColor("#90c9c9c9"));
        } else {
			rowView.setBackgroundColor(Color.parseColor("#30ffffff"));
		}
		
		String ref = context.getString(R.string.simulation_id);
		ref=ref+" "+simulations.get(position).getSimulationId();
		txtDateCreation.setText(ref+"\n"+marque+ "\n"+modele+"\n"+statut);

		 // Ids 5 and 6 show the intervention icon and id 20 shows the transfer icon. Every other
		 // id makes the image INVISIBLE, so it still takes its space. The checkbox is visible in
		 // every branch.
		 if(id==5 || id == 6){
			 imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_demandes_dintervention));
			 imageView.setVisibility(View.VISIBLE);
			 cbEmail.setVisibility(View.VISIBLE);
		 }
		else {
			 if(id == 20){
				 imageView.setBackground(context.getResources().getDrawable(R.drawable.btn_transfert_blanc));
				 imageView.setVisibility(View.VISIBLE);
				 cbEmail.setVisibility(View.VISIBLE);
			 }
			 else {
				 cbEmail.setVisibility(View.VISIBLE);
				 imageView.setVisibility(View.INVISIBLE);
			 }
		}
		// The ticked state comes from the stored id list, not from the row's earlier state,
		// because rows are rebuilt each time.
		cbEmail.setChecked(jsonContainsSim(simulations.get(position).getSimulationId()));
		
		// Keeps the comma-separated list of quoted simulation ids selected for e-mail in sync with the checkbox
		cbEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String emails = prefs.getString("JSON_EMAIL", "");
				// JSON_EMAIL_ID is read only to be written back unchanged below.
				String emailId = prefs.getString("JSON_EMAIL_ID", "");
				String emailsString="";
				
				if (cbEmail.isChecked()) { 
					// Appending keeps the quoted, comma-separated form: a stored "\"12\"" plus id
					// 34 becomes "\"12\",\"34\"".
					if(emails.length()>0)
						emailsString = emails+ ",\""+simulations.get(position).getSimulationId()+"\"";
					else 
						emailsString = "\""+simulations.get(position).getSimulationId()+"\"";
				}
				else
				{
					// The quotes bound the id, so removing 3 does not touch "\"34\"". For example,
					// removing 34 from "\"12\",\"34\",\"56\"" leaves "\"12\",,\"56\"", and the
					// ",," collapse gives "\"12\",\"56\"".
					emailsString = (emails.replace("\""+simulations.get(position).getSimulationId()+"\"", "").replace("\"\"", "")).replaceAll(",,",",");
					// Removing the first id leaves a leading comma: "\"12\",\"34\"" without 12
					// becomes ",\"34\"", and this trims it to "\"34\"".
					if (emailsString.startsWith(",")){
						int len = emailsString.length();
						emailsString = emailsString.substring(1, len);
					}
					// The same trim applies when the removed id was the last one.
					if (emailsString.endsWith(",")){
						int len = emailsString.length();
						emailsString = emailsString.substring(0, len-1);
					}
				}
				editor.putString("JSON_EMAIL", emailsString);
				editor.putString("JSON_EMAIL_ID", emailId);
				// commit writes synchronously, so the next getView's jsonContainsSim sees the
				// updated list.
				editor.commit();
			}
		});
		
		return rowView;

	}
	/**
	 * Splits the stored list on commas and strips the quotes from each part before an exact
	 * comparison. It returns false when nothing is stored.
	 */
	private boolean jsonContainsSim(String emailId ){
        String emails = prefs.getString("JSON_EMAIL", "");
        if(emails.length()>0)
        {
            String[] ids= emails.split(",");
            for(int i=0;i<ids.length;i++)
            {
                if(ids[i].replace("\"", "").equals(emailId))
                    return true;
            }
        }
        return false;
    }
	/**
	 * Only stores the index; getView compares it with each row's position when drawing.
	 */
	public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

}
