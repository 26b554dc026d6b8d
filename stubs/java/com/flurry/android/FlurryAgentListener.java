// Stand-in for Flurry's com.flurry.android.FlurryAgentListener: told when the stand-in FlurryAgent
// starts its session.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
