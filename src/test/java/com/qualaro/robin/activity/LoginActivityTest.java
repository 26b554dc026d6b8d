/*
 * Covers the login screen. From the cart it leads through address choice and the order summary to
 * the checkout page; from the account it only signs in. It also refuses or reports bad entries.
 * The crafterscorner store signs in through the Storefront and reports a wrong password by toast.
 * The hippohome store uses its API, reports failure by dialog and hides the reset link. useStore
 * switches store partway through a test and signs out as it does. The static
 * Settings.guestCheckoutEnabled decides whether the guest button shows.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.storage.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AccountTest {

    @Test
    public void loginFromTheCartLeadsThroughAddressAndSummaryToTheCheckout() throws Exception {
        useStore("crafterscorner");
        // Two units at 12.50 give a 25.00 subtotal before shipping.
        cart("7001", "9001", 12.5f, 2);
        login("cart", "jane@example.com", "knit1234");

        // This customer has two saved addresses, so login from the cart opens the list. Tapping
        // row 1 makes 400 Lake Road the shipping address and moves on to the summary.
        MyAddressActivity addresses = follow(MyAddressActivity.class);
        ListView list = addresses.findViewById(R.id.address_listview);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("400 Lake Road", Settings.current().getShippingAddress().address1());

        OrderSummaryActivity summary = follow(OrderSummaryActivity.class);
        ListView rates = summary.findViewById(R.id.shipping_listview);
        TextView total = summary.findViewById(R.id.total_textview);
        // A set rates adapter and an enabled proceed button together mark that the checkout and
        // its rates have arrived.
        waitFor("shipping rates", () -> rates.getAdapter() != null && summary.findViewById(R.id.proceed_button).isEnabled());
        // Two units of a single variant make one order line.
        assertEquals(1, ((ListView) summary.findViewById(R.id.order_items_listview)).getAdapter().getCount());
        assertTrue(((TextView) summary.findViewById(R.id.address_textview)).getText().toString().contains("400 Lake Road"));
        assertEquals(2, rates.getAdapter().getCount());
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("30.00")); // 2 x 12.50 + standard 5.00
        // Choosing rate 1 raises the total to 40.00, which is the 25.00 of items plus 15.00
        // express shipping. The new total is awaited rather than asserted at once.
        shadowOf(rates).performItemClick(1);
        waitFor("express rate", () -> total.getText().toString().endsWith("40.00"));

        // Proceeding opens the browser at the checkout's webUrl. The page fetched there must show
        // the yarn, the express rate and 40.00.
        click(summary, R.id.proceed_button);
        follow(BrowserActivity.class);
        String url = next.getStringExtra("url");
        assertEquals(Settings.current().webUrl, url);
        String page = page(url);
        assertTrue(page, page.contains("Merino Wool Yarn") && page.contains("Express") && page.contains("40.00"));
    }

    @Test
    public void apiLoginSignsTheCustomerIn() {
        useStore("hippohome");
        // From the account, an API login finishes the screen without starting another. It stores
        // the customer with its default address and saves the email under CustomerEmailPrefs.
        LoginActivity a = login("account", "priya@example.com", "decor123");
        waitFor("sign-in", a::isFinishing);
        assertEquals("h1", Customer.current().id);
        assertEquals("21 MG Road", Customer.current().defaultAddress.address1());
        assertEquals("priya@example.com", Prefs.getString("CustomerEmailPrefs"));
        assertNull(nextStarted());
    }

    @Test
    public void wrongCredentialsAreTold() {
        useStore("crafterscorner");
        // A wrong password on this store is told by toast, empties the password field and leaves
        // nobody signed in.
        LoginActivity shopify = login("account", "jane@example.com", "wrong");
        waitFor("Shopify's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.invalid_credentials_message), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) shopify.findViewById(R.id.user_password)).getText().toString());
        assertNull(Customer.current());

        useStore("hippohome");
        LoginActivity api = login("account", "priya@example.com", "wrong");
        waitFor("the API's answer", () -> app.getString(R.string.login_error_message).equals(told()));
        // On the API store the failure comes as a dialog, with the progress dialog already
        // dismissed, and confirming it closes the login screen.
        assertFalse(api.progressDialog.isShowing());
        assertNull(Customer.current());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("login closed", api::isFinishing);
    }

    @Test
    public void emptyOrInvalidEntriesAreRefused() {
        useStore("crafterscorner");
        // Each case holds an email, a password and the name of the expected string resource, which
        // is resolved with getIdentifier. The toast is checked with no wait, and the screen must
        // stay open.
        String[][] cases = {{"", "knit1234", "enter_your_email_message"}, {"jane@example.com", "", "enter_your_password_message"},
                {"jane.example.com", "knit1234", "invalid_email_message"}};
        for (String[] c : cases) {
            LoginActivity a = login("account", c[0], c[1]);
            int message = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        // None of the refused attempts starts a screen.
        assertNull(nextStarted());
    }

    @Test
    public void linksOpenGuestCheckoutRegisterAndPasswordReset() {
        useStore("crafterscorner");
        // With guest checkout on, the guest button opens registration with guestcheckout true and
        // source cart, and it finishes the login screen.
        Settings.guestCheckoutEnabled = true;
        LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "cart"));
        click(a, R.id.guest_button);
        follow(RegisterActivity.class);
        assertTrue(next.getBooleanExtra("guestcheckout", false));
        assertEquals("cart", next.getStringExtra("source"));
        assertTrue(a.isFinishing());

        a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "cart"));
        // The register button passes the source on but leaves the guest flag false.
        click(a, R.id.reg_button);
        follow(RegisterActivity.class);
        assertEquals("cart", next.getStringExtra("source"));
        assertFalse(next.getBooleanExtra("guestcheckout", false));

        // With guest checkout off, the guest button is gone, yet the view with id linear still
        // leads to registration.
        Settings.guestCheckoutEnabled = false;
        a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "cart"));
        assertEquals(View.GONE, a.findViewById(R.id.guest_button).getVisibility());
        click(a, R.id.linear);
        follow(RegisterActivity.class);
        assertEquals("cart", next.getStringExtra("source"));

        a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "account"));
        // On this store the forgot-password link opens the reset screen, while on hippohome the
        // same link is hidden.
        click(a, R.id.forgot_password_text);
        follow(ResetPasswordActivity.class);

        useStore("hippohome");
        a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "account"));
        assertEquals(View.GONE, a.findViewById(R.id.forgot_password_text).getVisibility());
    }
}
