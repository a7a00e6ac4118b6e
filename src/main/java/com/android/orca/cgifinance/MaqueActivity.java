/*
 * Main screen shown after login: it greets the user, offers one or both markets (CGI, SGB)
 * according to the user's site links, and keeps the cached rate tables, seller lists and messages
 * in the "CGIFinance" preferences current. Work is split by numeric request ids: an ApiTaskRequest
 * is built with an id, onRunApiRequest makes the matching CgiFinanceApi call, and onStopApiRequest
 * stores the reply and starts the next id. A full refresh runs 200 (rate table), then 300 (file
 * downloads), then 100 (authentication), which fans out to 900, 700, 9000 and, for fctId 3, 1300.
 * A quick start runs 1500 (update dates), which picks one of 100, the full refresh or 900. The
 * bottom progress panel, the touch block on the window and ws_calls_count are shared across these
 * callbacks and decide when the panel slides away.
 */
package com.android.orca.cgifinance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.orca.cgifinance.distant.AuthUserResponse;
import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.GetBareme;
import com.android.orca.cgifinance.distant.GetDateUpdate;
import com.android.orca.cgifinance.distant.MessageResponse;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.LnkMarcheSites;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.User;
import com.android.orca.cgifinance.model.Vendeures;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to API task events, its own views and two dialog callbacks, so every request result,
 * button click and dialog choice comes back into this one activity.
 */
