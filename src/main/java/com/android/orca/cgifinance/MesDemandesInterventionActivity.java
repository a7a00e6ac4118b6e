/*
 * Hosts a list of intervention requests beside a detail pane, with a row of mutually exclusive
 * financing-type checkboxes and, when mFctId is 3, site and vendor picker buttons. onCreate adds
 * the detail and list fragments. Each filter change stores the type in mTypeFinacement, copies it
 * into the list fragment and calls its reloadData with the current button texts. The list fragment
 * calls back into showWaitingDialog, dismissWaitingDialog and loadDetail, and reads
 * mSelectedSimPosition and mLayoutDetail directly. Picker dialogs answer through
 * onButtonOkClicked_DialogWheelViewListener, keyed by the dialog id put in their bundle.
 */
package com.android.orca.cgifinance;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.model.DemandeIntervention;
import com.android.orca.cgifinance.utils.Utils;

public class MesDemandesInterventionActivity extends MotherCalculActivity {




	public MesDemandesInterventionFragment demandeFragment;
	public MesDemandesInterventionDetailFragment demandeDetail;
	/**
	 * Index of the highlighted row in the filtered list; the fragment resets it to 0 when
	 * filtering removes rows or when it falls past the end of the list.
	 */
	public int mSelectedSimPosition = 0;
	 
	
	private CheckBox mCBloa;
	private CheckBox mCBcredit;
	private CheckBox mCBcreditAssurance;
	private CheckBox mCBloaBallon;
	private CheckBox mCBlocassurance;
	private CheckBox mCBTout;
	private Button btnVendeurs;
	private Button btnSite;
	
	public FrameLayout mLayoutDetail;
	
	
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout mLlProgress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 means no type filter; the fragment checks for it before comparing an item's financing
		// type id.
		mTypeFinacement = -1;

        setContentView(R.layout.activity_portefeuille);

        mLayoutDetail = (FrameLayout) findViewById(R.id.detail);
        mLlProgress = (LinearLayout) findViewById(R.id.progress_layout);
                
		
		((TextView)findViewById(R.id.tv_header)).setText(R.string.mes_demandes);
		
		
		demandeFragment = new MesDemandesInterventionFragment();


        demandeDetail = new MesDemandesInterventionDetailFragment();


		// One bundle is given to both fragments; it only carries "is_cgi", so the second putString
		// below writes the same value again.
		Bundle bundle = new Bundle();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager
				.beginTransaction();
		
		fragTransaction.add(R.id.detail, demandeDetail);
		bundle.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		demandeDetail.setArguments(bundle);

		// The returned fragment replaces the field, so later calls such as loadDetail reach
		// whatever instance commitUnlessRestored hands back.
		demandeDetail = commitUnlessRestored(savedInstanceState, fragTransaction, R.id.detail, demandeDetail);
		
		FragmentManager fragmentManager2 = getSupportFragmentManager();
		FragmentTransaction fragTransaction2 = fragmentManager2
				.beginTransaction();
        fragTransaction2.add(R.id.list, demandeFragment);
		bundle.putString("is_cgi", getIntent().getStringExtra("is_cgi"));
		demandeFragment.setArguments(bundle);
		demandeFragment = commitUnlessRestored(savedInstanceState, fragTransaction2, R.id.list, demandeFragment);

        mCBlocassurance = (CheckBox) findViewById(R.id.locassurance);
        mCBloa = (CheckBox) findViewById(R.id.loa);
        mCBcredit = (CheckBox) findViewById(R.id.credit);
        mCBcreditAssurance = (CheckBox) findViewById(R.id.credit_assurance);
        mCBloaBallon = (CheckBox) findViewById(R.id.loaballon);
        mCBTout = (CheckBox) findViewById(R.id.tout);

        btnVendeurs = (Button) findViewById(R.id.sp_vendeur);
        btnSite = (Button) findViewById(R.id.sp_site);

		btnVendeurs.setOnClickListener(this);
		btnSite.setOnClickListener(this);


		mCBTout.setOnClickListener(this);
		mCBlocassurance.setOnClickListener(this);
		mCBloa.setOnClickListener(this);
		mCBloaBallon.setOnClickListener(this);
		mCBcredit.setOnClickListener(this);
		mCBcreditAssurance.setOnClickListener(this);

		// The vendor and site pickers stay visible only when mFctId is 3; otherwise filtering is
		// by financing type alone.
		if (mFctId != 3) {
			btnVendeurs.setVisibility(View.GONE);
			btnSite.setVisibility(View.GONE);
		}

