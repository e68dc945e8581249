package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xz.tk118.NoWhiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: launches NoWhiteActivity under Robolectric, its host here, as the launcher intent
 * would, against the stand-in servers serving the folder named by -Dapp.folder. It runs the
 * clock through the splash countdown, prints what the screen shows and writes a PNG of it.
 * Not a test: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int toastsPrinted;

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("app.folder", "stubs/sample"));
        StubServer server = new StubServer(folder);
        server.redirectApiClient();
        System.out.println("[start] stand-in servers at " + server.base() + " serving " + folder.getAbsolutePath());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.xz.tk118", NoWhiteActivity.class.getName());
            NoWhiteActivity activity = Robolectric.buildActivity(NoWhiteActivity.class, launcher).setup().get();
            System.out.println("[start] launched " + activity.getComponentName().flattenToShortString());
            for (int i = 0; i < 100 && activity.skipCounter == null; i++) {
                step(Duration.ZERO);
            }
            for (int second = 0; second < 6; second++) {
                step(Duration.ofSeconds(1));
                if (activity.splashLayout.getVisibility() == View.VISIBLE) {
                    System.out.println("[skip] " + activity.countdownView.getText());
                }
            }
            for (int i = 0; i < 25; i++) {
                step(Duration.ZERO);
            }
            printScreen(activity);
            writePng(activity, new File("target/screen.png"));
        } finally {
            server.close();
        }
    }

    private void step(Duration clock) throws InterruptedException {
        Thread.sleep(40);
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text");
            System.out.println("[toast] " + text);
        }
    }

    private static void printScreen(NoWhiteActivity activity) {
        System.out.println("[page] " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("[views] " + (activity.splashLayout.getVisibility() == View.VISIBLE ? "splash" : "web view"));
        printTexts(activity.getWindow().getDecorView(), "[view]");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[dialog] " + dialog.getClass().getSimpleName());
                printTexts(dialog.getWindow().getDecorView(), "[dialog text]");
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
             intent = shadowOf(app).getNextStartedActivity()) {
            System.out.println("[intent] " + intent);
        }
    }

    private static void printTexts(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(label + " " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    private static void writePng(NoWhiteActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.save();
                canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] " + file.getAbsolutePath());
    }
}
