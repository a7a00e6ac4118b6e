/*
 * Solves for the number of monthly payments from a capital, an optional down payment (apport) and
 * a monthly budget, on top of the fields and pricing helpers of CalculCapitalActivity. onCreate
 * loads the duration layout, installs a focus listener that clears and reformats numeric fields,
 * and wires it to the inputs. calculerInconnu reads the inputs and makes a rough duration estimate
 * to pick a rate. It then asks Calculs.getDuree for the real duration in a way that depends on
 * mTypeFinacement, and shows either the result or an error toast.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;

public class CalculDureeActivity extends CalculCapitalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateDuree(savedInstanceState);
		setContentView(R.layout.activity_calcul_duree);
		// Each case empties its field on focus gain, so the text read just after is empty and only
		// a focus loss reformats the number through ToolKit.
		mFocusChangeListner = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.et_apport:
					if (hasFocus == true)
						etApport.setText("");
					String strApport = etApport.getText().toString();
					if (strApport.length() > 0) {
						double db = ToolKit.formatStringToDouble(strApport);
						etApport.setText(ToolKit.formatNumberTo3(db));
					}
					break;
				case R.id.et_capital:
					// Runs on both focus gain and loss: the leasing dialog is shown while the
					// delivery field is empty and locassurance or LOA is checked.
					if(mTvLivraison.getText().length()==0&&(mCBlocassurance.isChecked()||mCBloa.isChecked())){
						showdialogLocassuranceLoa();
					}
					if (hasFocus == true)
						etCapital.setText("");
					String strCap = etCapital.getText().toString();
					if (strCap.length() > 0) {
						double db = ToolKit.formatStringToDouble(strCap);
						etCapital.setText(ToolKit.formatNumberTo3(db));
					}
					break;
				case R.id.et_echeance:
					if (hasFocus == true)
						etEcheance.setText("");
					String strEcr = etEcheance.getText().toString();
					if (strEcr.length() > 0) {
						double db = ToolKit.formatStringToDouble(strEcr);
						etEcheance.setText(ToolKit.formatNumberTo3(db));
					}
					break;
				case R.id.et_taux:
					if (hasFocus == true)
						etTaux.setText("");
					String strTaux = etTaux.getText().toString();
					if (strTaux.length() > 0) {
						double db = ToolKit.formatStringToDouble(strTaux);
						etTaux.setText(ToolKit.formatNumberTo3(db));
					}
					break;
				default:
					break;
				}

			}
		};
		setupView();
		tvTitle.setText(R.string.calcul_duree);
		// etTaux is not registered here; its value is written by calculerInconnu.
		etCapital.setOnFocusChangeListener(mFocusChangeListner);
		etCapital.setOnEditorActionListener(mOnEditorActionListener);
		etEcheance.setOnFocusChangeListener(mFocusChangeListner);
		etApport.setOnFocusChangeListener(mFocusChangeListner);
		etEcheance.setOnEditorActionListener(mOnEditorActionListener);
		etApport.setOnEditorActionListener(mOnEditorActionListener);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void calculerInconnu() {

		if (mCurrentBareme != null) {
			try {
				int denominateur = 0;
				double largent = ToolKit.formatStringToDouble(etCapital
						.getText().toString());
				prixAchat = largent;
				String strApport = etApport.getText().toString();
				apport = 0;
				if (strApport.length() > 0)
					apport = ToolKit.formatStringToDouble(strApport);
				double montantecheance = ToolKit.formatStringToDouble(etEcheance
						.getText().toString());
				// Rejecting values under 1 also keeps montantecheance from being zero in the
				// division below.
				if (largent < 1 || montantecheance < 1) {
					Toast.makeText(
							this,
							"Veuillez saisir le capital et le budget mensuel du client",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// This is only an estimate used to pick a rate, truncated toward zero: capital
				// 12000, apport 2000 and budget 500 give 10000 / 500 = 20 months.
				mDuree = (int) ((largent - apport) / montantecheance);
				mDeltaTna = calculTna();
				double tau = getTna(mDeltaTna, mDuree);
				etTaux.setText(ToolKit.formatNumberTo3(tau));
				calculerTVA();

				// Type 3: the budget loses the locassurance share, coefficient times capital over
				// 12 less the insurance gain, and is then raised by the loyer VAT percent. A rate
				// of 20 gives a factor of 1.2.
				if(mTypeFinacement==3){

					Tarifications.PrestationLocassurance presloue=calculPrestationLocassurance(montantecheance, largent, 0, 0);
					double gainAssur=presloue.locass_montant_assurance;
					double echeanceHTLoyer=montantecheance-((presloue.coefficiant_locassurance*largent/12)-gainAssur);
					double echeanceTtcLoyer=(1+(tarificationTvaLoyer/100))*echeanceHTLoyer;	

					// The tarification fields keep the estimated duration, VR 0.01 and zero DG for
					// the pricing done later.
					tarificationVR=0.01;
					tarificationDuree=mDuree;
					prixAchat=largent;
					tarificationDG=0;
					// The int cast drops any fractional month returned by getDuree.
					denominateur= (int)Calculs.getDuree(largent-apport, echeanceTtcLoyer, tau, 0, mReport);
					etDuree.setText(String.valueOf(denominateur));
					mLlResultat.setVisibility(View.VISIBLE);


				}
				else if(mTypeFinacement==2){
					// Type 2 only applies the loyer VAT factor to the budget before solving.
					double echeanceTtcLoyer=(1+(tarificationTvaLoyer/100))*montantecheance;
					tarificationVR=0.01;
					tarificationDuree=mDuree;
					prixAchat=largent;
					tarificationDG=0;
					denominateur=(int)Calculs.getDuree(largent-apport, echeanceTtcLoyer, tau, 0, mReport);
					etDuree.setText(String.valueOf(denominateur));
					mLlResultat.setVisibility(View.VISIBLE);

				}
				else if(mTypeFinacement==1||mTypeFinacement==8){

					// As for types 2 and 3, the apport is subtracted. The rate is then
					// recomputed for the solved duration and replaces the estimate-based one.
					denominateur = (int)Calculs.getDuree(largent-apport, montantecheance, tau, 0, mReport);

					etDuree.setText(String.valueOf(denominateur));
					mDeltaTna = calculTna();
					tau = getTna(mDeltaTna,
							denominateur);
					etTaux.setText(ToolKit.formatNumberTo3(tau));

					mLlResultat.setVisibility(View.VISIBLE);
				}

				// Also reached with 0 when mTypeFinacement is not 1, 2, 3 or 8. By then the
				// duration field and result layout may already show the value, so both are
				// cleared here.
				if (denominateur < 1) {
					etDuree.setText("");
					mLlResultat.setVisibility(View.INVISIBLE);
					Toast.makeText(this,
							getString(R.string.taux_echeance_faible),
							Toast.LENGTH_SHORT).show();
					return;
				}

			} catch (NumberFormatException e) {
				Toast.makeText(
						this,
						"Veuillez saisir le capital et le budget mensuel du client",
						Toast.LENGTH_SHORT).show();
			}

		}

		else {
			// With no bareme selected, nothing is computed and any earlier result is hidden.
			mLlResultat.setVisibility(View.INVISIBLE);
			Toast.makeText(this, getString(R.string.aucun_bareme),
					Toast.LENGTH_SHORT).show();
		}

	}

}
