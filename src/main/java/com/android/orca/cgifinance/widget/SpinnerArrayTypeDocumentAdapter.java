package com.android.orca.cgifinance.widget;

import android.widget.TextView;

/**
 * Holds only the row holder that SpinnerArrayCategorieAdapter, SpinnerArraySousCategorieAdapter
 * and SpinnerArrayPieceAdapter share: their rows are the same item_spinner_bareme layout, so a
 * row made by one of them can be reused by another.
 */
public class SpinnerArrayTypeDocumentAdapter {

	static class ViewHolder {
		TextView text;
	}

}
