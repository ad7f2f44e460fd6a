/*
 * Small Robolectric checks of DialogHandler, RomInfo.toString and the CompatHelper insets builder.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Insets;
import android.os.Message;
import android.view.WindowInsets;

import compat.CompatHelper;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rom.RomInfo;

@RunWith(RobolectricTestRunner.class)
public class SmallPiecesTest {
    @Test
    public void dialogHandlerForwardsOrClicksAndDismisses() {
        Message[] got = {null};
        Message msg = Message.obtain(null, 7);
        // With a callback, the message must reach it as the same object.
        new DialogHandler(m -> got[0] = m).handleMessage(msg);
        assertSame(msg, got[0]);

        int[] calls = new int[2];
        DialogInterface dialog = new DialogInterface() {
            public void cancel() { }
            public void dismiss() { calls[1]++; }
        };
        DialogHandler handler = new DialogHandler();
        handler.target = new WeakReference(dialog);
        // A negative what with an OnClickListener calls it with the referenced dialog and what as
        // which; what 1 with a dialog dismisses it, so calls ends as {-2, 1}.
        handler.handleMessage(Message.obtain(null, -2, (DialogInterface.OnClickListener) (d, which) -> {
            assertSame(dialog, d);
            calls[0] = which;
        }));
        handler.handleMessage(Message.obtain(null, 1, dialog));
        assertArrayEquals(new int[]{-2, 1}, calls);
    }

    @Test
    public void romInfoAndInsetsBuilder() {
        RomInfo rom = new RomInfo(0);
        rom.name = "MIUI";
        rom.version = "14";
        // toString must print name and version in exactly this shape.
        assertEquals("RomInfo{name=MIUI, version=14}", rom.toString());

        // Insets set through the helper must come back unchanged from the built WindowInsets.
        WindowInsets.Builder builder = CompatHelper.createWindowInsetsBuilder();
        CompatHelper.setSystemWindowInsets(builder, Insets.of(1, 2, 3, 4));
        assertEquals(Insets.of(1, 2, 3, 4), builder.build().getSystemWindowInsets());
    }
}
