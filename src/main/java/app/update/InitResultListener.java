/*
 * Copies the init response (latest version, check state, update message, download URL and API URL)
 * onto the activity's fields. When the API URL starts with "http", it requests the ad image list
 * from that host through ApiClient, with an ItemListCallback that is given the activity's adItems
 * list. If no network is available, an ErrorDisplayer posts its runnable instead of making the
 * request. In every case the splash countdown is then started on the UI thread.
 */
package app.update;

import android.util.Log;

import com.xz.tk118.NoWhiteActivity;

import java.util.List;

import app.main.core.DeviceUtils;

public class InitResultListener implements NetworkErrorHelper.InitCallback {
    public final NoWhiteActivity activity;

    public InitResultListener(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    public void handleInitResponse(String latestVersion, int versionCheckState, String updateMessage, String downloadUrl, String apiUrl) {
        NoWhiteActivity noWhiteActivity = this.activity;
        noWhiteActivity.latestVersion = latestVersion;
        noWhiteActivity.versionCheckState = versionCheckState;
        noWhiteActivity.updateMessage = updateMessage;
        noWhiteActivity.downloadUrl = downloadUrl;
        noWhiteActivity.apiUrl = apiUrl;
        if (!apiUrl.isEmpty() && this.activity.apiUrl.startsWith("http")) {
            NetworkErrorHelper networkErrorHelper = this.activity.serverClient;
            String adDomain = this.activity.apiUrl;
            List<AdItem> list = this.activity.adItems;
            ErrorDisplayer errorDisplayer = new ErrorDisplayer(this.activity);

            if (!DeviceUtils.isNetworkAvailable(networkErrorHelper.context)) {
                errorDisplayer.activity.runOnUiThread(new NoOpRunnable(errorDisplayer));
            } else {
                Log.d("118tuku", adDomain);
                Log.d("广告域名", adDomain + "/api/v1/init/images");
                ApiClient.get(adDomain + "/api/v1/init/images", new ItemListCallback(networkErrorHelper, errorDisplayer, list));
            }
        }
        // This runs whether or not the ad request was made, and it does not wait for that request
        // to finish.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoWhiteActivity.startSplashCountdown(InitResultListener.this.activity);
            }
        });
    }
}
