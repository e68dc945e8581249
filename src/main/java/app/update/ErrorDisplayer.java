/*
 * Callback that, on any result, posts a NoOpRunnable to the activity's UI thread; the message
 * argument is not read.
 */
package app.update;

import com.xz.tk118.NoWhiteActivity;

public class ErrorDisplayer implements Callback {
    public final NoWhiteActivity activity;

    public ErrorDisplayer(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    public void onResult(String message) {
        this.activity.runOnUiThread(new NoOpRunnable(this));
    }
}
