package com.android.orca.cgifinance;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener, MyDialogFragment.DialogMensuelleListener,
		MyDialogFragment.EntretienMoteurPeriodValidationPopupListener{

	protected double mFraisHypotheque;
	private double mTauxVariable;

	private EditText mEtTica;
	protected EditText mEtTicaReel;
	private EditText mEtTicaMod;
	private EditText mEtDg;
	private EditText mEtLoyer1;
	private EditText mEtNbrePeriode;
	private EditText mEtTauxPenalite;

	private double palierPourc;
	private Button mBtnPeriodicite;

	/**
	 * rafraichit la tna
	 * (la tna varie en fonction de la duree)
	 */
	private void refreshTNA() {
		double j = calculTna();
		// The duration is converted to months before the lookup: yearly (1) gives 12 × mDuree,
		// half-yearly 6 ×, quarterly 3 ×, and monthly (12) passes mDuree as is. For example,
		// quarterly with mDuree 20 looks up 60. Any other periodicity passes 0.
		if (mPeriodicite == 1)
			j = getTna(j, 12 * mDuree);
		else if (mPeriodicite == 2)
			j = getTna(j, 6 * mDuree);
		else if (mPeriodicite == 4)
			j = getTna(j, 3 * mDuree);
		else if (mPeriodicite == 12)
			j = getTna(j, mDuree);
		else
			j = getTna(j, 0);
		mTNA = j;
		// The variable rate always starts equal to the TNA just computed. The TICA and modified
		// TICA fields therefore show the same value after a refresh.
		mTauxVariable = j;

		mEtTica.setText(ToolKit.formatNumberTo3(mTNA));
		mEtTicaMod.setText(ToolKit.formatNumberTo3(mTauxVariable));

		tarificationTna = mTNA;
	}

	@Override
	protected void updateSelectedSimulation() {
		super.updateSelectedSimulation();
		// Financing types 1 and 8 are left untouched. Only the super class update applies to them.
		if (mSelectedSimulation != null && mTypeFinacement != 1 && mTypeFinacement != 8) {
			mSelectedSimulation.setmTicaReel(mTicaReel);
			mSelectedSimulation.setTauxPenalite(mTauxPenalite);
			mSelectedSimulation.setvRPerct(String.valueOf(palierPourc));

			mSelectedSimulation.setvR(String.valueOf(mVR));
			mSelectedSimulation.setmDuree(String.valueOf(mDuree));
			mSelectedSimulation.setDepotGarantie(String.valueOf(mDG));
			mSelectedSimulation.setAdp1(String.valueOf(mAdp1));
			mSelectedSimulation.setAdp2(String.valueOf(mAdp2));
			mSelectedSimulation.setApport(String.valueOf(apport));

			mSelectedSimulation.setmFraisDeDossier(mFraisDossier);

			// capital assure plafonne
			double mCapitalAssure = prixAchat - apport;
			// The insured capital is the financed amount, capped at 600000. For example, a price
			// of 750000 with an apport of 100000 gives 650000, which is stored as 600000.
			if (mCapitalAssure > 600000.0) {
				mCapitalAssure = 600000.0;
			}
			mSelectedSimulation.setCapitalAssure(String.valueOf(mCapitalAssure));

			mSelectedSimulation.setFraisHypotheque(String.valueOf(mFraisHypotheque));
			mSelectedSimulation.setNiveauPrix(mNiveauPrix);
			mSelectedSimulation.setPeriodicite(String.valueOf(mPeriodicite));
			mSelectedSimulation.setPrixVente(String.valueOf(prixAchat));
			mSelectedSimulation.setTnaVariable(String.valueOf(mTNA));

			mSelectedSimulation.setTvaAchat(String.valueOf(mTvaAchat));
			mSelectedSimulation.setTvaLoyer(String.valueOf(mTvaLoyer));

			mSelectedSimulation.setmLoyer(mMensualiteAvecAssurance);
			mSelectedSimulation.setmLoyerSsAss(mMensualite);

			mSelectedSimulation.setmCout(mCoutTotal);
			mSelectedSimulation.setmCoutSsAss(mCoutTotalSansAssurance);

			mSelectedSimulation.setValeurAssureeComp(String.valueOf(mAssurance));
			mSelectedSimulation.setMontantFinance(prixAchat);

			mSelectedSimulation.setTarificationDureeMin(getTarficationDureeMin(mFctId));
			mSelectedSimulation.setTarificationDureeMax(getTarficationDureeMax(mFctId));

			// A palier list with more than one entry is kept as it is. A null or single-entry list
			// is replaced by one palier covering the whole duration. A non-null empty list leaves
			// the simulation's paliers unchanged.
			if (arrayOfPalier != null && arrayOfPalier.size() > 1) {
				mSelectedSimulation.setMensualitePalier(arrayOfPalier);
			} else if (arrayOfPalier == null || (arrayOfPalier != null && arrayOfPalier.size() > 0)) {
				arrayOfPalier = new ArrayList<Palier>();
				Palier p = new Palier();
				p.setDureePalier(mDuree);
				// These read back the loyers set just above, so they must stay after setmLoyer and
				// setmLoyerSsAss.
				p.setMensualitePalier(mSelectedSimulation.getmLoyer());
				p.setMensualitePalierSsAssu(mSelectedSimulation.getmLoyerSsAss());
				arrayOfPalier.add(p);
				mSelectedSimulation.setMensualitePalier(arrayOfPalier);
			}
			mSelectedSimulation.setExpert(false);
		}
	}

	/**
	 * Refresh apport 1er loyer et depot de garantie
	 */
	private void refreshApportDG1erLoyer() {
		if (mTypeFinacement != 1 && mTypeFinacement != 8) {
			// With no apport, the deposit and the first loyer are forced to 0 and the deposit
			// field is locked.
			if (apport == 0) {
				mDG = 0;
				m1erLoyer = 0;
				mEtDg.setEnabled(false);
			} else {
				mEtDg.setEnabled(true);
			}
			mEtDg.setText(ToolKit.formatNumberTo3(mDG));
			mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
		}
	}

	@Override
	public void onButtonOkClicked_DialogMensuelle(String selectedItemLibelle, int selectedItemPosition) {
		mBtnPeriodicite.setText(selectedItemLibelle);
		// Dialog positions 0 to 3 map to monthly, quarterly, half-yearly and yearly. Any other
		// position keeps the previous periodicity, but the label is still updated.
		switch (selectedItemPosition) {
		case 0:
			mPeriodicite = 12;
			break;
		case 1:
			mPeriodicite = 4;
			break;
		case 2:
			mPeriodicite = 2;
			break;
		case 3:
			mPeriodicite = 1;
			break;
		}
		// The real TICA is cleared before checkDureeAndTaux runs with the new periodicity.
		if (mEtTicaReel != null) {
			mEtTicaReel.setText("");
		}
		checkDureeAndTaux();
		setPeriodiciteText();
	}

	@Override
	public void onButtonOkClicked_DialogDecompteListener(String mois) {
		mSpMois.setText(mois);
		calculDecompte(mTvaAchat, mTvaLoyer, mFraisDossier, mDG, mPeriodicite, mDuree);
	}

	@Override
	protected void onCalculDecompte(double loyer) {
		mEtTauxPenalite.setText(ToolKit.formatNumberTo3(loyer));
	}

	private double getDeltaTnaNiveauPrix(String niveauPrix) {
		double delta = 0;

		ArrayList<TblXmlConditionTypes> listOfConditionType = mCurrentBareme.getTblXmlConditionTypes();
		TblXmlConditionTypes mTConditionsMoteur = null;
		TblXmlConditionTypes mTConditionsNatureBien = null;
		TblXmlConditionTypes mTConditionsApport = null;
		TblXmlConditionTypes mConditionsNiveauPrix = null;
		TblXmlConditionTypes mConditionsMontant = null;

		// This scan also sets the conditionsFinancement and conditionsTCI fields that
		// getTnaNiveauPrix reads. If a type appears twice, the last one wins. Types 1 and 3 to 6
		// must exist in the bareme, because they are dereferenced below without a null check. Only
		// type 7 is optional.
		for (int i = 0; i < listOfConditionType.size(); i++) {
			TblXmlConditionTypes tblXmlConditinTypetemp = listOfConditionType.get(i);
			switch (tblXmlConditinTypetemp.getRefTypeCondition().getTypeConditionId()) {
			case 1: // ** Financement
				conditionsFinancement = tblXmlConditinTypetemp;
				break;
			case 2:// ** TCI
				conditionsTCI = tblXmlConditinTypetemp;
				break;
			case 3:// ** Apport
				mTConditionsApport = tblXmlConditinTypetemp;
				break;
			case 4:// ** Nature Bien
				mTConditionsNatureBien = tblXmlConditinTypetemp;
				break;
			case 5:// ** Moteur
				mTConditionsMoteur = tblXmlConditinTypetemp;
				break;
			case 6:// ** Niveau Prix
				mConditionsNiveauPrix = tblXmlConditinTypetemp;
				break;
			case 7: // Montant
				mConditionsMontant = tblXmlConditinTypetemp;
				break;
			default:
				break;
			}
		}

		if (conditionsFinancement.getTblXmlConditions().size() > 0) {
			double dureeMin = 5000.0;
			double dureeMax = 0;
			for (int j = 0; j < conditionsFinancement.getTblXmlConditions().size(); j++) {
				TblXmlConditions tblXmlCatalogueConditiontemp = conditionsFinancement.getTblXmlConditions().get(j);
				if ((prixAchat >= Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMontantMin()) && prixAchat <= Double
						.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMontantMax()))
						&& (prixAchat >= Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionApportMin())
								&& prixAchat <= Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionApportMax()))) {
					if (dureeMin > Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMoisMin())) {
						dureeMin = Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMoisMin());
					}
					if (dureeMax < Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMoisMax())) {
						dureeMax = Double.parseDouble(tblXmlCatalogueConditiontemp.getXmlConditionMoisMax());
					}
				}
			}
		}

		ArrayList<TblXmlConditions> listOftemp = mTConditionsMoteur.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			// There is no break here, so every row matching the motor nature adds its delta.
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				if (bateauMoteurTypeMoteur && Integer.parseInt(tblXmlConditinTemp.getNatureMoteurId()) == 1) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
				} else if (!bateauMoteurTypeMoteur && Integer.parseInt(tblXmlConditinTemp.getNatureMoteurId()) == 2) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
				}
			}
		}
		listOftemp = mTConditionsNatureBien.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				// A row whose nature id cannot be parsed is skipped without error.
				try {
					if (achatBateauTypeBN && Integer.parseInt(tblXmlConditinTemp.getNatureBienId()) == 1) {
						delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
					} else if (!achatBateauTypeBN && Integer.parseInt(tblXmlConditinTemp.getNatureBienId()) == 2) {
						delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
					}
				} catch (Exception e) {
				}

			}
		}

		listOftemp = mTConditionsApport.getTblXmlConditions();
		// Apport is compared as a percentage of the price. For example, 20000 on 100000 gives 20.
		// A zero price gives NaN or Infinity, so no band matches.
		double apportPercentage = apport / prixAchat * 100;
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				// Rows without both apport bounds are ignored. Only the first matching band
				// counts.
				if (tblXmlConditinTemp.getXmlConditionApportMin() != null && tblXmlConditinTemp.getXmlConditionApportMax() != null) {
					if (apportPercentage >= Double.parseDouble(tblXmlConditinTemp.getXmlConditionApportMin())
							&& apportPercentage <= Double.parseDouble(tblXmlConditinTemp.getXmlConditionApportMax())) {
						delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
						break;
					}
				}
			}
		}
		listOftemp = mConditionsNiveauPrix.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				// Price level A, B or C matches id 1, 2 or 3, and only the first matching row is
				// added. mNiveauPrix must not be null.
				if (tblXmlConditinTemp.getNiveauPrixId() != null && mNiveauPrix.equals("A")
						&& Integer.parseInt(tblXmlConditinTemp.getNiveauPrixId()) == 1) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
					break;
				} else if (tblXmlConditinTemp.getNiveauPrixId() != null && mNiveauPrix.equals("B")
						&& Integer.parseInt(tblXmlConditinTemp.getNiveauPrixId()) == 2) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
					break;
				} else if (tblXmlConditinTemp.getNiveauPrixId() != null && mNiveauPrix.equals("C")
						&& Integer.parseInt(tblXmlConditinTemp.getNiveauPrixId()) == 3) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
					break;
				}
			}
		}

		// This band is checked against the financed amount, not the purchase price, and the
		// conditions are in euros rather than a percentage.
		double montantFinance = prixAchat - apport;
		if (mConditionsMontant != null) {
			listOftemp = mConditionsMontant.getTblXmlConditions();
			if (listOftemp.size() > 0) {
				for (int j = 0; j < listOftemp.size(); j++) {
					TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
					try {
						if (montantFinance >= Double.parseDouble(tblXmlConditinTemp.getXmlConditionMontantMin())
								&& montantFinance <= Double.parseDouble(tblXmlConditinTemp.getXmlConditionMontantMax())) {
							delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return delta;
	}

	/**
	 * Recherche la tna variee en fonction de la duree
	 */
	private double getTnaNiveauPrix(double tna, int duree_demande) {
		// The first TCI row whose month range contains the duration adds both its base TNA and its
		// delta.
		if (conditionsTCI.getTblXmlConditions().size() > 0) {
			for (int i = 0; i < conditionsTCI.getTblXmlConditions().size(); i++) {
				TblXmlConditions catalogConditionItem = conditionsTCI.getTblXmlConditions().get(i);
				double the_duree = Double.parseDouble(String.valueOf(duree_demande));
				if (the_duree >= Double.parseDouble(catalogConditionItem.getXmlConditionMoisMin())
						&& the_duree <= Double.parseDouble(catalogConditionItem.getXmlConditionMoisMax())) {
					tna = tna + catalogConditionItem.getXmlConditionDeltaTna() + catalogConditionItem.getXmlConditionTna();
					break;
				}
			}
		}

		double prixAchat_demande = prixAchat;
		double apportPercentage = apport / prixAchat * 100;
		// The first financing row matching the duration, the apport percentage and the purchase
		// price adds its delta. Later matching rows are ignored.
		if (conditionsFinancement.getTblXmlConditions().size() > 0) {
			for (int j = 0; j < conditionsFinancement.getTblXmlConditions().size(); j++) {
				TblXmlConditions catalogConditionItem1 = conditionsFinancement.getTblXmlConditions().get(j);
				double montantMin = Double.parseDouble(catalogConditionItem1.getXmlConditionMontantMin());
				double montantMax = Double.parseDouble(catalogConditionItem1.getXmlConditionMontantMax());

				double dureeMin = Double.parseDouble(catalogConditionItem1.getXmlConditionMoisMin());
				double dureeMax = Double.parseDouble(catalogConditionItem1.getXmlConditionMoisMax());
				double apportMin = Double.parseDouble(catalogConditionItem1.getXmlConditionApportMin());
				double apportMax = Double.parseDouble(catalogConditionItem1.getXmlConditionApportMax());
				double the_duree = Double.parseDouble(String.valueOf(duree_demande));
				if ((the_duree >= dureeMin && the_duree <= dureeMax)
						&& (apportPercentage >= apportMin && apportPercentage <= apportMax && (prixAchat_demande >= montantMin && prixAchat_demande <= montantMax))) {
					tna = tna + catalogConditionItem1.getXmlConditionDeltaTna();
					break;
				}
			}
		}
		return tna;
	}

	private TblXmlProduit getSelectedEntretienMoteur() {
		TblXmlProduit selectedEntretienMoteurItem = null;
		// Returns null when there is no list or no selected motor maintenance product. Otherwise
		// it returns the first selected one.
		if (mPrestationToShowArray == null)
			return selectedEntretienMoteurItem;

		for (TblXmlProduit pItem : mPrestationToShowArray) {
			if (pItem.isEntretienMoteur() && pItem.isSelected()) {
				selectedEntretienMoteurItem = pItem;
				break;
			}
		}
		return selectedEntretienMoteurItem;
	}

	/**
	 * Show popup to alert the user about the choice he made for the nb period, because the nb period is not
	 * divisible by 12
	 */
	private void showNbPeriodConfirmationPopup(TblXmlProduit selectedEntretienMoteurItem) {
		Bundle data = new Bundle();
		data.putInt("BUNDLE_ID", 151);
		data.putString("DIALOG_TITLE", selectedEntretienMoteurItem.getXmlProduitLibelle());
		data.putString("PROGRESS_DIALOG_MSG", getString(R.string.entretien_moteur_period_not_divisble_by_12_warning));
		data.putBoolean("BUTTON_CANCEL", true);
		data.putString("BUTTON_YES", getString(R.string.oui));
		data.putString("BUTTON_NO", getString(R.string.non));

		// The user's answer comes back through onPeriodValidationButtonOkAlertClicked or
		// onPeriodValidationButtonCancelAlertClicked.
		MyDialogFragment dialogFragment = Utils.showDialog(getSupportFragmentManager(), data);
		dialogFragment.setEntretienMoteurPeriodValidationPopupListener(this);
	}

	/*
	 * Continue with entering the period which is not divisible by 12
	 */
	@Override
	public void onPeriodValidationButtonOkAlertClicked() {
		performInputDoneAction(mEtNbrePeriode);
	}

	/*
	 * Cancel and reset the period value with the old value
	 */
	@Override
	public void onPeriodValidationButtonCancelAlertClicked() {
		// The stored duration must be an integer string. Otherwise parseInt throws before the
		// field is reset.
		mEtNbrePeriode.setText(String.valueOf(Integer.parseInt(mSelectedSimulation.getmDuree()))); //set the old nb period value
		performInputDoneAction(mEtNbrePeriode);
	}
}
