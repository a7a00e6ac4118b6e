/*
 * CGI variant of the refinement screen: it presets the market fields, then maps menu positions to
 * the CGI rate and expert screens.
 */
package com.android.orca.cgifinance;

import android.content.Intent;
import android.os.Bundle;

public class CGIAffinerActivity extends AffinerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTypeMarche = "cgi";
        mMarcheID = 1;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Intent getIntentCGI_SGB(int pos) {
        switch (pos){
            case 0:
                return new Intent(this, CGICalculTaux.class);
            case 2:
                return new Intent(this, CGIExpertActivity.class);
            default:
                    return null;
        }
    }
}
