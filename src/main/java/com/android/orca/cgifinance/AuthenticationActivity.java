/*
 * Login screen: on start it clears the launcher badge count, then either blocks a device whose
 * display size class is "normal" with an alert that closes the activity, or shows the version
 * label and wires the login form and the reset-password link. If a username and password are
 * already stored it jumps straight to MaqueActivity. A login or reset starts an ApiTaskRequest
 * with this activity as listener, and the request type picks the branch in each callback:
 * onStartApiRequest shows the waiting dialog, onRunApiRequest calls CgiFinanceApi and returns its
 * result, and onStopApiRequest reads that result. mTask holds the running request so onPause can
 * cancel it, and mLoginOublie carries the login from the reset dialog to the API call.
 */
package com.android.orca.cgifinance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.Password;
import com.android.orca.cgifinance.model.ReinitialserMDP;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.DeviceInfo;
import com.android.orca.cgifinance.utils.TextUtilities;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Acts as the listener for the request task and for three kinds of dialog callbacks, so every
 * dialog built here reports its buttons back to this activity.
 */
public class AuthenticationActivity extends FragmentActivity implements ApiTaskRequest.ApiTaskRequestListener,
        MyDialogFragment.MyDialogPwdFragmentListener, MyDialogFragment.MyAlertDialogFragmentListener,
        MyDialogFragment.DialogAlertUpdateListener{

    private EditText mEtUsername;
    private EditText mEtPassword;
    /**
     * Last dialog created by showWaitingDialog; stays null until one is shown, and the request end
     * handlers dismiss it.
     */
    private MyDialogFragment mWaitingDialog;
    /**
     * Latest request started by login or onButtonOkClicked; kept so onPause can cancel it, and
     * each new request replaces it.
     */
    private AsyncTask<String, String, CgiFinanceResponse> mTask;
    /**
     * Login typed in the reset-password dialog; onButtonOkClicked sets it before starting the
     * task, because onRunApiRequest reads it for types 800 and 2400.
     */
    private String mLoginOublie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        try {
            // Badge removal failing only logs the stack trace, and the screen carries on.
            ShortcutBadger.removeCountOrThrow(this);

        } catch (ShortcutBadgeException e) {
            e.printStackTrace();
        }
        // On the "normal" size class the login views are never wired; the alert (id 150) reports
        // to this activity, whose onButtonOkAlertClicked finishes it.
        if (DeviceInfo.GetDeviceDisplayLayoutSize(this).equals("normal")) {
            Bundle bdl = new Bundle();
            bdl.putInt("BUNDLE_ID", 150);
            bdl.putString("DIALOG_TITLE", getString(R.string.attention));
            bdl.putString("PROGRESS_DIALOG_MSG", getString(R.string.device_non_compatible));
            MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), bdl);
            dialog.setMyAlertDialogFragmentListener(this);
        } else {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;
                TextView tvVersion = (TextView) findViewById(R.id.tv_version);
                // Label is type_project, then " V", versionName, "." and versionCode, so
                // versionName 2.1 with versionCode 7 reads "... V2.1.7".
                tvVersion.setText(getString(R.string.type_project) + " V" + version + "." + verCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mEtUsername = (EditText) findViewById(R.id.et_login);
            mEtPassword = (EditText) findViewById(R.id.et_pwd);
            Button btnConnexion = (Button) findViewById(R.id.btn_connect);
            btnConnexion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action logs in and returns true to consume the event; any
                    // other action returns false so default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mEtPassword.clearFocus();
                        login();
                        return true;
                    }
                    return false;
                }
            });
            TextView tvJachete = (TextView) findViewById(R.id.reinitialiseMdp);
            tvJachete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReinitialiserPWDDialog();
                }
            });

            SharedPreferences sPrefs = getSharedPreferences(
                    "CGIFinance", MODE_PRIVATE);
            // This activity writes these keys only after a successful login by an active user, so
            // both being non-empty skips the form; finish keeps this screen off the back stack.
            String username = sPrefs.getString("username", null);
            String password = sPrefs.getString("password", null);
            if (username != null && username.length() > 0 && password != null &&
                    password.length() > 0) {
                Intent intent = new Intent(this, MaqueActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Dialog id 170 asks for the login to reset; its OK comes back through onButtonOkClicked.
     */
    private void showReinitialiserPWDDialog() {
        Bundle bdl = new Bundle();
        bdl.putInt("BUNDLE_ID", 170);
        bdl.putString("DIALOG_TITLE", getString(R.string.reinitialiser_pwd_title));
        bdl.putString("PROGRESS_DIALOG_MSG", getString(R.string.reinitialiser_pwd_msg));
        MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), bdl);
        dialog.setDialogPwdListener(this);
    }

    /**
     * Dialog id 460 gets no listener, so its buttons trigger no callback here.
     */
    private void showAuthErrorDialog(String errorMsg) {
        Bundle bdl = new Bundle();
        bdl.putInt("BUNDLE_ID", 460);
        bdl.putString("DIALOG_TITLE", getString(R.string.erreur));
        bdl.putString("PROGRESS_DIALOG_MSG", errorMsg);
        Utils.showDialog(getSupportFragmentManager(), bdl);
    }

    /**
     * Takes a View so it can serve as a click handler; the dialog's OK reaches
     * onButtonOkAlertUpdateClicked, which opens the install link.
     */
    public void showDownloadCgiNewVersion(View v) {
        Bundle bdl = new Bundle();
        bdl.putInt("BUNDLE_ID", 470);
        bdl.putString("DIALOG_TITLE", getResources().getString(R.string.taripro));
        String msg = getString(R.string.type_project) + " V 3.8.194";
        bdl.putString("MESSAGE", msg);
        MyDialogFragment dialog = Utils.showDialog(getSupportFragmentManager(), bdl);
        dialog.setDialogAlertUpdateListener(this);
    }

    private void login() {
        // The && short-circuits: an empty username stops here without checking the password, and
        // each check gets its own empty-field message.
        if (!TextUtilities.checkIfNull(this, mEtUsername, getString(R.string.empty_username))
                && !TextUtilities.checkIfNull(this, mEtPassword, getString(R.string.empty_password))) {
            if (Utils.isNetworkAvailable(this)) {
                //Create and execute a task that call webservice Authentication
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                        INPUT_METHOD_SERVICE);
                // Keyboard is hidden before request type 100 starts, so it does not cover the
                // waiting dialog.
                imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
                mTask = new ApiTaskRequest(100, this);
                mTask.execute("");
            } else {
                // Without a network, no task is created and mTask keeps its previous value.
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showWaitingDialog(int requestType) {
        Bundle bdl = new Bundle();
        bdl.putInt("BUNDLE_ID", 110);
        // Only types 100 and 800 show dialog id 110 with their own message; any other type, such
        // as 2400, shows nothing and leaves mWaitingDialog as it was.
        switch (requestType) {
            case 100:
                bdl.putString("PROGRESS_DIALOG_MSG",
                        getString(R.string.waiting_msg));
                mWaitingDialog = Utils.showDialog(getSupportFragmentManager(), bdl);
                break;
            case 800:
                bdl.putString("PROGRESS_DIALOG_MSG",
                        getString(R.string.pwd_loading));
                mWaitingDialog = Utils.showDialog(getSupportFragmentManager(), bdl);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStartApiRequest(int requestType) {
        showWaitingDialog(requestType);
    }

    @Override
    public CgiFinanceResponse onRunApiRequest(int requestType, ApiTaskRequest apiRequest) {
        CgiFinanceResponse response;
        // Each branch returns the API result, or null when a CallException is swallowed;
        // onStopApiRequest turns that null into the not_connected toast.
        switch (requestType) {
            case 100:
                try {
                    response = CgiFinanceApi.getInstance(this).authenticateUser(
                            mEtUsername.getText().toString(), mEtPassword.getText().toString());
                    return response;
                } catch (MultipartUtility.CallException e) {
                    // a failed call yields no response
                }
                break;

            case 800:
                try {
                    String res =
                            CgiFinanceApi.getInstance(this).motDePasseOublie(mLoginOublie);
                    // The reset calls return a plain string, wrapped in Password so it fits the
                    // CgiFinanceResponse return type.
                    return new Password(res);
                } catch (MultipartUtility.CallException e) {
                    // a failed call yields no response
                }
                break;
            case 2400:
                try {
                    String res =
                            CgiFinanceApi.getInstance(this).reinitialiserPWD(
                                    mLoginOublie);
                    return new Password(res);
                } catch (MultipartUtility.CallException e) {
                    // a failed call yields no response
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onStopApiRequest(int requestType, CgiFinanceResponse userResponse) {
        switch (requestType) {
            case 100:
                if(mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                if (userResponse != null) {
                    // Code 200 with an active user saves the credentials and the raw JSON, code
                    // 302 shows the cipher error, and any other code shows the wrong-credentials
                    // message.
                    if (userResponse.getmErrorCode() == 200) {
                        // The cast relies on authenticateUser returning an AuthUserResponse.
                        if (!((AuthUserResponse) userResponse).getUser().getUserActif()) {
                            showAuthErrorDialog(getResources().getString(R.string.user_desctive));
                        } else {
                            SharedPreferences sPrefs = getSharedPreferences(
                                    "CGIFinance", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sPrefs.edit();
                            editor.putString("username",
                                    mEtUsername.getText().toString());
                            editor.putString("password",
                                    mEtPassword.getText().toString());
                            editor.putString("auth_response",
                                    userResponse.getJson());
                            // commit writes synchronously, so the stored keys exist before
                            // MaqueActivity starts and before onCreate next checks them.
                            editor.commit();
                            Intent intent = new Intent(this, MaqueActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (userResponse.getmErrorCode() ==
                            302) {
                        showAuthErrorDialog(getResources().getString(R.string.chifrement_error));
                    } else {
                        showAuthErrorDialog(getResources().
                                getString(R.string.wrong_username_or_password));
                    }
                } else {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).
                            show();
                }
                break;
            case 800:
                mWaitingDialog.dismiss();
                if (userResponse != null) {
                    Password password = (Password) userResponse;
                    // For type 800 only the string result "1" counts as success.
                    if (password.getResult().equals("1")) {
                        Toast.makeText(this, R.string.reinitialiseMdp, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.pw_reinitialise_error, Toast.LENGTH_SHORT).
                                show();
                    }
                } else {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).
                            show();
                }
                break;

            case 2400:
                 if(mWaitingDialog!=null) mWaitingDialog.dismiss();
                if (userResponse != null) {
                    Gson gson = new Gson();
                    // The TypeToken here yields ReinitialserMDP's own type, so the response JSON
                    // is parsed straight into that object.
                    Type listType = new TypeToken<ReinitialserMDP>() {}.getType();
                    ReinitialserMDP reinitialserMDP = gson.fromJson(userResponse.getJson(),
                            listType);
                    // Success is a code of exactly 200; any other code shows
                    // pw_reinitialise_error.
                    if (reinitialserMDP.getCode().longValue() == 200L) {
                        Toast.makeText(this, R.string.reinitialiseMdpMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.pw_reinitialise_error, Toast.LENGTH_SHORT).
                                show();
                    }
                } else {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).
                            show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onUpdateApiProgress(String[] progressValue) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTask != null) {
            // Passing true allows the thread running the request to be interrupted; the field is
            // cleared so a later pause has nothing left to cancel.
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onButtonOkClicked(String loginOublie) {
        mLoginOublie = loginOublie;
        if (Utils.isNetworkAvailable(this)) {
            // Starts the reset request type 2400, which per showWaitingDialog shows no waiting
            // dialog.
            mTask = new ApiTaskRequest(2400, this);
            mTask.execute("");
        } else {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onButtonCancelAlertClicked(String uriString) {

    }

    @Override
    public void onButtonOkAlertClicked(String uriString) {
        // Only the device-incompatibility alert registers this listener, so OK there closes the
        // screen.
        finish();
    }

    @Override
    public void onButtonOkAlertUpdateClicked(Message m) {
        // Opens install_cgi_url in whatever app handles ACTION_VIEW; the Message argument is not
        // used.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.install_cgi_url)));
        startActivity(intent);
    }

    @Override
    public void onButtonCancelAlertUpdateClicked() {

    }
}
