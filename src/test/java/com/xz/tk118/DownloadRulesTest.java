/*
 * Unit tests for the download layer under Robolectric. They check how ProgressResponseBody reports
 * bytes, how FileDownloadCallback sorts failures into cancel or error, and that TrustAllCerts
 * rejects a certificate chain. Each test drives a Recorder directly and idles the main looper
 * before asserting, so events posted there have arrived.
 */
package com.xz.tk118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import net.zendezo.DownloadListener2;
import net.zendezo.DownloadManager;
import net.zendezo.FileDownloadCallback;
import net.zendezo.ProgressResponseBody;
import net.zendezo.TrustAllCerts;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The rules under the APK download: progress counting, cancel versus error, server trust.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /** Records every event as text. */
    private static class Recorder extends DownloadListener2 {
        /**
         * Events in arrival order; the assertions compare the whole list, so any extra or missing
         * call fails a test.
         */
        final List<String> events = new ArrayList<>();
        public void onStart() { events.add("start"); }
        /**
         * Progress is written as "current/total", with " done" appended only when the done flag is
         * set.
         */
        public void onProgress(long current, long total, boolean done) { events.add(current + "/" + total + (done ? " done" : "")); }
        public void onSuccess(String filePath) { events.add("success"); }
        public void onError(String message) { events.add("error"); }
        public void onCancel() { events.add("cancel"); }
    }

    @Test
    public void progressNeverDropsAtTheEndOfStreamAndIsDoneOnlyThere() throws Exception {
        Recorder recorder = new Recorder();
        ResponseBody body = new ProgressResponseBody(ResponseBody.create("hello world", MediaType.get("text/plain")), recorder);
        BufferedSource source = body.source();
        // Okio's buffered source fills its buffer in segments, so this short read already pulls
        // all 11 bytes through the progress body. That is why the first event reads 11/11 and not
        // 5/11.
        source.readByteArray(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading to the end hits end of stream, which yields a second event that keeps 11/11 and
        // carries the done flag.
        source.readByteArray();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("11/11", "11/11 done"), recorder.events);
    }

    @Test
    public void aCancelledCallReportsACancelAndOtherFailuresAnError() throws Exception {
        Recorder recorder = new Recorder();
        // The target path is a fresh temp folder so no earlier file is in the way.
        FileDownloadCallback callback = new FileDownloadCallback(new DownloadManager(), recorder,
                Files.createTempDirectory("dl") + "/update.apk");
        // Port 1 on localhost is never dialed; these calls are only passed to the callback as Call
        // objects.
        Request request = new Request.Builder().url("http://127.0.0.1:1/app.apk").build();
        Call call = new OkHttpClient().newCall(request);
        // A failure on a call that was not cancelled is expected as the first event, "error".
        callback.onFailure(call, new IOException("refused"));
        Call cancelled = new OkHttpClient().newCall(request);
        // Cancelling before handing the call over makes isCanceled true, which is what turns the
        // next failure into "cancel".
        cancelled.cancel();
        callback.onFailure(cancelled, new IOException("Canceled"));
        // A body whose read throws "Socket closed" is expected to count as a cancel, the third
        // event.
        callback.onResponse(call, response(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new SocketException("Socket closed");
            }
        }));
        // Any other read failure on the body, here an unexpected end of stream, is expected to
        // count as an error.
        callback.onResponse(call, response(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("unexpected end of stream");
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error", "cancel", "cancel", "error"), recorder.events);
    }

    /**
     * Builds a 200 response whose body declares 10 bytes but reads from the given source, so every
     * read runs that source's read method.
     */
    private static Response response(ForwardingSource source) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(Okio.buffer(source), null, 10)).build();
    }

    @Test
    public void trustAllCertsStillRefusesAChainThePlatformDoesNotTrust() throws Exception {
        String pem = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIBiTCCAS+gAwIBAgIUWdGQO+UJgkl/d7nzg0jYDv+PqNEwCgYIKoZIzj0EAwIw\n"
            + "GTEXMBUGA1UEAwwOdW50cnVzdGVkLnRlc3QwIBcNMjYxMjEyMjAzNDUzWhgPMjEy\n"
            + "NjExMTgyMDM0NTNaMBkxFzAVBgNVBAMMDnVudHJ1c3RlZC50ZXN0MFkwEwYHKoZI\n"
            + "zj0CAQYIKoZIzj0DAQcDQgAER75K6ZI0adKQUGFjHbmeUXrZCYdejM5WE8DYuj65\n"
            + "Q4Pi6bWdkA91jwr27I4QLLH1odGdY6GYdI06EQRVVorBMKNTMFEwHQYDVR0OBBYE\n"
            + "FCWsbvZzdFawyfc0BDcGGmvx7WHoMB8GA1UdIwQYMBaAFCWsbvZzdFawyfc0BDcG\n"
            + "Gmvx7WHoMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAONhSQix\n"
            + "RcKGMVR1JuLJ9unMX39t7xwFtCE23wu24KIJAiBu75R9yJ9ZieI7DqrTJj0SCm35\n"
            + "TABy/bHWyZpdEl2z4g==\n"
            + "-----END CERTIFICATE-----\n";
        // The PEM text above is parsed as a single X.509 certificate that is used as the whole
        // chain.
        X509Certificate selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        // The chain holds only this certificate, and checkServerTrusted must throw
        // CertificateException for it rather than return.
        assertThrows(CertificateException.class,
                () -> new TrustAllCerts().checkServerTrusted(new X509Certificate[]{selfSigned}, "ECDHE_ECDSA"));
    }
}
