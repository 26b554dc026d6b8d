/*
 * Replaces the pager's animated page change with its own value animation of the horizontal scroll,
 * then settles on the page with an instant change once the animation finishes. Only one animation
 * runs at a time: a new request cancels the previous one.
 */
package com.qualaro.widget.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose programmatic smooth scroll (the slider's auto-scroll) slides over SCROLL_DURATION
 * ms instead of the quick default; the page is selected when the slide ends.
 */
public class SlowViewPager extends ViewPager {
    private static final int SCROLL_DURATION = 1000;
    private ValueAnimator animator;

    public SlowViewPager(Context context) {
        super(context);
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(final int item, boolean smoothScroll) {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Falls back to the usual pager behaviour when no animation is asked for or none can be
        // computed: not laid out yet, no adapter, already on the page, or a target outside the
        // adapter.
        if (!smoothScroll || pageWidth <= 0 || getAdapter() == null || item == getCurrentItem()
                || item < 0 || item >= getAdapter().getCount()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Scrolls from the current offset to the page's offset, e.g. page 3 with 1000 px pages
        // ends at 3000.
        animator = ValueAnimator.ofInt(getScrollX(), item * pageWidth);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still gets onAnimationEnd, so this flag stops it selecting
                // a page a newer request has replaced.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Calls the pager's own setCurrentItem without animation, bypassing this
                    // override, so the selection happens in place once the scroll is already
                    // there.
                    SlowViewPager.super.setCurrentItem(item, false);
                }
            }
        });
        animator.start();
    }
}
