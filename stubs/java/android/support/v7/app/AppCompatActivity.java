// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity, as the app
// calls it: the support Toolbar becomes the framework action bar, and the activity hosts support
// Fragments through its FragmentManager, moving them with its own resume/pause and back press.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private FragmentManager fragmentManager;
    private boolean resumed;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the framework ActionBar, where the library returns its own support ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragment.performResume();
            }
        }
    }

    @Override
    protected void onPause() {
        if (fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragment.performPause();
            }
        }
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager == null || !fragmentManager.popBackStack()) {
            super.onBackPressed();
        }
    }
}
