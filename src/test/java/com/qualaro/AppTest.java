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
        for (int i = 0; i < 200; i++) {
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

    /** Builds and shows the activity an intent starts, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
