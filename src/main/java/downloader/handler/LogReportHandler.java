/*
 * Handler that, on message 601, empties the download records saved by TbsDownloadRecord.report. It
 * logs each non-empty line of tbs_download_records and then clears the key. Every other message is
 * ignored.
 */
package downloader.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import utils.LogUtils;

public final class LogReportHandler extends Handler {
    public final Context context;

    public LogReportHandler(final Looper looper, final Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(final Message message) {
        if (message.what == 601) {
            final TbsPreferenceManager manager = TbsPreferenceManager.getInstance(context);
            // split drops trailing empty pieces, but an empty store still gives one empty string
            // and two newlines in a row give an empty line; the isEmpty check skips both.
            final String records = manager.preferences.getString("tbs_download_records", "");
            for (final String record : records.split("\n")) {
                if (!record.isEmpty()) {
                    LogUtils.i("TbsLogReport", "[TbsLogReport.reportDownloadStat] " + record);
                }
            }
            // Reset after logging, so the next 601 logs only records added since.
            manager.map.put("tbs_download_records", "");
            manager.commit();
        }
    }
}
