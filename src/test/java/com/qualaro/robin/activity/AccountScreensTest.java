/*
 * Drives the password-reset, orders and notifications screens under Robolectric against the store
 * that useStore loads, with nobody signed in at the start of each test. Tests type into views and
 * click. They then wait for the store's answers, check popups through told() and check started
 * screens through follow. The reset helper serves two tests. The orders test relies on signIn
 * running between its two calls to AccountNavigator.openAccount: the first call must lead to login
 * and the second to the orders list.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.CellItem;
import com.qualaro.utils.AccountNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends AccountTest {

    /**
     * Starts the reset screen with an empty "source" extra, types the email and clicks send, then
     * returns the activity so callers can check whether it finishes.
     */
    ResetPasswordActivity reset(String email) {
        ResetPasswordActivity a = start(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class).putExtra("source", ""));
        type(a, R.id.reset_email_edittext, email);
        click(a, R.id.reset_password_button);
        return a;
    }

    @Test
    public void resetPasswordSendsTheLinkThenCloses() {
        useStore("crafterscorner");
        ResetPasswordActivity a = reset("jane@example.com");
        // The answer comes back from the store, so the test waits until the latest popup shows the
        // sent message formatted with this same email.
        waitFor("the store's answer", () -> app.getString(R.string.reset_password_sent_message, "jane@example.com").equals(told()));
        // Pressing the popup's positive button is what closes the screen, and isFinishing is
        // polled afterwards rather than asserted at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("reset closed", a::isFinishing);
    }

    @Test
    public void resetPasswordRefusesABadEmailAndTellsAnUnknownOne() {
        useStore("crafterscorner");
        // The malformed address is checked with no wait, so the refusal must be shown
        // synchronously when send is clicked.
        reset("jane.example.com");
        assertEquals(app.getString(R.string.invalid_email_message), told());
        ResetPasswordActivity unknown = reset("nobody@example.com");
        // An email the store does not know yields the failure message, which is awaited because it
        // arrives from the store.
        waitFor("the store's answer", () -> app.getString(R.string.reset_password_failed_message).equals(told()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click so anything the dialog queued has run. A failed
        // reset must leave the screen open and the button enabled for another try.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(unknown.isFinishing());
        assertTrue(unknown.findViewById(R.id.reset_password_button).isEnabled());
    }

    @Test
    public void theAccountShowsTheSignedInCustomersOrdersAndOpensTheirStatus() throws Exception {
        useStore("crafterscorner");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // With nobody signed in, opening the account must start the login screen, and that intent
        // carries source "account".
        AccountNavigator.openAccount(home, home);
        follow(LoginActivity.class);
        assertEquals("account", next.getStringExtra("source"));

        // Once signed in, the same openAccount call must lead to the orders list instead.
        signIn("jane@example.com", "knit1234");
        AccountNavigator.openAccount(home, home);
        OrdersActivity orders = follow(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.orders_recyclerview);
        // The adapter's presence marks that the orders have loaded, and this customer has three.
        waitFor("the orders", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 holds the newest order, #1003, whose status reads Refunded.
        android.view.View newest = list.getChildAt(0);
        assertEquals("#1003", ((TextView) newest.findViewById(R.id.tv_orderid)).getText().toString());
        assertEquals("Refunded", ((TextView) newest.findViewById(R.id.tv_orderstatus)).getText().toString());
        assertEquals("2024-06-11", ((TextView) newest.findViewById(R.id.tv_orderdate)).getText().toString());
        // Tapping the status row opens a browser screen. Its url is fetched with page() to check
        // that it shows this order's status.
        newest.findViewById(R.id.orderstatus_layout).performClick();
        follow(BrowserActivity.class);
        assertTrue(page(next.getStringExtra("url")).contains("order #1003: refunded"));
    }

    @Test
    public void notificationsOpenWhatTheyPointAt() {
        useStore("crafterscorner");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare cell of type notifications is enough for AccountNavigator.open to start the
        // notifications screen, with "drawer" passed as the source.
        CellItem cell = new CellItem();
        cell.setType("notifications");
        AccountNavigator.open(home, home, cell, "drawer");
        NotificationsActivity notifications = follow(NotificationsActivity.class);
        ListView list = notifications.findViewById(R.id.notifications_listview);
        waitFor("the notifications", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 points at a page, so it opens DynamicActivity with page_handle "sale". Row 1
        // points at a product, so it opens ProductDetailsActivity with productID "7002".
        shadowOf(list).performItemClick(0);
        follow(DynamicActivity.class);
        assertEquals("sale", next.getStringExtra("page_handle"));
        shadowOf(list).performItemClick(1);
        // The product intent is only inspected, not started as follow would do, so nextStarted is
        // polled directly and next is assigned here.
        waitFor("a started screen", () -> (next = nextStarted()) != null);
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7002", next.getStringExtra("productID"));
    }
}
