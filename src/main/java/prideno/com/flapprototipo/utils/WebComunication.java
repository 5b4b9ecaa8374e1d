package prideno.com.flapprototipo.utils;

import android.content.ContentValues;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Sends every request of the app through one shared OkHttpClient. All methods only enqueue the
 * call; the callback runs later on an OkHttp worker thread.
 */
public class WebComunication {

    private static WebComunication instance;
    /**
     * One client for all requests, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    private WebComunication() {

    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized WebComunication getInstance() {
        if (instance == null) {
            instance = new WebComunication();
        }
        return instance;
    }

    /**
     * Plain GET without the app key, used for outside services such as YouTube.
     */
    public void getRequestAsync(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Network errors reach callback.onFailure later, not this caller.
        client.newCall(request).enqueue(callback);
    }

    public void getRequestAsyncWithAuth(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", WebUrlAndId.getAuth())
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * POSTs every key of parameters as a form field, with the app key header.
     */
    public void postFormParametersAsync(String url, ContentValues parameters, Callback callback) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // ContentValues gives no set key order, so the fields may be sent in any order.
        for (String key : parameters.keySet()) {
            form.add(key, parameters.getAsString(key));
        }
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", WebUrlAndId.getAuth())
                .post(form.build())
                .build();
        client.newCall(request).enqueue(callback);
    }
}
