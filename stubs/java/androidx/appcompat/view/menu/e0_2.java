// Stand-in for appcompat's StandardMenuPopup (obfuscated name e0_2): one list popup l over the anchor q.
package androidx.appcompat.view.menu;

import android.view.View;

import androidx.appcompat.widget.n0_2;

public class e0_2 {
    public n0_2 l;
    public View q;

    public boolean a() {
        return l.a();
    }

    public void dismiss() {
        l.dismiss();
    }
}
