/*
 * Wraps a ResponseBody and reports the same content type and length. Its source counts bytes
 * through ProgressSource, which reads this object's listener and main-looper handler to post
 * progress.
 */
package net.zendezo;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final DownloadListener2 listener;
    public BufferedSource bufferedSource;
    public Handler handler = new Handler(Looper.getMainLooper());
    
    public ProgressResponseBody(ResponseBody responseBody, DownloadListener2 listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The counting source is built once and reused, so all reads share one byte count.
        if (bufferedSource==null) {
            bufferedSource = Okio.buffer(new ProgressSource(this, responseBody.source()));
        }
        return bufferedSource;
    }
}
