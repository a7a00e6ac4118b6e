/*
 * Holds the bounds and values for one credit step: a default, a min and max, an RS min and max, a
 * computed value and a duration. The constructor sets all of them, and the accessors read or
 * replace them.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

public class CreditPalier implements Serializable, Cloneable {


    /**
     * version
     */
    public static final long serialVersionUID = 1L;

    /**
     * The class does no range checks: nothing enforces palierMin <= palierDefault <= palierMax.
     */
    private double palierDefault;
    private double palierMin;
    private double palierMax;
    /**
     * The RS bounds have getters but no setters, so only the constructor sets them.
     */
    private double palierRSMin;
    private double palierRSMax;
    private double palierCalcul;
    private int duree;

    /**
     * The parameter order differs from the field order: palierCalcul and duree come before
     * palierRSMin and palierRSMax. Swapping doubles here compiles without any warning.
     */
    public CreditPalier(double palierDefault, double palierMin, double palierMax, double palierCalcul, int duree, double palierRSMin, double palierRSMax) {
        this.palierDefault = palierDefault;
        this.palierMin = palierMin;
        this.palierMax = palierMax;
        this.palierCalcul = palierCalcul;
        this.duree = duree;
        this.palierRSMin = palierRSMin;
        this.palierRSMax = palierRSMax;
    }

    public double getPalierDefault() {
        return palierDefault;
    }

    public void setPalierDefault(double palierDefault) {
        this.palierDefault = palierDefault;
    }

    public double getPalierMin() {
        return palierMin;
    }

    public void setPalierMin(double palierMin) {
        this.palierMin = palierMin;
    }

    public double getPalierMax() {
        return palierMax;
    }

    public void setPalierMax(double palierMax) {
        this.palierMax = palierMax;
    }

    public double getPalierCalcul() {
        return palierCalcul;
    }

    public void setPalierCalcul(double palierCalcul) {
        this.palierCalcul = palierCalcul;
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public double getPalierRSMax() {
        return palierRSMax;
    }

    public double getPalierRSMin() {
        return palierRSMin;
    }
}
