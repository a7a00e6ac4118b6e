/*
 * Checks form fields by showing a short toast and returning true when a field is empty or still
 * holds a given text. Also sets a TextView from HTML text after passing it through an ISO-8859-1
 * encoder.
 */
package com.android.orca.cgifinance.utils;

import android.content.Context;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class TextUtilities {

	public static boolean checkIfNull(Context ctxt, EditText zone,
			String message) {

		// Only a zero-length text counts as empty, so a field holding just spaces passes.
		if (zone.getText().toString().length() == 0) {
			Toast.makeText(ctxt, message, Toast.LENGTH_SHORT).show();
			zone.requestFocus();
			return true;
		}

		return false;
	}

	public static boolean checkIfEqual(Context ctxt, TextView zone,
			String origin, String message) {

		// The match is exact and case-sensitive against origin.
		if (zone.getText().toString().equals(origin)) {
			Toast.makeText(ctxt, message, Toast.LENGTH_SHORT).show();
			zone.setPressed(true);
			return true;
		}
		return false;
	}	
	
	static public void encodeText(String text, TextView cible) {
		final CharsetEncoder encoder = Charset.forName("iso-8859-1")
				.newEncoder();
		try {

			CharBuffer buf = CharBuffer.wrap(Html.fromHtml(text).toString()
					.toCharArray());

			// Characters that ISO-8859-1 cannot map make encode throw, and the catch then shows
			// the rendered HTML unchanged.
			String outputByteBuf = new String(encoder.encode(buf).array(),
					encoder.charset());
			cible.setText(outputByteBuf);
			

		} catch (Exception e) {

			cible.setText(Html.fromHtml(text));

		}

	} 
}
