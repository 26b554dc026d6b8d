/*
 * Provides dark circle dots for a horizontal RecyclerView, one per page, drawing the dot at
 * selectedPosition as on and the rest as off. The owner sets the count and the selected index,
 * then refreshes the list itself.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crafterscorner.R;

public class ViewPagerIndicatorAdapter extends RecyclerView.Adapter{
	/**
	 * -1 leaves every dot off until a position is chosen.
	 */
	private int selectedPosition = -1;
	private int itemCount = 0;
	private Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createIndicatorViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		bindIndicator((ViewPagerIndicatorViewHolder) viewHolder, position);
	}

	public ViewPagerIndicatorAdapter(Context context) {
		this.context = context;
	}

	public ViewPagerIndicatorViewHolder createIndicatorViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_viewpager_indicator_circle, parent, false);
		return new ViewPagerIndicatorViewHolder(view);
	}

	public void bindIndicator(ViewPagerIndicatorViewHolder viewHolder, int position) {
		// Visibility is set to VISIBLE only when there are more than six dots; otherwise the
		// template's visibility stays as inflated.
		if(itemCount>6)
		viewHolder.indicatorImage.setVisibility(View.VISIBLE);

		if (position == selectedPosition) {
			viewHolder.indicatorImage.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on));
		} else {
			viewHolder.indicatorImage.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off));
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Has no effect on screen until the caller notifies the adapter.
	 */
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewPagerIndicatorViewHolder extends RecyclerView.ViewHolder {
		ImageView indicatorImage;

		public ViewPagerIndicatorViewHolder(View itemView) {
			super(itemView);
			indicatorImage = (ImageView) itemView.findViewById(R.id.viewpager_indicator);
		}
	}
}
