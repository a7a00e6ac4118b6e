/*
 * Runs ExpertActivityNew with mTypeMarche "sgb" and mMarcheID 2, assigned before super.onCreate.
 * On every resume it recolors the header and sets the three level buttons to the red, grey and
 * black drawables.
 */
package com.android.orca.cgifinance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class SGBExpertActivity extends ExpertActivityNew {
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
		btnNiveauA.setBackgroundResource(R.drawable.red);
		btnNiveauB.setBackgroundResource(R.drawable.grey);
		btnNiveauC.setBackgroundResource(R.drawable.black);
	}
}
