// Stand-in for an obfuscated SDK callback holder (e_2): mode 9 hands a successful token task to the
// messaging service's onNewToken.
package com.appsflyer.internal;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

public final class e_2 implements OnCompleteListener {
    public final Object target;
    public final int mode;

    public e_2(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Task task) {
        if (mode == 9) {
            if (task.isSuccessful()) {
                ((FirebaseMessagingService) target).onNewToken((String) task.getResult());
            } else {
                Log.w("FCM", "Fetching FCM registration token failed", task.getException());
            }
        }
    }
}
