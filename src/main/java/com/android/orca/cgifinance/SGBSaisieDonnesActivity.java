/*
 * Runs SaisieDonnesActivity with mTypeMarche "sgb" and mMarcheID 2, assigned before super.onCreate
 * so they hold during the base setup. On every resume it swaps the left icons of three title views
 * and the images of four info buttons to SGB drawables, then recolors the header. getIntentCGI_SGB
 * always returns an intent for SGBTarifications.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SGBSaisieDonnesActivity extends SaisieDonnesActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTypeMarche = "sgb";
		mMarcheID = 2;
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTextStyleSGB(R.id.p_bateau, R.drawable.ic_bateau_sgb);
		setTextStyleSGB(R.id.le_client, R.drawable.ic_client_sgb);
		setTextStyleSGB(R.id.le_financement, R.drawable.ic_financement_sgb);
		infoLocassurance.setImageResource(R.drawable.plus_sgb);
		infoLoa.setImageResource(R.drawable.plus_sgb);
		infoCredit.setImageResource(R.drawable.plus_sgb);
		infoLoaBallon.setImageResource(R.drawable.plus_sgb);
		View bar_header = (View) findViewById(R.id.rl_header);
		bar_header.setBackgroundColor(Color.parseColor("#2d3135"));
	}
	
	/**
	 * Replaces the text view's left compound drawable with the given one at its intrinsic size,
	 * clearing the top, right and bottom drawables.
	 */
	private void setTextStyleSGB(int ressource, int id_drawable){
		TextView txtView = (TextView) findViewById(ressource);
		Drawable bateau = getResources().getDrawable(id_drawable);
		txtView.setCompoundDrawablesWithIntrinsicBounds(bateau, null, null, null);
	}
	
	@Override
	protected Intent getIntentCGI_SGB() {
		return new Intent(this, SGBTarifications.class);
	}
}
