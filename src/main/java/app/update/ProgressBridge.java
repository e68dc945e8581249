/*
 * Bridge for the update manager that keeps a reference to a DownloadProgressListener.
 */
package app.update;

import app.update.core.UpdateManager;

public class ProgressBridge implements UpdateManager.Bridge {
    public final DownloadProgressListener progressListener;

    public ProgressBridge(DownloadProgressListener listener) {
        this.progressListener = listener;
    }
}
