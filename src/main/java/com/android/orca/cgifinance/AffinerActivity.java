/*
 * Lets the user refine a financing simulation received in the "simulation" intent extra, and
 * recomputes payments, total costs, payment tiers, the real TICA and the TEP. onCreate binds the
 * views and copies the simulation into the shared pricing fields inherited from
 * MotherCalculActivity. For financing types other than 1 and 8 it then runs initView, which ends
 * in loadCalculParameters and calculer. Each edited field is parsed by mListener when it loses
 * focus, checked against its limits, and written back into fields such as prixAchat, apport, mDG,
 * mVR or mDuree; setupValeurPretee then redisplays the loaned value. Any edit except the penalty
 * rate hides the results and disables the action buttons until calculer runs again. calculer
 * clones mSimulation into mSelectedSimulation, and updateSelectedSimulation writes the current
 * values into it for the expert, validation and decompte actions.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.LnkProduitTarificationsReport;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;
import java.util.Date;

/**
 * Refinement screen: its input fields, layouts and the editor-action handling for them.
 * <p>
 * Screen for adjusting a simulation. Each input is validated, converted and displayed again when
 * its field loses focus, and totals are recalculated through setupValeurPretee.
 * <p>
 * Modifier une simulation par affinage, expert ou au BO
 * <p>
 * Screen that refines a financing simulation. It checks the VR range and computes the payment with
 * and without insurance, the total costs, the payment tiers (arrayOfPalier), the TICA and the TEP.
 * It then writes them into the result fields.
 */
