/*
 * Dialog button handler that only cancels the dialog it belongs to; the activity passed to the
 * constructor is not stored.
 */
package app.update;

import android.content.DialogInterface;

import com.xz.tk118.NoWhiteActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(NoWhiteActivity noWhiteActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
