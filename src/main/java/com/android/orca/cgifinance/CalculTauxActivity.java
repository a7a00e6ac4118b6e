/*
 * Computes the rate implied by an amount, a payment, a duration and a frequency, for either a
 * credit or a LOA lease, on a screen that extends CalculCapitalActivity. onCreate fills the fields
 * from Intent extras and sets up focus handling. onCheckboxClicked switches between the credit and
 * LOA layouts and reloads the rate list. calculerInconnu turns the inputs into a series of cash
 * flows. IRR or IRR_credit then finds the per-period rate at which their NPV is zero, and that
 * rate is multiplied by mPeriodicite and by 100 for display.
 */
package com.android.orca.cgifinance;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.CalculTauxListViewAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;

public class CalculTauxActivity extends CalculCapitalActivity implements MyDialogFragment.DialogMensuelleListener {

    /**
     * Row containers toggled by hideShowViews: the mortgage-fee row is for credit, the DG and VR
     * rows are for LOA.
     */
    private LinearLayout mLlHypotheque, mLlDg, mLlVr;
    private EditText etFraisHypotheque;
    private EditText etDg;
    private EditText etVr;
    private EditText etFd;
    private HorizontalListView mList;
    /**
     * Conditions of the last bareme condition type whose id is 2, bound to the horizontal list by
     * show3TauxRefinancement.
     */
    private ArrayList<TblXmlConditions> mArrayOfConditionsTCI;
    /**
     * Button that opens the frequency dialog and shows the label matching mPeriodicite.
     */
    private Button sp_mensuelle;
    /**
     * Mortgage fees, used only in the credit branch, where they are subtracted from the amount
     * financed at time zero.
     */
    private double mFraisHyp;
    /**
     * Label above etApport, switched between the apport and premier loyer strings depending on the
     * financing type.
     */
    private TextView tvApport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateApport(savedInstanceState);
        setContentView(R.layout.activity_calcul_taux);
        // Each field is cleared when it gains focus and reformatted through ToolKit when it loses
        // focus, so the user types a raw number over an already formatted one; an empty field
        // stays empty.
        mFocusChangeListner = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_capital:
                        if (hasFocus)
                            etCapital.setText("");
                        else {
                            String sCapitalValue = etCapital.getText().toString();
                            if (sCapitalValue.length() > 0) {
                                double dCapital = ToolKit.formatStringToDouble(sCapitalValue);
                                etCapital.setText(ToolKit.formatNumberTo3(dCapital));
                            }
                        }
                        break;
                    case R.id.et_echeance:
                        if (hasFocus)
                            etEcheance.setText("");
                        else {
                            String sEcheance = etEcheance.getText().toString();
                            if (sEcheance.length() > 0) {
                                double dEcheance = ToolKit.formatStringToDouble(sEcheance);
                                etEcheance.setText(ToolKit.formatNumberTo3(dEcheance));
                            }
                        }
                        break;
                    case R.id.et_duree:
                        // Duration is an integer count of periods, so it is parsed with
                        // Integer.parseInt and stored in mDuree rather than formatted to decimals.
                        if (hasFocus) {
                            etDuree.setText("");
                        } else {
                            String sDuree = etDuree.getText().toString();
                            if (sDuree.length() > 0) {
                                mDuree = Integer.parseInt(sDuree);
                                etDuree.setText(sDuree);
                            }
                        }
                        break;
                    case R.id.et_apport:
                        if (hasFocus)
                            etApport.setText("");
                        else {
                            String sApport = etApport.getText().toString();
                            if (sApport.length() > 0) {
                                double dApport = ToolKit.formatStringToDouble(sApport);
                                etApport.setText(ToolKit.formatNumberTo3(dApport));
                            }
                        }
                        break;
                    case R.id.et_dg:
                        if (hasFocus)
                            etDg.setText("");
                        else {
                            String sDg = etDg.getText().toString();
                            if (sDg.length() > 0) {
                                double dDg = ToolKit.formatStringToDouble(sDg);
                                etDg.setText(ToolKit.formatNumberTo3(dDg));
                            }
                        }
                        break;
                    case R.id.et_vr:
                        if (hasFocus)
                            etVr.setText("");
                        else {
                            String sVr = etVr.getText().toString();
                            if (sVr.length() > 0) {
                                double dVr = ToolKit.formatStringToDouble(sVr);
                                etVr.setText(ToolKit.formatNumberTo3(dVr));
                            }
                        }
                        break;

