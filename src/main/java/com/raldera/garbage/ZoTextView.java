package com.raldera.garbage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for plain texts, inflated from layouts (fragment_home).
 */
public class ZoTextView extends TextView {

    public ZoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
