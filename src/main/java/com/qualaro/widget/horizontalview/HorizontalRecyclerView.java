/*
 * Shows either products or plain cells in one horizontal RecyclerView, with a single adapter that
 * switches on showCells. Each setter replaces the list, recomputes itemWidth from a column count
 * and calls notifyDataSetChanged. onBindViewHolder then forces that width on every item and
 * attaches a click handler that reports the position. aspectRatio persists between calls, so
 * setData(products, columns) keeps whatever ratio an earlier call set.
 */
package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.AppSettings;
import com.qualaro.model.CellItem;
import com.qualaro.model.Product;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.ProductCell;
import com.qualaro.widget.other.AspectRatioImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Horizontally scrolling row of product cards (setData(products, columns), setProducts) or of
 * cells with image and name (setData(appSettings, cells)). Items are sized so that "columns" of
 * them and half of the next fit the screen width; a tap goes to the OnItemClickedListener.
 */
public class HorizontalRecyclerView extends RecyclerView {
    private List<Product> products = new ArrayList<>();
    private List<CellItem> cells = new ArrayList<>();
    /**
     * Chooses which list the adapter reads; the setter called last decides it.
     */
    private boolean showCells;
    /**
     * Pixel width forced on each item at bind; it starts as the two-column width.
     */
    private int itemWidth;
    private float aspectRatio = 1f;
    private OnItemClickedListener itemClickListener;
    private ItemAdapter adapter;

    public HorizontalRecyclerView(Context context) {
        super(context);
        init();
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The custom manager's auto-measure lets a wrap_content height follow the items.
        setLayoutManager(new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ItemAdapter();
        setAdapter(adapter);
        itemWidth = widthFor(2);
    }

    private int widthFor(int columns) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Dividing by columns plus a half leaves half an item showing at the edge. On a 1080 px
        // screen, 2 columns give 1080 / 2.5 = 432 px and 3 give 308 px; a column count below 1
        // counts as 1.
        return (int) (screenWidth / (Math.max(columns, 1) + 0.5f));
    }

    public void setData(List<Product> products, int columns) {
        this.products = products;
        showCells = false;
        itemWidth = widthFor(columns);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the optional "aspectRatio" (image height / width) of the section's layout config.
     */
    public void setProducts(List<Product> products, int columns, JSONObject layoutConfig) {
        if (layoutConfig != null) {
            // Without a layout config, the ratio from an earlier call stays.
            aspectRatio = (float) layoutConfig.optDouble("aspectRatio", 1.0);
        }
        setData(products, columns);
    }

    /**
     * Reads the optional "columns" and "aspectRatio" of the section's config.
     */
    public void setData(AppSettings appSettings, List<CellItem> cells) {
        this.cells = cells;
        showCells = true;
        JSONObject config = appSettings.getConfig();
        // Three columns is the default; with no config the earlier aspect ratio also stays.
        int columns = 3;
        if (config != null) {
            columns = config.optInt("columns", 3);
            aspectRatio = (float) config.optDouble("aspectRatio", 1.0);
        }
        itemWidth = widthFor(columns);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(int position);
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        AspectRatioImageView image;
        TextView name;

        CellHolder(View view, AspectRatioImageView image, TextView name) {
            super(view);
            this.image = image;
            this.name = name;
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return showCells ? cells.size() : products.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks cells and 0 products; onCreateViewHolder relies on this to pick which
            // view to build.
            return showCells ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            if (viewType == 0) {
                ProductCell cell = new ProductCell(context);
                // Product cards need no holder fields, so an empty anonymous subclass wraps the
                // cell in the abstract ViewHolder.
                return new RecyclerView.ViewHolder(cell) {
                };
            }
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = ViewUtils.dpToPx(4.0);
            layout.setPadding(pad, pad, pad, pad);
            AspectRatioImageView image = new AspectRatioImageView(context);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setTextColor(Color.DKGRAY);
            name.setMaxLines(2);
            layout.addView(name);
            return new CellHolder(layout, image, name);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The width is set on bind, not on create, so a width changed by a later setter also
            // reaches recycled views.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The holder's class follows the view type, so cell holders index cells and the rest
            // index products, matching getItemCount.
            if (holder instanceof CellHolder) {
                CellHolder cellHolder = (CellHolder) holder;
                CellItem cell = cells.get(position);
                cellHolder.name.setText(cell.getName());
                cellHolder.image.setAspectRatio(aspectRatio);
                try {
                    Picasso.with(getContext()).load(cell.getImageUrl())
                            .placeholder(ViewUtils.getPlaceholder())
                            .into(cellHolder.image);
                } catch (Exception e) {
                    cellHolder.image.setImageDrawable(null);
                }
            } else {
                ProductCell cell = (ProductCell) holder.itemView;
                cell.setImageAspectRatio(aspectRatio);
                cell.bind(products.get(position));
            }
            // The listener is replaced on each bind and keeps the position captured at that bind.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(position);
                    }
                }
            });
        }
    }
}
