// Stand-in for the app-update library's UI settings (obfuscated name j0_2): log switch, install when
// done, button colour, top image and the download listeners.
package androidx.transition;

import java.util.ArrayList;
import java.util.List;

public class j0_2 {
    public boolean a;
    public boolean b;
    public int c;
    public int d;
    public List f;

    public j0_2() {
        f = new ArrayList();
    }
}
