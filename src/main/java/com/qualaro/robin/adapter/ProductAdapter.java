/*
 * Shows Product rows with a name and an image loaded by Picasso, using the same placeholder
 * drawable while loading and on error. Recycled rows reuse a holder kept in the view tag. items is
 * null until setItems is called, and setItems does not refresh the list.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.Product;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.HashMap;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Product> items;
	HashMap<String,Integer> cache;
	
	public ProductAdapter(Context context, Activity activity) {
		super();
        inflater = LayoutInflater.from(context);
		this.context = context;
		cache = new HashMap<String, Integer>();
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
		ProductHolder holder;
		
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.template_favorite1, null);
			holder = new ProductHolder();
			holder.productName = (FontTextView) convertView.findViewById(R.id.product_text);
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_image);
			holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
			convertView.setTag(holder);	
		} else { 
			holder = (ProductHolder)convertView.getTag();
		}
				
		Product product = items.get(position);
		
		holder.productName.setText(product.getName());
		// The placeholder is set at once on every bind, so a recycled row shows it rather than the
		// previous product's image until the new one loads.
		Picasso.with(context).load(product.getImageUrl()).placeholder(ViewUtils.getPlaceholder()).error(ViewUtils.getPlaceholder()).into(holder.productImage);
		
		return convertView;
	}

	static class ProductHolder {
		ImageView productImage;
		FontTextView productName;
		FrameLayout container;
	}
	
	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged.
	 */
	public void setItems(List<Product> items) {
		this.items = items;
	}
}
