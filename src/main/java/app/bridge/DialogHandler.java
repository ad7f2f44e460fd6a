/*
 * Dispatches messages in one of two modes chosen by the constructor. Mode 0 forwards each message
 * to a weakly held MessageCallback. Mode 1 treats messages as dialog button clicks or dismiss
 * requests.
 */
package app.bridge;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DialogHandler extends Handler {
    public final int mode;
    public WeakReference target;

    public DialogHandler() {
        mode = 1;
    }

    public DialogHandler(MessageCallback callback) {
        mode = 0;
        target = new WeakReference(callback);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 0:
                Reference ref = target;
                // The callback is held weakly, so once it has been collected, messages are dropped
                // without notice.
                if (ref != null && ref.get() != null) {
                    ((MessageCallback) ref.get()).onMessage(message);
                }
                return;
            default:
                int what = message.what;
                // No constructor sets target in mode 1, so it must be assigned before a button
                // message arrives. message.obj must be the click listener for the three button
                // codes and the dialog itself when what is 1.
                if (what == DialogInterface.BUTTON_NEUTRAL || what == DialogInterface.BUTTON_NEGATIVE || what == DialogInterface.BUTTON_POSITIVE) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) target.get(), message.what);
                } else if (what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                return;
        }
    }
}
