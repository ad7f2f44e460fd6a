/*
 * Bottom popup with a title and one clickable view, inflated from window_base.
 */
package com.prinorel.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lxj.xpopup.core.BottomPopupView;
import com.prinorel.official.new88.R;

public class    BaseWindow extends BottomPopupView {
    /**
     * title and clickListener are read only in k(), so set them before k() runs. Later changes are
     * not applied to the views.
     */
    public String title ;
    public View.OnClickListener clickListener;
    public BaseWindow(FragmentActivity context) {
        super(context);
    }

    @Override
    public final void i() {
        // Only defers to the parent; the final modifier stops subclasses from changing it.
        super.i();
    }
    @Override
    public final void k() {
        findViewById(R.id.tvSet).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tvTitle)).setText(title);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.window_base;
    }
}
