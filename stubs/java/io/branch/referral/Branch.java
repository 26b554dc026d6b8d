// Stand-in for Branch deep linking (io.branch.referral.Branch): no network, so no link is ever
// resolved by Branch's servers; initSession logs the opening Uri and answers its listener, on the
// main thread, with referring params {"+clicked_branch_link": false} (the app's own Uri handling
// opens its links).
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        Log.i("Branch", "Session for " + data);
        final JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Error is always null here; the library passes a BranchError when init fails.
                    listener.onInitFinished(params, null);
                }
            });
        }
        return true;
    }
}
