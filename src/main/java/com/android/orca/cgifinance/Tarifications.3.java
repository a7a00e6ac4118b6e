package com.android.orca.cgifinance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Tarifications extends MotherCalculActivity implements AdapterView.OnItemClickListener, View.OnClickListener, GridPrestationAdapter.GridPrestationListener, MyDialogFragment.DialogBaremePromoListener
        , MyDialogFragment.DialogAssurancePanneConfigListener, MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {

    private ToggleButton mSwitch;
    private Button mBtnBareme;
    private ListView mListView;
    private EditText mEtVr;
    private TextView mTvSoitVr, titleVr;
    public ToggleButton typeBaremeToggle;

    private ArrayList<Bareme> mListBareme;
    ArrayList<Bareme> listBaremesPalier = new ArrayList<Bareme>();
    ArrayList<Bareme> listBaremesPromoPalier = new ArrayList<Bareme>();
    ArrayList<Bareme> listBaremePromo = new ArrayList<Bareme>();
    private int mCurrentBaremeIndex = 0;

    private ProgressDialog progressDialog;
    private WebView mWebView;
    ArrayList<Double> bornePalier = new ArrayList<Double>();
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. It stays the value
     * until a palier is accepted.
     */
    public double vrSaisie = Double.MIN_VALUE;

    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();
    public ArrayList<SimulationResultat> resSimulation;

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress dialog is dismissed before printPage hides the WebView.
			progressDialog.dismiss();
			printPage();
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from following links, so the generated page stays
			// displayed.
			return true;
		}

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sw:
                if(mSwitch.isChecked()){
                    // The index is reset because the list changes and the old index may exceed the
                    // new list's size.
                    mCurrentBaremeIndex=0;
                    ArrayList<Bareme> b = null;
                    if (typeBaremeToggle.isChecked()) {
                        b = listBaremesPromoPalier;
                    } else {
                        b = listBaremePromo;
                    }
                    Bundle b2 = new Bundle();
                    b2.putInt("BUNDLE_ID", 290);
                    b2.putString("DIALOG_TITLE", getString(R.string.bareme_promo));
                    // The dialog lists the bareme names of the chosen list. This activity receives
                    // the choice as the promo dialog listener.
                    b2.putSerializable("BAREME_LIST", extractBaremesNames(b));
                    Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);

                }
                else{
                    // The grid and bareme label are blanked first so nothing from the previous
                    // list stays on screen.
                    mListView.setAdapter(null);
                    mBtnBareme.setText("");
                    mCurrentBaremeIndex=0;
                    if (typeBaremeToggle.isChecked()) {
                        Bundle b2 = new Bundle();
                        b2.putInt("BUNDLE_ID", 290);
                        b2.putString("DIALOG_TITLE", getString(R.string.credit_ballon));
                        b2.putSerializable("BAREME_LIST", extractBaremesNames(listBaremesPalier));
                        Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);
                    }

                    else{
                        // The prestation selections belong to the displayed bareme, so they are
                        // cleared before loading another one.
                        selectedSerenitePrestationValues.clear();
                        loadView(mListBareme);
                    }
                }
            break;
            case R.id.typeBaremeToggle:
                if (typeBaremeToggle.isChecked()) {
                    // The promo section is hidden when no promo palier bareme exists.
                    if (listBaremesPromoPalier.isEmpty()){
                        findViewById(R.id.promoLL).setVisibility(View.INVISIBLE);
                    }
                    else {
                        findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
                    }
                    ArrayList<Bareme> b = null;
                    if (mSwitch.isChecked()) {
                        b = listBaremesPromoPalier;
                    } else {
                        b = listBaremesPalier;
                    }
                    Bundle b2 = new Bundle();
                    b2.putInt("BUNDLE_ID", 290);
                    b2.putString("DIALOG_TITLE", getString(R.string.credit_ballon));
                    b2.putSerializable("BAREME_LIST", extractBaremesNames(b));
                    Utils.showDialog(getSupportFragmentManager(), b2).setDialogBaremPromoListener(this);
                    findViewById(R.id.ll_vr).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_vr_soit).setVisibility(View.VISIBLE);
                    titleVr.setText(getString(R.string.palier));
                    mEtVr.setHint(getString(R.string.palier));
                    // The expert button is hidden in palier mode. When mFctId is 3,
                    // btn_calcul_taux is hidden too, and both are shown again when the mode is
                    // switched off.
                    findViewById(R.id.btn_expert).setVisibility(View.INVISIBLE);
                    if (mFctId == 3){
                        findViewById(R.id.btn_calcul_taux).setVisibility(View.INVISIBLE);
                    }
                    // These listeners are installed each time the palier mode is switched on. Each
                    // call replaces the field's previous listener.
                    mEtVr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Focusing the field empties it, so each entry starts from a blank
                            // value.
                            if (hasFocus){
                                mEtVr.setText("");
                            }

                        }
                    });
                    mEtVr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                v.clearFocus();
                                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                String vr = mEtVr.getText().toString();
                                if (!vr.isEmpty()) {
                                    // Only the displayed text is reformatted. The calculations
                                    // below parse the raw string vr.
                                    mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(vr)));
                                    Double vrValue = Double.parseDouble(vr);
                                    Double vrInPourcentage = null;
                                    // Values above 100 are amounts in euros, the others are percentages
                                    if (vrValue > 100) {
                                        // Euro input is turned into a percentage of the purchase
                                        // price. Example: prixAchat 20000 and 5000 typed gives
                                        // 5000 * 100 / 20000 = 25 %.
                                        vrInPourcentage = vrValue * 100 / prixAchat;
                                        mTvSoitVr.setText("\u20AC");
                                    } else {
                                        vrInPourcentage = vrValue;
                                        // Percentage input is also turned into euros. Example: 25
                                        // typed with prixAchat 20000 gives 25 * 20000 / 100 = 5000
                                        // €. Note that an input of exactly 100 counts as a
                                        // percentage.
                                        vrValue = vrInPourcentage * prixAchat / 100;
                                        mTvSoitVr.setText("%");
                                    }
                                    if (mFctId != 3){
                                        if (bornePalier.isEmpty()) {

                                            // The bounds are computed once from the current
                                            // results and then reused. reloadAfterNiveau empties
                                            // the list so they are computed again after a price
                                            // level change.
                                            bornePalier = getBornesPaliers(resSimulation);
                                        }

                                        // bornePalier holds the lower bound at index 0 and the
                                        // upper bound at index 1, both in percent. Both bounds are
                                        // inclusive: a value equal to either bound is accepted.
                                        if (vrInPourcentage < bornePalier.get(0) || vrInPourcentage > bornePalier.get(1)) {

                                            // vrValue still equals the typed number only after the
                                            // euro branch above, so this picks the unit the user
                                            // typed and states the bounds in that unit: euros
                                            // converted from the percentage bounds, or the raw
                                            // percentages.
                                            if (vrValue.equals(Double.parseDouble(vr))) {
                                                double valeur1 = (bornePalier.get(0) * prixAchat / 100);
                                                double valeur2 = (bornePalier.get(1) * prixAchat / 100);

                                                Bundle b = new Bundle();
                                                b.putInt("BUNDLE_ID", 150);
                                                b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                                b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_hors_borne) + " " + ToolKit.formatNumberTo3(valeur1) + " \u20AC et " + ToolKit.formatNumberTo3(valeur2) + " \u20AC");
                                                Utils.showDialog(getSupportFragmentManager(), b);

                                            } else {
                                                Bundle b = new Bundle();
                                                b.putInt("BUNDLE_ID", 150);
                                                b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                                b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_hors_borne) + " " + ToolKit.formatNumberTo3(bornePalier.get(0)) + " % et " + ToolKit.formatNumberTo3(bornePalier.get(1)) + " % ");
                                                Utils.showDialog(getSupportFragmentManager(), b);
                                            }

                                            // After a rejection the field is emptied, and no
                                            // tariff is computed for the rejected value.
                                            mEtVr.setText("");
                                        } else {
                                            // The accepted value is stored as a percentage
                                            // whatever unit was typed. reloadAfterNiveau passes it
                                            // to calculerTarifsBateau again.
                                            vrSaisie = vrInPourcentage;
                                            calculerTarifsBateau(vrInPourcentage);
                                        }

                                    }
                                    else{
                                        // In this mode there are no bounds, and only 100 % or more
                                        // is rejected. The field is then reset to the selected
                                        // simulation's default palier rather than emptied.
                                        if (vrInPourcentage >= 100){
                                            Bundle b = new Bundle();
                                            b.putInt("BUNDLE_ID", 150);
                                            b.putString("DIALOG_TITLE", getString(R.string.erreur));
                                            b.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_sup_cent));
                                            Utils.showDialog(getSupportFragmentManager(), b);
                                            mEtVr.setText(ToolKit.formatNumberTo3(mSelectedSimulation.getSimulationCreditPalier().getPalierDefault()));
                                        }
                                        else {
                                            vrSaisie = vrInPourcentage;
                                            calculerTarifsBateau(vrInPourcentage);
                                        }
                                    }
                                    // Returning true consumes the Done action once a value was
                                    // handled. Empty input shows the toast and falls through to
                                    // return false.
                                    return true;
                                }
                                else{
                                    Toast.makeText(getApplicationContext(), "Veuillez entrer un palier valide", Toast.LENGTH_SHORT).show();
                                }

                            }
                            return false;
                        }
                    });
                } else {


                    mListView.setAdapter(null);
                    mBtnBareme.setText("");
                    if (listBaremePromo.isEmpty()) {
                        findViewById(R.id.promoLL).setVisibility(View.INVISIBLE);
                    }
                    else {
                        findViewById(R.id.promoLL).setVisibility(View.VISIBLE);
                    }
                    mCurrentBaremeIndex = 0;
                    // The promo list is used only when the switch is on and the list is non-empty.
                    // Otherwise the standard list is loaded.
                    if (mSwitch.isChecked() && !listBaremePromo.isEmpty()) {
                        selectedSerenitePrestationValues.clear();
                        loadView(listBaremePromo);
                    } else {
                        selectedSerenitePrestationValues.clear();
                        loadView(mListBareme);
                    }
                    findViewById(R.id.ll_vr).setVisibility(View.GONE);
                    findViewById(R.id.ll_vr_soit).setVisibility(View.GONE);
                    findViewById(R.id.btn_expert).setVisibility(View.VISIBLE);
                    if (mFctId == 3){
                        findViewById(R.id.btn_calcul_taux).setVisibility(View.VISIBLE);
                    }


                }

                break;
            case R.id.btn_next:
                // The list in use depends on both toggles. Palier with promo uses
                // listBaremesPromoPalier, palier alone uses listBaremesPalier, promo alone uses
                // listBaremePromo, and neither uses mListBareme. btn_previous repeats the same
                // choice.
                if (typeBaremeToggle.isChecked()) {
                    if (mSwitch.isChecked()) {
                        // The size() - 1 guard keeps the index inside the list. On an empty list
                        // it is -1, so the index never advances.
                        if (mCurrentBaremeIndex < listBaremesPromoPalier.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremesPromoPalier);
                        }
                    } else {
                        if (mCurrentBaremeIndex < listBaremesPalier.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremesPalier);
                        }
                    }
                } else {
                    if (mSwitch.isChecked()) {
                        if (mCurrentBaremeIndex < listBaremePromo.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(listBaremePromo);
                        }
                    } else {

                        if (mCurrentBaremeIndex < mListBareme.size() - 1) {
                            mCurrentBaremeIndex++;
                            selectedSerenitePrestationValues.clear();
                            loadView(mListBareme);
                        }
                    }
                }


                break;
            case R.id.btn_previous:
                // The index stops at 0. Prestation selections are cleared before reloading, as
                // before every loadView here.
                if (mCurrentBaremeIndex > 0) {
                    mCurrentBaremeIndex--;
                    selectedSerenitePrestationValues.clear();

                    if (typeBaremeToggle.isChecked()) {
                        if (mSwitch.isChecked()) {
                            loadView(listBaremesPromoPalier);
                        } else {
                            loadView(listBaremesPalier);
                        }
                    } else {
                        if (mSwitch.isChecked()) {
                            loadView(listBaremePromo);
                        } else {
                            loadView(mListBareme);
                        }
                    }

                }
                break;
            case R.id.niveau_a:
                // The price level letter is stored and displayed, then the tariffs are recomputed
                // for it.
                mNiveauPrix = "A";
                mTvNiveauPrix.setText("A");
                reloadAfterNiveau();

                break;
            case R.id.niveau_b:
                mNiveauPrix = "B";
                mTvNiveauPrix.setText("B");
                reloadAfterNiveau();

                break;
            case R.id.niveau_c:
                mNiveauPrix = "C";
                mTvNiveauPrix.setText("C");
                reloadAfterNiveau();

                break;
            case R.id.btn_expert:

                // Without a selected simulation, an error dialog is shown instead of starting the
                // activity.
                if (mSelectedSimulation != null) {

                    Intent i = getIntentCGI_SGB(2);
                    i.putExtra("simulation", mSelectedSimulation);
                    i.putExtra("BO_TYPE", type_bo);
                    startActivity(i);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }
                break;

            case R.id.btn_affiner:

                if (mSelectedSimulation != null) {
                    Intent i = null;
                    // Types 1 and 8 are the credit labels in loadWebView. They open
                    // getIntentCGI_SGB(3), and every other type opens getIntentCGI_SGB(1).
                    if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                        i = getIntentCGI_SGB(3);
                    } else {
                        i = getIntentCGI_SGB(1);
                    }

                    i.putExtra("simulation", mSelectedSimulation);
                    i.putExtra("BO_TYPE", type_bo);
                    startActivity(i);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }
                break;

            case R.id.header_right_image_button:
                // The client is set before loading, so onPageFinished can dismiss the progress
                // dialog and call printPage.
                mWebView = (WebView) findViewById(R.id.web_view);
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.setVisibility(View.VISIBLE);
                progressDialog = ProgressDialog.show(this, "",getString(R.string.chargement_du_contenu_a_imprimer_merci_de_patienter), true);
                // The dialog cannot be cancelled by the user. It is dismissed only in
                // onPageFinished.
                progressDialog.setCancelable(false);

                loadWebView();

                break;
            case R.id.sp_mois:
                Bundle b = new Bundle();
                if (mSelectedSimulation != null) {

                    b.putInt("BUNDLE_ID", 230);
                    b.putString("DIALOG_TITLE", getString(R.string.decompte_x_eme));
                    b.putInt("DUREE_SIMULATION", tarificationDuree);
                    Utils.showDialog(getSupportFragmentManager(), b).setDialogDecompteListener(this);
                } else {
                    b.putInt("BUNDLE_ID", 150);
                    b.putString("DIALOG_TITLE", getString(R.string.erreur));
                    b.putString("PROGRESS_DIALOG_MSG", getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), b);
                }

                break;


            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The names are returned in the list's own order.
     */
    private ArrayList<String> extractBaremesNames(ArrayList<Bareme> arrayList) {
        ArrayList<String> strings = new ArrayList<>();

        for (Bareme b : arrayList) {
            strings.add(b.getXmlTarificationLibelle());
        }
        return strings;
    }

	private void loadWebView() {

		String repTml = "";
		// With no results, only a toast is shown and no page is loaded.
		if (resSimulation.size() > 0) {

			repTml = Utils.getLocalResponse(Tarifications.this, "sample.html");

			StringBuilder builder = new StringBuilder();
			
			for (int i = 0; i < resSimulation.size(); i++) {
				SimulationResultat res = resSimulation.get(i);
				
				// Each row holds the duration, then the rent, cost and cost percentage, with the
				// matching SsAss value below each in blue italics.
				builder.append("<tr>" + " <td align=\"center\">" + res.getmDuree() + "</td> " + "<td align=\"center\">"
						+ ToolKit.formatNumberTo3(res.getmLoyer()) + "<br /><font color=\"blue\"><i>" + ToolKit.formatNumberTo3(res.getmLoyerSsAss()) + "</i></font>" + "</td>" + "<td align=\"center\">" + ToolKit.formatNumberTo3(res.getmCout()) + "<br /><font color=\"blue\"><i>"
						+ ToolKit.formatNumberTo3(res.getmCoutSsAss()) + "</i></font>" + "</td>" + "<td align=\"center\">" + ToolKit.formatNumberTo3(res.getmPerctCout()) + "<br /><font color=\"blue\"><i>"
						+ ToolKit.formatNumberTo3(res.getmPerctCoutSsAss()) + "</i></font>" + "</td></tr>");

			}
			
			// Placeholders in sample.html are replaced literally. A placeholder absent from the
			// template leaves the page unchanged.
			repTml = repTml.replace("<__TABLE_ELEMENTS__>", builder.toString());
			
			String typeTarification = "";
			
			switch (mTypeFinacement) {
			case 1:
				typeTarification = getString(R.string.credit);
				break;
			case 2:
				typeTarification = getString(R.string.loa);
				break;
			case 3:
				typeTarification = getString(R.string.locassurance);
				break;

			case 7:
				typeTarification = getString(R.string.loa_ballon);
				break;
			case 8:
				typeTarification = getString(R.string.credit_assurance);
				break;
				
			// An unlisted type leaves the label empty, but the heading is still written.
			default:
				break;
			}
			
			typeTarification = "<h4>Type de financement : " + typeTarification + "</h4>";
			String prixAchatTxt = "<h4>Prix d'achat = " + ToolKit.formatNumberTo3(prixAchat) + " " + getString(R.string.euro) + "</h4>";
			String apportTxt = "<h4>Apport = " + ToolKit.formatNumberTo3(apport) + " " + getString(R.string.euro) + "</h4>";
			// The amount lent is prixAchat - apport. Example: 20000 - 5000 = 15000 €.
			String valeurPretee = "<h4>" + getString(R.string.valeur_pretee) + ToolKit.formatNumberTo3(prixAchat - apport) + " " + getString(R.string.euro) + "</h4>";
            Date aujourdhui = new Date();

            Date dateDonne = aujourdhui;
            // The date is formatted day/month/year with the French locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);
            String date = sdf.format(dateDonne);
            repTml = repTml.replace("<__TYPE_TARIFICATION__>",typeTarification)
					.replace("<__PA__>", prixAchatTxt).replace("<__APPORT__>", apportTxt).replace("<__VP__>", valeurPretee).replace("<__DATE__>",date);
			
			// The charset is given in the MIME type so that accented text and the euro sign render
			// correctly.
			mWebView.loadData(repTml, "text/html; charset=utf-8", "UTF-8");
		} else {
			Toast.makeText(this, R.string.no_bareme, Toast.LENGTH_SHORT).show();
		}
	}

	public void printPage() {
		PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);

		PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter();
		String jobName = getString(R.string.app_name) + " Document";
        mWebView.setVisibility(View.GONE);

	}

    @Override
    protected void reloadAfterNiveau() {
        // A fresh list forces the palier bounds to be recomputed for the new price level.
        bornePalier = new ArrayList<Double>();
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            // Types 1 and 8 label the input as a palier; all other types label it as a VR.
            titleVr.setText(getString(R.string.palier));
            mEtVr.setHint(getString(R.string.palier));
            mTvSoitVr.setText(getString(R.string.palier));
        } else {
            titleVr.setText(getString(R.string.vr));
            mEtVr.setHint(getString(R.string.vr));
            mTvSoitVr.setText(getString(R.string.vr));
        }
        mEtVr.setText("");
        // Recomputes with the last accepted percentage, which is Double.MIN_VALUE if none was ever
        // accepted.
        calculerTarifsBateau(vrSaisie);
    }
}
