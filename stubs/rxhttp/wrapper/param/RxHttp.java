/*
 * Stand-in for RxHttp (its generated RxHttp class is not served): the members the news list calls.
 * A real HTTP GET over HttpURLConnection whose JSON body Gson parses, as an RxJava3 Observable on
 * Schedulers.io().
 */
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHttp {

    private String url;

    private RxHttp(String url) {
        this.url = url;
    }

    public static RxHttp get(String url) {
        return new RxHttp(url);
    }

    public RxHttp setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Emits the response body parsed into type; an error for a failed request or a non-2xx answer. */
    public <T> Observable<T> asClass(Class<T> type) {
        String target = url;
        return Observable.fromCallable(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code + " for " + target);
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    return new Gson().fromJson(in, type);
                }
            } finally {
                conn.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }
}
