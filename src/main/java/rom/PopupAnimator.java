/*
 * Shifts a popup's view upward so it clears the on-screen keyboard, animating over 100 ms.
 */
package rom;

import android.view.View;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;

public final class PopupAnimator {
    /** Moves the popup up by the keyboard's height; positioned and attached popups stay put. */
    public static void apply(int keyboardHeight, BasePopupView popupView) {
        if (popupView instanceof PositionPopupView
                || (popupView instanceof AttachPopupView && !(popupView instanceof PartShadowPopupView))) {
            return;
        }
        // PartShadowPopupView moves its implementation view rather than its content view.
        // translationY is absolute: height 600 gives -600, and 0 returns the view to its place.
        View view = popupView instanceof PartShadowPopupView ? popupView.getPopupImplView() : popupView.getPopupContentView();
        view.animate().translationY(-keyboardHeight).setDuration(100).start();
    }
}
