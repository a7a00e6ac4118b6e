/*
 * Parses a JSON response text into a CgiFinanceResponse subtype that holds an optional error flag
 * and a DematClientData payload. The data value is passed on as a string, not as an object.
 */
package com.android.orca.cgifinance.model;

import com.android.orca.cgifinance.distant.CgiFinanceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DematClient extends CgiFinanceResponse {
    /**
     * The Boolean wrapper stays null when the key is absent, unlike a primitive, which would
     * default to false.
     */
    private Boolean error;
    private DematClientData dematClientData;

    public DematClientData getDematClientData() {
        return dematClientData;
    }

    public void setDematClientData(DematClientData dematClientData) {
        this.dematClientData = dematClientData;
    }

    public DematClient(String json) {
        JSONObject jsonobject = null;
        try {
            // A parse failure is printed. A NullPointerException is caught and ignored. Either
            // way, both fields stay unset or only partly set.
            jsonobject = new JSONObject(json);
            if (jsonobject.has("data")) {
                // getString hands the data value over as text, and DematClientData parses that
                // string itself.
                this.dematClientData = new DematClientData(jsonobject.getString("data"));
            }

            if (jsonobject.has("error")) {
                this.error = jsonobject.getBoolean("error");
            }

        } catch (NullPointerException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }


}
