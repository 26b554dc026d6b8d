/*
 * Lists sort labels and highlights the row at selectedIndex, which starts at 0, in the primary
 * colour at 16sp bold. Other rows use primary_text_color at 15sp light. setItems and
 * setSelectedIndex change state without calling notifyDataSetChanged, so the caller must refresh
 * the list.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<String> sortLabels;
	private Integer selectedIndex=0;
	
	public SortAdapter(Context context) {
		super();
        inflater = LayoutInflater.from(context);
		this.context = context;
		sortLabels = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return sortLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return sortLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortHolder holder;
		
		if(convertView==null) {
			holder = new SortHolder();
			convertView = inflater.inflate(R.layout.template_sort_by, null);
			holder.label = (FontTextView) convertView.findViewById(R.id.sort_params_textview);	
			convertView.setTag(holder);	
		} else { 
			holder = (SortHolder)convertView.getTag();
		}
				
		holder.label.setText(sortLabels.get(position));
		
		// selectedIndex is unboxed for this comparison, so it compares values rather than object
		// identity.
		if (selectedIndex==position){
			holder.label.setTextColor(Color.parseColor(AppConfig.primaryColor));
			// setTextSize with one argument uses sp units.
			holder.label.setTextSize(16);
			holder.label.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		}else{
			holder.label.setTextColor(context.getResources().getColor(R.color.primary_text_color));
			holder.label.setTextSize(15);
			holder.label.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		}
		return convertView;
	}

	/**
	 * 
	 * Holder
	 */
	
	static class SortHolder {
		FontTextView label;
	}
	
	public void setItems(List<String> items) {
		this.sortLabels = items;
	}
	
	public void setSelectedIndex(int sel){
		// Visible rows keep their old highlight until the list is redrawn.
		this.selectedIndex=sel;
	}
   
}
