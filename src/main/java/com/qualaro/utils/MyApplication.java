/*
 * Application subclass that sets up process-wide services at startup. It installs a default
 * uncaught-exception handler, OneSignal push with a handler that opens SplashScreenActivity,
 * Flurry or Google Analytics chosen from saved preferences, Crashlytics, and AppConfig fields
 * copied from resources. Other code reaches it through getInstance, getTracker and getGraphClient,
 * which caches one Shopify GraphClient. The order in onCreate matters: analytics must be assigned
 * before configureAnalytics can create a tracker, and the Intercom check reads isPreviewApp, which
 * initConfig sets.
 */
package com.qualaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crafterscorner.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.SplashScreenActivity;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyApplication extends MultiDexApplication {

    /**
     * Set only at the end of onCreate; any code calling getInstance earlier gets null.
     */
    private static MyApplication instance;

    private Tracker tracker;
    /**
     * Static so getTracker can use it after onCreate assigns it.
     */
    private static GoogleAnalytics analytics;
    /**
     * Static cache filled on the first getGraphClient call and reused for the rest of the process.
     */
    private static GraphClient graphClient;

    private String intercomApiKey = "YOUR_INTERCOM_API_KEY";
    private String intercomAppId = "YOUR_INTERCOM_APP_ID";

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Replaces the default handler for all threads, so every uncaught exception goes to
        // handleUncaughtException, which ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });


        // Must be assigned before configureAnalytics, because getTracker creates nothing while
        // analytics is null.
        analytics = GoogleAnalytics.getInstance(this);




        // One exception anywhere in this block skips the remaining steps. For example, a failure
        // while starting OneSignal leaves Crashlytics uninitialized and the AppConfig resource
        // values unset.
        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new NotificationOpenHandler())
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();

            // Reads the analytics type and id saved in preferences, not values from initConfig.
            configureAnalytics(this);
            Fabric.with(this, new Crashlytics());


            //The build flavor configurations
            initConfig();

            //Intercom chat is only started when preview is enabled.
            if (AppConfig.isPreviewApp) {
                // Depends on initConfig above having already set AppConfig.isPreviewApp.
                Intercom.initialize(this, intercomApiKey, intercomAppId);
            }

            // Settings.branchEnabled must be decided before this point; it is not set in this
            // method.
            if (Settings.branchEnabled) {
                // Branch object initialization
                Branch.getAutoInstance(this);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Assigned last, so getInstance() returns null while onCreate is still running.
        instance = this;
    }

    /**
     * @return Tracker object for the Google Analytics.
     */
    synchronized public Tracker getTracker() {
        // Created lazily under the object lock. If analytics is null or the id is empty, null is
        // returned and a later call tries again.
        if (tracker == null) {
            if (analytics != null && AppConfig.analyticsId.length() > 0) {
                tracker = analytics.newTracker(AppConfig.analyticsId);
                tracker.enableAutoActivityTracking(true);
                tracker.setScreenName("");
            }
        }
        return tracker;
    }

    public void configureAnalytics(final Context context) {

        try {
            // The "Analytics" file stores the type under the key "Analytics" and the id under
            // "AnalyticId"; an empty default id means no tracker starts.
            SharedPreferences sharedPreferences = getSharedPreferences("Analytics", MODE_PRIVATE);
            AppConfig.analyticsType = sharedPreferences.getString("Analytics", "");
            AppConfig.analyticsId = sharedPreferences.getString("AnalyticId", "");

            if (AppConfig.analyticsId.length() > 0) {
                if (AppConfig.analyticsType.equals("flurry")) {
                    FlurryAgentListener flurryAgentListener = new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            Log.d("Flurry", "Agent started");
                        }
                    };

                    // Flurry logs verbosely, captures uncaught exceptions, and continues a session
                    // if the app returns within 10 ms.
                    new FlurryAgent.Builder()
                            .withListener(flurryAgentListener)
                            .withLogEnabled(true)
                            .withCaptureUncaughtExceptions(true)
                            .withContinueSessionMillis(10)
                            .withLogLevel(Log.VERBOSE)
                            .build(context, AppConfig.analyticsId);
                } else if (AppConfig.analyticsType.equals("google")) {
                    // Called only for its side effect of creating and caching the tracker.
                    getTracker();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built lazily and cached for the process; shopDomain and shopifyApiKey must already be set in
     * AppConfig before the first call, since later changes are not picked up.
     */
    public static GraphClient getGraphClient() {
        // Requires onCreate to have finished, since getInstance must be non-null when the client
        // is first built.
        if (graphClient != null) {
            return graphClient;
        }
        // The HTTP cache is 10 * 1024 * 1024 = 10,485,760 bytes under the cache directory.
        // NETWORK_ONLY is the default policy, so requests go to the network unless a call sets
        // another policy.
        graphClient = GraphClient.builder(MyApplication.getInstance().getApplicationContext())
                .shopDomain(AppConfig.shopDomain)
                .accessToken(AppConfig.shopifyApiKey)
                .httpCache(new File(MyApplication.getInstance().getApplicationContext().getCacheDir(), "/http"), 10 * 1024 * 1024) // 10 MB
                .defaultHttpCachePolicy(HttpCachePolicy.NETWORK_ONLY)
                .build();

        return graphClient;
    }

    /**
     * Apply the required build flavor and configurations to the AppConfig.class
     */
    @SuppressLint("ResourceType")
    public void initConfig() {

        AppConfig.packageName = getResources().getString(R.string.package_name);
        AppConfig.appPackageName = getResources().getString(R.string.package_name);
        AppConfig.appName = getResources().getString(R.string.app_name);
        AppConfig.appId = getResources().getString(R.string.app_id);
        // The sqlite_version resource must parse as an integer; otherwise NumberFormatException
        // aborts the rest of onCreate's setup block.
        AppConfig.sqliteVersion = Integer.parseInt(getResources().getString(R.string.sqlite_version));

        /**
         * Colors configurations for the product flavor app
         */
        AppConfig.primaryColor = getResources().getString(R.color.primary_color);
        // Color resources are read as strings. themeColor and highlightColor reuse the primary and
        // accent colors.
        AppConfig.themeColor = getResources().getString(R.color.primary_color);
        AppConfig.primaryColorDark = getResources().getString(R.color.primary_color_dark);
        AppConfig.accentColor = getResources().getString(R.color.accent_color);
        AppConfig.highlightColor = getResources().getString(R.color.accent_color);
        AppConfig.cartBadgeColor = getResources().getString(R.color.cart_badge_color);
        AppConfig.cartBadgeTextColor = getResources().getString(R.color.cart_badge_text_color);

        /**
         * Clever tap configuration.
         */
        String clevertapId = getResources().getString(R.string.clevertap_id);
        String clevertap_token = getResources().getString(R.string.clevertap_token);

        // Each value must be longer than one character. Only true is ever assigned here, so
        // otherwise the existing AppConfig default stays.
        if (clevertapId.length() > 1 && clevertap_token.length() > 1) {
            AppConfig.cleverTapEnabled = true;
        }

        AppConfig.baseUrl = getResources().getString(R.string.base_url);
        AppConfig.isPreviewApp = getResources().getBoolean(R.bool.has_preview_enabled);

        // In preview builds the base URL read from resources is overwritten with the staging
        // address.
        if (AppConfig.isPreviewApp) {
            AppConfig.baseUrl = "https://staging.example";
        }
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        Crashlytics.logException(e);
        e.printStackTrace();


        // Ends the process with status 1 once the error has been logged.
        System.exit(1);

    }

    /**
     * Inner class, so it can use the application as the Context for starting activities.
     */
    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(final OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            // The button id is only logged; it does not change which screen opens.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
            try {
                if (data != null) {
                    // getString throws JSONException when "name", "type" or "value" is missing, so
                    // the activity opens only if all three exist and the name is non-empty.
                    if (data.getString("name") != null && data.getString("name").length() > 0) {
                        Intent intent = new Intent(MyApplication.this, SplashScreenActivity.class);
                        intent.putExtra("name", data.getString("name"));
                        intent.putExtra("type", data.getString("type"));
                        intent.putExtra("value", data.getString("value"));
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
