/*
 * Lists plain search strings, one text row each, reusing recycled rows through a holder kept in
 * the view tag. It starts with an empty list, and setItems swaps the reference without refreshing
 * the list.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<String> searches;
	
	public SearchAdapter(Context context) {
		super();
        inflater = LayoutInflater.from(context);
        searches = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return searches.size();
	}

	@Override
	public Object getItem(int position) {
		return searches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHolder holder;
		
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.template_search, null);
			holder = new SearchHolder();
			holder.searchText = (FontTextView) convertView.findViewById(R.id.search_text);
			convertView.setTag(holder);	
		} else { 
			holder = (SearchHolder)convertView.getTag();
		}
		
		// The text is set on every bind, so recycled rows show the current string.
		holder.searchText.setText(searches.get(position));
		
		return convertView;
	}
	
	public static class SearchHolder {
		FontTextView searchText;
	}
	
	/**
	 * The caller must call notifyDataSetChanged after this for the rows to update.
	 */
	public void setItems(List<String> items) {
		this.searches = items;
	}
	
   
}
