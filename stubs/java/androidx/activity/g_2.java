// Stand-in for androidx.activity's ComponentActivity (obfuscated name g_2): the host activity base,
// here a plain android.app.Activity.
package androidx.activity;

import android.app.Activity;

public class g_2 extends Activity {
}