public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener,
        MyDialogFragment.DialogMensuelleListener, MyDialogFragment.EntretienMoteurPeriodValidationPopupListener {

    /**
     * First rent field, editable by hand. The price, apport and deposit handlers rewrite it as
     * apport minus mDG, so that apport always equals deposit plus first rent.
     */
    private EditText mEtLoyer1;

    /**
     * Borrower ADP quotity in percent. mListener and setupADP cap it at 100, or at the share of
     * the loaned value that 600000 represents when that value is larger.
     */
    private EditText mEtQuotiteAdp1;

    /**
     * Co-borrower ADP quotity, with the same cap as the borrower field. setupADP disables it and
     * sets it to 0 when no co-borrower ADP is selected.
     */
    private EditText mEtQuotiteAdp2;

    /**
     * Button that opens the expert screen. onCreate rebinds it to the second footer's button when
     * coming from a demande, and initView or loadCalculParameters may hide it.
     */
    private Button btnExpertAffiner;

    /**
     * Periodicity button; its click opens a choice dialog answered in
     * onButtonOkClicked_DialogMensuelle. initView disables it for type 3, whose periodicity is
     * fixed at 12.
     */
    private Button mBtnPeriodicite;

    /**
     * Apport field: a value up to 100 is read as a percentage of prixAchat and anything larger as
     * an amount, and mtvEuro shows which unit the field holds.
     */
    private EditText mEtApport;

    /**
     * Deposit field: a value up to 100 is a percentage and a larger one an amount. It is limited
     * to 15% of prixAchat and to the current apport.
     */
    private EditText mEtDg;

    /**
     * Number of periods, counted in units of the current periodicity. It is clamped to the
     * tarification bounds both on focus loss and after a periodicity change.
     */
    private EditText mEtNbrePeriode;

    private EditText mEtPrixTTC;

    /**
     * Penalty rate field, typed in percent but kept in mTauxPenalite as a fraction;
     * onCalculDecompte also writes the computed decompte amount into it.
     */
    private EditText mEtTauxPenalite;

    /**
     * Read-only rate display refreshed by refreshTNA and reloadAfterNiveau. It is registered with
     * mListener, but no case there handles its id.
     */
    private EditText mEtTica;

    /**
     * Modifiable rate: an accepted entry replaces mTNA directly and is only used at the next
     * calculer.
     */
    private EditText mEtTicaMod;

    /**
     * Rent TVA percentage, stored in mTvaLoyer. It is used by setupValeurPretee and by every
     * payment formula in calculer.
     */
    private EditText mEtTvaLoyers;

    /**
     * Purchase TVA percentage, stored in mTvaAchat. It converts the price and the VR to
     * excluding-tax amounts in the calculations.
     */
    private EditText mEtTvaPrix;

    /**
     * VR field. After every accepted edit it shows the residual value as a percentage, while the
     * matching euro amount goes to mTvVr.
     */
    private EditText mEtVR;

    /**
     * Insured value field: capped at 10000, and forced to 0 when prixAchat reaches 750000.
     */
    private EditText mEtValeurAssuree;

    /**
     * Fee row, hidden by initView when mFctId is not 3.
     */
    private RelativeLayout mLlFrais;

    /**
     * TICA row, hidden by initView when mFctId is not 3.
     */
    private RelativeLayout mLlTica;

    /**
     * Modifiable rate row, hidden by initView when mFctId is not 3.
     */
    private RelativeLayout mLlTicaMod;

    /**
     * Insured value row, hidden by initView for type 2.
     */
    private RelativeLayout mLlValeurAssuree;

    /**
     * Highest apport percentage mListener accepts. loadCalculParameters sets it to 100 for types 1
     * and 8; for other types it is 55 when mFctId is 3 and 50 otherwise.
     */
    private double mPourecentageApportMaxi;

    /**
     * Last rate produced by refreshTNA. When it is non-zero and differs from the simulation's
     * variable rate, loadCalculParameters keeps it as mTNA instead of the simulation's value.
     */
    private double mTauxVariable;

    /**
     * Shows the apport in the unit opposite to the one typed, prefixed with "soit", for example
     * "soit 25 %" after typing 5000 on a 20000 price.
     */
    private TextView mTvApport;

    private TextView mTvMontAssu;

    private TextView mTvMontSsAssu;

    /**
     * Shows mVR in euros next to the VR percentage field.
     */
    private TextView mTvVr;

    protected LinearLayout mLlDecompte;

    protected LinearLayout mLlResultat;

    /**
     * Unit label after the apport field. The price handler reads its text (euro or percent) to
     * decide whether apport must be recomputed from a percentage.
     */
    private TextView mtvEuro;

    protected EditText mEtFraisDossier;

    /**
     * Mortgage fee checkbox, which may be null, so every use is guarded; its text carries the fee
     * amount in euros.
     */
    protected CheckBox buttonFraisHypotheque;

    protected EditText mEtTicaReel;

    protected EditText mEtMontantAvecAssu;

    protected EditText mEtCoutAvecAssu;

    protected EditText mEtPourcentageCoutAvecAssu;

    protected EditText mEtMontantSsAssu;

    protected EditText mEtCoutSsAssu;

    protected EditText mEtPourcentageCoutSsAssu;

    /**
     * TEP result field. performInputDoneAction and reloadAfterNiveau empty it, and calculer fills
     * it from Calculs.calculTauxPlacement.
     */
    protected EditText mEtTEP;

    /**
     * Mortgage fee amount for types 1 and 8. It is recomputed when price or apport is confirmed
     * while the checkbox is checked, and parametrerFraisHypotheque copies it into
     * tarificationFraisHypotheque.
     */
    protected double mFraisHypotheque;

    /**
     * Read-only field showing the loaned value computed by setupValeurPretee.
     */
    private EditText textFieldVP;

    /**
     * Becomes true once a palier is shown for types 1 or 8. performInputDoneAction then reformats
     * the palier field after each entry, and loadCalculParameters skips its final calculer call in
     * the non-palier branch.
     */
    boolean financeTypeCreditBallon = false;

    /**
     * Validate button, bound only when coming from a demande; disableBtn therefore checks it for
     * null.
     */
    private Button btnValider;

    /**
     * Set to false in onCreate. In that state, with no earlier simulation loaded,
     * loadCalculParameters derives the ADP quotities through setupADP instead of only displaying
     * the stored ones.
     */
    private boolean mIsDemande;

    /**
     * Palier views, shown for types 1 and 8 when a credit palier or a positive VR percentage comes
     * with the simulation, and hidden otherwise.
     */
    RelativeLayout tvPalierLayout;

    RelativeLayout palierRelativeLayout;

    EditText palierEditext;

    TextView palierTextView;

	/**
	 * Shared by the VR field and the palier field, so editing either overwrites it;
	 * updateSelectedSimulation stores it as the simulation's vRPerct.
	 */
	private double palierPourc; // VR

    /**
     * Handles the keyboard Done action on every input field by finishing the entry through
     * performInputDoneAction; the period count may first be confirmed in a popup.
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE is consumed; every other action returns false so the platform
            // keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The period count gets an extra check for type 7 when an engine maintenance
                // product is selected among mPrestationToShowArray.
                if(v.getId() == R.id.nombre_periode){
                    TblXmlProduit selectedProduit = getSelectedEntretienMoteur();

                    Integer nbrePeriode = null;

                    // When the text is not an integer, nbrePeriode stays null and is passed to
                    // isPeriodValidWithEntretienMoteur as null.
                    try {
                        nbrePeriode = Integer.parseInt(mEtNbrePeriode.getText().toString());
                    } catch (Exception e) {
                        // left null when the field does not hold a valid number
                    }

                    // The popup's OK and cancel callbacks both end in performInputDoneAction, so
                    // the entry is finished either way; only the cancel path restores the previous
                    // period count first.
                    if (mTypeFinacement == 7 && !isPeriodValidWithEntretienMoteur(nbrePeriode) && selectedProduit != null) {
                        showNbPeriodConfirmationPopup(selectedProduit);
                    } else {
                        performInputDoneAction(v);
                    }

                    // Returning true marks the action as handled so the keyboard does not process
                    // it again.
                    return true;
                }else{
                    performInputDoneAction(v);

                    return true;
                }
            }
            // Actions other than Done fall through here unhandled.
            return false;
        }

    };

	/**
	 * Permet la mise à jour des champs qui viennent d'être modifiés.
	 * <p>
	 */
	View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {

		// Runs when a registered field gains and when it loses focus. Gaining focus empties the
		// field, so the length test that follows fails and nothing is recomputed. Losing focus
		// parses the typed text, validates it, updates the shared fields and reformats the
		// display.
		public void onFocusChange(View v, boolean hasFocus) {
			int choix = v.getId();
			switch (choix) {

			case R.id.premier_loyer:
				// The same clear-on-focus pattern opens every case. Edits are therefore only taken
				// into account when the field is left, either by tapping elsewhere or through
				// performInputDoneAction's clearFocus.
				if (hasFocus)
					mEtLoyer1.setText("");

				if (mEtLoyer1.getText().toString().length() > 0) {
					m1erLoyer = ToolKit.formatStringToDouble(mEtLoyer1
							.getText().toString());
					mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
					setupValeurPretee();

				}
				break;
			// The parsed amount goes into mMensualite and is redisplayed; nothing is recomputed
			// until calculer runs.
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

			// Stored in mFraisDossier and only used at the next calculer, which passes it to
			// Calculs.getTaribatWithDuree and the TICA computation.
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

			// VR accepts a percentage (100 or less) or an amount. With prixAchat 20000, typing 30
			// takes the percentage path, while typing 6000 gives palierPourc = 6000 × 100 / 20000
			// = 30.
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

						// The allowed VR range comes from calculatePalierVars for the current
						// duration. When that returns null, a CreditPalier built from zeros and
						// mDuree stands in, so the getters below always have an object.
						CreditPalier palier = calculatePalierVars(mDuree);

						if (palier == null)

							palier = new CreditPalier(0, 0, 0, 0, mDuree, 0, 0);

						double vrMin=0;
						double vrMax=0;
						
						// mFctId 3 reads the RS bounds of the palier, and every other value reads
						// the standard bounds.
						if (mFctId == 3){
							
							vrMin = palier.getPalierRSMin();
							vrMax = palier.getPalierRSMax();
							
						}
						else{
							
							vrMin = palier.getPalierMin();
							vrMax = palier.getPalierMax();
							
						}
						
						// Only type 7 enforces the range. An out-of-range entry is replaced by the
						// simulation's stored VR percentage and error dialog 150 is shown, but
						// processing continues with that replaced value.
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
						// palierPourc keeps the accepted percentage; updateSelectedSimulation
						// later writes it into the simulation as vRPerct.
						palierPourc = valeurRp;
						// The euro amount is the overloaded getValeurPretee(double), fed with the
						// percentage share of prixAchat, then multiplied by the percentage again.
						vrMontant = getValeurPretee(prixAchat * valeurRp / 100)
								* valeurRp / 100;
					} else {

						// An amount entry is first converted to a percentage of prixAchat, so that
						// the range check below can compare it with the percentage bounds.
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
						
						// Same type-7 range check as the percentage path, applied to the converted
						// percentage; the fallback value also comes from the simulation's vRPerct.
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

						// An amount of prixAchat or more would make the VR 100% or above. Both VR
						// views are restored from the simulation and the return leaves the
						// listener without touching mVR.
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

					// A VR amount below the deposit is refused: only the percentage is
					// redisplayed, and mVR and the loaned value stay as they were.
					if (vrMontant < mDG) {
						mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
						break;
					}

					// Accepted VR: mVR takes the amount, both views are refreshed, and the loaned
					// value is recomputed.
					mVR = vrMontant;
					mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " "
							+ getString(R.string.euro));
					mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));

					setupValeurPretee();
				}
				break;

			// The deposit is checked in three steps: the 15% price limit for the unit typed, then
			// the apport limit, and only then is it stored.
			case R.id.dg:
				if (hasFocus)
					mEtDg.setText("");

				if (mEtDg.getText().toString().length() > 0) {
					double nombre = ToolKit.formatStringToDouble(mEtDg.getText()
							.toString());
					// For a percentage entry, nombre becomes an amount through the overloaded
					// getValeurPretee(double). The 15 check below reads the raw typed percentage
					// again, so typing 20 is refused whatever amount it produced.
					if (nombre <= 100) {

						nombre = getValeurPretee(prixAchat * nombre / 100)
								* nombre / 100;

						// Refusals restore the field from the current mDG and break out, leaving
						// mDG, the first rent and the VR unchanged.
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

					// The deposit may not exceed the apport, because the first rent is computed as
					// apport − mDG and would turn negative. With apport 3000, a deposit of 3500 is
					// refused.
					if (nombre > apport) {

						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.valeur_dg_ne_superieur)
										+ "l'apport", Toast.LENGTH_SHORT)
								.show();
						mEtDg.setText(ToolKit.formatNumberTo3(mDG));
						break;

					}

					// Accepted deposit: with prixAchat 20000 and an amount of 2500 (12.5%, under
					// the 15% limit), mDG becomes 2500.
					mDG = nombre;

					// Only entries of 1000 or more are reformatted; smaller entries keep the text
					// as typed, percentages included.
					if (ToolKit.formatStringToDouble(mEtDg.getText().toString()) >= 1000)
						mEtDg.setText(ToolKit.formatNumberTo3(ToolKit
								.formatStringToDouble(mEtDg.getText()
										.toString())));

					// Keeps apport split between deposit and first rent: apport 5000 with deposit
					// 1000 gives a first rent of 4000.
					m1erLoyer = apport - mDG;
					mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));

					// après l'apport et le dg changes alors la vr vas peut être cambiée aussi
					if (mVR < mDG) {
						// A larger deposit can push the VR up, because the VR may not fall below
						// the deposit. mVR is raised to mDG and palierPourc is recomputed as a
						// ratio of the overloaded getValeurPretee(double).
						mVR = mDG;
						palierPourc=mVR / getValeurPretee(prixAchat * nombre / 100)* 100;
						mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " "
								+ getString(R.string.euro));
						mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
					}
					
					setupValeurPretee();
	
				}
				break;

			// Apport accepts a percentage (100 or less) or an amount. Either way it is checked
			// against mPourecentageApportMaxi as a percentage of prixAchat, and it must stay below
			// prixAchat.
			case R.id.apport:
				if (hasFocus)
					mEtApport.setText("");

				if (mEtApport.getText().toString().length() > 0) {
					double valeur = ToolKit.formatStringToDouble(mEtApport
							.getText().toString());

					// A percentage above the maximum is refused: the field and the "soit" label
					// are restored to the current apport in euros, and mtvEuro returns to euro.
					if (valeur <= 100) {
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
						// Accepted percentage converted to euros: 25% of 20000 gives valeur 5000.
						// The field keeps the typed percentage, mtvEuro switches to percent and
						// the "soit" label shows euros.
						valeur = prixAchat * valeur / 100;
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(valeur)
								+ " " + getString(R.string.euro));
						mtvEuro.setText(getString(R.string.pourcent));
					} else {
						// For an amount, the percentage is scaled by 100, passed through
						// ToolKit.roundDouble and divided back, before being compared with the
						// maximum. With prixAchat 30000 and 10000 typed, 33.33 passes a 50
						// maximum.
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

					// Only an apport below prixAchat is stored. An equal or larger one is refused
					// below by redisplaying the previous apport in euros.
					if (valeur < prixAchat) {
						apport = valeur;

						// For types other than 1 and 8, changing the apport clears the deposit, so
						// the whole apport becomes the first rent: 5000 typed gives mDG 0 and a
						// first rent of 5000.
						if (mTypeFinacement != 1 && mTypeFinacement != 8) {

							mDG = 0;
							mEtDg.setText(ToolKit.formatNumberTo3(mDG));

							m1erLoyer = apport - mDG;
							mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
						}

					} else {
						// Refused apport: the field, unit and percentage label return to the
						// stored apport, and for types other than 1 and 8 the first rent is
						// redisplayed unchanged.
						mEtApport.setText(ToolKit.formatNumberTo3(apport));
						mtvEuro.setText(getString(R.string.euro));
						mTvApport.setText("soit " + ToolKit.formatNumberTo3(apport	/ prixAchat	* 100) + " " + getString(R.string.pourcent));

						if (mTypeFinacement != 1 && mTypeFinacement != 8) {
							mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));

						}

					}

					// Disables and zeroes the deposit when the apport is 0, then the loaned value
					// is recomputed from the new apport.
					refreshApportDG1erLoyer();

					setupValeurPretee();

				} else
					apport = 0;
				break;

			// The insured value accepts a percentage (100 or less, applied through the overloaded
			// getValeurPretee(double)) or an amount. The 10000 cap and the 750000 price rule are
			// checked in that order, so the price rule overrides the cap.
			case R.id.valeur_assuree:
				if (hasFocus)
					mEtValeurAssuree.setText("");

				if (mEtValeurAssuree.getText().toString().length() > 0) {

					double valeurAssurerTemp = ToolKit
							.formatStringToDouble(mEtValeurAssuree.getText()
									.toString());

					// A typed 100 or less is a percentage of the loaned share, not an amount, so
					// an insured value of 100 euros or less cannot be entered as such.
					if (valeurAssurerTemp <= 100) {
						valeurAssurerTemp = getValeurPretee(prixAchat
								* valeurAssurerTemp / 100)
								* valeurAssurerTemp / 100;
					}

					mAssurance = valeurAssurerTemp;

					// Example: typing 12000 stores 10000 and shows a toast.
					if (mAssurance > 10000) {
						mAssurance = 10000;
						Toast.makeText(
								AffinerActivity.this,
								getString(R.string.mantant_valeur_assuree_compementaire_ne_peut_exceder_10000),
								Toast.LENGTH_SHORT).show();
					}

					// From a price of 750000 upwards the insured value is forced to 0 whatever was
					// typed.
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

			// Purchase TVA: a value that Utils.validateValuePourcentage refuses restores mTvaAchat
			// in the field; an accepted one updates mTvaAchat and the loaned value.
			case R.id.tva_pa_ttc_loc_assrance:
				if (hasFocus)
					mEtTvaPrix.setText("");

				if (mEtTvaPrix.getText().toString().length() > 0) {

					// Refusals break before mTvaAchat is assigned, so the previous TVA stays in
					// force.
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
			// Rent TVA, handled like the purchase TVA but written into mTvaLoyer, which also
			// divides the apport in setupValeurPretee.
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

			// The penalty rate is typed in percent and kept as a fraction: 5 becomes 0.05 in
			// mTauxPenalite and in the selected simulation.
			case R.id.taux_penalite:
				if (hasFocus)
					mEtTauxPenalite.setText("");

				String tauxpenalite = mEtTauxPenalite.getText().toString();

				if (tauxpenalite.length() > 0) {

					double tempTaux = ToolKit
							.formatStringToDouble(tauxpenalite);
					// Outside 0 to 100 only a toast is shown and mTauxPenalite keeps its previous
					// value, which the field then redisplays multiplied by 100.
					if (tempTaux <= 100 && tempTaux >= 0) {
						mTauxPenalite = tempTaux / 100;
						mSelectedSimulation.setTauxPenalite(mTauxPenalite);
					} else
						Toast.makeText(AffinerActivity.this,
								getString(R.string.taux_pinalites_entre_0_100),
								Toast.LENGTH_SHORT).show();

					// In both cases the decompte is recalculated with the current TVA, fees,
					// deposit, periodicity and duration.
					mEtTauxPenalite.setText(ToolKit
							.formatNumberTo3(mTauxPenalite * 100));
					// recalculerDecompte
					calculDecompte(mTvaAchat, mTvaLoyer, mFraisDossier, mDG,
							mPeriodicite, mDuree);
				}

				break;

			// The period count is clamped to the tarification bounds for mFctId. The clamped text
			// is then re-read into mDuree, and the rate is refreshed because it depends on
			// duration.
			case R.id.nombre_periode:
				if (hasFocus)
					mEtNbrePeriode.setText("");

				if (mEtNbrePeriode.getText().toString().length() > 0) {

					int duree = Integer.parseInt(mEtNbrePeriode.getText()
							.toString());
					// The bounds are read for mFctId, which distinguishes RS bounds when it is 3,
					// as elsewhere.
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

					// mDuree is read back from the field rather than from duree, so a clamped
					// value is the one stored.
					mDuree = (int) ToolKit.formatStringToDouble(mEtNbrePeriode
							.getText().toString());

					// refreshTNA recomputes mTNA and mTauxVariable for the new duration and
					// updates both rate fields.
					refreshTNA();

				}
				break;

			// Borrower quotity: it must pass Utils.validateValuePourcentage and stay under the
			// 600000 cap. A refusal restores mAdp1.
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
						// The cap keeps the insured capital within 600000: a loaned value of
						// 800000 allows 600000 / 800000 × 100 = 75%, while 600000 or less allows
						// 100%.
						if (valPretee <= 600000) {
							percentag = 100;

						} else {
							percentag = (600000 / valPretee) * 100;

						}
						// The cap is compared with the typed text, so an entry equal to the cap is
						// accepted.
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

			// Co-borrower quotity, checked exactly like the borrower one and stored in mAdp2.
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

			// Modifiable rate: an entry Utils.validateValuePourcentage refuses restores mTNA. An
			// accepted one replaces mTNA without refreshing the other rate field or the results.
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

					mTNA = ToolKit.formatStringToDouble(mEtTicaMod.getText()
							.toString());
				}
				break;

			// Palier accepts a percentage (100 or less) or an amount, like the VR, and writes
			// palierPourc, which the VR field also uses.
			case R.id.Etpalier:
				if (hasFocus)
					palierEditext.setText("");

				if (palierEditext.getText().toString().length() > 0) {
					double montantPalier = ToolKit.formatStringToDouble(palierEditext
							.getText().toString());

					// saisie en pourcentage (<= 100) ou en montant
					if (montantPalier <= 100) {
						// Percentage entry: 20 on a 30000 price gives a palier of 6000 euros.
						palierPourc = montantPalier;
						montantPalier = montantPalier * prixAchat / 100;
					} else {
						// Amount entry: 6000 on 30000 gives 20%. An amount of prixAchat or more
						// restores both palier views from the simulation's VR and returns without
						// changing the display.
						palierPourc = montantPalier * 100 / prixAchat;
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

					// The palier is redisplayed as euros in palierTextView and as a percentage in
					// the field, the same split the VR uses.
					palierTextView.setText(ToolKit.formatNumberTo3(montantPalier)
							+ " " + getString(R.string.euro));
					palierEditext.setText(ToolKit.formatNumberTo3(palierPourc));
				}
				break;

			// A new price changes the displayed apport unit, and for types other than 1 and 8 it
			// resets the deposit, first rent and VR before the loaned value is recomputed.
			case R.id.pa_ttc:
				if (hasFocus)
					mEtPrixTTC.setText("");

				if (mEtPrixTTC.getText().toString().length() > 0) {
					prixAchat = ToolKit.formatStringToDouble(mEtPrixTTC
							.getText().toString());
					mEtPrixTTC.setText(ToolKit.formatNumberTo3(prixAchat));

					// The 750000 rule is applied here only for type 3, while the insured value
					// handler applies it for any type.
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
						// mtvEuro reading euro means apport was typed as an amount: the amount is
						// kept and only its percentage of the new price is shown.
						double pourcentageApport = apport / prixAchat * 100;
						mTvApport.setText("soit "
								+ ToolKit.formatNumberTo3(pourcentageApport) + " "
								+ getString(R.string.pourcent));
					} else if (mtvEuro.getText().toString()
							.equals(getString(R.string.pourcent))) {
						// mtvEuro reading percent means the apport field holds a percentage, so
						// apport is recomputed from it: 25% of a new 40000 price gives 10000.
						double pourcentageApport = Double.parseDouble(mEtApport
								.getText().toString());
						apport = prixAchat * pourcentageApport / 100;
						mTvApport.setText("soit "
								+ ToolKit.formatNumberTo3(apport) + " "
								+ getString(R.string.euro));
					}

					// For types other than 1 and 8 the deposit returns to 0, the whole apport
					// becomes the first rent, and the VR amount is recomputed from palierPourc and
					// the new price.
					if (mTypeFinacement != 1 && mTypeFinacement != 8) {
						mDG = 0;
						mEtDg.setText("0");
						m1erLoyer = apport - mDG;
						mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
						// The VR percentage is kept while its euro amount follows the price.
						mVR = getValeurPretee(prixAchat * palierPourc / 100)
								* palierPourc / 100;
						mTvVr.setText(ToolKit.formatNumberTo3(mVR));
					}

					// The loaned value is recomputed last, after apport, deposit and first rent
					// have their final values.
					setupValeurPretee();
				}
				break;

			default:
				break;

		}
		}
	};

	/**
	 * Builds the screen: binds the views, wires the focus and Done listeners, reads the simulation
	 * and footer mode from the intent, and for types other than 1 and 8 fills all fields through
	 * initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setView runs first because every findViewById below needs its layout; subclasses can
		// override it to supply another layout.
		setView();

        mIsDemande = false;

		((TextView) findViewById(R.id.tv_header)).setText(R.string.affiner);
		mTvApport = (TextView) findViewById(R.id.tv_apport);


        mBtnPeriodicite = (Button) findViewById(R.id.sp_mensuelle);


		mEtPrixTTC = (EditText) findViewById(R.id.pa_ttc);
		mEtApport = (EditText) findViewById(R.id.apport);
		mtvEuro = (TextView) findViewById(R.id.tv_euro);
		mEtTica = (EditText) findViewById(R.id.tica);
		mEtVR = (EditText) findViewById(R.id.vr);
		mEtTicaMod = (EditText) findViewById(R.id.tica_mod);
		mEtTicaReel = (EditText) findViewById(R.id.tica_reel);
		mEtTvaPrix = (EditText) findViewById(R.id.tva_pa_ttc_loc_assrance);
		mEtQuotiteAdp1 = (EditText) findViewById(R.id.quodite_adp_1);

		mEtNbrePeriode = (EditText) findViewById(R.id.nombre_periode);

		mEtLoyer1 = (EditText) findViewById(R.id.premier_loyer);
		mEtDg = (EditText) findViewById(R.id.dg);
		mEtValeurAssuree = (EditText) findViewById(R.id.valeur_assuree);
		mEtFraisDossier = (EditText) findViewById(R.id.frais_dossier);
		mEtTvaLoyers = (EditText) findViewById(R.id.tva_loyers);
		mEtQuotiteAdp2 = (EditText) findViewById(R.id.quotite_adp_2);

		mEtMontantSsAssu = (EditText) findViewById(R.id.et_montant_mensuel_sans_ass);
		mEtMontantAvecAssu = (EditText) findViewById(R.id.et_montant_mensuel_avec_ass);

		mEtCoutSsAssu = (EditText) findViewById(R.id.cout_total_sans_ass);
		mEtCoutAvecAssu = (EditText) findViewById(R.id.cout_total_avec_assurences);
		mEtPourcentageCoutAvecAssu = (EditText) findViewById(R.id.et_pourcent_cout_total);
		mEtPourcentageCoutSsAssu = (EditText) findViewById(R.id.et_pourcent_cout_total_sans);

        mSpMois = (Button) findViewById(R.id.sp_mois);

		mEtDecompte = (EditText) findViewById(R.id.et_decompte);
		mLlDecompte = (LinearLayout) findViewById(R.id.ll_decompte);

		mEtTauxPenalite = (EditText)  findViewById(R.id.taux_penalite);
		mLlValeurAssuree = (RelativeLayout)  findViewById(R.id.ll_valeur_assuree);
		mLlFrais = (RelativeLayout) findViewById(R.id.ll_frais);
		mLlTica = (RelativeLayout) findViewById(R.id.ll_tica);
		mLlTicaMod = (RelativeLayout) findViewById(R.id.ll_tica_mod);

		mTvVr = (TextView) findViewById(R.id.tv_vr);
		textFieldVP = (EditText) findViewById(R.id.vp);
		mTvMontAssu = (TextView) findViewById(R.id.tv_mont_assu);
		mTvMontSsAssu = (TextView) findViewById(R.id.tv_mont_ss_assu);

		mTvNiveauPrix = (TextView) findViewById(R.id.tv_niveau);

		mLlResultat = (LinearLayout) findViewById(R.id.ll_resultat);

		mEtTEP = (EditText) findViewById(R.id.tep_loc);


		palierEditext=(EditText)findViewById(R.id.Etpalier);
		palierTextView=(TextView)findViewById(R.id.tv_palier);
		palierRelativeLayout=(RelativeLayout)findViewById(R.id.palierRL);
		tvPalierLayout=(RelativeLayout)findViewById(R.id.tv_palier_layout);


		// The intent must carry BO_TYPE, because equals is called on it directly here and again in
		// initView.
		type_bo = getIntent().getStringExtra("BO_TYPE");

		// BO_MARKETING shows the alert image; initView also keeps the rate button hidden in that
		// mode.
		if (type_bo.equals("BO_MARKETING"))
			findViewById(R.id.alert_img).setVisibility(View.VISIBLE);
		
		// After findBtnFooter, the affiner button is relabelled to compute and the expert button
		// to reset, matching onClick, where btn_affiner runs calculer and btn_expert reloads the
		// parameters.
		findBtnFooter();

        // The extra expert button is shown here; initView or loadCalculParameters may hide it
        // again depending on the type and the palier.
        btnExpertAffiner = (Button) findViewById(R.id.btn_affiner_expert);
        btnAffiner.setText(R.string.calculer);
        btnExpert.setText(R.string.mettre_a_0);
        btnExpertAffiner.setVisibility(View.VISIBLE);
        btnExpertAffiner.setOnClickListener(this);


		// Focus listeners make mListener parse each field when it is left. The tica and TEP fields
		// have no case in mListener and fall to its default branch.
		mEtApport.setOnFocusChangeListener(mListener);
		mEtPrixTTC.setOnFocusChangeListener(mListener);
		mEtNbrePeriode.setOnFocusChangeListener(mListener);
		// Done on any field clears its focus, which triggers mListener before the rest of
		// performInputDoneAction.
		mEtTica.setOnFocusChangeListener(mListener);
		mEtTicaMod.setOnFocusChangeListener(mListener);
		mEtFraisDossier.setOnFocusChangeListener(mListener);
		mEtQuotiteAdp1.setOnFocusChangeListener(mListener);
		mEtQuotiteAdp2.setOnFocusChangeListener(mListener);
		mEtTauxPenalite.setOnFocusChangeListener(mListener);
		mEtTEP.setOnFocusChangeListener(mListener);



		// The same fields receive the Done listener, so confirming from the keyboard and tapping
		// elsewhere go through the same parsing.
		mEtTauxPenalite.setOnEditorActionListener(mOnEditorActionListener);
		mEtApport.setOnEditorActionListener(mOnEditorActionListener);
		mEtPrixTTC.setOnEditorActionListener(mOnEditorActionListener);
		mEtNbrePeriode.setOnEditorActionListener(mOnEditorActionListener);
		mEtTica.setOnEditorActionListener(mOnEditorActionListener);
		mEtTicaMod.setOnEditorActionListener(mOnEditorActionListener);
		mEtFraisDossier.setOnEditorActionListener(mOnEditorActionListener);
		mEtQuotiteAdp1.setOnEditorActionListener(mOnEditorActionListener);
		mEtQuotiteAdp2.setOnEditorActionListener(mOnEditorActionListener);
		mEtTEP.setOnEditorActionListener(mOnEditorActionListener);


        mSpMois.setOnClickListener(this);


		// The deposit, first rent, VR, insured value and TVA fields are wired only when the layout
		// contains them; the first rent field stands for the whole group.
		if (mEtLoyer1 != null){
			mEtLoyer1.setOnFocusChangeListener(mListener);
			mEtDg.setOnFocusChangeListener(mListener);
			mEtValeurAssuree.setOnFocusChangeListener(mListener);
			mEtVR.setOnFocusChangeListener(mListener);
			mEtTvaLoyers.setOnFocusChangeListener(mListener);
			mEtTvaPrix.setOnFocusChangeListener(mListener);


			mEtLoyer1.setOnEditorActionListener(mOnEditorActionListener);
			mEtDg.setOnEditorActionListener(mOnEditorActionListener);
			mEtValeurAssuree.setOnEditorActionListener(mOnEditorActionListener);
			mEtVR.setOnEditorActionListener(mOnEditorActionListener);
			mEtTvaLoyers.setOnEditorActionListener(mOnEditorActionListener);
			mEtTvaPrix.setOnEditorActionListener(mOnEditorActionListener);
		}
		// The palier field is wired only when the layout has it.
		if (palierEditext != null)
		{
			palierEditext.setOnFocusChangeListener(mListener);
			palierEditext.setOnEditorActionListener(mOnEditorActionListener);
		}

		mBtnPeriodicite.setOnClickListener(this);

        // get simulation passed with the intent
        mSimulation = (SimulationResultat) getIntent().getSerializableExtra("simulation");
        // These two flags drive getDeltaTnaNiveauPrix: "BN" selects nature-of-good rows with id 1
        // and "BM" selects engine rows with id 1; the others select id 2.
        achatBateauTypeBN = mSimulation.getEtatVehicule().equals("BN");
        bateauMoteurTypeMoteur = mSimulation.getTypeVehicule().equals("BM");
        // The optional services, prestations, delivery and navigation types are copied into the
        // inherited tarification state used by the calculation helpers.
        mServicesOptionnelsArray = mSimulation.getmServicesOptionnelsArray();
        mPrestationToShowArray = mSimulation.getmPrestationToShowArray();
        typeLivraison = mSimulation.getLivraison();
        typeNavigation = mSimulation.getNavigation();
        // When the periodicity is not an integer, tarificationPeriodicite keeps its previous
        // value.
        try {
            tarificationPeriodicite = Integer.parseInt(mSimulation.getPeriodicite());
        }catch (Exception e)
        {

        }
        tarificationIsCoemprunteur = mSimulation.isCoemprunteur();
        tarificationADP_Coemprunteur_Selected = mSimulation.getTarificationADPCoemprunteurSelected();
        tarificationADP_emprunteur_Selected = mSimulation.getTarificationADPEmprunteurSelected();
        mCurrentBareme = mSimulation.getmSelectedBareme();
        mTypeFinacement = mSimulation.getTypeFinancement();

        // Coming from a demande switches to the second footer (compute, validate, reset, expert)
        // and hides the decompte block, which calculer then leaves hidden.
        mFromDemande = getIntent().getBooleanExtra("from_demande", false);
        if(mFromDemande) {
            // btnExpertAffiner is rebound to the second footer's button, so disableBtn and
            // loadCalculParameters act on the visible one.
            btnExpertAffiner = (Button) findViewById(R.id.btn_affiner_expert2);
            findViewById(R.id.ll_footer_1).setVisibility(View.GONE);
            findViewById(R.id.ll_footer_2).setVisibility(View.VISIBLE);

            Button btnCalculer = (Button) findViewById(R.id.btn_calculer);
            btnValider = (Button) findViewById(R.id.btn_valider);
            Button btnZero = (Button) findViewById(R.id.btn_zero);

            btnCalculer.setOnClickListener(this);
            btnValider.setOnClickListener(this);
            btnZero.setOnClickListener(this);
            btnExpertAffiner.setOnClickListener(this);
            // Hidden here and never shown again by calculer while mFromDemande is true.
            mLlDecompte.setVisibility(View.GONE);
        }

        // For types 1 and 8 this class does not call initView here, so loadCalculParameters and
        // calculer do not run from onCreate for them.
        if(mTypeFinacement !=1 && mTypeFinacement !=8)
            initView();
        // Cleared so that onResume refreshes the selected simulation.
        sendMailButtonClicked=false;


	}

    /**
     * Sets the visibility of the rate, fee and decompte views for mFctId and the type, labels the
     * financial product, forces periodicity and insured-value rules for types 2 and 3, then loads
     * the parameters.
     */
    protected void initView() {
		// When mFctId is not 3, the rate button, fees, TICA rows and decompte are hidden and the
		// intervention button is shown. When it is 3, the rate button is shown unless in
		// BO_MARKETING mode.
		if(mFctId != 3) {
			mBtnTaux.setVisibility(View.GONE);
			mBtnIntervention.setVisibility(View.VISIBLE);

			mLlFrais.setVisibility(View.INVISIBLE);
			mLlTica.setVisibility(View.INVISIBLE);
			mLlTicaMod.setVisibility(View.INVISIBLE);

			findViewById(R.id.ll_decompte).setVisibility(View.GONE);
		}
		else
			if(!type_bo.equals("BO_MARKETING")){
				// For mFctId 3 outside BO_MARKETING, the rate button replaces the intervention
				// button.
				mBtnTaux.setVisibility(View.VISIBLE);
				mBtnIntervention.setVisibility(View.GONE);
			}


        // The label defaults to the credit string (type 1 and unknown types), and the switch
        // replaces it for types 2, 3, 7 and 8.
        String typeFinStr = getString(R.string.credit);

        switch (mTypeFinacement) {
            case 1:
                break;
            case 2:
                typeFinStr = "LOA";
                break;
            case 3:
                typeFinStr = "Locassurance";
                break;
            // Type 7 hides the rate button, and also hides the expert button unless its text reads
            // "Tarifer".
            case 7:
                typeFinStr = getString(R.string.loa_ballon);
                mBtnTaux.setVisibility(View.INVISIBLE);
                if(!btnExpertAffiner.getText().equals("Tarifer"))
                    btnExpertAffiner.setVisibility(View.INVISIBLE);
                break;
            case 8:
                typeFinStr = getString(R.string.credit_assurance);
                break;
            default:
                break;

        }

		
		mTvTypeFinancement.setText(getString(R.string.produit_financier) + " " + typeFinStr);
			


		
		// Type 3 is always monthly: the periodicity is set to 12, copied into the tarification
		// state, and the button is disabled so it cannot change.
		if (mTypeFinacement == 3 )
		{

			mBtnPeriodicite.setEnabled(false);
            mPeriodicite = 12;
            tarificationPeriodicite = mPeriodicite;
		}

		
		// Type 3 lets the user edit the insured value; type 2 disables and hides it; other types
		// keep the layout's setting.
		if (mTypeFinacement == 3 )
			mEtValeurAssuree.setEnabled(true);
		else 
			if (mTypeFinacement == 2 )
			{
				mEtValeurAssuree.setEnabled(false);
				mLlValeurAssuree.setVisibility(View.INVISIBLE);
			}
		
		// Called last, because loadCalculParameters and the calculer it triggers read the
		// visibility and the periodicity set above.
		loadCalculParameters();
	}

    /**
     * Installs the layout; overriding it lets a subclass reuse this screen with another layout.
     */
    protected void setView() {
		setContentView(R.layout.activity_affiner_locassurance);
	}

	/**
	 * Finishes a typed entry: it clears focus so mListener parses the value, hides the keyboard,
	 * invalidates the results unless the field is the penalty rate, and refreshes the palier
	 * display and mortgage fees where relevant.
	 */
	private void performInputDoneAction(TextView v) {
		// Clearing focus fires mListener's focus-lost branch now, so the field's value is already
		// stored when the steps below run.
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		mEtTEP.setText("");

		// This runs after clearFocus, so mListener has already seen the empty text; the "0.0" only
		// stays on screen.
		if (v.getText().length() == 0)
			v.setText("0.0");

		// Any input except the penalty rate makes the displayed results stale. The results and
		// decompte are hidden, the month choice is reset, and the action buttons stay disabled
		// until calculer re-enables them.
		if (v.getId() != R.id.taux_penalite) {
            if (mEtTicaReel != null)
                mEtTicaReel.setText("");
            mLlResultat.setVisibility(View.INVISIBLE);
            mLlDecompte.setVisibility(View.GONE);
            mSpMois.setText(R.string.xeme_mois);
            mEtDecompte.setText("");
            disableBtn(false);
		}

		// With a palier shown, the palier euro amount is recomputed from the percentage field: 20%
		// of 30000 gives 6000.
		if(financeTypeCreditBallon)
		{
			palierPourc=ToolKit.formatStringToDouble(palierEditext.getText().toString());
			double tpall=(palierPourc*prixAchat)/100;
			palierTextView.setText(ToolKit.formatNumberTo3(tpall)+" "+getString(R.string.euro));
			palierEditext.setText(ToolKit.formatNumberTo3(palierPourc));
		}

        // Mortgage fees depend on price, financed amount (price − apport) and duration, so they
        // are recomputed after the price or apport changes, and set to 0 when the box is
        // unchecked.
        if ((v.getId() == R.id.pa_ttc || v.getId() == R.id.apport)) {
            if(buttonFraisHypotheque != null && buttonFraisHypotheque.isChecked())
                mFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - apport, mDuree);
            else
                mFraisHypotheque = 0;


            if(buttonFraisHypotheque != null)
                buttonFraisHypotheque.setText(ToolKit.formatNumberTo3(mFraisHypotheque) + " " + getString(R.string.euro));

        }

	}

	/**
	 * Registers this screen as running_activity and, unless the mail action set
	 * sendMailButtonClicked, copies the current values into the selected simulation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		running_activity = this;

        // Skipped after the mail action so the selected simulation is not rewritten on return.
        if(!sendMailButtonClicked)
		updateSelectedSimulation();

	}

	/**
	 * Recomputes the rate after the price level changes: the conditions' rate delta is applied for
	 * the duration in months, the new rate is shown in both rate fields, and the results are
	 * invalidated.
	 */
	@Override
	protected void reloadAfterNiveau() {
		double delta = getDeltaTnaNiveauPrix(mNiveauPrix);
		double duree = 0;
		// Converts mDuree from periods to months for the TCI lookup. For example, 5 annual periods
		// give 60 months and 8 quarterly ones give 24; monthly keeps mDuree, and any other
		// periodicity leaves 0.
		switch (mPeriodicite) {
		case 1:
			duree = mDuree*12;
			break;
		case 2:
			duree = mDuree*6;
			break;
		case 4:
			duree = mDuree*3;
			break;
		// Case 12 has no break, but it only falls into default's break, so duree stays mDuree.
		case 12:
			duree = mDuree;
			
		default:
			break;
		}
		// Adds the delta and the matching TCI and financing conditions through getTnaNiveauPrix.
		mTNA = getTnaNiveauPrix(delta, (int) duree);
		
		mEtTica.setText(ToolKit.formatNumberTo3(mTNA));
		if (mEtTicaReel != null)
			mEtTicaReel.setText("");
		mEtTicaMod.setText(ToolKit.formatNumberTo3(mTNA));
		mLlResultat.setVisibility(View.INVISIBLE);
        mLlDecompte.setVisibility(View.GONE);
        mSpMois.setText(R.string.xeme_mois);
        mEtDecompte.setText("");
        disableBtn(false);
		
		mEtTEP.setText("");
	}

	/**
	 * Enables or disables the actions that need up-to-date results; calculer enables them and
	 * every invalidating edit disables them.
	 */
	protected void disableBtn(boolean b) {
		btnEmail.setEnabled(b);
		btnImprimer.setEnabled(b);
		btnExpertAffiner.setEnabled(b);
		btnSave.setEnabled(b);
		mBtnIntervention.setEnabled(b);
		mBtnTaux.setEnabled(b);
        if(btnValider != null)
            btnValider.setEnabled(b);
	}

    /**
     * Resets every input and derived value from mSimulation. It then applies the type-specific
     * rules for VR, ADP, mortgage fees and palier, runs calculer when applicable, and refreshes
     * the periodicity labels and the loaned value.
     */
    protected void loadCalculParameters() {

        tarificationVehiculePuissance = mSimulation.getVehiculePuissance();
        tarificationVehiculeMoteur = mSimulation.getVehiculeMoteur();
        tarificationDureeMax = mSimulation.getTarificationDureeMax();
        tarificationDureeMin = mSimulation.getTarificationDureeMin();
        // The RS bounds take the same stored duration bounds as the standard ones.
        tarificationDureeMaxRS = mSimulation.getTarificationDureeMax();
        tarificationDureeMinRS = mSimulation.getTarificationDureeMin();

        // The penalty rate restarts at −1 with an empty field, and the decompte is cleared, so a
        // previous decompte is never shown for reloaded values.
        mTauxPenalite = -1;
        mEtTauxPenalite.setText("");
        mEtDecompte.setText("");
        mSpMois.setText(R.string.xeme_mois);

        // Price and apport are stored as strings in the simulation and parsed with
        // ToolKit.formatStringToDouble.
        prixAchat = ToolKit.formatStringToDouble(mSimulation.getPrixVente());
        apport = ToolKit.formatStringToDouble(mSimulation.getApport());
        CreditPalier creditPalier2 = mSimulation.getSimulationCreditPalier();

        // palierPourc starts from the simulation's VR percentage and mVR from its amount, so both
        // the VR and the palier field begin from the stored values.
        tarificationVR = ToolKit.formatStringToDouble(mSimulation.getvRPerct());
        palierPourc = tarificationVR;
        mVR = ToolKit.formatStringToDouble(mSimulation.getvR());

        // No residual value for these financing types when coming from a demande
        if (mFromDemande && (mTypeFinacement == 1 || mTypeFinacement == 8)) {
            tarificationVR = 0;
            palierPourc = tarificationVR;
            mVR = 0;
        }

        // The construction date is stored as month and year, separated by "-" or "/".
        tarificationDateConstructionBateau = mSimulation.getDateConstructionBateau();
        // Age du bateau en nombre de mois
        if (mSimulation.getEtatVehicule().equals("BO")) {

            // The part before the separator is the month and the part after it the year; both are
            // parsed as integers.
            String[] date;
            if (tarificationDateConstructionBateau.contains("-"))
                date = tarificationDateConstructionBateau.split("-");
            else
                date = tarificationDateConstructionBateau.split("/");

            // An empty month part leaves tarificationAgeMoisBateau unchanged.
            if (!date[0].equals("")) {
                int mois = Integer.parseInt(date[0]);
                int an = Integer.parseInt(date[1]);
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month: "03/2020" gives Date(120, 2, 1). The age is the years between that date
                // and today times 12, plus the remaining months from DateUtils.
                tarificationAgeMoisBateau = (DateUtils
                        .getYearsBetweenDates(new Date(an - 1900, mois - 1, 1),
                                new Date()) * 12)
                        + DateUtils.getMonthBetweenDates(
                        new Date(an - 1900, mois - 1, 1), new Date());
            }
        }
        // tarificationTna keeps the simulation's rate, while mTNA may instead keep the rate the
        // user obtained through refreshTNA.
        tarificationTna = ToolKit.formatStringToDouble(mSimulation.getTnaVariable());

        // mTauxVariable is non-zero only after refreshTNA ran, so a reload keeps a
        // duration-adjusted rate instead of returning to the stored one.
        if (mTauxVariable != tarificationTna && mTauxVariable != 0)
            mTNA = mTauxVariable;
        else
            mTNA = tarificationTna;

        mDG = ToolKit.formatStringToDouble(mSimulation.getDepotGarantie());
        mFraisDossier = mSimulation.getmFraisDeDossier();
        mTvaAchat = ToolKit.formatStringToDouble(mSimulation.getTvaAchat());
        mTvaLoyer = ToolKit.formatStringToDouble(mSimulation.getTvaLoyer());
        mMensualite = mSimulation.getmLoyerSsAss();
        mMensualiteAvecAssurance = mSimulation.getmLoyer();
        mDuree = Integer.parseInt(mSimulation.getmDuree());

        try {
            mPeriodicite = Integer.parseInt(mSimulation.getPeriodicite());
        } catch (Exception e) {
        }

        // Locassurance stays at the periodicity of 12 set in initView.
        if (mTypeFinacement == 3)
            mPeriodicite = 12;

        // A missing or unparsable periodicity is left at 0 and then treated as monthly.
        if (mPeriodicite == 0)
            mPeriodicite = 12;

        // The first rent is recomputed as apport − deposit rather than read from the simulation.
        m1erLoyer = apport - mDG;

        if (mEtLoyer1 != null) {
            refreshApportDG1erLoyer();
        }

        // An insured value that is missing or not a number counts as 0.
        try {
            mAssurance = Double.parseDouble(mSimulation.getValeurAssureeComp());
        } catch (Exception e2) {
            mAssurance = 0;
        }

        // The price level is shown and used later by setupADP and getDeltaTnaNiveauPrix.
        mNiveauPrix = mSimulation.getNiveauPrix();
        mTvNiveauPrix.setText(mNiveauPrix);

        // When an earlier simulation with an id other than "0" exists, its VR percentage is shown
        // instead of palierPourc; palierPourc itself is not changed.
        if (mEtVR != null) {
            if (OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {
                mEtVR.setText(ToolKit.formatNumberTo3(Double.parseDouble(OldSimulation.getvRPerct())));
            } else {
                mEtVR.setText(ToolKit.formatNumberTo3(palierPourc));
            }
            mTvVr.setText(ToolKit.formatNumberTo3(mVR) + " " + getString(R.string.euro));
            mEtDg.setText(ToolKit.formatNumberTo3(mDG));
            mEtTvaPrix.setText(ToolKit.formatNumberTo3(mTvaAchat));
            mEtTvaLoyers.setText(ToolKit.formatNumberTo3(mTvaLoyer));
            mEtLoyer1.setText(ToolKit.formatNumberTo3(m1erLoyer));
            mEtValeurAssuree.setText(ToolKit.formatNumberTo3(mAssurance));
        }

        mEtFraisDossier.setText(ToolKit.formatNumberTo3(mFraisDossier));
        mEtNbrePeriode.setText(String.valueOf(mDuree));
        mEtTicaMod.setText(ToolKit.formatNumberTo3(Calculs.arrondir(mTNA)));
        mEtTica.setText(ToolKit.formatNumberTo3(Calculs.arrondir(mSimulation.getmTna())));
        mEtMontantAvecAssu.setText(ToolKit.formatNumberTo3(mMensualiteAvecAssurance));
        mEtApport.setText(ToolKit.formatNumberTo3(apport));
        mtvEuro.setText(getString(R.string.euro));
        mTvApport.setText("soit " + ToolKit.formatNumberTo3((apport * 100) / prixAchat) + getString(R.string.pourcent));
        mEtPrixTTC.setText(ToolKit.formatNumberTo3(prixAchat));

        // These fields show the quotities from before the reload until the branches below rewrite
        // them.
        mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
        mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        // Sets the apport maximum checked by mListener: 100% for types 1 and 8, otherwise 55% when
        // mFctId is 3 and 50% for other values.
        mPourecentageApportMaxi = 0;

        if (mTypeFinacement == 1 || mTypeFinacement == 8)
            mPourecentageApportMaxi = 100;
        else {
            if (mFctId != 3)
                mPourecentageApportMaxi = 50;
            else
                mPourecentageApportMaxi = 55;
        }

        // Stored quotities replace the previous ones before the ADP fields are finalised.
        mAdp1 = ToolKit.formatStringToDouble(mSimulation.getAdp1());
        mAdp2 = ToolKit.formatStringToDouble(mSimulation.getAdp2());

        // With an earlier simulation (id not "0"), the stored quotities are kept and the deposit
        // is read from SaisieDonnesActivity.depotGarantie, replacing the value taken from
        // mSimulation.
        if (OldSimulation != null && !OldSimulation.getSimulationId().equals("0")) {

            //old when we do affnage
            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
            // Double.parseDouble needs SaisieDonnesActivity.depotGarantie to hold a number at this
            // point.
            mDG = Double.parseDouble(SaisieDonnesActivity.depotGarantie);
        } else {
            // Without an earlier simulation, setupADP recomputes the quotities unless mIsDemande
            // is set, in which case the stored ones are shown and a zero quotity locks its field.
            if (!mIsDemande) { //if !from demande
                setupADP();
            } else {

                mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
                mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
                // A quotity of 0 coming with a demande disables that field so it stays at 0.
                if (mAdp1 == 0)
                    mEtQuotiteAdp1.setEnabled(false);
                if (mAdp2 == 0)
                    mEtQuotiteAdp2.setEnabled(false);
            }
        }

        // Types 1 and 8 handle mortgage fees and the palier. A new simulation computes the fees,
        // while one coming from a demande reads them from the simulation and may turn its VR
        // percentage into a palier.
        if (mTypeFinacement == 1 ||
                mTypeFinacement == 8) {

            if (!mFromDemande) { //if not from demande
                // Fees are computed from price, financed amount (price − apport) and duration.
                mFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - apport, mDuree);

            } else {
                // From a demande, a positive VR percentage is shown as a palier instead: 10% of
                // 50000 shows "% soit 5000". The expert button is hidden.
                if (Double.parseDouble(mSimulation.getvRPerct()) > 0) {

                    financeTypeCreditBallon = true;
                    palierEditext.setText(ToolKit.formatDecimalTo3(Double.parseDouble(mSimulation
                            .getvRPerct())));
                    double montantPalier = Double.parseDouble(mSimulation
                            .getvRPerct())
                            * Double.parseDouble(mSimulation.getPrixVente())
                            / 100;

                    palierTextView.setText("% soit "
                            + ToolKit.formatNumberTo3(montantPalier) + " \u20ac");

                    btnExpertAffiner.setVisibility(View.GONE);
                    palierRelativeLayout.setVisibility(View.VISIBLE);
                    tvPalierLayout.setVisibility(View.VISIBLE);
                    palierTextView.setVisibility(View.VISIBLE);
                    // After moving it to the palier, the simulation's VR is zeroed so the VR is
                    // not counted as well.
                    mSimulation.setvRPerct("0");
                    mSimulation.setvR("0");

                } else {
                    palierRelativeLayout.setVisibility(View.GONE);
                    tvPalierLayout.setVisibility(View.GONE);
                    palierTextView.setVisibility(View.GONE);
                }
                // The fee amount stored with the demande is used as is, and the checkbox follows
                // it in parametrerFraisHypotheque.
                mFraisHypotheque = Double.parseDouble(mSimulation.getFraisHypotheque());
            }
            // Checks the box when the fee is positive and copies it into
            // tarificationFraisHypotheque.
            parametrerFraisHypotheque();
        }

        // A credit palier stored with the simulation, for types 1 and 8, fills the palier field
        // from getPalierCalcul, shows its euro amount, hides the expert button and computes at
        // once.
        if (creditPalier2 != null && (mTypeFinacement == 1 ||
                                      mTypeFinacement == 8)) {

            financeTypeCreditBallon = true;
            palierEditext.setText(ToolKit.formatDecimalTo3(mSimulation
                    .getSimulationCreditPalier().getPalierCalcul()));
            double montantPalier = mSimulation.getSimulationCreditPalier()
                    .getPalierCalcul()
                    * Double.parseDouble(mSimulation.getPrixVente())
                    / 100;

            palierTextView.setText("% soit " + ToolKit.formatNumberTo3(montantPalier) + " \u20ac");

            btnExpertAffiner.setVisibility(View.GONE);
            // When mFctId is 3, the rate calculation button is hidden while a credit palier is
            // shown.
            if (mFctId == 3) {
                findViewById(R.id.btn_calcul_taux).setVisibility(View.INVISIBLE);
            }
            mEtMontantSsAssu.setText(ToolKit.formatNumberTo3(mMensualite));
            // The payment without insurance is shown before calculer, which then overwrites it.
            calculer();
        } else {

            // Without a stored palier, the palier views are hidden unless coming from a demande,
            // where the branch above already decided their visibility.
            if (!mFromDemande) {
                if (palierRelativeLayout != null) {
                    palierRelativeLayout.setVisibility(View.INVISIBLE);
                    palierTextView.setVisibility(View.INVISIBLE);

                }
            }

            // When the VR-to-palier branch above set financeTypeCreditBallon, the results are not
            // computed here and wait for an explicit compute.
            if (!financeTypeCreditBallon) {
                calculer();
            }

        }

        // Labels and the loaned value are refreshed last, after mPeriodicite, the deposit and the
        // apport have their final values.
        setPeriodiciteText();
        setupValeurPretee();
    }

    /**
     * Computes the loaned value excluding tax and shows it in textFieldVP: the price without
     * purchase TVA, minus the first rent (apport − deposit) without rent TVA, minus the deposit.
     */
    private void setupValeurPretee() {
        // Example before Calculs.arrondir: price 24000 at 20% gives 20000; apport 6000 with
        // deposit 1200 gives a first rent of 4800, and 4800 / 1.2 = 4000; the result is 20000 −
        // 4000 − 1200 = 14800.
        double vp = Calculs.arrondir(Calculs.arrondir(prixAchat / (1 + (mTvaAchat / 100))) -
                           Calculs.arrondir((apport - mDG) / (1 + (mTvaLoyer / 100))) - mDG);
        textFieldVP.setText(ToolKit.formatNumberTo3(vp));
    }

    /**
     * Sets the ADP quotities automatically. When the ADP is priced above 0, quotity 1 is set to
     * its cap and quotity 2 follows when a co-borrower ADP is selected; then the fields of
     * unselected insurances are locked at 0.
     */
    private void setupADP() {
        //CALCUL AUTOMATIQUE DE L'ADP
        double valeurPretee = getValeurPretee();

        // The ADP is priced with the current quotities converted to fractions, only to find out
        // whether any ADP applies.
        tarificationADP = calculDesPrestations_ADP(valeurPretee,
                mNiveauPrix, (mAdp1/100),(mAdp2 / 100));

        double adp1 = 0;

        // Cap on quotity 1: 100% up to a loaned value of 600000, otherwise the share 600000
        // represents; 750000 gives 80%.
        if (tarificationADP > 0) {
            if (valeurPretee <= 600000.0)
                adp1 = 100;
            else
                adp1 = (600000.0 / valeurPretee) * 100;

            mAdp1 = adp1;

            // The co-borrower quotity copies the borrower's only when there is a co-borrower and
            // the co-borrower ADP is selected.
            if (tarificationIsCoemprunteur && tarificationADP_Coemprunteur_Selected) {
                mAdp2 = mAdp1;
            }

            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        } else {
            // With no ADP priced, the borrower field is disabled but keeps its value.
            mEtQuotiteAdp1.setEnabled(false);
        }

        // Without a selected co-borrower ADP, quotity 2 is always locked at 0, even after the copy
        // above.
        if (!(tarificationIsCoemprunteur && tarificationADP_Coemprunteur_Selected)) {
            mEtQuotiteAdp2.setEnabled(false);
            mAdp2 = 0;
            mEtQuotiteAdp2.setText(ToolKit.formatNumberTo3(mAdp2));
        }

        // Without a selected borrower ADP, quotity 1 is locked at 0, overriding the cap set above.
        if (!tarificationADP_emprunteur_Selected) {
            mEtQuotiteAdp1.setEnabled(false);
            mAdp1 = 0;
            mEtQuotiteAdp1.setText(ToolKit.formatNumberTo3(mAdp1));
        }
    }

    /**
     * Returns the financed amount: for types 1 and 8 the price minus the apport; for every other
     * type the price minus the first rent and the deposit. Example: a 30000 price with first rent
     * 4000 and deposit 1000 gives 25000.
     */
    protected double getValeurPretee() {
        double reduction;
        // For types 1 and 8 the deposit and the first rent do not enter this amount.
        if (mTypeFinacement == 1 || mTypeFinacement == 8) {
            reduction = prixAchat - apport;
        } else
            reduction = (prixAchat - m1erLoyer - mDG);
        return reduction;
    }

    /**
     * Syncs the checkbox and its label with mFraisHypotheque, then publishes the amount to the
     * tarification state even when the checkbox is absent.
     */
    private void parametrerFraisHypotheque() {
        if (buttonFraisHypotheque != null) {
            if (mFraisHypotheque > 0)
                buttonFraisHypotheque.setChecked(true);
            else
                buttonFraisHypotheque.setChecked(false);

            buttonFraisHypotheque.setText(ToolKit.formatNumberTo3(mFraisHypotheque) + " "
                    + getString(R.string.euro));
        }
        // Assigned outside the null guard, so the tarification state follows mFraisHypotheque in
        // every layout.
        tarificationFraisHypotheque = mFraisHypotheque;
    }

    /**
     * Sets the periodicity button and payment labels for 12, 4, 2 or 1 periods per year. Any other
     * value leaves them unchanged; the reassignments inside each case keep the same value.
     */
    private void setPeriodiciteText() {
        switch (mPeriodicite) {
            case 12:
                mPeriodicite = 12;
                mBtnPeriodicite.setText(R.string.mensuelle);
                mTvMontAssu.setText(R.string.montant_mensuelle_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_mensuelle_sans_assurances);
                break;
            case 4:
                mPeriodicite = 4;
                mBtnPeriodicite.setText(R.string.trimestrielle);
                mTvMontAssu.setText(R.string.montant_trimestriel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_trimestriel_ss_assurances);
                break;
            case 2:
                mPeriodicite = 2;
                mBtnPeriodicite.setText(R.string.semestrielle);
                mTvMontAssu.setText(R.string.montant_semestriel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_semestriel_ss_assurances);
                break;
            case 1:
                mPeriodicite = 1;
                mBtnPeriodicite.setText(R.string.annuelle);
                mTvMontAssu.setText(R.string.montant_annuel_avec_assurances);
                mTvMontSsAssu.setText(R.string.montant_annuel_ss_assurances);
                break;

            default:
                break;
        }
    }

    /**
     * Converts the duration bounds from months to periods of the current periodicity, clamps
     * mDuree to them with a toast, then refreshes the rate.
     */
    private void checkDureeAndTaux() {

        double duree = mDuree;
        int dureeMin, dureeMax;
        // mFctId 3 uses the RS bounds, which loadCalculParameters fills with the same stored
        // values as the standard ones.
        if (mFctId == 3) {
            dureeMax = tarificationDureeMaxRS / (12 / mPeriodicite);
            dureeMin = tarificationDureeMinRS / (12 / mPeriodicite);
        } else {
            dureeMax = tarificationDureeMax / (12 / mPeriodicite);
            dureeMin = tarificationDureeMin / (12 / mPeriodicite);
        }

        // Bounds use integer division: 120 months quarterly gives 120 / (12 / 4) = 40 periods, and
        // semestrially 120 / 6 = 20.
        if (duree > dureeMax) {
            mEtNbrePeriode.setText(ToolKit.formatNumberTo3((double) dureeMax));
            duree = Double.parseDouble(mEtNbrePeriode.getText().toString());
            Toast.makeText(this, "Le nombre de périodes maximal autorisé est : " + dureeMax, Toast.LENGTH_LONG).show();
        } else if (duree < dureeMin) {
            mEtNbrePeriode.setText(ToolKit.formatNumberTo3((double) dureeMin));
            duree = Double.parseDouble(mEtNbrePeriode.getText().toString());
            Toast.makeText(this, "Le nombre de périodes minimal autorisé est : " + dureeMin, Toast.LENGTH_LONG).show();
        }
        // Any fraction from the field is dropped when the clamped duration is stored.
        mDuree = (int) duree;
        refreshTNA();
    }

    /**
     * Dispatches the screen's buttons: computing, reloading the parameters, opening the expert
     * screen, validating over the network, and choosing the periodicity or the decompte month.
     * Other ids go to the parent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calculer:
            case R.id.btn_affiner:
                calculer();
                break;
            // The expert and zero buttons both reload the parameters from the simulation, dropping
            // every unconfirmed edit.
            case R.id.btn_expert:
                loadCalculParameters();
                break;
            case R.id.btn_zero:
                loadCalculParameters();
                break;
            // Opens the expert screen with request code 8, carrying the selected simulation, the
            // demande flag and the BO type; onActivityResult handles the reply.
            case R.id.btn_affiner_expert:
            case R.id.btn_affiner_expert2:
                Intent intent = getIntentCGI_SGB(INTENT_EXPERT);
                // Converts the selected simulation's periodicity and duration to months before it
                // is passed on.
                getDureePeriodiciteMois();
                intent.putExtra("simulation", mSelectedSimulation);
                intent.putExtra("from_demande", mFromDemande);
                intent.putExtra("BO_TYPE", type_bo);
                // mSelectedSimulation must be set, which calculer does, because
                // getDureePeriodiciteMois reads it.
                startActivityForResult(intent, 8);
                break;
            // Validation marks the simulation as validated (flag 99, id "0") and sends it through
            // ApiTaskRequest 400. The previous flag and id are kept in tarificationFlag and
            // simulationAValiderId.
            case R.id.btn_valider:
                mNextIdClicked = v.getId();

                // The flag is saved before being overwritten, so it can be restored when no
                // network is available.
                tarificationFlag = mSelectedSimulation.getSimulationFlag();

                mSelectedSimulation.setCommentaire(getString(R.string.simulation_valide));
                mSelectedSimulation.setSimulationFlag(99);

                simulationAValiderId = mSelectedSimulation.getSimulationId();
                // The id is set to "0" for the request, while simulationAValiderId keeps the id
                // being validated.
                mSelectedSimulation.setSimulationId("0");

                // Without a network, the id and flag are restored and only a toast is shown, so
                // the simulation stays as it was.
                if (Utils.isNetworkAvailable(this)) {
                    mTask = new ApiTaskRequest(400, this);
                    mTask.execute("");
                } else {
                    // Restores exactly the two values changed above; the comment text stays set.
                    mSelectedSimulation.setSimulationId(simulationAValiderId);
                    mSelectedSimulation.setSimulationFlag(tarificationFlag);
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
                }
                break;
            // Opening the periodicity choice invalidates the results first; dialog 260 reports the
            // choice to onButtonOkClicked_DialogMensuelle.
            case R.id.sp_mensuelle:
                mLlResultat.setVisibility(View.INVISIBLE);
                mLlDecompte.setVisibility(View.GONE);
                mSpMois.setText(R.string.xeme_mois);
                mEtDecompte.setText("");
                disableBtn(false);
                Bundle data = new Bundle();
                data.putInt("BUNDLE_ID", 260);
                // Utils.showDialog returns the fragment so this screen can register as its
                // listener.
                MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), data);
                dialog.setDialogMensuelleListener(this);

                break;

            // The decompte month dialog (230) needs a computed simulation and receives the
            // duration to offer the months. Without a simulation, error dialog 150 asks the user
            // to select one.
            case R.id.sp_mois:

                if (mSelectedSimulation != null) {
                    data = new Bundle();

                    data.putInt("BUNDLE_ID", 230);
                    data.putString("DIALOG_TITLE",
                            getString(R.string.decompte_x_eme));

                    data.putInt("DUREE_SIMULATION", mDuree);

                    dialog = Utils.showDialog(getSupportFragmentManager(), data);
                    dialog.setDialogDecompteListener(this);
                } else {
                    data = new Bundle();
                    data.putInt("BUNDLE_ID", 150);
                    data.putString("DIALOG_TITLE", getString(R.string.erreur));
                    data.putString("PROGRESS_DIALOG_MSG",
                            getString(R.string.select_simulation));
                    Utils.showDialog(getSupportFragmentManager(), data);
                }

                break;

            // Ids not handled here, such as the other footer buttons, fall to
            // MotherCalculActivity.
            default:
                super.onClick(v);
        }
    }

    /**
     * Rewrites the selected simulation's periodicity and duration in months. Annual 1 with 5
     * periods becomes 12 and 60, quarterly 4 with 20 periods becomes 12 and 60, and monthly stays
     * unchanged.
     */
    public void getDureePeriodiciteMois() {
        int p = Integer.parseInt(mSelectedSimulation.getPeriodicite());
        int d = Integer.parseInt(mSelectedSimulation.getmDuree());
        // Periodicities other than 1, 2 and 4 pass through unchanged.
        switch (p) {
            case 1:
                p = p * 12;
                d = d * 12;
                break;
            case 4:
                p = p * 3;
                d = d * 3;
                break;
            case 2:
                p = p * 6;
                d = d * 6;
                break;
        }
        // The conversion is applied to the stored values themselves, so the simulation carries
        // months from here on.
        mSelectedSimulation.setPeriodicite(String.valueOf(p));
        mSelectedSimulation.setmDuree(String.valueOf(d));
    }

    /**
     * Handles the expert screen's reply: success closes this screen when coming from a demande,
     * and RESULTAT_RETOUR_AFFINER replaces the selected simulation with the returned one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes leave everything unchanged.
        if (resultCode == RESULT_OK) {
            if (mFromDemande) {
                finish();
            }
        } else if (resultCode == RESULTAT_RETOUR_AFFINER) {
            // The returned simulation replaces mSelectedSimulation, which later callbacks such as
            // the period cancel popup read.
            mSelectedSimulation = (SimulationResultat) data.getSerializableExtra("simulation");
        }

    }

	/***************************************************************************
	 * Le calcul de la simulation proprement dit
	 **************************************************************************/
	protected void calculer() {
		// Computes the payments, total costs, tiers, real TICA and TEP from the shared fields,
		// writes them into the result views, enables the actions, then rebuilds
		// mSelectedSimulation. For type 7 it first checks that the VR lies within the allowed
		// range.
		CreditPalier lCreditPalier = calculatePalierVars(mDuree);
		if (lCreditPalier == null) {
			lCreditPalier = new CreditPalier(0, 0, 0, 0, mDuree, 0, 0);
		}

		// Gestion des erreurs pour verifier que la VR est bien entre l'un des
		// intervals
		double lValeurPalierMin, lValeurPalierMax;
		// As elsewhere, mFctId 3 reads the RS bounds.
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

		// The VR percentage is read from the field's text with Double.parseDouble, so the field
		// must hold a plain number at this point.
		double lValeurVR = Double.parseDouble(mEtVR.getText().toString());
		// For type 7 an out-of-range VR shows error dialog 150 and returns before anything is
		// computed or displayed.
		if (mTypeFinacement == 7) {
			if (lValeurVR < lValeurPalierMin || lValeurVR > lValeurPalierMax) {
				String msg = "La VR doit être entre " + lValeurPalierMin + " % et " + lValeurPalierMax + " %";
				Bundle b = new Bundle();
				b.putInt("BUNDLE_ID", 150);
				b.putString("DIALOG_TITLE", getString(R.string.erreur));
				b.putString("PROGRESS_DIALOG_MSG", msg);
				Utils.showDialog(getSupportFragmentManager(), b);
				return;
			}
		}

		// determination des mensualites, et autres
		mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR, mTvaAchat, mTvaLoyer, m1erLoyer, mDG, 0, mPeriodicite, mTypeFinacement, 0).echeance;

		// Two getTaribatWithDuree runs differ only in the fees argument: the first, with 0, gives
		// the payment without fees stored above; this one, with mFraisDossier, gives lTaribat, on
		// which every branch below builds.
		Calculs.TaribatInputs lTaribat = Calculs.getTaribatWithDuree(prixAchat, mDuree, mTNA, mVR, mTvaAchat, mTvaLoyer, m1erLoyer, mDG, mFraisDossier, mPeriodicite, mTypeFinacement, 0);
		mMensualite = lTaribat.echeance;

		// Financed value used to price the ADP: price − apport for types 1 and 8, price − first
		// rent − deposit for types 2 and 3, and 0 otherwise.
		double lValeurFinanceeSSAssurance;
		if (mTypeFinacement == 1 || mTypeFinacement == 8) {
			lValeurFinanceeSSAssurance = prixAchat - this.apport;
		} else if (mTypeFinacement == 2 || mTypeFinacement == 3) {
			lValeurFinanceeSSAssurance = prixAchat - m1erLoyer - mDG;
		} else {
			lValeurFinanceeSSAssurance = 0;
		}

		// The annual insurance cost is priced on price, financed amount (price − apport),
		// duration, insured value and boat age, and is added to each period's prestations.
		final double lCoutAnnuelAssurance = calculRestePrestations(prixAchat, prixAchat - this.apport, mDuree, mAssurance, tarificationAgeMoisBateau);

		// Type 3: the ADP and insurance are added to each payment, and the tiers depend on the
		// barème type.
		if (mTypeFinacement == 3) {
			final double lADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);
			tarificationADP = lADP;
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			// Prestations per period: for example ADP 12 plus insurance 18 gives 30 on top of the
			// payment.
			final double lPrestations = lADP + lCoutAnnuelAssurance;
			mMensualiteAvecAssurance = lTaribat.echeance + lPrestations;
			mMensualite = lTaribat.echeance;
			final double lMontantMensuelSSAssurance = lTaribat.echeance;

			// The apport covers the first period and the remaining mDuree − 1 periods pay the
			// rounded payment with insurance, plus one period of prestations and the VR. Example:
			// apport 5000, payment 320, duration 48, prestations 30 and VR 0 give 5000 + 320 × 47
			// + 30 = 20070.
			double lCoutTotalAvecAssurance = apport + (toArrondi(mMensualiteAvecAssurance) * (mDuree - 1)) + lCoutAnnuelAssurance + lADP + mVR;
			double lCoutTotalSSAssurance = apport + (toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1)) + mVR;

			// An exception anywhere in the barème block leaves the totals computed above.
			try {
				ArrayList<LnkProduitTarificationsReport> lListReport = mCurrentBareme.getLnkProduitTarificationsReportList();
				// Barème type 4, or type 2 with report value 2, defers the payments: the financed
				// amount accrues interest over the deferred months and the payment is recomputed.
				if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 4 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
					// Report : l'echeance est recalculee apres les mois reportes
					int lNombreMoisReport;
					// The deferred months come from the first report entry through
					// Utils.getReportMonthLocation, and are 0 without a report entry.
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}

					// Price, apport and VR are converted to excluding-tax amounts rounded to 2
					// decimals before the financed amount is formed.
					final double lMontantFinanceAchat = ToolKit.roundD(prixAchat / (mTvaAchat / 100.0 + 1.0), 2);
					final double lMontantFinanceLoyer = ToolKit.roundD(apport / (mTvaLoyer / 100.0 + 1.0), 2);
					final double lVRHT = ToolKit.roundD(mVR / (mTvaAchat / 100.0 + 1.0), 2);
					final double lMontantFinance = ToolKit.roundD(lMontantFinanceAchat - lMontantFinanceLoyer - mDG, 2);
					// Rate per period: 6% with 12 periods per year gives 6 / 1200 = 0.005.
					final double lTauxPeriodique = mTNA / (mPeriodicite * 100);
					// The capital grows by (1 + rate) per deferred month: with 0.005 and 3 months,
					// 10000 becomes about 10150.75.
					final double lAnnuiteDiffere = lMontantFinance * Math.pow(lTauxPeriodique + 1.0, lNombreMoisReport);
					final double lFraisHT = ToolKit.roundD(mFraisDossier / (mTvaLoyer / 100.0 + 1.0), 2);
					// Excluding-tax fees are discounted by one period and removed from the grown
					// capital.
					final double lMontantFinanceCorrige = lAnnuiteDiffere - lFraisHT / (lTauxPeriodique + 1.0);

					// The payment is the periodic payment over mDuree − 1 periods on the corrected
					// capital, with (VR excluding tax − deposit) discounted one period as the
					// residual, then converted back to including rent TVA.
					final double lVPM = Calculs.calculVPM(lTauxPeriodique, mDuree - 1, -lMontantFinanceCorrige, (lVRHT - mDG) / (lTauxPeriodique + 1.0), 0) * (mTvaLoyer / 100.0 + 1.0);
					mMensualiteAvecAssurance = lVPM + lADP + lCoutAnnuelAssurance;
					mMensualite = lVPM;

					// The total counts apport, prestations for the first period and the deferred
					// months, the rounded payments for mDuree − 1 periods, and the VR.
					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * lPrestations + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = apport + toArrondi(lVPM) * (mDuree - 1) + mVR;

					// Tiers: the first period pays apport − deposit plus prestations, the deferred
					// months pay prestations only, and the remaining mDuree − 1 periods pay the
					// new payment.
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
					// Barème 5 (months offered): those months pay prestations only, so the total
					// counts the payment for mDuree − 1 − offered periods. With 48 periods and 2
					// offered, that is 45.
					lCoutTotalAvecAssurance = apport + (lNombreMoisOfferts + 1) * (lCoutAnnuelAssurance + tarificationADP) + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreMoisOfferts);
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1 - lNombreMoisOfferts) + mVR;

					// Three tiers: first period, the offered months with no payment, then the
					// remaining periods with payment and prestations; their durations add up to
					// mDuree.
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
					// Barème 3 (prestations reported) takes its month count from the first report
					// entry, as the deferral does, but keeps the original payment.
					if (lListReport.size() > 0) {
						lNombreMoisReport = Utils.getReportMonthLocation(lListReport.get(0).getRefReportList().getReportValeur());
					} else {
						lNombreMoisReport = 0;
					}
					// The total adds one period of prestations per reported month, while the
					// payment still runs for mDuree − 1 periods.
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
					// Barème 6: the offered count minus one gives the periods after the first that
					// pay the payment and ADP but no insurance. With 3 offered and 48 periods: 1,
					// 2 and 45.
					lCoutTotalAvecAssurance = apport + (lNombreAssurancesOfferts + 1) * tarificationADP + lNombreAssurancesOfferts * toArrondi(lMontantMensuelSSAssurance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreAssurancesOfferts) + mVR;
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1) + mVR;

					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					Palier lPalier2 = new Palier();
					// The middle tier is added only when at least one period besides the first is
					// offered.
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
					// Barème 8 combines offered months and offered insurances; as with barème 6,
					// the first period consumes one offered insurance, hence the minus one.
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
					// The tier list is rebuilt for every case of offered months (0, 1, 2 or more)
					// and remaining insurances. In each case the last tier takes the periods left,
					// so the durations add up to mDuree.
					arrayOfPalier = new ArrayList<>();
					Palier lPalier = new Palier();
					lPalier.setDureePalier(1);
					lPalier.setMensualitePalier(apport - mDG + tarificationADP);
					lPalier.setMensualitePalierSsAssu(apport - mDG);

					// With no offered months, tiers are: the first period, the periods with
					// payment and ADP only, then the rest with full prestations.
					if (lNombreMoisOfferts == 0) {
						Palier lPalier2 = new Palier();
						lPalier2.setDureePalier(lNombreAssurancesOfferts);
						lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance);
						lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

						Palier lPalier3 = new Palier();
						lPalier3.setDureePalier(mDuree - lNombreAssurancesOfferts - 1);
						lPalier3.setMensualitePalier(lMontantMensuelSSAssurance + (lCoutAnnuelAssurance + tarificationADP));
						lPalier3.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);
						arrayOfPalier.add(lPalier);
						arrayOfPalier.add(lPalier2);
						arrayOfPalier.add(lPalier3);

					} else if (lNombreMoisOfferts == 1) {
						// One offered month: the second period pays no payment. It pays insurance
						// and ADP when no insurance is offered, otherwise ADP only; further
						// offered insurances then pay payment plus ADP.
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

							// Offered insurances left after the offered month: with 3 remaining, 1
							// goes to the offered month and 2 to payment-plus-ADP periods.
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

							// With two offered months, two insurances go to them and the rest to
							// payment-plus-ADP periods. When none remain, that tier is left out
							// and the last tier covers mDuree − 3.
							int nombreNormaleL = lNombreAssurancesOfferts - 2;

							// Stays null when no period is left, so the list holds three tiers
							// instead of four.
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

							// With more than two offered months and at least two insurances, the
							// smaller count decides which tier follows. Example with 48 periods, 4
							// months and 2 insurances: 1, 2 ADP-only, 2 insurance-and-ADP, and 43
							// full.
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
					lCoutTotalSSAssurance = 0;
					// Totals are recomputed as the sum of each tier's rounded amount times its
					// duration, plus the VR. Tiers 1 × 5200, 2 × 30 and 45 × 350 give 5200 + 60 +
					// 15750 = 21010.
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

			// Barème 8 totals already come from the tiers; for the others the deposit is
			// subtracted from both totals.
			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				mCoutTotal = lCoutTotalAvecAssurance;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance;
			} else {
				mCoutTotal = lCoutTotalAvecAssurance - mDG;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance - mDG;
			}

			// Cost percentages are relative to prixAchat: a total of 21000 on a 20000 price shows
			// 105%.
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
			// Type 2: the ADP is priced on the financed value and kept in tarificationADP, and the
			// payment with insurance comes from calculTotalPrestation.
			final double lADP = tarificationADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			// calculTotalPrestation adds the prestations to the payment from the price, apport,
			// deposit, duration and insured value.
			final double lMontantMensuelAvecAssurance = mMensualiteAvecAssurance = calculTotalPrestation(lTaribat.echeance, prixAchat, apport, mDG, mDuree, mAssurance);

			// The ADP is turned into a periodic amount by × 12 / periodicity: 15 per month stays
			// 15 when monthly and becomes 45 when quarterly.
			double lCoutTotalAvecAssurance = apport + (toArrondi(lMontantMensuelAvecAssurance) * (mDuree - 1)) + ((tarificationADP * 12.0) / mPeriodicite) + mVR + lCoutAnnuelAssurance;
			double lCoutTotalSSAssurance = apport + (toArrondi(lTaribat.echeance) * (mDuree - 1)) + mVR;

			try {
				ArrayList<LnkProduitTarificationsReport> lListReport = mCurrentBareme.getLnkProduitTarificationsReportList();
				// Same barème cases as type 3, except that the tiers and totals use the ADP and
				// insurance cost separately and the deferral payment keeps only the ADP.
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
					mMensualiteAvecAssurance = lVPM + lADP;
					// lTaribat.echeance is overwritten with the deferred payment, so the tiers and
					// the total without insurance below use the new payment.
					lTaribat.echeance = lVPM;
					mMensualite = lVPM;

					// Deferred total: apport, the ADP for the first period and the deferred
					// months, the rounded payments for mDuree − 1 periods, and the VR.
					lCoutTotalAvecAssurance = apport + (lNombreMoisReport + 1) * lADP + mVR + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1);
					lCoutTotalSSAssurance = apport + toArrondi(lTaribat.echeance) * (mDuree - 1) + mVR;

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
					// Offered months pay ADP and insurance only, so the payment counts for mDuree
					// − 1 − offered periods.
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
					// Reported prestations add one period of ADP and insurance per reported month,
					// and the payment still runs mDuree − 1 periods.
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
					// Offered insurances: those periods pay the payment and ADP, without the
					// insurance, and the rest pays the full amount.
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
					// Barème 8 for type 2 builds the same tier shapes as type 3, with
					// lTaribat.echeance as the payment.
					final int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert() - 1;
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
						lPalier3.setDureePalier(mDuree - lNombreAssurancesOfferts - 1);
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
					// As for type 3, barème 8 totals are the tier sums plus the VR.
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

			// Barème 8 keeps the tier totals; the other barèmes subtract the deposit.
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
			// Remaining types, such as 1, 7 and 8: the ADP and payment with prestations are
			// computed the same way, the payments are rounded with Calculs.arrondir, and only
			// barèmes 5, 6 and 8 rebuild the tiers.
			tarificationADP = calculDesPrestations_ADP(lValeurFinanceeSSAssurance, mNiveauPrix, mAdp1 / 100, mAdp2 / 100);
			tarificationQuotiteADP1 = mAdp1;
			tarificationQuotiteADP2 = mAdp2;

			// The payment with insurance is rounded through Calculs.arrondir before it is stored
			// in mMensualiteAvecAssurance.
			final double lMontantMensuelAvecAssurance = calculTotalPrestation(lTaribat.echeance, prixAchat, apport, mDG, mDuree, mAssurance);
			mMensualite = lTaribat.echeance;
			// Rounded payment without insurance, reused in every tier below.
			final double lMontantMensuelSSAssurance = Calculs.arrondir(lTaribat.echeance);
			mMensualiteAvecAssurance = lMontantMensuelAvecAssurance;
			mMensualiteAvecAssurance = Calculs.arrondir(mMensualiteAvecAssurance);

			double lCoutTotalAvecAssurance;
			double lCoutTotalSSAssurance;
			// With an apport, it pays the first period and mDuree − 1 payments follow; the deposit
			// is subtracted directly here.
			if (apport > 0) {
				lCoutTotalAvecAssurance = apport + (toArrondi(lMontantMensuelAvecAssurance) * (mDuree - 1)) + ((tarificationADP * 12.0) / mPeriodicite) + lCoutAnnuelAssurance + mVR - mDG;
				lCoutTotalSSAssurance = apport + (toArrondi(lTaribat.echeance) * (mDuree - 1)) + mVR - mDG;
			} else {// Cas ou on a un apport valant 0
				// Without an apport every period pays: a payment of 250 over 60 periods, with VR
				// and deposit at 0, gives 15000.
				lCoutTotalAvecAssurance = toArrondi(lMontantMensuelAvecAssurance) * mDuree + mVR - mDG;
				lCoutTotalSSAssurance = toArrondi(lTaribat.echeance) * mDuree + mVR - mDG;
			}
			// These totals are kept for type 7 unless barème 8 applies, because the final
			// assignment skips type 7.
			mCoutTotal = lCoutTotalAvecAssurance;
			mCoutTotalSansAssurance = lCoutTotalSSAssurance;

			// The maintenance contract cost enters the first tiers of barèmes 6 and 8 in this
			// branch.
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

				// Without an apport the totals are the tier sums plus the VR; with one they follow
				// the apport formula.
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
				// Barème 6 here adds the rounded maintenance cost to the first and offered
				// periods, on top of the ADP.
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
					lCoutTotalAvecAssurance = apport + (lNombreAssurancesOfferts + 1) * (tarificationADP + lCoutEntretienArrondi) + lNombreAssurancesOfferts * toArrondi(lMontantMensuelSSAssurance) + toArrondi(mMensualiteAvecAssurance) * (mDuree - 1 - lNombreAssurancesOfferts) + mVR;
					lCoutTotalSSAssurance = apport + toArrondi(lMontantMensuelSSAssurance) * (mDuree - 1) + mVR;
				}

			} else if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				// Palier LNC : mois et assurances offerts
				final int lNombreMoisOfferts = mCurrentBareme.getNombreMoisOffert();
				// The offered insurance count is only reduced when positive, and the first tier
				// then carries the maintenance cost; otherwise the first tier carries the
				// insurance cost.
				int lNombreAssurancesOfferts = mCurrentBareme.getNombreAssurancesOffert();

				arrayOfPalier = new ArrayList<>();
				Palier lPalier = new Palier();
				lPalier.setDureePalier(1);
				lPalier.setMensualitePalier(apport - mDG + tarificationADP);
				// Example: 2 offered insurances leave 1 for the tiers below, and the first tier
				// pays apport − deposit + ADP + maintenance.
				if (lNombreAssurancesOfferts > 0) {
					lNombreAssurancesOfferts--;
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutEntretien);
				} else {
					lPalier.setMensualitePalier(apport - mDG + tarificationADP + lCoutAnnuelAssurance);
				}
				lPalier.setMensualitePalierSsAssu(apport - mDG);

				// With no offered months, the middle tier pays payment, ADP and maintenance for
				// the remaining offered insurances, and the last tier covers mDuree − (remaining +
				// 1) periods.
				if (lNombreMoisOfferts == 0) {
					Palier lPalier2 = new Palier();
					lPalier2.setDureePalier(lNombreAssurancesOfferts);
					lPalier2.setMensualitePalier(tarificationADP + lMontantMensuelSSAssurance + lCoutEntretien);
					lPalier2.setMensualitePalierSsAssu(lMontantMensuelSSAssurance);

					Palier lPalier3 = new Palier();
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

				// Barème 8 totals are always the tier sums plus the VR, with or without an apport.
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

			// Barème 8 keeps its tier totals. Other barèmes subtract the deposit except for type
			// 7, whose mCoutTotal fields keep the values assigned after the first total formula.
			if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8 || (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2 && mCurrentBareme.getRefReport().getReportValeur() == 3 && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
				mCoutTotal = lCoutTotalAvecAssurance;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance;
			} else if (mTypeFinacement != 7) {
				mCoutTotal = lCoutTotalAvecAssurance - mDG;
				mCoutTotalSansAssurance = lCoutTotalSSAssurance - mDG;
			}

			// The percentages here are computed from the local totals, not from mCoutTotal.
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

		// Barème types outside 2, 3, 4, 5, 6 and 8 compute the real TICA from the single payment;
		// those six use the tiers.
		if (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 3
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 5
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 6
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 8
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 4
				&& mCurrentBareme.getRefTypeBareme().getTypeBaremeId() != 2) {
			// The single-payment computation takes duration, payment, TVA, fees, first rent, VR,
			// deposit, periodicity and rate.
			mTicaReel = prepareCalculTicaReel(this.mDuree, mMensualite, mTvaLoyer, mFraisDossier, m1erLoyer, mTvaAchat, mVR, mDG, mPeriodicite, mTNA);
		} else {
			// arrayOfPalier is a field, so when no branch rebuilt it in this call it still holds
			// the tiers of an earlier call or of updateSelectedSimulation. Only a null list gets a
			// single tier covering the whole duration.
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
				// The tiered computation receives arrayOfPalier in place of the single payment and
				// duration.
				mTicaReel = prepareCalculTicaReelForPaliers(mTvaLoyer, mFraisDossier, m1erLoyer, mTvaAchat, mVR, mDG, mPeriodicite, mTNA, arrayOfPalier, false);
			}

			// Logs the rate at debug level under the Tarifications class name.
			Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
		}

		// The real TICA field exists only in some layouts.
		if (mEtTicaReel != null) {
			mEtTicaReel.setText(ToolKit.formatNumberTo3(mTicaReel));
		}
		mLlResultat.setVisibility(View.VISIBLE);

		// Masquage ou non en fonction de la provenance
		if (!mFromDemande) {
			// The decompte block is shown only outside the demande flow, where onCreate hid it.
			mLlDecompte.setVisibility(View.VISIBLE);
		}

		// Fresh results re-enable email, print, expert, save, intervention, rate and validate.
		disableBtn(true);

		try {
			// The tiers of the previous selected simulation are kept and copied onto the new
			// clone, so cloning mSimulation does not discard them.
			ArrayList<Palier> ll = null;
			if (mSelectedSimulation != null)
				ll = mSelectedSimulation.getPaliers();
			// The selected simulation is rebuilt from the original each time, then receives the
			// current values in updateSelectedSimulation.
			mSelectedSimulation = (SimulationResultat) mSimulation.clone();
			mSelectedSimulation.setPaliers(ll);
			updateSelectedSimulation();
			// The TEP is computed from the updated selected simulation and the current financed
			// amount; a clone failure only prints the stack trace and leaves the TEP field as it
			// was.
			double tep = Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPretee());
			mEtTEP.setText(ToolKit.formatNumberTo3(tep));
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * rafraichit la tna
	 * (la tna varie en fonction de la duree)
	 */
	private void refreshTNA() {
		// Recomputes the rate for the current duration. The base from calculTna is adjusted by
		// getTna with the duration in months (annual × 12, semestrial × 6, quarterly × 3, monthly
		// as is, otherwise 0), then published to both rate fields and the tarification state.
		double j = calculTna();
		// Example: 5 annual periods look up 60 months, and 20 quarterly periods also look up 60
		// months.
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
		// mTauxVariable keeps this rate so loadCalculParameters can prefer it on the next reload.
		mTNA = j;
		mTauxVariable = j;

		mEtTica.setText(ToolKit.formatNumberTo3(mTNA));
		mEtTicaMod.setText(ToolKit.formatNumberTo3(mTauxVariable));

		// tarificationTna follows mTNA, so later pricing helpers see the duration-adjusted rate.
		tarificationTna = mTNA;
	}

	/**
	 * Writes the current inputs and results into the selected simulation for types other than 1
	 * and 8, including the tiers; for types 1 and 8 only the parent's update applies.
	 */
	@Override
	protected void updateSelectedSimulation() {
		super.updateSelectedSimulation();
		// Nothing is written when no simulation has been computed yet.
		if (mSelectedSimulation != null && mTypeFinacement != 1 && mTypeFinacement != 8) {
			mSelectedSimulation.setmTicaReel(mTicaReel);
			mSelectedSimulation.setTauxPenalite(mTauxPenalite);
			// The VR percentage comes from palierPourc, shared with the palier field, and the
			// amount from mVR.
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
			// The insured capital is price − apport, capped at 600000: a 700000 price with 50000
			// apport gives 650000, stored as 600000.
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

			// Two or more tiers are stored as they are. A null list, or a list of exactly one
			// tier, is replaced by one tier covering mDuree with the stored payments; an empty
			// non-null list leaves the simulation's tiers unchanged.
			if (arrayOfPalier != null && arrayOfPalier.size() > 1) {
				mSelectedSimulation.setMensualitePalier(arrayOfPalier);
			} else if (arrayOfPalier == null || (arrayOfPalier != null && arrayOfPalier.size() > 0)) {
				// The single tier reuses the payments just written into the simulation, so it
				// matches mMensualiteAvecAssurance and mMensualite.
				arrayOfPalier = new ArrayList<Palier>();
				Palier p = new Palier();
				p.setDureePalier(mDuree);
				p.setMensualitePalier(mSelectedSimulation.getmLoyer());
				p.setMensualitePalierSsAssu(mSelectedSimulation.getmLoyerSsAss());
				arrayOfPalier.add(p);
				mSelectedSimulation.setMensualitePalier(arrayOfPalier);
			}
			// Marks the simulation as not coming from the expert screen.
			mSelectedSimulation.setExpert(false);
		}
	}

	/**
	 * Refresh apport 1er loyer et depot de garantie
	 */
	private void refreshApportDG1erLoyer() {
		// Only for types other than 1 and 8: a zero apport forces the deposit and first rent to 0
		// and locks the deposit field, and any apport unlocks it; both fields are then
		// redisplayed.
		if (mTypeFinacement != 1 && mTypeFinacement != 8) {
			// With no apport there is nothing to split between deposit and first rent, so both
			// become 0.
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

	/**
	 * Applies the periodicity chosen in dialog 260: positions 0 to 3 map to 12, 4, 2 and 1 periods
	 * per year, and other positions keep the previous value. Then the real TICA is cleared, the
	 * duration is clamped and the rate refreshed, and the labels are updated.
	 */
	@Override
	public void onButtonOkClicked_DialogMensuelle(String selectedItemLibelle, int selectedItemPosition) {
		mBtnPeriodicite.setText(selectedItemLibelle);
		// The button already shows the chosen label before the mapping.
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
		if (mEtTicaReel != null) {
			mEtTicaReel.setText("");
		}
		// Must run before setPeriodiciteText because the duration bounds depend on the new
		// periodicity, for example 120 months giving 40 quarterly periods.
		checkDureeAndTaux();
		setPeriodiciteText();
	}

	/**
	 * Shows the chosen month and recomputes the decompte with the current TVA, fees, deposit,
	 * periodicity and duration.
	 */
	@Override
	public void onButtonOkClicked_DialogDecompteListener(String mois) {
		mSpMois.setText(mois);
		calculDecompte(mTvaAchat, mTvaLoyer, mFraisDossier, mDG, mPeriodicite, mDuree);
	}

	/**
	 * Receives the decompte amount and shows it in the penalty rate field.
	 */
	@Override
	protected void onCalculDecompte(double loyer) {
		mEtTauxPenalite.setText(ToolKit.formatNumberTo3(loyer));
	}

	/**
	 * Sums the rate deltas of the barème conditions matching the boat, engine, apport percentage,
	 * price level and financed amount. It also stores the financing and TCI condition groups for
	 * getTnaNiveauPrix.
	 */
	private double getDeltaTnaNiveauPrix(String niveauPrix) {
		double delta = 0;

		ArrayList<TblXmlConditionTypes> listOfConditionType = mCurrentBareme.getTblXmlConditionTypes();
		TblXmlConditionTypes mTConditionsMoteur = null;
		TblXmlConditionTypes mTConditionsNatureBien = null;
		TblXmlConditionTypes mTConditionsApport = null;
		TblXmlConditionTypes mConditionsNiveauPrix = null;
		TblXmlConditionTypes mConditionsMontant = null;

		// Each condition group is found by its type id: 1 financing, 2 TCI, 3 apport, 4 nature of
		// good, 5 engine, 6 price level, 7 amount. With several groups of one id, the last one
		// wins.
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

		// The engine, nature-of-good, apport and price-level groups are read without a null check,
		// so the barème must contain them. The amount group is optional.
		ArrayList<TblXmlConditions> listOftemp = mTConditionsMoteur.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				// Every engine row of the matching nature adds its delta, with no break: id 1 when
				// the vehicle type is "BM", id 2 otherwise.
				if (bateauMoteurTypeMoteur && Integer.parseInt(tblXmlConditinTemp.getNatureMoteurId()) == 1) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
				} else if (!bateauMoteurTypeMoteur && Integer.parseInt(tblXmlConditinTemp.getNatureMoteurId()) == 2) {
					delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
				}
			}
		}
		// Nature-of-good rows add their delta for id 1 when the state is "BN" and id 2 otherwise;
		// a row whose id does not parse is skipped.
		listOftemp = mTConditionsNatureBien.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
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

		// Only the first apport row whose range contains the apport percentage adds its delta:
		// 5000 on 20000 is 25%.
		listOftemp = mTConditionsApport.getTblXmlConditions();
		double apportPercentage = apport / prixAchat * 100;
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
				if (tblXmlConditinTemp.getXmlConditionApportMin() != null && tblXmlConditinTemp.getXmlConditionApportMax() != null) {
					if (apportPercentage >= Double.parseDouble(tblXmlConditinTemp.getXmlConditionApportMin())
							&& apportPercentage <= Double.parseDouble(tblXmlConditinTemp.getXmlConditionApportMax())) {
						delta = delta + tblXmlConditinTemp.getXmlConditionDeltaTna();
						break;
					}
				}
			}
		}
		// The price level letters A, B and C match ids 1, 2 and 3, and the first matching row adds
		// its delta.
		listOftemp = mConditionsNiveauPrix.getTblXmlConditions();
		if (listOftemp.size() > 0) {
			for (int j = 0; j < listOftemp.size(); j++) {
				TblXmlConditions tblXmlConditinTemp = listOftemp.get(j);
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

		// The amount group compares price − apport with each row's range. The first match adds its
		// delta, and rows that cannot be parsed are skipped.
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
		// Example: an engine delta of 0.2 and an apport delta of −0.1 give 0.1.
		return delta;
	}

	/**
	 * Recherche la tna variee en fonction de la duree
	 */
	private double getTnaNiveauPrix(double tna, int duree_demande) {
		// Adds to the given delta the base rate and delta of the first TCI row whose month range
		// contains the duration, then the delta of the first financing row matching the duration,
		// the apport percentage and the price.
		if (conditionsTCI.getTblXmlConditions().size() > 0) {
			for (int i = 0; i < conditionsTCI.getTblXmlConditions().size(); i++) {
				TblXmlConditions catalogConditionItem = conditionsTCI.getTblXmlConditions().get(i);
				// Example: a 60-month duration matching a 49–60 row with rate 4.5 and delta 0
				// turns 0.3 into 4.8.
				double the_duree = Double.parseDouble(String.valueOf(duree_demande));
				if (the_duree >= Double.parseDouble(catalogConditionItem.getXmlConditionMoisMin())
						&& the_duree <= Double.parseDouble(catalogConditionItem.getXmlConditionMoisMax())) {
					tna = tna + catalogConditionItem.getXmlConditionDeltaTna() + catalogConditionItem.getXmlConditionTna();
					break;
				}
			}
		}

		// Financing rows must match all three ranges at once: months, apport percentage of the
		// price, and price.
		double prixAchat_demande = prixAchat;
		double apportPercentage = apport / prixAchat * 100;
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
				// Only the first fully matching financing row counts.
				if ((the_duree >= dureeMin && the_duree <= dureeMax)
						&& (apportPercentage >= apportMin && apportPercentage <= apportMax && (prixAchat_demande >= montantMin && prixAchat_demande <= montantMax))) {
					tna = tna + catalogConditionItem1.getXmlConditionDeltaTna();
					break;
				}
			}
		}
		return tna;
	}

	/**
	 * Returns the first product in mPrestationToShowArray that is both an engine maintenance and
	 * selected, or null when none is, or when the array is null.
	 */
	private TblXmlProduit getSelectedEntretienMoteur() {
		TblXmlProduit selectedEntretienMoteurItem = null;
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
		// Shows dialog 151 titled with the product's label, with yes and no buttons, warning that
		// the period count does not suit the engine maintenance. This screen receives the answer.
		Bundle data = new Bundle();
		data.putInt("BUNDLE_ID", 151);
		data.putString("DIALOG_TITLE", selectedEntretienMoteurItem.getXmlProduitLibelle());
		data.putString("PROGRESS_DIALOG_MSG", getString(R.string.entretien_moteur_period_not_divisble_by_12_warning));
		data.putBoolean("BUTTON_CANCEL", true);
		data.putString("BUTTON_YES", getString(R.string.oui));
		data.putString("BUTTON_NO", getString(R.string.non));

		// The listener is registered on the returned fragment, so the choice comes back to the
		// onPeriodValidation callbacks.
		MyDialogFragment dialogFragment = Utils.showDialog(getSupportFragmentManager(), data);
		dialogFragment.setEntretienMoteurPeriodValidationPopupListener(this);
	}

	/*
	 * Continue with entering the period which is not divisible by 12
	 */
	@Override
	public void onPeriodValidationButtonOkAlertClicked() {
		// The user keeps the typed period count, so the entry is finished normally.
		performInputDoneAction(mEtNbrePeriode);
	}

	/*
	 * Cancel and reset the period value with the old value
	 */
	@Override
	public void onPeriodValidationButtonCancelAlertClicked() {
		// Restores the period count from the selected simulation before finishing the entry, so
		// mListener parses the old value; mSelectedSimulation must be set.
		mEtNbrePeriode.setText(String.valueOf(Integer.parseInt(mSelectedSimulation.getmDuree()))); //set the old nb period value
		performInputDoneAction(mEtNbrePeriode);
	}
}
