/*
 * Turns an event name and optional JSON properties into a string map, logs it, and forwards it to
 * Flurry or to Google Analytics depending on AppConfig.analyticsType. The Google path also needs
 * MyApplication's instance and tracker; without them, or with any other type, the event is only
 * logged. Exceptions from either tool are caught and logged, so tracking never fails the caller.
 */
package com.qualaro.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.qualaro.model.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * App events, handed to the analytics tool named by AppConfig.analyticsType ("flurry" or
 * "google", set up by MyApplication.configureAnalytics); with no tool they are only logged.
 */
public class Analytics {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void track(String event, JSONObject properties) {
        Map<String, String> params = new HashMap<>();
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so numbers or nested objects reach the
                // tools as strings.
                params.put(key, properties.optString(key));
            }
        }
        Log.d("Analytics", event + " " + params);
        try {
            if ("flurry".equals(AppConfig.analyticsType)) {
                FlurryAgent.logEvent(event, params);
            } else if ("google".equals(AppConfig.analyticsType) && MyApplication.getInstance() != null) {
                Tracker tracker = MyApplication.getInstance().getTracker();
                if (tracker != null) {
                    Map<String, String> hit = new HashMap<>();
                    // These are measurement-protocol keys: hit type "event", category the app name
                    // (or "App"), action the event name, and label the whole property map as text.
                    hit.put("&t", "event");
                    hit.put("&ec", AppConfig.appName == null ? "App" : AppConfig.appName);
                    hit.put("&ea", event);
                    hit.put("&el", params.toString());
                    tracker.send(hit);
                }
            }
        } catch (Exception e) {
            Log.e("Analytics", "Could not track " + event, e);
        }
    }
}
