package com.qualaro.robin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.Checkout;
import com.qualaro.model.Customer;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StorefrontRequests;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens' tests: a store loaded the app's way, a cart, and the screens the app goes on to. */
public abstract class AccountTest extends AppTest {
    protected Intent next;

    /** Loads the store's config as SplashScreenActivity does; nobody is signed in. */
    protected void useStore(String appId) {
        loadStore(appId);
        // Signs out, so no customer is carried over from an earlier test.
        Customer.save(null);
    }

    /** Puts `quantity` of a variant in the cart and starts the checkout as CartFragment does. */
    protected void cart(String productId, String variantId, float price, int quantity) {
        ActivityHelper helper = new ActivityHelper(app);
        Product p = new Product();
        p.setId(productId);
        p.setVariantId(variantId);
        p.setPrice(price);
        for (int i = 0; i < quantity; i++) CartDao.addToCart(p, helper);
        Checkout checkout = new Checkout();
        checkout.setItems(CartDao.getCartItems(helper, ""));
        // The checkout total is price × quantity. For example, 12.5 × 2 gives 25.0.
        checkout.setTotalPrice(price * quantity);
        Settings.setCheckout(checkout);
    }

    /** Signs a new Shopify customer up (and in) with a unique email. */
    protected Customer newShopifyCustomer() {
        final Customer[] done = {null};
        // nanoTime makes each email new, so sign-up never meets one that is already taken. Tests
        // sign in again with "secret12".
        StorefrontRequests.register("Ann", "Lee", "ann" + System.nanoTime() + "@example.com", "secret12", new Callback<Customer>() {
            public void onSuccess(Customer c) { done[0] = c; }
            // Errors are dropped. A failed sign-up shows as the wait below timing out after about
            // 15 seconds.
            public void onError(String error) { }
        });
        waitFor("sign-up", () -> done[0] != null);
        return done[0];
    }

    /** Signs a Shopify customer in through the Storefront, as the login screen does. */
    protected Customer signIn(String email, String password) {
        final Customer[] done = {null};
        StorefrontRequests.login(email, password, new Callback<Customer>() {
            public void onSuccess(Customer c) { done[0] = c; }
            // Errors are dropped. A refused sign-in times out in the wait below.
            public void onError(String error) { }
        });
        waitFor("sign-in", () -> done[0] != null);
        return done[0];
    }

    /** The page the store serves at the url. */
    protected static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter reads the whole stream as one token. An empty page throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Starts the next screen the app asked for (its intent in `next`). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        // next is set even when the screen is the wrong one, and the assertion message names the
        // class that was started.
        waitFor("a started screen", () -> (next = nextStarted()) != null);
        assertTrue(next.getComponent().getClassName(), expected.getName().equals(next.getComponent().getClassName()));
        return start(expected, next);
    }

    protected LoginActivity login(String source, String email, String password) {
        // The source decides where a successful login goes next. For example, "cart" leads on to
        // the address form.
        LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", source));
        type(a, R.id.email_edittext, email);
        type(a, R.id.user_password, password);
        click(a, R.id.login_button);
        return a;
    }

    /** Fills every field of the address form with the value. */
    protected static void fillAddress(Activity form, String value) {
        for (int id : new int[]{R.id.first_name_edittext, R.id.last_name_edittext, R.id.address1_edittext, R.id.city_edittext,
                R.id.province_edittext, R.id.country_edittext, R.id.zip_edittext, R.id.phone_edittext}) {
            type(form, id, value);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The message of the latest popup shown, null before any. */
    protected static String told() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a message gives the string "null" here, not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
