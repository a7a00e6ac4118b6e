/*
 * Serializable holder of two optional Integer choices, puissance and nbMoteur, where null means
 * not chosen; containsValues is true only when both are set, and clear resets both.
 */
package com.android.orca.cgifinance.model;

import java.io.Serializable;

public class SelectedSerenitePrestationValues implements Serializable {
    Integer puissance = null;
    Integer nbMoteur = null;

    public SelectedSerenitePrestationValues() {
    }

    public SelectedSerenitePrestationValues(Integer puissance, Integer nbMoteur) {
        this.puissance = puissance;
        this.nbMoteur = nbMoteur;
    }

    public Integer getPuissance() {
        return puissance;
    }

    public void setPuissance(Integer puissance) {
        this.puissance = puissance;
    }

    public Integer getNbMoteur() {
        return nbMoteur;
    }

    public void setNbMoteur(Integer nbMoteur) {
        this.nbMoteur = nbMoteur;
    }

    public void clear() {
        puissance = null;
        nbMoteur = null;
    }


    /**
     * Linear search comparing each entry with the decimal text of nbMoteur. It returns the first
     * match, or 0 when none matches, so no match looks like a match at index 0. With entries 1, 2
     * and 4, an nbMoteur of 2 gives 1 and an nbMoteur of 3 gives 0.
     */
    public static int getSelectedNbMoteurIndex(int nbMoteur, String[] nbMoteurValues) {
        int index;
        for (index = 0; index < nbMoteurValues.length; index++) {
            if (nbMoteurValues[index].equals(String.valueOf(nbMoteur))) {
                return index;
            }
        }
        return 0;
    }

    public boolean containsValues() {
        return (nbMoteur != null) && (puissance != null);
    }
}
