/*
 * Robolectric test of the wishlist screen. It stores two products through CartDao and starts
 * WishlistActivity on them. It then checks their order, that a tap opens the product's details,
 * and that a confirmed long press removes the product from both the list and the database.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.Product;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WishlistActivityTest extends AppTest {

    private void wish(ActivityHelper helper, String id, String name) throws InterruptedException {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        CartDao.addToWishlist(product, helper);
        // The newest-first order rests on distinct timestamps, so the pause keeps two quick
        // inserts from sharing one.
        Thread.sleep(5);  // a later timestamp
    }

    @Test
    public void wishlistListsNewestFirstOpensAndRemovesProducts() throws Exception {
        ActivityHelper helper = new ActivityHelper(app);
        wish(helper, "7001", "Merino Wool Yarn");
        wish(helper, "7006", "Beginner Scarf Kit");
        WishlistActivity activity = start(WishlistActivity.class, new Intent(app, WishlistActivity.class));
        assertEquals(2, activity.listView.getAdapter().getCount());
        // 7006 was wished last, so it heads the list.
        assertEquals("7006", ((Product) activity.listView.getAdapter().getItem(0)).getId());

        // Row 1 is the older product, 7001, which the details screen must receive as its productID
        // extra.
        shadowOf(activity.listView).performItemClick(1);
        Intent opened = nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7001", opened.getStringExtra("productID"));

        // Position 0 is 7006; the long press asks before removing, so the dialog's positive button
        // confirms the removal.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the confirmation queued, before the list and database are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CartDao.isInWishlist("7006", helper));
        assertEquals(1, activity.listView.getAdapter().getCount());
        // With one product left, the empty-wishlist text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_wishlist_textview).getVisibility());
    }
}
