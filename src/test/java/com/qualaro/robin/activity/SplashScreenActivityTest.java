/*
 * Covers app start: MyApplication's setup from resources and its push-opened handler, then
 * SplashScreenActivity fetching the store config and choosing what follows. That can be home, a
 * deep-linked screen, a popup for forced update, maintenance or no network, or closing for an
 * unknown store. The last tests call JsonParser.parseAppConfig directly. Most tests call launch,
 * which stores the first started Intent in next. Configs the test server lacks come from
 * storeWith: one local HttpServer, started once and reused, fetches each request from
 * StoreServer.url() and changes the JSON with the current edit before answering, and tests point
 * AppConfig.baseUrl at it.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toolbar;

import com.crafterscorner.R;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.qualaro.AppTest;
import com.qualaro.StoreServer;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.parser.JsonHttpClient;
import com.qualaro.robin.parser.JsonParser;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.utils.MyApplication;
import com.sun.net.httpserver.HttpServer;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MyApplication, then SplashScreenActivity loading the store and choosing the next screen. */
public class SplashScreenActivityTest extends AppTest {
    /**
     * next is filled by launch's wait; shown holds the splash that popup started, so a test can
     * check it finished.
     */
    private Intent next;
    private SplashScreenActivity shown;

    @Before
    public void clearStart() {
        // Every test starts on crafterscorner with no one signed in, unless it changes these
        // first.
        AppConfig.appId = "crafterscorner";
        Customer.save(null);
    }

    @After
    public void restoreFlags() { // no config sets these
        // autoLoginFailuresStillOpenHomeSignedOut turns login off, so it is switched back on after
        // each test.
        Settings.loginEnabled = true;
    }

    private SplashScreenActivity launch(Intent intent) {
        SplashScreenActivity splash = start(SplashScreenActivity.class, intent);
        // The assignment inside the condition keeps the Intent that ended the wait, since
        // nextStarted consumes it.
        waitFor("the next screen", () -> (next = nextStarted()) != null);
        return splash;
    }

