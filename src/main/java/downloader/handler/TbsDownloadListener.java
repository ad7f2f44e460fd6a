/*
 * Callback with a single event and no arguments, so a listener learns only that something
 * happened, not what.
 */
package downloader.handler;

public interface TbsDownloadListener {
    void onEvent();
}
