// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest (library not served here).
// The request is sent for real with OkHttp 3; the listener is called on the main thread, as in the library.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request. getAsString sends it asynchronously.
 */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final Map<String, String> bodyParameters;
    private final Priority priority;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
        this.priority = builder.priority;
    }

    /**
     * Posts the body parameters as a form and hands the response body to the listener. A status
     * outside 2xx, or a failed connection, goes to onError.
     */
    public void getAsString(final StringRequestListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(e);
                mainHandler.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> listener.onResponse(body));
                    } else {
                        final ANError error = new ANError(response.code(), body);
                        mainHandler.post(() -> listener.onError(error));
                    }
                } catch (IOException e) {
                    final ANError error = new ANError(e);
                    mainHandler.post(() -> listener.onError(error));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Collects the URL, form body parameters and priority of a POST request.
     */
    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
