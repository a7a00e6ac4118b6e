package com.android.orca.cgifinance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;

public class Tarifications extends MotherCalculActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		GridPrestationAdapter.GridPrestationListener, MyDialogFragment.DialogBaremePromoListener,
		MyDialogFragment.DialogAssurancePanneConfigListener, MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {

    private GridView mGridPrestations;

    private TextView mTvSoitVr;
    private EditText mEtVr;

    private TextView mTvSoitDg;
    private EditText mEtDg;

    public ArrayList<SimulationResultat> resSimulation;

    public double mVP_Corrige;

    public double mEcheance_Lineaire_HT ;

    public double mEcheance_Lineaire_TTC ;

    public double vrSaisie = Double.MIN_VALUE;

    private ArrayList<Bareme> mListBareme;

    private double mVR_pourentage;

    private ProgressDialog progressDialog;

    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();


    private void onChangeVr() {

		// Récupération de la valeur saisie
		String valueStrVR = mEtVr.getText().toString();

		mEtVr.setText(ToolKit.formatNumberTo3(Double.parseDouble(valueStrVR)));

		double valeurVR = Double.parseDouble(valueStrVR);

		// Récupération des VR max et min autorisés
        ArrayList<Double> resultVrMinMax = getBornesPaliers(resSimulation);

		tarificationVrMin = resultVrMinMax.get(0);
		tarificationVrMax = resultVrMinMax.get(1);

		// Calcul de la valeur
		double valeurPret = 0.0;
		double VR_pourentage = 0.0;

		// Input of 100 or more is read as an amount in euros, below 100 as a percentage of
		// prixAchat. With prixAchat 50000, 5000 gives 10 %, and 10 gives 5000 €.
		if (valeurVR >= 100) {
            VR_pourentage = (valeurVR * 100 / prixAchat);
            mTvSoitVr.setText("\u20ac");
            valeurPret = valeurVR;
        } else {

            valeurPret = prixAchat * valeurVR / 100;
            mTvSoitVr.setText("%");
            VR_pourentage = valeurVR;
        }


		// In this case only a VR of 100 % or more is refused; the min/max bounds below are not
		// applied.
		if ((mFctId == 3) && (mTypeFinacement != 7)) {

			if (VR_pourentage >= 100) {

				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", getString(R.string.vr_sup_cent));

                Utils.showDialog(getSupportFragmentManager(), args);


				mEtVr.setText(ToolKit.formatNumberTo3(ToolKit.formatStringToDouble(mSelectedSimulation.getvR())));

				// Double.MIN_VALUE stands for "no VR entered", the same value vrSaisie starts with
				// and onChangeDg tests for.
				calculerTarifsBateau(Double.MIN_VALUE);

			} else {

				mVR_pourentage = VR_pourentage;

				tarificationVR = mVR_pourentage;

				// The euro VR is based on getValeurPretee(apport), not prixAchat, so it can differ
				// from valeurPret.
				mVR = getValeurPretee(apport) * mVR_pourentage / 100;

				calculerTarifsBateau(tarificationVR);

				// Equal only when the input was a percentage; the field then keeps the percent and
				// shows its euro value, otherwise the reverse.
				if (valeurVR == mVR_pourentage) {
					mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
					mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(mVR) + " \u20ac");

				} else {
					mEtVr.setText(ToolKit.formatNumberTo3(valeurPret));
					mTvSoitVr.setText("\u20ac soit " + ToolKit.formatNumberTo3(mVR_pourentage) + " %");

				}

			}

		} else {

			double x = 0;
			double y = 0;

			// Function 3 takes its bounds from the RS values, others from the palier bounds just
			// read.
			if (mFctId == 3) {
				x = tarificationVRMinRS;
			} else {
				x = tarificationVrMin;
			}

			if (mFctId == 3) {
				y = tarificationVRMaxRS;
			} else {
				y = tarificationVrMax;
			}


			if ((VR_pourentage >= x) && (VR_pourentage <= y)) {

				mVR_pourentage = VR_pourentage;

				tarificationVR = mVR_pourentage;

				mVR = getValeurPretee(apport) * mVR_pourentage / 100;

				calculerTarifsBateau(tarificationVR);

				if (valeurVR == mVR_pourentage) {
					mEtVr.setText(ToolKit.formatNumberTo3(mVR_pourentage));
					mTvSoitVr.setText("% soit " + ToolKit.formatNumberTo3(mVR) + " \u20ac");

				} else {
					mEtVr.setText(ToolKit.formatNumberTo3(valeurPret));
					mTvSoitVr.setText("\u20ac soit " + ToolKit.formatNumberTo3(mVR_pourentage) + " %");

				}

			} else {
				// Message à afficher
				String msgCeption = "La VR doit être entre " + x + " % et " + y + " %";

				calculerTarifsBateau(Double.MIN_VALUE);

				Bundle args = new Bundle();
				args.putInt("BUNDLE_ID", 150);
				args.putString("DIALOG_TITLE", getString(R.string.erreur));
				args.putString("PROGRESS_DIALOG_MSG", msgCeption);

                Utils.showDialog(getSupportFragmentManager(), args);
				mEtVr.setText("");

			}

		}


		// Le DG ne peut pas dépasser la VR
		if (mVR_pourentage < mDG) {
			mEtDg.setText("0");
			onChangeDg();
		}

	}

    private void onChangeDg() {

		// Récupération de la valeur saisie
		String valueStrDG = mEtDg.getText().toString();

		mEtDg.setText(ToolKit.formatNumberTo3((ToolKit.formatStringToDouble(valueStrDG))));

		double valeurDG = Double.parseDouble(valueStrDG);

		double valeurPret = 0.0;
		double DG_pourentage = 0.0;
		double minVR = getMinVRDefault();

		if (valeurDG >= 100) {
			valeurPret = valeurDG;
			DG_pourentage = (valeurDG * 100 / prixAchat);

		} else {
			valeurPret = prixAchat * valeurDG / 100;
			DG_pourentage = valeurDG;
		}

		// Checks run in this order and the first failure restores the saved DG and returns without
		// recalculating: over 15 %, more than the apport, above the default minimum VR when no VR
		// is entered, above the entered VR.
		if (DG_pourentage > 15) {


			Toast.makeText(this, getString(R.string.valeur_dg_inferieur_prix), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else if (valeurPret > Double.parseDouble(mSelectedSimulation.getApport())) {

			Toast.makeText(this, getString(R.string.dg_depasser_apport), Toast.LENGTH_SHORT).show();
			resetDGInput();

            return;

		} else if (vrSaisie == Double.MIN_VALUE && DG_pourentage > minVR) {


			Toast.makeText(this, getString(R.string.dg_depasser_vr), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else if (vrSaisie != Double.MIN_VALUE && DG_pourentage > vrSaisie) {

			Toast.makeText(this, getString(R.string.dg_depasser_vr), Toast.LENGTH_SHORT).show();
			resetDGInput();
			return;

		} else {
			tarificationDG = valeurPret;
			tarificationDG = toArrondi(tarificationDG);
			// The first rent is the apport minus the deposit, both rounded.
			m1erLoyer = apport - tarificationDG;
			m1erLoyer = toArrondi(m1erLoyer);

			mDG = DG_pourentage;
			calculerTarifsBateau(vrSaisie);

		}

	}

	private void resetDGInput() {
		// Percent of the saved deposit over the sale price, e.g. 1500 / 30000 gives 5 %.
		double dg_pourcentage = ((Double.parseDouble(mSelectedSimulation.getDepotGarantie())) * 100)
				/ (Double.parseDouble(mSelectedSimulation.getPrixVente()));
		mEtDg.setText(ToolKit.formatNumberTo3(dg_pourcentage));
		mTvSoitDg.setText("% soit " + ToolKit.formatNumberTo3(ToolKit.formatStringToDouble(mSelectedSimulation.getDepotGarantie())) + " \u20ac");
	}

    public void calculVariablesUtiles(double taux, int duree) {

		// Amounts are converted to HT by dividing by (1 + rate / 100), e.g. 24000 at 20 % gives
		// 20000.
		double mValeurPrettee = prixAchat / ((mTvaAchat / 100) + 1);
		mValeurPrettee = ToolKit.roundD(mValeurPrettee, 2);

		double mLoyer = (apport - mDG) / ((mTvaLoyer / 100) + 1);
		mLoyer = ToolKit.roundD(mLoyer, 2);

		double mVR_HT = mVR / ((mTvaAchat / 100) + 1);
		mVR_HT = ToolKit.roundD(mVR_HT, 2);

		double mVPTmp = mValeurPrettee - mLoyer - mDG;
		mVPTmp = ToolKit.roundD(mVPTmp, 2);

		// Calcul Mensualités Hors assurance

		mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, duree, taux, 0.0, tarificationTvaAchat, tarificationTvaLoyer,
				m1erLoyer, tarificationDG, 0.0, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque).echeance;

		mFraisDossier = calculDesPrestations_Frais_dossier(prixAchat, prixAchat - apport, duree, mMensualiteSansFraisDossierSansAssurance);

        double mFraisDossier_HT = mFraisDossier
                / ((mTvaLoyer / 100) + 1);
        mFraisDossier_HT = ToolKit.roundD(mFraisDossier_HT, 2);

        // VP corrigée : frais de dossier HT actualisés sur une période
        mVP_Corrige = ToolKit.roundD(mVPTmp + mFraisDossier_HT / ((taux / (double) mPeriodicite / 100) + 1), 2);

		double mPeriodiciteTmp = mPeriodicite;

		// The future value (VR HT minus DG) is discounted one period as well. The last argument is
		// always 0.
		double Calc_Loyer_TTC = Calculs.calculVPM((taux / (mPeriodiciteTmp * 100)), duree,
        -mVP_Corrige,  ((mVR_HT - mDG) / (1+(taux / (mPeriodiciteTmp * 100))) ),
                (mTvaLoyer / 100 + 1) * 0.00) ;

        double Calc_Loyer_HT = Calc_Loyer_TTC / (mTvaLoyer / 100 + 1);


		mEcheance_Lineaire_TTC = Calc_Loyer_TTC;
		mEcheance_Lineaire_HT = Calc_Loyer_HT;

		// Starts from the linear instalment, then calculTotalPrestation adds the prestations.
		mMensualiteAvecAssurance = mEcheance_Lineaire_TTC;

		mMensualiteAvecAssurance = calculTotalPrestation(mMensualiteAvecAssurance, prixAchat, apport, mDG,
				duree, mAssurance);

	}

	public ArrayList<Palier> initPalierTab(int duree, double taux) {

		ArrayList<Palier> palierTemp = new ArrayList<Palier>();

		int nbPalier = 2;

		// With an odd duree, the spare month goes to the second palier: 61 gives 30 and 31.
		int dureePalier = duree / nbPalier;

		if (palierTemp.size() == 0) {

			for (int i = 0; i < nbPalier; i++) {

				Palier palier = new Palier();
				palier.setSelectedPalierFixe(true);
				palier.setMaitre(true);
				palier.setSelectedPalierDelta(false);

				palier.setDUREE_TOTALE(duree);
				palier.setNOMBRE_PALIER(nbPalier);
				palier.setDureePalier(dureePalier);
				palier.setMensualitePalier(mEcheance_Lineaire_TTC);
				palier.setMensualitePalierHT(mEcheance_Lineaire_HT);

				if (i == 1 && duree % 2 != 0) {
					palier.setDureePalier(dureePalier + duree % 2);

				}

				palierTemp.add(palier);
			}

		}

		// The last palier must be marked unknown before the coefficients and CRD are worked out.
		preparePaliersPourChangementTaux(palierTemp);

		double tauxTmp = taux / mPeriodicite;
		getTableauCoefficientPalier(palierTemp, duree, tauxTmp);

		recalculerCRD_Decompte(palierTemp, taux, duree);

		return palierTemp;

	}

	/**
	 * Runs only when no palier is already unknown. All but the last are then fixed masters, and
	 * the last becomes the unknown one.
	 */
	private void preparePaliersPourChangementTaux(ArrayList<Palier> paliers) {
		// Si aucun palier n'est masqué, on masque le dernier palier par défaut
		boolean paliersEmpty = true;
		for (int i = 0; i < paliers.size(); i++) {
			if (paliers.get(i).isInconnu()) {
				paliersEmpty = false;
				break;
			}
		}

		if (paliersEmpty) {
			for (int i = 0; i < paliers.size() - 1; i++) {
				Palier palier = paliers.get(i);
				palier.setInconnu(false);
				palier.setMaitre(true);
				palier.setSelectedPalierFixe(true);
			}
			try {
				Palier palier = paliers.get(paliers.size() - 1);
				palier.setInconnu(true);
				palier.setMaitre(false);
				palier.setSelectedPalierFixe(false);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

	}

	private void getTableauCoefficientPalier(ArrayList<Palier> paliers, int duree, double taux) {

		double tauxEnPourcent = taux / 100;
		Palier palier;
		int dureeConnu = 0;
		for (int k = paliers.size() - 1; k > -1; k--) {
			palier = paliers.get(k);
			// duree - (duree - dureeConnu) equals dureeConnu, the months of the later paliers
			// already walked, since the loop runs from the last palier back. For 30/31 months the
			// last palier gets 0 and the first gets 31.
			palier.setCoefficient(Calculs.calculCoefficientPalier(tauxEnPourcent, palier.getDureePalier(), duree - (duree - dureeConnu)));
			dureeConnu += palier.getDureePalier();
		}

	}

	private void recalculerCRD_Decompte(ArrayList<Palier> paliers, double taux, int duree) {

		Palier palier;
		Palier palierPrecedent;

		int cumulDureePalier = 0;
		int dureeRestante = 0;
		// Exactly two paliers are read, so the list needs at least two entries.
		for (int i = 0; i < 2; i++) {
			palier = paliers.get(i);
			cumulDureePalier += palier.getDureePalier();

			if (i == 0) {
				double mensualite_palier_i_HT = palier.getMensualitePalier() / ((mTvaLoyer / 100) + 1);

				// The first CRD starts from mVP_Corrige; each later one starts from the previous
				// palier's CRD.
				palier.setCRD(Calculs.calculCRD_i(mVP_Corrige, taux / (double) mPeriodicite, palier.getDureePalier(),
						mensualite_palier_i_HT));

				// -1 means no penalty rate has been set yet; it defaults to 0.06 before the first
				// decompte.
				mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), taux / (double) mPeriodicite, mTauxPenalite, mDG,
						mTvaAchat / 100)); // decompte_i

				dureeRestante = duree - cumulDureePalier;

				// Tiers apply only while the rate is still -1: borrowed amount over 75000 gives 6
				// %; otherwise CRD up to 10000 gives 0, 12 months or fewer left gives 0.5 %, and
				// more gives 1 %.
				if (prixAchat - apport > 75000.0) {
					mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				} else {
					if (palier.getCRD() <= 10000.0) {
						mTauxPenalite = (mTauxPenalite == -1) ? 0.0 : mTauxPenalite;

					} else {
						if (dureeRestante <= 12) {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;

						} else {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;

						}

					}
				}

			} else {
				palierPrecedent = paliers.get(i - 1);

				double mensualite_palier_i_HT = palier.getMensualitePalier() / ((mTvaLoyer / 100) + 1);

				palier.setCRD(Calculs.calculCRD_i(palierPrecedent.getCRD(), taux / (double) mPeriodicite, palier.getDureePalier(),
						mensualite_palier_i_HT));

				mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				palier.setDECOMPTE(Calculs.calculDecompte_i(palier.getCRD(), taux / (double) mPeriodicite, mTauxPenalite, mDG,
						mTvaAchat / 100)); // decompte_i

				dureeRestante = duree - cumulDureePalier;

				if (prixAchat - apport > 75000.0) {
					mTauxPenalite = (mTauxPenalite == -1) ? 0.06 : mTauxPenalite;

				} else {
					if (palier.getCRD() <= 10000.0) {
						mTauxPenalite = (mTauxPenalite == -1) ? 0.0 : mTauxPenalite;

					} else {
						if (dureeRestante <= 12) {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.005 : mTauxPenalite;

						} else {
							mTauxPenalite = (mTauxPenalite == -1) ? 0.01 : mTauxPenalite;

						}

					}
				}

			}

			// The stored decompte ends as CRD × (1 + penalty rate), e.g. CRD 20000 at 0.01 gives
			// 20200.
			palier.setDECOMPTE(palier.getCRD() * (mTauxPenalite + 1));

		}

	}

	/**
	 * Keeps barèmes with no age limit, or whose limit in years × 12 covers the boat's age in
	 * months. A 10-year limit allows 120 months.
	 */
	private void filterBaremeByAgeBateau() {
		ArrayList<Bareme> baremeTempList = new ArrayList<Bareme>();

        for (Bareme bareme : mListBareme) {
			Integer ageMaxiBateau = getAgeMaxiBateauFromBareme(bareme);
			if (ageMaxiBateau == null || ageMaxiBateau * 12 >= tarificationAgeMoisBateau) {
				baremeTempList.add(bareme);
			}
		}

		mListBareme = baremeTempList;
	}

	private Integer getAgeMaxiBateauFromBareme(Bareme bareme) {
		ArrayList<TblXmlConditionTypes> conditionTypes = bareme.getTblXmlConditionTypes();
		TblXmlConditionTypes conditionTypes2;
		for (int i = 0; i < conditionTypes.size(); i++) {
			conditionTypes2 = conditionTypes.get(i);
			// Condition type 4 and nature 2 carry the boat age limit. conditionsFinancement is set
			// to every type-4 entry met.
			if (conditionTypes2.getRefTypeCondition().getTypeConditionId() == 4) {
				conditionsFinancement = conditionTypes2;
				ArrayList<TblXmlConditions> conditions = conditionTypes2.getTblXmlConditions();
				TblXmlConditions conditions2;
				for (int j = 0; j < conditions.size(); j++) {
					try {
						conditions2 = conditions.get(j);
						if (Integer.parseInt(conditions2.getNatureBienId()) == 2) {
							return Integer.parseInt(conditions2.getXmlConditionAgeMaxiBateau());
						}
					} catch (Exception e) {
						// An unreadable id or age gives null, which keeps the barème in the
						// filtered list.
						return null;
					}

				}
			}
		}

		return null;
	}

	private double getValeurPrette() {

		// HT price minus the HT rent part of the apport, minus the deposit, with each step
		// rounded.
		double valeurFinance = Calculs.arrondir(prixAchat / ((mTvaAchat / 100) + 1));
		valeurFinance = valeurFinance - Calculs.arrondir((apport - mDG) / ((mTvaLoyer / 100) + 1));
		valeurFinance = Calculs.arrondir(valeurFinance - mDG);

		return valeurFinance;

	}

	@Override
	public void onButtonOkClicked_DialogAssurancePanneConfigListener(TblXmlProduit product,
			TblXmlProduitConditions productConditions, int nbMoteur, int puissance) {

		// Shared serenite values are updated only for a panne mécanique product.
		if(product.isPanneMecanique()) {
			selectedSerenitePrestationValues.setPuissance(puissance);
			selectedSerenitePrestationValues.setNbMoteur(nbMoteur);
		}

		productConditions.setPuissanceMoteur(puissance);
		// Bi-motor is always cleared here; only nbMoteur is kept.
		productConditions.setBiMoteurSelected(false);
        productConditions.setNbMoteur(nbMoteur);
		product.setSelectedTransmissionType(productConditions);

		mSelectedSimulation.setInfoVehiculeNbMoteur(nbMoteur);
		mSelectedSimulation.setPanneMecaniqueVehiculeMoteur(String.valueOf(puissance));

		// Recalculates with the entered VR, or with the "no VR" marker.
		calculerTarifsBateau(vrSaisie);

	}

	public static class PrestationLocassurance {
		public double locass_echeance;
		public double locas_v4;
		public double locass_montant_assurance;
		public double coefficiant_locassurance;
	}

	@Override
	public void onButtonCancelClicked_DialogAssurancePanneConfigListener(String prestationTypeCode) {
		unSelectSerenitePrestation(prestationTypeCode);
	}

	private void unSelectSerenitePrestation(String prestationTypeCode) {
		for (TblXmlProduit prestation : mPrestationToShowArray) {
			if (prestation.getXmlProduitCode().equals(prestationTypeCode)) {
				// Mandatory prestations stay selected.
				if (!prestation.getPrestationObligatoire()) {
					prestation.setSelected(false);
					prestation.setSelectedTransmissionType(null);
				}
			}
		}

		// A new adapter is set so the grid redraws the changed selection.
		mGridPrestations.setAdapter(new GridPrestationAdapter(this, R.layout.list_prestation_item, R.id.tv_libelle_prestation,
				mPrestationToShowArray, this,mTypeMarche,mFctId));

	}

	private void unSelectEntretienMoteurPrestation(String prestationTypeCode) {
		for (TblXmlProduit prestation : mPrestationToShowArray) {
			if (prestation.getXmlProduitCode().equals(prestationTypeCode)) {
				if (!prestation.getPrestationObligatoire())
					prestation.setSelected(false);
			}
		}
        entretienMoteurNbMoteur = null;

		mGridPrestations.setAdapter(new GridPrestationAdapter(this, R.layout.list_prestation_item, R.id.tv_libelle_prestation,
				mPrestationToShowArray, this,mTypeMarche,mFctId));

	}

	private void showPanneMecaniquePopup(TblXmlProduit product) {
		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 482);
		args.putSerializable("PRESTATION_CONDITIONS", product.getTblXmlProduitConditions());
		args.putSerializable("PRESTATION_PRODUCT", product);

		args.putSerializable("SERENITE_SHARED_VALUES", selectedSerenitePrestationValues);

		args.putInt("PANNE_MAX_PUISSANCE", product.getXmlProduitPlafond());

		MyDialogFragment mMyDialogFragment = Utils.showDialog(getSupportFragmentManager(), args);
		mMyDialogFragment.setDialogAssurancePanneConfigListener(this);
	}

	@Override
	public void onButtonOkClicked_DialogAssuranceEntretienMoteurConfigListener(TblXmlProduit product, int nbMoteur) {

		entretienMoteurNbMoteur = nbMoteur;

		calculerTarifsBateau(vrSaisie);
	}

	@Override
	public void onButtonCancelClicked_DialogAssuranceEntretienMoteurConfigListener(String xmlProductCode) {
		unSelectEntretienMoteurPrestation(xmlProductCode);
	}

	private void showEntretienMoteurPopup(TblXmlProduit product) {
		Bundle args = new Bundle();
		args.putInt("BUNDLE_ID", 487);
		args.putSerializable("PRESTATION_PRODUCT", product);

		MyDialogFragment mMyDialogFragment = Utils.showDialog(getSupportFragmentManager(), args);
		mMyDialogFragment.setDialogAssuranceEntretienMoteurConfigListener(this);
	}

    private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from following any link.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // progressDialog must be set before a page loads here; the page is printed once
            // loading ends.
            progressDialog.dismiss();

            printPage();

        }


    }

}
