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

    public void handleInitResponse(String latestVersion, int versionCheckState, String updateMessage, String extraInfo, String pendingUrl) {
        NoWhiteActivity noWhiteActivity = this.activity;
        noWhiteActivity.latestVersion = latestVersion;
        noWhiteActivity.versionCheckState = versionCheckState;
        noWhiteActivity.updateMessage = updateMessage;
        noWhiteActivity.extraInfo = extraInfo;
        noWhiteActivity.pendingUrl = pendingUrl;
        if (!pendingUrl.isEmpty() && this.activity.pendingUrl.startsWith("http")) {
            NetworkErrorHelper networkErrorHelper = this.activity.serverClient;
            String adDomain = this.activity.pendingUrl;
            List<AdItem> list = this.activity.pendingTasks;
            ErrorDisplayer errorDisplayer = new ErrorDisplayer(this.activity);

            if (!DeviceUtils.isNetworkAvailable(networkErrorHelper.context)) {
                errorDisplayer.activity.runOnUiThread(new NoOpRunnable(errorDisplayer));
            } else {
                Log.d("118tuku", adDomain);
                Log.d("广告域名", adDomain + "/api/v1/init/images");
                ApiClient.get(adDomain + "/api/v1/init/images", new ItemListCallback(networkErrorHelper, errorDisplayer, list));
            }
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoWhiteActivity.startSplashCountdown(InitResultListener.this.activity);
            }
        });
    }
}
