/*
 * Plain serializable holder for a MoteurBateau entry: a String id, a label and a list of Puissance
 * entries. All three are set through setters because there is no JSON constructor, and
 * MarqueTarification keeps lists of these.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MoteurBateau  implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String libelleMoteur;
	private  ArrayList<Puissance> ListPuissance;

	public String getId() {
		return id;
	}

	

	public void setId(String id) {
		this.id = id;
	}



	public String getLibelleMoteur( ) {
		return libelleMoteur;
	}



	public void setLibelleMoteur(String libelleMoteur) {
		this.libelleMoteur = libelleMoteur;
	}





	public ArrayList<Puissance> getListPuissance() {
		return ListPuissance;
	}



	public void setListPuissance(ArrayList<Puissance> listPuissance) {
		ListPuissance = listPuissance;
	}

	
}
