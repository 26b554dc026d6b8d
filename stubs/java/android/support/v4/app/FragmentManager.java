// Stand-in for the Android support library's fragment manager, as the app reaches it
// (getFragmentManager().a() begins a transaction android.support.v4.app.n). It keeps one fragment
// per container, puts the fragment's view in the container in place of what was there, and keeps
// the back stack that the activity's back press pops.
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    private final AppCompatActivity activity;
    private final Map<Integer, Fragment> shown = new LinkedHashMap<>();
    private final List<Object[]> backStack = new ArrayList<>();

    public FragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Begins a transaction. */
    public n a() {
        return new n(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(shown.values());
    }

    void replace(int containerId, Fragment fragment, boolean addToBackStack, CharSequence title) {
        Fragment previous = shown.get(containerId);
        if (previous != null) detach(containerId, previous);
        attach(containerId, fragment);
        if (addToBackStack) backStack.add(new Object[]{containerId, previous, fragment, title});
    }

    /** Undoes the last transaction put on the back stack; false when there is none. */
    public boolean popBackStack() {
        if (backStack.isEmpty()) return false;
        Object[] entry = backStack.remove(backStack.size() - 1);
        int containerId = (Integer) entry[0];
        detach(containerId, (Fragment) entry[2]);
        if (entry[1] != null) attach(containerId, (Fragment) entry[1]);
        return true;
    }

    private void attach(int containerId, Fragment fragment) {
        fragment.host = activity;
        fragment.onAttach(activity);
        fragment.onCreate(null);
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (container != null) {
            container.removeAllViews();
            if (view != null) container.addView(view);
        }
        shown.put(containerId, fragment);
        if (activity.isActivityResumed()) fragment.performResume();
    }

    private void detach(int containerId, Fragment fragment) {
        fragment.performPause();
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
        shown.remove(containerId);
        fragment.onDetach();
        fragment.host = null;
    }
}
