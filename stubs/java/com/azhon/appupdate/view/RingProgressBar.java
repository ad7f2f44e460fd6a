// Stand-in for the app-update library's ring-shaped download progress view: here a plain determinate
// ProgressBar (horizontal style, so setMax/setProgress take effect).
package com.azhon.appupdate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RingProgressBar extends ProgressBar {
    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
