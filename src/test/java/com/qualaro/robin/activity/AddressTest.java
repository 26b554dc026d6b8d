/*
 * Tests the address form, the address book and the errors they report, reached both from the
 * cart's login path and from the account. Where the store must really hold addresses, a fresh
 * customer is signed up through newShopifyCustomer. Results are read back through
 * Customer.current(), Settings and a later signIn. longPress and delete drive the book's row menu,
 * where item 0 edits and item 1 deletes; deleting needs a second, confirming popup. find walks the
 * country dialog's view tree to reach its list.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Address;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AccountTest {

    /**
     * Calls the long-click listener directly, with no row view and the position passed as both
     * position and id, so no row has to be laid out.
     */
    void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Chooses Delete for the row and confirms it. */
    void delete(ListView list, int position) {
        longPress(list, position);
        // Item 1 of the row menu is Delete. It raises a confirmation popup that must be awaited
        // before its positive button can be pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the confirmation", () -> app.getString(R.string.delete_address_message).equals(told()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginWithoutAddressesFromTheCartAsksForOneThenShowsTheSummary() {
        useStore("crafterscorner");
        // One unit of 7001/9001 at 12.50 fills the cart, so the login comes from the cart with a
        // checkout waiting.
        cart("7001", "9001", 12.5f, 1);
        Customer customer = newShopifyCustomer();
        // Signing out after sign-up leaves an account with no addresses. Logging in from the cart
        // must then open the new-address form rather than the address list.
        Customer.save(null);
        login("cart", customer.email, "secret12");
        NewAddressActivity form = follow(NewAddressActivity.class);

        // Saving the empty form is refused with fill_all_fields_message, which is checked with no
        // wait.
        click(form, R.id.save_address_button);
        assertEquals(app.getString(R.string.fill_all_fields_message), told());
        fillAddress(form, "9 Pine Way");
        // The country field is cleared and then clicked, which must open the static countryDialog.
        type(form, R.id.country_edittext, "");
        click(form, R.id.country_edittext);
        assertTrue(NewAddressActivity.countryDialog.isShowing());
        ListView countries = find(NewAddressActivity.countryDialog.getWindow().getDecorView());
        // Each row is built through the adapter's getView, and the one reading Canada is clicked.
        // That click must close the dialog and write the name into the field.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            TextView row = countries.getAdapter().getView(i, null, countries).findViewById(R.id.textView_countryName);
            if (row.getText().toString().equals("Canada")) row.performClick();
        }
        assertFalse(NewAddressActivity.countryDialog.isShowing());
        assertEquals("Canada", ((TextView) form.findViewById(R.id.country_edittext)).getText().toString());
        click(form, R.id.save_address_button);

        // With a country picked, the save succeeds and leads on to the summary. The saved address
        // gets a Storefront global id and is the very object Settings holds as the shipping
        // address.
        OrderSummaryActivity summary = follow(OrderSummaryActivity.class);
        Address saved = Customer.current().addresses.get(0);
        assertTrue(saved.id(), saved.id().startsWith("gid://shopify/MailingAddress/"));
        assertEquals("Canada", saved.country());
        assertSame(saved, Settings.current().getShippingAddress());
        // its rates too, so that no call of this summary answers into the next test
        waitFor("the checkout and its rates", () -> Settings.current().webUrl != null && Settings.current().shippingOptions != null && summary.findViewById(R.id.proceed_button).isEnabled());
    }

    /**
     * Returns the first ListView in a depth-first walk that checks v before its children, or null
     * when the tree holds none.
     */
    static ListView find(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView list = find(((android.view.ViewGroup) v).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void addressBookAddsEditsAndDeletes() {
        useStore("crafterscorner");
        Customer customer = newShopifyCustomer();
        // The book is built through an ActivityController so the test can later pause and resume
        // it.
        ActivityController<MyAddressActivity> book = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent(app, MyAddressActivity.class).putExtra("source", "account")).setup();
        ListView list = book.get().findViewById(R.id.address_listview);
        // A freshly signed-up customer starts with an empty book.
        assertEquals(0, list.getAdapter().getCount());

        click(book.get(), R.id.add_address_button);
        NewAddressActivity form = follow(NewAddressActivity.class);
        fillAddress(form, "5 Oak Lane");
        click(form, R.id.save_address_button);
        // Saving from the book's form only finishes the form, and nextStarted being null shows
        // that no screen was started.
        waitFor("the saved address", form::isFinishing);
        assertNull(nextStarted());
        // The count is checked only after pause().resume(), relying on the book rereading the
        // addresses when it resumes.
        book.pause().resume();
        assertEquals(1, list.getAdapter().getCount());

        longPress(list, 0);
        // Item 0 of the row menu is Edit. The form opens with the row's values, so the city reads
        // 5 Oak Lane because fillAddress put that text in every field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form = follow(NewAddressActivity.class);
        assertEquals("5 Oak Lane", ((TextView) form.findViewById(R.id.city_edittext)).getText().toString());
        type(form, R.id.city_edittext, "Boston");
        click(form, R.id.save_address_button);
        waitFor("the updated address", form::isFinishing);
        // After the update, the current customer's first address has Boston as its city.
        assertEquals("Boston", Customer.current().addresses.get(0).city());
        book.pause().resume();

        delete(list, 0);
        waitFor("the deleted address", () -> list.getAdapter().getCount() == 0);
        // A fresh sign-in reloads the customer from the store, showing that the deletion reached
        // the store and not only the list.
        assertTrue(signIn(customer.email, "secret12").addresses.isEmpty());
    }

    @Test
    public void addressErrorsAreTold() {
        useStore("crafterscorner");
        // This customer has no Storefront token, so the save is refused with the unauthenticated
        // message and the save button is usable again.
        Customer.save(new Customer()); // signed in without a Storefront token
        NewAddressActivity form = start(NewAddressActivity.class, new Intent(app, NewAddressActivity.class).putExtra("source", "account"));
        fillAddress(form, "1 Gone Street");
        click(form, R.id.save_address_button);
        waitFor("the refusal", () -> "Unauthenticated user. Please login and try again".equals(told()));
        assertTrue(form.findViewById(R.id.save_address_button).isEnabled());

        // A real customer is given a local address whose id the store does not have, so editing it
        // at addressIndex 0 draws "Address does not exist".
        newShopifyCustomer();
        Address stale = new Address();
        stale.setId("gid://shopify/MailingAddress/a0");
        stale.setFirstName("Old");
        Customer.current().addresses.add(stale);
        form = start(NewAddressActivity.class, new Intent(app, NewAddressActivity.class)
                .putExtra("userDetail", "Edit").putExtra("addressIndex", 0));
        fillAddress(form, "2 Gone Street");
        click(form, R.id.save_address_button);
        waitFor("the update's refusal", () -> "Address does not exist".equals(told()));

        // The book lists that stale address. Deleting it fails with "Delete Address Failed" and
        // the row stays in the list.
        MyAddressActivity book = start(MyAddressActivity.class, new Intent(app, MyAddressActivity.class));
        ListView list = book.findViewById(R.id.address_listview);
        delete(list, 0);
        waitFor("the deletion's refusal", () -> "Delete Address Failed".equals(told()));
        assertEquals(1, list.getAdapter().getCount());
    }
}
