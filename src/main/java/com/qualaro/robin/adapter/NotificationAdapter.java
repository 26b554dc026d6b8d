/*
 * Shows Message items as rows with a title and a message, reusing recycled rows through a holder
 * kept in the view tag. items starts as null, so setItems must be called before the adapter is
 * attached, or getCount throws a NullPointerException.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Message;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Message> items;
	
	public NotificationAdapter(Context context) {
		super();
        inflater = LayoutInflater.from(context);
		this.context = context;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationHolder holder;
		
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder's
		// cached references.
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.template_notification, null);
			holder = new NotificationHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notif_title);
			holder.message = (TextView) convertView.findViewById(R.id.notif_message);		
			convertView.setTag(holder);	
		} else { 
			holder = (NotificationHolder)convertView.getTag();
		}
				
		// Both text views are set on every bind, so a recycled row never keeps the previous
		// message's text.
		Message notification = items.get(position);
		
		holder.title.setText(notification.getTitle());
		holder.message.setText(notification.getMessage());
		
		return convertView;
	}

	/**
	 * 
	 * Holder
	 */
	
	static class NotificationHolder {
		TextView title;
		TextView message;
	}
	
	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setItems(List<Message> items) {
		this.items = items;
	}
}
