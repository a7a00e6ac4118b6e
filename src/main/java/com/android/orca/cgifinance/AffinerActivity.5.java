package com.android.orca.cgifinance;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.LnkProduitTarificationsReport;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.util.ArrayList;

/**
 * Screen that refines a financing simulation. It checks the VR range and computes the payment with
 * and without insurance, the total costs, the payment tiers (arrayOfPalier), the TICA and the TEP.
 * It then writes them into the result fields.
 */
public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener, MyDialogFragment.DialogMensuelleListener, MyDialogFragment.EntretienMoteurPeriodValidationPopupListener {

	private EditText mEtVR;

	protected LinearLayout mLlResultat;
	protected LinearLayout mLlDecompte;
	protected EditText mEtCoutSsAssu;
	protected EditText mEtCoutAvecAssu;
	protected EditText mEtPourcentageCoutSsAssu;
	protected EditText mEtPourcentageCoutAvecAssu;
	protected EditText mEtMontantSsAssu;
	protected EditText mEtMontantAvecAssu;
	protected EditText mEtTicaReel;
	protected EditText mEtTEP;

	/***************************************************************************
	 * Le calcul de la simulation proprement dit
	 **************************************************************************/
	protected void calculer() {
		// Three paths follow: mTypeFinacement 3, mTypeFinacement 2, and every other type. Each
		// sets mMensualite, mMensualiteAvecAssurance, mCoutTotal and mCoutTotalSansAssurance, and
		// may rebuild arrayOfPalier, before the shared TICA and TEP steps. A null CreditPalier is
		// replaced by one built from zeros and mDuree, so the bound reads below cannot throw.
		CreditPalier lCreditPalier = calculatePalierVars(mDuree);
		if (lCreditPalier == null) {
			lCreditPalier = new CreditPalier(0, 0, 0, 0, mDuree, 0, 0);
		}

		// Gestion des erreurs pour verifier que la VR est bien entre l'un des
		// intervals
		double lValeurPalierMin, lValeurPalierMax;
		// mFctId 3 reads the RS bounds; every other value reads the plain ones.
		if (mFctId == 3) {
			lValeurPalierMin = lCreditPalier.getPalierRSMin();
		} else {
			lValeurPalierMin = lCreditPalier.getPalierMin();
		}
		if (mFctId == 3) {
			lValeurPalierMax = lCreditPalier.getPalierRSMax();
		} else {
			lValeurPalierMax = lCreditPalier.getPalierMax();
		}

		// An empty or non-numeric field makes parseDouble throw NumberFormatException before any
		// check. Only the range check reads this value; the computations below use mVR.
		double lValeurVR = Double.parseDouble(mEtVR.getText().toString());
		// Only type 7 is range-checked, and both bounds are inclusive. With bounds 10 and 50, a VR
		// of 50 passes and 50.5 is refused.
		if (mTypeFinacement == 7) {
			if (lValeurVR < lValeurPalierMin || lValeurVR > lValeurPalierMax) {
				String msg = "La VR doit être entre " + lValeurPalierMin + " % et " + lValeurPalierMax + " %";
				Bundle b = new Bundle();
				b.putInt("BUNDLE_ID", 150);
				b.putString("DIALOG_TITLE", getString(R.string.erreur));
				b.putString("PROGRESS_DIALOG_MSG", msg);
				Utils.showDialog(getSupportFragmentManager(), b);
				// Returning here leaves the previous results, fields and arrayOfPalier untouched.
				return;
			}
		}

		// determination des mensualites, et autres
		mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR, mTvaAchat, mTvaLoyer, m1erLoyer, mDG, 0, mPeriodicite, mTypeFinacement, 0).echeance;

		Calculs.TaribatInputs lTaribat = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR, mTvaAchat, mTvaLoyer, m1erLoyer, mDG, mFraisDossier, mPeriodicite, mTypeFinacement, 0);
		mMensualite = lTaribat.echeance;

		double lValeurFinanceeSSAssurance;
		// Financed amount used as the ADP base. It is purchase minus apport for types 1 and 8, and
		// purchase minus first rent and deposit for types 2 and 3. For every other type it is 0.
		if (mTypeFinacement == 1 || mTypeFinacement == 8) {
			lValeurFinanceeSSAssurance = prixAchat - this.apport;
		} else if (mTypeFinacement == 2 || mTypeFinacement == 3) {
			lValeurFinanceeSSAssurance = prixAchat - m1erLoyer - mDG;
		} else {
			lValeurFinanceeSSAssurance = 0;
		}

		// The insurance cost is always based on prixAchat minus apport, whatever the financing
		// type.
		final double lCoutAnnuelAssurance = calculRestePrestations(prixAchat, prixAchat - this.apport, mDuree, mAssurance, tarificationAgeMoisBateau);

		if (mTypeFinacement == 3) {
			// The cast makes the division floating-point whatever the type of mAdp1, so 75 gives
			// 0.75.
			final double lADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, (double) mAdp1 / 100, (double) mAdp2 / 100);
			tarificationADP = lADP;
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			final double lPrestations = lADP + lCoutAnnuelAssurance;
			mMensualiteAvecAssurance = lTaribat.echeance + lPrestations;
			mMensualite = lTaribat.echeance;
			final double lMontantMensuelSSAssurance = lTaribat.echeance;

			// The first period is paid by apport, so only mDuree - 1 rounded payments are counted,
			// plus one round of prestations and the VR. Example: apport 2000, rounded payment 300,
			// mDuree 37, prestations 40 and VR 3000 give 2000 + 10800 + 40 + 3000 = 15840.
			double lCoutTotalAvecAssurance = apport + (toArrondi(mMensualiteAvecAssurance) * (mDuree - 1)) + lCoutAnnuelAssurance + lADP + mVR;
			double lCoutTotalSSAssurance = apport + (toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1)) + mVR;

			// Any exception here keeps the totals above, for instance one raised by a null barème
			// reference. arrayOfPalier may already have been replaced by a partly filled list.
			try {
				ArrayList<LnkProduitTarificationsReport> lListReport = mCurrentBareme.getLnkProduitTarificationsReportList();
				// Type 2 barèmes dispatch on getReportValeur: 2 is a report, 1 defers the
				// prestations, and 3 is split by offered months and offered insurances. Type 2
				// with value 3 and both counts at 0 matches no branch. The totals above then stay,
				// and arrayOfPalier is not rebuilt here. The same order is repeated for
				// mTypeFinacement 2.
				if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 4 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
					// Report : l'echeance est recalculee apres les mois reportes
					int lNombreMoisReport;
					// An empty report list means 0 deferred months, and the capital is then not
					// grown, since the power is 1.
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}

					// Amounts are taken net of VAT and rounded to 2 decimals. Example: prixAchat
					// 12000 at mTvaAchat 20 gives 10000.00.
					final double lMontantFinanceAchat = ToolKit.roundD(prixAchat / (mTvaAchat / 100.0 + 1.0), 2);
					// The apport is made net with the rent VAT, while the purchase and the VR use
					// the purchase VAT. mDG is subtracted as it stands.
					final double lMontantFinanceLoyer = ToolKit.roundD(apport / (mTvaLoyer / 100.0 + 1.0), 2);
					final double lVRHT = ToolKit.roundD(mVR / (mTvaAchat / 100.0 + 1.0), 2);
					final double lMontantFinance = ToolKit.roundD(lMontantFinanceAchat - lMontantFinanceLoyer - mDG, 2);
					// Periodic rate from the annual rate in percent. Example: mTNA 6 with
					// mPeriodicite 12 gives 0.005.
					final double lTauxPeriodique = mTNA / (mPeriodicite * 100);
					// The capital accrues interest over the deferred months. Example: 10000 over 3
					// months at 0.005 gives about 10150.75.
					final double lAnnuiteDiffere = lMontantFinance * Math.pow(lTauxPeriodique + 1.0, lNombreMoisReport);
					final double lFraisHT = ToolKit.roundD(mFraisDossier / (mTvaLoyer / 100.0 + 1.0), 2);
					// The net file fee is discounted by one period. Example: 120 at mTvaLoyer 20
					// is 100.00 net, about 99.50 once discounted at 0.005.
					final double lMontantFinanceCorrige = lAnnuiteDiffere - lFraisHT / (lTauxPeriodique + 1.0);

					// Payment over mDuree - 1 periods, the first period being the apport. The VR
					// net of deposit is discounted one period and passed as the final value. The
					// result is brought back to a gross rent with mTvaLoyer.
					final double lVPM = Calculs.calculVPM(lTauxPeriodique, mDuree - 1, -lMontantFinanceCorrige, (lVRHT - mDG) / (lTauxPeriodique + 1.0), 0) * (mTvaLoyer / 100.0 + 1.0);
					mMensualiteAvecAssurance = lVPM + lADP + lCoutAnnuelAssurance;
					mMensualite = lVPM;

					// During the report only the prestations are paid, in the first month and in
					// each deferred month.
					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * lPrestations + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = apport + toArrondi(lVPM) * (mDuree - 1) + mVR;

					// The first month carries apport minus mDG plus prestations, and the deferred
					// months carry only the prestations. mDuree - 1 months of the recomputed
					// payment follow. Together they span mDuree + lNombreMoisReport periods.
					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + lPrestations);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisReport);
					lPalier2.setMensualitePalier(lPrestations);
					lPalier2.setMensualitePalierSsAssu(0);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1);
					lPalier3.setMensualitePalier(lPrestations + lVPM);
					lPalier3.setMensualitePalierSsAssu(lVPM);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
					// Mois offerts
					final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
					// Offered months pay only the prestations, so they are taken out of the
					// payment count. Example: mDuree 37 with 3 offered months gives tiers of 1, 3
					// and 33 months.
					lCoutTotalAvecAssurance = apport + (lNombreMoisOfferts + 1) * (lCoutAnnuelAssurance + tarificationADP) + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreMoisOfferts);
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1 - lNombreMoisOfferts) + mVR;

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + (lCoutAnnuelAssurance + tarificationADP));
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisOfferts);
					lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
					lPalier2.setMensualitePalierSsAssu(0);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1 - lNombreMoisOfferts);
					lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
					lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 3 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
					// Report des prestations sur les premiers mois
					int lNombreMoisReport;
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}
					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * (lCoutAnnuelAssurance + tarificationADP) + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1) + mVR;

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + (lCoutAnnuelAssurance + tarificationADP));
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisReport);
					lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1);
					lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
					lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
					// Assurances offertes
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
					// The total is apport, then ADP over the first and the offered months, then
					// the bare payment over the offered-insurance months, then the full payment
					// and VR. Example: apport 2000, ADP 10, payment 300, full payment 350, 2
					// remaining offered, mDuree 37 and VR 3000 give 2000 + 30 + 600 + 11900 + 3000
					// = 17530.
					lCoutTotalAvecAssurance = apport + (lNombreAssurancesOfferts + 1) * tarificationADP + lNombreAssurancesOfferts * toArrondi(lMontantMensuelSSAssurance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreAssurancesOfferts) + mVR;
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1) + mVR;

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					if (lNombreAssurancesOfferts > 0) {
						lPalier2.setDureePalier(lNombreAssurancesOfferts);
						lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
						lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
					}

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1 - lNombreAssurancesOfferts);
					lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
					lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

					arrayOfPalier.add(lPalier);
					if (lNombreAssurancesOfferts > 0) {
						arrayOfPalier.add(lPalier2);
					}
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
					// Palier LNC : mois et assurances offerts
					final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
					// The first offered insurance is taken by the first tier, which carries ADP
					// without the insurance cost.
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
					// The amount of each tier below follows one pattern. ADP alone marks an
					// offered month whose insurance is also offered. Insurance plus ADP marks an
					// offered month. Payment plus ADP marks a month whose insurance is offered.
					// Payment plus insurance plus ADP is a normal month. With at least one offered
					// month, the durations add up to mDuree.
					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					if (lNombreMoisOfferts == 0) {
						Palier lPalier2 = new Palier();
						lPalier2.setDureePalier(lNombreAssurancesOfferts);
						lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
						lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						Palier lPalier3 = new Palier();
						lPalier3.setDureePalier(mDuree - lNombreAssurancesOfferts + 1);
						lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalier2);
						arrayOfPalier.add(lPalier3);

					} else if (lNombreMoisOfferts == 1) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 2);
							lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 2);
							lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
						} else if (lNombreAssurancesOfferts >= 2) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreAssurancesOfferts - 1;

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(nombreNormaleL);
							lPalierB.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 2 - nombreNormaleL);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);
						}
					} else if (lNombreMoisOfferts == 2) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(2);
							lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 3);
							lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);

						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(1);
							lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierB.setMensualitePalierSsAssu(0);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 3);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);

						} else if (lNombreAssurancesOfferts >= 2) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(2);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreAssurancesOfferts - 2;

							Palier lPalierB = null;
							if (nombreNormaleL > 0) {
								lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
								lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
							}

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 1 - 2 - nombreNormaleL);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							if (lPalierB != null) {
								arrayOfPalier.add(lPalierB);
							}
							arrayOfPalier.add(lPalierC);
						}
					} else if (lNombreMoisOfferts > 2) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalier2 = new Palier();
							lPalier2.setDureePalier(lNombreMoisOfferts);
							lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalier2.setMensualitePalierSsAssu(0);

							Palier lPalier3 = new Palier();
							lPalier3.setDureePalier(mDuree - lNombreMoisOfferts - 1);
							lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalier2);
							arrayOfPalier.add(lPalier3);

						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalier2 = new Palier();
							lPalier2.setDureePalier(1);
							lPalier2.setMensualitePalier(tarificationADP);
							lPalier2.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreMoisOfferts - 1;

							Palier lPalier3 = new Palier();
							lPalier3.setDureePalier(nombreNormaleL);
							lPalier3.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalier3.setMensualitePalierSsAssu(0);

							Palier lPalier4 = new Palier();
							lPalier4.setDureePalier(mDuree - 1 - 1 - nombreNormaleL);
							lPalier4.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalier4.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalier2);
							arrayOfPalier.add(lPalier3);
							arrayOfPalier.add(lPalier4);
						} else if (lNombreAssurancesOfferts >= 2) {

							// The months where both are offered number the smaller of the two
							// counts. Example with mDuree 37, 5 offered months and 3 remaining
							// insurances: 1 + 3 + 2 + 31.
							if (lNombreMoisOfferts > lNombreAssurancesOfferts) {

								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreAssurancesOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								int nombreNormaleL = lNombreMoisOfferts - lNombreAssurancesOfferts;

								Palier lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
								lPalierB.setMensualitePalierSsAssu(0);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreAssurancesOfferts - 1);
								lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierB);
								arrayOfPalier.add(lPalierC);
							} else if (lNombreMoisOfferts < lNombreAssurancesOfferts) {
								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreMoisOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								int nombreNormaleL = lNombreAssurancesOfferts - lNombreMoisOfferts;

								Palier lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
								lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreMoisOfferts - 1);
								lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierB);
								arrayOfPalier.add(lPalierC);

							} else {
								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreMoisOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - lNombreMoisOfferts - 1);
								lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierC);
							}
						}
					}

					// Les couts sont la somme des paliers
					lCoutTotalAvecAssurance = 0;
					// The tier sum replaces the totals computed from apport, because the first
					// tier already carries apport minus mDG. Each amount is taken through its
					// Arrondi getter before being multiplied by its duration. Example: tiers
					// 1×800, 2×40 and 34×290 with VR 3000 give 800 + 80 + 9860 + 3000 = 13740.
					lCoutTotalSSAssurance = 0;
					for (int i = 0; i < arrayOfPalier.size(); i++) {
						Palier palier = arrayOfPalier.get(i);
						lCoutTotalAvecAssurance += palier.getMensualitePalierArrondi() * palier.getDureePalier();
						lCoutTotalSSAssurance += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
					}
					lCoutTotalAvecAssurance += mVR;
					lCoutTotalSSAssurance += mVR;
				}
			} catch (Exception e) {
				// en cas d'erreur, les couts calcules jusque-la sont conserves
			}

			// The LNC totals come only from the tiers, and the first tier already holds apport
			// minus mDG. So mDG is not subtracted a second time here. Every other case built its
			// totals from apport and still subtracts mDG.
			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				mCoutTotal = lCoutTotalAvecAssurance;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance;
			} else {
				mCoutTotal = lCoutTotalAvecAssurance - mDG;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance - mDG;
			}

			// Cost as a percentage of the purchase price. This is double division, so a prixAchat
			// of 0 gives Infinity or NaN instead of an exception. Example: 15840 on 12000 gives
			// 132.
			double lPourcentageCout = (mCoutTotal / prixAchat);
			lPourcentageCout *= 100;

			double lPourcentageCoutSSAssu = (mCoutTotalSansAssurance / prixAchat);
			lPourcentageCoutSSAssu *= 100;

			mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
			mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotal));
			mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
			mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));

			mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(lPourcentageCout) + getString(R.string.pourcent));
			mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(lPourcentageCoutSSAssu) + getString(R.string.pourcent));

		} else if (mTypeFinacement == 2) {
			// The chained assignment also stores the ADP in tarificationADP.
			final double lADP = tarificationADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, (double) mAdp1 / 100, (double) mAdp2 / 100);
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			final double lMontantMensuelAvecAssurance = mMensualiteAvecAssurance = calculTotalPrestation(lTaribat.echeance, prixAchat, apport, mDG, mDuree, mAssurance);

			// mPeriodicite 12 leaves the ADP unchanged, and 4 multiplies it by 3.
			double lCoutTotalAvecAssurance = apport + (toArrondi(lMontantMensuelAvecAssurance) * (mDuree - 1)) + ((tarificationADP * 12.0) / mPeriodicite) + mVR + lCoutAnnuelAssurance;
			double lCoutTotalSSAssurance = apport + (toArrondi(lTaribat.echeance) * (mDuree - 1)) + mVR;

			try {
				ArrayList<LnkProduitTarificationsReport> lListReport = mCurrentBareme.getLnkProduitTarificationsReportList();
				// Same report computation as for mTypeFinacement 3.
				if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 4 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
					// Report : l'echeance est recalculee apres les mois reportes
					int lNombreMoisReport;
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}

					final double lMontantFinanceAchat = ToolKit.roundD(prixAchat / (mTvaAchat / 100.0 + 1.0), 2);
					final double lMontantFinanceLoyer = ToolKit.roundD(apport / (mTvaLoyer / 100.0 + 1.0), 2);
					final double lVRHT = ToolKit.roundD(mVR / (mTvaAchat / 100.0 + 1.0), 2);
					final double lMontantFinance = ToolKit.roundD(lMontantFinanceAchat - lMontantFinanceLoyer - mDG, 2);
					final double lTauxPeriodique = mTNA / (mPeriodicite * 100);
					final double lAnnuiteDiffere = lMontantFinance * Math.pow(lTauxPeriodique + 1.0, lNombreMoisReport);
					final double lFraisHT = ToolKit.roundD(mFraisDossier / (mTvaLoyer / 100.0 + 1.0), 2);
					final double lMontantFinanceCorrige = lAnnuiteDiffere - lFraisHT / (lTauxPeriodique + 1.0);

					final double lVPM = Calculs.calculVPM(lTauxPeriodique, mDuree - 1, -lMontantFinanceCorrige, (lVRHT - mDG) / (lTauxPeriodique + 1.0), 0) * (mTvaLoyer / 100.0 + 1.0);
					// The recomputed payment is also written into lTaribat.echeance, so every tier
					// and total after this line uses it instead of the barème payment.
					mMensualiteAvecAssurance = lVPM + lADP;
					lTaribat.echeance = lVPM;
					mMensualite = lVPM;

					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * lADP + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = apport + toArrondi(lTaribat.echeance) * (mDuree - 1) + mVR;

					// Here the tiers add the annual insurance cost to the ADP in every month.
					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + lADP + lCoutAnnuelAssurance);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisReport);
					lPalier2.setMensualitePalier(lADP + lCoutAnnuelAssurance);
					lPalier2.setMensualitePalierSsAssu(0);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1);
					lPalier3.setMensualitePalier(lTaribat.echeance + lADP + lCoutAnnuelAssurance);
					lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
					// Mois offerts
					final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
					// Same offered-month count as for mTypeFinacement 3: the offered months pay
					// only the prestations.
					lCoutTotalAvecAssurance = mVR + (apport + (lNombreMoisOfferts + 1) * (tarificationADP + lCoutAnnuelAssurance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreMoisOfferts));
					lCoutTotalSSAssurance = apport + toArrondi(lTaribat.echeance) * (mDuree - 1 - lNombreMoisOfferts) + mVR;

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutAnnuelAssurance);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisOfferts);
					lPalier2.setMensualitePalier(tarificationADP + lCoutAnnuelAssurance);
					lPalier2.setMensualitePalierSsAssu(0);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1 - lNombreMoisOfferts);
					lPalier3.setMensualitePalier(lTaribat.echeance + tarificationADP + lCoutAnnuelAssurance);
					lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 3 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
					// Report des prestations sur les premiers mois
					int lNombreMoisReport;
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}
					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * (tarificationADP + lCoutAnnuelAssurance) + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = mVR + (apport + toArrondi(lTaribat.echeance) * (mDuree - 1));

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutAnnuelAssurance);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreMoisReport);
					lPalier2.setMensualitePalier(tarificationADP + lCoutAnnuelAssurance);

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1);
					lPalier3.setMensualitePalier(lTaribat.echeance + tarificationADP + lCoutAnnuelAssurance);
					lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
					// Assurances offertes
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
					// Same layout as for mTypeFinacement 3, with lTaribat.echeance as the payment.
					lCoutTotalAvecAssurance = mVR + (apport + (lNombreAssurancesOfferts + 1) * tarificationADP + lNombreAssurancesOfferts * toArrondi(lTaribat.echeance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreAssurancesOfferts));
					lCoutTotalSSAssurance = mVR + (apport + toArrondi(lTaribat.echeance) * (mDuree - 1));

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					if (lNombreAssurancesOfferts > 0) {
						lPalier2.setDureePalier(lNombreAssurancesOfferts);
						lPalier2.setMensualitePalier(lTaribat.echeance + tarificationADP);
						lPalier2.setMensualitePalierSsAssu(lTaribat.echeance);
					}

					Palier lPalier3 = new Palier();
					lPalier3.setDureePalier(mDuree - 1 - lNombreAssurancesOfferts);
					lPalier3.setMensualitePalier(lTaribat.echeance + tarificationADP + lCoutAnnuelAssurance);
					lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);

					arrayOfPalier.add(lPalier);
					if (lNombreAssurancesOfferts > 0) {
						arrayOfPalier.add(lPalier2);
					}
					arrayOfPalier.add(lPalier3);

				} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
					// Palier LNC : mois et assurances offerts
					final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
					// The tier rules are the same as for mTypeFinacement 3, with lTaribat.echeance
					// as the payment.
					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					if (lNombreMoisOfferts == 0) {
						Palier lPalier2 = new Palier();
						lPalier2.setDureePalier(lNombreAssurancesOfferts);
						lPalier2.setMensualitePalier(tarificationADP + lTaribat.echeance);
						lPalier2.setMensualitePalierSsAssu(lTaribat.echeance);

						Palier lPalier3 = new Palier();
						lPalier3.setDureePalier(mDuree - lNombreAssurancesOfferts + 1);
						lPalier3.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
						lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);
						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalier2);
						arrayOfPalier.add(lPalier3);

					} else if (lNombreMoisOfferts == 1) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 2);
							lPalierB.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 2);
							lPalierB.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
						} else if (lNombreAssurancesOfferts >= 2) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreAssurancesOfferts - 1;

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(nombreNormaleL);
							lPalierB.setMensualitePalier(lTaribat.echeance + tarificationADP);
							lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 2 - nombreNormaleL);
							lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);
						}
					} else if (lNombreMoisOfferts == 2) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(2);
							lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(mDuree - 3);
							lPalierB.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);

						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(1);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(1);
							lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierB.setMensualitePalierSsAssu(0);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 3);
							lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);

						} else if (lNombreAssurancesOfferts >= 2) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(2);
							lPalierA.setMensualitePalier(tarificationADP);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreAssurancesOfferts - 2;

							Palier lPalierB = null;
							if (nombreNormaleL > 0) {
								lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(lTaribat.echeance + tarificationADP);
								lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);
							}

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - 1 - 2 - nombreNormaleL);
							lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							if (lPalierB != null) {
								arrayOfPalier.add(lPalierB);
							}
							arrayOfPalier.add(lPalierC);
						}
					} else if (lNombreMoisOfferts > 2) {
						if (lNombreAssurancesOfferts == 0) {
							Palier lPalier2 = new Palier();
							lPalier2.setDureePalier(lNombreMoisOfferts);
							lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalier2.setMensualitePalierSsAssu(0);

							Palier lPalier3 = new Palier();
							lPalier3.setDureePalier(mDuree - lNombreMoisOfferts - 1);
							lPalier3.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalier3.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalier2);
							arrayOfPalier.add(lPalier3);

						} else if (lNombreAssurancesOfferts == 1) {
							Palier lPalier2 = new Palier();
							lPalier2.setDureePalier(1);
							lPalier2.setMensualitePalier(tarificationADP);
							lPalier2.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreMoisOfferts - 1;

							Palier lPalier3 = new Palier();
							lPalier3.setDureePalier(nombreNormaleL);
							lPalier3.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalier3.setMensualitePalierSsAssu(0);

							Palier lPalier4 = new Palier();
							lPalier4.setDureePalier(mDuree - 1 - 1 - nombreNormaleL);
							lPalier4.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
							lPalier4.setMensualitePalierSsAssu(lTaribat.echeance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalier2);
							arrayOfPalier.add(lPalier3);
							arrayOfPalier.add(lPalier4);
						} else if (lNombreAssurancesOfferts >= 2) {

							if (lNombreMoisOfferts > lNombreAssurancesOfferts) {

								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreAssurancesOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								int nombreNormaleL = lNombreMoisOfferts - lNombreAssurancesOfferts;

								Palier lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
								lPalierB.setMensualitePalierSsAssu(0);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreAssurancesOfferts - 1);
								lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierB);
								arrayOfPalier.add(lPalierC);
							} else if (lNombreMoisOfferts < lNombreAssurancesOfferts) {
								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreMoisOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								int nombreNormaleL = lNombreAssurancesOfferts - lNombreMoisOfferts;

								Palier lPalierB = new Palier();
								lPalierB.setDureePalier(nombreNormaleL);
								lPalierB.setMensualitePalier(lTaribat.echeance + tarificationADP);
								lPalierB.setMensualitePalierSsAssu(lTaribat.echeance);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreMoisOfferts - 1);
								lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierB);
								arrayOfPalier.add(lPalierC);

							} else {
								Palier lPalierA = new Palier();
								lPalierA.setDureePalier(lNombreMoisOfferts);
								lPalierA.setMensualitePalier(tarificationADP);
								lPalierA.setMensualitePalierSsAssu(0);

								Palier lPalierC = new Palier();
								lPalierC.setDureePalier(mDuree - lNombreMoisOfferts - 1);
								lPalierC.setMensualitePalier(lTaribat.echeance + (lCoutAnnuelAssurance + tarificationADP));
								lPalierC.setMensualitePalierSsAssu(lTaribat.echeance);

								arrayOfPalier.add(lPalier);
								arrayOfPalier.add(lPalierA);
								arrayOfPalier.add(lPalierC);
							}
						}
					}

					// Les couts sont la somme des paliers
					lCoutTotalSSAssurance = 0;
					lCoutTotalAvecAssurance = 0;
					for (int i = 0; i < arrayOfPalier.size(); i++) {
						Palier palier = arrayOfPalier.get(i);
						lCoutTotalAvecAssurance += palier.getMensualitePalierArrondi() * palier.getDureePalier();
						lCoutTotalSSAssurance += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
					}
					lCoutTotalAvecAssurance += mVR;
					lCoutTotalSSAssurance += mVR;
				}
			} catch (Exception e) {
				// en cas d'erreur, les couts calcules jusque-la sont conserves
			}

			// Same rule as for mTypeFinacement 3: the LNC tiers already remove mDG in their first
			// tier, so only the other cases subtract it here.
			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				mCoutTotal = lCoutTotalAvecAssurance;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance;
			} else {
				mCoutTotal = lCoutTotalAvecAssurance - mDG;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance - mDG;
			}

			double lPourcentageCout = (mCoutTotal / prixAchat);
			lPourcentageCout *= 100;

			double lPourcentageCoutSSAssu = (mCoutTotalSansAssurance / prixAchat);
			lPourcentageCoutSSAssu *= 100;

			mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
			mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotal));
			mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
			mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));

			mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(lPourcentageCout) + getString(R.string.pourcent));
			mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(lPourcentageCoutSSAssu) + getString(R.string.pourcent));

		} else {
			tarificationADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, (double) mAdp1 / 100, (double) mAdp2 / 100);
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			final double lMontantMensuelAvecAssurance = calculTotalPrestation(lTaribat.echeance, prixAchat, apport, mDG, mDuree, mAssurance);
			mMensualite = lTaribat.echeance;
			// Only the value used for the tiers is rounded; mMensualite keeps the unrounded
			// payment.
			final double lMontantMensuelSSAssurance = Calculs.arrondir(lTaribat.echeance);
			mMensualiteAvecAssurance = lMontantMensuelAvecAssurance;
			mMensualiteAvecAssurance = Calculs.arrondir(mMensualiteAvecAssurance);

			double lCoutTotalAvecAssurance;
			double lCoutTotalSSAssurance;
			// With a positive apport, the first period is the apport. Otherwise all mDuree periods
			// are payments. Example: payment 300, mDuree 36, VR 1000 and mDG 500 give 10800 + 1000
			// - 500 = 11300.
			if (apport > 0) {
				lCoutTotalAvecAssurance = apport + (toArrondi(lMontantMensuelAvecAssurance) * (mDuree - 1)) + ((tarificationADP * 12.0) / mPeriodicite) + lCoutAnnuelAssurance + mVR - mDG;
				lCoutTotalSSAssurance = apport + (toArrondi(lTaribat.echeance) * (mDuree - 1)) + mVR - mDG;
			} else {// Cas ou on a un apport valant 0
				lCoutTotalAvecAssurance = toArrondi(lMontantMensuelAvecAssurance) * mDuree + mVR - mDG;
				lCoutTotalSSAssurance = toArrondi(lTaribat.echeance) * mDuree + mVR - mDG;
			}
			// mDG is already removed from these totals.
			mCoutTotal = lCoutTotalAvecAssurance;
			mCoutTotalSansAssurance = lCoutTotalSSAssurance;

			// Maintenance cost, added to the offered-insurance tiers below.
			final double lCoutEntretien = calculContratEntretien(prixAchat, prixAchat - apport, mDuree, 0, mTypeFinacement);

			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
				// Mois offerts
				final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
				arrayOfPalier = new ArrayList<>();
				Palier lPalier = new Palier();
				lPalier.setDureePalier(1);
				lPalier.setMensualitePalier(apport - mDG + (lCoutAnnuelAssurance + tarificationADP));
				lPalier.setMensualitePalierSsAssu(apport - mDG);

				Palier lPalier2 = new Palier();
				lPalier2.setDureePalier(lNombreMoisOfferts);
				lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
				lPalier2.setMensualitePalierSsAssu(0);

				Palier lPalier3 = new Palier();
				lPalier3.setDureePalier(mDuree - 1 - lNombreMoisOfferts);
				lPalier3.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP + lMontantMensuelSSAssurance);
				lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
				arrayOfPalier.add(lPalier);
				arrayOfPalier.add(lPalier2);
				arrayOfPalier.add(lPalier3);

				// An apport of exactly zero totals the tiers. Any other apport uses the closed
				// formula built on apport and the rounded payment.
				if (apport == 0) {
					double lSumMontantPalier = 0;
					double lNbMontantPalier = 0;
					for (int i = 0; i < arrayOfPalier.size(); i++) {
						Palier palier = arrayOfPalier.get(i);
						lSumMontantPalier += palier.getMensualitePalierArrondi() * palier.getDureePalier();
						lNbMontantPalier += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
					}

					lCoutTotalAvecAssurance = lSumMontantPalier + mVR;
					lCoutTotalSSAssurance = lNbMontantPalier + mVR;
				} else {
					lCoutTotalAvecAssurance = apport + (lNombreMoisOfferts + 1) * (lCoutAnnuelAssurance + tarificationADP) + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreMoisOfferts);
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1 - lNombreMoisOfferts) + mVR;
				}

			} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				// Assurances offertes
				final double lCoutEntretienArrondi = Calculs.arrondir(lCoutEntretien);
				final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
				arrayOfPalier = new ArrayList<>();
				Palier lPalier = new Palier();
				lPalier.setDureePalier(1);
				lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutEntretienArrondi);
				lPalier.setMensualitePalierSsAssu(apport - mDG);

				Palier lPalier2 = new Palier();
				if (lNombreAssurancesOfferts > 0) {
					lPalier2.setDureePalier(lNombreAssurancesOfferts);
					lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance + lCoutEntretienArrondi);
					lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
				}

				Palier lPalier3 = new Palier();
				lPalier3.setDureePalier(mDuree - 1 - lNombreAssurancesOfferts);
				lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
				lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

				arrayOfPalier.add(lPalier);
				if (lNombreAssurancesOfferts > 0) {
					arrayOfPalier.add(lPalier2);
				}
				arrayOfPalier.add(lPalier3);

				if (apport == 0) {
					double lSumMontantPalier = 0;
					double lNbMontantPalier = 0;
					for (int i = 0; i < arrayOfPalier.size(); i++) {
						Palier palier = arrayOfPalier.get(i);
						lSumMontantPalier += palier.getMensualitePalierArrondi() * palier.getDureePalier();
						lNbMontantPalier += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
					}

					lCoutTotalAvecAssurance = lSumMontantPalier + mVR;
					lCoutTotalSSAssurance = lNbMontantPalier + mVR;
				} else {
					// Each of the first and offered-insurance months counts ADP plus maintenance,
					// and the offered-insurance months also count the bare payment.
					lCoutTotalAvecAssurance = apport + (lNombreAssurancesOfferts + 1) * (tarificationADP + lCoutEntretienArrondi) + lNombreAssurancesOfferts * toArrondi(lMontantMensuelSSAssurance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreAssurancesOfferts) + mVR;
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1) + mVR;
				}

			} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				// Palier LNC : mois et assurances offerts
				final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
				// Unlike the other two paths, the first offered insurance is taken off only when
				// there is one. The first tier then carries the maintenance cost, and otherwise
				// the annual insurance cost. A count of zero is reachable only with barème type 8,
				// since the type 2 test needs at least one.
				int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert();

				arrayOfPalier = new ArrayList<>();
				Palier lPalier = new Palier();
				lPalier.setDureePalier(1);
				lPalier.setMensualitePalier(apport - mDG + tarificationADP);
				if (lNombreAssurancesOfferts > 0) {
					lNombreAssurancesOfferts--;
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutEntretien);
				} else {
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutAnnuelAssurance);
				}
				lPalier.setMensualitePalierSsAssu(apport - mDG);

				if (lNombreMoisOfferts == 0) {
					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreAssurancesOfferts);
					lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance + lCoutEntretien);
					lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

					Palier lPalier3 = new Palier();
					// 1 + lNombreAssurancesOfferts + this duration equals mDuree.
					lPalier3.setDureePalier(mDuree - (lNombreAssurancesOfferts + 1));
					lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
					lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
					arrayOfPalier.add(lPalier);
					arrayOfPalier.add(lPalier2);
					arrayOfPalier.add(lPalier3);

				} else if (lNombreMoisOfferts == 1) {
					if (lNombreAssurancesOfferts == 0) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(1);
						lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
						lPalierA.setMensualitePalierSsAssu(0);

						Palier lPalierB = new Palier();
						lPalierB.setDureePalier(mDuree - 2);
						lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						arrayOfPalier.add(lPalierB);
					} else if (lNombreAssurancesOfferts == 1) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(1);
						lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
						lPalierA.setMensualitePalierSsAssu(0);

						Palier lPalierB = new Palier();
						lPalierB.setDureePalier(mDuree - 2);
						lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						arrayOfPalier.add(lPalierB);
					} else if (lNombreAssurancesOfferts >= 2) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(1);
						lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
						lPalierA.setMensualitePalierSsAssu(0);

						int nombreNormaleL = lNombreAssurancesOfferts - 1;

						Palier lPalierB = new Palier();
						lPalierB.setDureePalier(nombreNormaleL);
						lPalierB.setMensualitePalier(tarificationADP + lCoutEntretien + lMontantMensuelSSAssurance);
						lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						Palier lPalierC = new Palier();
						lPalierC.setDureePalier(mDuree - 2 - nombreNormaleL);
						lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						arrayOfPalier.add(lPalierB);
						arrayOfPalier.add(lPalierC);
					}
				} else if (lNombreMoisOfferts == 2) {
					if (lNombreAssurancesOfferts == 0) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(2);
						lPalierA.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
						lPalierA.setMensualitePalierSsAssu(0);

						Palier lPalierB = new Palier();
						lPalierB.setDureePalier(mDuree - 3);
						lPalierB.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						arrayOfPalier.add(lPalierB);

					} else if (lNombreAssurancesOfferts == 1) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(1);
						lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
						lPalierA.setMensualitePalierSsAssu(0);

						Palier lPalierB = new Palier();
						lPalierB.setDureePalier(1);
						lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
						lPalierB.setMensualitePalierSsAssu(0);

						Palier lPalierC = new Palier();
						lPalierC.setDureePalier(mDuree - 3);
						lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						arrayOfPalier.add(lPalierB);
						arrayOfPalier.add(lPalierC);

					} else if (lNombreAssurancesOfferts >= 2) {
						Palier lPalierA = new Palier();
						lPalierA.setDureePalier(2);
						lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
						lPalierA.setMensualitePalierSsAssu(0);

						int nombreNormaleL = lNombreAssurancesOfferts - 2;

						Palier lPalierB = null;
						if (nombreNormaleL > 0) {
							lPalierB = new Palier();
							lPalierB.setDureePalier(nombreNormaleL);
							lPalierB.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance + lCoutEntretien);
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
						}

						Palier lPalierC = new Palier();
						lPalierC.setDureePalier(mDuree - 1 - 2 - nombreNormaleL);
						lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalierA);
						if (lPalierB != null) {
							arrayOfPalier.add(lPalierB);
						}
						arrayOfPalier.add(lPalierC);
					}
				} else if (lNombreMoisOfferts > 2) {
					if (lNombreAssurancesOfferts == 0) {
						Palier lPalier2 = new Palier();
						lPalier2.setDureePalier(lNombreMoisOfferts);
						lPalier2.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
						lPalier2.setMensualitePalierSsAssu(0);

						Palier lPalier3 = new Palier();
						lPalier3.setDureePalier(mDuree - lNombreMoisOfferts - 1);
						lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalier2);
						arrayOfPalier.add(lPalier3);

					} else if (lNombreAssurancesOfferts == 1) {
						Palier lPalier2 = new Palier();
						lPalier2.setDureePalier(1);
						lPalier2.setMensualitePalier(tarificationADP + lCoutEntretien);
						lPalier2.setMensualitePalierSsAssu(0);

						int nombreNormaleL = lNombreMoisOfferts - 1;

						Palier lPalier3 = new Palier();
						lPalier3.setDureePalier(nombreNormaleL);
						lPalier3.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
						lPalier3.setMensualitePalierSsAssu(0);

						Palier lPalier4 = new Palier();
						lPalier4.setDureePalier(mDuree - 1 - 1 - nombreNormaleL);
						lPalier4.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalier4.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalier2);
						arrayOfPalier.add(lPalier3);
						arrayOfPalier.add(lPalier4);
					} else if (lNombreAssurancesOfferts >= 2) {

						if (lNombreMoisOfferts > lNombreAssurancesOfferts) {

							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(lNombreAssurancesOfferts);
							lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreMoisOfferts - lNombreAssurancesOfferts;

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(nombreNormaleL);
							lPalierB.setMensualitePalier(lCoutAnnuelAssurance + tarificationADP);
							lPalierB.setMensualitePalierSsAssu(0);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreAssurancesOfferts - 1);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);
						} else if (lNombreMoisOfferts < lNombreAssurancesOfferts) {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(lNombreMoisOfferts);
							lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
							lPalierA.setMensualitePalierSsAssu(0);

							int nombreNormaleL = lNombreAssurancesOfferts - lNombreMoisOfferts;

							Palier lPalierB = new Palier();
							lPalierB.setDureePalier(nombreNormaleL);
							lPalierB.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance + lCoutEntretien);
							lPalierB.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - nombreNormaleL - lNombreMoisOfferts - 1);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierB);
							arrayOfPalier.add(lPalierC);

						} else {
							Palier lPalierA = new Palier();
							lPalierA.setDureePalier(lNombreMoisOfferts);
							lPalierA.setMensualitePalier(tarificationADP + lCoutEntretien);
							lPalierA.setMensualitePalierSsAssu(0);

							Palier lPalierC = new Palier();
							lPalierC.setDureePalier(mDuree - lNombreMoisOfferts - 1);
							lPalierC.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
							lPalierC.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

							arrayOfPalier.add(lPalier);
							arrayOfPalier.add(lPalierA);
							arrayOfPalier.add(lPalierC);
						}
					}
				}

				// Here the LNC totals always come from the tiers, whatever the apport.
				double lSumMontantPalier = 0;
				double lNbMontantPalier = 0;
				for (int i = 0; i < arrayOfPalier.size(); i++) {
					Palier palier = arrayOfPalier.get(i);
					lSumMontantPalier += palier.getMensualitePalierArrondi() * palier.getDureePalier();
					lNbMontantPalier += palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier();
				}

				lCoutTotalAvecAssurance = lSumMontantPalier + mVR;
				lCoutTotalSSAssurance = lNbMontantPalier + mVR;
			}

			// The LNC totals are tier sums whose first tier already removes mDG, so they are
			// stored unchanged.
			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				mCoutTotal = lCoutTotalAvecAssurance;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance;
			} else if (mTypeFinacement != 7) {
				mCoutTotal = lCoutTotalAvecAssurance - mDG;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance - mDG;
			}

			// Unlike the other two paths, these percentages divide the local totals, not
			// mCoutTotal. The two differ by mDG whenever the subtraction just above runs.
			double lPourcentageCout = (lCoutTotalAvecAssurance / prixAchat);
			lPourcentageCout *= 100;

			double lPourcentageCoutSSAssu = (lCoutTotalSSAssurance / prixAchat);
			lPourcentageCoutSSAssu *= 100;

			mEtCoutSsAssu.setText(ToolKit.formatNumberTo3(mCoutTotalSansAssurance));
			mEtCoutAvecAssu.setText(ToolKit.formatNumberTo3(mCoutTotal));
			mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
			mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));

			mEtPourcentageCoutAvecAssu.setText(ToolKit.formatNumberTo3(lPourcentageCout) + getString(R.string.pourcent));
			mEtPourcentageCoutSsAssu.setText(ToolKit.formatNumberTo3(lPourcentageCoutSSAssu) + getString(R.string.pourcent));
		}

		// Barème types 2, 3, 4, 5, 6 and 8 compute the TICA from the tiers. Every other type uses
		// the single payment mMensualite.
		if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 3
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 5
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 6
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 8
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 4
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 2) {
			mTicaReel = prepareCalculTicaReel(this.mDuree, mMensualite, mTvaLoyer, mFraisDossier, m1erLoyer, mTvaAchat, mVR, mDG, mPeriodicite, mTNA);
		} else {
			// This method assigns arrayOfPalier only in the branches above, so a list the field
			// already holds is used as is. When there is none, a single tier over mDuree stands
			// in.
			if (arrayOfPalier == null) {
				// Palier unique sur toute la duree
				arrayOfPalier = new ArrayList<>();
				Palier lPalier = new Palier();
				lPalier.setDureePalier(mDuree);
				lPalier.setMensualitePalier(mMensualiteAvecAssurance);
				lPalier.setMensualitePalierSsAssu(mMensualite);
				arrayOfPalier.add(lPalier);
				mTicaReel = prepareCalculTicaReel(this.mDuree, mMensualite, mTvaLoyer, mFraisDossier, m1erLoyer, mTvaAchat, mVR, mDG, mPeriodicite, mTNA);
			} else {
				mTicaReel = prepareCalculTicaReelForPaliers(mTvaLoyer, mFraisDossier, m1erLoyer, mTvaAchat, mVR, mDG, mPeriodicite, mTNA, arrayOfPalier, false);
			}

			// The log tag is the Tarifications class name.
			Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
		}

		if (mEtTicaReel != null) {
			mEtTicaReel.setText(ToolKit.formatNumberTo3(mTicaReel));
		}
		mLlResultat.setVisibility(View.VISIBLE);

		// Masquage ou non en fonction de la provenance
		if (!mFromDemande) {
			mLlDecompte.setVisibility(View.VISIBLE);
		}

		disableBtn(true);

		try {
			// The tiers of the previously selected simulation are carried onto the new clone. With
			// no simulation selected, the clone gets null.
			ArrayList<Palier> ll = null;
			if (mSelectedSimulation != null)
				ll = mSelectedSimulation.getPaliers();
			mSelectedSimulation = (SimulationResultat) mSimulation.clone();
			mSelectedSimulation.setPaliers(ll);
			updateSelectedSimulation();
			// Must follow updateSelectedSimulation, since the rate is read from
			// mSelectedSimulation. If clone throws, this line is skipped and the TEP field keeps
			// its old text.
			double tep = Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPretee());
			mEtTEP.setText(ToolKit.formatNumberTo3(tep));
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
}
