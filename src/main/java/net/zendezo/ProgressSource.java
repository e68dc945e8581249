/*
 * Counts bytes read from the delegate and, after every read, posts the running total, the body's
 * content length and an end flag to the listener on the main looper.
 */
package net.zendezo;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class ProgressSource extends ForwardingSource {
    public long bytesRead = 0;
    public final ProgressResponseBody response;
    
    public ProgressSource(ProgressResponseBody responseBody, Source delegate) {
        super(delegate);
        response = responseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long result = super.read(sink, byteCount);
        // End of stream returns -1, which adds nothing to the count; that read posts done=true.
        bytesRead += result != -1 ? result : 0;
        final long count = result;
        response.handler.post(new Runnable() {
            @Override
            public void run() {
                // bytesRead is read when the Runnable runs, so it may already include later reads.
                response.listener.onProgress(bytesRead, response.responseBody.contentLength(), count == -1);
            }
        });
        return count;
    }
}
