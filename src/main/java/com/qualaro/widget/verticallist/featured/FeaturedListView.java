/*
 * Stacks one view per ProductGroup section in a vertical LinearLayout, using
 * FeaturedProductsAdapter only as a view factory rather than attaching it to an AdapterView.
 * setData builds a new adapter and hands it the sections, settings and column count. It then
 * relays the adapter's four item events to the listener set with setOnItemClickedListener.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaro.model.AppSettings;
import com.qualaro.model.Product;
import com.qualaro.model.ProductGroup;

import java.util.List;

public class FeaturedListView extends LinearLayout {
    Context context;
    FeaturedProductsAdapter adapter;
    private FeaturedListListener itemListener;

    public FeaturedListView(Context c) {
        super(c);
        context = c;
        setOrientation(LinearLayout.VERTICAL);
        setFocusable(false);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(List<ProductGroup> sections, AppSettings config, int columns) {

        adapter = new FeaturedProductsAdapter(context);
        adapter.setData(sections, config, columns);
        adapter.notifyDataSetChanged();
        // Each relay reads itemListener when the event fires, so the listener may be set before or
        // after setData, but it must be set before any event arrives.
        adapter.setItemListener(new FeaturedProductsAdapter.FeaturedItemListener() {
            @Override
            public void onProductClicked(int section, int index) {
                itemListener.onProductClicked(section, index);
            }

            @Override
            public void onHtmlCellClicked(int section, Product product) {
                itemListener.onHtmlCellClicked(section, product);
            }

            @Override
            public void onProductLongClicked(int section, int index) {
                itemListener.onProductLongClicked(section, index);
            }

            @Override
            public void onProductAction(int section, int index) {
                itemListener.onProductAction(section, index);
            }
        });
        // Each section's view is built with no view to recycle, so every section gets its own
        // inflated row, kept as a child of this layout.
        for (int i = 0; i < sections.size(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    public void setOnItemClickedListener(FeaturedListListener listener) {
        this.itemListener = listener;
    }

    public interface FeaturedListListener {
        public void onProductClicked(int section, int index);

        public void onHtmlCellClicked(int section, Product product);

        public void onProductLongClicked(int section, int index);

        public void onProductAction(int section, int index);
    }
}
