/*
 * Drives the update flow of NoWhiteActivity. Once the splash ends, an update dialog shows if the
 * latest version is newer than the app's own. Its update button either explains and opens the
 * unknown-sources settings screen, or starts a download registered in DownloadManager under
 * UpdateManager's class, which ends in an install intent. The helpers keep one order: launch, wait
 * for skipCounter, click the countdown view to end the splash, then tap the dialog button and
 * drain the main looper before asserting.
 */
package com.xz.tk118;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.update.core.UpdateManager;
import net.zendezo.DownloadManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

    /**
     * Sets what the shadow package manager answers for canRequestPackageInstalls. The tests use
     * this answer to steer the update button towards the settings round trip or straight to the
     * download.
     */
    private static void allowInstalls(boolean allowed) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    /**
     * Waits until skipCounter is non-null before clicking the countdown view. The click then ends
     * the splash, and the callers expect the update dialog to be up afterwards.
     */
    private NoWhiteActivity splashEnded() throws Exception {
        NoWhiteActivity activity = launch();
        waitFor(() -> activity.skipCounter != null);
        activity.countdownView.performClick();
        return activity;
    }

    /**
     * Idling the main looper after the click lets the work the click posts run before the caller
     * asserts, such as the explanation dialog, a toast or the download start.
     */
    private void tapUpdate(NoWhiteActivity activity) {
        activity.updateDialog.dialog.findViewById(R.id.btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsTheNotesAsHtmlThreeFifthsOfTheScreenHigh() throws Exception {
        NoWhiteActivity activity = splashEnded();
        assertTrue(activity.updateDialog.dialog.isShowing());
        // getText gives the rendered text, with the version on the first line and each note on its
        // own line.
        assertEquals("1.0.1\n修复已知问题\n新增图片保存", activity.updateDialog.contentView.getText().toString());
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The dialog height is the display height times three, divided by five in integer
        // arithmetic. For example, a 1000-pixel display gives 600 and a 1001-pixel one also gives
        // 600.
        assertEquals(screen * 3 / 5, activity.updateDialog.dialog.getWindow().getAttributes().height);
    }

    @Test
    public void versionComparisonAgainstTheManifestVersion() throws Exception {
        NoWhiteActivity activity = launch();
        waitFor(() -> activity.skipCounter != null);
        String[] latest = {"1.0.0.1", "1.0", "1.0.0", "0.9.9", "1.1"};
        boolean[] shown = {true, false, false, false, true};
        for (int i = 0; i < latest.length; i++) {
            // Dismissing first makes isShowing reflect only the check made in this iteration.
            activity.updateDialog.dialog.dismiss();
            activity.latestVersion = latest[i];
            // checkVersionUpdate is static and takes the activity whose latestVersion was just
            // set.
            NoWhiteActivity.checkVersionUpdate(activity);
            assertEquals(latest[i], shown[i], activity.updateDialog.dialog.isShowing());
        }
    }

    @Test
    public void withoutInstallPermissionTheSettingsRoundTripDecides() throws Exception {
        allowInstalls(false);
        NoWhiteActivity activity = splashEnded();
        tapUpdate(activity);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(explain).getTitle().toString());
        // Confirming the explanation starts the settings screen for a result, scoped to this app
        // by the package: data URI.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent settings = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.xz.tk118", settings.getDataString());

        // The outcome is read when the result comes back. With installs allowed and RESULT_OK, the
        // download goes out and is seen as a request for /app.apk.
        allowInstalls(true);
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        takeRequest("/app.apk");

        // Second round: with installs still refused and RESULT_CANCELED, only a toast appears and
        // no download is expected.
        allowInstalls(false);
        tapUpdate(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不允许安装"));

        allowInstalls(true);
        // An empty download URL is refused with a toast even though installs are allowed.
        activity.downloadUrl = "";
        tapUpdate(activity);
        assertEquals("下载链接为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateButtonWithInstallsAllowedDownloadsReplacingTheOldApkWithProgressAndInstalls() throws Exception {
        allowInstalls(true);
        NoWhiteActivity activity = splashEnded();
        // A longer older file is written first, so the byte comparison below proves the download
        // replaces the file rather than overwriting only its start.
        File old = new File(activity.getExternalCacheDir(), "update.apk");
        Files.write(old.toPath(), "an older download that is longer than the new one".getBytes());
        tapUpdate(activity);
        // The task is keyed by UpdateManager.class, the same key DownloadManager.cancel takes in
        // the cancelling test.
        assertTrue(DownloadManager.tasks.containsKey(UpdateManager.class));

        // The download completes asynchronously, so the install intent is polled for rather than
        // read at once.
        Intent install = waitForStarted(Intent.ACTION_VIEW);
        byte[] apk = Files.readAllBytes(new File("stubs/sample/app.apk").toPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateManager.instance.downloadPath).toPath()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is exposed through the app's file provider under the apk_external path name. The
        // read-grant flag lets the receiving installer open that content URI.
        assertEquals("content://com.xz.tk118.fileprovider/apk_external/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // While downloading, the dialog hides its message and shows the progress bar, counting in
        // bytes. A finished download therefore has max and progress both equal to the APK length.
        assertEquals(View.GONE, activity.updateDialog.messageView.getVisibility());
        assertEquals(View.VISIBLE, activity.updateDialog.progressBar.getVisibility());
        assertEquals(apk.length, activity.updateDialog.progressBar.getMax());
        assertEquals(apk.length, activity.updateDialog.progressBar.getProgress());
    }

    @Test
    public void cancellingReportsACancelAndAnHttpErrorOrAFailedDownloadReachesTheUser() throws Exception {
        // Headers for /slow.apk are held back for three seconds so the download is still running
        // when it is cancelled. Every other path falls through to the folder's files.
        use(new StubServer(new File("stubs/sample")) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/slow.apk")
                        ? new MockResponse().setBody("apk").setHeadersDelay(3, TimeUnit.SECONDS)
                        : super.dispatch(request);
            }
        });
        NoWhiteActivity activity = splashEnded();
        NoWhiteActivity.downloadApk(activity, server.base() + "/slow.apk");
        // Cancelling only after the request for /slow.apk has been seen makes the cancel hit a
        // download in flight.
        takeRequest("/slow.apk");
        DownloadManager.cancel(UpdateManager.class);
        waitFor(() -> "下载已取消".equals(ShadowToast.getTextOfLatestToast()));

        NoWhiteActivity.downloadApk(activity, server.base() + "/missing.apk");
        // For an HTTP error, the toast carries the status code and reason phrase the server sent.
        waitFor(() -> "下载失败：404:Not Found".equals(ShadowToast.getTextOfLatestToast()));

        // Port 1 on loopback normally refuses connections. Only the failure prefix is checked
        // because the exception text after it varies.
        NoWhiteActivity.downloadApk(activity, "http://127.0.0.1:1/app.apk");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败："));
    }

    /**
     * Peeks the application's started-activity queue and consumes entries one by one until one
     * carries the given action. Intents with other actions are dropped along the way.
     */
    private static Intent waitForStarted(String action) throws Exception {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next == null) return false;
            found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return action.equals(found[0].getAction());
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