		if (getIntent().getStringExtra("is_cgi").equals("sgb"))
			findViewById(R.id.rl_header).setBackgroundColor(
					Color.parseColor("#2d3135"));

	}


	@Override
	protected void onResume() {
		super.onResume();
		// The list is requested again on every resume, in addition to any request the fragment
		// starts itself in onActivityCreated.
		demandeFragment.launchRequest();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sp_vendeur:
            // Id 250 comes back in onButtonOkClicked_DialogWheelViewListener to mark a vendor
            // choice; the current site button text travels along as SITE_NOM_COMMENRCIAL.
            Bundle b2 = new Bundle();
            b2.putInt("BUNDLE_ID", 250);
            b2.putString("DIALOG_TITLE", getString(R.string.vendeurs));
            b2.putBoolean("SORT_NOM", false);
            b2.putString("SITE_NOM_COMMENRCIAL", btnSite.getText().toString());
            b2.putBoolean("ALL_VENDEUR", true);
            Utils.showDialog(getSupportFragmentManager(), b2).setDialogWheelViewListener(this);
            break;


            
		case R.id.sp_site:
            b2 = new Bundle();
			b2.putInt("BUNDLE_ID", 340);
            b2.putString("DIALOG_TITLE", getString(R.string.sites));
			Utils.showDialog(getSupportFragmentManager(), b2).setDialogWheelViewListener(this);
			break;

        // The six checkboxes act like radio buttons: checking one clears the others and reloads.
        // Clicking the checked one unchecks it, so the else branch checks it again, and a checked
        // box cannot be cleared by clicking it.
        case R.id.tout:
            if (mCBTout.isChecked()) {
                mTypeFinacement = -1;

                mCBlocassurance.setChecked(false);
                mCBloa.setChecked(false);
                mCBcredit.setChecked(false);
                mCBcreditAssurance.setChecked(false);
                mCBloaBallon.setChecked(false);

                // Also copied into the fragment, because onStopApiRequest filters freshly
                // downloaded data by the fragment's own field.
                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBTout.setChecked(true);
            break;


		case R.id.locassurance:
			if (mCBlocassurance.isChecked()) {
                mTypeFinacement = 3;
                mCBTout.setChecked(false);
                mCBloa.setChecked(false);
                mCBcredit.setChecked(false);
                mCBcreditAssurance.setChecked(false);
                mCBloaBallon.setChecked(false);

                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBlocassurance.setChecked(true);
			break;



		case R.id.loa:
			// E.g. clicking loa sets type 2, clears the other boxes, and the fragment keeps only
			// requests whose type id is "2".
			if (mCBloa.isChecked()) {
                mTypeFinacement = 2;
                mCBTout.setChecked(false);
                mCBlocassurance.setChecked(false);
                mCBcredit.setChecked(false);
                mCBloaBallon.setChecked(false);
                mCBcreditAssurance.setChecked(false);
                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBloa.setChecked(true);
			break;

		case R.id.loaballon:
			if (mCBloaBallon.isChecked()) {
                mTypeFinacement = 7;
                mCBTout.setChecked(false);
                mCBlocassurance.setChecked(false);
                mCBloa.setChecked(false);
                mCBcredit.setChecked(false);
                mCBcreditAssurance.setChecked(false);
                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBloaBallon.setChecked(true);
			break;

        case R.id.credit:
            if (mCBcredit.isChecked()) {
                mTypeFinacement = 1;
                mCBTout.setChecked(false);
                mCBlocassurance.setChecked(false);
                mCBloa.setChecked(false);
                mCBloaBallon.setChecked(false);
                mCBcreditAssurance.setChecked(false);

                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBcredit.setChecked(true);
            break;

		case R.id.credit_assurance:
			if (mCBcreditAssurance.isChecked()) {
                mTypeFinacement = 8;
                mCBTout.setChecked(false);
                mCBlocassurance.setChecked(false);
                mCBloa.setChecked(false);
                mCBloaBallon.setChecked(false);
                mCBcredit.setChecked(false);
                demandeFragment.mTypeFinacement = mTypeFinacement;
                demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
            } else
                mCBcreditAssurance.setChecked(true);
			break;
		// Other views, such as header buttons, are left to MotherCalculActivity.
		default:
			super.onClick(v);
			break;
		}
	}



	/**
	 * Posts mRunnable, which slides the progress panel down by its own height over two seconds;
	 * posting lets this be called off the main thread.
	 */
	public void showWaitingDialog() {
		mHandler.post(mRunnable);
	}

	/**
	 * Slides the panel back up by its current height. translationYBy is relative, so each show
	 * needs one matching dismiss or the panel's offset accumulates; exceptions are swallowed.
	 */
	public void dismissWaitingDialog() {
		try {
			mLlProgress.animate().translationYBy(-mLlProgress.getHeight())
					.setDuration(2000).start();
		} catch (Exception e) {

		}
	}

	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				mLlProgress.animate()
						.translationYBy(mLlProgress.getHeight())
						.setDuration(2000).start();
			} catch (Exception e) {

			}
		}
	};
	
	
	@Override
	public void onButtonOkClicked_DialogWheelViewListener(int id, String value) {
		switch (id) {

		
		
		case 250:
			// A null value puts back the "all vendors" label, which reloadData treats as no vendor
			// filter.
			if (value == null)
				value = getString(R.string.all_vendeur);
			btnVendeurs.setText(value);
			break;
		case 340:
			if (value == null)
				value = getString(R.string.site);
			// The vendor resets whenever the site changes, since reloadData looks the vendor up
			// only among the selected site's users.
			btnVendeurs.setText(getString(R.string.all_vendeur));
			btnSite.setText(value);
			break;

		default:
			break;
		}
		// Runs for every id, including unknown ones, with the current type and both button texts.
		demandeFragment.reloadData(mTypeFinacement, btnSite.getText().toString(), btnVendeurs.getText().toString());
	}


	/**
	 * Receives null from the fragment when the filtered list is empty.
	 */
	public void loadDetail(DemandeIntervention sim) {
		demandeDetail.reloadView(sim);
	}
	
}
