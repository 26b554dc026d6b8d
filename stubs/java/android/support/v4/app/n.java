// Stand-in for the Android support library's fragment transaction under its shipped short name
// android.support.v4.app.n, as the app calls it: a(CharSequence) the breadcrumb title,
// a(int, Fragment) replace in a container, a(String) add to the back stack, f() commit.
package android.support.v4.app;

public class n {
    private final FragmentManager manager;
    private final java.util.List<Object[]> ops = new java.util.ArrayList<>();
    private CharSequence title;
    private boolean addToBackStack;

    n(FragmentManager manager) {
        this.manager = manager;
    }

    public n a(CharSequence breadCrumbTitle) {
        title = breadCrumbTitle;
        return this;
    }

    public n a(int containerViewId, Fragment fragment) {
        ops.add(new Object[]{containerViewId, fragment});
        return this;
    }

    public n a(String backStackName) {
        addToBackStack = true;
        return this;
    }

    /** Commits: each fragment replaces the one shown in its container. */
    public void f() {
        // Runs at once; the library's commit only schedules the transaction.
        for (Object[] op : ops) {
            manager.replace((Integer) op[0], (Fragment) op[1], addToBackStack, title);
        }
        ops.clear();
    }
}
