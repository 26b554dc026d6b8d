/*
 * Supplies one page per CellItem to a ViewPager. Each page is inflated from a template, gets its
 * image through Picasso with a placeholder, is padded according to the config, and forwards taps
 * to the single click listener. setItems replaces the list and reads padding and
 * showTopBottomPadding, and pages built after that use the new values.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderPagerAdapter extends PagerAdapter {
    Context context;
    private LayoutInflater inflater;
    private OnSliderItemClickListener itemClickListener;
    /**
     * Starts empty, so getCount is 0 before setItems. setItems stores the caller's list itself,
     * not a copy.
     */
    public List<CellItem> items;

    private int padding;
    private boolean showTopBottomPadding;

    public SliderPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<CellItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object is the inflated view itself, so an identity check is enough; the cast
        // expects the template root to be a RelativeLayout.
        return view == ((RelativeLayout) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View sliderItem;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager explicitly below.
        sliderItem = inflater.inflate(R.layout.template_slider, container, false);

        ImageView image = (ImageView) sliderItem.findViewById(R.id.slider_imageview);
        FrameLayout container_layout = (FrameLayout) sliderItem.findViewById(R.id.slider_container_layout);
        final CellItem item = items.get(position);
        try {
            Picasso.with(this.context).load(item.getImageUrl())
                    .placeholder(ViewUtils.getPlaceholder())
                    .into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showTopBottomPadding) {
            // With showTopBottomPadding the padding surrounds the image; otherwise only the left
            // and right sides are padded.
            container_layout.setPadding(padding, padding, padding, padding);
        } else {
            container_layout.setPadding(padding, 0, padding, 0);
        }

        container_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any page is tapped; ImageSliderView sets one when
                // it builds this adapter.
                itemClickListener.onItemClicked(item);
            }
        });

        ((ViewPager) container).addView(sliderItem);
        return sliderItem;
    }

    public void setItems(List<CellItem> items, JSONObject config) {
        this.items = items;
        try {
            // padding is read first, so a missing padding key skips both values and keeps the old
            // ones, while a missing showTopBottomPadding still updates padding.
            padding = dpToPx(config.getInt("padding"));
            showTopBottomPadding = config.getBoolean("showTopBottomPadding");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel using the system density, so 10 dp at 2.0 gives 20.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public void setOnItemClickListener(OnSliderItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnSliderItemClickListener {
        public void onItemClicked(CellItem cellItem);
    }
}
