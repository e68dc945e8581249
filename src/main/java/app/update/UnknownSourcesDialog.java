/*
 * Handles the result of the install-permission check for updates. When permission is granted, it
 * starts the APK download from the activity's downloadUrl, or shows a toast if that URL is empty.
 * When it is denied, it shows an alert whose settings button asks UpdateManager for the permission
 * again. A grant on that second request starts the download; another denial shows a toast.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.xz.tk118.NoWhiteActivity;

import app.update.core.UpdateManager;

public class UnknownSourcesDialog implements UpdateManager.InstallPermissionCallback {
    public final ActivityBinder owner;

    public UnknownSourcesDialog(ActivityBinder binder) {
        this.owner = binder;
    }

    @Override 
    public void onGranted() {
        NoWhiteActivity activity = owner.activity;
        if (!activity.downloadUrl.isEmpty()) {
            NoWhiteActivity.downloadApk(owner.activity, owner.activity.downloadUrl);
        } else {
            Toast.makeText(owner.activity, "下载链接为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override 
    public void onDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle("温馨提示");
        builder.setMessage("必须授权才能安装APK，请设置允许安装");
        // A null listener means the cancel button only closes the alert.
        builder.setNegativeButton("取消", null);
        DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The retry uses a new anonymous callback, so a second denial shows a toast rather
                // than this alert again.
                UpdateManager.requestInstallPermission(owner.activity, new UpdateManager.InstallPermissionCallback() {
                    @Override
                    public void onGranted() {
                        NoWhiteActivity.downloadApk(owner.activity, owner.activity.downloadUrl);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(owner.activity, "不允许安装咋搞？强制更新就退出应用程序吧！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        builder.setPositiveButton("设置", settingsListener);
        builder.create().show();
    }
}
