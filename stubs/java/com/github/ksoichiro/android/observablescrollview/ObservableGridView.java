// Stand-in for com.github.ksoichiro.android.observablescrollview.ObservableGridView: the app uses
// it only as the GridView it is.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ObservableGridView extends GridView {
    public ObservableGridView(Context context) {
        super(context);
    }

    public ObservableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
