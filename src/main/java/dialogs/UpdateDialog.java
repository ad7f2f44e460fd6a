/*
 * Serves as both the click listener and the DownloadManager listener, using the button's tag as
 * its state. start sets 2 so clicks do nothing, done stores the APK and sets 1, and error resets
 * to 0 so the next click retries. A forced dialog cannot be dismissed with back or an outside
 * touch. Installing opens the APK through a FileProvider content URI, with read access granted to
 * the installer.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.azhon.appupdate.view.RingProgressBar;
import com.prinorel.official.new88.R;

import common.Constants;

import java.io.File;

import update.DownloadManager;

/** Update dialog: button tag 0 downloads, 2 while downloading, 1 installs the downloaded APK. */
public class UpdateDialog extends Dialog implements View.OnClickListener, DownloadManager.Listener {
    /**
     * Set by the caller, not by the constructor; install uses it and throws if it is still null.
     */
    public Context context;
    public boolean forced;
    public RingProgressBar progressBar;
    public Button updateButton;
    public File apk;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Read at show time, so forced must be set before show is called.
        setCancelable(!forced);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // The tag must already be an Integer before the first click, or unboxing throws.
        int tag = (Integer) updateButton.getTag();
        if (tag == 0) {
            DownloadManager.instance.download();
        } else if (tag == 1) {
            install();
        }
    }

    @Override
    public void start() {
        updateButton.setTag(2);
        updateButton.setText(R.string.update_downloading);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloading(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    @Override
    public void done(File apk) {
        this.apk = apk;
        updateButton.setTag(1);
        updateButton.setText(R.string.update_install);
        if (DownloadManager.instance.config.b) {
            install();
        }
    }

    @Override
    public void error(Exception e) {
        updateButton.setTag(0);
        updateButton.setText(R.string.update_retry);
        progressBar.setVisibility(View.GONE);
    }

    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, Constants.authority, apk),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an Activity, and READ_URI lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
