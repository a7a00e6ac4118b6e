/*
 * Parses an object response for an optional mail group id and message text, keeping the raw JSON
 * in the inherited mJson.
 */
package com.android.orca.cgifinance.distant;

import org.json.JSONException;
import org.json.JSONObject;

public class MailGpResponse extends CgiFinanceResponse {

	/**
	 * A primitive int, so it reads 0 when mail_groupe_id is absent or parsing fails before it is
	 * reached.
	 */
	private int mailId;
	private String messageMail;

	public MailGpResponse(String json) {
		JSONObject jsonObject;
		try {
			this.mJson = json;
			jsonObject = new JSONObject(json);
			if (jsonObject.has("mail_groupe_id")) {
				mailId = jsonObject.getInt("mail_groupe_id");
			}
			if (jsonObject.has("message")) {
				messageMail = jsonObject.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMailId() {
		return mailId;
	}

	public void setMailId(int mailId) {
		this.mailId = mailId;
	}

	public String getMessageMail() {
		return messageMail;
	}

	public void setMessageMail(String message) {
		this.messageMail = message;
	}

}
