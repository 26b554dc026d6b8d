/*
 * Shows cells as rows of an optional 40 dp image beside the cell name, with text size and colour
 * taken from the section config. setData swaps in the cells and config values and redraws; getView
 * builds a row once, then finds its views by child index and sets text, style and image on each
 * bind.
 */
package com.qualaro.widget.verticallist.dynamiclist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaro.model.AppSettings;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * List of cells, one row each with the cell's image (when it has one) and name. It measures all
 * its rows, so it takes its full height inside a scrolling page.
 */
public class DynamicListView extends ListView {
    private List<CellItem> cells = new ArrayList<>();
    /**
     * Defaults used until a config supplies values; a later config without a key keeps whatever
     * value is already set.
     */
    private int fontSize = 15;
    private int textColor = Color.DKGRAY;
    private CellAdapter adapter = new CellAdapter();

    public DynamicListView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * Reads the optional "fontSize" and "textColor" of the section's config.
     */
    public void setData(List<CellItem> cells, AppSettings appSettings) {
        this.cells = cells;
        // appSettings must not be null; only its config is read.
        JSONObject config = appSettings.getConfig();
        if (config != null) {
            // optInt falls back to the current size when the key is absent or not a number.
            fontSize = config.optInt("fontSize", fontSize);
            try {
                if (config.has("textColor")) {
                    textColor = Color.parseColor(config.getString("textColor"));
                }
            } catch (Exception e) {
                // An unknown colour string logs and keeps the current colour.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest measure spec size in AT_MOST mode makes the list measure and report every
        // row, so it grows to full height inside a scrolling page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private class CellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Context context = parent.getContext();
            if (view == null) {
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int pad = ViewUtils.dpToPx(10.0);
                row.setPadding(pad, pad, pad, pad);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = ViewUtils.dpToPx(40.0);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
                imageParams.rightMargin = pad;
                row.addView(image, imageParams);
                // The image must stay child 0 and the name child 1, since binding finds them by
                // index.
                row.addView(new TextView(context));
                view = row;
            }
            LinearLayout row = (LinearLayout) view;
            ImageView image = (ImageView) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            CellItem cell = cells.get(position);
            name.setText(cell.getName());
            // Size (in scaled pixels) and colour are set on every bind so rows built before a
            // config change still pick it up.
            name.setTextSize(fontSize);
            name.setTextColor(textColor);
            String imageUrl = cell.getImageUrl();
            if (imageUrl != null && imageUrl.length() > 0) {
                // Made visible again because a recycled row may have been hidden for a cell
                // without an image.
                image.setVisibility(VISIBLE);
                Picasso.with(context).load(imageUrl).placeholder(ViewUtils.getPlaceholder()).into(image);
            } else {
                // GONE also drops the image's margin from layout, so the name starts at the row's
                // padding.
                image.setVisibility(GONE);
            }
            return view;
        }
    }
}
