/*
 * Shows a list of TblXmlProduit rows, each with a checkbox, an info icon and a label, and keeps
 * their selection in sync. getView reuses row views through a ViewHolder tag and sets each
 * checkbox from the row's selected flag. A checkbox click on an optional row calls
 * selectUnselectPrestation, which changes the flags of related rows by product code and then
 * redraws the list; only after that is GridPrestationListener told. Mandatory rows never change
 * their flag, and the info icon opens either WebViewActivity or a dialog through showDescription.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.WebViewActivity;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.List;

public class GridPrestationAdapter extends ArrayAdapter<TblXmlProduit> {

	/**
	 * Holds the same list reference that is given to the superclass, so flag changes made here are
	 * what getView shows on the next redraw.
	 */
	private List<TblXmlProduit> mArray;
	private FragmentActivity mActivity;
	private TblXmlProduit mRachat;
	private TblXmlProduit mIndemnite;
	private TblXmlProduit mSousLocation;
	private TblXmlProduit mAssurancePlaisance;
	private GridPrestationListener mListener;
	private String mTypeMarche;
	private int fctId;

	public interface GridPrestationListener {
		
		public void onCheckBoxClicked(TblXmlProduit resultat, boolean state);

	}

	public GridPrestationAdapter(Context context, int resource, int textViewResourceId, List<TblXmlProduit> objects, GridPrestationListener listener, String typeMarche, int fctId) {

		super(context, resource, textViewResourceId, objects);

		mArray = objects;
		// The context must be a FragmentActivity, or this cast throws ClassCastException; the
		// activity supplies the inflater, the strings and the fragment manager for dialogs.
		mActivity = (FragmentActivity) context;
		mTypeMarche = typeMarche;
		mListener = listener;
		this.fctId = fctId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			final TblXmlProduit resultat;
			
			// Rows are inflated only when no recycled view is offered, and the holder saves
			// repeated findViewById lookups.
			if (convertView == null){
				
				LayoutInflater inflater = mActivity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.list_prestation_item, parent, false);
				
				holder = new ViewHolder();

				holder.checkbox = (CheckBox) convertView.findViewById(R.id.cb);
				holder.imgInfo = (ImageView) convertView.findViewById(R.id.btn_info);
				holder.tvPrestationLibelle = (TextView) convertView.findViewById(R.id.tv_libelle_prestation);

				convertView.setTag(holder);

			}else{

				holder = (ViewHolder) convertView.getTag();
			}

			// Because views are recycled, the checkbox is set both ways on every bind so that no
			// previous row's state carries over.
			resultat = mArray.get(position);

			if (resultat.isSelected()) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}

			String xmlProduitCode = resultat.getXmlProduitCode();

			// Each field ends up holding the last row with that code that getView has drawn; it
			// stays null until such a row has been shown.
			if (xmlProduitCode.equals("003")) {
				mIndemnite = resultat;
			}

			if (xmlProduitCode.equals("005")) {
				mRachat = resultat;
			}

			if (xmlProduitCode.equals("006")) {
				mSousLocation = resultat;
			}

			if (xmlProduitCode.equals("004")) {
				mAssurancePlaisance = resultat;
			}

			holder.imgInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					showDescription(resultat.getDescription(), resultat.getRefTypeInformation().getTypeInformationId());

				}
			});

			if (mTypeMarche.equals("sgb")) {
				
				holder.imgInfo.setImageResource(R.drawable.btn_info_sgb);
			}
			
			// A final copy of the holder that the click listener can capture.
			final ViewHolder finalHolder = holder;

			holder.checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// CheckBox toggles itself before onClick runs, so a mandatory row is forced
					// back to checked afterwards. Its selected flag is not changed and no other
					// row is updated.
					if (resultat.getPrestationObligatoire()){

			    		// Only a row where isSereniteMoteur is true reports the click to the
			    		// listener; any other mandatory row shows a warning dialog instead.
			    		if (resultat.isSereniteMoteur()){
			    			
			    			mListener.onCheckBoxClicked(resultat, true);
		    				
		    			}else{
		    				
		    				Bundle bundle = new Bundle();
		    				
		    				bundle.putInt("BUNDLE_ID", 150);
		    				bundle.putString("DIALOG_TITLE", mActivity.getString(R.string.attention));
		    				bundle.putString("PROGRESS_DIALOG_MSG", mActivity.getString(R.string.prestation_obligatoire));
		    				
		    				Utils.showDialog(mActivity.getSupportFragmentManager(), bundle);
		    			}
			    		
			    		// a mandatory prestation always stays checked
			    		finalHolder.checkbox.setChecked(true);
			    		
			    	}else{
			    		
						// isChecked already reflects the toggle made by this click, so it gives
						// the new state the user asked for.
						if (finalHolder.checkbox.isChecked()) {
								
							// The dependent rows are updated before the listener is called, so the
							// listener sees the flags after the rules have run.
							selectUnselectPrestation(position, true);

							mListener.onCheckBoxClicked(resultat, true);

						} else {
							
							selectUnselectPrestation(position, false);

							mListener.onCheckBoxClicked(resultat, false);
						}
			    	}

				}
			});

			holder.tvPrestationLibelle.setText(resultat.getXmlProduitLibelle());

		return convertView;
	}

	static class ViewHolder {
	
		TextView tvPrestationLibelle;
		CheckBox checkbox;
		ImageView imgInfo;
	}

	/**
	 * The row position serves as the id, so ids are not stable if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public TblXmlProduit getItem(int position) {

		return mArray.get(position);
	}

	/**
	 * For type 2, for example with description "docs/pdf/notice.pdf" and market "sgb", index is 8,
	 * title is "notice" and the URL becomes "docs/pdf/sgb/notice.pdf". A path with no "/", or with
	 * no "." after the last "/", makes substring throw StringIndexOutOfBoundsException.
	 */
	private void showDescription(String description, int typeInformationId) {

		if (typeInformationId == 2) {

			// the description is a document path: insert the market folder before the file name
			int index = description.lastIndexOf("/");
			
			String title = description.substring(index + 1, description.lastIndexOf("."));

			String charUrl = "/" + mTypeMarche + "/";

			String url = description.substring(0, index) + charUrl + description.substring(index + 1, description.length());

			Intent webView = new Intent(mActivity, WebViewActivity.class);
			webView.putExtra("url", url);
			webView.putExtra("title_web_view", title);
			webView.putExtra("is_cgi", mTypeMarche);
			mActivity.startActivity(webView);

		} else {

			// Any other type id shows the description text itself in a dialog.
			Bundle bundle = new Bundle();
			
			bundle.putInt("BUNDLE_ID", 150);
			bundle.putString("DIALOG_TITLE", mActivity.getString(R.string.description));
			bundle.putString("PROGRESS_DIALOG_MSG", description);

			Utils.showDialog(mActivity.getSupportFragmentManager(), bundle);
		}

		return;

	}

	// applies the dependencies between prestations when one of them is checked or unchecked
	private void selectUnselectPrestation(int subLocationIndex, boolean checked) {

		// The clicked row. Each rule below reads its code and the new state and sets the flags of
		// other rows once; no rule starts another. For example, checking 006 selects 004 but does
		// not run 004's rule, so 005 and 003 stay cleared.
		TblXmlProduit xmlCode = mArray.get(subLocationIndex);

		// Unchecking 004 clears 006, 003, 005, 009 and 0010. Checking it selects 005 and 003.
		if (xmlCode.getXmlProduitCode().equals("004") && !checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("006") || xmlCode1.getXmlProduitCode().equals("003") || xmlCode1.getXmlProduitCode().equals("005") || xmlCode1.getXmlProduitCode().equals("009") || xmlCode1.getXmlProduitCode().equals("0010")) {

					xmlCode1.setSelected(false);
				}
			}
		} else {

			if (xmlCode.getXmlProduitCode().equals("004") && checked) {
				
				for (int j = 0; j < mArray.size(); j++) {

					TblXmlProduit xmlCode1 = mArray.get(j);
					if (xmlCode1.getXmlProduitCode().equals("005") || xmlCode1.getXmlProduitCode().equals("003")) {
						
						xmlCode1.setSelected(true);
					}
				}
			}
		}

		// Checking 009, like 0010 below, selects 004 if it is not yet selected and shows a toast
		// that names it.
		if (xmlCode.getXmlProduitCode().equals("009") && checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("004") && xmlCode1.isSelected()==false) {
					
					xmlCode1.setSelected(true);

					String libelle = mActivity.getString(R.string.doit_etre_cocher);

					Toast.makeText(mActivity, "La prestation " + xmlCode1.getXmlProduitLibelle() + libelle, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		if (xmlCode.getXmlProduitCode().equals("0010") && checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("004") && xmlCode1.isSelected()==false) {
					
					xmlCode1.setSelected(true);

					String libelle = mActivity.getString(R.string.doit_etre_cocher);

					Toast.makeText(mActivity, "La prestation " + xmlCode1.getXmlProduitLibelle() + libelle, Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Checking 005 selects 004 and clears 006. Unchecking it clears 003.
		if (xmlCode.getXmlProduitCode().equals("005") && checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("004")) {
					
					xmlCode1.setSelected(true);
				} else {
					
					if (xmlCode1.getXmlProduitCode().equals("006")) {
						
						xmlCode1.setSelected(false);
					}
				}
			}
		} else {
			
			if (xmlCode.getXmlProduitCode().equals("005") && !checked) {

				for (int j = 0; j < mArray.size(); j++) {

					TblXmlProduit xmlCode1 = mArray.get(j);

					if (xmlCode1.getXmlProduitCode().equals("003")) {
						xmlCode1.setSelected(false);
					}
				}
			}
		}

		if (xmlCode.getXmlProduitCode().equals("003")) {
		}

		// Checking 003 selects 005 and 004 and clears 006.
		if (xmlCode.getXmlProduitCode().equals("003") && checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("005") || xmlCode1.getXmlProduitCode().equals("004")) {
					xmlCode1.setSelected(true);
				} else {
					if (xmlCode1.getXmlProduitCode().equals("006")) {
						xmlCode1.setSelected(false);
					}
				}
			}
		}

		// Checking 006 selects 004 and clears 003 and 005. Unchecking it selects 005.
		if (xmlCode.getXmlProduitCode().equals("006") && checked) {

			for (int j = 0; j < mArray.size(); j++) {

				TblXmlProduit xmlCode1 = mArray.get(j);

				if (xmlCode1.getXmlProduitCode().equals("004")) {
					xmlCode1.setSelected(true);
				}

				if (xmlCode1.getXmlProduitCode().equals("003") || xmlCode1.getXmlProduitCode().equals("005")) {

					xmlCode1.setSelected(false);

				}
			}
		} else {

			if (xmlCode.getXmlProduitCode().equals("006") && !checked) {

				for (int j = 0; j < mArray.size(); j++) {

					TblXmlProduit xmlCode1 = mArray.get(j);

					if (xmlCode1.getXmlProduitCode().equals("005")) {

						xmlCode1.setSelected(true);
					}
				}

			}
		}

		// The clicked row's own flag is set last; no rule above writes to a row with the clicked
		// row's own code.
		xmlCode.setSelected(checked);

		// The redraw runs getView for the visible rows, which is what makes the checkboxes of the
		// rows changed above show their new flags.
		notifyDataSetChanged();

	}

}
