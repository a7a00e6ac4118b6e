/*
 * Fills a spinner with Piece entries, one row per entry showing its libelle. getView inflates the
 * item_spinner_bareme layout or reuses a recycled row through the holder stored in its tag.
 * getDropDownView calls getView, then sets the row height to the theme's preferred list item
 * height and the text color used in the open list. Observer registration does nothing, so list
 * changes are not pushed to the spinner.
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
import com.android.orca.cgifinance.model.Piece;

import java.util.List;

public class SpinnerArrayPieceAdapter  implements SpinnerAdapter{
	private Activity mActivity;
	private List<Piece> mListPiece;


	public SpinnerArrayPieceAdapter(Context context, List<Piece> pieceArray) {
		super();
		// The cast fails unless the context is an Activity, which supplies the inflater, theme and
		// display metrics.
		mActivity = (Activity) context;
		mListPiece = pieceArray;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		// With a null list the spinner sees zero entries.
		if (mListPiece != null) {
			return mListPiece.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public Piece getItem(int position) {
		// Returns null for a position at or past the list's end instead of throwing.
		if (mListPiece == null || mListPiece.size() <= position) {
			return null;
		}
		else {
			return mListPiece.get(position);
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
		// Shares the holder type declared in SpinnerArrayTypeDocumentAdapter, used for the single
		// text view of each row.
		SpinnerArrayTypeDocumentAdapter.ViewHolder holder = null;
		String piece;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_spinner_bareme, parent, false);
			holder = new SpinnerArrayTypeDocumentAdapter.ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_spiner_item_txt);
			convertView.setTag(holder);
		}
		else {
			holder = (SpinnerArrayTypeDocumentAdapter.ViewHolder) convertView.getTag();
		}
		Piece userObject = getItem(position);
		piece = userObject.getPieceLibelle();
		holder.text.setText(piece);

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
		// The theme's preferred list item height is a dimension attribute; the display metrics
		// turn it into pixels for this screen.
		mActivity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		TypedValue.coerceToString(typedValue.type, typedValue.data);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float px = typedValue.getDimension(dm);
		// px is the preferred list item height in pixels
		convertView = getView(position, convertView, parent);
		convertView.setVisibility(View.VISIBLE);
		// Inflation with a parent and attachToRoot false gives a new row layout params from that
		// parent; only their height is replaced.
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
