/*
 * Collects the fields of one download attempt, filled through setters and direct writes. report
 * appends them as one comma-separated line to the tbs_download_records key, which LogReportHandler
 * later logs and clears.
 */
package downloader.handler;

import android.content.Context;

public final class TbsDownloadRecord {
    public final Context context;
    public String url;
    public int httpCode;
    public long contentLength;
    public int result;
    // 0: known response code, 1: success, 2: failure
    public int resultType;
    // 0: fresh, 1: resumed, 2: failed retry limit reached
    public int downloadState;
    public int errorCode;
    public String failDetail;
    /**
     * Bytes per second, as computed by TbsApkDownloader.updateDownloadSpeed.
     */
    public long speed;

    public TbsDownloadRecord(final Context context) {
        this.context = context;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setHttpCode(final int httpCode) {
        this.httpCode = httpCode;
    }

    public void setContentLength(final long contentLength) {
        this.contentLength = contentLength;
    }

    public void setResult(final int result) {
        this.result = result;
    }

    // stores the record for the next report (message 601)
    public void report(final int result) {
        // result is overwritten here, so an earlier setResult never reaches the stored line.
        this.result = result;
        final TbsPreferenceManager manager = TbsPreferenceManager.getInstance(context);
        // Example line:
        // url=U,httpCode=200,contentLength=5000,result=0,resultType=0,state=0,errorCode=0,speed=0,detail=null;
        // unset strings print as null.
        final String line = "url=" + url + ",httpCode=" + httpCode + ",contentLength=" + contentLength + ",result=" + result
                + ",resultType=" + resultType + ",state=" + downloadState + ",errorCode=" + errorCode + ",speed=" + speed
                + ",detail=" + failDetail;
        // Appends to the stored text and ends with a newline, so records pile up until a 601
        // message clears them.
        manager.map.put("tbs_download_records", manager.preferences.getString("tbs_download_records", "") + line + "\n");
        manager.commit();
    }
}
