/*
 * Decides where an app launch goes and gets the store ready first. In onCreate, preview builds are
 * sent to PreviewActivity. Other builds record a pending deep link from the intent data, or a
 * notification target from the extras, then fetch the store config when online. A parsed config
 * leads to autoLogin, which checks maintenance and forced update, applies the config, sets
 * initDone, tries a login and then calls openNextScreen to route to the deep link, the
 * notification target or home. The Branch session started in onStart shares deepLinkUri, ogTitle
 * and initDone with that path and navigates by itself when its result arrives after initDone is
 * set.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.AppConfig;
import com.qualaro.model.CellItem;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.parser.JsonParser;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.AccountNavigator;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.MessageDialog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds launch state written by onCreate and the Branch callback and read by openNextScreen, which
 * runs later from asynchronous callbacks.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Stays empty unless the launch intent carries a data URI.
     */
    String uriString = "";
    Uri dataUri;
    String linkUrl, linkName, linkType, linkValue;
    String query, ogTitle = "";
    URI deepLinkUri;
    /**
     * Static, so the most recent deep-link string outlives this instance; each onCreate that has a
     * data URI overwrites it.
     */
    public static String lastUriString = "";
    FrameLayout parentLayout;
    RelativeLayout splashLayout;
    View popupView;
    /**
     * Set only when there is no data URI but a "name" extra exists; it selects the notification
     * branch in openNextScreen.
     */
    public boolean fromNotification = false;
    /**
     * Set in autoLogin after the config is applied; the Branch callback opens the link itself only
     * when this is already true, since openNextScreen may have run by then.
     */
    private boolean initDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        if(!AppConfig.isPreviewApp){
            ViewUtils.initialize(this);
            Analytics.init(SplashScreenActivity.this);
        }

        // Defaults to true, so a preview build lacking the extra always goes to PreviewActivity;
        // passing false lets it run the normal splash flow.
        boolean preview = getIntent().getBooleanExtra("preview",true);

        if(AppConfig.isPreviewApp && preview){
            Intent intent = new Intent(this,PreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK plus CLEAR_TASK start PreviewActivity as the root of a fresh task, clearing
            // this activity too; the return skips all later setup.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            return;
        }

        parentLayout = (FrameLayout) findViewById(R.id.parent_layout);
        splashLayout = (RelativeLayout) findViewById(R.id.splashscreen_layout);
        // Makes the frame's foreground overlay fully transparent; this requires the layout to
        // declare a foreground drawable on parent_layout.
        parentLayout.getForeground().setAlpha(0);
        popupView = findViewById(R.id.popup_view);

        dataUri = getIntent().getData();

        linkUrl = getIntent().getStringExtra("url");
        linkName = getIntent().getStringExtra("name");
        linkType = getIntent().getStringExtra("type");
        linkValue = getIntent().getStringExtra("value");

        // A data URI wins over notification extras. If parsing fails, deepLinkUri stays null and
        // openNextScreen will not take the deep-link branch.
        if(dataUri != null){
            uriString = dataUri.toString();
            lastUriString = uriString;
            deepLinkUri = null;
            try {
                deepLinkUri = new URI(uriString);
                if(deepLinkUri.getQuery() != null) {
                    query = deepLinkUri.getQuery();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        else if(linkName != null) {
            deepLinkUri = null;
            try {
                fromNotification = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When offline, no config is fetched, so autoLogin and openNextScreen never run and only
        // the popup appears.
        if (ViewUtils.isConnected(this)) {

            // loadBackground runs after handleConfig whether or not the config parsed.
            StoreApi.fetchStoreData(new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleConfig(response);
                    loadBackground();
                }

                @Override
                public void onError(String error) {
                    showInvalidStoreError();
                }
            });

        } else {
            showNoInternetPopup();
        }

        // Runs at once, while the config fetch is still pending; an IOException is only logged.
        try {
            new ActivityHelper(this).init();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Replacing the intent lets onStart hand the new data to Branch; fields read in onCreate
        // are not refreshed.
        setIntent(newIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.trackingId.length();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.trackingId.length();
    }


    @Override
    public void onBackPressed() {
            finish();
    }

    // Starts a Branch session when Branch is enabled
    @Override
    public void onStart(){
        super.onStart();
        try {
            if(Settings.branchEnabled){
                initBranch(getIntent().getData());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads Settings.backgroundImageUrl into an off-screen ImageView and, on success, stores
     * its drawable in Settings.backgroundDrawable for reuse; a failed load leaves that value
     * untouched.
     */
    void loadBackground() {
        try {
            final ImageView imageView = new ImageView(this);

            String mainViewBGUrl = Settings.backgroundImageUrl;
            if (mainViewBGUrl.length() > 0) {
                Picasso.with(this).load(mainViewBGUrl).placeholder(R.color.p_transparent).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Settings.backgroundDrawable = imageView.getDrawable();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Process the store configuration response
    private void handleConfig(JSONObject config) {
        // A false result from parsing shows the invalid-store toast and finishes; true continues
        // to autoLogin.
        if (JsonParser.parseAppConfig(config, this))
            autoLogin();
        else {
            showInvalidStoreError();
        }
    }

    // Show a forced update dialog when the installed version code is below the configured minimum
    private boolean checkForcedUpdate() {
        // Returns true only when the update dialog was shown, so autoLogin stops; any exception,
        // such as a missing "forcedupdate" object, yields false and launch goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Integer versionCode = info.versionCode;

            // Example: versionCode 12 with minVersion 15 shows the dialog; versionCode 15 or
            // higher does not.
            if (AppConfig.isForceUpdate && !AppConfig.isPreviewApp && versionCode < Settings.addonConfig.getJSONObject("forcedupdate").getInt("minVersion")) {

                MessageDialog dialog = new MessageDialog();
                dialog.showConfirm(this, getResources().getString(R.string.popup_title_message), Settings.addonConfig.getJSONObject("forcedupdate").getString("message"));
                dialog.setListener(new MessageDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm opens the store listing for AppConfig.appPackageName; the launch
                        // flow is not resumed afterwards.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppConfig.appPackageName));
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setDismissListener(new MessageDialog.PopupDismissListener() {
                });

                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Login the user automatically if he/ she is logged in earlier
    private void autoLogin() {
        try {
            // An inactive store stops the flow at the maintenance popup, before any login.
            if (!AppConfig.isActive) {
                showMaintenancePopup();
                return;
            }


            if (checkForcedUpdate())
                return;

            // Config must be applied before initDone is set, because a late Branch callback
            // navigates as soon as initDone is true.
            ViewUtils.applyConfig(getApplicationContext());

            // Set initDone variable to true
            initDone = true;

            // Check if login module is enabled or not
            if (!Settings.loginEnabled) {
                openNextScreen();
                return;
            } else if (AppConfig.platform.equals("Shopify")) {
                StorefrontRequests.autoLogin(new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        openNextScreen();
                    }

                    @Override
                    public void onError(String error) {
                        openNextScreen();
                    }
                });
                return;
            }

            JSONObject creds = new JSONObject();
            try {
                String email = Prefs.getString("CustomerEmailPrefs");
                String password = Prefs.getString("CustomerPassword");

                // An empty email or password skips the request; for example, a saved email with a
                // cleared password goes straight on without logging in.
                if (email.length() == 0 || password.length() == 0) {
                    openNextScreen();
                    return;
                }

                creds.put("email", email);
                creds.put("password",password);
                creds.put("appid", AppConfig.appId);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            // Stored credentials plus appid are posted to the login endpoint under
            // AppConfig.baseUrl.
            String apiUrl = AppConfig.baseUrl+"/v1/login";

            try {
                StoreApi.postJson(apiUrl,creds, new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject customer) {

                        try{
                            // If the customer data fails to load, the next screen still opens.
                            Customer.load(customer);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        openNextScreen();
                    }

                    @Override
                    public void onError(String error) {
                        openNextScreen();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                openNextScreen();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Open the next screen: a deep link, a notification target or the home screen
    private void openNextScreen() {
        ViewUtils.prepareLaunch(this);

        try {
            // The deep-link branch needs a parsed deepLinkUri together with either a data URI or a
            // url extra; anything else falls through to notification or home.
            if ((dataUri != null || linkUrl != null) && deepLinkUri != null) {
                // Link hosts go to HomeActivity with the original data, and a Branch session is
                // started for them; CLEAR_TASK removes this splash from the task.
                if(deepLinkUri.getHost().contains("app.link") || deepLinkUri.getHost().contains("test-app.link")){
                    initBranch(dataUri);
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    intent.setData(dataUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    // Other hosts are routed directly; deepLinkUri is cleared afterwards so no
                    // later read sees it as pending.
                    AccountNavigator.openUri(deepLinkUri, SplashScreenActivity.this, this, "Deeplink", ogTitle);
                    finish();
                    deepLinkUri = null;
                }
            } else {

                // Rebuilds the tapped item from the name, type and value extras so
                // AccountNavigator can open it like any cell.
                if(fromNotification) {
                    CellItem cellItem = new CellItem();
                    cellItem.setName(linkName);
                    cellItem.setType(linkType);
                    cellItem.setValue(linkValue);
                    AccountNavigator.open(this, SplashScreenActivity.this, cellItem, "Notification");
                    finish();
                }
                else {
                    // The splash is not finished on this path.
                    AccountNavigator.openHome(SplashScreenActivity.this, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a Branch session for the given URI; the callback may run before or after initDone is
     * set.
     */
    private void initBranch(Uri data) {
        // Branch init
        Branch branch = Branch.getInstance(this.getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                Log.d("BRANCH", "Init finished");
                if (error == null) {
                    try {
                        // getBoolean throws when the key is absent, which is caught below; app_url
                        // is preferred over $canonical_url, and if neither is present deepLinkUri
                        // keeps its earlier value.
                        if (referringParams.getBoolean("+clicked_branch_link") == true) {
                            if (referringParams.has("app_url"))
                                deepLinkUri = new URI(referringParams.getString("app_url"));
                            else if (referringParams.has("$canonical_url"))
                                deepLinkUri = new URI(referringParams.getString("$canonical_url"));
                            // A link without a title opens with an empty one.
                            ogTitle = referringParams.optString("$og_title");

                            // Before initDone, the link is only stored; openNextScreen later uses
                            // it only if dataUri or linkUrl is also set.
                            if (initDone) {
                                Log.i("BRANCH SDK", "Delayed deeplinking done");
                                AccountNavigator.openUri(deepLinkUri, SplashScreenActivity.this, SplashScreenActivity.this, "Deeplink", ogTitle);

                                deepLinkUri = null;
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A failed session is only logged, and launch goes on without a Branch link.
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, data, this);

    }

    // Showing maintenance popup when the API is not available
    private void showMaintenancePopup() {

        // The dialog is shown 200 ms later through a Handler on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MessageDialog dialog = new MessageDialog();
                dialog.showMessage(SplashScreenActivity.this, getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.maintanence_message), true);

            }
        }, 200);

    }

    // Showing popup when no internet connection is available
    private void showNoInternetPopup() {

        // Same 200 ms delay as the maintenance popup, with the no-internet message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MessageDialog dialog = new MessageDialog();
                dialog.showMessage(SplashScreenActivity.this, getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.internet_unavailable_message), true);

            }
        }, 200);

    }


    /**
     * Preview builds return to PreviewActivity; every build shows the toast and finishes this
     * activity.
     */
    private void showInvalidStoreError() {
        Toast.makeText(this, this.getResources().getString(R.string.enter_valid_storeid_message), Toast.LENGTH_LONG).show();
        if(AppConfig.isPreviewApp){
            startActivity(new Intent(this,PreviewActivity.class));
        }
        finish();
    }


}
