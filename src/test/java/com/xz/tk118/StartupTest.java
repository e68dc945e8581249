/*
 * Launches NoWhiteActivity through the shared base, then checks that the splash views exist, that
 * the countdown view has a background, and that the web view last loaded the bundled asset page,
 * with the device id and android as the system in its query.
 */
package com.xz.tk118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.main.core.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

    @Test
    public void launcherStartsTheSplashAndLoadsThePage() {
        NoWhiteActivity activity = launch();
        assertNotNull(activity.splashLayout);
        assertNotNull(activity.adImage);
        assertNotNull(activity.countdownView.getBackground());
        assertNotNull(activity.progressBar);
        assertEquals("file:///android_asset/index.html#/index?device=" + DeviceUtils.getDeviceId(activity) + "&system=android",
                shadowOf(activity.webView).getLastLoadedUrl());
    }
}
