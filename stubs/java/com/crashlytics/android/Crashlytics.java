// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): no network; the exceptions and
// messages it is given are written to the log under the tag "Crashlytics". An instance is the kit
// that Fabric.with starts.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }

    /** The message logged beside the exceptions. */
    public static void log(String message) {
        Log.w("Crashlytics", String.valueOf(message));
    }
}
