package rxhttp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the RxHttp library (not served here), on okhttp and RxJava 2: only what the code
 * calls. postForm(url).add(..), postJson(url).addAll(json), get(url).add(..) (query parameters),
 * then asString(): an Observable of the reply body, run on the io scheduler; a transport failure or
 * a non-2xx reply arrives as onError.
 * <p>
 * Setting: the Java system property {@value #SERVER_PROPERTY} (e.g. http://127.0.0.1:8787) sends
 * every request to that server instead, keeping path and query, with the original host in the
 * header {@value #HOST_HEADER}. Only a loopback address is taken; any other is refused.
 */
public final class RxHttp {
    public static final String SERVER_PROPERTY = "rxhttp.server";
    public static final String HOST_HEADER = "X-Original-Host";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static volatile boolean debug;

    private final String method;
    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private String json = "{}";

    private RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static void setDebug(boolean debug) {
        RxHttp.debug = debug;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp("form", url);
    }

    public static RxHttp postJson(String url) {
        return new RxHttp("json", url);
    }

    public static RxHttp get(String url) {
        return new RxHttp("get", url);
    }

    public RxHttp add(String name, Object value) {
        params.add(new String[]{name, String.valueOf(value)});
        return this;
    }

    public RxHttp addAll(String json) {
        this.json = json;
        return this;
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        HttpUrl original = HttpUrl.get(url);
        HttpUrl.Builder target = original.newBuilder();
        Request.Builder request = new Request.Builder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl base = HttpUrl.get(server);
            if (!InetAddress.getByName(base.host()).isLoopbackAddress()) {
                throw new IOException(SERVER_PROPERTY + " must name a loopback address: " + server);
            }
            target.scheme(base.scheme()).host(base.host()).port(base.port());
            request.header(HOST_HEADER, original.host());
        }
        if ("get".equals(method)) {
            for (String[] p : params) {
                target.addQueryParameter(p[0], p[1]);
            }
            request.get();
        } else if ("form".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            request.post(form.build());
        } else {
            request.post(RequestBody.create(json, JSON));
        }
        Request built = request.url(target.build()).build();
        if (debug) {
            System.out.println("RxHttp " + built.method() + " " + built.url() + " (" + original.host() + ")");
        }
        try (Response response = client.newCall(built).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (debug) {
                System.out.println("RxHttp " + response.code() + " " + body);
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return body;
        }
    }
}
