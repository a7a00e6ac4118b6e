/*
 * Holds a message linked to a simulation, built from a JSON object that carries sender and
 * simulation ids, media fields such as labels, URL, dates and type, and an optional nested user.
 * Each key is read only if present, so missing strings stay null and missing ints stay 0. Parsing
 * runs in a fixed order inside one try, so a failure stops the remaining keys, except where an
 * inner try isolates a single field.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String expediteurId;
	private String simulationId;
	private int simulateurMessageId;
	/**
	 * Dates are kept as the raw strings from JSON, and no parsing or format check is done on them
	 * here.
	 */
	private String createdAt;
	private String mediaDateDebut;
	private String mediaDateFin;
	private String mediaLib;
	private String mediaLibCourt;
	private int mediaTypeId;
	private String mediaUrl;
	private RefMediaType refMediaType;
	private String updatedAt;
	private String mediaVersionNumero;
	private User user;
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getMediaDateDebut() {
		return mediaDateDebut;
	}

	public void setMediaDateDebut(String mediaDateDebut) {
		this.mediaDateDebut = mediaDateDebut;
	}

	public String getMediaDateFin() {
		return mediaDateFin;
	}

	public void setMediaDateFin(String mediaDateFin) {
		this.mediaDateFin = mediaDateFin;
	}

	public String getMediaLib() {
		return mediaLib;
	}

	public void setMediaLib(String mediaLib) {
		this.mediaLib = mediaLib;
	}

	public String getMediaLibCourt() {
		return mediaLibCourt;
	}

	public void setMediaLibCourt(String mediaLibCourt) {
		this.mediaLibCourt = mediaLibCourt;
	}

	public int getMediaTypeId() {
		return mediaTypeId;
	}

	public void setMediaTypeId(int mediaTypeId) {
		this.mediaTypeId = mediaTypeId;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public RefMediaType getRefMediaType() {
		return refMediaType;
	}

	public void setRefMediaType(RefMediaType refMediaType) {
		this.refMediaType = refMediaType;
	}

	public int getSimulateurMessageId() {
		return simulateurMessageId;
	}

	public void setSimulateurMessageId(int simulateurMessageId) {
		this.simulateurMessageId = simulateurMessageId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getMediaVersionNumero() {
		return mediaVersionNumero;
	}

	public void setMediaVersionNumero(String mediaVersionNumero) {
		this.mediaVersionNumero = mediaVersionNumero;
	}

	


	public String getSimulationId() {
	    return simulationId;
	}

	public void setSimulationId(String simulationId) {
	    this.simulationId = simulationId;
	}

	public String getExpediteurId() {
	    return expediteurId;
	}

	public void setExpediteurId(String expediteurId) {
	    this.expediteurId = expediteurId;
	}

	/**
	 * Keys are matched case-sensitively, so "MediaUrl" is read but "mediaUrl" would not be.
	 */
	public Message(JSONObject jsonObject) {

		try {

			if (jsonObject.has("ExpediteurId")) {
				this.expediteurId = jsonObject.getString("ExpediteurId");
			}

			if (jsonObject.has("SimulationId")) {
				this.simulationId = jsonObject.getString("SimulationId");
			}

			if (jsonObject.has("SimulateurMessageId")) {
				this.simulateurMessageId = jsonObject.getInt("SimulateurMessageId");
			}

			if (jsonObject.has("CreatedAt")) {
				this.createdAt = jsonObject.getString("CreatedAt");
			}


			if (jsonObject.has("MediaDateDebut")) {
				this.mediaDateDebut = jsonObject.getString("MediaDateDebut");
			}

			if (jsonObject.has("MediaDateFin")) {
				this.mediaDateFin = jsonObject.getString("MediaDateFin");
			}

			if (jsonObject.has("MediaLib")) {
				this.mediaLib = jsonObject.getString("MediaLib");
			}
			
			if (jsonObject.has("MediaLibCourt")) {
				this.mediaLibCourt = jsonObject.getString("MediaLibCourt");
			}

			
			
			// This read has its own try, so a MediaTypeId that is not an integer (for example
			// "abc") leaves mediaTypeId at 0 and still lets MediaUrl, RefMediaType,
			// MediaVersionNumero and TblUser be read. Without it, the outer catch would end
			// parsing here.
			try {
				if (jsonObject.has("MediaTypeId")) {
					this.mediaTypeId = jsonObject.getInt("MediaTypeId");
				}
			}catch (Exception e){

			}

			if (jsonObject.has("MediaUrl")) {
				this.mediaUrl = jsonObject.getString("MediaUrl");
			}


			
			
			// RefMediaType must be a JSON object; if it is not, getJSONObject throws and the user
			// is never read.
			if (jsonObject.has("RefMediaType")) {
				this.refMediaType = new RefMediaType(jsonObject.getJSONObject("RefMediaType"));
			}



			// MediaVersionNumero gets the same isolation: any exception is dropped silently, the
			// field stays null, and TblUser is still parsed.
			try {
				if (jsonObject.has("MediaVersionNumero")) {
					this.mediaVersionNumero = jsonObject.getString("MediaVersionNumero");
				}
			}catch (Exception e){

			}
			
		
			// The user comes from the TblUser key, built with the User constructor that takes a
			// JSON object and the value 0.
			if (jsonObject.has("TblUser")) {
				this.user = new User(jsonObject.getJSONObject("TblUser"), 0);}

		} catch (JSONException e) {
			// Reached when a guarded getter fails outside the inner try blocks, and every field
			// after the failing key keeps its default.
			e.printStackTrace();
		}

	}



}
