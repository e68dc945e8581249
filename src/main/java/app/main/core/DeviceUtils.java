package app.main.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

/**
 * Helpers on this device: network state, its id, and old files.
 */
public class DeviceUtils {

    /**
     * Whether a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * This device's id: ANDROID_ID, or a random id kept in preferences where the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated as none.
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = preferences.getString("id", null);
        if (id == null) {
            // A UUID without its four dashes gives 32 hex characters. It is stored so later calls
            // return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Deletes the file if it is there.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            // The result of delete() is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }
}
