// Stand-in for XPopup's PartShadowPopupView
// (an attached popup shading part of the screen); the layout listener only tells the kinds apart.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;

/**
 * Draws no partial shadow, unlike the library.
 */
public abstract class PartShadowPopupView extends AttachPopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }
}
