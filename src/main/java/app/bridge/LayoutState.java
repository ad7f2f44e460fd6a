/*
 * Mutable state that PopupLayoutListener kind 0 reads and updates to resize a view around the soft
 * keyboard.
 */
package app.bridge;

import android.view.View;
import android.widget.FrameLayout;

public final class LayoutState {
    public View anchorView;
    public FrameLayout.LayoutParams layoutParams;
    public int maxHeight;
    public int bottomOffset;
    public int lastDisplayHeight;
    public boolean needsMeasure;
}
