/*
 * Writes an OkHttp response body to a file path and reports the outcome to a DownloadListener2 on
 * the main thread through DownloadManager.mainHandler. A failed call becomes onCancel or onError
 * depending on whether it was cancelled, and an unsuccessful status becomes onError with
 * code:message. A successful body is copied in 2048-byte chunks, after which onSuccess receives
 * the path.
 */
package net.zendezo;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileDownloadCallback implements Callback {

    public final DownloadListener2 listener;
    public final String path;

    public FileDownloadCallback(DownloadManager downloadManager, DownloadListener2 listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(DownloadManager.getTag(), "onFailure:" + e.toString());
        DownloadManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled())
                   listener.onCancel();
                else
                   listener.onError(e.toString());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            response.close();
            DownloadManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(response.code() + ":" + response.message());
                }
            });
            return;
        }
        byte[] buf = new byte[2048];
        // Everything up to and including the last slash is the directory: for /sdcard/app/a.apk
        // that is /sdcard/app/. A path with no slash gives an empty string.
        String relPath = path.substring(0, path.lastIndexOf("/") + 1);
        File pathDir = new File(relPath);
        File file = new File(path);
        if (!pathDir.exists())
            pathDir.mkdirs();
        // Creation errors are only printed; the FileOutputStream below creates or truncates the
        // file anyway and throws itself if it cannot.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = response.body().byteStream();
            File outputFile = new File(path);
            os = new FileOutputStream(outputFile);
            int len;

            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            // Posted only after the whole body is written and flushed.
            DownloadManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(path);
                }
            });

        } catch (final Exception e) {
           DownloadManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(DownloadManager.getTag(), "onFailure:" + e.getMessage());
                    // Only an exception whose message is exactly "Socket closed" counts as a
                    // cancel; any other message, including null, is reported as an error.
                    if ("Socket closed".equals(e.getMessage()))
                        listener.onCancel();
                    else
                        listener.onError(e.toString());
                }
            });
        } finally {
            // The streams are closed in separate try blocks so a failure closing one still lets
            // the other close; close errors are ignored.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
        }
    }
}
