/*
 * Thin wrappers over android.util.Log, plus log(), which can also wake the download listener
 * through a main-looper handler that init creates once.
 */
package utils;

import android.content.Context;
import android.util.Log;

import downloader.handler.TbsDownloadHandler;
import downloader.handler.TbsDownloadListener;

public final class LogUtils {
    public static TbsDownloadListener listener;
    // mode 1 handler on the main looper: 500 tells the listener, 501 runs a Runnable
    public static TbsDownloadHandler handler;

    public static synchronized void init(final Context context) {
        // Repeat calls keep the first handler; until this runs, log() only writes to Log.
        if (handler == null) {
            handler = new TbsDownloadHandler(context.getMainLooper(), 1);
        }
    }

    public static void i(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    // notify: the line is a step the listener hears of (message 500)
    public static void log(final String tag, final String msg, final boolean notify) {
        Log.i(tag, msg);
        if (notify && listener != null && handler != null) {
            // Message 500 carries no text, so the listener learns only that a step happened;
            // nothing is sent while listener is null.
            handler.sendEmptyMessage(500);
        }
    }
}
