/*
 * Parses a JSON array of objects into Site instances in array order. The raw text is stored in the
 * inherited mJson first.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Site;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetVendeurs extends CgiFinanceResponse {
	private ArrayList<Site> mListSite;

	public GetVendeurs(String json) {
		try {
			this.mJson = json;
			JSONArray jsonArray = new JSONArray(json);
			// The list is created after the array parses, so malformed JSON leaves it null, while
			// a bad element leaves it holding only the sites read before it.
			mListSite = new ArrayList<Site>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Site l = new Site(jsonArray.getJSONObject(i));
				mListSite.add(l);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Site> getmListSite() {
		return mListSite;
	}

	public void setmListSite(ArrayList<Site> mlistSite) {
		this.mListSite = mlistSite;
	}
}
