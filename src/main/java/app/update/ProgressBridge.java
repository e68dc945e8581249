package app.update;

public class ProgressBridge implements j.c.a.b.d {
    public final DownloadProgressListener progressListener;

    public ProgressBridge(DownloadProgressListener listener) {
        this.progressListener = listener;
    }
}