    private SplashScreenActivity launch() {
        return launch(new Intent(app, SplashScreenActivity.class));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Starts the splash and waits for the popup it shows instead of a next screen. */
    private AlertDialog popup() {
        shown = start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        waitFor("a popup", () -> {
            // Each poll idles the main looper for 50 ms so a dialog posted after the config
            // arrives actually gets shown.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null;
        });
        // A popup replaces the next screen, so none may have been started.
        assertNull(nextStarted());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    interface Edit {
        /**
         * apply may throw because the JSONObject methods used in edits throw a checked
         * JSONException.
         */
        void apply(JSONObject config) throws Exception;
    }

    /**
     * Static because the server, created once, reads whichever edit the latest storeWith call set.
     */
    private static Edit edit;
    private static String editedStoreUrl;

    /** A store server whose answers are the stand-in's, changed by edit (for configs it doesn't serve). */
    private static synchronized String storeWith(Edit change) throws Exception {
        edit = change;
        if (editedStoreUrl == null) {
            // Port 0 lets the system choose a free port; it is read back afterwards to build the
            // URL.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = new byte[0];
                try {
                    // The request's path and query are replayed against the test store server, so
                    // each endpoint answers with its usual data before the edit.
                    JSONObject config = JsonHttpClient.getJson(StoreServer.url() + exchange.getRequestURI());
                    edit.apply(config);
                    body = config.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed fetch or edit leaves the body empty, which is answered as a 500 with
                // length -1, meaning no body.
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            editedStoreUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return editedStoreUrl;
    }

    private static String forcedUpdateStore(boolean on, int minVersion) throws Exception {
        return storeWith(config -> {
            // The flag goes under addonflags and the version under addonconfig.forcedupdate; a
            // build with a lower versionCode than minVersion is forced to update when the flag is
            // on.
            config.getJSONObject("addonflags").put("isForceUpdate", on);
            config.getJSONObject("addonconfig").getJSONObject("forcedupdate").put("minVersion", minVersion);
        });
    }

    @Test
    public void applicationStartsWithResourceConfigAndPushHandler() throws Exception {
        // The app has read its id, name and package from string resources, and it is not the
        // preview app.
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.getInstance());
        assertEquals("crafterscorner", app.getString(R.string.app_id));
        assertEquals(app.getString(R.string.app_name), AppConfig.appName);
        assertEquals(app.getString(R.string.package_name), AppConfig.packageName);
        assertFalse(AppConfig.isPreviewApp);

        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        // The push handler reads type and value from the notification's extra data and passes them
        // to the splash screen as extras.
        opened.notification.payload.additionalData =
                new JSONObject("{\"name\": \"Yarn\", \"type\": \"collection_handle\", \"value\": \"yarn\"}");
        OneSignal.notificationOpened(opened);
        Intent intent = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), screen(intent));
        assertEquals("collection_handle", intent.getStringExtra("type"));
        assertEquals("yarn", intent.getStringExtra("value"));
    }

    @Test
    public void loadsStoreConfigAndOpensHome() {
        launch();
        // The store config has filled AppConfig and Settings, and the platform is recognised as
        // Shopify.
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertEquals("Crafters Corner", AppConfig.storeName);
        assertEquals("Shopify", AppConfig.platform);
        assertEquals("$", Settings.getCurrencySymbol());
        assertEquals("#8E3B46", AppConfig.themeColor);
        assertEquals("cc-storefront-token", AppConfig.shopifyApiKey);
        assertTrue(Settings.deliveryAreaEnabled);
        assertEquals(3, Settings.deeplinkMappings.size());

        HomeActivity home = start(HomeActivity.class, next);
        // The home toolbar shows the store name taken from the config.
        assertEquals("Crafters Corner", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void forcedUpdateShowsUpdateDialogAndNoNextScreen() throws Exception {
        // minVersion 2 is above this build's versionCode 1, so the update is forced.
        AppConfig.baseUrl = forcedUpdateStore(true, 2);
        AlertDialog dialog = popup();
        assertEquals("A new version of Crafters Corner is available. Please update to continue.", message(dialog));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = nextStarted();
        // The update button opens a VIEW Intent whose data ends with "id=" and the app's package
        // name.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + AppConfig.appPackageName));
    }

    @Test
    public void maintenanceShowsPopup() throws Exception {
        // An inactive store shows the maintenance message, and its button closes the splash
        // screen.
        AppConfig.baseUrl = storeWith(config -> config.put("isActive", false));
        AlertDialog dialog = popup();
        assertEquals(app.getString(R.string.maintanence_message), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void noInternetShowsPopup() {
        // With no active network the splash screen shows a popup instead of fetching the config.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.internet_unavailable_message), message(popup()));
    }

    @Test
    public void unknownStoreIsInvalid() {
        AppConfig.appId = "nosuchstore";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        // An unknown store id closes the splash screen after a toast, without starting another
        // screen.
        waitFor("the invalid store error", splash::isFinishing);
        assertEquals(app.getString(R.string.enter_valid_storeid_message), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void shopifyAutoLoginSignsInSavedCustomer() {
        launch();
        // A real sign-in first stores the access token. The customer is then cleared, so the next
        // launch must sign in again from the saved preferences.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "account"));
        ((TextView) login.findViewById(R.id.email_edittext)).setText("jane@example.com");
        ((TextView) login.findViewById(R.id.user_password)).setText("knit1234");
        login.findViewById(R.id.login_button).performClick();
        waitFor("sign-in", login::isFinishing);
        assertEquals("", Prefs.getString("CustomerPassword")); // the Storefront's access token is kept instead
        Customer.save(null);
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertEquals("jane@example.com", Customer.current().email);
        assertEquals("Jane", Customer.current().firstName);
    }

    @Test
    public void apiAutoLoginSignsInSavedCustomer() {
        AppConfig.appId = "hippohome";
        // hippohome signs in again from the saved email and password.
        Prefs.putString("CustomerEmailPrefs", "priya@example.com");
        Prefs.putString("CustomerPassword", "decor123");
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertEquals("priya@example.com", Customer.current().email);
        assertEquals("Priya", Customer.current().firstName);
    }

    @Test
    public void deepLinkOpensItsScreen() {
        SplashScreenActivity splash = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://crafterscorner.example/products/merino-wool-yarn")));
        // The product path's last segment becomes the productID, and the splash screen closes once
        // it has routed.
        assertEquals(ProductDetailsActivity.class.getName(), screen(next));
        assertEquals("merino-wool-yarn", next.getStringExtra("productID"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notificationOpensItsScreen() {
        Intent intent = new Intent(app, SplashScreenActivity.class)
                .putExtra("name", "Yarn").putExtra("type", "collection_handle").putExtra("value", "yarn");
        SplashScreenActivity splash = launch(intent);
        assertEquals(SearchResultsActivity.class.getName(), screen(next));
        // A collection_handle notification opens the search results for that handle.
        assertEquals("yarn", next.getStringExtra("handle"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateOnlyForOlderBuildsWithTheFlagOn() throws Exception {
        AppConfig.baseUrl = forcedUpdateStore(true, 1); // this build's versionCode
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));

        // With the flag off even minVersion 99 is ignored.
        AppConfig.baseUrl = forcedUpdateStore(false, 99);
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));

        // a required flag missing: the flags after it, isForceUpdate too, are not read
        AppConfig.baseUrl = storeWith(config -> {
            config.getJSONObject("addonflags").put("isForceUpdate", true).remove("rateUsEnabled");
            config.getJSONObject("addonconfig").getJSONObject("forcedupdate").put("minVersion", 99);
        });
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        // No dialog was shown, so the update check never ran.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoLoginFailuresStillOpenHomeSignedOut() {
        // Each case must still reach home signed out: a wrong saved token, a wrong password, an
        // empty password, and a correct password while login is off.
        Prefs.putString("CustomerEmailPrefs", "jane@example.com");
        Prefs.putString("CustomerAccessToken", "wrong");
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertNull(Customer.current());

        AppConfig.appId = "hippohome";
        Prefs.putString("CustomerEmailPrefs", "priya@example.com");
        Prefs.putString("CustomerPassword", "wrong");
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertNull(Customer.current());

        Prefs.putString("CustomerPassword", "");
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertNull(Customer.current());

        Prefs.putString("CustomerPassword", "decor123");
        Settings.loginEnabled = false;
        launch();
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertNull(Customer.current());
    }

    @Test
    public void deepLinkRouting() {
        // a Branch link: the home screen gets the Uri and opens it
        Uri branchLink = Uri.parse("https://crafterscorner.app.link/collections/yarn");
        // Links on the app.link domain are passed to HomeActivity as the Intent's data, and
        // HomeActivity routes them when started.
        launch(new Intent(Intent.ACTION_VIEW, branchLink));
        assertEquals(HomeActivity.class.getName(), screen(next));
        assertEquals(branchLink, next.getData());
        start(HomeActivity.class, next);
        Intent opened = nextStarted();
        assertEquals(SearchResultsActivity.class.getName(), screen(opened));
        assertEquals("yarn", opened.getStringExtra("handle"));

        // invalid keywords ("en") are left out of the path
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://crafterscorner.example/en/products/crochet-hook-set")));
        assertEquals(ProductDetailsActivity.class.getName(), screen(next));
        assertEquals("crochet-hook-set", next.getStringExtra("productID"));

        // no mapping: home
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://crafterscorner.example/about-us")));
        assertEquals(HomeActivity.class.getName(), screen(next));
    }

    @Test
    public void branchLinkResolvedAfterStartupOpensEvenWithoutTitle() throws Exception {
        // A one-element array lets the anonymous subclass store the listener the splash screen
        // registers.
        Branch.BranchReferralInitListener[] heard = {null};
        // Branch keeps a static singleton in the field "instance"; reflection swaps in a subclass
        // that records the listener instead of starting a session.
        Field instance = Branch.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new Branch() {
            @Override
            public boolean initSession(Branch.BranchReferralInitListener listener, Uri data, Activity activity) {
                heard[0] = listener;
                return true;
            }
        });
        Settings.branchEnabled = true;
        try {
            SplashScreenActivity splash = launch();
            // The link result arrives after the splash screen has already moved on, with an
            // app_url but no title, and it still opens the product.
            heard[0].onInitFinished(new JSONObject().put("+clicked_branch_link", true)
                    .put("app_url", "https://crafterscorner.example/products/merino-wool-yarn"), null);
            assertEquals(ProductDetailsActivity.class.getName(), screen(nextStarted()));
            assertTrue(splash.isFinishing());
        } finally {
            // Resetting the singleton to null keeps the replacement out of later tests.
            instance.set(null, null);
        }
    }

    private static JSONObject storedata(String appId) {
        // Fetches the raw config JSON so the parser can be fed edited copies.
        return JsonHttpClient.getJson(AppConfig.baseUrl + "/v0.7/storedata?appid=" + appId);
    }

    @Test
    public void configCurrencyAndCartRules() throws Exception {
        JSONObject config = storedata("hippohome");
        // With priceSuffix the currency sign becomes the prefix and the symbol is empty; with it
        // false, priceFormat "CHF" becomes the symbol.
        config.put("priceSuffix", true);
        assertTrue(JsonParser.parseAppConfig(config, app));
        assertEquals("\u20b9", Settings.getCurrencyPrefix());
        assertEquals("", Settings.getCurrencySymbol());

        // Removing currency_comma_enabled turns the flag off, even though the test set it to true
        // just before.
        config.put("priceSuffix", false).put("priceFormat", "CHF").remove("currency_comma_enabled");
        Settings.currencyCommaEnabled = true;
        assertTrue(JsonParser.parseAppConfig(config, app));
        assertEquals("CHF", Settings.getCurrencySymbol());
        assertEquals("", Settings.getCurrencyPrefix());
        assertFalse(Settings.currencyCommaEnabled);

        // neither cart_page nor the sales channel flag: both cart flags on, route "cart"
        config.getJSONObject("default-pages").remove("cart_page");
        // These values are reset first so the asserts below prove the parser set them.
        AppConfig.defaultPages = new JSONObject();
        Settings.krMappEnabled = false;
        Settings.shopifyMobileSalesChannelEnabled = false;
        AppConfig.routeCart = "";
        assertTrue(JsonParser.parseAppConfig(config, app));
        assertTrue(Settings.krMappEnabled);
        assertTrue(Settings.shopifyMobileSalesChannelEnabled);
        assertEquals("cart", AppConfig.routeCart);
    }

    @Test
    public void configRequiredPartsAndSkippedParts() throws Exception {
        JSONObject config = storedata("crafterscorner");
        config.remove("pages");
        // Without "pages" the config is rejected.
        assertFalse(JsonParser.parseAppConfig(config, app));

        // an inactive store keeps the pages and colours it had
        assertTrue(JsonParser.parseAppConfig(storedata("hippohome"), app));
        JSONObject pages = Settings.getPages();
        config.put("isActive", false);
        assertTrue(JsonParser.parseAppConfig(config, app));
        // The store name still changes, but the pages and primary colour stay hippohome's.
        assertEquals("Crafters Corner", AppConfig.storeName);
        assertEquals(pages, Settings.getPages());
        assertEquals("#2E7D32", AppConfig.primaryColor);

        // an outdated build that must update skips the rest of the config
        config = storedata("crafterscorner");
        config.getJSONObject("addonflags").put("isForceUpdate", true);
        config.getJSONObject("addonconfig").getJSONObject("forcedupdate").put("minVersion", 2);
        // The parse succeeds and sets isForceUpdate, but the pages and primary colour stay as they
        // were.
        assertTrue(JsonParser.parseAppConfig(config, app));
        assertTrue(AppConfig.isForceUpdate);
        assertEquals(pages, Settings.getPages());
        assertEquals("#2E7D32", AppConfig.primaryColor);
    }
}
