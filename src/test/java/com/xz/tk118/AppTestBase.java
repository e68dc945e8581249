package com.xz.tk118;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.update.core.UpdateManager;
import okhttp3.mockwebserver.RecordedRequest;
import stub.StubServer;

/**
 * Starts the stand-in servers from stubs/sample and launches the app as its launcher would.
 */
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Process-wide state that outlives one test in Robolectric's shared sandbox.
        UpdateManager.instance = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each test starts from the sample answers; use() swaps them for one test.
        server = new StubServer(new File("stubs/sample"));
        server.redirectApiClient();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Serves the given stand-in instead, for a test of another answer. */
    protected void use(StubServer stub) throws Exception {
        // The old server is closed before the new one takes the API client over.
        server.close();
        server = stub;
        server.redirectApiClient();
    }

    /** A folder holding the given files, each from stubs/sample or from the given text. */
    protected File folder(String... nameAndText) throws Exception {
        File dir = Files.createTempDirectory("stub").toFile();
        // Arguments come in pairs of name then text, and only those texts are written. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.write(new File(dir, nameAndText[i]).toPath(), nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    protected NoWhiteActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.xz.tk118", NoWhiteActivity.class.getName());
        // setup() runs create, start and resume, as a launch from the launcher does.
        return Robolectric.buildActivity(NoWhiteActivity.class, intent).setup().get();
    }

    /** The next request for this path that reached the stand-in; the others are passed over. */
    protected RecordedRequest takeRequest(String path) throws InterruptedException {
        while (true) {
            // Each wait lasts up to 5 s. A null means nothing arrived and fails with the path.
            RecordedRequest request = server.server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no request for " + path, request);
            // Requests passed over are consumed, and later takes never see them.
            if (request.getPath().equals(path)) return request;
        }
    }

    /** The next activity the app started with this action; the others are passed over. */
    protected static Intent startedIntent(String action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the started activities; the ones skipped are gone for later calls.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no activity started with " + action);
    }

    /** Runs the main looper until the condition holds, as worker threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 s in all. The condition is checked after each idle, about 20 ms apart.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }
}
