/*
 * Lays out products as nested LinearLayouts rather than an adapter view. setProducts clears the
 * view, then groups cells into horizontal rows of equally weighted children, so the grid measures
 * to its full height inside a scrolling parent. buildCell binds each ProductCell and wires its
 * callbacks to the one listener given to setOnItemClickedListener; product cards also get a
 * wishlist and add-to-cart row. setConfig must come before setProducts for its aspect ratio to
 * apply.
 */
package com.qualaro.widget.gridview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.AppConfig;
import com.qualaro.model.AppSettings;
import com.qualaro.model.Product;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Product grid laid out as rows of numColumns cards, so it takes its full height inside a
 * scrolling parent. A card's tap, long press, wishlist and add-to-cart buttons go to the
 * ProductGridListener; an HTML cell shows its HTML and reports only taps.
 */
public class ProductGridView extends LinearLayout {
    /**
     * Public so callers can change the column count; only setProducts reads it, in Grid mode, and
     * raises values below 1 to 1.
     */
    public int numColumns = 2;
    private AppSettings config;
    private List<Product> products = new ArrayList<>();
    private ProductGridListener listener;

    public ProductGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ProductGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setConfig(AppSettings config) {
        this.config = config;
    }

    /**
     * "Grid" lays the products out numColumns to a row; any other mode one to a row.
     */
    public void setProducts(List<Product> products, String mode) {
        this.products = products;
        removeAllViews();
        // Math.max keeps columns at least 1, so the modulo steps below never divide by zero.
        int columns = "Grid".equals(mode) ? Math.max(numColumns, 1) : 1;
        float aspectRatio = 1f;
        if (config != null && config.getLayoutConfig() != null) {
            // Without a config or layout config, images keep a ratio of 1.
            aspectRatio = (float) config.getLayoutConfig().optDouble("aspectRatio", 1.0);
        }
        LinearLayout row = null;
        for (int i = 0; i < products.size(); i++) {
            // A new row starts at every multiple of columns: with 2 columns, indices 0, 2 and 4
            // open rows.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Zero width with weight 1 splits each row's width evenly between its cells.
            row.addView(buildCell(i, aspectRatio), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Empty slots keep the last row's cards as wide as the others.
        for (int i = products.size() % columns; i > 0 && i < columns; i++) {
            // With 5 products and 2 columns, 5 % 2 is 1, so one blank spacer fills the last row; a
            // full last row or an empty list gives 0, the loop is skipped, and a null row is never
            // touched.
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }

    private View buildCell(final int index, float aspectRatio) {
        // The listeners capture index, so every callback reports the product's position in the
        // list given to setProducts.
        final Product product = products.get(index);
        ProductCell cell = new ProductCell(getContext());
        cell.setImageAspectRatio(aspectRatio);
        cell.bind(product);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(index);
                }
            }
        });
        // HTML cells get only the tap listener: no long press and no action row.
        if (ProductCell.isHtmlCell(product)) {
            return cell;
        }
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClicked(index);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // after it.
                return true;
            }
        });
        LinearLayout actions = new LinearLayout(getContext());
        actions.setGravity(Gravity.CENTER_VERTICAL);
        TextView wishlist = ProductCell.newText(getContext(), 20, Color.GRAY);
        // The wishlist button is a text glyph; its content description labels it for screen
        // readers.
        wishlist.setText("\u2661");
        wishlist.setContentDescription("Wishlist");
        wishlist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(index);
                }
            }
        });
        TextView addToCart = ProductCell.newText(getContext(), 12, Color.WHITE);
        addToCart.setText("ADD TO CART");
        addToCart.setGravity(Gravity.CENTER);
        int pad = ViewUtils.dpToPx(6.0);
        addToCart.setPadding(pad, pad, pad, pad);
        try {
            // As with the price, a missing or malformed theme colour is caught here, and the
            // button falls back to dark grey.
            addToCart.setBackgroundColor(Color.parseColor(AppConfig.themeColor));
        } catch (Exception e) {
            addToCart.setBackgroundColor(Color.DKGRAY);
        }
        addToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section's listener adds the product to the cart (or opens it to pick a variant).
                if (listener != null) {
                    listener.onHtmlCellClicked(product, false);
                }
            }
        });
        actions.addView(wishlist, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The cart button takes the width left after the wishlist glyph, and the same 6 dp
        // separates the two.
        LayoutParams cartParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        cartParams.leftMargin = pad;
        actions.addView(addToCart, cartParams);
        // The action row is appended after bind below the cell's own children, so it sits at the
        // bottom of the card.
        cell.addView(actions);
        return cell;
    }

    public void setOnItemClickedListener(ProductGridListener listener) {
        this.listener = listener;
    }

    public interface ProductGridListener {
        public void onItemClicked(int index);

        public void onItemLongClicked(int index);

        public void onItemAction(int index);

        public void onItemExtraAction(int index);

        public void onHtmlCellClicked(Product product, boolean readMore);
    }
}
