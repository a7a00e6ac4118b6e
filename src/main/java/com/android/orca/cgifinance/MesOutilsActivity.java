/*
 * Serves as a tools menu: it draws one of two layouts depending on the "is_cgi" intent extra,
 * wires five tiles to a single click handler, and opens the matching calculator or scan screen.
 * The "is_cgi" value is read again at each click, so the same extra decides both the look and the
 * target screens. The scan tile is only made visible for users whose stored fonction id is 3.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.distant.AuthUserResponse;

public class MesOutilsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry an "is_cgi" extra, because equals is called on it
		// directly; only "sgb" selects the dark SGB variant, and any other value gets the default
		// layout.
		if (getIntent().getStringExtra("is_cgi").equals("sgb")) {
			setContentView(R.layout.activity_outils_sgb); // mother layout

			View headerLayout = findViewById(R.id.rl_header);
			headerLayout.setBackgroundColor(Color.parseColor("#2d3135"));

		}

		else
			setContentView(R.layout.activity_outils); // mother layout

		((TextView) findViewById(R.id.tv_header)).setText(R.string.mes_outils);

		// Each of these ids must exist in both layouts, since the same lookups run whichever
		// layout was set.
		RelativeLayout calculDuree = (RelativeLayout) findViewById(R.id.calcul_duree);
		RelativeLayout calculCapital = (RelativeLayout) findViewById(R.id.calcul_capital);
		RelativeLayout calculTaux = (RelativeLayout) findViewById(R.id.calcul_taux);
		RelativeLayout calculApport = (RelativeLayout) findViewById(R.id.calcul_apport);
		RelativeLayout scanDocument = (RelativeLayout) findViewById(R.id.btn_scan_document);

		calculDuree.setOnClickListener(this);
		calculCapital.setOnClickListener(this);
		calculTaux.setOnClickListener(this);
		calculApport.setOnClickListener(this);
		scanDocument.setOnClickListener(this);

		// Recuperation du code role de l'utilisateur

		String userResponseJson = getSharedPreferences("CGIFinance", 0)
				.getString("auth_response", null);
		AuthUserResponse userResponse = new AuthUserResponse(userResponseJson);
		int mFctId = userResponse.getUser().getFonctionId();

		// The scan tile is only switched on here; for any other id it keeps whatever visibility
		// the layout gives it.
		if (mFctId == 3)
			scanDocument.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;

		// The four calculator tiles open the SGB screen only when "is_cgi" is "sgb".
		switch (id) {
		case R.id.calcul_duree:
			if (getIntent().getStringExtra("is_cgi").equals("sgb"))
				intent = new Intent(this, SGBCalculDuree.class);

			else
				intent = new Intent(this, CGICalculDuree.class);
			break;

		case R.id.calcul_capital:

			if (getIntent().getStringExtra("is_cgi").equals("sgb"))
				intent = new Intent(this, SGBCalculCapital.class);

			else
				intent = new Intent(this, CGICalculCapital.class);
			break;

		case R.id.calcul_taux:

			if (getIntent().getStringExtra("is_cgi").equals("sgb"))
				intent = new Intent(this, SGBCalculTaux.class);

			else
				intent = new Intent(this, CGICalculTaux.class);

			break;

		case R.id.calcul_apport:

			if (getIntent().getStringExtra("is_cgi").equals("sgb"))
				intent = new Intent(this, SGBCalculApport.class);

			else
				intent = new Intent(this, CGICalculApport.class);

			break;

		// Unlike the other tiles, this test checks for "cgi", so every value other than "cgi",
		// including "sgb", opens the SGB scan screen.
		case R.id.btn_scan_document:

			if (getIntent().getStringExtra("is_cgi").equals("cgi"))
				intent = new Intent(this, CGIScanActivity.class);
			else
				intent = new Intent(this, SGBScanActivity.class);

			break;

		default:
			break;
		}
		startActivity(intent);

	}

}