public class MaqueActivity extends FragmentActivity implements ApiTaskRequest.ApiTaskRequestListener, View.OnClickListener,
        MyDialogFragment.DialogListMessageListener, MyDialogFragment.DialogAlertUpdateListener
{
    /**
     * Card made visible whenever bo_type is "BO_MARKETING" (on resume and after each dismiss) and
     * hidden when switching back to production mode.
     */
    private CardView alert_icon;
    private TextView tvWaiting;
    private LinearLayout mLlProgress;
    private ProgressBar mProgressBar;
    /**
     * Holds the most recently created request; onPause cancels only this one, so with several
     * requests started by StartWSThread it refers to whichever was assigned last.
     */
    private ApiTaskRequest mTask;
    /**
     * Handler bound to the thread that creates the activity; downloadBareme posts the progress
     * panel work through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set from the 200 reply and read by request 300 to get the five file sources, so 300 must
     * only run after a successful 200.
     */
    private GetBareme mGetBareme;
    private ToggleButton mSwitch, testBO;
    private TextView mSwitchText,BoMarketingTxt;
    /**
     * mMarcheId starts at 1 and is switched to 1 or 2 by the cgi and sgb buttons; it picks the
     * delegation screen, the "is_cgi" extra and the web view flavour. fctId comes from the stored
     * user; value 3 shows the delegation switch and adds request 1300.
     */
    private int mMarcheId = 1, fctId;
    private ImageButton btnSync;
    private ImageButton btnMail;
    private ScreenReciever screenReciever;
    /**
     * Stays false until the first onPause, so the first onResume after onCreate does not fetch
     * messages a second time.
     */
    private boolean isResumed = false;
    private ArrayList<Message> mListMessage;
    /**
     * mProgressVisible records whether the panel is slid down; because translationYBy is relative,
     * sliding twice without this guard would move the panel twice its height.
     */
    private boolean mProgressVisible = false, findCgi = false, findSgb = false, isDelegation = false;
    /**
     * Derived in onCreate from the site links: 1 for CGI only, 2 for SGB only, 99 for both, and
     * left at 0 when neither is linked; it is sent with request 1500.
     */
    private int societeGestion;
    /**
     * Either "BO_STANDARD" or "BO_MARKETING"; passed to the rate table, seller, message and
     * network calls and toggled by the type_bo_btn button.
     */
    private String bo_type ="BO_STANDARD";
    /**
     * Counts finished callbacks of the post-authentication batch; 100 itself counts as one, so the
     * batch is 100, 900, 700 and 9000 (four) or those plus 1300 for fctId 3 (five).
     */
    private int ws_calls_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marque);
        // Subscribes this device to the global push topic so broadcast notifications reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/global");

        // When the activity is opened from a notification, its extras carry the title and body;
        // the title falls back to the app name if NOTIFICATION_TITRE is absent.
        if(getIntent().getExtras() != null)
        {
            String message_title = this.getString(R.string.app_name);
            String message_body = null;
            for(String key : getIntent().getExtras().keySet())
            {
                if(key.equals("NOTIFICATION_TITRE")) message_title = (String) getIntent().getExtras().get(key);
                if(key.equals("NOTIFICATION_BODY")) message_body   = (String) getIntent().getExtras().get(key);

                Log.d(MaqueActivity.class.getName(), "Key: " + key + " Value: 16842788");
            }
            // A dialog is shown only when a body was found, and the launcher badge count is
            // cleared at the same time.
            if(message_body!=null)
            {
                ShortcutBadger.removeCount(this);

                Bundle bundle = new Bundle();
                // Dialog id 150 is the plain title-plus-message dialog, also used for text
                // messages in showMessage.
                bundle.putInt   ( "BUNDLE_ID"           , 150);
                bundle.putString( "DIALOG_TITLE"        , message_title);
                bundle.putString( "PROGRESS_DIALOG_MSG" , message_body);

                Utils.showDialog(getSupportFragmentManager(), bundle);
            }


        }

        SharedPreferences pref = getSharedPreferences("CGIFinance", 0);

        mLlProgress = (LinearLayout) findViewById(R.id.progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvWaiting = (TextView) findViewById(R.id.tv_waiting);
        Button btnDisconnect = (Button) findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(this);
        btnSync = (ImageButton) findViewById(R.id.btn_refresh);
        btnSync.setOnClickListener(this);
        mSwitch = (ToggleButton) findViewById(R.id.delegation);
        mSwitch.setOnClickListener(this);
        testBO = (ToggleButton) findViewById(R.id.type_bo_btn);
        alert_icon = (CardView) findViewById(R.id.alert_img);
        BoMarketingTxt = (TextView) findViewById(R.id.text_bo_marketing);
        testBO.setOnClickListener(this);
        mSwitchText = (TextView) findViewById(R.id.delegation_txt);
        ImageButton btnMessage = (ImageButton) findViewById(R.id.btn_send_mail);
        btnMessage.setOnClickListener(this);
        btnMail = (ImageButton) findViewById(R.id.btn_mail);
        btnMail.setOnClickListener(this);
        animateBtnMail(btnMail);
        TextView tvUserName = (TextView) findViewById(R.id.tv_username);
        // The stored login reply is parsed again here to rebuild the user for the greeting, the
        // site links and the function id.
        String userResponse = pref.getString("auth_response", null);
        AuthUserResponse res = new AuthUserResponse(userResponse);
        User user = res.getUser();

        if (user != null) tvUserName.setText("Bonjour " + user.getUserPrenom() + " " + user.getUserNom());

        ImageButton ibCgi = (ImageButton) findViewById(R.id.cgi);
        ImageButton ibSgb = (ImageButton) findViewById(R.id.sgb);
        ibCgi.setOnClickListener(this);
        ibSgb.setOnClickListener(this);
        TextView tvMarque = (TextView) findViewById(R.id.tv_header);
        tvMarque.setText(R.string.marque);

        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;

            TextView tvVersionNo = (TextView) findViewById(R.id.tv_version);
            tvVersionNo.setText(getString(R.string.type_project) + " V" + version + "." + verCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        ArrayList<LnkMarcheSites> mList;

        // Scans the user's market links: id 1 sets findCgi and id 2 sets findSgb, duplicates
        // simply set the same flag again.
        if (user.getTblSite() != null)
        {
            mList = user.getTblSite().getLnkMarcheSitesList();
            if (mList != null)
            {
                for (int x = 0; x < mList.size(); x++)
                {
                    int id = mList.get(x).getMarcheId();

                    if (id == 1) findCgi = true;

                    if (id == 2) findSgb = true;
                }
            }
        }

        // With only SGB linked, the CGI button is hidden and the header takes the SGB colour; for
        // example links {2} give societeGestion 2, links {1} give 1 and links {1, 2} give 99.
        if (!findCgi & findSgb)
        {
            ibCgi.setVisibility(View.GONE);
            findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#2d3135"));
            societeGestion =2 ;
        }
        // This if/else-if is separate from the test above, so in the SGB-only case neither branch
        // runs and societeGestion keeps the value 2.
        if (!findSgb & findCgi)
        {
            findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#92adc7"));
            ibSgb.setVisibility(View.GONE);
            societeGestion = 1;
        }
        else if (findSgb & findCgi)
        		{
            		societeGestion = 99;
        		}

        fctId = res.getUser().getFonctionId();

        if (getResources().getBoolean(R.bool.is_logo_cerise_visible))
        {
            findViewById(R.id.iv_cerise).setVisibility(View.VISIBLE);
        }

        // A "synchronize" extra forces a full refresh and returns early, skipping the screen
        // receiver registration below.
        if (getIntent().getBooleanExtra("synchronize", false))
        {
            downloadBareme();
            return;
        }
        else
        {
            if (isStoragePermissionGranted())
            {
                String getBaremeResponse = pref.getString("get_bareme_response", null);
                String vacJson = pref.getString("vac_json", null);
                String loaJson = pref.getString("loa_json", null);
                String locassuranceJson = pref.getString("locassurance_json", null);
                String creditassuranceplaisanceJson = pref.getString("credit_assurance_plaisance_json", null);

                // The quick date check is used only when all five cached tables are present and
                // non-empty; if any one is missing or empty, a full download is made instead.
                if (getBaremeResponse != null && getBaremeResponse.length() > 0 && vacJson != null && vacJson.length() > 0 && loaJson != null && loaJson.length() > 0 &&
                        locassuranceJson != null && locassuranceJson.length() > 0 && creditassuranceplaisanceJson != null && creditassuranceplaisanceJson.length() > 0)
                {
                    if (Utils.isNetworkAvailable(this))
                    {
                        // Request 1500 asks for the last update dates; its reply decides in
                        // onStopApiRequest between re-authentication, a rate table refresh and a
                        // message fetch.
                        mTask = new ApiTaskRequest(1500, this);
                        mTask.execute("");
                    }
                    else
                    {
                        Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    downloadBareme();
                }
            }
            else
                ActivityCompat.requestPermissions
                (
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA}, 1                                   // your request code
                );

        }

        screenReciever = new ScreenReciever(this);
        screenReciever.registerReciever();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Resets the progress panel and clears the touch block in case the activity was left in
        // the middle of a refresh.
        dismissWaitingDialog();

        if(bo_type.equals("BO_MARKETING"))
        {
            alert_icon.setVisibility(View.VISIBLE);
        }

        // Messages are re-fetched only on returns after a pause, since onCreate already started
        // its own requests.
        if (isResumed) getMessages();

        // Only users with function id 3 see the delegation switch; its state is rebuilt from the
        // stored delegate, where "NA" means no delegate.
        if(fctId == 3)
        {
            mSwitch.setVisibility(View.VISIBLE);

            SharedPreferences pref = getSharedPreferences("CGIFinance", 0);
            String getDelegationVendeurResult = pref.getString("PREF_GET_DELEGATION_VENDEUR", "NA");

            if (!getDelegationVendeurResult.equals("NA"))
            {
                try
                {
                    // The stored delegate is a JSON object of a seller; if parsing fails the label
                    // keeps its old text but the switch is still set to checked.
                    Vendeures vendeur = new Vendeures(new JSONObject(getDelegationVendeurResult));
                    mSwitchText.setText(getString(R.string.delegation_to) + " " + vendeur.getUserPrenom() + " " + vendeur.getUserNom());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                mSwitch.setChecked(true);
            }
            else
            {
                mSwitchText.setText(getString(R.string.delegation_to) + " NA");
                mSwitch.setChecked(false);
            }
        }
    }

    private void getMessages()
    {
        // Starts request 900; its reply refreshes the message list, the mail button and the update
        // check.
        if (Utils.isNetworkAvailable(this))
        {
            mTask = new ApiTaskRequest(900, this);
            mTask.execute("");
        }
        else
        {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
        }
    }

    private void animateBtnMail(View v)
    {// Creating Animation to Blink Reminder Icon
        // Blinks the view forever: a 2000 ms fade out followed by a 1000 ms fade in, so each cycle
        // lasts 3 seconds.
        AnimatorSet mAnimationSet = new AnimatorSet();

        ObjectAnimator PreIma = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        PreIma.setDuration(2000);

        ObjectAnimator PosIma = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        PosIma.setDuration(1000);

        mAnimationSet.play(PosIma).after(PreIma);

        mAnimationSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd loops the set, since AnimatorSet has no repeat
                // count of its own.
                mAnimationSet.start();// Restart to keep blinking
            }
        });

        mAnimationSet.start();
    }

    private void downloadBareme()
    {
        if (Utils.isNetworkAvailable(this))
        {
            // Blocks all touches on the window until dismissWaitingDialog clears the flag, so the
            // user cannot start a second refresh mid-way.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Request 200 is started at once, unlike showWaitingDialog which waits for the panel
            // animation to end.
            mTask = new ApiTaskRequest(200, this);
            mTask.execute("");

            // Resetting here makes a new refresh count its post-authentication callbacks from
            // zero.
            ws_calls_count = 0;

            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread mThread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Slides the panel down by its own height only if it is
                                        // not already down; the text switches to the
                                        // synchronisation message only when the activity was
                                        // opened with "synchronize".
                                        if (!mProgressVisible) mLlProgress.animate().translationYBy(mLlProgress.getHeight()).setDuration(100).start();

                                        if (getIntent().getBooleanExtra("synchronize", false)) tvWaiting.setText(getString(R.string.veuillez_patienter_synchronisation_des_baremes_en_cours));

                                        mProgressVisible = true;
                                    }
                                });
                            }
                        };
                        mThread.start();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            // Clears any progress left over from an earlier download before the new one reports.
            mProgressBar.setProgress(0);

        }
        else
        {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();

        }

    }

    private void synchro()
    {
        if (Utils.isNetworkAvailable(this))
        {
            // The refresh button goes through showWaitingDialog, which starts request 200 only
            // after the panel has slid into view.
            showWaitingDialog(200);
        }
        else
            {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
        }

    }

    private void showWaitingDialog(final int apiId)
    {
        // Touches stay blocked until dismissWaitingDialog clears this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try
        {
            if (!mProgressVisible)
            {
                mLlProgress.animate().translationYBy(mLlProgress.getHeight()).setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // The sync button is detached during the slide so repeated taps cannot
                        // queue further refreshes; dismissWaitingDialog reattaches it.
                        btnSync.setOnClickListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mProgressBar.setProgress(0);
                        // The request starts when the panel animation ends, so no request is made
                        // if the panel was already visible, because this listener is then never
                        // attached.
                        mTask = new ApiTaskRequest(apiId, MaqueActivity.this);
                        mTask.execute("");

                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                }).setDuration(100).start();
            }

            // Set even when no animation ran, which keeps the flag matching the panel's position.
            mProgressVisible = true;
        }
        catch (Exception e)
        {
        }

    }

    private void dismissWaitingDialog()
    {
        try
        {
            if (mProgressVisible)
            {
                // Slides the panel back up by the same height it was moved down, undoing the
                // relative translation from the show step.
                mLlProgress.animate().translationYBy(-mLlProgress.getHeight()).setDuration(100).setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        btnSync.setVisibility(View.VISIBLE);
                        btnSync.setOnClickListener(MaqueActivity.this);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                }).setDuration(100).start();

            }

            mProgressVisible = false;
        }
        catch (Exception e)
        {
        }

        // Runs whether or not the panel was visible, so the window always becomes touchable again
        // after this call.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if(bo_type.equals("BO_MARKETING"))
        {
            alert_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartApiRequest(int arg0)
    {
    }

    /**
     * Runs the call that matches apiId with the stored username and password; a call failure is
     * printed and null is returned, as it is for 300 and for any unknown id.
     */
    @Override
    public CgiFinanceResponse onRunApiRequest(int apiId, ApiTaskRequest request)
    {
        SharedPreferences pref = getSharedPreferences("CGIFinance", 0);
        String username = pref.getString("username", null);
        String password = pref.getString("password", null);

        if (apiId == 100)
        {
            try
            {
                return CgiFinanceApi.getInstance(this).authenticateUser(username, password);
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 200)
        {
            try
            {
                // Fetches the rate table for the current bo_type; its reply is kept in mGetBareme
                // by onStopApiRequest.
                return CgiFinanceApi.getInstance(this).getBareme(bo_type);

            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 300)
        {
            // Downloads the five table files named in the 200 reply, passing the request so
            // progress can be reported back through onUpdateApiProgress.
            Utils.DownloadFiles(mGetBareme.getVac(), "vac.json", request);
            Utils.DownloadFiles(mGetBareme.getLoa(), "loa.json", request);
            Utils.DownloadFiles(mGetBareme.getLocassurance(), "locassurance.json", request);
            Utils.DownloadFiles(mGetBareme.getCreditassurance(), "creditassurance.json", request);
            Utils.DownloadFiles(mGetBareme.getLoaBallon(), "loaballon.json", request);

        }
        else if (apiId == 700)
        {
            try
            {
                return CgiFinanceApi.getInstance(this).getVendeur(bo_type);
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 900)
        {
            try
            {
                return CgiFinanceApi.getInstance(this).getMessages(bo_type);
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 1300)
        {
            try
            {
                return CgiFinanceApi.getInstance(this).getReseauVendeur(bo_type);
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 1500)
        {
            try
            {
                // Sends societeGestion so the reply carries the dates for the market or markets
                // the user can see.
                return CgiFinanceApi.getInstance(this).getDateUpdate(societeGestion);
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        else if (apiId == 9000)
        {
            try
            {
                return CgiFinanceApi.getInstance(this).getConcessionaire();
            }
            catch (MultipartUtility.CallException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Consumes each reply on the listener side: stores its JSON in preferences, chains the next
     * request, and hides the progress panel when a chain ends or fails.
     */
    @Override
    public void onStopApiRequest(int apiId, CgiFinanceResponse resp)
    {
        SharedPreferences pref = getSharedPreferences("CGIFinance", 0);
        SharedPreferences.Editor editor = pref.edit();

        if (apiId == 100)
        {
            // A reply counts as a successful login when it carries an error field whose value is
            // not "User inconnu"; the new login reply then replaces the stored one.
            if (resp != null && resp.getmError() != null && !resp.getmError().equals("User inconnu"))
            {
                editor.putString("auth_response", resp.getJson());
                editor.commit();
                // Starts the data requests in parallel threads; each of them increments
                // ws_calls_count when it finishes.
                StartWSThread(900);
                StartWSThread(700);
                StartWSThread(9000);

                if (fctId == 3) StartWSThread(1300); // get reseau if user is vendeure
            }
            else
            {
                dismissWaitingDialog();
            }
            
            // The login reply itself is counted, which is why the batch size is four or five
            // rather than three or four.
            ws_calls_count++;

            // 4 calls for non-vendeur users, 5 for vendeurs because they have one more ws
            if ((ws_calls_count == 4 && fctId != 3) || (ws_calls_count == 5 && fctId == 3 && mProgressVisible))
            {
                ws_calls_count = 0;
                dismissWaitingDialog();
            }
        }
        else if (apiId == 200)
        {
            if (resp != null)
            {
                // Keeps the parsed table in the field before chaining 300, which reads the file
                // sources from it.
                mGetBareme = (GetBareme) resp;
                editor.putString("get_bareme_response", resp.getJson());
                editor.commit();

                if (Utils.isNetworkAvailable(this))
                {
                    mTask = new ApiTaskRequest(300, this);
                    mTask.execute("");
                }
                else
                {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();

                    if (mProgressVisible) dismissWaitingDialog();
                }
            }
            else
            {
                // A null bareme reply is reported as a connection failure.
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
            }

        }
        else if (apiId == 300)
        {
            // After the downloads, the saved files are copied into preferences, where onCreate
            // later checks vac_json, loa_json and the other table keys.
            Utils.saveFilesInPrefs(this);

            // In marketing mode the chain stops after the files; the login and seller data
            // requests are not run again.
            if(bo_type.equals("BO_MARKETING"))
            {
                if(mProgressVisible) dismissWaitingDialog();
            }
            else
            {
                if (Utils.isNetworkAvailable(this))
                {
                    // Resets the counter before the login so the batch that follows counts from
                    // zero.
                    ws_calls_count = 0;
                    StartWSThread(100);
                }
                else
                {
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();

                    if (mProgressVisible) dismissWaitingDialog();
                }
            }
        }

        else if (apiId == 700)
        {
            if(resp != null)
            {
                // Stores the seller list only on a reply; a null reply still counts toward the
                // batch.
                editor.putString("get_vendeur_list", resp.getJson());
                editor.commit();
            }

            ws_calls_count++;

            if((ws_calls_count == 4 && fctId != 3) || (ws_calls_count == 5 && fctId == 3) && mProgressVisible)
            {
                ws_calls_count = 0;
                dismissWaitingDialog();
            }
        }

        else if (apiId == 900)
        {
            if (resp != null)
            {
                // A reply containing "User invalide" logs the user out and closes this screen
                // instead of storing messages.
                if (!resp.getJson().contains("User invalide"))
                {
                    editor.putString("PREF_GET_MESSAGE", resp.getJson());
                    editor.commit();
                    // Filters the reply, then sorts by descending message id, so the newest
                    // message comes first.
                    mListMessage = Utils.filterMessages(this, (MessageResponse) resp);
                    Collections.sort(mListMessage, new MessageComparator());

                    if (mListMessage.size() == 0)
                    {
                        btnMail.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        btnMail.setVisibility(View.VISIBLE);
                    }

                    // Runs the update check only on a fresh valid list, since it reads and trims
                    // mListMessage.
                    checkForUpdate();
                }
                else
                {
                    Utils.disconnect(this);
                    finish();
                }
            }
            else
            {
                btnMail.setVisibility(View.INVISIBLE);
            }

            // If no message reply has ever been stored, the mail button stays hidden even when the
            // current reply was valid.
            String mResponse = pref.getString("PREF_GET_MESSAGE", null);

            if (mResponse == null)
            {
                btnMail.setVisibility(View.INVISIBLE);
            }

            ws_calls_count++;

            if ((ws_calls_count == 4 && fctId != 3) || (ws_calls_count == 5 && fctId == 3 && mProgressVisible))
            {
                ws_calls_count = 0;
                dismissWaitingDialog();
            }
        }
        else if (apiId == 1500)
        {
            // Compares the dates from the reply with those stored for the user's market or
            // markets; a changed network date wins over a changed rate table date, and with no
            // change only messages are fetched.
            if (resp != null && !resp.getmError().equals("User invalide"))
            {
            	GetDateUpdate mGetDateUpdate = (GetDateUpdate) resp;
                String dateBaremeCgiCurrent ;
                String dateBaremeSgbCurrent ;

                String dateModifSGBNew ;
                String dateReseauSGBNew ;

                String dateModifCGINew ;
                String dateReseauCGINew ;
                
                String dateReseauSGBCurrent;
                String dateReseauCGICurrent ;

                boolean bcgi = findCgi;
                boolean bsgb = findSgb;

               if(!bcgi & bsgb)
               {
                    // For SGB only, missing stored dates read as null, so any non-null new date
                    // counts as a change; for example stored X against new Y for the network date
                    // leads to needAuth.
                    dateBaremeSgbCurrent  = pref.getString("DATE_MODIFICATION_BAREME_SGB", null);
                    dateReseauSGBCurrent = pref.getString("DATE_MODIFICATION_RESEAU_SGB", null);
                    dateReseauSGBNew      = mGetDateUpdate.getDateReseauSGB ();
                    dateModifSGBNew       = mGetDateUpdate.getDateModifSGB  ();

                    // The new dates are saved before comparing, so the next check compares against
                    // these values even if the refresh that follows fails.
                    editor.putString("DATE_MODIFICATION_BAREME_SGB" , dateModifSGBNew);
                    editor.putString("DATE_MODIFICATION_RESEAU_SGB" , dateReseauSGBNew);
                    editor.commit();

                    // A null new date is never treated as a change, so with both new dates null
                    // the code falls through to getMessages.
                    if(dateReseauSGBNew  != null &&
                       !dateReseauSGBNew.equals (dateReseauSGBCurrent)) { needAuth();}
                    else if(dateModifSGBNew != null &&
                            !dateModifSGBNew.equals (dateBaremeSgbCurrent)) downloadBareme();
                    else {getMessages();}

               }
               else if(!bsgb & bcgi)
               {
                    // For CGI only, missing stored dates read as an empty string, which differs
                    // from any non-null new date and so triggers the matching refresh.
                    dateBaremeCgiCurrent  = pref.getString("DATE_MODIFICATION_BAREME_CGI","");
                    dateReseauCGICurrent = pref.getString("DATE_MODIFICATION_RESEAU_CGI","");

                    dateReseauCGINew      = mGetDateUpdate.getDateReseauCGI();
                    dateModifCGINew       = mGetDateUpdate.getDateModifCGI();

                    editor.putString("DATE_MODIFICATION_BAREME_CGI" , dateModifCGINew);
                    editor.putString("DATE_MODIFICATION_RESEAU_CGI" , dateReseauCGINew);
                    editor.commit();

                    if(dateReseauCGINew  != null &&
                            !dateReseauCGINew.equals (dateReseauCGICurrent)) {needAuth();}
                    else if(dateModifCGINew != null &&
                            !dateModifCGINew.equals (dateBaremeCgiCurrent)) downloadBareme();
                    else{getMessages();}
               }
               else if(bcgi & bsgb)
               {
                       // With both markets, a network change on either one triggers needAuth;
                       // otherwise a rate table change on either one triggers downloadBareme.
                       dateBaremeSgbCurrent  = pref.getString("DATE_MODIFICATION_BAREME_SGB","");
                       dateReseauSGBCurrent = pref.getString("DATE_MODIFICATION_RESEAU_SGB","");

                       dateBaremeCgiCurrent  = pref.getString("DATE_MODIFICATION_BAREME_CGI","");
                       dateReseauCGICurrent = pref.getString("DATE_MODIFICATION_RESEAU_CGI","");

                       dateReseauCGINew      = mGetDateUpdate.getDateReseauCGI();
                       dateModifCGINew       = mGetDateUpdate.getDateModifCGI();

                       dateReseauSGBNew      = mGetDateUpdate.getDateReseauSGB();
                       dateModifSGBNew       = mGetDateUpdate.getDateModifSGB();

                       editor.putString("DATE_MODIFICATION_BAREME_SGB" , dateModifSGBNew);
                       editor.putString("DATE_MODIFICATION_RESEAU_SGB" , dateReseauSGBNew);
                       editor.putString("DATE_MODIFICATION_BAREME_CGI" , dateModifCGINew);
                       editor.putString("DATE_MODIFICATION_RESEAU_CGI" , dateReseauCGINew);

                       editor.commit();

                    if((dateReseauCGINew != null &&
                        !dateReseauCGINew.equals (dateReseauCGICurrent)) || (dateReseauSGBNew != null &&
                            !dateReseauSGBNew.equals (dateReseauSGBCurrent))){needAuth();}
                    else if((dateModifCGINew != null &&
                            !dateModifCGINew.equals (dateBaremeCgiCurrent)) || (dateModifSGBNew != null &&
                            !dateModifSGBNew.equals (dateBaremeSgbCurrent)))downloadBareme();
                    else{getMessages();}
               }
            }else if(resp != null && resp.getmError().equals("User invalide"))
            {
                // An invalid user clears all stored preferences, including credentials and cached
                // tables, before returning to the login screen.
                editor.clear();
                editor.commit();
                Intent intent = new Intent(this, AuthenticationActivity.class);
                startActivity(intent);
                finish();
            }

        }
        else if (apiId == 1300)
        {
            if(resp != null)
            {
                // The seller network is stored only for function id 3 users, who are the only ones
                // that start request 1300.
                editor.putString("PREF_GET_RESEAU_VENDEUR", resp.getJson());
                editor.commit();

            }
            else
            {
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            }
            
            ws_calls_count++;

            // 4 calls for non-vendeur users, 5 for vendeurs because they have one more ws
            if(((ws_calls_count == 4 && fctId != 3) || (ws_calls_count == 5 && fctId == 3)) && mProgressVisible)
            {
                ws_calls_count = 0;
                dismissWaitingDialog();
            }
        }
        else if (apiId == 9000)
        {
            if(resp != null)
            {
                // Stores the dealer list; as with 700, a null reply is still counted toward the
                // batch.
                editor.putString("get_concessionaire_list", resp.getJson());
                editor.commit();
            }

            ws_calls_count++;

            // 4 calls for non-vendeur users, 5 for vendeurs because they have one more ws
            if((ws_calls_count == 4 && fctId != 3) || (ws_calls_count == 5 && fctId == 3) && mProgressVisible)
            {
                ws_calls_count = 0;
                dismissWaitingDialog();
            }
        }
    }

    /**
     * Starts the login request 100, whose success fans out into the message, seller and dealer
     * requests.
     */
    private void needAuth()
    {
        if (Utils.isNetworkAvailable(this))
        {
            mTask = new ApiTaskRequest(100, this);
            mTask.execute("");
        }
        else
        {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();

            if (mProgressVisible) dismissWaitingDialog();
        }
    }

    // Update messages are compared against the current app version "3.8.194"
    private void checkForUpdate()
    {
        // index keeps the first type 3 message whose version differs from the current one; every
        // other type 3 message is marked read and taken out of mListMessage.
        int index = -1;
        if (mListMessage != null)
        {
            for (int i = 0; i < mListMessage.size(); i++)
            {
                Message mMessage = mListMessage.get(i);
                if (mMessage.getMediaTypeId() == 3)
                {
                    if (index == -1 && !mListMessage.get(i).getMediaVersionNumero().equals("3.8.194"))
                    {
                        index = i;
                    }
                    else
                    {
                        setMessageLu(mMessage);
                        // setMessageLu removes the message from mListMessage, so the loop steps
                        // back to avoid skipping the element that moved into this slot. Example:
                        // types [3 with the current version, 1, 3 with version X]: slot 0 is
                        // removed, the type 1 message is then checked at slot 0, and the X message
                        // ends up as index 1.
                        i--;
                    }
                }
            }
        }

        if (index != -1)
        {
            Message mMessage = mListMessage.get(index);
            Bundle bundle = new Bundle();
            // Dialog id 360 is the update alert; its buttons come back through
            // onButtonOkAlertUpdateClicked and onButtonCancelAlertUpdateClicked.
            bundle.putInt("BUNDLE_ID", 360);
            bundle.putSerializable("MESSAGE", mMessage);
            Utils.showDialog(getSupportFragmentManager(), bundle).setDialogAlertUpdateListener(MaqueActivity.this);
        }
    }

    @Override
    public void onUpdateApiProgress(String[] arg0)
    {
        // Maps the reported value to the bar by absolute value and integer division; for example
        // "2500000" gives 25 and "-99999" gives 0.
        mProgressBar.setProgress(Math.abs(Integer.parseInt(arg0[0])) / 100000);
    }

    @Override
    public void onClick(View v)
    {
        SharedPreferences pref = getSharedPreferences("CGIFinance", 0);
        SharedPreferences.Editor editor = pref.edit();

        switch (v.getId())
        {
            case R.id.btn_disconnect:
                Utils.disconnect(this);
            break;

            case R.id.btn_refresh:
                synchro();

            break;

            // The switch is visible only for function id 3; checking it opens the delegate picker
            // for the current market, and unchecking it resets the stored delegate to "NA".
            case R.id.delegation:
                if (mSwitch.isChecked())
                {
                    Intent mListUser = null;
                    if (mMarcheId == 1) mListUser = new Intent(this, CGIDelegationActivity.class);
                    else mListUser = new Intent(this, SGBDelegationActivity.class);
                    startActivity(mListUser);
                }
                else
                {
                    editor.putString("PREF_GET_DELEGATION_VENDEUR", "NA");
                    editor.commit();
                    mSwitchText.setText(getString(R.string.delegation_to) + " NA");
                }

            break;

            case R.id.btn_mail:

                String response = pref.getString("PREF_GET_MESSAGE", null);

                if (response != null)
                {
                    MessageResponse messageResponse = new MessageResponse(response);
                    // The stored reply is filtered again here, so the list matches what the dialog
                    // will index into.
                    ArrayList<Message> mListMessageFiltred = Utils.filterMessages(this, messageResponse);

                    if(mListMessageFiltred != null && mListMessageFiltred.size() > 1)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt            ( "BUNDLE_ID"           , 330);
                        bundle.putString         ( "DIALOG_TITLE"        , MaqueActivity.this.getString(R.string.app_name));
                        bundle.putSerializable   ( "MESSAGE_FILTRED"     , mListMessageFiltred);
                        bundle.putInt            ( "MARCHE_ID"           , mMarcheId);
                        // mListMessage is replaced by the shown list so that the index returned by
                        // the list dialog points to the same message.
                        mListMessage = mListMessageFiltred;
                        Utils.showDialog(getSupportFragmentManager(), bundle).setDialogListMessageListener(MaqueActivity.this);
                    }
                    else if(mListMessageFiltred != null && mListMessageFiltred.size() > 0)
                    {
                        // With exactly one message it is opened directly and the mail button
                        // hidden; with none nothing happens.
                        showMessage(mListMessageFiltred.get(0));
                        btnMail.setVisibility(View.INVISIBLE);
                    }
                }

            break;

            case R.id.btn_send_mail:
                Intent intent_msgerie = new Intent(MaqueActivity.this,SendMessageActivity.class);

                if(mMarcheId == 2) intent_msgerie.putExtra("is_cgi","sgb");
                else intent_msgerie.putExtra("is_cgi","cgi");

                startActivity(intent_msgerie);

            break;

            // Both market buttons set mMarcheId and the header colour, then open the menu with the
            // market, the delegation state and the current bo_type.
            case R.id.cgi:
                mMarcheId = 1;
                findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#92adc7"));
                Intent intent = new Intent(this, TariproMenu.class);
                intent.putExtra("is_cgi","cgi");

                if (mSwitch.isChecked()) isDelegation = true;
                else isDelegation = false;

                intent.putExtra("IS_DELEGATION", isDelegation);
                intent.putExtra("BO_TYPE", bo_type);

                startActivity(intent);

            break;

            case R.id.sgb:

                if (mSwitch.isChecked()) isDelegation = true;
                else isDelegation = false;

                mMarcheId = 2;
                findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#2d3135"));

                Intent mIntent = new Intent(this, TariproMenu.class);
                mIntent.putExtra("is_cgi","sgb");
                mIntent.putExtra("IS_DELEGATION", isDelegation);
                mIntent.putExtra("BO_TYPE", bo_type);

                startActivity(mIntent);

            break;
            case R.id.type_bo_btn:
                  // Switching mode records the new bo_type and reloads the rate table for it; the
                  // delegation switch cannot be used while in test mode.
                  if(testBO.isChecked())
                  {
                      BoMarketingTxt.setText("Mode Test Barème");
                      bo_type ="BO_MARKETING";
                      downloadBareme();
                      mSwitch.setClickable(false);
                  }
                  else{
                          BoMarketingTxt.setText("Mode Production");
                          bo_type ="BO_STANDARD";
                          alert_icon.setVisibility(View.INVISIBLE);
                          mSwitch.setClickable(true);
                          downloadBareme();
                      }
        }
    }

    /**
     * Marks the message read first, then opens it according to its media type: 1 as a text dialog,
     * 3 and 4 in an external viewer, 6 as video, and any other type in the in-app web view.
     */
    private void showMessage(Message message)
    {
        int mediaTypeId = message.getMediaTypeId();

        String mediaUrl = message.getMediaUrl();

        setMessageLu(message);

        switch (mediaTypeId)
        {
            case 1:
            {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_ID", 150);
                bundle.putString("DIALOG_TITLE", message.getMediaLibCourt());
                bundle.putString("PROGRESS_DIALOG_MSG", message.getMediaLib());
                Utils.showDialog(getSupportFragmentManager(), bundle);
            }

            break;

            default:
            {
                // The web view title is the last path segment without its extension; for example
                // "a/guide.pdf" gives "guide" and "a/b.c/clip" gives "clip", because the last dot
                // lies before the last slash.
                int startIndex = mediaUrl.lastIndexOf("/");
                if (startIndex != -1)
                {
                    int endIndex = mediaUrl.lastIndexOf(".");
                    String mTitle = mediaUrl.substring(startIndex + 1, endIndex > startIndex ? endIndex : mediaUrl.length());
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", mediaUrl);
                    if (mMarcheId == 1)
                    {
                        intent.putExtra("is_cgi", "cgi");
                    }
                    else
                    {
                        intent.putExtra("is_cgi", "sgb");
                    }
                    intent.putExtra("title_web_view", mTitle);
                    startActivity(intent);
                }
                else
                {
                    // A URL without any slash is not opened and only a short notice is shown.
                    Toast.makeText(this, "Invalide url", Toast.LENGTH_SHORT).show();
                }

            }

            break;

            case 3:
            case 4:
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
                startActivity(browserIntent);
            }

            break;

            case 6:
            {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(mediaUrl), "video/*");
                startActivity(videoIntent);
            }
            break;
        }
    }

    /**
     * Keeps a JSON array of read message ids in LIST_MESSAGE_LUS; a message already present is
     * dropped and added again at the end, otherwise it is appended. It also removes the message
     * from mListMessage.
     */
    private void setMessageLu(Message message)
    {
        SharedPreferences mSharedPreferences = getSharedPreferences("CGIFinance", 0);
        String mListMessagePref = mSharedPreferences.getString("LIST_MESSAGE_LUS", "");

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        if (mListMessagePref.length() > 0)
        {
            MessageResponse messageResponse = new MessageResponse(mListMessagePref, true);

            try
            {
                JSONArray mJsonArray = new JSONArray(messageResponse.getJson());
                JSONArray mJsonArrayFiltred = new JSONArray();
                boolean isMessageLu = false;
                for (int x = 0; x < mJsonArray.length(); x++)
                {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(x);
                    int SimulateurMessageId = mJsonObject.getInt("SimulateurMessageId");

                    // Matches on message id only, so two entries with the same id are both removed
                    // from the rebuilt array.
                    if (SimulateurMessageId == message.getSimulateurMessageId())
                    {
                        isMessageLu = true;
                    }
                    else
                    {
                        mJsonArrayFiltred.put(mJsonObject);
                    }
                }

                if (!isMessageLu)
                {
                    // When the message is not yet stored, the whole stored array is passed on and
                    // the new entry is appended to it.
                    addMessage(String.valueOf(mJsonArray.length()), mEditor, message, mListMessagePref);
                }
                else
                    {
                    messageResponse.setJson(mJsonArrayFiltred.toString());
                    // When it was stored, the array without it is passed on; if that array is
                    // empty the size "0" path starts a new list holding only this message.
                    addMessage(String.valueOf(mJsonArrayFiltred.length()), mEditor, message, mJsonArrayFiltred.toString());

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        else
            {
            // With nothing stored yet, the size "0" path creates the list.
            addMessage("0", mEditor, message, mListMessagePref);

        }

        mListMessage.remove(message);
    }

    /**
     * Appends one entry holding the message id and version to the read list, starting a new array
     * when size is "0", and commits the editor.
     */
    private void addMessage(String size, SharedPreferences.Editor mEditor, Message message, String mListMessagePref)
    {
        // Type 3 messages with a version other than the current one are not recorded, and the
        // editor is left uncommitted, so any removal prepared in setMessageLu is not saved either.
        if(message.getMediaTypeId() == 3 && !message.getMediaVersionNumero().equals("3.8.194"))
        return;

        Bundle bundle = new Bundle();
        bundle.putInt("SimulateurMessageId", message.getSimulateurMessageId());
        bundle.putString("MediaVersionNumero", message.getMediaVersionNumero());

        if (size.equals("0"))
        {
            JSONArray list = new JSONArray();
            list.put(Utils.buildParams(bundle));
            mEditor.putString("LIST_MESSAGE_LUS", list.toString());
        }
        else

        {
            MessageResponse messageResponse = new MessageResponse(mListMessagePref, true);
            try
            {
                JSONArray list = new JSONArray(messageResponse.getJson());
                list.put(Utils.buildParams(bundle));
                mEditor.putString("LIST_MESSAGE_LUS", list.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        mEditor.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The receiver exists only when onCreate got past the synchronize branch; otherwise the
        // call fails and the error is ignored here.
        try
        {
            screenReciever.unRegisterReciever();
        }
        catch (Exception e)
        {
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks that the activity has been paused once, so later onResume calls fetch messages.
        isResumed = true;
        if (mTask != null)
        {
            // Cancels the pending request so its result is not delivered to a paused screen.
            mTask.cancel(true);
            mTask = null;
        }
    }

    public class MessageComparator implements Comparator<Message>
    {
        @Override
        public int compare(Message lhs, Message rhs)
        {
            // Sorts by descending message id; for example ids 3, 7, 5 become 7, 5, 3. Equal ids
            // return -1 instead of 0.
            return lhs.getSimulateurMessageId() < rhs.getSimulateurMessageId() ? 1 : -1;
        }
    }

    @Override
    public void DialogListMessageListeneronButtonOkClicked(int item)
    {
        // The index refers to mListMessage, which onClick replaced with the filtered list shown in
        // the dialog.
        showMessage(mListMessage.get(item));
    }

    @Override
    public void onButtonOkAlertUpdateClicked(Message mMessage)
    {
        // Marks the update message read before opening its URL in an external viewer.
        setMessageLu(mMessage);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMessage.getMediaUrl()));
        startActivity(browserIntent);
    }

    @Override
    public void onButtonCancelAlertUpdateClicked()
    {

    }

    public boolean isStoragePermissionGranted() {
        // Before API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23)
        {
            return checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for external storage writing, is checked before starting the full
        // download.
        if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadBareme();
        }
    }
    /**
     * Each call starts a new thread that creates and runs one request; with several started
     * together mTask is overwritten by each, and the callbacks for each id still arrive in
     * onStopApiRequest.
     */
    public void StartWSThread(final int api_id)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                ApiTaskRequest task = mTask = new ApiTaskRequest(api_id, MaqueActivity.this);
                task.execute("");

            }// run()
        };// Thread()
        thread.start();
    }
}
