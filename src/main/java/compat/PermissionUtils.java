/*
 * Checks a permission for the current process and user id through Context.checkPermission, which
 * returns PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package compat;

import android.content.Context;
import android.os.Process;

public abstract class PermissionUtils {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
