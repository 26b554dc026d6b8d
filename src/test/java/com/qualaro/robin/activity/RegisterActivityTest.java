/*
 * Fills and submits RegisterActivity for the crafterscorner and hippohome stores. It checks the
 * signed-in Customer, the saved preferences, the screen that follows, guest checkout, and each
 * validation message. register types first name, last name, email and password, then taps
 * register. The typing, clicking and following come from AccountTest, whose next field holds the
 * Intent follow last checked.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.crafterscorner.R;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.storage.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class RegisterActivityTest extends AccountTest {

    /**
     * source is passed on as the "source" extra; "cart" is the value that leads to the address
     * form after sign-up.
     */
    RegisterActivity register(String source, String first, String last, String email, String password) {
        RegisterActivity a = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("source", source));
        type(a, R.id.user_first_name, first);
        type(a, R.id.user_last_name, last);
        type(a, R.id.email_edittext, email);
        type(a, R.id.user_password, password);
        click(a, R.id.register_button);
        return a;
    }

    static String newEmail() {
        // nanoTime makes a fresh address on each call, so sign-ups do not meet accounts made by
        // earlier runs against the same server.
        return "new" + System.nanoTime() + "@example.com";
    }

    @Test
    public void shopifySignUpFromTheCartSignsInAndAsksForAnAddress() {
        useStore("crafterscorner");
        String email = newEmail();
        register("cart", "Ann", "Lee", email, "secret12");
        // Sign-up from the cart goes on to the address form, marked "New User".
        follow(NewAddressActivity.class);
        assertEquals("New User", next.getStringExtra("userDetail"));
        assertEquals(email, Customer.current().email);
        assertEquals("Ann Lee", Customer.current().fullName);
        assertTrue(Customer.current().accessToken.length() > 0);
        // The access token is stored and the password preference stays empty.
        assertEquals(Customer.current().accessToken, Prefs.getString("CustomerAccessToken")); // no password kept
        assertEquals("", Prefs.getString("CustomerPassword"));
    }

    @Test
    public void storeHippoSignUpSignsIn() {
        useStore("hippohome");
        String email = newEmail();
        RegisterActivity a = register("", "Ravi", "Rao", email, "secret12");
        // This sign-up from no particular source just closes the register screen.
        waitFor("sign-up", a::isFinishing);
        assertEquals(email, Customer.current().email);
        assertTrue(Customer.current().id.startsWith("h"));
        assertEquals("Ravi Rao", Customer.current().fullName);
    }

    @Test
    public void guestCheckoutAsksOnlyForAnEmailAndKeepsTheAddressOffTheAccount() {
        useStore("crafterscorner");
        Settings.guestCheckoutEnabled = true;
        // A cart line is added first so the guest has something to check out.
        cart("7003", "9008", 7.5f, 1);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("source", "cart"));
        click(login, R.id.guest_button);
        RegisterActivity guest = follow(RegisterActivity.class);
        // Guest checkout hides the password and name fields, leaving only the email.
        assertEquals(View.GONE, guest.findViewById(R.id.user_password).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.user_first_name).getVisibility());
        type(guest, R.id.email_edittext, newEmail());
        click(guest, R.id.register_button);

        NewAddressActivity form = follow(NewAddressActivity.class);
        assertTrue(next.getBooleanExtra("guestcheckout", false));
        fillAddress(form, "Guest 1");
        click(form, R.id.save_address_button);
        OrderSummaryActivity summary = follow(OrderSummaryActivity.class);
        // The guest's address goes into Settings as the shipping address, not into the customer's
        // own address list.
        assertEquals("Guest 1", Settings.current().getShippingAddress().address1());
        assertTrue(Customer.current().addresses.isEmpty());
        // The checkout is created asynchronously; webUrl is set once it exists.
        waitFor("the checkout", () -> Settings.current().webUrl != null);

        useStore("hippohome"); // StoreHippo's guest: the hidden names are not asked for
        RegisterActivity hippo = start(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("source", "cart").putExtra("guestcheckout", true));
        type(hippo, R.id.email_edittext, newEmail());
        click(hippo, R.id.register_button);
        follow(NewAddressActivity.class);
    }

    @Test
    public void entriesAreCheckedAndATakenEmailIsTold() {
        useStore("crafterscorner");
        // Each row holds first name, last name, email, password and the expected string resource
        // name. The third row leaves the password empty too, yet expects the email message, which
        // shows the email is checked before the password.
        String[][] cases = {{"", "Lee", "a@example.com", "secret12", "enter_your_first_name_message"},
                {"Ann", "", "a@example.com", "secret12", "enter_your_last_name_message"},
                {"Ann", "Lee", "", "", "enter_your_email_message"},
                {"Ann", "Lee", "a@example.com", "", "enter_your_password_message"},
                {"Ann", "Lee", "a@example", "secret12", "invalid_email_message"}};
        for (String[] c : cases) {
            register("", c[0], c[1], c[2], c[3]);
            // getIdentifier turns the resource name into its id at run time, so each row can name
            // its message as text.
            int message = app.getResources().getIdentifier(c[4], "string", app.getPackageName());
            assertEquals(c[4], app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        register("", "Jane", "Doe", "jane@example.com", "secret12");
        // The server's rejection of a known email comes back as a toast, and no one is signed in.
        waitFor("Shopify's answer", () -> "Email has already been taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Customer.current());

        useStore("hippohome");
        // For hippohome, an empty last name gets one general message instead of a per-field one.
        register("", "Priya", "", "priya2@example.com", "secret12");
        assertEquals("Kindly enter values for all the fields", ShadowToast.getTextOfLatestToast());
        RegisterActivity taken = register("", "Priya", "Shah", "priya@example.com", "secret12");
        waitFor("the API's answer", () -> app.getString(R.string.reg_error_message).equals(told()));
        // The progress dialog is closed before the error popup is shown.
        assertFalse(taken.progressDialog.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("register closed", taken::isFinishing);
        assertNull(Customer.current());
        // Dismissing the error closes the register screen without starting another.
        assertNull(nextStarted());
    }
}
