/*
 * Receives download progress and turns the update dialog into a progress display, hiding the
 * message text and showing the progress bar filled to current out of total.
 */
package app.update;

import android.view.View;

import app.update.core.UpdateManager;

import com.xz.tk118.NoWhiteActivity;

public class DownloadProgressListener implements UpdateManager.ProgressListener {
    public final NoWhiteActivity activity;

    public DownloadProgressListener(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    public void onProgress(final long total, final long current) {
        activity.updateDialog.messageView.setVisibility(View.GONE);
        // Byte counts go straight into the bar, so current/total sets the fill; Math.toIntExact
        // throws ArithmeticException for a value above Integer.MAX_VALUE rather than wrapping.
        activity.updateDialog.progressBar.setMax(Math.toIntExact(total));
        activity.updateDialog.progressBar.setVisibility(View.VISIBLE);
        activity.updateDialog.progressBar.setProgress(Math.toIntExact(current));
    }
}
