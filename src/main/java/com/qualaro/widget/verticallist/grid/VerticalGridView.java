/*
 * A grid of CellItem images that sets its own height from the item count, column count, spacing
 * and aspect ratio. configure reads the layout JSON into the fields and applies background,
 * spacing, padding and margins through applyLayout. It then gives the items to the GridAdapter and
 * recomputes the height. Item taps pass from the adapter to the OnItemClickedListener when one is
 * set.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalGridView extends ObservableGridView {
    Context context;
    /**
     * spacing and margin are stored in pixels; spacing is used both between cells and as side
     * padding.
     */
    int spacing = ViewUtils.dpToPx(5.0);
    int margin = ViewUtils.dpToPx(0.0);
    String bgColor = "#ffffff";
    GridAdapter adapter;
    int columns = 2;
    float aspectRatio = 1f;
    boolean showTopBottomPadding;

    private OnItemClickedListener itemClickListener;

    public VerticalGridView(Context c) {
        super(c);
        context = c;
        adapter = new GridAdapter(context);
        adapter.setItemClickListener(new GridAdapter.GridItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(position);
                }
            }
        });
        setAdapter(adapter);
        // The columns stretch to fill any spare width.
        setStretchMode(STRETCH_COLUMN_WIDTH);
        applyLayout();
    }

    /**
     * spacing is given in dp and kept in pixels.
     */
    public void setSpacing(int spacing) {
        this.spacing = ViewUtils.dpToPx(spacing);
        applyLayout();
    }

    private void applyLayout() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(linearLayoutParams);
        // A positive margin swaps the background for a #DDDDDD border drawable filled with
        // bgColor. Because configure sets the plain color first, this drawable wins whenever a
        // margin is set.
        if (margin > 0) {
            setBackground(ViewUtils.createBorderDrawable("#DDDDDD", bgColor));
            linearLayoutParams.setMargins(margin, 0, margin, margin);
        }
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // spacing is already in pixels.
        setVerticalSpacing(spacing);
        setHorizontalSpacing(spacing);
        if (showTopBottomPadding) {
            setPadding(spacing, spacing, spacing, spacing);
        } else {
            setPadding(spacing, 0, spacing, 0);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        updateHeight();
    }

    public void configure(List<CellItem> items, JSONObject config, int productType) {
        try {
            // Keys are read in order, and the first missing or malformed one skips the rest. For
            // example, without 'columns', the new padding, aspect ratio and padding flag apply,
            // but columns keeps its previous value (2 by default) and bgColor is unchanged.
            spacing = ViewUtils.dpToPx(config.getInt("padding"));
            aspectRatio = (float) config.getDouble("aspectRatio");
            showTopBottomPadding = config.getBoolean("showTopBottomPadding");
            columns = config.getInt("columns");
            setNumColumns(columns);
            bgColor = config.getString("bgColor");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (config.has("margin")) {
                margin = ViewUtils.dpToPx(config.getInt("margin"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bgColor must be a color string that Color.parseColor accepts, or configure ends with an
        // IllegalArgumentException.
        setBackgroundColor(Color.parseColor(bgColor));
        applyLayout();
        adapter.setData(items, productType, aspectRatio);
        adapter.notifyDataSetChanged();
        // This second height update is needed because the update inside applyLayout ran before the
        // adapter had the new items.
        updateHeight();
    }

    private boolean updateHeight() {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int listAdapterCount = listAdapter.getCount();

            //Calculate number of rows
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Rows are count divided by columns, rounded up, with at least one: 5 items in 2
            // columns give 2 plus 1 = 3, 4 items give 2, and 0 items give 1. columns must be above
            // zero, or the division throws ArithmeticException.
            int rowCount = listAdapterCount / columns;
            if (listAdapterCount > columns && listAdapterCount % columns != 0) {
                rowCount += 1;
            } else if (listAdapterCount <= columns) {
                rowCount = 1;
            }

            int updatedHeight = 0;
            //Measure the children of each row
            for (int index = 0; index < rowCount; index++) {
                try {
                    View listItem = listAdapter.getView(index, null, this);
                    listItem.measure(0, 0);
                    updatedHeight += listItem.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Height uses the full display width. With width 1080, spacing 15, 2 columns and ratio
            // 1, each cell is (1080 - 45) / 2 = 517 in integer division. Three rows then give
            // 1551, plus 15 * 4 = 60 for the gaps, 1611 in all; a positive margin first subtracts
            // 2 * spacing, giving 1581.
            float gridHeight = ((width - spacing * (columns + 1)) / columns) * aspectRatio;
            gridHeight *= rowCount;
            int extraSpacing = spacing * (rowCount + 1);

            //Set grid height
            ViewGroup.LayoutParams params = getLayoutParams();
            if (margin > 0) {
                params.height = (int) (gridHeight - (spacing * 2));
            } else {
                params.height = (int) gridHeight;
            }

            params.height += extraSpacing;

            // params is the same object applyLayout set, so its margins and gravity are kept and
            // only the height changes.
            setLayoutParams(params);
            requestLayout();
            return true;

        } else {
            return false;
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(int index);
    }
}
