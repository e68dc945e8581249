/*
 * Builds the update dialog from dialog_update and keeps its text, message and progress views for
 * callers to fill. The update button checks whether installs are allowed and calls onGranted or
 * onDenied on an UnknownSourcesDialog. The dialog is only built here; showing it is left to
 * callers.
 */
package app.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xz.tk118.R;

import app.update.ActivityBinder;
import app.update.UnknownSourcesDialog;
import app.update.core.UpdateManager;

/**
 * The update dialog: release notes, the update button, and the download's progress bar.
 */
public class UpdateDialog {
    public final Dialog dialog;
    public final Activity activity;
    public final TextView contentView;
    public final View messageView;
    public final ProgressBar progressBar;
    /**
     * Must hold an ActivityBinder before the button is tapped: the click handler casts it and
     * reads its activity, so null or any other type fails there.
     */
    public Listener listener;

    /**
     * Marker for whoever the update button acts for; users cast it to a concrete class.
     */
    public interface Listener {
    }

    public UpdateDialog(Context context, Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        contentView = view.findViewById(R.id.tv_update_content);
        messageView = view.findViewById(R.id.ll_update_message);
        progressBar = view.findViewById(R.id.pb_update);
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binder's activity, not the dialog's context, is used for the permission
                // check.
                ActivityBinder binder = (ActivityBinder) listener;
                UnknownSourcesDialog permission = new UnknownSourcesDialog(binder);
                // canInstall is true below Android O, so older devices always go down the
                // onGranted branch.
                if (UpdateManager.canInstall(binder.activity)) {
                    permission.onGranted();
                } else {
                    permission.onDenied();
                }
            }
        });
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }
}
