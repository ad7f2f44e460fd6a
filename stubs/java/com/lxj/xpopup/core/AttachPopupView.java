// Stand-in for XPopup's AttachPopupView
// (a popup attached to a view); the layout listener only tells the kinds apart.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * Does no placement beside an anchor view.
 */
public abstract class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }
}
