/*
 * Binds Checkout orders into RecyclerView cards showing the order id, date, formatted total and a
 * coloured, capitalised status. Tapping a card opens BrowserActivity with the order's url and the
 * screen name "Order Status". onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, and the cast in onBindViewHolder means only holders built by createHolder may reach
 * it. Any exception while binding is printed and leaves the card partly bound.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.crafterscorner.R;
import com.qualaro.model.Checkout;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class OrderStatusAdapter extends RecyclerView.Adapter {
	
	Context context;
	List<Checkout> orders;
	
	public OrderStatusAdapter(Context context, List<Checkout> orderlist) {
		this.context = context;
		this.orders = orderlist;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((OrderStatusHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		return createHolder(parent, viewType);
	}
	
	/**
	 * Caches the card's five views, looked up once for each inflated view.
	 */
	public class OrderStatusHolder extends RecyclerView.ViewHolder {
		
		FontTextView orderId;
		FontTextView orderDate;
		FontTextView statusText;
		FontTextView totalText;
		FrameLayout layout;
		
		public OrderStatusHolder(View customView) {
			super(customView);
			orderId = (FontTextView) customView.findViewById(R.id.tv_orderid);
			orderDate = (FontTextView) customView.findViewById(R.id.tv_orderdate);
			statusText = (FontTextView) customView.findViewById(R.id.tv_orderstatus);
			totalText = (FontTextView) customView.findViewById(R.id.tv_ordertotal);
			layout = (FrameLayout) customView.findViewById(R.id.orderstatus_layout);
		}
	}

	public OrderStatusHolder createHolder(ViewGroup parent, int viewtype) {
		// Inflated against the parent so its layout params apply, but not attached, because
		// RecyclerView adds the view itself.
		View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_order_status, parent, false);
		return new OrderStatusHolder(customView);
	}
	
	public void bindHolder(OrderStatusHolder holder, int position) {
		// A null status makes the first comparison throw; the catch below prints it and the rest
		// of the card keeps its earlier values.
		try {
			final Checkout order= orders.get(position);
			// The comparisons ignore case; a status outside the five listed sets no colour, so the
			// text keeps whatever colour the view had from its previous binding.
			if(order.getStatus().equalsIgnoreCase("pending")) {
				holder.statusText.setTextColor(Color.parseColor("#DAA520"));
			} else if(order.getStatus().equalsIgnoreCase("refunded")) {
				holder.statusText.setTextColor(Color.parseColor("#008000"));
			} else if(order.getStatus().equalsIgnoreCase("voided")) {
				holder.statusText.setTextColor(Color.parseColor("#FF0000"));
			} else if(order.getStatus().equalsIgnoreCase("paid") || order.getStatus().equalsIgnoreCase("delivered")) {
				holder.statusText.setTextColor(Color.parseColor("#008000"));
			}
			String status = order.getStatus();
			// "paid" becomes "Paid"; an empty status stays empty.
			String capitalizedStatus = status.isEmpty() ? status : status.substring(0, 1).toUpperCase() + status.substring(1);
			holder.statusText.setText(capitalizedStatus);
			
			holder.orderId.setText(order.getOrderId());
			holder.totalText.setText(ViewUtils.formatPrice(order.getTotalPrice()));
			holder.orderDate.setText(order.getDate());
	
			// The listener captures this binding's order, so a recycled card opens the order it
			// currently shows.
			holder.layout.setOnClickListener(new View.OnClickListener() {
							    	
		    	@Override
		    	public void onClick(View v) {
		    		Intent orderIntent = new Intent(context,BrowserActivity.class);
					orderIntent.putExtra("url", order.getUrl());
					orderIntent.putExtra("screenName", "Order Status");
					context.startActivity(orderIntent);
				}	
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		// orders is used as given, so the list passed to the constructor must not be null.
		return orders.size();
	}
}
