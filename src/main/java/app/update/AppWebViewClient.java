/*
 * Steers a NoWhiteActivity's WebView: payment schemes go to external apps, http(s) links load in
 * the same view, and the activity's progress bar is hidden when a page finishes. Every URL
 * override returns true, so the WebView never navigates on its own.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xz.tk118.NoWhiteActivity;

public class AppWebViewClient extends WebViewClient {

	public final NoWhiteActivity activity;

	public AppWebViewClient(NoWhiteActivity noWhiteActivity) {
		this.activity = noWhiteActivity;
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling stops the load on any certificate error instead of proceeding.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("weixin://wap/pay?")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return true;
		} else if (url.startsWith("alipays:")
			|| url.startsWith("alipay")) {
			try {
				// startActivity throws when no installed app handles the scheme, which leads to
				// the install prompt below.
				activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
			} catch (Exception e) {
				new AlertDialog.Builder(activity)
					.setMessage("未检测到支付宝客户端，请安装后重试。")
					.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri alipayUrl = Uri.parse("https://d.alipay.com");
							activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
						}
					}).setNegativeButton("取消", null).show();
			}
			return true;
		} else if (url.startsWith("http") || url.startsWith("https")) {
			view.loadUrl(url);
			return true;
		}
		// Any other scheme is dropped: returning true stops the WebView loading it, and nothing
		// else opens it.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The visibility check lets repeated finish callbacks pass without changing anything.
		if (activity.progressBar.getVisibility() == View.VISIBLE)
			activity.progressBar.setVisibility(View.GONE);
	}
}
