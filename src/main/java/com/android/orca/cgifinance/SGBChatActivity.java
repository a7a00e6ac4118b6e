/*
 * Runs ChatActivity unchanged, except that the header bar gets a fixed background color once the
 * base onCreate has built the views.
 */
package com.android.orca.cgifinance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class SGBChatActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View bar_header = (View) findViewById(R.id.rl_header);
		bar_header.setBackgroundColor(Color.parseColor("#2d3135"));
	}

}
