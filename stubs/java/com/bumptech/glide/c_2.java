// Stand-in for the app-update library's log helper (obfuscated name c_2): logs only when switched on.
package com.bumptech.glide;

import android.util.Log;

public class c_2 {
    public static boolean a;

    public static void i(String tag, String msg) {
        if (a) {
            Log.i(tag, msg);
        }
    }
}
