/*
 * CGI chat screen that adds nothing to ChatActivity and only calls super.onCreate.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;

public class CGIChatActivity extends ChatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
