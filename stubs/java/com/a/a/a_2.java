// Stand-in for the crash-logging call under its shipped short name com.a.a.a_2: a(Throwable)
// logs a non-fatal exception, handed to the Crashlytics stand-in.
package com.a.a;

import com.crashlytics.android.Crashlytics;

public class a_2 {
    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
