/*
 * Uses a back-key press to step the activity's WebView back through its history. When there is no
 * history it returns false, so the default back handling runs.
 */
package app.update;

import android.view.KeyEvent;
import android.view.View;

import com.xz.tk118.NoWhiteActivity;

public class BackKeyListener implements View.OnKeyListener {
	public final NoWhiteActivity activity;

	public BackKeyListener(NoWhiteActivity noWhiteActivity) {
		this.activity = noWhiteActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is consumed; the matching ACTION_UP falls through and returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK && activity.webView.canGoBack()) {
				// 保证返回的时候不会退出应用
				activity.webView.goBack();
				return true;
			}
		}
		return false;
	}
}
