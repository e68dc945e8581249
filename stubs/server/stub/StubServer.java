package stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.update.ApiClient;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the servers the app talks to, on this machine: the config CDN, the statistics API,
 * the ad service (a plain stand-in) and the file host, all served from one folder.
 * <ul>
 * <li>GET /js/android/config.js: the folder's config.js;</li>
 * <li>POST /api/v1/statistics/index: status 20000 for a form with device and device_code, 40001
 * otherwise;</li>
 * <li>GET /api/v1/init/images: the folder's images.json (the ad list);</li>
 * <li>GET /NAME: the folder's file NAME (the ad image, the APK, pictures), 404 when absent.</li>
 * </ul>
 * In the text files, {{base}} stands for this server's address.
 */
public class StubServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final File folder;

    public StubServer(File folder) throws IOException {
        this.folder = folder;
        server.setDispatcher(this);
        server.start();
    }

    public String base() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /**
     * Rebuilds the shared ApiClient.client so that the app's fixed https://….example addresses
     * reach this server.
     */
    public void redirectApiClient() {
        OkHttpClient.Builder builder = ApiClient.client.newBuilder();
        builder.interceptors().clear();
        final HttpUrl target = server.url("/");
        builder.addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            if (url.host().endsWith(".example")) {
                url = url.newBuilder().scheme("http").host(target.host()).port(target.port()).build();
            }
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
        ApiClient.client = builder.build();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        switch (path) {
            case "/api/v1/statistics/index":
                return statistics(request);
            case "/js/android/config.js":
                return text("config.js");
            case "/api/v1/init/images":
                return text("images.json");
            default:
                return file(path.substring(1));
        }
    }

    private MockResponse statistics(RecordedRequest request) {
        String device = null;
        String deviceCode = null;
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("device")) device = kv[1];
            if (kv.length == 2 && kv[0].equals("device_code")) deviceCode = kv[1];
        }
        boolean ok = "POST".equals(request.getMethod()) && device != null && !device.isEmpty()
                && deviceCode != null && !deviceCode.isEmpty();
        return new MockResponse().setBody(ok
                ? "{\"status\":20000,\"message\":\"统计成功\"}"
                : "{\"status\":40001,\"message\":\"缺少设备参数\"}");
    }

    private MockResponse text(String name) {
        File f = new File(folder, name);
        if (!f.isFile()) return new MockResponse().setResponseCode(404).setStatus("HTTP/1.1 404 Not Found");
        try {
            String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return new MockResponse().setBody(body.replace("{{base}}", base()));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse file(String name) {
        File f = new File(folder, name);
        if (name.isEmpty() || name.contains("..") || !f.isFile()) {
            return new MockResponse().setResponseCode(404).setStatus("HTTP/1.1 404 Not Found");
        }
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(f.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    public void close() throws IOException {
        server.shutdown();
    }
}
