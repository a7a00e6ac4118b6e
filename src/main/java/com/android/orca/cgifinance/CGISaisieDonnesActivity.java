/*
 * CGI data-entry screen that presets the market fields and sends the next step to
 * CGITarifications.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.os.Bundle;

public class CGISaisieDonnesActivity extends SaisieDonnesActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent reads the CGI values.
        mTypeMarche = "cgi";
        mMarcheID = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent getIntentCGI_SGB() {
        return new Intent(this, CGITarifications.class);
    }
}
