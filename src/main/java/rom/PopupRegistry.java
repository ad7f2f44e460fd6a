/*
 * Shared state for moving popups with the keyboard: popups is the very map object PopupMap.popups,
 * so clearing either one clears both.
 */
package rom;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import app.bridge.PopupMap;

import java.util.HashMap;

public final class PopupRegistry {
    /** The keyboard height the shown popups were last moved for. */
    public static int keyboardHeight;
    public static final HashMap popups = PopupMap.popups;

    /** The keyboard's height: what the window's visible frame leaves off its bottom, above a quarter of the screen. */
    public static int currentKeyboardHeight(Window window) {
        View decor = window.getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        int height = decor.getHeight() - r.bottom;
        // Example: with the decor 2000 high and the frame bottom at 1200 the gap is 800, over 500,
        // so 800; a bottom at 1900 gives 100, reported as 0.
        return height > decor.getHeight() / 4 ? height : 0;
    }
}
