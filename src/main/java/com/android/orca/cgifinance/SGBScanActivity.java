/*
 * Runs ScanActivity with the header bar recolored once in onCreate, after the base onCreate has
 * set up the views.
 */
package com.android.orca.cgifinance;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SGBScanActivity extends ScanActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View bar_header = (View) findViewById(R.id.rl_header);
		bar_header.setBackgroundColor(Color.parseColor("#2d3135"));
	}

	/**
	 * Sets the given drawable as the text view's left icon at its intrinsic size and clears the
	 * other three sides.
	 */
	private void setTextStyleSGB(int ressource, int id_drawable) {
		TextView txtView = (TextView) findViewById(ressource);
		Drawable bateau = getResources().getDrawable(id_drawable);
		txtView.setCompoundDrawablesWithIntrinsicBounds(bateau, null, null,
				null);
	}
}
