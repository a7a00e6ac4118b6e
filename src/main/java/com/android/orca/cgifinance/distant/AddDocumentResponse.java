/*
 * Parses an add-document reply into a Document. The base constructor first reads the shared error
 * fields. This constructor then copies the simulation id, the document type and the image path,
 * and lets a top-level "message" string replace any message taken from "messages".
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.model.Document;
import com.android.orca.cgifinance.model.Piece;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDocumentResponse extends CgiFinanceResponse
{
    /**
     * Starts as an empty Document, so fields missing from the JSON keep that object's defaults
     * instead of leaving the whole document null.
     */
    private Document document = new Document();

    public AddDocumentResponse(String json)
    {
        super(json);
        if(json!=null)
        {
            try
            {
                JSONObject obj = new JSONObject(json);
                if(obj.has("simulation_id"))
                {
                    // optLong gives -1 when the value is present but not numeric.
                    document.setIdSimulation(obj.optLong("simulation_id", -1L));
                }
                if(obj.has("type_document"))
                {   Piece pieceType=new Piece(-1,obj.getString("type_document"),obj.getString("type_document"));
                    document.setType(pieceType);
                }
                if (obj.has("image"))
                {
                    document.setPath(obj.getString("image"));
                }
                if (obj.has("message"))
                {
                    mMessageError= obj.getString("message");
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Document getDocument()
    {
        return document;
    }

    public void setDocument(Document document)
    {
        this.document = document;
    }
}
