/*
 * Holds the activity so that it can serve as the update dialog's listener, and exposes that
 * activity through a public field.
 */
package app.update;

import app.update.dialog.UpdateDialog;

import com.xz.tk118.NoWhiteActivity;

public class ActivityBinder implements UpdateDialog.Listener {
    public final NoWhiteActivity activity;

    public ActivityBinder(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }
}
