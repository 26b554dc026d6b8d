/*
 * Shows a paged image carousel with a row of position indicators, both fed from the same item list
 * and JSON config through setItems. The pager adapter builds the pages and forwards taps to the
 * listener set on this view. Page changes update currentPage and the indicator adapter's
 * selection. After items arrive, a one-shot layout pass sets the height from the width and
 * aspectRatio, and a handler loop moves to the next page every 3 seconds while the view is
 * attached.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.crafterscorner.R;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.SlowViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSliderView extends RelativeLayout {
    private SlowViewPager imageSlider;
    private SliderPagerAdapter pagerAdapter;
    private Context context;

    private RecyclerView indicatorList;
    private IndicatorAdapter indicatorAdapter;
    /**
     * Shared by the page-change listener and the auto-scroll loop, so a manual swipe also moves
     * the loop's starting point.
     */
    private int currentPage = 0;

    /**
     * Height-to-width factor taken from the config. It stays 0 until a config with aspectRatio
     * arrives.
     */
    public double aspectRatio;
    private String indicatorShape;

    private OnItemClickedListener itemClickListener;

    private int padding;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private final Handler handler = new Handler();
    /**
     * Null until the first setItems, which lets onAttachedToWindow avoid starting a loop when
     * there are no items.
     */
    private Runnable autoScroll;

    public ImageSliderView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.addon_layout_slider, this);
        indicatorList = (RecyclerView) findViewById(R.id.viewpager_indicator_list);
        imageSlider = (SlowViewPager) findViewById(R.id.viewpager_image_slider);
        setupAdapters();
    }


    private void setupAdapters() {
        pagerAdapter = new SliderPagerAdapter(context);
        indicatorAdapter = new IndicatorAdapter(context);
        // Marks the first dot in advance because ViewPager does not report the initial page
        // through onPageSelected.
        indicatorAdapter.setSelectedPosition(0);

        pagerAdapter.setOnItemClickListener(new SliderPagerAdapter.OnSliderItemClickListener() {
            @Override
            public void onItemClicked(CellItem item) {
                // Taps are dropped when no outer listener has been set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(item);
                }
            }
        });

        imageSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                indicatorAdapter.setSelectedPosition(position);
                // A full refresh rebinds every dot, so the old one turns off and the new one turns
                // on.
                indicatorAdapter.notifyDataSetChanged();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        indicatorList.setLayoutManager(layoutManager);
        imageSlider.setAdapter(pagerAdapter);
        indicatorList.setAdapter(indicatorAdapter);
    }

    /**
     * A null list is ignored and the previous state stays. applyConfig must run before the margin
     * is computed because it sets padding, and the pager needs its items before the loop reads
     * getCount.
     */
    public void setItems(List<CellItem> items, JSONObject config) {
        if (items != null) {
            indicatorAdapter.setData(items.size(), config);
            indicatorAdapter.notifyDataSetChanged();
            applyConfig(config);
            pagerAdapter.setItems(items, config);
            pagerAdapter.notifyDataSetChanged();
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The indicator row sits bottom-centre, raised by padding (already in pixels) plus 5
            // dp.
            lparams.setMargins(0, 0, 0, padding + ViewUtils.dpToPx(5.0));
            indicatorList.setLayoutParams(lparams);
            adjustHeight(imageSlider);
            startAutoScroll();
        }
    }

    /**
     * "indicatorShape" and "padding" may be missing; without "aspectRatio" nothing here is applied
     * and the height becomes zero.
     */
    private void applyConfig(JSONObject config) {
        try {
            // Apply aspect_ratio
            aspectRatio = config.getDouble("aspectRatio");

            // Apply indicator_shape
            indicatorShape = config.optString("indicatorShape");

            // Apply padding
            padding = ViewUtils.dpToPx(config.optInt("padding"));

            // Apply showIndicator
            if (config.has("showIndicator")) {
                if (config.getBoolean("showIndicator")) {
                    indicatorList.setVisibility(VISIBLE);
                } else {
                    indicatorList.setVisibility(GONE);
                }
            }

            // Apply bg_color
            if (config.has("bgColor"))
                setBackgroundColor(Color.parseColor(config.getString("bgColor")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }
    }

    /**
     * A 3 s loop that turns to the page after the one shown; each call replaces the running loop,
     * which stops while the view is detached and starts again when it is attached.
     */
    private void startAutoScroll() {
        handler.removeCallbacks(autoScroll);
        autoScroll = new Runnable() {
            @Override
            public void run() {
                currentPage++;
                // Wraps to the first page after the last: with 3 pages, page 2 becomes 3 % 3 = 0.
                // Math.max avoids dividing by zero on an empty adapter and keeps page 0.
                currentPage = currentPage % Math.max(pagerAdapter.getCount(), 1);
                imageSlider.setCurrentItem(currentPage, true);
                // Reposting itself keeps the loop running until removeCallbacks.
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(autoScroll, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll != null) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callbacks stops the loop from moving the pager while the view is off
        // screen.
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    /**
     * Waits for layout so the pager's width is known, then sizes both the pager and
     * custom_slider_layout to width × aspectRatio. For example, 1080 px at 0.5 gives 540 px. The
     * listener removes itself after one pass, so later width changes do not resize the slider.
     */
    private void adjustHeight(final SlowViewPager pager) {
        pager.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = pager.getWidth();
                        float height = (float) (width * aspectRatio);
                        params.width = width;
                        params.height = (int) height;

                        pager.setLayoutParams(params);
                        RelativeLayout sliderlayout = (RelativeLayout) ImageSliderView.this.findViewById(R.id.custom_slider_layout);
                        sliderlayout.setLayoutParams(params);

                        pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(CellItem cellItem);
    }
}
