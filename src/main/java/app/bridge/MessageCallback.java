/*
 * Receives the messages that DialogHandler forwards in mode 0 through a weak reference.
 */
package app.bridge;

import android.os.Message;

public interface MessageCallback {
    void onMessage(Message message);
}
