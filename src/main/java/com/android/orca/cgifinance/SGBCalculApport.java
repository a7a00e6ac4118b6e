/*
 * Runs CalculApportActivity with mTypeMarche "sgb" and mMarcheID 2, set before super.onCreate so
 * they hold during the base setup, and recolors the header on each resume.
 */
package com.android.orca.cgifinance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class SGBCalculApport extends CalculApportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTypeMarche = "sgb";
		mMarcheID = 2;
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		View bar_header = (View) findViewById(R.id.rl_header);
		bar_header.setBackgroundColor(Color.parseColor("#2d3135"));
	}
}
