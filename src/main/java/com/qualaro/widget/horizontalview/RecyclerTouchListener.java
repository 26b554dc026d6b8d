/*
 * Watches touches on a RecyclerView without taking them. Each event goes through a
 * GestureDetector, and when it reports a single tap over a child, the child and its adapter
 * position go to the callback.
 */
package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item-touch listener that reports a tap on a RecyclerView row as onItemClicked(view, position).
 * It never consumes the touch, so rows keep their own scrolling and clicks.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private OnItemTouchCallback callback;

    public RecyclerTouchListener(Context context, OnItemTouchCallback callback) {
        this.callback = callback;
        // Because onSingleTapUp returns true, the detector's onTouchEvent returns true on the up
        // event of a tap, which triggers the callback below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // NO_POSITION occurs while a child is being removed or an adapter change awaits
            // layout, and such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClicked(child, position);
            }
        }
        // Never intercepting leaves every event with the children, so this listener's onTouchEvent
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemTouchCallback {
        public void onItemClicked(View view, int position);
    }
}
