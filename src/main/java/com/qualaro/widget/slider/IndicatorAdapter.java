/*
 * Supplies one dot per slider page to a horizontal RecyclerView, styled by the indicatorShape and
 * indicatorTheme keys of the slider config. The owner sets the count and config with setData and
 * the highlighted index with setSelectedPosition, then calls notifyDataSetChanged so that every
 * dot rebinds in its on or off state. Rectangles and circles differ only in drawable and size; the
 * on/off choice is made by comparing the position with selectedPosition.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crafterscorner.R;
import com.qualaro.utils.ViewUtils;

import org.json.JSONObject;

public class IndicatorAdapter extends RecyclerView.Adapter {
	/**
	 * -1 highlights no dot until the owner picks a page.
	 */
	private int selectedPosition = -1;
	private int itemCount = 0;
	private Context context;
	private JSONObject indicatorConfig;
	/**
	 * Kept between binds, so a theme other than light or dark leaves the previous bind's drawable
	 * in place.
	 */
	private Drawable indicatorDrawable;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		bindIndicator((IndicatorViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createIndicatorViewHolder(viewGroup, viewType);
	}

	public IndicatorAdapter(Context context) {
		this.context = context;
	}

	public IndicatorViewHolder createIndicatorViewHolder(ViewGroup parent, int viewType) {
		// Every dot, whatever its shape, starts from the circle template; rectangles are resized
		// in bindIndicator.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_slider_indicator_circle, parent, false);
		return new IndicatorViewHolder(view);
	}


	public void bindIndicator(IndicatorViewHolder viewHolder, int position) {
		try {
			// getString throws when either key is missing, and the catch then leaves the dot as
			// inflated. An unknown shape also leaves the view untouched.
			String shape = indicatorConfig.getString("indicatorShape");
			String theme = indicatorConfig.getString("indicatorTheme");
			if (position == selectedPosition) {
				if (shape.equals("rectangle")) {
					if (theme.equals("light")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_on);
					} else if (theme.equals("dark")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_on);
					}
					// Rectangle dots are 23 × 3 dp with a 5 dp left gap between neighbours. The
					// margins are carried into new RelativeLayout params, which keep them.
					viewHolder.indicatorImage.getLayoutParams().width = ViewUtils.dpToPx(23.0);
					viewHolder.indicatorImage.getLayoutParams().height = ViewUtils.dpToPx(3.0);
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(viewHolder.indicatorImage.getLayoutParams());
					marginParams.setMargins(ViewUtils.dpToPx(5.0), 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					viewHolder.indicatorImage.setLayoutParams(layoutParams);
					viewHolder.indicatorImage.setImageDrawable(indicatorDrawable);
				} else if (shape.equals("circle")) {
					if (theme.equals("light")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_circle_on);
					} else if (theme.equals("dark")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on);
					}
					// Circle dots keep the template's size and margins.
					viewHolder.indicatorImage.setImageDrawable(indicatorDrawable);
				}
			} else {
				if (shape.equals("rectangle")) {
					if (theme.equals("light")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_off);
					} else if (theme.equals("dark")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_off);
					}
					viewHolder.indicatorImage.getLayoutParams().width = ViewUtils.dpToPx(23.0);
					viewHolder.indicatorImage.getLayoutParams().height = ViewUtils.dpToPx(3.0);
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(viewHolder.indicatorImage.getLayoutParams());
					marginParams.setMargins(ViewUtils.dpToPx(5.0), 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					viewHolder.indicatorImage.setLayoutParams(layoutParams);
					viewHolder.indicatorImage.setImageDrawable(indicatorDrawable);
				} else if (shape.equals("circle")) {
					if (theme.equals("light")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_circl_off);
					} else if (theme.equals("dark")) {
						indicatorDrawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off);
					}
					viewHolder.indicatorImage.setImageDrawable(indicatorDrawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	 * Does not notify the adapter, so the caller must refresh the list afterwards.
	 */
	public void setData(int itemCount, JSONObject indicatorConfig) {
		this.itemCount = itemCount;
		this.indicatorConfig = indicatorConfig;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class IndicatorViewHolder extends RecyclerView.ViewHolder {
		ImageView indicatorImage;

		public IndicatorViewHolder(View itemView) {
			super(itemView);
			indicatorImage = (ImageView) itemView.findViewById(R.id.viewpager_indicator);
		}
	}
}
