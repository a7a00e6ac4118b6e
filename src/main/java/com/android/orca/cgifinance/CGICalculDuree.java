/*
 * Presets the CGI market fields before the duration calculator's onCreate runs.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;

public class CGICalculDuree extends CalculDureeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent reads the CGI values.
        mTypeMarche = "cgi";
        mMarcheID = 1;
        super.onCreate(savedInstanceState);
    }
}
