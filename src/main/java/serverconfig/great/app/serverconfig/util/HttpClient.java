package serverconfig.great.app.serverconfig.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * One shared OkHttp client for the library's GET requests. When the system property
 * "serverconfig.http.base" is set (e.g. http://127.0.0.1:8080), every request goes to that scheme,
 * host and port instead, keeping its path and query.
 */
public class HttpClient {

    public static final String BASE_PROPERTY = "serverconfig.http.base";

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Sends the request on OkHttp's dispatcher threads; the callback runs there too. */
    public void get(String url, Callback callback) {
        HttpUrl target = HttpUrl.parse(url);
        String base = System.getProperty(BASE_PROPERTY);
        if (base != null) {
            HttpUrl local = HttpUrl.parse(base);
            target = target.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
        client.newCall(new Request.Builder().url(target).build()).enqueue(callback);
    }
}
