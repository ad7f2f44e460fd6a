// Stand-in for XPopup's BottomPopupView: its layout sits at the bottom of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    /**
     * Only bottom gravity here; the library adds drag-to-dismiss.
     */
    @Override
    public void i() {
        super.i();
        ((LayoutParams) implView.getLayoutParams()).gravity = Gravity.BOTTOM;
    }
}
