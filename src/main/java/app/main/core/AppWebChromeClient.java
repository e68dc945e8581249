package app.main.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xz.tk118.NoWhiteActivity;

/**
 * Page load progress on the top bar, and the file picker for {@code <input type=file>}; the picked
 * file comes back through NoWhiteActivity.onActivityResult.
 */
public class AppWebChromeClient extends WebChromeClient {
    public final NoWhiteActivity activity;

    public AppWebChromeClient(NoWhiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is only ever made visible here; at 100 just the value is set, so this method
        // never hides it.
        if (newProgress < 100) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Kept on the activity so its onActivityResult can answer the page. Request code 2 tells
        // this path apart from the single-Uri path's 1.
        activity.filePathCallback = filePathCallback;
        activity.startActivityForResult(pickerIntent(), 2);
        // Returning true takes charge of the callback. It must then be invoked, with null if the
        // user cancels, or the page gets no answer.
        return true;
    }

    // The callback of older WebViews, which hand a single Uri back.
    public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
        activity.fileUploadCallback = uploadCallback;
        activity.startActivityForResult(pickerIntent(), 1);
    }

    private static Intent pickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type that opens as a stream. The page's accept types in fileChooserParams are not
        // applied.
        intent.setType("*/*");
        return Intent.createChooser(intent, "选择文件");
    }
}
