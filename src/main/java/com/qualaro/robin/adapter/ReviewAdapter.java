/*
 * Shows Review rows with the content, customer name, title and a CustomRatingBar score. It starts
 * with an empty list, so it can be attached before reviews arrive. setReviews only swaps the
 * reference, so the caller must call notifyDataSetChanged to redraw.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.qualaro.model.Review;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Review> reviews;
	private Integer selectedIndex=0;
	
	public ReviewAdapter(Context context) {
		super();
        inflater = LayoutInflater.from(context);
		this.context = context;
		reviews = new ArrayList<Review>();
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewHolder holder;
		
		// Views are looked up only for a newly inflated row; recycled rows take the holder from
		// their tag.
		if(convertView==null) {
		
			holder = new ReviewHolder();
			convertView = inflater.inflate(R.layout.template_reviews, null);
			holder.content = (FontTextView) convertView.findViewById(R.id.review_content_textview);
			holder.customerName = (FontTextView) convertView.findViewById(R.id.customername_textview);
			holder.reviewTitle = (FontTextView) convertView.findViewById(R.id.review_title_textview);
			holder.ratingBar = (CustomRatingBar) convertView.findViewById(R.id.rating_bar);	
			convertView.setTag(holder);	
		} else { 
			holder = (ReviewHolder)convertView.getTag();
		}
				
		// Every field is set on each bind, so a recycled row never keeps another review's text or
		// score.
		holder.content.setText(reviews.get(position).getContent());
		holder.customerName.setText(reviews.get(position).getCustomerName());
		holder.reviewTitle.setText(reviews.get(position).getTitle());
		// The rating goes straight to the custom bar, which gets no range check here.
		holder.ratingBar.setScore(reviews.get(position).getRating());
		return convertView;
	}

	/**
	 * 
	 * Holder
	 */
	
	static class ReviewHolder {
		FontTextView content;
		FontTextView customerName;
		FontTextView reviewTitle;
		CustomRatingBar ratingBar;
	}
	
	/**
	 * A null argument would make getCount throw on the next layout.
	 */
	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}
	
   
}
