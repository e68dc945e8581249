package app.update.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.result.ActivityResultListener;
import app.result.ResultFragment;

/**
 * State of the in-app update: where the APK comes from and goes to, and who shows its progress.
 */
public class UpdateManager {
    /**
     * Process-wide state, set by getInstance. Tests reset instance between runs.
     */
    public static Context context;
    public static UpdateManager instance;
    public static ProgressListener listener;
    public static boolean debug = false;

    public String apkUrl;
    public String downloadPath;

    private static final int INSTALL_PERMISSION_REQUEST = 10086;
    private static final String RESULT_FRAGMENT_TAG = "install_permission";

    /**
     * Marker for the download progress listener; users cast it to a concrete class.
     */
    public interface ProgressListener {
    }

    /**
     * Marker type; users cast it to a concrete class.
     */
    public interface Bridge {
    }

    /**
     * Answer of the install permission check.
     */
    public interface InstallPermissionCallback {
        // 允许安装
        void onGranted();

        // 不允许安装
        void onDenied();
    }

    public static UpdateManager getInstance(Context ctx) {
        // The context is replaced on every call, even when the instance already exists.
        context = ctx.getApplicationContext();
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Whether this app may hand an APK to the package installer.
     */
    public static boolean canInstall(Context ctx) {
        // Before O there is no per-app install permission to check, so the answer is always yes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Opens the system's "install unknown apps" settings for this package, and reports onGranted()
     * or onDenied() from the permission when the user comes back.
     */
    public static void requestInstallPermission(final Activity activity, final InstallPermissionCallback callback) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // A headless fragment is found by tag, so repeated requests reuse one instead of stacking
        // them.
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(RESULT_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitAllowingStateLoss();
            // Attaches the fragment now. Starting an activity from an unattached fragment throws.
            fragmentManager.executePendingTransactions();
        }
        // put replaces any earlier listener under this code, so only the latest request is
        // answered.
        fragment.callbacks.put(INSTALL_PERMISSION_REQUEST, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // resultCode is not used; the permission is checked again instead.
                if (canInstall(activity)) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        });
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        fragment.startActivityForResult(intent, INSTALL_PERMISSION_REQUEST);
    }
}
