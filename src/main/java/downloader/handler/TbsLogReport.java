/*
 * Lazily builds one process-wide TbsLogReport whose LogReportHandler runs on the looper of
 * TbsDownloader.handler, so reports are handled on that thread rather than the caller's.
 */
package downloader.handler;

import android.content.Context;
import android.os.Handler;

public final class TbsLogReport {
    public static TbsLogReport instance;
    public final Handler handler;

    private TbsLogReport(final Context context) {
        handler = new LogReportHandler(TbsDownloader.handler.getLooper(), context);
    }

    public static synchronized TbsLogReport getInstance(final Context context) {
        if (instance == null) {
            instance = new TbsLogReport(context.getApplicationContext());
        }
        return instance;
    }
}
