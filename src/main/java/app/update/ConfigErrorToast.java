/*
 * Runnable that starts the activity's splash countdown and then shows a short toast saying that
 * config retrieval failed, built from the status it was given.
 */
package app.update;

import android.widget.Toast;

import com.xz.tk118.NoWhiteActivity;

public class ConfigErrorToast implements Runnable {
    public final String status;
    public final InitResultListener owner;

    public ConfigErrorToast(InitResultListener owner, String status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        NoWhiteActivity.startSplashCountdown(owner.activity);
        // A status of "失效" gives the base text alone; any other status is appended to the base
        // text directly, with no separator.
        String message = status.equals("失效")
            ? "配置信息获取失败"
            : "配置信息获取失败" + status;
        Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
    }
}
