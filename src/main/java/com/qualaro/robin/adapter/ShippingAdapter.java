/*
 * Shows ShippingOption entries as radio buttons labelled "title - formatted price", with the one
 * at selectedPosition checked. selectedPosition starts at 0, so the first option shows as checked
 * until setSelected is called. Each bind overwrites a button's checked state, so a choice lasts
 * only if it is recorded through setSelected, which also redraws all rows.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.ShippingOption;
import com.qualaro.utils.ViewUtils;

import java.util.List;

public class ShippingAdapter extends BaseAdapter{

	Context context;
	List<ShippingOption> options;
	LayoutInflater inflater;
	/**
	 * An index into options; no range check, so a value outside the list leaves every button
	 * unchecked.
	 */
	private int selectedPosition;
	
	public ShippingAdapter(Context context, List<ShippingOption> options) {
		this.context = context;
		this.options = options;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShippingHolder holder = null;
		try {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.template_shipping_selector, null);
				holder = new ShippingHolder();
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.shipping_radiobutton);
				convertView.setTag(holder);
			} else {
				holder = (ShippingHolder) convertView.getTag();
			}

			// For example, an option titled "Standard" shows as "Standard - " followed by the
			// formatted price.
			holder.radioButton.setText(options.get(position).title + " - " + ViewUtils.formatPrice(options.get(position).price));
			// setButtonTintList needs API 21, so older devices keep the default button colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Disabled buttons are light grey and enabled ones use the app's primary colour; a
				// primaryColor that parseColor cannot read throws, and the catch below skips the
				// checked-state step.
				ColorStateList colorStateList = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_enabled}, //disabled
								new int[]{android.R.attr.state_enabled} //enabled
						},
						new int[] {
								Color.LTGRAY, //disabled
								Color.parseColor(AppConfig.primaryColor) //enabled
						}
				);
				holder.radioButton.setButtonTintList(colorStateList);//set the color tint list
			}
			// Both branches are needed because a recycled button keeps the checked state from its
			// previous row.
			if (selectedPosition == position) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

		} catch( Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	static class ShippingHolder {	
		RadioButton radioButton;
	}
	
	public void setSelected(int selected) {
		selectedPosition = selected;
		// Redraws every row, so the old choice is unchecked and the new one checked.
		notifyDataSetChanged();
	}

}
