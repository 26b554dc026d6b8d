package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; layouts and code use it wherever text is shown.
 */
public class FontTextView extends TextView {

    /**
     * Both constructors pass straight to TextView; nothing else is set here.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
