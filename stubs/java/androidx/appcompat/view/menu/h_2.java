// Stand-in for appcompat's CascadingMenuPopup (obfuscated name h_2): menu levels l over the anchor s.
package androidx.appcompat.view.menu;

import android.view.View;

import java.util.ArrayList;

public class h_2 {
    public final ArrayList<g_2> l = new ArrayList<>();
    public View s;

    public boolean a() {
        return l.size() > 0 && l.get(0).a.a();
    }

    public void dismiss() {
        for (g_2 entry : l) {
            entry.a.dismiss();
        }
    }
}
