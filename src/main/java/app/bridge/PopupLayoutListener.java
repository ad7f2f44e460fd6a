/*
 * A global-layout callback whose behaviour is fixed by kind at construction; target is cast to a
 * different type in each case. Kind 0 resizes a view to stay above the soft keyboard using a
 * shared LayoutState. Kinds 1, 2 and 4 show a popup again while its anchor is visible and dismiss
 * it otherwise, and kind 3 runs once and then unregisters itself. Any other kind treats target as
 * a Window and passes changes in keyboard height to every popup in PopupRegistry, keeping the last
 * height in a static field.
 */
package app.bridge;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.view.menu.e0_2;
import androidx.appcompat.view.menu.g_2;
import androidx.appcompat.view.menu.h_2;
import androidx.appcompat.widget.n0_2;
import androidx.appcompat.widget.q0;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.Collection;

import popup.PopupHolder;
import rom.PopupAnimator;
import rom.PopupRegistry;
import viewcompat.ViewAttachCompat;

public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public PopupLayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        Object target = this.target;
        switch (kind) {
            case 0:
                LayoutState state = (LayoutState) target;
                // The anchor's height at its first layout is kept as the full height, and it is
                // restored when the keyboard hides.
                if (state.needsMeasure) {
                    state.maxHeight = state.anchorView.getHeight();
                    state.needsMeasure = false;
                }
                Rect r = new Rect();
                View anchorView = state.anchorView;
                anchorView.getWindowVisibleDisplayFrame(r);
                int currentDisplayHeight = r.bottom - r.top;
                // Acting only when the visible height has changed keeps the requestLayout below
                // from triggering this callback again in a loop.
                if (currentDisplayHeight != state.lastDisplayHeight) {
                    int screenHeight = anchorView.getRootView().getHeight();
                    int heightDifference = screenHeight - currentDisplayHeight;

                    // A difference above a quarter of the screen is treated as a shown soft keyboard
                    if (heightDifference > screenHeight / 4) {
                        // The value set here equals the visible display height. With a 2400-pixel
                        // root and a 1400-pixel visible frame, the difference of 1000 exceeds 600,
                        // so the height becomes 1400 plus bottomOffset; with a difference of 100
                        // the saved maxHeight is restored.
                        int keyboardHeight = screenHeight - heightDifference;
                        state.layoutParams.height = keyboardHeight + state.bottomOffset;
                    } else {
                        state.layoutParams.height = state.maxHeight;
                    }
                    anchorView.requestLayout();
                    state.lastDisplayHeight = currentDisplayHeight;
                }
                return;
            case 1:
                h_2 menuPopup = (h_2) target;
                if (menuPopup.a()) {
                    ArrayList<g_2> delegates = menuPopup.l;
                    if (delegates.size() > 0 && !delegates.get(0).a.A) {
                        View anchor = menuPopup.s;
                        // A missing or hidden anchor dismisses the whole popup; otherwise every
                        // delegate is shown again.
                        if (anchor == null || !anchor.isShown()) {
                            menuPopup.dismiss();
                        } else {
                            for (g_2 delegate : delegates) {
                                delegate.a.show();
                            }
                        }
                    }
                }
                return;
            case 2:
                e0_2 popup = (e0_2) target;
                if (popup.a() && !popup.l.A) {
                    View anchor = popup.q;
                    // Same rule for a single popup: a missing or hidden anchor dismisses it, and a
                    // visible one shows it again.
                    if (anchor == null || !anchor.isShown()) {
                        popup.dismiss();
                    } else {
                        popup.l.show();
                    }
                }
                return;
            case 3:
                q0 spinner = (q0) target;
                if (!spinner.getInternalPopup().a()) {
                    int textDir = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.g_3.l(textDir, textAlignment);
                }
                // Removing itself after the first layout makes this case run only once per
                // registration.
                ViewTreeObserver vto = spinner.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnGlobalLayoutListener(this);
                }
                return;
            case 4:
                n0_2 listPopup = (n0_2) target;
                View anchor = listPopup.I;
                // The popup is shown again only while the anchor is attached and has a visible
                // area on screen; getGlobalVisibleRect writes that area into listPopup.G.
                if (ViewAttachCompat.isAttachedToWindow(anchor) && anchor.getGlobalVisibleRect(listPopup.G)) {
                    listPopup.q();
                    listPopup.show();
                } else {
                    listPopup.dismiss();
                }
                return;
            default:
                int keyboardHeight = PopupRegistry.currentKeyboardHeight((Window) target);
                // Popups are updated only when the height differs from the one last stored in
                // PopupRegistry, and the new height is stored after the loop.
                if (PopupRegistry.keyboardHeight != keyboardHeight) {
                    for (PopupHolder holder : (Collection<PopupHolder>) PopupRegistry.popups.values()) {
                        BasePopupView popupView = holder.owner.popupView;
                        if (keyboardHeight != 0) {
                            // When the keyboard appears, full-screen and part-shadow popups whose
                            // f equals 2 are left as they are; every other popup is passed to
                            // PopupAnimator and gets l set to true.
                            if ((popupView instanceof FullScreenPopupView && popupView.f == 2)
                                    || (popupView instanceof PartShadowPopupView && popupView.f == 2)) {
                                continue;
                            }
                            PopupAnimator.apply(keyboardHeight, popupView);
                            popupView.l = true;
                        } else {
                            // When the keyboard hides, position popups and non-part-shadow attach
                            // popups keep their offset. Part-shadow popups slide their
                            // implementation view back to 0 over 100 ms, and the rest slide their
                            // content view. l is reset on every popup.
                            if (!(popupView instanceof PositionPopupView)) {
                                boolean partShadow = popupView instanceof PartShadowPopupView;
                                if (partShadow || !(popupView instanceof AttachPopupView)) {
                                    if (partShadow) {
                                        popupView.getPopupImplView().animate().translationY(0).setDuration(100).start();
                                    } else {
                                        popupView.getPopupContentView().animate().translationY(0).setDuration(100).start();
                                    }
                                }
                            }
                            popupView.l = false;
                        }
                    }
                    PopupRegistry.keyboardHeight = keyboardHeight;
                }
                return;
        }
    }
}
