/*
 * Dialog button handler that cancels the dialog and opens this app's notification settings page,
 * choosing the form of the intent according to the Android version. The package name always comes
 * from the activity.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.xz.tk118.NoWhiteActivity;

public class NotificationSettingsClickListener implements DialogInterface.OnClickListener {
    public final NoWhiteActivity activity;

    public NotificationSettingsClickListener(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        Intent intent = new Intent();
        int sdkInt = Build.VERSION.SDK_INT;
        // Android 8.0 and later use the public extra key android.provider.extra.APP_PACKAGE for
        // the package name.
        if (sdkInt >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", this.activity.getPackageName());
            intent.putExtra("app_uid", this.activity.getApplicationInfo().uid);
        } else {
            // Below 5.0 no notification settings action is used, and the app details page is
            // opened instead.
            Uri uri = null;
            // KitKat (API 19) builds the package Uri by parsing "package:<name>"; lower versions
            // build the same Uri with Uri.fromParts and also add FLAG_ACTIVITY_NEW_TASK.
            if (sdkInt == Build.VERSION_CODES.KITKAT) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                uri = Uri.parse("package:" + this.activity.getPackageName());
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                String packageName = this.activity.getPackageName();
                uri = Uri.fromParts("package", packageName, null);
            }
            intent.setData(uri);
        }
        this.activity.startActivity(intent);
    }
}
