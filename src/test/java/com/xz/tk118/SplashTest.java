/*
 * Robolectric tests of the splash as NoWhiteActivity starts. They cover the notification prompt,
 * loading the config into activity fields, config errors, the skip countdown, the ad image and the
 * first-launch statistics post. The server from AppTestBase supplies the answers, and use() swaps
 * in other folders or dispatchers per case. Background work is awaited with waitFor, or with
 * sleeps followed by idling the main looper.
 */
package com.xz.tk118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.main.core.DeviceUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

    /**
     * A config with is_update 0 and an empty downUrl. Tests that vary only the ad or statistics
     * answer use it so no update path starts.
     */
    private static final String FULL_CONFIG = "var c = {\"is_update\":0,\"version\":\"1.0.0\",\"downUrl\":\"\","
            + "\"apiUrl\":\"{{base}}\",\"describe\":\"x\"};";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationPromptCancelsOrOpensTheAppsNotificationSettings() {
        // With notifications turned off, launching is expected to raise the "提示" prompt.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(prompt).getTitle().toString());
        // The negative button only dismisses the prompt; no settings screen is expected.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        // The prompt is shown again because the negative click dismissed it, so the same dialog
        // can test the positive button.
        prompt.show();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to open this app's own notification settings, with the
        // package passed in the extra.
        Intent settings = startedIntent("android.settings.APP_NOTIFICATION_SETTINGS");
        assertEquals("com.xz.tk118", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void configIsKeptOnTheActivityAndStartsTheCountdown() throws Exception {
        NoWhiteActivity activity = launch();
        // The config arrives on a worker thread, and skipCounter is set once it has been handled,
        // so waiting for it orders the checks below.
        waitFor(() -> activity.skipCounter != null);
        assertEquals("1.0.1", activity.latestVersion);
        // With the sample config, which offers version 1.0.1, the activity is expected to record
        // check state 1 and a download URL on the same server.
        assertEquals(1, activity.versionCheckState);
        assertEquals(server.base() + "/app.apk", activity.downloadUrl);
        assertEquals(server.base(), activity.apiUrl);
        assertTrue(activity.updateMessage.contains("修复已知问题"));
    }

    @Test
    public void withoutNetworkOrWithABadConfigTheErrorShowsAndTheCountdownStillStarts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes DeviceUtils.isNetworkAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NoWhiteActivity offline = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("配置信息获取失败网络不可用"));
        assertNotNull(offline.skipCounter);
        // No request reaches the server, so the network check runs before any fetch.
        assertEquals(0, server.server.getRequestCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // This config lacks downUrl; the toast carries the JSON library's "No value for downUrl"
        // message after the fixed prefix.
        use(new StubServer(folder("config.js", "var c = {\"is_update\":1,\"version\":\"2.0\"};")));
        NoWhiteActivity badConfig = launch();
        waitFor(() -> badConfig.skipCounter != null);
        assertEquals("配置信息获取失败No value for downUrl", ShadowToast.getTextOfLatestToast());

        // An HTML error page in place of the config only has to keep the prefix; the rest of the
        // text depends on the parser.
        use(new StubServer(folder("config.js", "<html>502 Bad Gateway</html>")));
        NoWhiteActivity errorPage = launch();
        waitFor(() -> errorPage.skipCounter != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("配置信息获取失败"));

        // With the server closed, the connection failure is expected to give the prefix followed
        // by "网络连接异常".
        server.close();
        NoWhiteActivity unreachable = launch();
        waitFor(() -> unreachable.skipCounter != null);
        assertTrue(ShadowToast.showedToast("配置信息获取失败网络连接异常"));
    }

    @Test
    public void skipCountsDownAndEndsTheSplashOnTapOrAtTheEnd() throws Exception {
        NoWhiteActivity tapped = launch();
        waitFor(() -> tapped.skipCounter != null);
        // Starts at 5 seconds; after one second of looper time the rounded-up count reads 4.
        assertEquals("跳过 5s", tapped.countdownView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 4s", tapped.countdownView.getText().toString());
        tapped.countdownView.performClick();
        assertEquals(View.GONE, tapped.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, tapped.webViewContainer.getVisibility());
        // The sample config offers an update, so closing the splash by tap also shows the update
        // dialog, and the timer is cleared.
        assertTrue(tapped.updateDialog.dialog.isShowing());
        assertNull(tapped.skipCounter.timer);

        // The config never arrives: the countdown runs out and the splash still closes.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NoWhiteActivity offline = launch();
        // Six seconds is past the five-second countdown, so onFinish has closed the splash.
        // Without a config, no update dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, offline.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, offline.webViewContainer.getVisibility());
        assertFalse(offline.updateDialog.dialog.isShowing());
    }

    @Test
    public void splashAdIsLoadedAndATapOpensItsLink() throws Exception {
        NoWhiteActivity activity = launch();
        // Waits until the ad image has a drawable, which means the download and decode have
        // finished.
        waitFor(() -> activity.adImage.getDrawable() != null);
        // lastPath drains the requests, so /ad.png must be the last request the server saw.
        assertEquals("/ad.png", lastPath());
        activity.adImage.performClick();
        Intent link = startedIntent(Intent.ACTION_VIEW);
        assertEquals("https://ads.example/landing", link.getDataString());
    }

    @Test
    public void anotherAdStatusOrAnHttpErrorChangesNothing() throws Exception {
        use(new StubServer(folder("config.js", FULL_CONFIG,
                "images.json", "{\"status\":50000,\"message\":\"关闭\",\"data\":[]}")));
        NoWhiteActivity refused = launch();
        takeRequest("/api/v1/init/images");
        // Nothing should change, so there is no condition to wait on; the pause gives the worker
        // time to handle the answer before the looper is idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(refused.adImage.getDrawable());
        assertFalse(refused.adImage.hasOnClickListeners());
        assertEquals(0, ShadowToast.shownToastCount());

        // Without images.json this server has no ad answer, and that error is expected to be
        // silent too.
        use(new StubServer(folder("config.js", FULL_CONFIG)));
        NoWhiteActivity missing = launch();
        takeRequest("/api/v1/init/images");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(missing.adImage.getDrawable());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void firstLaunchPostsTheStatisticOnceAndASecondLaunchNothing() throws Exception {
        NoWhiteActivity first = launch();
        RecordedRequest post = takeRequest("/api/v1/statistics/index");
        // The body is form-encoded as device=2 plus the id from DeviceUtils.getDeviceId.
        assertEquals("device=2&device_code=" + DeviceUtils.getDeviceId(first), post.getBody().readUtf8());
        // The isFirst flag in DEVICE_COUNT marks the post as done; the second launch below relies
        // on it.
        assertTrue(first.getSharedPreferences("DEVICE_COUNT", Context.MODE_PRIVATE).getBoolean("isFirst", false));
        waitFor(() -> first.skipCounter != null);

        // Only requests arriving after this count are checked, so the first launch's post is not
        // counted against the second launch.
        int before = server.server.getRequestCount();
        NoWhiteActivity second = launch();
        waitFor(() -> second.skipCounter != null);
        // The pause lets a late statistics post arrive before the requests are counted.
        Thread.sleep(200);
        for (int i = server.server.getRequestCount() - before; i > 0; i--) {
            assertFalse(server.server.takeRequest().getPath().contains("statistics"));
        }
    }

    @Test
    public void aStatisticAnswerOtherThan20000OrAFailedRequestShowsAToast() throws Exception {
        use(statisticsAnswer(new MockResponse().setBody("{\"status\":40003,\"message\":\"设备已登记\"}")));
        launch();
        // A status other than 20000 shows the server's message as a toast.
        waitFor(() -> "设备已登记".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing DEVICE_COUNT makes the next launch count as a first launch again, so it posts
        // once more.
        app().getSharedPreferences("DEVICE_COUNT", Context.MODE_PRIVATE).edit().clear().commit();
        use(statisticsAnswer(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 Busy")));
        launch();
        // An HTTP failure is shown as the code and the reason joined by a colon.
        waitFor(() -> "503:Busy".equals(ShadowToast.getTextOfLatestToast()));

        app().getSharedPreferences("DEVICE_COUNT", Context.MODE_PRIVATE).edit().clear().commit();
        server.close();
        launch();
        waitFor(() -> ShadowToast.showedToast("网络连接异常"));
    }

    /**
     * Answers only statistics paths with the given response and leaves every other path to the
     * full config folder.
     */
    private StubServer statisticsAnswer(MockResponse answer) throws Exception {
        return new StubServer(folder("config.js", FULL_CONFIG)) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("statistics") ? answer : super.dispatch(request);
            }
        };
    }

    private String lastPath() throws Exception {
        String path = null;
        // Takes every request that arrives within 100 ms of the previous one and keeps the last
        // path; null means nothing arrived.
        for (RecordedRequest r; (r = server.server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            path = r.getPath();
        }
        return path;
    }
}
