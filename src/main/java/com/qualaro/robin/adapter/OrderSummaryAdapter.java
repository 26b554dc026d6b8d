/*
 * Lists the products of an order summary, each with its name, formatted price, quantity and a
 * circular thumbnail loaded by Picasso. Rows reuse a holder kept in the view tag. items is null
 * until setItems is called, and setItems does not refresh the list.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.Product;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OrderSummaryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Product> items;
	
	public OrderSummaryAdapter(Context context) {
		super();
		this.context = context;
        inflater = LayoutInflater.from(context);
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
		OrderSummaryHolder holder;
		
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.template_order_summary, null);
			holder = new OrderSummaryHolder();
			holder.itemName = (FontTextView) convertView.findViewById(R.id.item_name_textview);
			holder.itemQuantity = (FontTextView) convertView.findViewById(R.id.item_quantity_textview);
			holder.itemPrice = (FontTextView) convertView.findViewById(R.id.item_price_textview);
			holder.itemImage = (CircleImageView) convertView.findViewById(R.id.item_imageview);
			convertView.setTag(holder);		
		} else { 
			holder = (OrderSummaryHolder)convertView.getTag();
		}
				
		Product product = items.get(position);
		
		holder.itemName.setText(product.getName());
		holder.itemPrice.setText(ViewUtils.formatPrice(product.getPrice()));
		// The quantity is an object turned into text, so a null quantity throws here; this line is
		// outside the try block below.
		holder.itemQuantity.setText(product.getQuantity().toString());
		
		try{
			// fit() waits until the view is measured and scales the image to its bounds, and
			// centerInside keeps the whole image visible. Picasso drops any earlier request for
			// the same view, so a recycled row ends up with this product's image. A failure is
			// only printed.
			Picasso.with(context).load(product.getImageUrl()).fit().centerInside().into(holder.itemImage);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}

	static class OrderSummaryHolder {
		CircleImageView itemImage;
		FontTextView itemName;
		FontTextView itemQuantity;
		FontTextView itemPrice;
	}
	
	public void setItems(List<Product> items) {
		this.items = items;
	}
}
