/*
 * Robolectric tests for keyboard-driven popup movement and for PopupLayoutListener. A Display
 * shadow makes the window's visible frame lose cut pixels at the bottom. layout() sets that cut
 * and fires a global layout so registered listeners react. setUp resets every static the tests
 * touch, because cut, PopupRegistry.keyboardHeight and the shared popup map outlive a single test.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.e0_2;
import androidx.appcompat.view.menu.g_2;
import androidx.appcompat.view.menu.h_2;
import androidx.appcompat.widget.n0_2;
import androidx.appcompat.widget.q0;
import androidx.fragment.app.FragmentActivity;

import app.adapters.TextAdapter;

import com.prinorel.dialog.BaseWindow;
import com.prinorel.official.new88.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

import rom.PopupRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PopupsTest.ShadowFrame.class)
public class PopupsTest {
    /** Robolectric reads the visible frame from the display: it loses `cut` pixels at its bottom (the keyboard). */
    @Implements(Display.class)
    public static class ShadowFrame extends ShadowDisplay {
        /**
         * Static, so it carries over between tests; setUp puts it back to 0.
         */
        static int cut;
        @RealObject Display display;

        @Implementation
        protected void getRectSize(Rect r) {
            DisplayMetrics m = new DisplayMetrics();
            display.getMetrics(m);
            r.set(0, 0, m.widthPixels, m.heightPixels - cut);
        }
    }

    FragmentActivity activity;
    FrameLayout content;
    int screen;

    @Before
    public void setUp() {
        ShadowFrame.cut = 0;
        PopupRegistry.keyboardHeight = 0;
        PopupMap.popups.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        // The root view's height after the first layout; each test sizes its cuts as a fraction of
        // it.
        screen = content.getRootView().getHeight();
    }

    void layout(int cut) {
        ShadowFrame.cut = cut;
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Idling 200 ms lets posted work and animations run before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void baseWindowShowsAndMovesWithKeyboard() {
        BaseWindow window = new BaseWindow(activity);
        boolean[] clicked = {false};
        window.title = "Title";
        window.clickListener = v -> clicked[0] = true;
        window.show();
        assertEquals("Title", ((TextView) window.findViewById(R.id.tvTitle)).getText().toString());
        window.findViewById(R.id.tvSet).performClick();
        assertTrue(clicked[0]);

        // Half the screen is above the quarter threshold, so the content must move up by exactly
        // that much, within half a pixel; window.l is checked after each change.
        layout(screen / 2);
        assertEquals(-(screen / 2), window.getPopupContentView().getTranslationY(), 0.5f);
        assertTrue(window.l);
        layout(0);
        assertEquals(0, window.getPopupContentView().getTranslationY(), 0.5f);
        assertFalse(window.l);
        window.dismiss();
        // Dismissing must detach the window and empty the shared popup map.
        assertNull(window.getParent());
        assertTrue(PopupMap.popups.isEmpty());
    }

    @Test
    public void kind0ResizesAnchorWithKeyboard() {
        View anchor = new View(activity);
        content.addView(anchor, new FrameLayout.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        LayoutState state = new LayoutState();
        state.anchorView = anchor;
        state.layoutParams = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        state.needsMeasure = true;
        state.bottomOffset = 5;
        PopupLayoutListener listener = new PopupLayoutListener(state, 0);
        int full = anchor.getHeight();
        // An eighth of the screen stays below the quarter threshold, so the anchor keeps its full
        // height.
        ShadowFrame.cut = screen / 8;
        listener.onGlobalLayout();
        assertEquals(full, state.layoutParams.height);
        ShadowFrame.cut = screen / 2;
        listener.onGlobalLayout();
        // Example with an 800-pixel screen: a visible height of 400 plus bottomOffset 5 gives 405.
        assertEquals(screen - screen / 2 + 5, state.layoutParams.height);
        ShadowFrame.cut = 0;
        listener.onGlobalLayout();
        // With the cut gone, the full height comes back.
        assertEquals(full, state.layoutParams.height);
    }

    @Test
    public void kinds1To4FollowAnchor() {
        Button anchor = new Button(activity);
        q0 spinner = new q0(activity);
        content.addView(anchor, new FrameLayout.LayoutParams(200, 50));
        content.addView(spinner);
        shadowOf(Looper.getMainLooper()).idle();

        n0_2 menuList = new n0_2(activity);
        h_2 menu = new h_2();
        menu.l.add(new g_2(menuList));
        menu.s = anchor;
        n0_2 singleList = new n0_2(activity);
        e0_2 single = new e0_2();
        single.l = singleList;
        single.q = anchor;
        n0_2 list = new n0_2(activity);
        // All three lists share the 200-wide button as anchor; menu and single also hold it in s
        // and q.
        list.I = menuList.I = singleList.I = anchor;
        menuList.show();
        singleList.show();

        new PopupLayoutListener(menu, 1).onGlobalLayout();
        new PopupLayoutListener(single, 2).onGlobalLayout();
        new PopupLayoutListener(list, 4).onGlobalLayout();
        // While the anchor is visible and attached, each listener pass must leave a() true, and
        // the kind 4 list takes the anchor's width of 200.
        assertTrue(menu.a() && single.a() && list.a());
        assertEquals(200, list.G.width());

        // Hiding the anchor must make kinds 1 and 2 report false; kind 4 is checked only after the
        // anchor leaves the window.
        anchor.setVisibility(View.GONE);
        new PopupLayoutListener(menu, 1).onGlobalLayout();
        new PopupLayoutListener(single, 2).onGlobalLayout();
        assertFalse(menu.a() || single.a());
        content.removeView(anchor);
        new PopupLayoutListener(list, 4).onGlobalLayout();
        assertFalse(list.a());

        // Kind 3 is registered on the spinner's own tree observer so that a dispatch reaches it;
        // after g_3 is dismissed, another dispatch must leave getInternalPopup().a() false.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new PopupLayoutListener(spinner, 3));
        spinner.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(spinner.getInternalPopup().a());
        spinner.g_3.dismiss();
        spinner.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(spinner.getInternalPopup().a());
    }

    @Test
    public void textAdapterBindsStrings() {
        TextAdapter adapter = new TextAdapter(Arrays.asList("a", "b"));
        // getView with a null convertView must still build a row holding the item at that
        // position.
        assertEquals("b", ((TextView) adapter.getView(1, null, content)).getText().toString());
    }
}
