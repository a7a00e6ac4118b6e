/*
 * Watches for the screen turning on and each time asks the server for the latest update dates of
 * the user's markets, then decides whether to re-authenticate, resynchronise or log out. Its owner
 * registers and unregisters it with registerReciever and unRegisterReciever on the context given
 * at construction. onReceive reads the stored user, derives societeGestion from its market ids and
 * starts task 1500. onRunApiRequest performs the call for a task id, and onStopApiRequest handles
 * the result, which may start task 100 through needAuth. Every navigation path casts the context
 * to Activity, so it must be one.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.GetDateUpdate;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.LnkMarcheSites;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;

import java.util.ArrayList;

public class ScreenReciever extends BroadcastReceiver implements ApiTaskRequest.ApiTaskRequestListener {
    /**
     * Accepts both screen-on and screen-off broadcasts, but onReceive acts only on screen-on.
     */
    private IntentFilter screenStateFilter;
    /**
     * Holds the most recently started task; each new request overwrites it.
     */
    private AsyncTask<String, String, CgiFinanceResponse> mTask;
    private Context context;
    /**
     * Mode sent to getDateUpdate: 1 when only market id 1 is found, 2 when only market id 2 is
     * found, 99 when both are. When neither is found it keeps its earlier value, which is 0 at
     * first.
     */
    private int societeGestion;
    /**
     * Both flags are set to true in onReceive and never reset in this class, so a market found
     * once still counts on every later screen-on event of the same instance.
     */
    private boolean findCgi = false;
    private boolean findSgb = false;
    /**
     * Makes the logout for an "User invalide" response happen at most once per receiver instance.
     */
    private boolean getDateLaunched = false;


    public ScreenReciever(Context context) {
        this.context = context;
        screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public void registerReciever() {
        context.registerReceiver(this, screenStateFilter);
    }

    public void unRegisterReciever() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered;
            // swallowing it lets this be called more than once.
            context.unregisterReceiver(this);
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SCREEN_ON gets through, because an action equal to SCREEN_ON can never equal
        // SCREEN_OFF.
        if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            SharedPreferences prefs = context.getSharedPreferences("CGIFinance", Activity.MODE_PRIVATE);
            String authUserResponse = prefs.getString("auth_response", null);
            // The user is parsed from the JSON stored under auth_response, which a successful task
            // 100 rewrites.
            AuthUserResponse authResponse = new AuthUserResponse(authUserResponse);
            User myUser = authResponse.getUser();

            if (myUser.getTblSite() != null) {
                ArrayList<LnkMarcheSites> tblMarches = myUser.getTblSite().getLnkMarcheSitesList();
                if (tblMarches != null) {
                    // Walks every market link of the user's site; ids other than 1 and 2 are
                    // ignored.
                    for (int i = 0; i < tblMarches.size(); i++) {
                        int marcheId = tblMarches.get(i).getMarcheId();
                        if (marcheId == 1) {
                            findCgi = true;
                        }
                        if (marcheId == 2) {
                            findSgb = true;
                        }
                    }
                }
            }

            // Determine Mode
            if ((!findCgi) & findSgb) {
                societeGestion = 2;
            } else {
                if ((!findSgb) & findCgi) {
                    societeGestion = 1;
                } else {
                    if (findCgi & findSgb) {
                        societeGestion = 99;
                    }
                }
            }

            // Without a network no task starts and only a toast is shown, but societeGestion has
            // already been updated.
            if (Utils.isNetworkAvailable(context)) {
                mTask = new ApiTaskRequest(1500, this)
                        .execute("");
            } else {
                Toast.makeText(context,
                        R.string.not_connected,
                        Toast.LENGTH_LONG).show();
            }


        }
    }

    @Override
    public void onStartApiRequest(int taskId) {

    }

    /**
     * Runs the server call for the task id using the stored username and password and returns its
     * response. A CallException is printed and the method falls through to return null, which is
     * also the result for any other id.
     */
    @Override
    public CgiFinanceResponse onRunApiRequest(int taskId, ApiTaskRequest request) {
        SharedPreferences prefs = context.getSharedPreferences("CGIFinance", Activity.MODE_PRIVATE);
        String storedLogin = prefs.getString("username", null);
        String storedPassword = prefs.getString("password", null);

        if (taskId == 100) {
            CgiFinanceApi service = CgiFinanceApi.getInstance(context);
            try {
                return service.authenticateUser(storedLogin,
                        storedPassword);
            } catch (MultipartUtility.CallException e) {
                e.printStackTrace();
            }

        }
        // Task 1500 uses the societeGestion computed in onReceive, so onReceive must run before
        // this request.
        if (taskId == 1500) {
            CgiFinanceApi service = CgiFinanceApi.getInstance(context);
            try {
                return service.getDateUpdate(
                        societeGestion);
            } catch (MultipartUtility.CallException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onStopApiRequest(int taskId, CgiFinanceResponse result) {
        SharedPreferences prefs = context.getSharedPreferences("CGIFinance", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Outcomes for task 100: a non-null result whose error is set to anything but "User
        // inconnu" stores the JSON and resynchronises. "User inconnu", or a non-null result with a
        // null error, wipes preferences and reopens authentication. A null result does nothing.
        if (taskId == 100) {
            if (result != null && result.getmError() != null) {
                if (!result.getmError().equals("User inconnu")) {
                    editor.putString("auth_response", result.getJson());
                    editor.commit();
                    needSynchro();
                } else {
                    // clear removes every stored value, credentials and saved dates included,
                    // before the login screen opens.
                    editor.clear();
                    editor.commit();
                    ((Activity) context).finishAffinity();
                    final Intent intent = new Intent(context, AuthenticationActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task after
                    // finishAffinity has closed the current stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            } else if (result != null) {
                editor.clear();
                editor.commit();
                ((Activity) context).finishAffinity();
                final Intent intent = new Intent(context, AuthenticationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            }


        }
        if (taskId == 1500) {
            // Any non-null result whose error is not "User invalide" is cast to GetDateUpdate. The
            // branch below is chosen by the same flags that set societeGestion.
            if (result != null && !result.getmError().equals("User invalide")) {
                GetDateUpdate resultResponse = (GetDateUpdate) result;
                // Market launched
                if ((!findCgi) & findSgb) {
                    // Market SGB
                    String dateModifSgb = prefs.getString(
                            "DATE_MODIFICATION_BAREME_SGB", "");
                    String dateReseauSgb = prefs.getString(
                            "DATE_MODIFICATION_RESEAU_SGB", "");
                    String dateReseauNewSgb = resultResponse
                            .getDateReseauSGB();
                    String dateModifNewSgb = resultResponse.getDateModifSGB();
                    // we store the new dates
                    editor.putString(
                            "DATE_MODIFICATION_BAREME_SGB",
                            dateModifNewSgb);
                    editor.putString(
                            "DATE_MODIFICATION_RESEAU_SGB",
                            dateReseauNewSgb);
                    editor.commit();
                    // Date change
                    if (dateReseauNewSgb != null
                            && !dateReseauNewSgb.equals(dateReseauSgb)) {
                        needAuth();
                    } else {
                        // Params change
                        if (dateModifNewSgb != null
                                && !dateModifNewSgb.equals(dateModifSgb)) {
                            needSynchro();
                        }
                    }
                } else {
                    if ((!findSgb) & findCgi) {
                        // Market CGI
                        String dateModifCgi = prefs.getString(
                                "DATE_MODIFICATION_BAREME_CGI", "");
                        String dateReseauCgi = prefs.getString(
                                "DATE_MODIFICATION_RESEAU_CGI", "");
                        String dateReseauNewCgi = resultResponse
                                .getDateReseauCGI();
                        String dateModifNewCgi = resultResponse.getDateModifCGI();
                        // we store the new dates
                        editor.putString(
                                "DATE_MODIFICATION_BAREME_CGI",
                                dateModifNewCgi);
                        editor.putString(
                                "DATE_MODIFICATION_RESEAU_CGI",
                                dateReseauNewCgi);
                        editor.commit();
                        // Date change
                        if (dateReseauNewCgi != null
                                && !dateReseauNewCgi.equals(dateReseauCgi)) {
                            needAuth();
                        } else {
                            // Params change
                            if (dateModifNewCgi != null
                                    && !dateModifNewCgi.equals(dateModifCgi)) {
                                needSynchro();
                            }
                        }
                    } else {
                        if (findCgi & findSgb) {
                            // Market Hybride
                            String dateModifSgb = prefs.getString(
                                    "DATE_MODIFICATION_BAREME_SGB", "");
                            String dateReseauSgb = prefs
                                    .getString(
                                            "DATE_MODIFICATION_RESEAU_SGB",
                                            "");
                            String dateModifCgi = prefs.getString(
                                    "DATE_MODIFICATION_BAREME_CGI", "");
                            String dateReseauCgi = prefs
                                    .getString(
                                            "DATE_MODIFICATION_RESEAU_CGI",
                                            "");
                            String dateReseauNewSgb = resultResponse
                                    .getDateReseauSGB();
                            String dateModifNewSgb = resultResponse
                                    .getDateModifSGB();
                            String dateReseauNewCgi = resultResponse
                                    .getDateReseauCGI();
                            String dateModifNewCgi = resultResponse
                                    .getDateModifCGI();
                            // we store the new dates
                            editor.putString(
                                    "DATE_MODIFICATION_BAREME_SGB",
                                    dateModifNewSgb);
                            editor.putString(
                                    "DATE_MODIFICATION_RESEAU_SGB",
                                    dateReseauNewSgb);
                            editor.putString(
                                    "DATE_MODIFICATION_BAREME_CGI",
                                    dateModifNewCgi);
                            editor.putString(
                                    "DATE_MODIFICATION_RESEAU_CGI",
                                    dateReseauNewCgi);
                            editor.commit();
                            // Date change
                            if ((dateReseauNewCgi != null && !dateReseauNewCgi
                                    .equals(dateReseauCgi))
                                    || (dateReseauNewSgb != null && !dateReseauNewSgb
                                    .equals(dateReseauSgb))) {
                                needAuth();
                            } else {
                                // Params change
                                if ((dateModifNewCgi != null && !dateModifNewCgi
                                        .equals(dateModifCgi))
                                        || (dateModifNewSgb != null && !dateModifNewSgb
                                        .equals(dateModifSgb))) {
                                    needSynchro();
                                }
                            }
                        }
                    }
                }

            } else if (result != null && result.getmError().equals("User invalide") && !getDateLaunched) {
                getDateLaunched = true;
                //Clear preference file
                editor.clear();
                editor.commit();
                ((Activity) context).finishAffinity();
                //Start Auth page
                final Intent intent = new Intent(context, AuthenticationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }

    }

    @Override
    public void onUpdateApiProgress(String[] update) {

    }

    /**
     * Closes the whole activity stack and opens MaqueActivity in a new task with synchronize set
     * to true.
     */
    private void needSynchro() {
        ((Activity) context).finishAffinity();
        final Intent intent = new Intent(context, MaqueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("synchronize", true);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Starts task 100, whose result comes back through onStopApiRequest; if the response is
     * accepted there, it leads to needSynchro.
     */
    private void needAuth() {
        if (Utils.isNetworkAvailable(context)) {
            mTask = new ApiTaskRequest(100, this)
                    .execute("");
        } else {
            Toast.makeText(context,
                    R.string.not_connected,
                    Toast.LENGTH_LONG).show();
        }
    }
}
