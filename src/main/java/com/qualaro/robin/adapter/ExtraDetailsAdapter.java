/*
 * A RecyclerView adapter that shows a list of string maps, one row per map, with the "Title" and
 * "Value" entries in two text views. onCreateViewHolder and onBindViewHolder hand off to
 * inflateViewHolder and bindDetails. The row count is the list size, and the list reference passed
 * to the constructor is kept as is.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crafterscorner.R;
import com.qualaro.widget.other.FontTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ExtraDetailsAdapter extends RecyclerView.Adapter {

    private ArrayList<HashMap<String, String>> items;
    Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates only DetailViewHolder instances,
        // whatever the viewType.
        bindDetails((DetailViewHolder) holder, position);
    }

    public ExtraDetailsAdapter(Context context, ArrayList<HashMap<String, String>> items) {

        this.items = items;

        this.context = context;
    }

    public DetailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_extra_details, parent, false);

        return new DetailViewHolder(v);
    }

    /**
     * Reads the map at this position; a missing key gives null from HashMap.get for that text
     * view.
     */
    public void bindDetails(final DetailViewHolder holder, final int position) {

        DecimalFormat df = new DecimalFormat("##.###");

        holder.title.setText(items.get(position).get("Title"));
        holder.value.setText(items.get(position).get("Value"));

    }

    /**
     * Looks up the two text views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {

        FontTextView title, value;

        public DetailViewHolder(View itemView) {
            super(itemView);
            title = (FontTextView) itemView.findViewById(R.id.desc_title);
            value = (FontTextView) itemView.findViewById(R.id.desc_value);
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }
}
