package app.update;

import app.update.core.UpdateManager;

public class ProgressBridge implements UpdateManager.d {
    public final DownloadProgressListener progressListener;

    public ProgressBridge(DownloadProgressListener listener) {
        this.progressListener = listener;
    }
}
