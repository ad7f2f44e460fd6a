// Stand-in for androidx.fragment's FragmentActivity (obfuscated name b0_2): the activity base that
// the app's screens and popups take, over the g_2 stand-in.
package androidx.fragment.app;

import androidx.activity.g_2;

public class b0_2 extends g_2 {
}
