/*
 * Down-payment calculator built on the capital calculator. It initialises through the parent's
 * onCreateApport instead of onCreate, sets its own layout, and attaches one focus listener that
 * empties a numeric field on entry and reformats it on exit. The parent's editor-action listener
 * and calculation are reused unchanged.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;
import android.view.View;

import com.android.orca.cgifinance.utils.ToolKit;

public class CalculApportActivity extends CalculCapitalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateApport(savedInstanceState);
        setContentView(R.layout.activity_calcul_apport);
        // On focus gain the field is emptied, so the formatting below sees nothing; on focus loss
        // non-empty text is parsed with ToolKit.formatStringToDouble and rewritten with
        // formatNumberTo3, while an empty field stays empty.
        mFocusChangeListner = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()){

                    case R.id.et_capital:
                        // Entering or leaving the capital field while no delivery value is set and
                        // either mCBlocassurance or mCBloa is checked first shows the warning
                        // dialog.
                        if (mTvLivraison.getText().length() == 0 && (mCBlocassurance.isChecked()
                                || mCBloa.isChecked())) {
                            showdialogLocassuranceLoa();
                        }
                        if (hasFocus) {
                            etCapital.setText("");
                        }
                        String capital = etCapital.getText().toString();
                        if (capital.length() > 0) {
                            double capitalValue = ToolKit.formatStringToDouble(capital);
                            etCapital.setText(ToolKit.formatNumberTo3(capitalValue));
                        }
                        break;
                    case R.id.et_duree:
                        if (hasFocus)
                            etDuree.setText("");
                        String duree = etDuree.getText().toString();
                        // Duration is written back as typed, with no number formatting.
                        if (duree.length() > 0)
                            etDuree.setText(duree);
                        break;
                    case R.id.et_echeance:
                        if (hasFocus)
                            etEcheance.setText("");
                        String echeance = etEcheance.getText().toString();
                        if (echeance.length() > 0) {
                            double montantEcheance = ToolKit.formatStringToDouble(echeance);
                            etEcheance.setText(ToolKit.formatNumberTo3(montantEcheance));
                        }
                        break;
                    case R.id.et_taux:
                        if (hasFocus)
                            etTaux.setText("");
                        String taux = etTaux.getText().toString();
                        if (taux.length() > 0) {
                            double tauxValue = ToolKit.formatStringToDouble(taux);
                            etTaux.setText(ToolKit.formatNumberTo3(tauxValue));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // setupView runs after setContentView and before tvTitle and the fields are used below.
        setupView();
        tvTitle.setText(R.string.calcul_duree);
        etCapital.setOnFocusChangeListener(mFocusChangeListner);
        etCapital.setOnEditorActionListener(mOnEditorActionListener);
        etDuree.setOnFocusChangeListener(mFocusChangeListner);
        etDuree.setOnEditorActionListener(mOnEditorActionListener);
        etEcheance.setOnFocusChangeListener(mFocusChangeListner);
        etEcheance.setOnEditorActionListener(mOnEditorActionListener);
    }

    @Override
    protected void calculerInconnu() {
        // Delegates unchanged to the capital calculator's calculation.
        super.calculerInconnu();
    }
}
