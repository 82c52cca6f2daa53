package com.raldera.garbage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for titles, inflated from layouts (activity_load).
 */
public class ZoTitleTextView extends TextView {

    public ZoTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
