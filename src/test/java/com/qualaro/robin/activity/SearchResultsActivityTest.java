/*
 * Drives SearchResultsActivity by keyword, collection and handle, and tests the sort dialog,
 * loading the next page on scroll, and filters returned from FilterActivity. open builds the
 * Intent with an empty keyword and a title, sets the one extra under test, and waits until loading
 * turns false. Results are compared by the order of their product ids. cell maps a flat result
 * index to a row and column of the grid, and tapAddToCart reaches the cart button inside a card.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.CartDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchResultsActivityTest extends AppTest {

    private SearchResultsActivity open(String extra, String value) {
        // putExtra with an existing key replaces the value, so open("keyword", "merino") overrides
        // the empty keyword.
        Intent intent = new Intent(app, SearchResultsActivity.class).putExtra("keyword", "").putExtra("toolbarTitle", "T");
        final SearchResultsActivity activity = start(SearchResultsActivity.class, intent.putExtra(extra, value));
        waitFor("results", () -> !activity.loading);
        return activity;
    }

    private static List<String> ids(SearchResultsActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Product product : activity.products) ids.add(product.getId());
        return ids;
    }

    private static void waitForLoad(SearchResultsActivity activity) {
        waitFor("more results", () -> !activity.loading);
    }

    private static View cell(SearchResultsActivity activity, int index) {
        int columns = activity.gridView.numColumns;
        // Each grid child is a row: with 2 columns, index 3 gives row 3 / 2 = 1 and column 3 % 2 =
        // 1.
        return ((ViewGroup) activity.gridView.getChildAt(index / columns)).getChildAt(index % columns);
    }

    private static void tapAddToCart(SearchResultsActivity activity, int index) {
        ViewGroup card = (ViewGroup) cell(activity, index);
        ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(1).performClick();
    }

    @Test
    public void searchCollectionAndHandleListTheirProductsAndATapOpensOne() {
        loadStore("crafterscorner");
        SearchResultsActivity activity = open("keyword", "merino");
        assertEquals(Arrays.asList("7001", "7002"), ids(activity));
        cell(activity, 1).performClick();
        Intent opened = nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7002", opened.getStringExtra("productID"));
        // A product with options opens its page instead of going into the cart, so the cart is
        // still empty.
        tapAddToCart(activity, 0);  // a product with options is chosen on its page
        assertEquals("7001", nextStarted().getStringExtra("productID"));
        assertTrue(CartDao.getCartItems(activity.dbHelper, "").isEmpty());

        assertEquals(Arrays.asList("7001", "7002", "7003"), ids(open("collection", "101")));
        activity = open("handle", "tools");
        assertEquals(Arrays.asList("7004", "7005"), ids(activity));
        tapAddToCart(activity, 1);
        // The cart was empty before, so its first line is the product just added, 7005.
        assertEquals("7005", CartDao.getCartItems(activity.dbHelper, "").get(0).getId());
        // A search from the field looks through the whole store, not the collection.
        activity.searchField.setText("cotton");
        activity.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForLoad(activity);
        // 7003 is the only match, and it lies outside the "tools" handle's results.
        assertEquals(Arrays.asList("7003"), ids(activity));

        loadStore("opencraft");  // a special price sells, the regular one is the compare price
        activity = open("keyword", "acrylic");
        assertEquals(Arrays.asList("42"), ids(activity));
        assertNotNull(textView(cell(activity, 0), "$19.99"));
        tapAddToCart(activity, 0);
        // The crafterscorner line is still in the cart after switching stores, so the new line is
        // the second one.
        Product line = CartDao.getCartItems(activity.dbHelper, "").get(1);
        assertEquals(19.99f, line.getSellPrice(), 0.001);
        assertEquals(24.99f, line.getMrpPrice(), 0.001);
    }

    @Test
    public void sortReordersAndScrollingLoadsTheNextPage() {
        loadStore("crafterscorner");
        SearchResultsActivity activity = open("keyword", "");
        assertEquals(Arrays.asList("7001", "7002", "7003", "7004", "7005", "7006"), ids(activity));
        activity.findViewById(R.id.sort_button).performClick();
        // Item 1 of the sort dialog is Price: Low to High.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // Price: Low to High
        waitForLoad(activity);
        // 7007 (sold out) is left out; 7006 comes on page 2
        assertEquals(Arrays.asList("7004", "7003", "7002", "7001", "7005"), ids(activity));
        // Idling lays the grid out so it has a real height to scroll to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // lays the grid out
        // Scrolling by the grid's height reaches its end, which loads the next page and appends
        // 7006 to the list.
        activity.scrollView.scrollTo(0, activity.gridView.getHeight());
        waitForLoad(activity);
        assertEquals(Arrays.asList("7004", "7003", "7002", "7001", "7005", "7006"), ids(activity));
    }

    private static FilterActivity openFilter(SearchResultsActivity activity, Intent intent) {
        // The filter button's Intent must target FilterActivity before it is started as that
        // screen.
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        return start(FilterActivity.class, intent);
    }

    private static CheckBox box(FilterActivity filter, String label) {
        LinearLayout groups = filter.findViewById(R.id.filter_groups_layout);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Labels carry a count after the name, as in "Knit Tools (2)", so a prefix match finds
            // the box. Only check boxes that sit directly in the groups layout are searched.
            if (groups.getChildAt(i) instanceof CheckBox && ((CheckBox) groups.getChildAt(i)).getText().toString().startsWith(label)) {
                return (CheckBox) groups.getChildAt(i);
            }
        }
        // A missing label fails the test here rather than with a NullPointerException later.
        throw new AssertionError("no check box " + label);
    }

    @Test
    public void filterChosenInFilterActivityNarrowsTheResults() {
        loadStore("crafterscorner");
        Settings.sortFilterEnabled = true;
        SearchResultsActivity activity = open("keyword", "");
        activity.findViewById(R.id.filter_button).performClick();
        Intent request = nextStarted();
        FilterActivity filter = openFilter(activity, request);
        assertEquals("Knit Tools (2)", box(filter, "Knit Tools").getText().toString());
        box(filter, "Knit Tools").setChecked(true);
        box(filter, "Crafters Corner").setChecked(true);
        filter.findViewById(R.id.apply_button).performClick();
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Several values chosen in one group come back as "vendor:" followed by the values joined
        // with "|".
        assertEquals("vendor:Knit Tools|Crafters Corner", result.getStringExtra("filter"));

        // receiveResult hands the filter's result to the results screen, as if FilterActivity had
        // returned to it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        waitForLoad(activity);
        assertEquals(Arrays.asList("7004", "7005", "7006"), ids(activity));
        // The filter in force starts checked when the filter screen opens again.
        activity.findViewById(R.id.filter_button).performClick();
        assertTrue(box(openFilter(activity, nextStarted()), "Knit Tools").isChecked());
    }

    @Test
    public void facetFiltersGoByGroupTitleAndPriceRange() {
        loadStore("hippohome");
        Settings.sortFilterEnabled = true;
        SearchResultsActivity activity = open("keyword", "");
        activity.findViewById(R.id.filter_button).performClick();
        Intent request = nextStarted();
        FilterActivity filter = openFilter(activity, request);
        // The price range box is labelled with currency signs, and each price has two decimals.
        box(filter, "\u20b90.00 - \u20b9500.00").setChecked(true);
        filter.findViewById(R.id.apply_button).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        // A range filter comes back as "price:" followed by a JSON-style object, not as a list of
        // values.
        assertTrue(result.getStringExtra("filter").startsWith("price:{"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        waitForLoad(activity);
        assertEquals(Arrays.asList("sh-1"), ids(activity));
    }
}
