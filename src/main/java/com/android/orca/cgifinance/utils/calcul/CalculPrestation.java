/*
 * Computes a service amount for a loan product. One amount comes from the product's own values,
 * and a second is added when one of the product's condition rows matches the financed amount and
 * the duration. getPrestationConditionFromProduit picks the row, and calculerPrestationMontant
 * turns a rate into an amount using the product's type, billing mode and calculation base.
 * Rounding is left to MotherCalculActivity.toArrondi.
 */
package com.android.orca.cgifinance.utils.calcul;

import com.android.orca.cgifinance.MotherCalculActivity;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;

/**
 * Classe utilitaire pour le calcul des prestations.
 */
public class CalculPrestation {
	
	/**
	 * retourne le montant de la prestation connaissant le produit.
	 * 
	 * @param produit
	 * @param montantPret
	 * @param differe
	 * @param duree
	 * @param prime
	 * @return
	 */
	public static double calculerMontantPrestationByProduit(
			TblXmlProduit produit, double montantPret, double differe,
			double duree, double prime) {

		double montantPrestation = 0;
		int prestationBaseCalculId = -1;
		double montantPresta;
		double tauxPresta;
		TblXmlProduitConditions conditionProduit = null;

		if (produit == null) {
			return 0;
		}

		// The row is searched with the loan amount minus the deferred part, so 10000 and 2000
		// search with 8000.
		conditionProduit = getPrestationConditionFromProduit(produit,
				montantPret - differe, duree);

		// An unparseable base id leaves -1, which matches no base case, so rate-based amounts stay
		// 0.
		try {
			prestationBaseCalculId = Integer.parseInt(produit
					.getPrestationBaseCalculId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When no row matched, conditionProduit is null, and the getter call throws into the
		// catch, which sets 0; the same happens for the next value.
		try {
			tauxPresta = Double.parseDouble(conditionProduit
					.getXmlProduitConditionPrime());
		} catch (Exception e) {
			e.printStackTrace();
			tauxPresta = 0;
		}
		try {
			montantPresta = Double.parseDouble(conditionProduit
					.getXmlProduitConditionTaux());
		} catch (Exception e) {
			e.printStackTrace();
			montantPresta = 0;
		}

		// Both calls take the type, the base and the billing mode from the product; this first
		// call takes its remaining values from the product itself.
		montantPrestation = calculerPrestationMontant(montantPret, differe,
				prime, produit.getXmlProduitPrime(), produit.getXmlProduitTaux(),
				produit.getPrestationTypeId(), prestationBaseCalculId,
				produit.getPrestationModeFacturationId());

		// The row's own amount is added only when a condition row was found.
		if (conditionProduit != null) {

			montantPrestation += calculerPrestationMontant(montantPret,
					differe, prime, tauxPresta, montantPresta,
					produit.getPrestationTypeId(), prestationBaseCalculId,
					produit.getPrestationModeFacturationId());
		}

		return montantPrestation;
	}

	
	/**
	 * cacule le montant de la prestation.
	 * 
	 * @param montantPret
	 * @param differe
	 * @param dureePret
	 * @param prime
	 * @param montantPresta
	 * @param prestationTypeId
	 * @param prestationBaseCalculId
	 * @param prestationModeFacturationId
	 * @return
	 */
	private static double calculerPrestationMontant(double montantPret,
			double differe, double dureePret, double prime, double montantPresta,
			int prestationTypeId, int prestationBaseCalculId,
			int prestationModeFacturationId) {

		double montant = 0.0;

		// Type 1 returns prime as it is and skips the rate and the base entirely.
		if (prestationTypeId == 1) {
			return prime;
		}

		// Billing mode 1 divides the rate by 1200, so 6 becomes 0.005, and mode 2 divides by 100,
		// so 6 becomes 0.06. Any other mode keeps the rate as given.
		switch (prestationModeFacturationId) {
		case 1:
			// Mensuel
			montantPresta = montantPresta / 1200;
			break;
		case 2:
			montantPresta = montantPresta / 100;
			break;
		default:
			break;
		}

		// Bases 2 and 3 apply the rate to montantPret minus differe, so (10000 - 2000) * 0.005 =
		// 40. Base 4 applies it to montantPret plus dureePret, and any other base leaves 0.
		switch (prestationBaseCalculId) {
		case 2:
		case 3:
			// prestation qui se calcule sur le montant financé
			montant = (montantPret - differe) * montantPresta;
			break;
		case 4:
			montant = (montantPret + dureePret) * montantPresta;
			break;
		}

		// Type 3 adds prime on top of the rate-based amount.
		if (prestationTypeId == 3) {
			montant += prime;
		}

		return MotherCalculActivity.toArrondi(montant);
	}

	
	/**
	 * retourne la ligne du produit de prestation correspondant au prêt.
	 * 
	 * @param produit
	 * @param montantEmprunt
	 * @param idDuree
	 * @return
	 */
	private static TblXmlProduitConditions getPrestationConditionFromProduit(
			TblXmlProduit produit, double montantEmprunt, double idDuree) {
		int i = 0, ii = 0;
		double conditionMontantMaxDbl;
		double conditionMontantMinDbl;
		double conditionDureeMinDbl;
		double conditionDureeMaxDbl;
		TblXmlProduitConditions conditions = null;

		// A missing product or condition list means no row can match.
		if (produit == null || produit.getTblXmlProduitConditions() == null) {
			return null;
		}

		for (i = 0; i < produit.getTblXmlProduitConditions().size(); i++) {

			conditions = (TblXmlProduitConditions) produit
					.getTblXmlProduitConditions().get(i);

			// An unparseable bound becomes -1.0, which the tests below read as "bound absent".
			try {
				conditionMontantMaxDbl = Double.parseDouble(conditions
						.getXmlProduitConditionMontantMax());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				conditionMontantMaxDbl = -1.0;
			}

			try {
				conditionMontantMinDbl = Double.parseDouble(conditions
						.getXmlProduitConditionMontantMin());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				conditionMontantMinDbl = -1.0;
			}

			try {
				conditionDureeMaxDbl = Double.parseDouble(conditions
						.getXmlProduitConditionDureeMax());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				conditionDureeMaxDbl = -1.0;
			}

			try {
				conditionDureeMinDbl = Double.parseDouble(conditions
						.getXmlProduitConditionDureeMin());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				conditionDureeMinDbl = -1.0;
			}

			if ((conditionDureeMaxDbl != -1.0 && conditionDureeMinDbl > -1.0)) {
				ii++;
			}
			if ((conditionMontantMaxDbl != -1 && conditionMontantMinDbl > -1.0)) {
				ii++;
			}

			// Rows are tried in list order and the first match is returned; every range check
			// includes both bounds. The three cases check the amount range alone when both
			// duration bounds are absent, the duration range alone when both amount bounds are
			// absent, and both ranges otherwise. For example, amount bounds 5000 and 15000 with no
			// duration bounds match 8000.
			if (conditionDureeMinDbl == -1 && conditionDureeMaxDbl == -1
					&& conditionMontantMinDbl <= montantEmprunt
					&& conditionMontantMaxDbl >= montantEmprunt) {
				return conditions;

			} else if ((conditionMontantMinDbl == -1 && conditionMontantMaxDbl == -1)
					&& conditionDureeMinDbl <= idDuree
					&& conditionDureeMaxDbl >= idDuree) {
				return conditions;

			} else if (conditionDureeMinDbl <= idDuree
					&& conditionDureeMaxDbl >= idDuree
					&& conditionMontantMinDbl <= montantEmprunt
					&& conditionMontantMaxDbl >= montantEmprunt) {
				return conditions;

			}

		}

		// No row matched, so the caller adds no condition amount.
		return null;
	}
}
