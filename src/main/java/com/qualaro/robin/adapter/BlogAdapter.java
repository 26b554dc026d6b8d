/*
 * Builds blog list rows in code, with no layout file, and reuses them through a view holder kept
 * in each row's tag. Every call to getView fills the row from the article at that position.
 * setBlogs swaps the list and refreshes the view.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.BlogArticle;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AspectRatioImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Blog list rows: the article's image (at its own proportions, when it has one), title and date.
 */
public class BlogAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced wholesale by setBlogs; getCount and getView read it directly.
	 */
	private List<BlogArticle> blogs;

	public BlogAdapter(Context context, List<BlogArticle> blogs) {
		this.context = context;
		this.blogs = blogs;
	}

	@Override
	public int getCount() {
		return blogs.size();
	}

	@Override
	public Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogHolder holder;
		// A new row is built only when there is no recycled view. Recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new BlogHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = ViewUtils.dpToPx(10.0);
			row.setPadding(pad, pad, pad, pad);
			holder.image = new AspectRatioImageView(context);
			// The image fills the row's width, with its height left to the content.
			row.addView(holder.image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.title = new TextView(context);
			holder.title.setTextSize(17);
			holder.title.setTextColor(Color.BLACK);
			holder.title.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(holder.title);
			holder.date = new TextView(context);
			holder.date.setTextSize(13);
			holder.date.setTextColor(Color.GRAY);
			row.addView(holder.date);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (BlogHolder) convertView.getTag();
		}

		BlogArticle blog = blogs.get(position);
		holder.title.setText(blog.getTitle());
		// created_at is an ISO time, e.g. 2023-05-04T10:00:00-04:00: the date part is shown.
		String date = blog.getCreatedDate();
		// Null values, or dates of ten characters or fewer, are shown unchanged.
		holder.date.setText(date != null && date.length() > 10 ? date.substring(0, 10) : date);
		if (blog.getImageUrl() != null && blog.getImageUrl().length() > 0) {
			holder.image.setVisibility(View.VISIBLE);
			// The ratio is height over width, e.g. 600 / 800 = 0.75. Both must be positive, which
			// also prevents division by zero.
			if (blog.getWidth() > 0 && blog.getHeight() > 0) {
				holder.image.setAspectRatio((float) blog.getHeight() / blog.getWidth());
			}
			// The placeholder shows while Picasso fetches the image.
			Picasso.with(context).load(blog.getImageUrl()).placeholder(ViewUtils.getPlaceholder()).into(holder.image);
		} else {
			// Rows without an image URL hide the image view; a recycled row shows it again through
			// the branch above.
			holder.image.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class BlogHolder {
		AspectRatioImageView image;
		TextView title;
		TextView date;
	}

	public void setBlogs(List<BlogArticle> blogs) {
		this.blogs = blogs;
		// notifyDataSetChanged makes the list redraw its rows from the new list.
		notifyDataSetChanged();
	}
}
