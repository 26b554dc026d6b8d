/*
 * Shows a vertical list of banner images from a list of cells. configure swaps in the cells, reads
 * spacing and background from the section config and refreshes the adapter; the adapter sizes each
 * banner through AspectRatioImageView, which derives its height from the row's width and the
 * cell's ratio, and loads the picture with Picasso.
 */
package com.qualaro.widget.verticallist.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AspectRatioImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Vertical list of banner images, each as wide as the list and as high as its own aspectRatio
 * (height / width) gives. Taps are read by the caller's RecyclerTouchListener.
 */
public class BannerView extends RecyclerView {
    private List<CellItem> cells = new ArrayList<>();
    private int spacing;
    private BannerAdapter adapter;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off so the list moves with the page around it rather than scrolling
        // on its own.
        setNestedScrollingEnabled(false);
        adapter = new BannerAdapter();
        setAdapter(adapter);
    }

    /**
     * Reads the optional "padding" (dp between and around banners) and "bgColor" of the section's
     * config.
     */
    public void configure(List<CellItem> cells, JSONObject config, int span) {
        // The list is kept by reference, not copied; spacing and background keep their previous
        // values when config is null.
        this.cells = cells;
        if (config != null) {
            spacing = ViewUtils.dpToPx(config.optInt("padding", 0));
            // Only bottom padding here: each banner adds the same margin above it and at its
            // sides, so e.g. padding 8 leaves 8 dp around and between all banners.
            setPadding(0, 0, 0, spacing);
            try {
                if (config.has("bgColor")) {
                    setBackgroundColor(Color.parseColor(config.getString("bgColor")));
                }
            } catch (Exception e) {
                // An unparseable colour only logs the error and leaves the background as it was.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        AspectRatioImageView image;

        BannerHolder(AspectRatioImageView image) {
            super(image);
            this.image = image;
        }
    }

    private class BannerAdapter extends RecyclerView.Adapter<BannerHolder> {

        @Override
        public int getItemCount() {
            return cells.size();
        }

        @Override
        public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BannerHolder(new AspectRatioImageView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            CellItem cell = cells.get(position);
            // New params on every bind so a changed spacing reaches recycled holders; the width
            // fills the list and the height follows the ratio, e.g. 1000 px wide at 0.4 gives 400
            // px.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(spacing, spacing, spacing, 0);
            holder.image.setLayoutParams(params);
            holder.image.setAspectRatio((float) cell.getAspectRatio());
            try {
                Picasso.with(getContext()).load(cell.getImageUrl())
                        .placeholder(ViewUtils.getPlaceholder())
                        .into(holder.image);
            } catch (Exception e) {
                // A failed load leaves the banner empty instead of showing the picture a recycled
                // holder had before.
                holder.image.setImageDrawable(null);
            }
        }
    }
}
