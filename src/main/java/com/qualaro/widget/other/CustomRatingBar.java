/*
 * Shows a score as five stars the user cannot change, filled in half-star steps; setScore passes
 * the value straight to the bar's rating.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Read-only five-star bar showing a review's score.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }

    public void setScore(float score) {
        setRating(score);
    }
}
