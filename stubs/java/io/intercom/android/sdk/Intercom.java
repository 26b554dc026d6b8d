// Stand-in for Intercom chat (io.intercom.android.sdk.Intercom): no network; it keeps the app's
// keys, the registered user and the launcher visibility, and logs each change.
package io.intercom.android.sdk;

import android.content.Context;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

/**
 * setLauncherVisibility draws nothing, where Intercom shows or hides its launcher button;
 * initialize ignores apiKey.
 */
public class Intercom {
    private static final Intercom client = new Intercom();
    private String appId;
    private Registration user;
    private Visibility launcherVisibility = Visibility.GONE;

    public enum Visibility {
        VISIBLE, GONE
    }

    public static void initialize(Context context, String apiKey, String appId) {
        client.appId = appId;
        Log.i("Intercom", "Initialised for app " + appId);
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        Log.i("Intercom", "Registered " + registration.getEmail() + " with app " + appId);
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
        Log.i("Intercom", "Launcher " + visibility);
    }

    public void logout() {
        user = null;
        Log.i("Intercom", "Logged out");
    }
}
