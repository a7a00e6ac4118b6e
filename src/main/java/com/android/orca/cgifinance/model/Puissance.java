/*
 * Plain serializable holder for one Puissance entry: a String id, a label, the puissance value
 * kept as a String, and a produitId. MoteurBateau keeps lists of these.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

public class Puissance implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String libellePuissance;
	private String puissance;
	/**
	 * An Integer rather than an int, so it can be null when no produitId has been set.
	 */
	private Integer produitId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPuissance() {
		return puissance;
	}
	public void setPuissance(String puissance) {
		this.puissance = puissance;
	}
	public String getLibellePuissance() {
		return libellePuissance;
	}
	public void setLibellePuissance(String libellePuissance) {
		this.libellePuissance = libellePuissance;
	}
	public Integer getProduitId() {
		return produitId;
	}
	public void setProduitId(Integer produitId) {
		this.produitId = produitId;
	}
	
	
	

}
