/*
 * Fetches an update file over HTTP on a new thread and reports each stage to the elements of
 * config.f through a main-looper Handler. apkUrl, apkName, downloadPath and config must be set
 * before download(). run() posts a start event, then progress after every chunk, then either done
 * with the file or error with the exception.
 */
package update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.transition.j0_2;

import com.bumptech.glide.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads apkUrl into downloadPath/apkName on a background thread; config.f hears of it on the main thread. */
public class DownloadManager implements Runnable {
    public static SoftReference<Context> contextRef;
    public static DownloadManager instance;
    public String apkUrl;
    public String apkName;
    public int smallIcon;
    public boolean forceUpdate;
    public j0_2 config;
    public String downloadPath;
    public Thread thread;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void start();

        void downloading(int max, int progress);

        void done(File apk);

        void error(Exception e);
    }

    public void download() {
        thread = new Thread(this, "AppUpdate");
        thread.start();
    }

    @Override
    public void run() {
        File apk = new File(downloadPath, apkName);
        post(0, 0, 0, null);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                // Any status other than 200 becomes an IOException, so it takes the error path and
                // the partial file is deleted.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // -1 when the server sends no length, so listeners may get max -1.
                int max = conn.getContentLength();
                int progress = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        progress += n;
                        // One main-thread message per chunk of up to 8192 bytes; max and progress
                        // are captured as values, so each message keeps its own numbers.
                        post(1, max, progress, null);
                    }
                }
            } finally {
                conn.disconnect();
            }
            c_2.i("AppUpdate.DownloadManager", "downloaded " + apk);
            post(2, 0, 0, apk);
        } catch (Exception e) {
            c_2.i("AppUpdate.DownloadManager", "download failed: " + e);
            // Removes a partly written file; if the failure came before the file was created, this
            // only returns false.
            apk.delete();
            post(3, 0, 0, e);
        }
    }

    private void post(final int kind, final int max, final int progress, final Object data) {
        handler.post(() -> {
            // config.f is read when the message runs on the main thread, not when it was posted,
            // and each element is cast to Listener. Kind 0 is start, 1 progress, 2 done, any other
            // value error.
            for (Object o : config.f) {
                Listener listener = (Listener) o;
                switch (kind) {
                    case 0: listener.start(); break;
                    case 1: listener.downloading(max, progress); break;
                    case 2: listener.done((File) data); break;
                    default: listener.error((Exception) data);
                }
            }
        });
    }
}
