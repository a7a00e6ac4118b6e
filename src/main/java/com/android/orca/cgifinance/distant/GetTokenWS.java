/*
 * Fetches a token. getToken reads the stored login and password from the private "CGIFinance"
 * preferences, posts them through the MultipartUtility to the token URL resource, and passes the
 * reply text to Utils.getTokenFromJSON. The constructor only stores its arguments, and it also
 * keeps the MultipartUtility as an OnGetToken when it implements that interface.
 */
package com.android.orca.cgifinance.distant;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class GetTokenWS {

	MultipartUtility multipartUtility;
	Context context;
	Uri method_uri;
	int methed_type;
	OnGetToken onGetToken;

	public GetTokenWS(MultipartUtility multipartUtility1, Context mContext,
			Uri method_uri1, int methed_type1) {
		multipartUtility = multipartUtility1;
		context = mContext;
		method_uri = method_uri1;
		methed_type = methed_type1;
		if (multipartUtility1 instanceof OnGetToken) {
			onGetToken = (OnGetToken) multipartUtility1;
		}
	}

	public String getToken() {
		try {

			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CGIFinance",
							Context.MODE_PRIVATE);
			HashMap<String, String> params;
			params = new HashMap<String, String>();
			// Missing preferences fall back to empty strings, so the request is still sent, with
			// an empty login and password.
			String username = sharedPreferences.getString("username", "");
			String password = sharedPreferences.getString("password", "");
			params.put("login", username);
			// The password goes through Utils.chiffrerMdp before sending, while the login is sent
			// as stored.
			params.put("mdp", Utils.chiffrerMdp(password));
			InputStream res = new java.io.ByteArrayInputStream(multipartUtility.sendPostRequest(
					context,
					context.getResources().getString(R.string.url_get_token),
					"UTF-8", params).getBytes("UTF-8"));
			BufferedReader r = new BufferedReader(new InputStreamReader(res));
			StringBuffer total = new StringBuffer();
			String line = "";
			// readLine strips line breaks, so a multi-line reply is joined into one string with no
			// separators before the token is extracted.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String s = total.toString();
			return Utils.getTokenFromJSON(context, s);

		} catch (MultipartUtility.CallException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the request or the reading fails, so callers get an empty string
		// rather than null.
		return "";
	}


}
