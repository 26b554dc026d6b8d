/*
 * Lists cart products as hand-built rows over a list the caller hands in. The adapter builds each
 * row once, keeps its views in a CartHolder tag, and rebinds text, image and click handlers for
 * the current product on every getView. Minus and plus go through changeQuantity, which checks
 * bounds, saves, redraws and reports the whole list; row taps and the remove button only call the
 * listener.
 */
package com.qualaro.widget.verticallist.cart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.model.Product;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.home.CartFragment;
import com.qualaro.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's lines: image, name, variant, price, quantity with minus / plus, and a remove button.
 * A quantity change is saved to the cart store and reported through onCartChanged; removal is
 * only requested (onItemRemoveRequested), the caller confirms and removes. It measures all its
 * rows, so it takes its full height inside the cart's scroll view.
 */
public class CartListView extends ListView {
    /**
     * Held by reference, so quantity changes here are made on the caller's Product objects.
     */
    private List<Product> items = new ArrayList<>();
    private CartListener cartListener;
    private CartAdapter adapter = new CartAdapter();

    public CartListView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public CartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setItems(List<Product> items, Activity activity) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    public void setCartListener(CartListener listener) {
        this.cartListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can carry; in AT_MOST mode the
        // list measures every row and asks for their total height instead of a scrolling window.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private void changeQuantity(Product product, int quantity) {
        // Quantities below 1 are ignored, so minus stops at 1 and removal needs the remove button;
        // a positive stock caps the quantity (stock 3 stops plus at 3), while a stock of 0 or less
        // sets no cap.
        if (quantity < 1 || (product.getStockQuantity() > 0 && quantity > product.getStockQuantity())) {
            return;
        }
        product.setQuantity(quantity);
        // Without a cart store the new quantity is kept only in the Product object.
        if (CartFragment.cartStore != null) {
            CartDao.updateQuantity(product, CartFragment.cartStore);
        }
        // Redraws the rows so the quantity text matches, then hands the listener the whole list
        // rather than the one product.
        adapter.notifyDataSetChanged();
        if (cartListener != null) {
            cartListener.onCartChanged(items);
        }
    }

    public interface CartListener {
        public void onItemClicked(Product product);

        public void onCartChanged(List<Product> items);

        public void onItemRemoveRequested(Product product, int position);
    }

    /**
     * Views of one row, kept as the row's tag so a recycled row is rebound without rebuilding or
     * searching its children.
     */
    static class CartHolder {
        ImageView image;
        TextView name, variant, price, quantity, minus, plus, remove;
    }

    private static TextView text(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(sp);
        text.setTextColor(color);
        return text;
    }

    /**
     * A text view made to act as a button: large dark grey symbol, centred, with 8 dp on each side
     * to widen the touch area.
     */
    private static TextView button(Context context, String label) {
        TextView button = text(context, 18, Color.DKGRAY);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        int pad = ViewUtils.dpToPx(8.0);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Lays out image, details and remove button in a horizontal row with 8 dp padding; the
         * details column has width 0 and weight 1, so it takes all width left after the fixed 72
         * dp image and the remove button.
         */
        private View buildRow(Context context, CartHolder holder) {
            int pad = ViewUtils.dpToPx(8.0);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(pad, pad, pad, pad);
            holder.image = new ImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = ViewUtils.dpToPx(72.0);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
            imageParams.rightMargin = pad;
            row.addView(holder.image, imageParams);

            LinearLayout details = new LinearLayout(context);
            details.setOrientation(LinearLayout.VERTICAL);
            holder.name = text(context, 15, Color.BLACK);
            holder.variant = text(context, 13, Color.GRAY);
            holder.price = text(context, 14, Color.BLACK);
            holder.price.setTypeface(Typeface.DEFAULT_BOLD);
            details.addView(holder.name);
            details.addView(holder.variant);
            details.addView(holder.price);
            LinearLayout quantityRow = new LinearLayout(context);
            quantityRow.setGravity(Gravity.CENTER_VERTICAL);
            holder.minus = button(context, "\u2212");
            holder.quantity = text(context, 15, Color.BLACK);
            holder.plus = button(context, "+");
            quantityRow.addView(holder.minus);
            quantityRow.addView(holder.quantity);
            quantityRow.addView(holder.plus);
            details.addView(quantityRow);
            row.addView(details, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            // The label is a symbol, so a content description gives screen readers a word to read.
            holder.remove = button(context, "\u2715");
            holder.remove.setContentDescription("Remove");
            row.addView(holder.remove);
            row.setTag(holder);
            return row;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Only a new row is built; a recycled one already carries its holder.
            if (view == null) {
                view = buildRow(parent.getContext(), new CartHolder());
            }
            CartHolder holder = (CartHolder) view.getTag();
            final Product product = items.get(position);
            holder.name.setText(product.getName());
            String variant = product.getSelectedVariantTitle();
            holder.variant.setText(variant);
            // Hidden when the product has no variant title, so the row keeps no empty line.
            holder.variant.setVisibility(variant != null && variant.length() > 0 ? VISIBLE : GONE);
            holder.price.setText(ViewUtils.formatPrice(product.getSellPrice()));
            holder.quantity.setText(String.valueOf(product.getQuantity()));
            try {
                Picasso.with(parent.getContext()).load(product.getImageUrl())
                        .placeholder(ViewUtils.getPlaceholder())
                        .into(holder.image);
            } catch (Exception e) {
                // A failed load clears the image so a recycled row does not keep the previous
                // product's picture.
                holder.image.setImageDrawable(null);
            }
            // All handlers are set again on each bind because a recycled row would otherwise act
            // on the product it showed before.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartListener != null) {
                        cartListener.onItemClicked(product);
                    }
                }
            });
            holder.minus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(product, product.getQuantity() - 1);
                }
            });
            holder.plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(product, product.getQuantity() + 1);
                }
            });
            holder.remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartListener != null) {
                        // Passes the position from this bind; nothing is removed here.
                        cartListener.onItemRemoveRequested(product, position);
                    }
                }
            });
            return view;
        }
    }
}
