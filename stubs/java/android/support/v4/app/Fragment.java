// Stand-in for the Android support library's android.support.v4.app.Fragment, as the app calls it.
// Not a framework Fragment (whose getFragmentManager is final): a small class that the stand-in
// FragmentManager attaches to an AppCompatActivity and drives through its lifecycle.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    AppCompatActivity host;
    View view;
    private Bundle arguments;
    private boolean resumed;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onDetach() {
    }

    public final AppCompatActivity getActivity() {
        return host;
    }

    public final FragmentManager getFragmentManager() {
        return host == null ? null : host.getSupportFragmentManager();
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public View getView() {
        return view;
    }

    public final Resources getResources() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        return host.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public void startActivity(Intent intent) {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        host.startActivity(intent);
    }

    /** Resumes the fragment once, when it is shown in a resumed activity. */
    public final void performResume() {
        if (!resumed && view != null) {
            resumed = true;
            onResume();
        }
    }

    /** Marks the fragment paused, to be resumed again with its activity. */
    public final void performPause() {
        // No onPause callback is called here, unlike the library; only the flag is cleared.
        resumed = false;
    }
}
