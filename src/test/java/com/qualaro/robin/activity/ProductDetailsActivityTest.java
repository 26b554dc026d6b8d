/*
 * Opens ProductDetailsActivity for products of each test store loaded with loadStore. It checks
 * the shown name and prices, option spinners choosing a variant, cart and wishlist writes through
 * CartDao, reviews, sharing, and the error for an unknown product. open waits until
 * activity.product is set, so every check runs after the product has loaded. text removes commas
 * from a visible TextView, so "1,499.00" compares as "1499.00", and returns "" for a hidden view.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.CartDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailsActivityTest extends AppTest {

    private ProductDetailsActivity open(String id, String opt) {
        Intent intent = new Intent(app, ProductDetailsActivity.class).putExtra("productID", id).putExtra("source", "Test");
        // The "opt" extra is sent only when given; the woodwool row passes "product_handle"
        // because its id is a handle, "clay-mug".
        if (opt != null) intent.putExtra("opt", opt);
        final ProductDetailsActivity activity = start(ProductDetailsActivity.class, intent);
        waitFor("product " + id, () -> activity.product != null);
        return activity;
    }

    private static String text(ProductDetailsActivity activity, int id) {
        View view = activity.findViewById(id);
        // A view that is not VISIBLE counts as empty, so a hidden compare price reads as "" rather
        // than its stale text.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString().replace(",", "") : "";
    }

    @Test
    public void productOfEachPlatformShowsNameAndPrices() {
        // Prices are checked with endsWith, so whatever currency symbol is placed in front does
        // not matter.
        String[][] cases = {  // store, id (or handle), name, price, compare price
                {"crafterscorner", "7001", "Merino Wool Yarn", "12.50", "15.00"},
                {"hippohome", "sh-1", "Jute Tote Bag", "450.00", "500.00"},
                {"opencraft", "42", "Acrylic Paint Set", "19.99", "24.99"},
                {"kartkraft", "kr-101", "Block Print Kurta", "999.00", "1499.00"},
                {"woodwool", "clay-mug", "Clay Mug", "18.00", "21.99"}};
        for (String[] c : cases) {
            loadStore(c[0]);
            ProductDetailsActivity activity = open(c[1], c[0].equals("woodwool") ? "product_handle" : null);
            assertEquals(c[2], text(activity, R.id.product_name));
            assertTrue(c[0] + " price " + text(activity, R.id.product_price), text(activity, R.id.product_price).endsWith(c[3]));
            assertTrue(c[0] + " compare " + text(activity, R.id.product_compare_price), text(activity, R.id.product_compare_price).endsWith(c[4]));
            // Every product in the table is expected to be buyable, so each button reads as add to
            // cart rather than out of stock.
            assertEquals(activity.getString(R.string.add_to_cart_text), ((TextView) activity.findViewById(R.id.add_to_cart_button)).getText().toString());
        }
    }

    private static void pick(ProductDetailsActivity activity, int spinner, int position) {
        activity.optionSpinners.get(spinner).setSelection(position);
        // Idling the looper for 100 ms lets the spinner's selection listener run and refresh the
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void optionsPickTheVariantAndOnlyAvailableOnesGoToTheCart() {
        loadStore("crafterscorner");
        ProductDetailsActivity activity = open("7002", null);
        // Spinner 0 and spinner 1 are the product's two options; pick passes their list index and
        // the row to select.
        assertEquals(2, activity.optionSpinners.size());
        pick(activity, 0, 1);  // Mustard / 50g: sold out
        assertEquals(activity.getString(R.string.out_of_stock_text), text(activity, R.id.product_stock));
        activity.findViewById(R.id.add_to_cart_button).performClick();
        assertEquals(activity.getString(R.string.out_of_stock_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Tapping add to cart on a sold-out variant only shows the dialog, so the cart stays
        // empty.
        assertTrue(CartDao.getCartItems(activity.dbHelper, "").isEmpty());

        pick(activity, 1, 1);  // Mustard / 100g
        assertTrue(text(activity, R.id.product_price).endsWith("16.00"));
        assertTrue(text(activity, R.id.product_compare_price).endsWith("18.00"));
        activity.findViewById(R.id.add_to_cart_button).performClick();
        assertEquals(activity.getString(R.string.added_to_cart_message), ShadowToast.getTextOfLatestToast());
        List<Product> cart = CartDao.getCartItems(activity.dbHelper, "");
        assertEquals(1, cart.size());
        assertEquals("Mustard / 100g", cart.get(0).getSelectedVariantTitle());
        assertEquals("9007", cart.get(0).getVariantId());
        // The cart line takes the variant's price, 16.00, not the product's; the float is compared
        // within 0.001.
        assertEquals(16f, cart.get(0).getPrice(), 0.001);

        activity.findViewById(R.id.wishlist_button).performClick();
        assertTrue(CartDao.isInWishlist("7002", activity.dbHelper));
        assertEquals(activity.getString(R.string.remove_from_wishlist_text), text(activity, R.id.wishlist_button));
        // Ordering by timestamp descending puts the product touched last first, so 7002 leads
        // after the wishlist tap.
        assertEquals("7002", CartDao.queryProducts(" ORDER BY timestamp DESC", activity.dbHelper).get(0).getId());

        loadStore("opencraft");  // no variants: an option value has its own stock
        ProductDetailsActivity canvas = open("44", null);
        // The shown price 9.50 is the product's price plus the option's 3.50, so the base is 6.00.
        pick(canvas, 0, 1);  // 11x14: $3.50 more
        assertTrue(text(canvas, R.id.product_price).endsWith("9.50"));
        canvas.findViewById(R.id.add_to_cart_button).performClick();  // the product keeps its own prices
        pick(canvas, 0, 2);  // 16x20: none left
        assertEquals(canvas.getString(R.string.out_of_stock_text), text(canvas, R.id.add_to_cart_button));
        assertTrue(text(canvas, R.id.product_price).endsWith("15.00"));
        // Once the 16x20 option is picked, the compare price view is hidden and text returns "".
        assertEquals("", text(canvas, R.id.product_compare_price));

        loadStore("hippohome");  // a StoreHippo option reaches the cart line
        ProductDetailsActivity cushion = open("sh-2", null);
        pick(cushion, 0, 1);
        cushion.findViewById(R.id.add_to_cart_button).performClick();
        cart = CartDao.getCartItems(cushion.dbHelper, "");
        // The cart keeps earlier lines, so the newest line is the last one, and its variant title
        // is the chosen option value.
        assertEquals("Madder", cart.get(cart.size() - 1).getSelectedVariantTitle());
    }

    @Test
    public void reviewsWhenEnabledShareAndAMissingProduct() {
        loadStore("crafterscorner");
        // The flag is read when each screen opens, so 7006 opens with reviews off and 7001 with
        // them on.
        Settings.productReviewsEnabled = false;
        ProductDetailsActivity without = open("7006", null);
        Settings.productReviewsEnabled = true;
        final ProductDetailsActivity activity = open("7001", null);
        waitFor("reviews", () -> activity.reviewsLayout.getChildCount() == 2);
        assertEquals("Reviews: 4.5 / 5 (2)", text(activity, R.id.reviews_title));
        // AsyncTasks run in turn: reviews fetched for 7006 would have come first.
        assertEquals(0, without.reviewsLayout.getChildCount());

        activity.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser; the ACTION_SEND Intent travels inside it as EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/products/merino-wool-yarn"));

        // "nope" matches no product, so product stays null and open's wait would never end; this
        // screen is started directly instead.
        ProductDetailsActivity missing = start(ProductDetailsActivity.class,
                new Intent(app, ProductDetailsActivity.class).putExtra("productID", "nope").putExtra("source", "Test"));
        waitFor("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(missing.getString(R.string.product_error_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's posted dismissal, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());
    }
}
