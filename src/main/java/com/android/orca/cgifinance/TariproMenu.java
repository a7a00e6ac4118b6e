/*
 * Main menu that routes to pricing, portfolio, tools, sellers, document scan and CNIL information.
 * onCreate hides buttons according to the stored user's role and the BO_TYPE extra and tints the
 * header in sgb mode. onClick reads the is_cgi and IS_DELEGATION extras again and starts the
 * matching screen, passing mode extras along. The launching intent must carry both BO_TYPE and
 * is_cgi, since both are compared with equals without a null check.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

public class TariproMenu extends FragmentActivity implements View.OnClickListener {
    /**
     * Kept from the launching intent so the pricing screen receives the same BO_TYPE.
     */
    private String type_bo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taripromenu);

        TextView headerTV = (TextView) findViewById(R.id.tv_header);
        headerTV.setText(R.string.header_menu);

        Button btnTarifeur = (Button) findViewById(R.id.btn_tarifeur);
        Button btnPortfeuille = (Button) findViewById(R.id.btn_mon_portfeuille);
        Button btnMesOutils = (Button) findViewById(R.id.btn_mes_outils);
        Button btnMesVendeurs = (Button) findViewById(R.id.btn_mes_vendeurs);
        Button btnScanDoc = (Button) findViewById(R.id.btn_scan_document);
        RelativeLayout rl_scandoc = (RelativeLayout) findViewById(R.id.rl_scan_document);

        btnTarifeur.setOnClickListener(this);
        btnPortfeuille.setOnClickListener(this);
        btnMesOutils.setOnClickListener(this);
        btnMesVendeurs.setOnClickListener(this);
        btnScanDoc.setOnClickListener(this);

        // Show or hide buttons depending on the user's role
        SharedPreferences prefs = getSharedPreferences("CGIFinance", MODE_PRIVATE);
        String authUserResponse = prefs.getString("auth_response", null);
        // The stored auth_response must exist and contain a user, since the role is read from it
        // without a null check.
        AuthUserResponse authResponse = new AuthUserResponse(authUserResponse);
        User myUser = authResponse.getUser();
        int roleId = myUser.getFonctionId();
        // Any role other than 3 loses the sellers and tools buttons and gets the scan section.
        // Role 3 keeps the layout's default visibility.
        if (roleId != 3) {
            btnMesVendeurs.setVisibility(View.GONE);
            btnMesOutils.setVisibility(View.GONE);
            btnScanDoc.setVisibility(View.VISIBLE);
            rl_scandoc.setVisibility(View.VISIBLE);
        }

        //Get BO type to determine who's connected
        Intent intent = getIntent();
        type_bo = intent.getStringExtra("BO_TYPE");
        // A marketing back office hides portfolio, tools and sellers whatever the role, and shows
        // the alert image.
        if (type_bo.equals("BO_MARKETING")) {
            findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
            btnPortfeuille.setVisibility(View.GONE);
            btnMesOutils.setVisibility(View.GONE);
            btnMesVendeurs.setVisibility(View.GONE);
        }

        // Determine if we work in cgi or sgb mode
        Intent i = getIntent();
        String isCgi = i.getStringExtra("is_cgi");

        if (isCgi.equals("sgb")) {
            View headerSGB = findViewById(R.id.rl_header);
            headerSGB.setBackgroundColor(Color.parseColor("#2d3135"));
        }

        View btnCnil = findViewById(R.id.btn_cnil);
        btnCnil.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        int id = v.getId();
        // Mode extras are reread on every click rather than cached, so they always match the
        // current intent.
        String isCgi = getIntent().getStringExtra("is_cgi");
        boolean isDelegation = getIntent().getBooleanExtra("IS_DELEGATION", false);
        switch (id) {
            case R.id.btn_tarifeur:
                // Start Parameter activity
                if (isCgi.equals("cgi")) {
                    i = new Intent(this, CGISaisieDonnesActivity.class);
                } else {
                    i = new Intent(this, SGBSaisieDonnesActivity.class);
                }
                i.putExtra("BO_TYPE", type_bo);
                startActivity(i);
                break;
            case R.id.btn_mon_portfeuille:
                //Start Portfolio activity display
                i = new Intent(this, MonPortfeuilleDistantActivity.class);
                i.putExtra("is_cgi", isCgi);
                i.putExtra("IS_DELEGATION", isDelegation);
                startActivity(i);
                break;
            case R.id.btn_mes_outils:
                i = new Intent(this, MesOutilsActivity.class);
                i.putExtra("is_cgi", isCgi);
                startActivity(i);
                break;
            case R.id.btn_mes_vendeurs:
                // Open the sellers page in the browser
                String urlMesVendeur = getString(R.string.pre_url_vendeur);
                SharedPreferences prefs = getSharedPreferences("CGIFinance", MODE_PRIVATE);
                String storedLogin = prefs.getString("username", null);
                String storedPassword = prefs.getString("password", null);
                // Builds the sellers page URL from the configured base with the stored login and
                // Utils.chiffrerMdp's output of the stored password as query parameters, then
                // opens it in a browser.
                Uri.Builder Buildr = Uri.parse(urlMesVendeur).buildUpon();
                Buildr.appendQueryParameter("login", storedLogin);
                Buildr.appendQueryParameter("password", Utils.chiffrerMdp(storedPassword));

                urlMesVendeur = Buildr.build().toString();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMesVendeur));
                startActivity(browserIntent);
                break;
            case R.id.btn_scan_document:
                if (isCgi.equals("cgi")) {
                    i = new Intent(this, CGIScanActivity.class);
                } else {
                    i = new Intent(this, SGBScanActivity.class);
                }
                startActivity(i);
                break;
            case R.id.btn_cnil:
                Bundle bdl = new Bundle();
                // Only the pricing, portfolio and tools screens receive extras; the scan and
                // browser intents are sent without them.
                bdl.putInt("BUNDLE_ID", MyDialogFragment.DIALOG_CNIL);
                bdl.putString("DIALOG_TITLE", getString(R.string.informations_cnil));
                bdl.putString("DIALOG_DATA", getString(R.string.informations_cnil_texte));
                // The dialog gets market id 2 in sgb mode and 1 otherwise, matching the ids used
                // in the market links.
                bdl.putInt("MARCHE_ID", isCgi.equals("sgb") ? 2 : 1);
                Utils.showDialog(getSupportFragmentManager(), bdl);
                break;
            default:
                break;
        }
    }
}
