/*
 * OkHttp interceptor that wraps each response body in a ProgressResponseBody, so reading the body
 * reports progress to the given listener. Status and headers pass through unchanged, and the
 * DownloadManager argument is not kept.
 */
package net.zendezo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    public final DownloadListener2 listener;

    public ProgressInterceptor(DownloadManager downloadManager, DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);//拿到原始的响应结果
        Response response = originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
        return response;
    }
}
