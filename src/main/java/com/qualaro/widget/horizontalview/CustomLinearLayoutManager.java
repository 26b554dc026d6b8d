package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager of the horizontal lists and the slider's dot row; it measures its rows so
 * that a list with wrap_content height takes the height of its items.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Lets the list size itself from its items when its height is wrap_content.
        setAutoMeasureEnabled(true);
    }
}
