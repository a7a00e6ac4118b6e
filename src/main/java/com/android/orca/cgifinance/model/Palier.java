/*
 * Holds the figures for one palier: its duree, several mensualite amounts, start and end date
 * strings, selection flags, delta and expert echeance values, and context values such as
 * DUREE_TOTALE, NOMBRE_PALIER, CRD, DECOMPTE and a shared ARRAY_OF_PALIER list. Instances are
 * created blank, from a full argument list, by copy from another Palier, or from a
 * TblSimulationMensualites whose string fields are parsed to numbers. The Arrondi getters round to
 * two decimals on each call without changing the stored value. clone gives a shallow copy, while
 * the copy constructor copies only a subset of fields.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Palier implements Serializable, Cloneable {

	public static final long serialVersionUID = 1L;

	private int dureePalier;
	private double mensualitePalier;
	private double mensualitePalierSsAssu;
	private double mensualitePalierAvecAssurance;
	private double mensualitePalierHT;
	private String dateDebutPalier;
	private String dateFinPalier;
	private boolean isSelectedPalierFixe;
	private boolean isSelectedPalierDelta;
	private double deltaEcheanceMaitre;
	private double deltaEcheanceEsclave;
	private boolean isSelected;
	private double echeanceExpert;

	private double DUREE_TOTALE;

	private double NOMBRE_PALIER;

	/**
	 * The list is held by reference, so clone and the full constructor share the caller's list
	 * rather than copying it.
	 */
	private ArrayList<Palier> ARRAY_OF_PALIER;

	private double CRD;

	private double DECOMPTE;

	private double coefficient;

	private boolean isMaitre;

	private boolean isInconnu;

	/**
	 * Shallow copy through Object.clone: primitives are duplicated, Strings are shared, and
	 * ARRAY_OF_PALIER points to the same list as the source. Because Palier implements Cloneable,
	 * super.clone does not throw here in practice.
	 */
	@Override
	public Palier clone() throws CloneNotSupportedException {
		return (Palier) super.clone();
	}

	/**
	 * Sets every field it takes. mensualitePalierSsAssu, mensualitePalierAvecAssurance, isSelected
	 * and isInconnu are not parameters, so they start at 0 or false.
	 */
	public Palier(int dureePalier, double mensualitePalier, double mensualitePalierHT, String dateDebutPalier,
			String dateFinPalier, boolean isSelectedPalierFixe, boolean isSelectedPalierDelta, double deltaEcheanceMaitre,
			double deltaEcheanceEsclave, double echeanceExpert, double dUREE_TOTALE, double nOMBRE_PALIER,
			ArrayList<Palier> aRRAY_OF_PALIER, double cRD, double dECOMPTE, double coefficient, boolean isMaitre) {
		super();
		this.dureePalier = dureePalier;
		this.mensualitePalier = mensualitePalier;
		this.mensualitePalierHT = mensualitePalierHT;
		this.dateDebutPalier = dateDebutPalier;
		this.dateFinPalier = dateFinPalier;
		this.isSelectedPalierFixe = isSelectedPalierFixe;
		this.isSelectedPalierDelta = isSelectedPalierDelta;
		this.deltaEcheanceMaitre = deltaEcheanceMaitre;
		this.deltaEcheanceEsclave = deltaEcheanceEsclave;
		this.echeanceExpert = echeanceExpert;
		DUREE_TOTALE = dUREE_TOTALE;
		NOMBRE_PALIER = nOMBRE_PALIER;
		ARRAY_OF_PALIER = aRRAY_OF_PALIER;
		CRD = cRD;
		DECOMPTE = dECOMPTE;
		this.coefficient = coefficient;
		this.isMaitre = isMaitre;
	}

	/**
	 * Leaves numbers at 0, flags false and references null, with values then given through
	 * setters.
	 */
	public Palier() {
		super();
	}

	/**
	 * Copies most fields from palier. ARRAY_OF_PALIER, mensualitePalierAvecAssurance, isSelected
	 * and isInconnu are not copied and keep their defaults of null, 0, false and false. A null
	 * argument throws NullPointerException on the first getter.
	 */
	public Palier(Palier palier) {
		super();
		this.dureePalier = palier.getDureePalier();
		this.mensualitePalier = palier.getMensualitePalier();
		this.mensualitePalierSsAssu = palier.getMensualitePalierSsAssu();
		this.mensualitePalierHT = palier.getMensualitePalierHT();
		this.dateDebutPalier = palier.getDateDebutPalier();
		this.dateFinPalier = palier.getDateFinPalier();
		this.isSelectedPalierFixe = palier.isSelectedPalierFixe();
		this.isSelectedPalierDelta = palier.isSelectedPalierDelta;
		this.deltaEcheanceMaitre = palier.deltaEcheanceMaitre;
		this.deltaEcheanceEsclave = palier.deltaEcheanceEsclave;
		this.echeanceExpert = palier.echeanceExpert;
		this.DUREE_TOTALE =palier.DUREE_TOTALE;
		this.NOMBRE_PALIER = palier.NOMBRE_PALIER;
		this.CRD = palier.CRD;
		this.DECOMPTE = palier.DECOMPTE;
		this.coefficient = palier.coefficient;
		this.isMaitre = palier.isMaitre;
	}

	/**
	 * Parses three string fields of the mensualite. A duree of "12" gives dureePalier 12 and a
	 * montant of "250.5" gives 250.5, while a non-numeric or decimal duree such as "12.0" makes
	 * Integer.parseInt throw NumberFormatException. All other fields stay at their defaults.
	 */
	public Palier(TblSimulationMensualites mensualite) {
		super();
		this.dureePalier = Integer.parseInt(mensualite.getSimulationMensualiteDuree());
		this.mensualitePalier = Double.parseDouble(mensualite.getSimulationMensualiteMontant());
		this.mensualitePalierSsAssu = Double.parseDouble(mensualite.getSimulationMensualiteMontantSansAssurance());
	}

	public int getDureePalier() {
		return dureePalier;
	}

	public void setDureePalier(int dureePalier) {
		this.dureePalier = dureePalier;
	}

	public double getMensualitePalier() {
		return mensualitePalier;
	}

	/**
	 * Two-decimal rounding worked through: 123.456 * 100 = 12345.6, Math.round gives 12346, and
	 * dividing by 100.0 gives 123.46. The stored mensualitePalier is unchanged.
	 */
	public double getMensualitePalierArrondi() {
		return Math.round(mensualitePalier*100.0)/100.0;
	}

	public void setMensualitePalier(double mensualitePalier) {
		this.mensualitePalier = mensualitePalier;
	}

	public double getMensualitePalierHT() {
		return mensualitePalierHT;
	}

	public void setMensualitePalierHT(double mensualitePalierHT) {
		this.mensualitePalierHT = mensualitePalierHT;
	}

	public String getDateDebutPalier() {
		return dateDebutPalier;
	}

	public void setDateDebutPalier(String dateDebutPalier) {
		this.dateDebutPalier = dateDebutPalier;
	}

	public String getDateFinPalier() {
		return dateFinPalier;
	}

	public void setDateFinPalier(String dateFinPalier) {
		this.dateFinPalier = dateFinPalier;
	}

	public boolean isSelectedPalierFixe() {
		return isSelectedPalierFixe;
	}

	public void setSelectedPalierFixe(boolean isSelectedPalierFixe) {
		this.isSelectedPalierFixe = isSelectedPalierFixe;
	}

	public boolean isSelectedPalierDelta() {
		return isSelectedPalierDelta;
	}


	public void setSelectedPalierDelta(boolean isSelectedPalierDelta) {
		this.isSelectedPalierDelta = isSelectedPalierDelta;
	}
	
	

	public double getDeltaEcheanceMaitre() {
		return deltaEcheanceMaitre;
	}

	public void setDeltaEcheanceMaitre(double deltaEcheanceMaitre) {
		this.deltaEcheanceMaitre = deltaEcheanceMaitre;
	}

	public double getDeltaEcheanceEsclave() {
		return deltaEcheanceEsclave;
	}

	public void setDeltaEcheanceEsclave(double deltaEcheanceEsclave) {
		this.deltaEcheanceEsclave = deltaEcheanceEsclave;
	}

	public double getEcheanceExpert() {
		return echeanceExpert;
	}

	public void setEcheanceExpert(double echeanceExpert) {
		this.echeanceExpert = echeanceExpert;
	}

	public double getDUREE_TOTALE() {
		return DUREE_TOTALE;
	}

	public void setDUREE_TOTALE(double dUREE_TOTALE) {
		DUREE_TOTALE = dUREE_TOTALE;
	}

	public double getNOMBRE_PALIER() {
		return NOMBRE_PALIER;
	}

	public void setNOMBRE_PALIER(double nOMBRE_PALIER) {
		NOMBRE_PALIER = nOMBRE_PALIER;
	}

	public ArrayList<Palier> getARRAY_OF_PALIER() {
		return ARRAY_OF_PALIER;
	}

	public void setARRAY_OF_PALIER(ArrayList<Palier> aRRAY_OF_PALIER) {
		ARRAY_OF_PALIER = aRRAY_OF_PALIER;
	}

	public double getCRD() {
		return CRD;
	}

	public void setCRD(double cRD) {
		CRD = cRD;
	}

	public double getDECOMPTE() {
		return DECOMPTE;
	}

	public void setDECOMPTE(double dECOMPTE) {
		DECOMPTE = dECOMPTE;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public boolean isMaitre() {
		return isMaitre;
	}

	public void setMaitre(boolean isMaitre) {
		this.isMaitre = isMaitre;
	}

	public double getMensualitePalierSsAssu() {
		return mensualitePalierSsAssu;
	}

	/**
	 * Same two-decimal rounding as getMensualitePalierArrondi, applied to mensualitePalierSsAssu.
	 */
	public double getMensualitePalierSsAssuArrondi() {
		return Math.round(mensualitePalierSsAssu*100.0)/100.0;
	}

	public void setMensualitePalierSsAssu(double mensualitePalierSsAssu) {
		this.mensualitePalierSsAssu = mensualitePalierSsAssu;
	}

	public double getMensualitePalierAvecAssurance() {
		return mensualitePalierAvecAssurance;
	}

	/**
	 * Same rounding for mensualitePalierAvecAssurance. Since no constructor sets this field, it
	 * reads 0.0 until setMensualitePalierAvecAssurance is called.
	 */
	public double getMensualitePalierAvecAssuranceArrondi() {
		return Math.round(mensualitePalierAvecAssurance*100.0)/100.0;
	}

	public void setMensualitePalierAvecAssurance(double mensualitePalierAvecAssurance) {
		this.mensualitePalierAvecAssurance = mensualitePalierAvecAssurance;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isInconnu() {
		return isInconnu;
	}

	/**
	 * This setter is the only way to set the flag; no constructor copies or sets it.
	 */
	public void setInconnu(boolean inconnu) {
		isInconnu = inconnu;
	}
}
