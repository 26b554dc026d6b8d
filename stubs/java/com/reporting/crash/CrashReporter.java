// Stand-in for the crash reporter that the app imports as com.reporting.crash.CrashReporter and
// com.crash.reporting.CrashReporter (one class): log(String) and logException(Throwable) are
// handed to the Crashlytics stand-in.
package com.reporting.crash;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    public static void log(String message) {
        Crashlytics.log(message);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
