/*
 * Sizes an image view so its height comes from its width: the usual measure runs first, then,
 * while enabled with a positive ratio, the height is replaced by width times ratio. Both setters
 * request a new layout so a change shows at once; the default ratio of 1 gives a square.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width x aspectRatio while enabled.
 */
public class AspectRatioImageView extends ImageView {
    private float aspectRatio = 1f;
    private boolean aspectRatioEnabled = true;

    public AspectRatioImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAspectRatioEnabled(boolean enabled) {
        this.aspectRatioEnabled = enabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio > 0) {
            int width = getMeasuredWidth();
            // Example: a measured width of 400 px at ratio 0.5 gives 200 px; a ratio of 0 or less
            // keeps the parent's height.
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}
