package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button; layouts and code use it wherever a button is shown.
 */
public class FontButton extends Button {

    /**
     * Both constructors pass straight to Button; nothing else is set here.
     */
    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
