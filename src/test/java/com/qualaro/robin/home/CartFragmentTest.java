/*
 * Robolectric tests of the cart shown in HomeActivity, driven through its views, with lines stored
 * straight through CartDao. They cover the totals, the per-line quantity and remove controls, and
 * the checkout each store configuration picks. That checkout can be the login or address screen, a
 * browser opened on a web cart URL, or a WebView that loads a page and then posts the cart. They
 * also cover delivery dates, areas and time slots, and the cancelling of certificate errors in
 * that WebView. Store settings come from loadStore and the static Settings, AppConfig and Customer
 * values, which the tests change in turn. The PostingWebView shadow catches the WebView's posts,
 * which are replayed over HTTP with a shared cookie handler so the pages they lead to can be read.
 */
package com.qualaro.robin.home;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.MyAddressActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (CartFragment in HomeActivity): lines and totals, quantities, removal, checkout, delivery. */
public class CartFragmentTest extends AppTest {
    /**
     * The cart fragment's container in the HomeActivity that openCart last started; every lookup
     * by id or text searches under it.
     */
    View cart;

    /** The WebView's POSTs, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so it collects posts across every WebView and test; it is cleared only before
         * the per-line posts are counted, and the other readers take its last entry.
         */
        static final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Each post is kept as the url, one space, then the body decoded as UTF-8, the form
            // that send splits.
            posts.add(url + " " + new String(data, StandardCharsets.UTF_8));
        }
    }

    /** A cart line as the product screen stores it: the product at its chosen variant. */
    private void addLine(String id, String name, String variantId, String variant, float price, float compare, int stock, int quantity) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        product.setVariantId(variantId);
        product.setSelectedVariantTitle(variant);
        product.setPrice(price);
        product.setComparePrice(compare);
        product.setStockQuantity(stock);
        // Each call adds the product once, and a repeat of the same id and variant raises that
        // line's quantity, so quantity is the line's count and 0 stores nothing.
        for (int i = 0; i < quantity; i++) CartDao.addToCart(product, new ActivityHelper(app));
    }

    private void openCart() {
        // The cart extra makes the activity open on the cart; settle then lets its first layout
        // and loads run.
        cart = start(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("cart", true)).findViewById(R.id.container);
        settle();
    }

    private void checkout() {
        tap(cart.findViewById(R.id.checkout_button));
    }

    private static void settle() {
        // Runs whatever the main looper has due within the next 100 ms of its clock, including
        // delayed posts, instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /** Taps a button (by its text) on the cart line of the named product. */
    private void tapOnLine(String name, String button) {
        View row = textView(cart, name);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        tap(textView(row, button));
        settle();
    }

    private static void confirm() {
        // Presses the positive button of the newest alert and settles, the step each confirming
        // prompt here needs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String get(String url) throws Exception {
        // A plain HTTP read through the default CookieHandler, so pages reached after send share
        // its session.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends a POST the WebView was asked for ("url body") as the WebView would, with the device's cookies; the page. */
    private static String send(String post) throws Exception {
        // The URL ends at the first space, so a posted URL must hold none; the rest is written as
        // the request body, which makes the HTTP connection send a POST.
        URLConnection posted = new URL(post.substring(0, post.indexOf(' '))).openConnection();
        posted.setDoOutput(true);
        posted.getOutputStream().write(post.substring(post.indexOf(' ') + 1).getBytes(StandardCharsets.UTF_8));
        return new String(posted.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void linesTotalsQuantitiesAndRemoval() {
        loadStore("crafterscorner");
        addLine("7001", "Merino Wool Yarn", "9001", "Rust", 12.5f, 15f, 2, 2);
        addLine("7003", "Organic Cotton Yarn", "9008", "", 7.5f, 0f, 0, 1);  // no compare-at price: counts at its own
        openCart();
        assertEquals("ITEMS (2):", text(R.id.items_count_textview));
        // Merino at 2 and cotton at 1 are two lines: list prices total 2 × 15 + 7.50 = 37.50,
        // prices 2 × 12.50 + 7.50 = 32.50, and the discount is the 5.00 between them.
        assertEquals("$ 37.50", text(R.id.mrp_total_textview));
        assertEquals("-$ 5.00", text(R.id.discount_total_textview));
        assertEquals("$ 32.50", text(R.id.bottom_total_textview));
        assertNotNull(textView(cart, "Rust"));

        tapOnLine("Organic Cotton Yarn", "+");
        // Cotton goes to 2: 25.00 + 2 × 7.50 = 40.00.
        assertEquals("$ 40.00", text(R.id.bottom_total_textview));
        tapOnLine("Merino Wool Yarn", "+");                       // only 2 in stock
        tapOnLine("Merino Wool Yarn", "\u2212");
        tapOnLine("Merino Wool Yarn", "\u2212");                  // not below 1
        // The + stops at Merino's stock of 2 and the second − stops at 1, so Merino is 1: 12.50 +
        // 2 × 7.50 = 27.50.
        assertEquals("$ 27.50", text(R.id.bottom_total_textview));
        // The stored quantities follow the taps, with lines read back in the order they were
        // added: Merino, then cotton.
        List<Product> lines = CartDao.getCartItems(new ActivityHelper(app), "");
        assertEquals(1, (int) lines.get(0).getQuantity());
        assertEquals(2, (int) lines.get(1).getQuantity());

        tapOnLine("Organic Cotton Yarn", "\u2715");                // asked first
        confirm();
        assertEquals(1, CartDao.getCartItems(new ActivityHelper(app), "").size());
        // One line left gives the singular label.
        assertEquals("ITEM (1):", text(R.id.items_count_textview));
        assertEquals("$ 12.50", text(R.id.bottom_total_textview));
        tapOnLine("Merino Wool Yarn", "\u2715");
        confirm();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_layout).getVisibility());
        assertEquals("START SHOPPING", text(R.id.checkout_button));
        // With the cart empty the checkout button starts shopping instead: HomeActivity again,
        // with CLEAR_TOP set.
        Intent shopping = startedBy(this::checkout);
        assertEquals(HomeActivity.class.getName(), shopping.getComponent().getClassName());
        assertTrue((shopping.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void checkoutOfEachPlatform() throws Exception {
        loadStore("crafterscorner");                             // native checkout on
        addLine("7001", "Merino Wool Yarn", "9001", "Rust", 12.5f, 15f, 0, 2);
        addLine("7003", "Organic Cotton Yarn", "9008", "", 7.5f, 7.5f, 0, 1);
        openCart();
        // Signed out, checkout goes to login and leaves the total of 2 × 12.50 + 7.50 = 32.50 and
        // both lines in Settings for the screens after it.
        Customer.save(null);
        Intent login = startedBy(this::checkout);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("cart", login.getStringExtra("source"));
        assertEquals(32.5f, Settings.current().getTotalPrice(), 0.001);
        assertEquals(2, Settings.cartItems.size());
        // A saved Customer, even an empty one, counts as signed in, and checkout goes to the
        // address screen instead.
        Customer.save(new Customer());
        Intent address = startedBy(this::checkout);
        assertEquals(MyAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("cart", address.getStringExtra("source"));
        Customer.save(null);

        Settings.nativeCheckoutProcessEnabled = false;           // the store's web checkout
        Intent web = startedBy(this::checkout);
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The web cart path lists variantId:quantity for each line, each followed by a comma, then
        // the sales-channel query; reading that URL shows the page totals the same 32.50.
        assertEquals("http://" + AppConfig.shopDomain + "/cart/9001:2,9008:1,?channel_id=cc-mobile&channel=mobile_app&os=android", url);
        assertEquals("32.5", web.getStringExtra("totalPrice"));
        assertTrue(get(url).contains("Total: $32.50"));

        loadStore("kartkraft");                                  // the cart is posted to the store's web cart
        // Clears the previous store's lines so only this store's products reach its cart.
        new ActivityHelper(app).getWritableDatabase().delete(ActivityHelper.TABLE_CART, null, null);
        ProductDetailsActivity kurta = start(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class).putExtra("productID", "kr-101"));
        waitFor("the kurta", () -> kurta.findViewById(R.id.product_scrollview).getVisibility() == View.VISIBLE);
        ((Spinner) ((ViewGroup) kurta.findViewById(R.id.options_layout)).getChildAt(1)).setSelection(1);   // size M, twice
        settle();
        tap(kurta.findViewById(R.id.add_to_cart_button));
        tap(kurta.findViewById(R.id.add_to_cart_button));
        // The saree's line is expected in the post with no option map, unlike the kurta picked
        // through its spinner.
        addLine("kr-102", "Handloom Saree", "kr-102", "", 4599f, 4599f, 0, 1);
        openCart();
        checkout();
        WebView page = (WebView) cart.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        // Checkout first loads the session page, and the cart is posted only once that load is
        // reported finished; the shadow only records the URL, so the test reports the finish by
        // hand.
        assertEquals(AppConfig.baseUrl + AppConfig.initPath, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        // Takes the newest post, as earlier tests may have left entries in the static list.
        String post = PostingWebView.posts.get(PostingWebView.posts.size() - 1);
        assertEquals(AppConfig.baseUrl + "/kr/cart?appid=kartkraft payload={\"products\":[{\"product_id\":\"kr-101\",\"quantity\":\"2\","
                + "\"option\":{\"1\":\"101\"}},{\"product_id\":\"kr-102\",\"quantity\":\"1\"}]}", post);
        // A fresh accept-all cookie store makes the replayed post and the page read after it share
        // one session, as they would inside the WebView.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));   // the device's cookies
        assertTrue(send(post).contains("<td>Block Print Kurta (M)</td><td>2</td>"));
        // The finish of the page the post loads starts the browser on the store's checkout, which
        // must show the same lines.
        Intent krCheckout = startedBy(() -> shadow.getWebViewClient().onPageFinished(page, "cart"));
        String krPage = get(krCheckout.getStringExtra("url"));          // the store's address: the stand-in
        assertTrue(krPage, krPage.contains("<td>Block Print Kurta (M)</td><td>2</td>") && krPage.contains("Total: Rs.6,597.00"));

        loadStore("woodwool");                                   // one add-to-cart post per line, then the web cart
        new ActivityHelper(app).getWritableDatabase().delete(ActivityHelper.TABLE_CART, null, null);
        addLine("202", "Oak Chopping Board", null, "", 42f, 42f, 0, 1);
        addLine("201", "Clay Mug", "301", "Blue", 18f, 18f, 0, 3);
        openCart();
        // Cleared here so the count below holds only this checkout's posts, one per line in the
        // order the lines were added.
        PostingWebView.posts.clear();
        checkout();
        assertEquals(2, PostingWebView.posts.size());
        assertTrue(PostingWebView.posts.get(1).endsWith("quantity=3&add-to-cart=201&product_id=201&variation_id=301"));
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));   // cleared by the app first
        for (String wooPost : PostingWebView.posts) send(wooPost);
        WebView woo = (WebView) cart.findViewById(R.id.webview);
        // Reports one page finish per post: the first starts nothing and the second opens the web
        // cart.
        shadowOf(woo).getWebViewClient().onPageFinished(woo, "1");
        Intent wooCheckout = startedBy(() -> shadowOf(woo).getWebViewClient().onPageFinished(woo, "2"));
        String wooCart = get(wooCheckout.getStringExtra("url"));
        // The total is 3 × 18 + 42 = 96.
        assertTrue(wooCart, wooCart.contains("<td>Clay Mug (Blue)</td><td>3</td>") && wooCart.contains("<td>Oak Chopping Board</td><td>1</td>")
                && wooCart.contains("Total: \u00a396.00"));

        loadStore("opencraft");                                  // no checkout branch of its own
        openCart();
        // A store that none of the branches above matches starts no screen at all.
        assertNull(startedBy(this::checkout));
    }

    /**
     * The days the test expects to have no slots: Sundays and the two fixed days of the year
     * checked here, with Calendar counting months from 0.
     */
    private static boolean closed(Calendar day) {
        int month = day.get(Calendar.MONTH), date = day.get(Calendar.DAY_OF_MONTH);
        return day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || (month == 0 && date == 1) || (month == 11 && date == 25);
    }

    @Test
    public void deliverySlotsAndAreas() throws Exception {
        loadStore("crafterscorner");                             // delivery areas on
        Settings.nativeCheckoutProcessEnabled = false;
        Settings.deliverySlotsEnabled = true;
        addLine("7003", "Organic Cotton Yarn", "9008", "", 7.5f, 7.5f, 0, 1);
        openCart();
        waitFor("time slots", () -> cart.findViewById(R.id.time_slot_layout).getVisibility() == View.VISIBLE);
        settle();
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd yyyy");
        Calendar day = Calendar.getInstance();
        // shifted records whether today was closed, which decides below whether checkout asks
        // first.
        boolean shifted = false;
        for (; closed(day); shifted = true) day.add(Calendar.DAY_OF_MONTH, 1);   // no slots that day: the next one
        String date = format.format(day.getTime());
        assertEquals(date, text(R.id.date_text));
        AdapterView<?> areas = (AdapterView<?>) cart.findViewById(R.id.area_spinner);
        assertEquals(3, areas.getCount());                       // a hint row, Downtown, Riverside (Old Town is off)
        assertEquals("Riverside", areas.getItemAtPosition(2));

        Intent web = startedBy(this::checkout);
        // When the offered day is not today, checkout first shows the day in a dialog and starts
        // the browser only once it is confirmed.
        if (shifted) {
            assertNull(web);
            web = startedBy(CartFragmentTest::confirm);
        }
        String url = web.getStringExtra("url");
        // The note's spaces are sent as %20; it carries the chosen day and the first slot, and the
        // area is the first real one, Downtown.
        assertTrue(url, url.endsWith("&note=" + date.replace(" ", "%20") + "%20between%2009:00%20and%2012:00%20&area=Downtown"));
        String page = get(url);
        assertTrue(page, page.contains("Note: " + date + " between 09:00 and 12:00") && page.contains("Area: Downtown"));

        // a Sunday is picked: its slots are none, so the next open day is offered and confirmed
        tap(cart.findViewById(R.id.date_text));
        // The date text opens a DatePickerDialog, and its positive button applies the day set on
        // it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar sunday = Calendar.getInstance();
        // The do-while moves at least one day, so the Sunday is in the future even when today is
        // one.
        do sunday.add(Calendar.DAY_OF_MONTH, 1); while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        picker.updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected offer is the first day after that Sunday that closed does not rule out.
        do sunday.add(Calendar.DAY_OF_MONTH, 1); while (closed(sunday));
        String next = format.format(sunday.getTime());
        waitFor("the next open day", () -> text(R.id.date_text).equals(next));
        settle();
        // A day other than today needs the delivery confirmation first, and its message names the
        // offered day and slot.
        assertNull(startedBy(this::checkout));
        assertEquals("Your Order will be Delivered on " + next + " between 09:00 and 12:00",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(startedBy(CartFragmentTest::confirm));

        // the time slot is required
        ((AdapterView<?>) cart.findViewById(R.id.time_slot_spinner)).setSelection(0);
        settle();
        assertNull(startedBy(this::checkout));
        assertEquals("Kindly select a Delivery time slot before proceeding to check out",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // without the sales channel the note starts the cart's query
        Settings.shopifyMobileSalesChannelEnabled = false;
        ((AdapterView<?>) cart.findViewById(R.id.time_slot_spinner)).setSelection(1);
        settle();
        checkout();
        String noChannel = startedBy(CartFragmentTest::confirm).getStringExtra("url");
        // With the channel off, the note follows the cart path's ? directly, and the page still
        // shows it.
        assertTrue(noChannel, noChannel.contains("/cart/9008:1,?note=") && get(noChannel).contains("Note: " + next + " between 09:00 and 12:00"));
    }

    @Test
    public void nativeCheckoutWithDeliverySlots() {
        loadStore("crafterscorner");                             // native checkout on
        Settings.deliverySlotsEnabled = true;
        // Signed in and with native checkout, slots add no confirmation of their own.
        Customer.save(new Customer());
        addLine("7003", "Organic Cotton Yarn", "9008", "", 7.5f, 7.5f, 0, 1);
        openCart();
        waitFor("time slots", () -> cart.findViewById(R.id.time_slot_layout).getVisibility() == View.VISIBLE);
        settle();
        // The dialog on show before checkout must still be the latest afterwards, so checkout
        // opened no alert.
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        Intent address = startedBy(this::checkout);              // signed in: the address screen alone
        assertEquals(MyAddressActivity.class.getName(), address.getComponent().getClassName());
        // The address screen is the only one started.
        assertNull(nextStarted());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSlotsForSevenDaysGivesUp() throws Exception {
        loadStore("crafterscorner");
        Settings.deliverySlotsEnabled = true;
        Settings.deliveryAreaEnabled = false;
        AppConfig.appId = "closed";                              // the slots service knows no such store: no day has slots
        openCart();
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 6);                       // today and the six days after it are tried
        // Every day fails, so the date moves on one day at a time until the seventh day tried, six
        // after today.
        waitFor("the seventh day", () -> text(R.id.date_text).equals(format.format(day.getTime())));
        tap(cart.findViewById(R.id.date_text));                  // a later day is picked: seven more, then it stops
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked day is three after that, and six more bring the date to the last of seven
        // tries counted from it.
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        day.add(Calendar.DAY_OF_MONTH, 6);
        waitFor("six days on", () -> text(R.id.date_text).equals(format.format(day.getTime())));
        // Gives the fragment time for any further step; the date staying put shows it stops after
        // seven tries.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            settle();
        }
        assertEquals(format.format(day.getTime()), text(R.id.date_text));
        // Puts back the app id changed above.
        AppConfig.appId = "crafterscorner";
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void certificateErrorsCancelTheCheckout() {
        // Here the error arrives while the per-line posts load.
        loadStore("woodwool");                                   // the posts of each cart line
        addLine("202", "Oak Chopping Board", null, "", 42f, 42f, 0, 1);
        openCart();
        checkout();
        WebView page = (WebView) cart.findViewById(R.id.webview);
        assertCancels(page);
        // Here the error arrives first while the session page loads, then again after that page's
        // finish starts the cart post.
        loadStore("kartkraft");                                  // the session page, then the cart post
        openCart();
        checkout();
        page = (WebView) cart.findViewById(R.id.webview);
        assertCancels(page);
        shadowOf(page).getWebViewClient().onPageFinished(page, AppConfig.baseUrl + AppConfig.initPath);
        assertCancels(page);
    }

    private static void assertCancels(WebView page) {
        List<String> answers = new ArrayList<>();
        // The handler only records the answers it gets, and no SslError is passed.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() { answers.add("proceed"); }

            @Override
            public void cancel() { answers.add("cancel"); }
        }, null);
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // the user would go on
        settle();
        // Only cancel may be recorded, even though the dialog's positive button was pressed, so
        // the checkout never goes on past a certificate error.
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
