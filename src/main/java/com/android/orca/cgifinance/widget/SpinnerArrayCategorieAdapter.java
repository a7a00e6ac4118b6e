/*
 * Fills a spinner with Categorie entries, showing each entry's libelle. getView inflates or
 * recycles a row and keeps its holder in the view tag. getDropDownView builds on getView, then
 * forces the row height to the theme's preferred list item height and applies the dropdown text
 * color. Registering an observer does nothing, so the spinner is never told the list changed.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.Categorie;

import java.util.ArrayList;

public class SpinnerArrayCategorieAdapter implements SpinnerAdapter {

	private Activity mActivity;
	private ArrayList<Categorie> mListCategorie;  


	public SpinnerArrayCategorieAdapter(Context context, ArrayList<Categorie> categorieArray) {
		super();
		// The cast fails unless the context is an Activity, needed for its inflater, theme and
		// window manager.
		mActivity = (Activity) context;
		mListCategorie = categorieArray;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		if (mListCategorie != null) {
			return mListCategorie.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public Categorie getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		if (mListCategorie == null || mListCategorie.size() <= position) {
			return null;
		}
		else {
			return mListCategorie.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the holder type declared in SpinnerArrayTypeDocumentAdapter, bound to the
		// item_spinner_bareme text view.
		SpinnerArrayTypeDocumentAdapter.ViewHolder holder = null;
		String categorieLibelle;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_spinner_bareme, parent, false);
			holder = new SpinnerArrayTypeDocumentAdapter.ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_spiner_item_txt);
			convertView.setTag(holder);
		}
		else {
			holder = (SpinnerArrayTypeDocumentAdapter.ViewHolder) convertView.getTag();
		}
		Categorie categorie = getItem(position);
		categorieLibelle = categorie.getCategorieLibelle();
		holder.text.setText(categorieLibelle);

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		TypedValue typedValue = new TypedValue();
		// listPreferredItemHeight is resolved from the activity theme and converted to pixels with
		// the display metrics, so the height follows screen density.
		mActivity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		TypedValue.coerceToString(typedValue.type, typedValue.data);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float px = typedValue.getDimension(dm);
		// px is the preferred list item height in pixels
		convertView = getView(position, convertView, parent);
		convertView.setVisibility(View.VISIBLE);
		// A freshly inflated row has layout params because inflating with a parent but
		// attachToRoot false builds them from that parent; only the height changes.
		android.view.ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		layoutParams.height = (int) px;
		// Set text color
		SpinnerArrayTypeDocumentAdapter.ViewHolder holder = new SpinnerArrayTypeDocumentAdapter.ViewHolder();
		holder.text = (TextView) convertView.findViewById(R.id.tv_spiner_item_txt);
		holder.text.setTextColor(mActivity.getResources().getColor(R.color.bleu_fonce));
		convertView.setTag(holder);

		convertView.setLayoutParams(layoutParams);

		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}

}
