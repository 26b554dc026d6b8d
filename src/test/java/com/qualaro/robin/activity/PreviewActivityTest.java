/*
 * Exercises the preview app's screens under Robolectric through AppTest's start, waitFor and
 * nextStarted helpers. It covers store search in PreviewActivity, the hidden developer-mode
 * switch, the four-digit passcode, the saved APP_ID preference, and ClientProfileActivity. Most
 * tests judge the result by the next started Intent's target class and extras, plus
 * AppConfig.appId and the stored APP_ID. previewApp puts every test into preview mode with no
 * store chosen, and the helpers wrap the view work: typing a search, entering a passcode, and
 * opening a profile until it has loaded or given up.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.storage.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The preview app: store search, developer mode, passcode, saved app id, the client profile. */
public class PreviewActivityTest extends AppTest {

    /**
     * Runs before each test. An empty appId means no store is chosen yet. storeInfo is static and
     * profile() waits for it to become non-null, so a value left by an earlier test would end that
     * wait at once.
     */
    @Before
    public void previewApp() {
        AppConfig.isPreviewApp = true;
        AppConfig.appId = "";
        ClientProfileActivity.storeInfo = null;
    }

    /**
     * Throws a NullPointerException for an Intent without a component, so it only suits explicit
     * Intents such as those the activities start.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private PreviewActivity preview() {
        return start(PreviewActivity.class, new Intent(app, PreviewActivity.class));
    }

    /** Types the query into the search field and waits for the store list. */
    private static ListView search(PreviewActivity preview, String query) {
        ((EditText) preview.findViewById(R.id.search_edit_txt)).setText(query);
        // Results arrive asynchronously, so the list is read only once it has an adapter and is
        // visible.
        ListView list = preview.findViewById(R.id.srch_list);
        waitFor("stores found", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static void type(PreviewActivity preview, String code) {
        // The code must have at least four characters: substring(i, i + 1) puts one character in
        // each box, so "1234" gives "1", "2", "3", "4". A shorter code throws
        // StringIndexOutOfBoundsException. The Done action on the fourth box then submits the
        // code.
        int[] ids = {R.id.passcode1_textview, R.id.passcode2_textview, R.id.passcode3_textview, R.id.passcode4_textview};
        for (int i = 0; i < 4; i++) ((EditText) preview.findViewById(ids[i])).setText(code.substring(i, i + 1));
        ((EditText) preview.findViewById(R.id.passcode4_textview)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private ClientProfileActivity profile(Intent intent) {
        ClientProfileActivity profile = start(ClientProfileActivity.class, intent);
        // Waiting for either outcome ends the wait in both cases: a known store fills the static
        // storeInfo, and an unknown one finishes the activity.
        waitFor("the store profile", () -> ClientProfileActivity.storeInfo != null || profile.isFinishing());
        return profile;
    }

    private static String text(ClientProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void storeSearchOpensTheChosenStoresProfile() {
        // With isPreviewApp set, the splash screen routes to the store picker instead of a store's
        // home.
        start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        assertEquals(PreviewActivity.class.getName(), screen(nextStarted()));

        ListView list = search(preview(), "hippo");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hippo Home Decor (https://hippohome.example)", list.getAdapter().getItem(0));
        // Clicks row 0 with no view and id 0, which is enough to fire the list's item listener.
        list.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(ClientProfileActivity.class.getName(), screen(next));
        // The chosen id goes to the profile as the "query" extra. It is also saved in APP_ID,
        // which savedAppIdShowsThatStoresProfile relies on to skip the search.
        assertEquals("hippohome", next.getStringExtra("query"));
        assertEquals("hippohome", AppConfig.appId);
        assertEquals("hippohome", Prefs.getString("APP_ID"));
    }

    @Test
    public void developerModeOpensTheStoreDirectly() {
        PreviewActivity preview = preview();
        View hidden = preview.findViewById(R.id.hidden_frame);
        // Five taps on the hidden frame toggle developer mode; the same five taps further down
        // turn it off again.
        for (int i = 0; i < 5; i++) hidden.performClick();
        assertEquals("Developer mode is enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getBoolean("developer_mode_enabled"));

        search(preview, "wood").performItemClick(null, 0, 0);
        Intent next = nextStarted();
        // In developer mode the store opens straight through the splash screen rather than its
        // profile. The default of true in getBooleanExtra makes the check fail if the extra is
        // absent.
        assertEquals(SplashScreenActivity.class.getName(), screen(next));
        assertFalse(next.getBooleanExtra("preview", true));
        assertEquals("woodwool", AppConfig.appId);

        // a store with a passcode still asks for it
        search(preview, "crafters").performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.passcode_layout).getVisibility());
        // While the passcode is pending, nothing is started.
        assertNull(nextStarted());
        type(preview, "1234");
        // next is reassigned here so the extra check below reads the Intent started after the
        // passcode.
        assertEquals(SplashScreenActivity.class.getName(), screen(next = nextStarted()));
        assertFalse(next.getBooleanExtra("preview", true));

        for (int i = 0; i < 5; i++) hidden.performClick();
        assertEquals("Developer mode is disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean("developer_mode_enabled"));
    }

    @Test
    public void shopifyStoreNeedsItsPasscode() {
        PreviewActivity preview = preview();
        search(preview, "crafters").performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.passcode_layout).getVisibility());
        // The search bar is hidden while the passcode boxes are shown.
        assertEquals(View.GONE, preview.findViewById(R.id.linearlayout_searchbar).getVisibility());

        type(preview, "9999");
        // A wrong code starts no screen, and the same boxes take the right code next.
        assertNull(nextStarted());

        type(preview, "1234");
        Intent next = nextStarted();
        assertEquals(ClientProfileActivity.class.getName(), screen(next));
        assertEquals("crafterscorner", next.getStringExtra("query"));
        assertEquals("crafterscorner", Prefs.getString("APP_ID"));
    }

    @Test
    public void savedAppIdShowsThatStoresProfile() {
        Prefs.putString("APP_ID", "kartkraft");
        // With an APP_ID saved, PreviewActivity forwards to that store's profile at once and
        // finishes itself.
        PreviewActivity preview = preview();
        Intent next = nextStarted();
        assertEquals(ClientProfileActivity.class.getName(), screen(next));
        assertTrue(preview.isFinishing());

        ClientProfileActivity profile = profile(next);
        assertEquals("Kart Kraft", text(profile, R.id.app_name_textview));
        assertEquals("owner@kartkraft.example", text(profile, R.id.email_textview));
        assertEquals("https://kartkraft.example", text(profile, R.id.website_textview));
        assertEquals("kartkraft", AppConfig.appId);
    }

    @Test
    public void unknownSavedAppIdIsForgotten() {
        // The id is saved first so the test can show that an unknown store clears it back to ""
        // and sends the user back to the picker.
        Prefs.putString("APP_ID", "nosuchstore");
        ClientProfileActivity profile = profile(new Intent(app, ClientProfileActivity.class).putExtra("appid", "nosuchstore"));
        assertTrue(profile.isFinishing());
        assertEquals("", Prefs.getString("APP_ID"));
        assertEquals(PreviewActivity.class.getName(), screen(nextStarted()));
    }

    @Test
    public void openAppStartsTheStoreAsTheAppWould() {
        ClientProfileActivity profile = profile(new Intent(app, ClientProfileActivity.class).putExtra("appid", "hippohome"));
        profile.findViewById(R.id.openapp_layout).performClick();
        Intent next = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), screen(next));
        assertFalse(next.getBooleanExtra("preview", true));

        start(SplashScreenActivity.class, next);
        // Each poll takes the next started Intent, so any screens started before HomeActivity are
        // passed over until the home screen turns up.
        waitFor("the store's home screen", () -> {
            Intent home = nextStarted();
            return home != null && screen(home).equals(HomeActivity.class.getName());
        });
        assertEquals("Hippo Home Decor", AppConfig.storeName);
    }

    @Test
    public void logOutForgetsTheStore() {
        Prefs.putString("APP_ID", "hippohome");
        ClientProfileActivity profile = profile(new Intent(app, ClientProfileActivity.class).putExtra("appid", "hippohome"));
        profile.findViewById(R.id.log_out_linear).performClick();
        // Logging out asks for confirmation. Idling the main looper runs the work posted by the
        // positive button before the checks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", Prefs.getString("APP_ID"));
        assertTrue(profile.isFinishing());
        assertEquals(PreviewActivity.class.getName(), screen(nextStarted()));
    }
}
