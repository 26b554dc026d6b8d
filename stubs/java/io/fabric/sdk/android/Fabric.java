// Stand-in for Fabric (io.fabric.sdk.android.Fabric): no network; with() logs the kits it is
// given (e.g. Crashlytics) as started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    /**
     * A new instance comes back on every call here; the library keeps one singleton.
     */
    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) Log.i("Fabric", "Started kit " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