                    case R.id.et_frais:
                        if (hasFocus)
                            etFraisHypotheque.setText("");
                        else {
                            String sFraisH = etFraisHypotheque.getText().toString();
                            if (sFraisH.length() > 0) {
                                double dFraisH = ToolKit.formatStringToDouble(sFraisH);
                                etFraisHypotheque.setText(ToolKit.formatNumberTo3(dFraisH));
                            }
                        }
                        break;
                }
            }
        };
        setupView();
        mList = (HorizontalListView) findViewById(R.id.listview);
        tvApport = (TextView) findViewById(R.id.tv4);
        mLlHypotheque = (LinearLayout) findViewById(R.id.ll_hypotheque);
        mLlDg = (LinearLayout) findViewById(R.id.ll_dg);
        mLlVr = (LinearLayout) findViewById(R.id.ll_vr);
        etDg = (EditText) findViewById(R.id.et_dg);
        etVr = (EditText) findViewById(R.id.et_vr);
        etFd = (EditText) findViewById(R.id.et_fd);
        etFraisHypotheque = (EditText) findViewById(R.id.et_frais);
        sp_mensuelle = (Button) findViewById(R.id.sp_mensuelle);
        tvTitle.setText(R.string.calcul_taux);
        String[] listLivraison, listNavigation;
        // Every numeric extra defaults to 0 when it is absent, so a screen opened without extras
        // starts with zero values in all fields.
        prixAchat = getIntent().getDoubleExtra("capital", 0);
        apport = getIntent().getDoubleExtra("apport", 0);
        mDG = getIntent().getDoubleExtra("DG", 0);
        mVR = getIntent().getDoubleExtra("VR", 0);
        mDuree = getIntent().getIntExtra("DUREE", 0);
        mFraisHyp = getIntent().getDoubleExtra("F_HYPOTHEQUE", 0);
        double echeance = getIntent().getDoubleExtra("ECHEANCE", 0);
        mFraisDossier = getIntent().getDoubleExtra("FD", 0);
        // -1 marks a missing type, which falls into the default branch below and is forced to LOA
        // (2).
        mTypeFinacement = getIntent().getIntExtra("type_financement", -1);
        typeLivraison = getIntent().getStringExtra("type_livraison");
        typeNavigation = getIntent().getStringExtra("tarification_type_credit");
        // Delivery and navigation labels are shown only when a non-empty delivery type was passed;
        // otherwise only the default branch fills them, from the first entries of the resource
        // arrays.
        if (typeLivraison != null && typeLivraison.length() > 0) {
            mTvNavigation.setText(getString(R.string.navigation) + ": " + typeNavigation);
            mTvLivraison.setText(getString(R.string.livraison) + ": " + typeLivraison);
        }
        switch (mTypeFinacement) {
            case 1:
                mCBcredit.setChecked(true);
                mCBlocassurance.setChecked(false);
                mCBloa.setChecked(false);
                hideShowViews(true);
                break;
            case 2:
                mCBloa.setChecked(true);
                mCBlocassurance.setChecked(false);
                mCBcredit.setChecked(false);
                tvApport.setText(R.string.premier_loyer);
                etApport.setHint(R.string.premier_loyer);
                break;
            case 3:
                mCBlocassurance.setChecked(true);
                mCBloa.setChecked(false);
                mCBcredit.setChecked(false);
                break;
            default:
                mCBloa.setChecked(true);
                mCBlocassurance.setChecked(false);
                mCBcredit.setChecked(false);
                mTypeFinacement = 2;
                listLivraison = getResources().getStringArray(R.array.livraison_list);
                listNavigation = getResources().getStringArray(R.array.navigation_list);
                mTvNavigation.setText(getString(R.string.navigation) + ": " + listNavigation[0]);
                mTvLivraison.setText(getString(R.string.livraison) + ": " + listLivraison[0]);
                tvApport.setText(R.string.premier_loyer);
                etApport.setHint(R.string.premier_loyer);
                break;
        }
        // Defaults to 12 periods per year (monthly) when no frequency is passed.
        mPeriodicite = getIntent().getIntExtra("PERIODICITE", 12);
        setPeriodiciteText();
        // A non-zero capital from the Intent hides the financing-type checkboxes, which fixes the
        // type for this screen.
        if (prixAchat != 0)
            findViewById(R.id.ll_checkbox).setVisibility(View.INVISIBLE);
        etCapital.setText(ToolKit.formatNumberTo3(prixAchat));
        etApport.setText(ToolKit.formatNumberTo3(apport));
        etDg.setText(ToolKit.formatNumberTo3(mDG));
        etVr.setText(ToolKit.formatNumberTo3(mVR));
        etDuree.setText(String.valueOf(mDuree));
        etEcheance.setText(ToolKit.formatNumberTo3(echeance));
        etFd.setText(ToolKit.formatNumberTo3(mFraisDossier));
        etFraisHypotheque.setText(ToolKit.formatNumberTo3(mFraisHyp));
        etCapital.setOnFocusChangeListener(mFocusChangeListner);
        etEcheance.setOnFocusChangeListener(mFocusChangeListner);
        etDuree.setOnFocusChangeListener(mFocusChangeListner);
        etApport.setOnFocusChangeListener(mFocusChangeListner);
        etDg.setOnFocusChangeListener(mFocusChangeListner);
        etVr.setOnFocusChangeListener(mFocusChangeListner);
        etFraisHypotheque.setOnFocusChangeListener(mFocusChangeListner);
        etCapital.setOnEditorActionListener(mOnEditorActionListener);
        etEcheance.setOnEditorActionListener(mOnEditorActionListener);
        etDuree.setOnEditorActionListener(mOnEditorActionListener);
        etApport.setOnEditorActionListener(mOnEditorActionListener);
        etDg.setOnEditorActionListener(mOnEditorActionListener);
        etVr.setOnEditorActionListener(mOnEditorActionListener);
        etFraisHypotheque.setOnEditorActionListener(mOnEditorActionListener);
        sp_mensuelle.setOnClickListener(this);
    }

    /**
     * The rate list is rebuilt on every resume, so it follows the bareme held in mCurrentBareme at
     * that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        show3TauxRefinancement();
    }

    /**
     * true shows the credit layout (mortgage fees) and hides DG and VR; false shows the reverse
     * for LOA.
     */
    private void hideShowViews(boolean isHypotheque) {
        if (isHypotheque) {
            mLlDg.setVisibility(View.GONE);
            mLlVr.setVisibility(View.GONE);
            mLlHypotheque.setVisibility(View.VISIBLE);
        } else {
            mLlDg.setVisibility(View.VISIBLE);
            mLlVr.setVisibility(View.VISIBLE);
            mLlHypotheque.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_mensuelle:
                Bundle bundle = new Bundle();
                // The dialog is opened with id 260 under BUNDLE_ID; registering this activity as
                // listener routes the choice to onButtonOkClicked_DialogMensuelle.
                bundle.putInt("BUNDLE_ID", 260);
                MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), bundle);
                dialog.setDialogMensuelleListener(this);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Does nothing when no bareme is loaded. When several condition types have id 2, the last one
     * with a non-null list wins, and if none matches the field keeps its previous value.
     */
    private void show3TauxRefinancement() {
        if (mCurrentBareme != null) {
            ArrayList<TblXmlConditionTypes> mArrayOfConditionsType = mCurrentBareme.getTblXmlConditionTypes();
            for (int i = 0; i < mArrayOfConditionsType.size(); i++) {
                TblXmlConditionTypes tblXmlConditionTypes = mArrayOfConditionsType.get(i);
                if (tblXmlConditionTypes.getRefTypeCondition().getTypeConditionId() == 2) {
                    if (tblXmlConditionTypes.getTblXmlConditions() != null) {
                        mArrayOfConditionsTCI = tblXmlConditionTypes.getTblXmlConditions();
                    }
                }
            }
            mList.setAdapter(new CalculTauxListViewAdapter(this, R.layout.calcul_taux_item, R.id.val_duree, mArrayOfConditionsTCI));
        }
    }

    @Override
    public void onButtonOkClicked_DialogMensuelle(String text, int selectedPos) {
        sp_mensuelle.setText(text);
        switch (selectedPos) {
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
        setPeriodiciteText();
    }

    /**
     * Values other than 12, 4, 2 or 1 leave the button text as it was.
     */
    private void setPeriodiciteText() {
        switch (mPeriodicite) {
            case 12:
                sp_mensuelle.setText(R.string.mensuelle);
                break;
            case 4:
                sp_mensuelle.setText(R.string.trimestrielle);
                break;
            case 2:
                sp_mensuelle.setText(R.string.semestrielle);
                break;
            case 1:
                sp_mensuelle.setText(R.string.annuelle);
                break;
        }
    }

    @Override
    protected void onCheckboxClicked(int id) {
        super.onCheckboxClicked(id);
        if (id == R.id.credit) {
            hideShowViews(true);
            tvApport.setText(R.string.apport);
            etApport.setHint(R.string.apport);
        } else {
            hideShowViews(false);
            tvApport.setText(R.string.premier_loyer);
            etApport.setHint(R.string.premier_loyer);
        }
        reloadBareme();
        show3TauxRefinancement();
    }

    @Override
    protected void calculerInconnu() {
        try {
            // calculerTVA runs before any flow is built; the LOA branch then divides by
            // tarificationTvaLoyer and tarificationTvaAchat.
            calculerTVA();
            double echeance = ToolKit.formatStringToDouble(etEcheance.getText().toString());
            prixAchat = ToolKit.formatStringToDouble(etCapital.getText().toString());
            mDuree = Integer.parseInt(etDuree.getText().toString());
            apport = ToolKit.formatStringToDouble(etApport.getText().toString());
            mFraisDossier = ToolKit.formatStringToDouble(etFd.getText().toString());
            // A duration below 1, or a zero payment or zero capital, cannot define a series of
            // flows, so the method stops with a toast.
            if (mDuree < 1 || echeance == 0 || prixAchat == 0) {
                Toast.makeText(this, "Veuillez saisir tous les champs", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mTypeFinacement == 2) {    // Loa
                mDG = ToolKit.formatStringToDouble(etDg.getText().toString());
                mVR = ToolKit.formatStringToDouble(etVr.getText().toString());
                // The duration is reduced by one because the last period is replaced by the
                // residual-value flow appended below, so the array still holds mDuree+1 entries.
                // Example: duration 3, payment 1200 TTC, both VAT rates 20, price 12000, first
                // rent 1200, DG 0, VR 1200, fees 0 gives 2 rents of -1000, an initial
                // 12000/1.2-1200/1.2=9000 and a final -1200/1.2=-1000, so flows are
                // [9000,-1000,-1000,-1000].
                mDuree--;
                // Converts the TTC payment to HT by dividing by 1 plus the rent VAT rate; with a
                // rate of 20, 1200 becomes 1000.
                double loyerHt = echeance / (tarificationTvaLoyer / 100.0 + 1.0);
                ArrayList<Double> mListLoyers = new ArrayList<>();
                for (int i = 0; i < mDuree; i++) {
                    // Frais de dossier are converted to HT and added to the first rent only.
                    if (i == 0)
                        mListLoyers.add(-loyerHt + mFraisDossier / (tarificationTvaLoyer / 100.0 + 1.0));
                    else
                        mListLoyers.add(-loyerHt);
                }
                // The time-zero inflow is the HT price minus the HT first rent minus the deposit.
                // It is inserted at index 0 after the rents are built so it comes before them.
                mListLoyers.add(0, prixAchat / (tarificationTvaAchat / 100.0 + 1.0) - apport / (tarificationTvaLoyer / 100.0 + 1.0) - mDG);
                // The deposit taken at the start is returned at the end and is netted against the
                // HT residual value.
                mListLoyers.add(-mVR / (tarificationTvaAchat / 100.0 + 1.0) + mDG);
                double flows[] = new double[mListLoyers.size()];
                for (int i = 0; i < mListLoyers.size(); i++)
                    flows[i] = mListLoyers.get(i);
                // IRR returns -1.0 when it finds no sign change or does not converge, and that
                // value is treated as failure below.
                double taux = IRR(flows, 0.0041666667, mListLoyers.size());
                if (taux == -1.0) {
                    Toast.makeText(this, "Impossible de calculer le taux", Toast.LENGTH_SHORT).show();
                    mLlResultat.setVisibility(View.INVISIBLE);
                    return;
                }
                // Converts the per-period rate to an annual percentage: 0.005 per month with
                // mPeriodicite 12 gives 0.06, then 6.0.
                taux *= mPeriodicite;
                taux *= 100;
                etTaux.setText(ToolKit.formatDecimalTo3(taux));
            } else {        // Credit
                mFraisHyp = ToolKit.formatStringToDouble(etFraisHypotheque.getText().toString());
                ArrayList<Double> mListLoyers = new ArrayList<>();
                // The application fee reduces the first outflow. Example: payment 400, fee 30 and
                // 3 periods gives -370, -400, -400, with 1200 net financed prepended as
                // [1200,-370,-400,-400].
                for (int i = 0; i < mDuree; i++)
                    if (i == 0)
                        mListLoyers.add(-echeance + mFraisDossier);
                    else
                        mListLoyers.add(-echeance);
                mListLoyers.add(0, prixAchat - apport - mFraisHyp);
                double flows[] = new double[mListLoyers.size()];
                for (int i = 0; i < mListLoyers.size(); i++)
                    flows[i] = mListLoyers.get(i);
                double taux = IRR_credit(flows, 0.0041666667, mListLoyers.size());
                if (taux == -1.0) {
                    Toast.makeText(this, "Impossible de calculer le taux", Toast.LENGTH_SHORT).show();
                    mLlResultat.setVisibility(View.INVISIBLE);
                    return;
                }
                taux *= mPeriodicite;
                taux *= 100;
                etTaux.setText(ToolKit.formatDecimalTo3(taux));
            }
            mLlResultat.setVisibility(View.VISIBLE);
        } catch (NumberFormatException nfe) {
            Toast.makeText(this, "Veuillez saisir tous les champs", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Root finder for NPV_credit. It first widens the interval [0, 0.0041666667] until NPV changes
     * sign, then bisects. The guess argument is not read; both ends are fixed.
     */
    private double IRR_credit(double values[], double guess, int valuesLength) {
        double x1 = 0;
        double x2 = 0.0041666667;
        double f1 = NPV_credit(x1, values, valuesLength);
        double f2 = NPV_credit(x2, values, valuesLength);
        for (int i = 0; i < 100; i++) {
            // A sign change means a root lies between x1 and x2, so widening stops.
            if (f1 * f2 < 0.0)
                break;
            // The end whose NPV is smaller in magnitude is pushed outward by 1.6 times the
            // interval width. From [0, 0.0041666667], moving x1 gives -0.0066666667 and moving x2
            // gives 0.0108333334.
            if (Math.abs(f1) < Math.abs(f2)) {
                x1 += (x1 - x2) * 1.6;
                f1 = NPV_credit(x1, values, valuesLength);
            } else {
                x2 += (x2 - x1) * 1.6;
                f2 = NPV_credit(x2, values, valuesLength);
            }
        }
        // After 100 widenings without a sign change there is no bracket, and -1.0 reports failure.
        if (f1 * f2 > 0.0)
            return -1.0;
        double f = NPV_credit(x1, values, valuesLength);
        double rtb, dx;
        // rtb starts at the end with negative NPV and dx points toward the other end, so each
        // halving keeps a root between rtb and rtb+dx.
        if (f < 0.0) {
            rtb = x1;
            dx = x2 - x1;
        } else {
            rtb = x2;
            dx = x1 - x2;
        }
        for (int j = 0; j < 100; j++) {
            dx *= 0.5;
            double x_mid = rtb + dx;
            double f_mid = NPV_credit(x_mid, values, valuesLength);
            // A non-positive midpoint becomes the new negative end; otherwise rtb stays and only
            // dx shrinks.
            if (f_mid <= 0.0)
                rtb = x_mid;
            // Stops once NPV is within 1e-07 of zero or the step is below 1e-07; after 100
            // halvings without either, -1.0 is returned.
            if (Math.abs(f_mid) < 1e-07 || Math.abs(dx) < 1e-07)
                return x_mid;
        }
        return -1.0;
    }

    /**
     * Discounts flow i by (1+rate)^(i+1), so even the time-zero flow is discounted one period.
     * This scales the whole sum by 1/(1+rate), which keeps its sign and its root unchanged. An
     * infinite or NaN sum fails the comparison and returns -1.0.
     */
    double NPV_credit(double rate, double values[], int count) {
        double result = 0.0;
        for (int i = 0; i < count; i++)
            result += values[i] / Math.pow(1 + rate, i + 1);
        if (result < Double.MAX_VALUE)
            return result;
        else
            return -1.0;
    }

    /**
     * Same bracket-then-bisect search as IRR_credit, applied to the LOA flows through NPV.
     */
    private double IRR(double values[], double guess, int valuesLength) {
        double x1 = 0;
        double x2 = 0.0041666667;
        double f1 = NPV(x1, values, valuesLength);
        double f2 = NPV(x2, values, valuesLength);
        for (int i = 0; i < 100; i++) {
            if (f1 * f2 < 0.0)
                break;
            if (Math.abs(f1) < Math.abs(f2)) {
                x1 += (x1 - x2) * 1.6;
                f1 = NPV(x1, values, valuesLength);
            } else {
                x2 += (x2 - x1) * 1.6;
                f2 = NPV(x2, values, valuesLength);
            }
        }
        if (f1 * f2 > 0.0)
            return -1.0;
        double f = NPV(x1, values, valuesLength);
        double rtb, dx;
        if (f < 0.0) {
            rtb = x1;
            dx = x2 - x1;
        } else {
            rtb = x2;
            dx = x1 - x2;
        }
        for (int j = 0; j < 100; j++) {
            dx *= 0.5;
            double x_mid = rtb + dx;
            double f_mid = NPV(x_mid, values, valuesLength);
            if (f_mid <= 0.0)
                rtb = x_mid;
            if (Math.abs(f_mid) < 1e-07 || Math.abs(dx) < 1e-07)
                return x_mid;
        }
        return -1.0;
    }

    /**
     * Same discounting as NPV_credit, with flow i divided by (1+rate)^(i+1) and -1.0 returned when
     * the sum is infinite or NaN.
     */
    double NPV(double rate, double values[], int count) {
        double result = 0.0;
        for (int i = 0; i < count; i++)
            result += values[i] / Math.pow(1 + rate, i + 1);
        if (result < Double.MAX_VALUE)
            return result;
        else
            return -1.0;
    }

}
