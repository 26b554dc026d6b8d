/*
 * Tests the order summary against the store's checkout, with discount codes and a checkout the
 * store refuses. summary() saves a customer with only an email, puts a fixed address in Settings
 * and starts the screen as from the cart. Each test therefore fills the cart before calling it.
 * The expected totals are the items, less any discount on them, plus the standard 5.00 rate.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Address;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

public class OrderSummaryActivityTest extends AccountTest {

    /** The summary for a signed-in customer whose address was chosen, as MyAddressActivity opens it. */
    OrderSummaryActivity summary() {
        // The address goes into Settings, not into the customer's own list.
        Customer customer = new Customer();
        customer.email = "jane@example.com";
        Customer.save(customer);
        Address address = new Address();
        address.setFirstName("Jane");
        address.setLastName("Doe");
        address.setAddress1("12 Elm Street");
        address.setCity("Springfield");
        address.setProvince("Illinois");
        address.setCountry("United States");
        address.setZip("62701");
        address.setPhone("+15550101");
        Settings.getInstance().setAddress(address);
        return start(OrderSummaryActivity.class, new Intent(app, OrderSummaryActivity.class).putExtra("source", "cart"));
    }

    @Test
    public void discountCodeIsCheckedByTheStoreAndLowersTheTotal() throws Exception {
        useStore("crafterscorner");
        View grid = start(HomeActivity.class, new Intent(app, HomeActivity.class)).findViewById(R.id.container);
        // Tapping ADD TO CART on the home grid opens the product's page. Adding there puts one
        // 7.50 cotton unit in the cart, and cart() then adds two units at 12.50.
        tap(textView((View) textView(grid, "Organic Cotton Yarn").getParent(), "ADD TO CART"));   // its page picks the variant
        ProductDetailsActivity cotton = follow(ProductDetailsActivity.class);
        waitFor("the product", () -> cotton.product != null);
        click(cotton, R.id.add_to_cart_button);
        cart("7001", "9001", 12.5f, 2);
        OrderSummaryActivity a = summary();
        TextView total = a.findViewById(R.id.total_textview);
        waitFor("the checkout and its rates", () -> Settings.current().shippingOptions != null && a.findViewById(R.id.proceed_button).isEnabled());
        assertEquals(2, ((ListView) a.findViewById(R.id.order_items_listview)).getAdapter().getCount());
        // 7.50 plus 25.00 gives 32.50 of items, and adding 5.00 shipping makes 37.50.
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("37.50")); // 7.50 + 2 x 12.50 + 5.00

        type(a, R.id.discount_edittext, "BOGUS");
        click(a, R.id.apply_discount_button);
        // An unknown code is refused and the total stays at 37.50.
        waitFor("the refusal", () -> app.getString(R.string.invalid_coupon_message).equals(told()));
        assertTrue(total.getText().toString().endsWith("37.50"));

        type(a, R.id.discount_edittext, "welcome10");
        click(a, R.id.apply_discount_button);
        waitFor("the discount", () -> app.getString(R.string.coupon_applied_message).equals(told()));
        // welcome10 takes 10% off the items only: 32.50 minus 3.25 is 29.25, plus 5.00 gives
        // 34.25. Both rates are still offered, and the checkout page shows the cotton line and the
        // new total.
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("34.25")); // 32.50 - 10% + 5.00
        assertEquals(2, Settings.current().shippingOptions.size());
        String page = page(Settings.current().webUrl);
        assertTrue(page, page.contains("<td>Organic Cotton Yarn</td><td>1</td><td>$7.50</td>") && page.contains("Total: $34.25"));
    }

    @Test
    public void aCheckoutTheStoreRefusesIsToldAndTheSummaryCloses() {
        useStore("crafterscorner");
        // Three units are asked of a variant with two in stock, so the store refuses the checkout.
        // Confirming its message closes the summary, and no webUrl is set.
        cart("7006", "9014", 39f, 3); // 2 in stock
        OrderSummaryActivity a = summary();
        waitFor("the refusal", () -> "Not enough items available. Only 2 left.".equals(told()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("summary closed", a::isFinishing);
        assertNull(Settings.current().webUrl);
    }
}
