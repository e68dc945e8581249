/*
 * Runnable that calls the listener's onStart, for posting the start notice to a Handler; the
 * DownloadManager argument is not kept.
 */
package net.zendezo;

public class CallbackRunnable implements Runnable {

    public final DownloadListener2 listener;
    
    public CallbackRunnable(DownloadManager downloadManager, DownloadListener2 listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.onStart();
    }

}
