/*
 * Keeps a reference to the activity so that it can serve as the skip counter's listener.
 */
package app.update;

import com.xz.tk118.NoWhiteActivity;

public class ActivityWrapper implements SkipCounter.Listener {
    public final NoWhiteActivity activity;

    public ActivityWrapper(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }
}
