/*
 * Hosts a full-screen WebView that loads a bundled HTML page and connects it to native features: a
 * startup config request, a first-launch statistics post, a splash skip countdown, an APK update
 * download, a version check that opens an update dialog, and a JavaScript bridge for saving
 * images. onCreate builds the UI, sends the network requests, then configures and loads the
 * WebView. The static helpers take the activity as an argument and read or write its public
 * fields. checkVersionUpdate does nothing until latestVersion holds a value, and it uses
 * updateMessage as the dialog text. File-chooser results come back through onActivityResult into
 * whichever of the two ValueCallback fields is set.
 */
package com.xz.tk118;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.main.core.DeviceUtils;

import app.update.core.UpdateListenerAdapter;
import app.update.core.UpdateManager;
import net.zendezo.CallbackRunnable;
import net.zendezo.DownloadInfo;
import net.zendezo.DownloadListener2;
import net.zendezo.DownloadManager;
import net.zendezo.FileDownloadCallback;
import net.zendezo.ProgressInterceptor;

import app.update.ActivityBinder;
import app.update.ActivityWrapper;
import app.update.AdItem;
import app.update.ApiClient;
import app.main.core.AppWebChromeClient;
import app.update.AppWebViewClient;
import app.update.BackKeyListener;
import app.update.ConfigErrorToast;
import app.update.DismissClickListener;
import app.update.DownloadProgressListener;
import app.update.ImageDownloadCallback;
import app.update.InitResultListener;
import app.update.NetworkErrorHelper;
import app.update.NotificationSettingsClickListener;
import app.update.RetryClickListener;
import app.update.SkipCounter;
import app.main.core.SkipCountdownTimer;
import app.update.StatusBarWorkaround;
import app.update.UpdateCheckCallback;
import app.main.core.StatisticsCallback;
import app.main.core.ui.PreferenceStore;
import app.update.dialog.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

