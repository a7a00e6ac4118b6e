/*
 * Builds TypeDocument models from a reply that may be either a bare array or an object of keyed
 * objects. The array form is tried first, and the object form is tried only after it throws. The
 * base parser is not called.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.TypeDocument;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListTypesDocument extends CgiFinanceResponse {

	private ArrayList<TypeDocument> mListTypeDocument;

	public GetListTypesDocument(String json) {

		try {
			mJson = json;
			JSONArray jarray = new JSONArray(json);
			mListTypeDocument = new ArrayList<TypeDocument>();
			for (int i = 0; i < jarray.length(); i++) {
				TypeDocument mTypeDoc = new TypeDocument(jarray.getJSONObject(i));
				mListTypeDocument.add(mTypeDoc);
			}
		} catch (JSONException e) {
			// Fallback when the array form fails. A fresh list replaces any partial one from the
			// first attempt, and each value is read as an object with its key dropped, so
			// {"a":{...},"b":{...}} gives two entries.
			try {
				JSONObject obj = new JSONObject(json);
				mListTypeDocument = new ArrayList<TypeDocument>();
				Iterator<String> iter = obj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					TypeDocument mTypeDoc =new TypeDocument(obj.getJSONObject(key));
					mListTypeDocument.add(mTypeDoc);
				}

			} catch (JSONException e1) {
				// If the object form fails too, the error is printed and the list keeps whatever
				// the two attempts left in it, which may be null.
				e1.printStackTrace();
			}
		}

	}

	public ArrayList<TypeDocument> getmListTypeDocument() {
		return mListTypeDocument;
	}

	public void setmListTypeDocument(ArrayList<TypeDocument> mListTypeDocument) {
		this.mListTypeDocument = mListTypeDocument;
	}

}
