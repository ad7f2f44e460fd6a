// Stand-in for XPopup's FullScreenPopupView
// (a full-screen popup); the layout listener only tells the kinds apart.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Adds no full-screen animation beyond the base stub.
 */
public abstract class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }
}