public class NoWhiteActivity extends Activity {
    public WebView webView;
    public RelativeLayout splashLayout;
    public LinearLayout webViewContainer;
    public ZzHorizontalProgressBar progressBar;
    public WebSettings webSettings;
    public String indexUrl = "file:///android_asset/index.html";
    public NetworkErrorHelper serverClient;
    public UpdateDialog updateDialog;
    public int versionCheckState = 0;
    /**
     * Newest published version; while it is the empty string, checkVersionUpdate returns without
     * doing anything.
     */
    public String latestVersion = "";
    /**
     * HTML text for the update dialog, parsed with Html.fromHtml before it is shown.
     */
    public String updateMessage;
    public SkipCounter skipCounter;
    public TextView countdownView;
    public ImageView adImage;
    public List<AdItem> adItems = new ArrayList<>();
    public String apiUrl = "";
    /**
     * Horizontal, non-cancelable dialog created in onCreate; ProgressToastRunnable dismisses it
     * when an image download reports an error.
     */
    public ProgressDialog downloadProgressDialog;
    public String downloadUrl;
    public PreferenceStore preferenceStore;
    // 文件选择回调（Uri）
    public ValueCallback<Uri> fileUploadCallback;
    // 文件选择回调（Uri[]）
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ content is laid out under the status bar, which is then made transparent;
            // setStatusBarColor does not exist below that level.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明
        }
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_no_white);

        new StatusBarWorkaround(this);
        countdownView = findViewById(R.id.textView);
        adImage = findViewById(R.id.iv_ad);
        splashLayout = (RelativeLayout) findViewById(R.id.rv_splash);
        boolean notifyEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!notifyEnabled) {

            AlertDialog dialog = new AlertDialog.Builder(NoWhiteActivity.this)
                    .setTitle("提示") //设置标题
                    .setMessage("请在“通知”中打开通知权限") //设置内容
                    .setNegativeButton("取消", new DismissClickListener(this))
                    .setPositiveButton("去设置", new NotificationSettingsClickListener(this)).create();
            dialog.show();
            // AlertDialog buttons exist only after show(), so the black text colours are applied
            // afterwards; getButton returns null before that.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }
        // An alpha of 100 out of 255 leaves the countdown background about 39% opaque.
        countdownView.getBackground().setAlpha(100);
        serverClient = new NetworkErrorHelper(this);
        preferenceStore = new PreferenceStore(this, "DEVICE_COUNT");
        NetworkErrorHelper configClient = serverClient;
        InitResultListener initListener = new InitResultListener(this);
        // When offline, no config request is sent; the "network unavailable" toast is posted to
        // the UI thread through the listener's activity instead.
        if (!DeviceUtils.isNetworkAvailable(configClient.context)) {
            initListener.activity.runOnUiThread(new ConfigErrorToast(initListener, "网络不可用"));
        } else {
            ApiClient.get("https://cdn.example/js/android/config.js", new UpdateCheckCallback(configClient, initListener));
        }
        Log.d("版本信息1", String.valueOf(preferenceStore.preferences.getBoolean("isFirst", false)));
        // isFirst defaults to false, so only a launch with no stored flag takes this branch; the
        // flag is written before the statistics request, so later launches skip it whatever that
        // request returns.
        if (!preferenceStore.preferences.getBoolean("isFirst", false)) {
            PreferenceStore store = this.preferenceStore;
            store.editor.putBoolean("isFirst", true).apply();
            NetworkErrorHelper statisticsClient = this.serverClient;
            ToastCallback toastCallback = new ToastCallback(this);
            if (!DeviceUtils.isNetworkAvailable(statisticsClient.context)) {
                toastCallback.activity.runOnUiThread(new ToastRunnable(toastCallback, "网络不可用"));
            } else {
                // The device id is the payload of the statistics post, and StatisticsCallback
                // reports back through toastCallback.
                ApiClient.post("https://api.example:8443/api/v1/statistics/index",
                        DeviceUtils.getDeviceId(statisticsClient.context), new StatisticsCallback(statisticsClient, toastCallback));
            }
        }
        updateDialog = new UpdateDialog(this, this);
        downloadProgressDialog = new ProgressDialog(this);//代表进度条的对话框
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式为水平样式
        downloadProgressDialog.setMessage("正在下载图片...");
        // Not cancelable, so only code (ProgressToastRunnable) can close it.
        downloadProgressDialog.setCancelable(false);//设置进度条是否不为取消直接关闭

        webViewContainer = findViewById(R.id.layout_webview);
        progressBar = findViewById(R.id.pb);

        webView = findViewById(R.id.webview);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小

        webSettings.setSupportZoom(false);  //支持缩放，默认为true。是下面那个的前提
        webSettings.setBuiltInZoomControls(false);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件

        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setBlockNetworkImage(true);//阻塞网络图片
        webSettings.setSupportMultipleWindows(false);//是否多窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // 设置缓存模式 LOAD_NO_CACHE
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);  //DOM Storage
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);  //设置Application Caches缓存目录
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB application cache limit.
        webSettings.setAppCacheMaxSize(8388608);
        // Application cache lives in the app's internal files directory, under the 118tk
        // subfolder.
        String appCachePath = this.getFilesDir().getAbsolutePath() + "/118tk";
        webSettings.setAppCachePath(appCachePath);

        webView.requestFocusFromTouch();//支持获取手势焦点  输入框

        // 以下是5.0新加的
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ HTTP content is allowed inside HTTPS pages and the view is
            // hardware-rendered; older versions get high render priority and a software layer
            // instead.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Page navigation goes through AppWebViewClient, and key presses on the WebView go through
        // BackKeyListener.
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        // The device id and platform are passed to the page as query parameters after the hash
        // route.
        webView.loadUrl(indexUrl + "#/index?device=" + DeviceUtils.getDeviceId(this) + "&system=android");
        // Download links are not fetched by the WebView; DownloadLinkListener hands them to
        // another app.
        webView.setDownloadListener(new DownloadLinkListener());
        webView.setWebChromeClient(new AppWebChromeClient(this));
        // Page scripts reach ImageDownloadBridge as the global object "Android", for example
        // Android.downloadImage(url).
        webView.addJavascriptInterface(new ImageDownloadBridge(this), "Android");

        // 检查权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }


    }

    //启动倒计时
    public static void startSplashCountdown(NoWhiteActivity activity) {
        // Creates a SkipCounter that draws on countdownView in white, then starts a
        // SkipCountdownTimer of 4999 ms in 1000 ms steps and keeps the started timer in
        // counter.timer.
        activity.skipCounter = new SkipCounter(activity.countdownView, "#ffffff");
        SkipCounter counter = activity.skipCounter;
        counter.timer = new SkipCountdownTimer(counter, 4999, 1000L, true, true, new ActivityWrapper(activity)).start();
        // Taps on the countdown text are handled by RetryClickListener.
        activity.countdownView.setOnClickListener(new RetryClickListener(activity));
    }

    //下载apk
    public static void downloadApk(NoWhiteActivity activity, String apkUrl) {
        // getInstance(activity) runs first, so UpdateManager.instance and UpdateManager.context
        // are set before they are read below.
        UpdateManager.getInstance(activity).apkUrl = apkUrl;
        UpdateManager.listener = new DownloadProgressListener(activity);
        UpdateManager manager = UpdateManager.instance;
        if (UpdateManager.debug) {
            DownloadManager.enableDebug(UpdateManager.class);
        }
        // A default path is chosen only when none is set: the internal cache when external storage
        // is not mounted and is removable, the external cache otherwise; the file is always named
        // update.apk.
        if (TextUtils.isEmpty(manager.downloadPath)) {
            Context context = UpdateManager.context;
            File cacheDir = !"mounted".equals(Environment.getExternalStorageState())
                    && Environment.isExternalStorageRemovable() ? context.getCacheDir() : context.getExternalCacheDir();
            manager.downloadPath = cacheDir.getPath() + "/update.apk";
        }
        // Any earlier update.apk is deleted before the new download starts.
        DeviceUtils.deleteFile(new File(manager.downloadPath));
        DownloadManager downloadManager = new DownloadManager();
        // Each call makes a new DownloadManager and stores it in the static instance, replacing
        // the previous one.
        DownloadManager.instance = downloadManager;
        DownloadInfo info = downloadManager.info;
        info.filePath = manager.downloadPath;
        info.url = manager.apkUrl;
        info.tag = UpdateManager.class;
        info.listener = new UpdateListenerAdapter(manager);
        String url = info.url;
        Object tag = info.tag;
        // tag was set to UpdateManager.class above, so the url is used as the key only if that
        // assignment changes.
        if (tag == null) {
            tag = url;
        }
        String filePath = info.filePath;
        DownloadListener2 listener = info.listener;
        // Connect, read and write timeouts are each 30 seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // The progress interceptor is added before build(), because an OkHttpClient cannot be
        // changed after it is built.
        clientBuilder.addNetworkInterceptor(new ProgressInterceptor(downloadManager, listener));
        // CallbackRunnable is posted to the main handler before the request is queued.
        DownloadManager.mainHandler.post(new CallbackRunnable(downloadManager, listener));
        OkHttpClient client = clientBuilder.build();
        Call call = client.newCall(requestBuilder.get().build());
        // The call is kept in the static tasks under the tag (UpdateManager.class), so it can be
        // looked up by that key later.
        DownloadManager.tasks.put(tag, call);
        // enqueue runs the request on OkHttp's dispatcher thread; FileDownloadCallback gets the
        // target path to write the APK to.
        call.enqueue(new FileDownloadCallback(downloadManager, listener, filePath));
    }

    //比较版本大小
    public static void checkVersionUpdate(NoWhiteActivity activity) {
        if (!activity.latestVersion.isEmpty()) {
            String currentVersion = null;
            try {
                currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
            // -1 means the installed version is older, 1 newer, 0 equal; it starts at 0 so
            // identical strings skip the parsing.
            int versionComparison = 0;
            if (!currentVersion.equals(activity.latestVersion)) {
                // The dot is escaped because split takes a regex, where a bare "." matches any
                // character.
                String[] version1Array = currentVersion.split("\\.");
                String[] version2Array = activity.latestVersion.split("\\.");
                Log.d("HomePageActivity", "version1Array==" + version1Array.length);
                Log.d("HomePageActivity", "version2Array==" + version2Array.length);
                int minLength = Math.min(version1Array.length, version2Array.length);//取最小长度值
                int diff = 0;
                Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
                int idx = 0;
                // Segments are compared as numbers until the first difference, so "1.10" against
                // "1.9" gives 10 - 9 = 1, meaning the installed version is newer.
                for (idx = 0; idx < minLength; idx++) {
                    diff = Integer.parseInt(version1Array[idx]) - Integer.parseInt(version2Array[idx]);
                    if (diff != 0) {
                        break;
                    }
                }
                if (diff != 0) {
                    versionComparison = diff > 0 ? 1 : -1;
                } else {
                    // Reached only when every shared segment matched, so idx equals minLength; any
                    // nonzero extra segment makes that side newer, e.g. "1.2" vs "1.2.1" gives -1,
                    // while "1.2" vs "1.2.0" stays 0.
                    for (int i = idx; i < version1Array.length; i++) {
                        if (Integer.parseInt(version1Array[i]) > 0) {
                            versionComparison = 1;
                            break;
                        }
                    }
                    for (int i = idx; i < version2Array.length; i++) {
                        if (Integer.parseInt(version2Array[i]) > 0) {
                            versionComparison = -1;
                            break;
                        }
                    }
                }
            }


            // The dialog appears only when the installed version is older than latestVersion.
            if (versionComparison == -1) {
                UpdateDialog dialogHolder = activity.updateDialog;
                Dialog dialog = dialogHolder.dialog;
                if (dialog != null) {
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialogHolder.dialog.getWindow().getAttributes();
                    // The window height is set after show() to 3/5 of the display height, e.g.
                    // 1920 px gives 1152 px.
                    attributes.height = dialogHolder.activity.getWindowManager().getDefaultDisplay().getHeight() * 3 / 5;
                    dialogHolder.dialog.getWindow().setAttributes(attributes);
                }
                String message = activity.updateMessage;
                activity.updateDialog.contentView.setText(Html.fromHtml(message));
                // ActivityBinder becomes the update dialog's listener.
                activity.updateDialog.listener = new ActivityBinder(activity);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 answers the single-Uri chooser callback and code 2 the Uri[] one; nothing is
        // delivered if the matching callback is not set.
        if (requestCode == 1) {
            // 单个 Uri 的文件选择回调
            if (null == fileUploadCallback) return;
            // A cancelled pick or missing intent delivers null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            fileUploadCallback.onReceiveValue(result);
            // The callback is cleared after use so it is not answered twice and a later chooser
            // can set a new one.
            fileUploadCallback = null;
        } else if (requestCode == 2) {
            // Uri 数组的文件选择回调
            if (null == filePathCallback) return;
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                filePathCallback.onReceiveValue(new Uri[]{result});
            } else {
                // A cancelled pick delivers an empty array, so the page sees no file selected.
                filePathCallback.onReceiveValue(new Uri[]{});
            }
            filePathCallback = null;
        }
    }

    /**
     * Object exposed to page scripts; callbacks reach the enclosing activity through getActivity.
     */
    public class ImageDownloadBridge {

        public ImageDownloadBridge(Context context) {
        }

        public NoWhiteActivity getActivity() {
            return NoWhiteActivity.this;
        }

        /**
         * Page scripts call this on the WebView's JavaBridge thread, not the UI thread, which is
         * why every toast below goes through runOnUiThread.
         */
        @JavascriptInterface
        public void downloadImage(final String imageUrl) {
            // Without write permission, only the permission request is made and nothing is
            // downloaded; the page has to call again once access is granted.
            if (ContextCompat.checkSelfPermission(NoWhiteActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(NoWhiteActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 10 以下版本

                    // The file name is the text after the last '/', e.g. ".../img/a.jpg" gives
                    // "a.jpg"; with no '/', lastIndexOf returns -1 and the whole string is kept.
                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    // Below Android 10 images are saved to a 49tk folder at the external storage
                    // root, created if it is missing.
                    String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/49tk";

                    File cacheDir = new File(cachePath);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    Log.d("xiazai", cacheDir.getAbsolutePath());
                    NetworkErrorHelper serverClient = NoWhiteActivity.this.serverClient;
                    String filePath = cachePath + "/" + fileName;
                    ProgressToastCallback callback = new ProgressToastCallback(ImageDownloadBridge.this);
                    if (!DeviceUtils.isNetworkAvailable(serverClient.context)) {
                        callback.bridge.getActivity().runOnUiThread(new ProgressToastRunnable(callback, "当前网络不可用，请检查网络设置"));
                    } else {
                        // The fully qualified name is needed because
                        // net.zendezo.FileDownloadCallback is imported under the same simple name.
                        ApiClient.get(imageUrl, new app.update.FileDownloadCallback(serverClient, callback, imageUrl, filePath));
                    }

                } else {
                    NetworkErrorHelper serverClient = NoWhiteActivity.this.serverClient;
                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    // On Android 10 and above only the file name is passed on, and errors go to
                    // ToastErrorCallback, which shows a toast and leaves the progress dialog
                    // alone.
                    ToastErrorCallback callback = new ToastErrorCallback(ImageDownloadBridge.this);
                    if (!DeviceUtils.isNetworkAvailable(serverClient.context)) {
                        callback.bridge.getActivity().runOnUiThread(new ToastErrorRunnable(callback, "当前网络不可用，请检查网络设置"));
                    } else {
                        ApiClient.get(imageUrl, new ImageDownloadCallback(serverClient, callback, imageUrl, fileName));
                    }

                }

            }
        }

    }

    private class DownloadLinkListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            // An ACTION_VIEW intent for the URL lets another app handle the download.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


}
