/*
 * Runs AffinerCreditActivity with mTypeMarche "sgb" and mMarcheID 2, and recolors the header and
 * the three level buttons on each resume. Navigation position 0 maps to SGBCalculTaux and position
 * 2 to SGBExpertActivity; any other position returns null.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class SGBAffinerCreditActivity extends AffinerCreditActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they already hold these values while the base class's
		// onCreate runs.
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

	@Override
	protected Intent getIntentCGI_SGB(int activityPosition) {
		Intent i = null;
		switch (activityPosition) {
		case 0:
			i = new Intent(this, SGBCalculTaux.class);
			break;
		case 2:
			i = new Intent(this, SGBExpertActivity.class);
			break;
		default:
			break;
		}
		return i;
	}
}
