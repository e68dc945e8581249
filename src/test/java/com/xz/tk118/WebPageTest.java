/*
 * Exercises the web side of NoWhiteActivity: load progress, back navigation through history, link
 * routing by scheme, SSL error handling, both file-chooser callbacks, the download listener, the
 * JavaScript object named Android that saves pictures, and the layout listener that resizes
 * content for the keyboard. The tests fetch each callback from the Robolectric web view shadow and
 * call it directly, idling the main looper where a click posts work. Picture saving finishes off
 * the main thread, so those tests poll for the toast it ends with.
 */
package com.xz.tk118;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.main.core.AppWebChromeClient;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Granting the storage permission up front makes the bridge save at once instead of requesting
     * the permission.
     */
    private static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The object registered with addJavascriptInterface under the name Android, cast to the
     * activity's nested bridge type.
     */
    private static NoWhiteActivity.ImageDownloadBridge bridge(NoWhiteActivity activity) {
        return (NoWhiteActivity.ImageDownloadBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @Test
    public void progressBarFollowsTheLoadAndBackStepsThroughHistory() {
        NoWhiteActivity activity = launch();
        ShadowWebView web = shadowOf(activity.webView);
        // A progress report of 40 shows the bar at 40, and onPageFinished hides it again.
        web.getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The web view's key listener is private to View, so it is read by reflection from
        // mListenerInfo.mOnKeyListener.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity.webView, "mListenerInfo"), "mOnKeyListener");
        web.setCanGoBack(true);
        // Back is consumed and triggers goBack only while history exists. With none, onKey returns
        // false, goBack is not called, and the event is left to the activity.
        assertTrue(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        assertFalse(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void linksLoadInsidePaymentsGoOutsideAndOtherSchemesAreDropped() {
        NoWhiteActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Clearing earlier starts ensures that startedIntent sees only the intents these links
        // produce.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An https link is loaded into the same web view, and the override returns true because
        // the client loaded it itself.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://shop.example/a"));
        assertEquals("https://shop.example/a", shadowOf(activity.webView).getLastLoadedUrl());

        // A payment scheme leaves the app as an ACTION_VIEW intent carrying the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", startedIntent(Intent.ACTION_VIEW).getDataString());

        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device without the payment app. The client instead shows a dialog whose button opens a
        // download page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "alipays://platformapi/startApp"));
        // Checking is turned off again so the browser intent started by the dialog button is
        // recorded rather than rejected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        AlertDialog noAlipay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(noAlipay).getMessage().toString());
        noAlipay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://d.alipay.com", startedIntent(Intent.ACTION_VIEW).getDataString());

        // Any other scheme, such as tel:, is claimed but neither started nor loaded, so the web
        // view stays on the last https URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("https://shop.example/a", shadowOf(activity.webView).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // The handler records cancel. The client must cancel on an SSL error, and here it gets a
        // null error object without failing.
        client.onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void fileChooserAnswersThePageWithThePickedFileOrNothing() {
        NoWhiteActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        Uri picked = Uri.parse("content://docs/photo.jpg");
        Uri[][] answers = new Uri[2][];
        // The array-based chooser starts ACTION_CHOOSER with request code 2. A RESULT_OK with data
        // answers the page with a one-element array holding the picked URI.
        chrome.onShowFileChooser(activity.webView, value -> answers[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers[0]);

        chrome.onShowFileChooser(activity.webView, value -> answers[1] = value, null);
        // A cancel still answers the page, with an empty array rather than null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers[1].length);

        Uri[] single = {picked};
        ((AppWebChromeClient) chrome).openFileChooser((ValueCallback<Uri>) value -> single[0] = value, "image/*", "");
        ShadowActivity.IntentForResult old = shadow.getNextStartedActivityForResult();
        assertEquals(1, old.requestCode);
        shadow.receiveResult(old.intent, Activity.RESULT_CANCELED, null);
        assertNull(single[0]);
    }

    @Test
    public void downloadLinksOpenOutsideTheApp() {
        NoWhiteActivity activity = launch();
        // A download from the page is handed outside as ACTION_VIEW with the same URL.
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart("https://files.example/a.zip", "agent", "", "application/zip", 10);
        assertEquals("https://files.example/a.zip", startedIntent(Intent.ACTION_VIEW).getDataString());
    }

    /**
     * Native graphics lets the PNG really be decoded and re-encoded. The row is stored as
     * image/jpeg under DCIM/49tk, and the saved stream starts with FF D8, the JPEG start-of-image
     * marker.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsSavedAsJpegInTheMediaStoreOnAndroid10AndUpAndAnUndecodableOneIsReported() throws Exception {
        allowStorage();
        NoWhiteActivity activity = launch();
        ContentResolver resolver = activity.getContentResolver();
        ShadowContentResolver shadowResolver = shadowOf(resolver);
        bridge(activity).downloadImage(server.base() + "/picture.png");
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first insert is the picture row. Its display name keeps the .png name even though
        // the stored MIME type is JPEG.
        ShadowContentResolver.InsertStatement insert = shadowResolver.getInsertStatements().get(0);
        assertEquals("picture.png", insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("DCIM/49tk", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The row is found by a TITLE equal to the file name, and its id builds the URI whose
        // content is read back.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.TITLE + "=?", new String[]{"picture.png"}, null);
        assertTrue(cursor.moveToFirst());
        Uri savedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        try (InputStream saved = resolver.openInputStream(savedUri)) {
            assertEquals(0xFF, saved.read());
            assertEquals(0xD8, saved.read());
        }

        // images.json cannot be decoded as an image. Crashes on worker threads are collected by
        // swapping the default handler. The test waits for the second toast plus 200 ms so a late
        // exception still lands in the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            bridge(activity).downloadImage(server.base() + "/images.json");
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            Thread.sleep(200);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // The previous handler is restored even on failure, since the default handler is
            // process-wide.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void savingReportsHttpAndNetworkErrorsAndAsksForStorageFirst() throws Exception {
        NoWhiteActivity activity = launch();
        // Without the storage permission, the bridge only requests WRITE_EXTERNAL_STORAGE and does
        // not download.
        bridge(activity).downloadImage(server.base() + "/picture.png");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        allowStorage();
        bridge(activity).downloadImage(server.base() + "/missing.png");
        // HTTP errors show the code and reason joined by a full-width colon. A refused connection
        // shows a fixed network message instead.
        waitFor(() -> "404：Not Found".equals(ShadowToast.getTextOfLatestToast()));
        bridge(activity).downloadImage("http://127.0.0.1:1/picture.png");
        waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void belowAndroid10ThePictureIsWrittenToExternalStorageWithProgress() throws Exception {
        allowStorage();
        NoWhiteActivity activity = launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28, below Android 10, to take the external-storage branch. It is
        // restored in finally because it is a static field later tests read.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            bridge(activity).downloadImage(server.base() + "/picture.png");
            waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
            // On this branch the bytes are written unchanged, so the file equals the source PNG,
            // unlike the media-store branch that stores a JPEG.
            File file = new File(Environment.getExternalStorageDirectory(), "49tk/picture.png");
            assertArrayEquals(Files.readAllBytes(new File("stubs/sample/picture.png").toPath()), Files.readAllBytes(file.toPath()));
            // The progress dialog ends at 100 and is dismissed, and the first broadcast sent
            // carries the saved file's URI.
            assertEquals(100, activity.downloadProgressDialog.getProgress());
            assertFalse(activity.downloadProgressDialog.isShowing());
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals(Uri.fromFile(file), scan.getData());

            bridge(activity).downloadImage(server.base() + "/missing.png");
            waitFor(() -> "404：Not Found".equals(ShadowToast.getTextOfLatestToast()));
            // The error path dismisses the progress dialog as well.
            assertFalse(activity.downloadProgressDialog.isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void contentShrinksWhenTheKeyboardCoversAQuarterAndComesBackAfter() {
        NoWhiteActivity activity = launch();
        // The activity's own root view, the first child of the content frame, whose layout height
        // the keyboard listener rewrites.
        View content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        int before = content.getLayoutParams().height;
        int full = content.getRootView().getHeight();
        // The status bar height is read from the system dimen resource and added back to the
        // visible height.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Robolectric reports the display as the visible frame: a keyboard leaves the top half.
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // With the visible frame at half the screen, the content height must become that half plus
        // the status bar. For example, a full height of 800 with a 24-pixel status bar gives 400 +
        // 24 = 424.
        display.setHeight(full / 2);
        // Dispatching the global layout by hand runs the activity's listener, since nothing else
        // would lay out again here.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2 + statusBar, content.getLayoutParams().height);

        // Once the frame is back to full height, the content returns to the layout height it had
        // before the keyboard appeared.
        display.setHeight(full);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(before, content.getLayoutParams().height);
    }
}
