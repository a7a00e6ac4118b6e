package com.android.orca.cgifinance;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;

/**
 * Screen for adjusting a simulation. Each input is validated, converted and displayed again when
 * its field loses focus, and totals are recalculated through setupValeurPretee.
 */
public class AffinerActivity extends MotherCalculActivity implements
		View.OnClickListener, MyDialogFragment.DialogMensuelleListener,
		MyDialogFragment.EntretienMoteurPeriodValidationPopupListener {

	/**
	 * Upper bound for the apport, in percent of the purchase price.
	 */
	private double mPourecentageApportMaxi;

	/**
	 * VR as a percentage of the purchase price, shared by the VR, DG, palier and price fields.
	 */
	private double palierPourc; // VR

	protected EditText mEtMontantAvecAssu, mEtFraisDossier;

	private TextView mTvVr, mTvApport, mtvEuro;

	private EditText mEtApport, mEtNbrePeriode, mEtValeurAssuree,
			mEtTauxPenalite, mEtTvaPrix, mEtTvaLoyers, mEtVR, mEtDg,
			mEtPrixTTC, mEtLoyer1, mEtQuotiteAdp1, mEtQuotiteAdp2, mEtTicaMod;

	/**
	 * Permet la mise à jour des champs qui viennent d'être modifiés.
	 * <p>
	 */
	View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {

		// Runs on focus gain and on focus loss. On gain the field is cleared first, so the length
		// check fails and only the focus-loss pass parses, reformats and stores the value.
		public void onFocusChange(View v, boolean hasFocus) {
			int choix = v.getId();
			switch (choix) {

			case R.id.premier_loyer:
				if (hasFocus)
					mEtLoyer1.setText("");

				if (mEtLoyer1.getText().toString().length() > 0) {
					m1erLoyer = ToolKit.formatStringToDouble(mEtLoyer1
							.getText().toString());
					mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
					setupValeurPretee();

				}
				break;
			case R.id.et_montant_mensuel_avec_ass:

				if (hasFocus)
					mEtMontantAvecAssu.setText("");

				if (mEtMontantAvecAssu.getText().toString().length() > 0) {

					mMensualite = ToolKit
							.formatStringToDouble(mEtMontantAvecAssu.getText()
									.toString());

					mEtMontantAvecAssu.setText(ToolKit
							.formatNumberTo3(mMensualite));
				}
				break;

			case R.id.frais_dossier:
				if (hasFocus)
					mEtFraisDossier.setText("");

				if (mEtFraisDossier.getText().toString().length() > 0) {

					mFraisDossier = ToolKit.formatStringToDouble(mEtFraisDossier
							.getText().toString());

					mEtFraisDossier
							.setText(ToolKit.formatNumberTo3(mFraisDossier));
				}
				break;

			case R.id.vr:
				if (hasFocus)
					mEtVR.setText("");

				if (mEtVR.getText().toString().length() > 0) {
					double valeurRp = ToolKit.formatStringToDouble(mEtVR.getText()
							.toString());
					double vrMontant;

					// Ici on permet la saisie du montant ou du pourcentage de
					// la VR
					// si la valeur est supérieure au pourcentage
					// maximum de VR qui est à 100 on va tout convertir en
					// pourcentage

					if (valeurRp <= 100) {

						CreditPalier palier = calculatePalierVars(mDuree);

						// No palier for this duration: an all-zero placeholder keeps the bound
						// lookups below from failing on null.
						if (palier == null)

							palier = new CreditPalier(0, 0, 0, 0, mDuree, 0, 0);

						double vrMin=0;
						double vrMax=0;
						
						// Function id 3 takes its bounds from the RS pair of the palier, other ids
						// from the regular pair.
						if (mFctId == 3){
							
							vrMin = palier.getPalierRSMin();
							vrMax = palier.getPalierRSMax();
							
						}
						else{
							
							vrMin = palier.getPalierMin();
							vrMax = palier.getPalierMax();
							
						}
						
						// For financing type 7, a VR outside the palier bounds is replaced by the
						// stored simulation percentage. The error dialog is shown, but processing
						// continues with that stored value.
						if (mTypeFinacement==7 && (valeurRp < vrMin || valeurRp > vrMax )){
							valeurRp=Double.parseDouble(mSelectedSimulation.getvRPerct());
							String msg="La VR doit être entre "+vrMin+" % et "+vrMax+" %";
							Bundle object = new Bundle();
							object.putInt("BUNDLE_ID", 150);
							object.putString("DIALOG_TITLE",
									getString(R.string.erreur));

							object.putString("PROGRESS_DIALOG_MSG",
									msg);

							Utils.showDialog(getSupportFragmentManager(),
									object);
						}
						palierPourc = valeurRp;
						vrMontant = getValeurPretee(prixAchat * valeurRp / 100)
								* valeurRp / 100;
					} else {

						palierPourc = (valeurRp * 100) / prixAchat;

						CreditPalier palier = calculatePalierVars(mDuree);

						if (null == palier) {
							palier = new CreditPalier(0, 0, 0, 0, mDuree, 0, 0);
						}
						
						double vrMin=0;
						double vrMax=0;
						
						if (mFctId == 3){
							
							vrMin = palier.getPalierRSMin();
							vrMax = palier.getPalierRSMax();
							
						}
						else{
							
							vrMin = palier.getPalierMin();
							vrMax = palier.getPalierMax();
							
						}
						
						if (mTypeFinacement==7 && (palierPourc < vrMin || palierPourc > vrMax )){
							palierPourc=Double.parseDouble(mSelectedSimulation.getvRPerct());
							String msg="La VR doit être entre "+vrMin+" % et "+vrMax+" %";
							Bundle object = new Bundle();
							object.putInt("BUNDLE_ID", 150);
							object.putString("DIALOG_TITLE",
									getString(R.string.erreur));

							object.putString("PROGRESS_DIALOG_MSG",
									msg);

							Utils.showDialog(getSupportFragmentManager(),
									object);
						}

						// A VR amount at or above the purchase price is refused. Both VR views are
						// restored from the selected simulation and the listener returns without
						// recalculating.
						if (palierPourc >= 100) {
							String warning = getString(R.string.valeur_entre_0_100);
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							mTvVr.setText(ToolKit.formatNumberTo3(Double
									.parseDouble(mSelectedSimulation.getvR()))
									+ " " + getString(R.string.euro));
							mEtVR.setText(ToolKit
									.formatNumberTo3(Double
											.parseDouble(mSelectedSimulation
													.getvRPerct())));
							return;
						}

						vrMontant = getValeurPretee(prixAchat * palierPourc / 100)
								* palierPourc / 100;
					}

					// The VR amount may not fall below the DG. In that case only the percentage
					// text is rewritten, and mVR and the totals are left as they were.
					if (vrMontant < mDG) {
						mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
						break;
					}

					mVR = vrMontant;
					mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " "
							+ getString(R.string.euro));
					mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));

					setupValeurPretee();
				}
				break;

			case R.id.dg:
				if (hasFocus)
					mEtDg.setText("");

				if (mEtDg.getText().toString().length() > 0) {
					double nombre = ToolKit.formatStringToDouble(mEtDg.getText()
							.toString());
					if (nombre <= 100) {

						nombre = getValeurPretee(prixAchat * nombre / 100)
								* nombre / 100;

						// The raw text is read again because nombre now holds the converted
						// amount. The 15 % cap applies to the entered percentage.
						if (ToolKit.formatStringToDouble(mEtDg.getText()
								.toString()) > 15) {
							Toast.makeText(
									AffinerActivity.this,
									getString(R.string.valeur_dg_ne_superieur)
											+ 15.0 + " du prix d'achat",
									Toast.LENGTH_SHORT).show();
							mEtDg.setText(ToolKit.formatNumberTo3(mDG));
							break;

						}

					} else if (nombre / prixAchat * 100 > 15) {
						// DG saisi en montant : contrôle en pourcentage du prix d'achat
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.valeur_dg_ne_superieur)
										+ 15.0 + " du prix d'achat",
								Toast.LENGTH_SHORT).show();
						mEtDg.setText(ToolKit.formatNumberTo3(mDG));
						break;

					}

					// The DG must not exceed the apport, because the first rent is the apport
					// minus the DG.
					if (nombre > apport) {

						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.valeur_dg_ne_superieur)
										+ "l'apport", Toast.LENGTH_SHORT)
								.show();
						mEtDg.setText(ToolKit.formatNumberTo3(mDG));
						break;

					}

					mDG = nombre;

					// Only values of 1000 or more are reformatted. A smaller entry, such as a
					// percentage, stays as typed.
					if (ToolKit.formatStringToDouble(mEtDg.getText().toString()) >= 1000)
						mEtDg.setText(ToolKit.formatNumberTo3(ToolKit
								.formatStringToDouble(mEtDg.getText()
										.toString())));

					// Example: an apport of 3000 and a DG of 1000 give a first rent of 2000.
					m1erLoyer = apport - mDG;
					mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));

					// après l'apport et le dg changes alors la vr vas peut être cambiée aussi
					if (mVR < mDG) {
						mVR = mDG;
						palierPourc=mVR / getValeurPretee(prixAchat * nombre / 100)* 100;
						mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " "
								+ getString(R.string.euro));
						mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
					}
					
					setupValeurPretee();
	
				}
				break;

			case R.id.apport:
				// Because the field is cleared on focus gain, the empty-text branch below sets
				// apport to 0 while the field has focus. The value is restored only when focus
				// leaves with a non-empty entry.
				if (hasFocus)
					mEtApport.setText("");

				if (mEtApport.getText().toString().length() > 0) {
					double valeur = ToolKit.formatStringToDouble(mEtApport
							.getText().toString());

					if (valeur <= 100) {
						// mPourecentageApportMaxi is compared in percent whichever unit was typed.
						// mtvEuro shows the unit of the entry, and mTvApport shows the same value
						// in the other unit.
						if (valeur > mPourecentageApportMaxi) {
							String warning = getString(R.string.apport_ne_doit_pas_exceder)
									+ mPourecentageApportMaxi;
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							mEtApport.setText(ToolKit.formatNumberTo3(apport));
							mTvApport.setText("soit "
									+ ToolKit.formatNumberTo3(apport
											/ prixAchat * 100)
									+ " "
									+ getString(R.string.pourcent));
							mtvEuro.setText(getString(R.string.euro));
							break;
						}
						valeur = prixAchat * valeur / 100;
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(valeur)
								+ " " + getString(R.string.euro));
						mtvEuro.setText(getString(R.string.pourcent));
					} else {
						double pourcentage = ToolKit.roundDouble((valeur / prixAchat * 100) * 100) / 100;
						if (pourcentage > mPourecentageApportMaxi) {
							String warning = getString(R.string.apport_ne_doit_pas_exceder)
									+ mPourecentageApportMaxi;
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							mEtApport.setText(ToolKit.formatNumberTo3(apport));
							break;
						}

						mEtApport.setText(ToolKit.formatNumberTo3(valeur));
						mtvEuro.setText(getString(R.string.euro));
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(pourcentage)
								+ " " + getString(R.string.pourcent));
					}

					// The apport must stay below the purchase price. Otherwise the previous apport
					// is shown again and kept.
					if (valeur < prixAchat) {
						apport = valeur;

						// Except for types 1 and 8, any apport change resets the DG to 0, so the
						// whole apport becomes the first rent.
						if (mTypeFinacement != 1 && mTypeFinacement != 8) {

							mDG = 0;
							mEtDg.setText(ToolKit.formatNumberTo3(mDG));

							m1erLoyer = apport - mDG;
							mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
						}

					} else {
						mEtApport.setText(ToolKit.formatNumberTo3(apport));
						mtvEuro.setText(getString(R.string.euro));
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(apport	/ prixAchat	* 100) + " " + getString(R.string.pourcent));

						if (mTypeFinacement != 1 && mTypeFinacement != 8) {
							mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));

						}

					}

					refreshApportDG1erLoyer();

					setupValeurPretee();

				} else
					apport = 0;
				break;

			case R.id.valeur_assuree:
				if (hasFocus)
					mEtValeurAssuree.setText("");

				if (mEtValeurAssuree.getText().toString().length() > 0) {

					double valeurAssurerTemp = ToolKit
							.formatStringToDouble(mEtValeurAssuree.getText()
									.toString());

					if (valeurAssurerTemp <= 100) {
						valeurAssurerTemp = getValeurPretee(prixAchat
								* valeurAssurerTemp / 100)
								* valeurAssurerTemp / 100;
					}

					mAssurance = valeurAssurerTemp;

					if (mAssurance > 10000) {
						mAssurance = 10000;
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.mantant_valeur_assuree_compementaire_ne_peut_exceder_10000),
								Toast.LENGTH_SHORT).show();
					}

					// This check runs after the 10000 cap, so a price of 750000 or more always
					// leaves the insured value at 0.
					if (prixAchat >= 750000) {
						mAssurance = 0;
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.prix_achat_bateau_excede_749999),
								Toast.LENGTH_SHORT).show();
					}

					mEtValeurAssuree.setText(ToolKit
							.formatNumberTo3(mAssurance));

				}
				break;

			case R.id.tva_pa_ttc_loc_assrance:
				if (hasFocus)
					mEtTvaPrix.setText("");

				if (mEtTvaPrix.getText().toString().length() > 0) {

					if (!Utils
							.validateValuePourcentage(ToolKit
									.formatStringToDouble(mEtTvaPrix.getText()
											.toString()))) {
						String warning = getString(R.string.valeur_entre_0_100);
						Toast.makeText(AffinerActivity.this, warning,
								Toast.LENGTH_SHORT).show();
						mEtTvaPrix.setText(ToolKit.formatNumberTo3(mTvaAchat));
						break;

					}

					mTvaAchat = ToolKit.formatStringToDouble(mEtTvaPrix
							.getText().toString());
					setupValeurPretee();
				}
				break;
			case R.id.tva_loyers:
				if (hasFocus)
					mEtTvaLoyers.setText("");

				if (mEtTvaLoyers.getText().toString().length() > 0) {

					if (!Utils.validateValuePourcentage(ToolKit
							.formatStringToDouble(mEtTvaLoyers.getText()
									.toString()))) {
						String warning = getString(R.string.valeur_entre_0_100);
						Toast.makeText(AffinerActivity.this, warning,
								Toast.LENGTH_SHORT).show();
						mEtTvaLoyers.setText(ToolKit.formatNumberTo3(mTvaLoyer));
						break;

					}

					mTvaLoyer = ToolKit.formatStringToDouble(mEtTvaLoyers
							.getText().toString());
					setupValeurPretee();
				}
				break;

			case R.id.taux_penalite:
				if (hasFocus)
					mEtTauxPenalite.setText("");

				String tauxpenalite = mEtTauxPenalite.getText().toString();

				if (tauxpenalite.length() > 0) {

					double tempTaux = ToolKit
							.formatStringToDouble(tauxpenalite);
					if (tempTaux <= 100 && tempTaux >= 0) {
						// Stored as a fraction: an entry of 5 gives 0.05. An out-of-range entry
						// keeps the previous rate, but the field is still redisplayed and the
						// count recalculated.
						mTauxPenalite = tempTaux / 100;
						mSelectedSimulation.setTauxPenalite(mTauxPenalite);
					} else
						Toast.makeText(AffinerActivity.this,
								getString(R.string.taux_pinalites_entre_0_100),
								Toast.LENGTH_SHORT).show();

					mEtTauxPenalite.setText(ToolKit
							.formatNumberTo3(mTauxPenalite * 100));
					// recalculerDecompte
					calculDecompte(mTvaAchat, mTvaLoyer, mFraisDossier, mDG,
							mPeriodicite, mDuree);
				}

				break;

			case R.id.nombre_periode:
				if (hasFocus)
					mEtNbrePeriode.setText("");

				if (mEtNbrePeriode.getText().toString().length() > 0) {

					// Integer.parseInt throws NumberFormatException on text that is not a plain
					// integer.
					int duree = Integer.parseInt(mEtNbrePeriode.getText()
							.toString());
					int nbrePeriodeMax = getTarficationDureeMax(mFctId);
					int nbrePeriodeMini = getTarficationDureeMin(mFctId);
					if (duree > nbrePeriodeMax) {
						mEtNbrePeriode.setText(ToolKit
								.formatNumberTo3(nbrePeriodeMax));
						Toast.makeText(AffinerActivity.this,
								getString(R.string.nbre_periode_maxi_autorise_est)
										+ nbrePeriodeMax, Toast.LENGTH_SHORT)
								.show();

					} else if (duree < nbrePeriodeMini) {
						mEtNbrePeriode.setText(ToolKit
								.formatNumberTo3(nbrePeriodeMini));
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.nbre_periode_mini_autorise_est)
										+ nbrePeriodeMini, Toast.LENGTH_SHORT)
								.show();

					}

					// Read back from the field, so the clamped value is used when the entry was
					// outside the allowed range.
					mDuree = (int) ToolKit.formatStringToDouble(mEtNbrePeriode
							.getText().toString());

					refreshTNA();

				}
				break;

			case R.id.quodite_adp_1:
				if (hasFocus)
					mEtQuotiteAdp1.setText("");

				if (mEtQuotiteAdp1.getText().toString().length() > 0) {
					if (Utils
							.validateValuePourcentage(ToolKit
									.formatStringToDouble(mEtQuotiteAdp1
											.getText().toString()))) {

						double valPretee = getValeurPretee();

						double percentag = 0;
						// The cover is capped so that the covered amount stays at or below 600000.
						// Example: a lent value of 800000 allows at most 75 %.
						if (valPretee <= 600000) {
							percentag = 100;

						} else {
							percentag = (600000 / valPretee) * 100;

						}
						if (ToolKit.formatStringToDouble(mEtQuotiteAdp1
								.getText().toString()) > percentag) {
							String warning = getString(R.string.valeur_ne_pas_exceder)
									+ percentag;
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							mEtQuotiteAdp1
									.setText(ToolKit.formatNumberTo3(mAdp1));
							break;

						}
						mAdp1 = ToolKit.formatStringToDouble(mEtQuotiteAdp1
								.getText().toString());
					} else {
						String warning = getString(R.string.valeur_entre_0_100);
						Toast.makeText(AffinerActivity.this, warning,
								Toast.LENGTH_SHORT).show();
						mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
					}

				}
				break;

			case R.id.quotite_adp_2:
				if (hasFocus)
					mEtQuotiteAdp2.setText("");

				if (mEtQuotiteAdp2.getText().toString().length() > 0) {

					if (Utils
							.validateValuePourcentage(ToolKit
									.formatStringToDouble(mEtQuotiteAdp2
											.getText().toString()))) {

						double valPretee = getValeurPretee();

						double percentag = 0;
						if (valPretee <= 600000) {
							percentag = 100;

						} else {
							percentag = (600000 / valPretee) * 100;

						}
						if (ToolKit.formatStringToDouble(mEtQuotiteAdp2
								.getText().toString()) > percentag) {
							String warning = getString(R.string.valeur_ne_pas_exceder)
									+ percentag;
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							mEtQuotiteAdp2
									.setText(ToolKit.formatNumberTo3(mAdp2));
							break;

						}

						mAdp2 = ToolKit.formatStringToDouble(mEtQuotiteAdp2
								.getText().toString());
					} else {
						String warning = getString(R.string.valeur_entre_0_100);
						Toast.makeText(AffinerActivity.this, warning,
								Toast.LENGTH_SHORT).show();
						mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
						break;
					}

				}
				break;

			case R.id.tica_mod:
				if (hasFocus)
					mEtTicaMod.setText("");

				if (mEtTicaMod.getText().toString().length() > 0) {

					if (!Utils.validateValuePourcentage(ToolKit
							.formatStringToDouble(mEtTicaMod.getText()
									.toString()))) {
						String warning = getString(R.string.valeur_entre_0_100);
						Toast.makeText(AffinerActivity.this, warning,
								Toast.LENGTH_SHORT).show();
						mEtTicaMod.setText(ToolKit.formatNumberTo3(mTNA));
						break;

					}

					// Only mTNA is stored here; no recalculation is triggered.
					mTNA = ToolKit.formatStringToDouble(mEtTicaMod.getText()
							.toString());
				}
				break;

			case R.id.Etpalier:
				if (hasFocus)
					palierEditext.setText("");

				if (palierEditext.getText().toString().length() > 0) {
					double montantPalier = ToolKit.formatStringToDouble(palierEditext
							.getText().toString());

					// saisie en pourcentage (<= 100) ou en montant
					if (montantPalier <= 100) {
						palierPourc = montantPalier;
						montantPalier = montantPalier * prixAchat / 100;
					} else {
						palierPourc = montantPalier * 100 / prixAchat;
						// An amount at or above the purchase price is refused, and the palier
						// views are restored from the selected simulation's VR.
						if (palierPourc >= 100) {
							String warning = getString(R.string.valeur_entre_0_100);
							Toast.makeText(AffinerActivity.this, warning,
									Toast.LENGTH_SHORT).show();
							palierTextView.setText(ToolKit.formatNumberTo3(Double
									.parseDouble(mSelectedSimulation.getvR()))
									+ " " + getString(R.string.euro));
							palierEditext.setText(ToolKit
									.formatNumberTo3(Double
											.parseDouble(mSelectedSimulation
													.getvRPerct())));
							return;
						}
					}

					palierTextView.setText(ToolKit.formatNumberTo3(montantPalier)
							+ " " + getString(R.string.euro));
					palierEditext.setText(ToolKit.formatNumberTo3(palierPourc));
				}
				break;

			case R.id.pa_ttc:
				if (hasFocus)
					mEtPrixTTC.setText("");

				if (mEtPrixTTC.getText().toString().length() > 0) {
					prixAchat = ToolKit.formatStringToDouble(mEtPrixTTC
							.getText().toString());
					mEtPrixTTC.setText(ToolKit.formatNumberTo3(prixAchat));

					// For financing type 3, a price of 750000 or more clears the insured value.
					if (mTypeFinacement == 3 && prixAchat >= 750000) {
						mAssurance = 0;
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.prix_achat_bateau_excede_749999),
								Toast.LENGTH_SHORT).show();
						mEtValeurAssuree.setText(ToolKit
								.formatNumberTo3(mAssurance));
					}

					// l'apport est affiché dans l'unité opposée à celle de la saisie
					if (mtvEuro.getText().toString()
							.equals(getString(R.string.euro))) {
						double pourcentageApport = apport / prixAchat * 100;
						mTvApport.setText("soit "
								+ ToolKit.formatNumberTo3(pourcentageApport) + " "
								+ getString(R.string.pourcent));
					} else if (mtvEuro.getText().toString()
							.equals(getString(R.string.pourcent))) {
						double pourcentageApport = Double.parseDouble(mEtApport
								.getText().toString());
						apport = prixAchat * pourcentageApport / 100;
						mTvApport.setText("soit "
								+ ToolKit.formatNumberTo3(apport) + " "
								+ getString(R.string.euro));
					}

					// Except for types 1 and 8, a price change resets the DG to 0 and the first
					// rent to the full apport. The VR amount is then recomputed from the kept
					// percentage.
					if (mTypeFinacement != 1 && mTypeFinacement != 8) {
						mDG = 0;
						mEtDg.setText("0");
						m1erLoyer = apport - mDG;
						mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
						mVR = getValeurPretee(prixAchat * palierPourc / 100)
								* palierPourc / 100;
						mTvVr.setText(ToolKit.formatNumberTo3(mVR));
					}

					setupValeurPretee();
				}
				break;

			default:
				break;

		}
		}
	};
	
	/**
	 * Palier input and its amount display, handled by the Etpalier case of mListener.
	 */
	EditText palierEditext;
	TextView palierTextView;


}
