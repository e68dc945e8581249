package com.xz.tk118;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Starts the stand-in servers from stubs/sample and launches the app as its launcher would.
 */
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("stubs/sample"));
        server.redirectApiClient();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    protected NoWhiteActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.xz.tk118", NoWhiteActivity.class.getName());
        return Robolectric.buildActivity(NoWhiteActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as worker threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }
}
