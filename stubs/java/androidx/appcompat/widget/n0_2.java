// Stand-in for appcompat's ListPopupWindow (obfuscated name n0_2): a list popup over a real
// android.widget.PopupWindow, dropped down from its anchor I.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

public class n0_2 {
    public final PopupWindow popup;
    /** The anchor. */
    public View I;
    /** The anchor's visible rect, as the layout listener last read it. */
    public final Rect G = new Rect();
    /** Set while modal: the layout listener leaves the popup alone. */
    public boolean A;

    public n0_2(Context context) {
        popup = new PopupWindow(new ListView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean a() {
        return popup.isShowing();
    }

    /** Sizes the popup to the anchor's visible width. */
    public void q() {
        popup.setWidth(G.width());
    }

    public void show() {
        if (popup.isShowing()) {
            popup.update(I, -1, -1);
        } else {
            popup.showAsDropDown(I);
        }
    }

    /** Shows the popup with the given text direction and alignment. */
    public void l(int textDirection, int textAlignment) {
        popup.getContentView().setTextDirection(textDirection);
        popup.getContentView().setTextAlignment(textAlignment);
        show();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
