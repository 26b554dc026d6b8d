/*
 * Shows the wishlist kept in the local database through CartDao, reloaded on every resume. items
 * is the same list the adapter shows, so list positions map straight to products for taps and long
 * presses. Removal asks for confirmation, deletes through CartDao, then reloads.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crafterscorner.R;
import com.qualaro.model.Product;
import com.qualaro.robin.adapter.ProductAdapter;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.widget.other.MessageDialog;

import java.util.List;

/**
 * The wishlist kept by CartDao, newest first, in ProductAdapter rows: a tap opens the product, a
 * long press asks to remove it. Read again on resume, as the product page may change it.
 */
public class WishlistActivity extends AppCompatActivity {

    /**
     * Used for every wishlist read and delete.
     */
    ActivityHelper dbHelper;
    ProductAdapter adapter;
    /**
     * Replaced on each load. Click handlers read it by position, so it must stay the list the
     * adapter holds.
     */
    List<Product> items;
    ListView listView;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        HomeActivity.setupToolbar(this, getString(R.string.title_wishlist));
        dbHelper = new ActivityHelper(this);
        emptyView = findViewById(R.id.empty_wishlist_textview);
        adapter = new ProductAdapter(this, this);
        listView = (ListView) findViewById(R.id.wishlist_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WishlistActivity.this, ProductDetailsActivity.class);
                intent.putExtra("productID", items.get(position).getId());
                intent.putExtra("source", "Wishlist");
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemoval(items.get(position));
                // Returning true consumes the long press, so the tap handler does not also open
                // the product.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading on every resume, not just in onCreate, picks up changes made on the product
        // page.
        loadItems();
    }

    void loadItems() {
        // getWishlistItems orders by timestamp descending. Re-adding a product replaces its row
        // with a new timestamp, moving it to the top.
        items = CartDao.getWishlistItems(dbHelper);
        adapter.setItems(items);
        // The adapter is set again after its list is swapped so the ListView redraws with the new
        // rows.
        listView.setAdapter(adapter);
        // Empty text is shown only when no rows were read; a failed read also returns an empty
        // list.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void confirmRemoval(final Product product) {
        MessageDialog dialog = new MessageDialog();
        dialog.setListener(new MessageDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // Deletes by product id, so the single wishlist row for that product is removed.
                CartDao.removeFromWishlist(product.getId(), dbHelper);
                // Reloads so the row disappears and the empty text updates.
                loadItems();
            }

            @Override
            public void onCancel() { }
        });
        // remove_from_wishlist_message is formatted with the product's name.
        dialog.showConfirm(this, getString(R.string.title_wishlist), getString(R.string.remove_from_wishlist_message, product.getName()));
    }
}
