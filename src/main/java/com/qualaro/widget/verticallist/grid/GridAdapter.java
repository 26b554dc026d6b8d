/*
 * Binds a list of CellItems to image cells from template_grid. Each cell's AspectRatioImageView
 * gets the adapter's aspect ratio and is loaded from the item's image URL through Picasso with a
 * placeholder. Each cell is also wired to report its position to the GridItemClickListener.
 * setData replaces the list and ratio, and the adapter must then be notified for the grid to
 * redraw.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private GridViewHolder viewHolder;
    private List<CellItem> items;
    private GridItemClickListener itemClickListener;
    private int columns;
    float aspectRatio = 1f;

    public GridAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.template_grid, null);

            viewHolder = new GridViewHolder();

            viewHolder.imageView = (AspectRatioImageView) view.findViewById(R.id.grid_imageview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) view.getTag();
        }

        //Populate the data from our objects to the template
        try {
            CellItem item = items.get(position);

            // A new click listener is set on every bind, so a recycled cell reports its current
            // position. It reads itemClickListener at click time.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(position);
                }
            });
            viewHolder.imageView.setAspectRatioEnabled(true);
            viewHolder.imageView.setAspectRatio(aspectRatio);
            // Loading into the image view lets Picasso replace any load still pending for that
            // recycled view.
            Picasso.with(context).load(item.getImageUrl())
                    .placeholder(ViewUtils.getPlaceholder())
                    .into(viewHolder.imageView);
        } catch (Exception e) {
            // Any failure while binding, such as an index outside the list, is logged, and the
            // view is returned as it stands.
            Log.e("Error", e.getMessage());
        }
        return view;
    }

    public void setData(List<CellItem> items, int columns, float aspectRatio) {
        this.items = items;
        this.columns = columns;
        this.aspectRatio = aspectRatio;
    }

    public void setItemClickListener(GridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface GridItemClickListener {
        public void onItemClicked(int index);
    }

    //View Holder used when inflating xml template
    static class GridViewHolder {
        AspectRatioImageView imageView;
    }
}
