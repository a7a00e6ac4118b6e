/*
 * Callback that receives a fetched token plus the context, parameters, URI and method type of its
 * request.
 */
package com.android.orca.cgifinance.distant;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public interface OnGetToken {

	public void onGetToken(String token, Context context,
                           HashMap<String, String> params, Uri uri, int methodType);
}
