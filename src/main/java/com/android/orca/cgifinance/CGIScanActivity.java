/*
 * CGI scan screen that adds nothing to ScanActivity and only calls super.onCreate.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;

public class CGIScanActivity extends ScanActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
