// Stand-in for XPopup's PositionPopupView
// (a popup at a fixed position); the layout listener only tells the kinds apart.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * No position or offset placement happens here.
 */
public abstract class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
    }
}
