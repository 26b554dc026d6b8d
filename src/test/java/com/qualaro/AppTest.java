package com.qualaro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qualaro.model.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the app under Robolectric, pointed at the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void pointAtStore() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.baseUrl = StoreServer.url();
    }

    /** Runs the main looper while background work finishes, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // With 600 rounds of 25 ms sleep, it gives up after about 15 seconds plus the time spent
        // idling.
        for (int i = 0; i < 600; i++) {
            // Runs the callbacks the background work posted to the main thread before each check.
            // A condition that already holds returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Loads a sample store's config the app's way: StoreApi.fetchStoreData + JsonParser.parseAppConfig. */
    protected void loadStore(String appId) {
        AppConfig.appId = appId;
        // A one-slot array lets the callback hand its result out of the anonymous class.
        final org.json.JSONObject[] data = new org.json.JSONObject[1];
        com.qualaro.robin.parser.StoreApi.fetchStoreData(new com.qualaro.robin.parser.Callback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject json) { data[0] = json; }

            @Override
            public void onError(String error) { fail("no store data for " + appId); }
        });
        waitFor("store data of " + appId, () -> data[0] != null);
        if (!com.qualaro.robin.parser.JsonParser.parseAppConfig(data[0], app)) fail("config of " + appId + " not parsed");
    }

    /** The visible views under root, depth first. */
    protected static java.util.List<android.view.View> views(android.view.View root) {
        java.util.List<android.view.View> all = new java.util.ArrayList<>();
        // A view that is invisible or gone hides its whole subtree.
        if (root.getVisibility() != android.view.View.VISIBLE) return all;
        all.add(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** The first visible TextView under root showing exactly this text (fails if none). */
    protected static android.widget.TextView textView(android.view.View root, String text) {
        for (android.view.View view : views(root)) {
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
                return (android.widget.TextView) view;
            }
        }
        throw new AssertionError("no visible text \"" + text + "\"");
    }

    /** Taps a view as a finger would: the nearest click listener up from it, or its row in a list or grid. */
    protected static void tap(android.view.View view) {
        // Climbs the parents and stops at the first parent that is not a View.
        for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            // Rows of an AdapterView answer through item clicks, not click listeners. A listener
            // found lower down wins over the row.
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        // Lets the work the click posted run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity intent an action starts (earlier ones are dropped), or null. */
    protected Intent startedBy(Runnable action) {
        // Each call removes one intent from the queue. This empties it, so only intents the action
        // starts are seen.
        while (nextStarted() != null) { }
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first intent the action starts is returned. Any later ones stay queued.
        return nextStarted();
    }

    /** Builds and shows the activity an intent starts, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
