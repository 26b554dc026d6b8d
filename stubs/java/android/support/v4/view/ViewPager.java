// Stand-in for the Android support library's android.support.v4.view.ViewPager: pages from its
// PagerAdapter (the current one and its neighbours) side by side, one page wide each, scrolled to
// the current page; setCurrentItem and a horizontal swipe move it, and page changes are reported
// to its OnPageChangeListeners.
package android.support.v4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private int current;
    private final Map<Integer, Object> pages = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener listener;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    /**
     * On any data change this stub destroys and re-instantiates every page, unlike the library's
     * pager, which keeps pages whose getItemPosition is POSITION_UNCHANGED.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            for (Map.Entry<Integer, Object> page : pages.entrySet()) {
                adapter.destroyItem(ViewPager.this, page.getKey(), page.getValue());
            }
            pages.clear();
            current = Math.max(0, Math.min(current, adapter.getCount() - 1));
            populate();
        }
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (Map.Entry<Integer, Object> page : pages.entrySet()) {
                this.adapter.destroyItem(this, page.getKey(), page.getValue());
            }
        }
        pages.clear();
        current = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        scrollTo(0, 0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // Always scrolls smoothly here, unlike the library, which jumps without animation before
        // the first layout.
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        int target = item * pageWidth();
        if (smoothScroll && getScrollX() != target) {
            ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), target).setDuration(250);
            animator.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
            animator.start();
        } else {
            scrollTo(target, 0);
        }
        if (changed) {
            // Only onPageSelected is ever reported here; the library's pager also calls
            // onPageScrolled and onPageScrollStateChanged while scrolling.
            for (OnPageChangeListener l : allListeners()) l.onPageSelected(item);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<>(listeners);
        if (listener != null) all.add(0, listener);
        return all;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Keeps the current page and its neighbours instantiated and destroys the others. */
    private void populate() {
        int count = adapter.getCount();
        for (Integer position : new ArrayList<>(pages.keySet())) {
            if (Math.abs(position - current) > 1 || position >= count) {
                adapter.destroyItem(this, position, pages.remove(position));
            }
        }
        for (int position = Math.max(0, current - 1); position <= Math.min(count - 1, current + 1); position++) {
            if (!pages.containsKey(position)) pages.put(position, adapter.instantiateItem(this, position));
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> page : pages.entrySet()) {
            if (adapter.isViewFromObject(child, page.getValue())) return page.getKey();
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            int left = getPaddingLeft() + Math.max(0, position) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(current * pageWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            if (dragging && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        float dx = ev.getX() - downX;
        int width = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int max = (adapter.getCount() - 1) * width;
                scrollTo((int) Math.max(0, Math.min(max, current * width - dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles by drag distance alone, a quarter page either way, without the fling
                // velocity that the library's pager also uses.
                setCurrentItem(dx < -width / 4f ? current + 1 : dx > width / 4f ? current - 1 : current, true);
                break;
        }
        return true;
    }
}
