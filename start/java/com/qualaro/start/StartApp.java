/*
 * Runs as a single Robolectric test with native graphics on a 360 by 640 dp xxhdpi screen. It sets
 * AppConfig from system properties, builds the splash activity, then lets the main looper run and
 * builds each activity that gets started, until none is started for a while. Finally it prints the
 * last screen's texts and draws it to a PNG file. Activities are built one after another from the
 * started Intents, so the order of screens is the app's own.
 */
package com.qualaro.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaro.model.AppConfig;
import com.qualaro.robin.activity.SplashScreenActivity;
import com.qualaro.robin.storage.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is its host. Launches SplashScreenActivity as the launcher does,
 * follows the screens the app starts until it rests (no screen started for 3 s), prints that screen's
 * class and visible texts and writes a screenshot. System properties: store.url (the store's servers),
 * store.appid, store.preview ("true": the preview build, as if the resource has_preview_enabled were true;
 * the app id, when given, is the one the preview remembers).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // When store.url is unset, the default keeps AppConfig's own base URL.
        AppConfig.baseUrl = System.getProperty("store.url", AppConfig.baseUrl);
        String appId = System.getProperty("store.appid", "");
        // An empty store.appid leaves AppConfig.appId as it was.
        if (appId.length() > 0) AppConfig.appId = appId;
        // Boolean.getBoolean reads the system property and is true only for "true", ignoring case.
        AppConfig.isPreviewApp = Boolean.getBoolean("store.preview");
        // Written to Prefs only for a preview run, and before the splash activity is built.
        if (AppConfig.isPreviewApp && appId.length() > 0) Prefs.putString("APP_ID", appId);
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup().get();
        // Each pass settles about 100 ms. rest counts passes since the last started screen, so 30
        // quiet passes (about 3 s) end the loop, and 300 passes cap it at about 30 s in any case.
        for (int i = 0, rest = 0; i < 300 && rest < 30; i++, rest++) {
            settle();
            // Starts made through the application context are checked first, then those of the
            // current activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                rest = 0;
                System.out.println("screen: " + next.getComponent().getClassName());
                // setup drives the new activity through create, start and resume, so it is shown
                // and running; the previous activity is not finished.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + AppConfig.appId + ": " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void settle() throws InterruptedException {
        // The real sleep gives background threads time to post their replies; idleFor then runs
        // main-looper tasks due within the next 100 ms of the looper clock.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited in child order, depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
