/*
 * Click handler that stops the splash skip countdown, hides the splash layout, shows the web view
 * container and then runs the version update check.
 */
package app.update;

import android.os.CountDownTimer;
import android.view.View;

import com.xz.tk118.NoWhiteActivity;

public class RetryClickListener implements View.OnClickListener {
    public final NoWhiteActivity activity;

    public RetryClickListener(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    @Override
    public void onClick(View view) {
        SkipCounter skipCounter = this.activity.skipCounter;
        CountDownTimer countDownTimer = skipCounter.timer;
        // The field is cleared after cancel, so a later tap finds null and skips cancelling again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            skipCounter.timer = null;
        }
        this.activity.splashLayout.setVisibility(View.GONE);
        this.activity.webViewContainer.setVisibility(View.VISIBLE);
        NoWhiteActivity.checkVersionUpdate(this.activity);
    }
}
