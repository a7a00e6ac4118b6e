/*
 * Serializable pair of a media type id and label filled from a JSON object; the id defaults to 0
 * and the label to null when its key is missing.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RefMediaType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mediaTypeId;
    private String mediaTypeLib;

    /**
     * getInt throws JSONException when MediaTypeId is present but cannot be converted to an int.
     * The catch only prints it, so MediaTypeLib is then never read.
     */
    public RefMediaType(JSONObject json) {
        try {

            if (json.has("MediaTypeId"))
                mediaTypeId = json.getInt("MediaTypeId");

            if (json.has("MediaTypeLib"))
                mediaTypeLib = json.getString("MediaTypeLib");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public void setMediaTypeId(int mediaTypeId) {
        this.mediaTypeId = mediaTypeId;
    }

    public String getMediaTypeLib() {
        return mediaTypeLib;
    }

    public void setMediaTypeLib(String mediaTypeLib) {
        this.mediaTypeLib = mediaTypeLib;
    }

}
