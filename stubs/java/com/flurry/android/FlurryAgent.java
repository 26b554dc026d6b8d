// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent): no network; the Builder starts a
// session for the API key (telling its listener) and logEvent writes each event and its
// parameters to the log under the tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static String apiKey;

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i("Flurry", "[" + apiKey + "] " + eventName + " " + parameters);
    }

    public static class Builder {
        private FlurryAgentListener listener;
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /** Uncaught exceptions are the app's own handler's here (MyApplication). */
        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        /** There is no session timeout here: one session lasts the process. */
        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            if (logEnabled) Log.println(logLevel, "Flurry", "Session started for " + key);
            if (listener != null) listener.onSessionStarted();
        }
    }
}
