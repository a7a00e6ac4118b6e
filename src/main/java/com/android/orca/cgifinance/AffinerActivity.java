package com.android.orca.cgifinance;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.orca.cgifinance.model.TblXmlProduit;
import com.android.orca.cgifinance.widget.MyDialogFragment;

/*
 * Refinement screen: its input fields, layouts and the editor-action handling for them.
 */
public class AffinerActivity extends MotherCalculActivity implements View.OnClickListener,
        MyDialogFragment.DialogMensuelleListener, MyDialogFragment.EntretienMoteurPeriodValidationPopupListener {

    private EditText mEtLoyer1;

    private EditText mEtQuotiteAdp1;

    private EditText mEtQuotiteAdp2;

    private Button btnExpertAffiner;

    private Button mBtnPeriodicite;

    private EditText mEtApport;

    private EditText mEtDg;

    private EditText mEtNbrePeriode;

    private EditText mEtPrixTTC;

    private EditText mEtTauxPenalite;

    private EditText mEtTica;

    private EditText mEtTicaMod;

    private EditText mEtTvaLoyers;

    private EditText mEtTvaPrix;

    private EditText mEtVR;

    private EditText mEtValeurAssuree;

    private RelativeLayout mLlFrais;

    private RelativeLayout mLlTica;

    private RelativeLayout mLlTicaMod;

    private RelativeLayout mLlValeurAssuree;

    private double mPourecentageApportMaxi;

    private double mTauxVariable;

    private TextView mTvApport;

    private TextView mTvMontAssu;

    private TextView mTvMontSsAssu;

    private TextView mTvVr;

    protected LinearLayout mLlDecompte;

    protected LinearLayout mLlResultat;

    private TextView mtvEuro;

    protected EditText mEtFraisDossier;

    protected CheckBox buttonFraisHypotheque0;

    protected EditText mEtTicaReel;

    protected EditText mEtMontantAvecAssu;

    protected EditText mEtCoutAvecAssu;

    protected EditText mEtPourcentageCoutAvecAssu;

    protected EditText mEtMontantSsAssu;

    protected EditText mEtCoutSsAssu;

    protected EditText mEtPourcentageCoutSsAssu;

    protected EditText mEtTEP;

    protected double mFraisHypotheque;

    private EditText textFieldVP;

    boolean financeTypeCreditBallon = false;

    private Button btnValider;

    private boolean mIsDemande;

    RelativeLayout tvPalierLayout;

    RelativeLayout palierRelativeLayout;

    EditText palierEditext;

    TextView palierTextView;

    private  double palierPourc;

    /**
     * Only the Done action is handled here; the period-count field gets an extra check before its
     * done action.
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(v.getId() == R.id.nombre_periode){
                    TblXmlProduit selectedProduit = getSelectedEntretienMoteur();

                    Integer nbrePeriode = null;

                    try {
                        // An empty or non-numeric entry leaves nbrePeriode null, and that null is
                        // what the period check receives.
                        nbrePeriode = Integer.parseInt(mEtNbrePeriode.getText().toString());
                    } catch (Exception e) {
                        // left null when the field does not hold a valid number
                    }

                    // The confirmation popup replaces the done action only when financing type 7
                    // is active, the period count fails the engine-maintenance check and a
                    // maintenance product is selected; in every other case the done action runs
                    // directly.
                    if (mTypeFinacement == 7 && !isPeriodValidWithEntretienMoteur(nbrePeriode) && selectedProduit != null) {
                        showNbPeriodConfirmationPopup(selectedProduit);
                    } else {
                        performInputDoneAction(v);
                    }

                    // Returning true marks Done as consumed for the period field, whether the
                    // popup or the done action ran.
                    return true;
                }else{
                    performInputDoneAction(v);

                    return true;
                }
            }
            // Any action other than Done returns false, so the system still applies its default
            // handling.
            return false;
        }

    };

}
