/*
 * OkHttp callback that streams a successful response body into a local file and reports percentage
 * progress and completion on the activity's UI thread. Every outcome goes to the
 * DownloadErrorListener, which the code casts to ProgressToastCallback so that it can reach the
 * activity through its bridge. A non-2xx status or a transport failure becomes a message passed to
 * that callback's onError, and NetworkErrorHelper words network exceptions. After writing, a
 * media-scanner broadcast is sent through the helper's context so that the new file is indexed.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.xz.tk118.ProgressToastCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.main.core.DownloadErrorListener;
import okhttp3.Call;
import okhttp3.Response;

public class FileDownloadCallback implements okhttp3.Callback {
    public final NetworkErrorHelper helper;
    public final DownloadErrorListener callback;
    public final String url;
    public final String filePath;

    public FileDownloadCallback(NetworkErrorHelper networkErrorHelper, DownloadErrorListener progressCallback, String url, String filePath) {
        this.helper = networkErrorHelper;
        this.callback = progressCallback;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.d("xiazai", "请求成功了" + this.url);
        FileOutputStream fileOutputStream = null;
        // Only status codes 200 through 299 count as success; any other code closes the response
        // and reports "code：message", for example "404：Not Found".
        if (200 <= response.code() && response.code() <= 299) {
            byte[] buffer = new byte[2048];
            InputStream inputStream = null;
            try {
                inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                File file = new File(this.filePath);
                // An existing file at the path is removed before the new stream is opened at the
                // same location.
                if (file.exists()) {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file);
                long downloaded = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    downloaded += read;
                    ProgressToastCallback progressToastCallback = (ProgressToastCallback) this.callback;
                    // Progress is recomputed after every chunk of up to 2048 bytes and posted to
                    // the UI thread; for example, 51200 of 204800 bytes gives (int)(0.25 * 100) =
                    // 25.
                    progressToastCallback.bridge.getActivity().runOnUiThread(
                            new ProgressUpdateRunnable(progressToastCallback, (int) (downloaded * 1.0F / total * 100.0F)));
                }
                fileOutputStream.flush();
                Uri fromFile = Uri.fromFile(file);
                Log.d("xiazai", "下载成功" + fromFile);
                this.helper.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fromFile));
                ProgressToastCallback progressToastCallback = (ProgressToastCallback) this.callback;
                // Completion is posted only after the whole body has been written and flushed, so
                // the progress dialog closes after the last progress update.
                progressToastCallback.bridge.getActivity().runOnUiThread(new DownloadCompleteRunnable(progressToastCallback));
            } catch (Exception e) {
                ((ProgressToastCallback) this.callback).onError("文件写入失败：" + e.getMessage() + e.toString());
            } finally {
                // Both streams are closed in finally whatever the outcome, and close failures are
                // ignored so that they cannot replace the result already reported.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            response.close();
            ((ProgressToastCallback) this.callback).onError("" + response.code() + "：" + response.message());
        }
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.d("xiazai", "请求失败了");
        DownloadErrorListener progressCallback = this.callback;
        // getErrorMessage maps timeouts, refused connections and unknown hosts to fixed texts; any
        // other exception is reported by its toString.
        String errorMessage = NetworkErrorHelper.getErrorMessage(this.helper, exception);
        ((ProgressToastCallback) progressCallback).onError(errorMessage);
    }
}
