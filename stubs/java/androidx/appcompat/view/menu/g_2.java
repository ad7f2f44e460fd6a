// Stand-in for appcompat's cascading-menu entry (obfuscated name g_2): holds one menu level's list popup.
package androidx.appcompat.view.menu;

import androidx.appcompat.widget.n0_2;

public class g_2 {
    public final n0_2 a;

    public g_2(n0_2 a) {
        this.a = a;
    }
}
