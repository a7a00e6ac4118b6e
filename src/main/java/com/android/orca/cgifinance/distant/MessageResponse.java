/*
 * Builds a list of Message from one of two reply shapes. The one-argument constructor reads an
 * object whose every value is a message, and the two-argument one reads a top-level array. Both
 * store the raw text in mJson and start from an empty list.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Message;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResponse extends CgiFinanceResponse {

	private ArrayList<Message> listMessage;

	public MessageResponse(String json) {
		try {
			this.mJson = json;
			// The list is created before parsing, so malformed JSON yields an empty or partly
			// filled list, never null.
			listMessage = new ArrayList<Message>();
			JSONObject obj = new JSONObject(json);
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Message l = new Message(obj.getJSONObject(key));
				listMessage.add(l);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The boolean's value is never read; passing it only selects this array-based overload.
	 */
	public MessageResponse(String json, boolean fromMessagerie) {
		try {
			this.mJson = json;
			listMessage = new ArrayList<Message>();
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Message l = new Message(jsonArray.getJSONObject(i));
				listMessage.add(l);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Message> getListMessage() {
		return listMessage;
	}

	public void setListMessage(ArrayList<Message> listMessage) {
		this.listMessage = listMessage;
	}

}
