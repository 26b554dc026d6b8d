// Stand-in for the Android support library's android.support.multidex.MultiDexApplication: on this
// host every class is in one class path, so it is a plain Application.
package android.support.multidex;

import android.app.Application;

/**
 * The library's class calls MultiDex.install in attachBaseContext; this one does not.
 */
public class MultiDexApplication extends Application {
}
