// Stand-in for com.pnikosis.materialishprogress.ProgressWheel: a View that draws a spinning
// circular arc, in the theme's accent colour, while it is shown.
package com.pnikosis.materialishprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    /**
     * Ignores the matProg_ attributes the real ProgressWheel reads for bar colour, width and
     * speed; colour here always comes from the theme accent.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(theme.getColor(0, 0xff5588ff));
        theme.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(bounds, start, 270, false, paint);
        if (isShown()) postInvalidateOnAnimation();
    }
}
