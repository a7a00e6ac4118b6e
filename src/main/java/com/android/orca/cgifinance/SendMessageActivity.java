/*
 * Shows the message form and, when the is_cgi extra is "sgb", recolours the header and the send
 * button for that mode.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SendMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envoyer_message);

        Button btnSend = (Button) findViewById(R.id.btn_send);
        // Determine if we work in cgi or sgb mode
        Intent i = getIntent();
        // The launching intent must carry is_cgi; a missing extra makes the equals call below
        // throw.
        String isCgi = i.getStringExtra("is_cgi");
        if (isCgi.equals("sgb")) {
            View headerSGB = findViewById(R.id.rl_header);
            headerSGB.setBackgroundColor(Color.parseColor("#2d3135"));
            btnSend.setBackgroundResource(R.drawable.btn_sgb_background);
        }
    }
}
