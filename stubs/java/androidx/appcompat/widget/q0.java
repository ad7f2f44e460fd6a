// Stand-in for appcompat's AppCompatSpinner (obfuscated name q0): a TextView whose drop-down is g_3.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class q0 extends TextView {
    public final n0_2 g_3;

    public q0(Context context) {
        super(context);
        g_3 = new n0_2(context);
        g_3.I = this;
    }

    public n0_2 getInternalPopup() {
        return g_3;
    }
}
