/*
 * Builds one shared Retrofit instance for the API; its OkHttp client adds two fixed headers to
 * every request and waits up to 100 seconds, and Gson converts the bodies.
 */
package com.tordevex.status.videomaker.MVMaster.Service;

import com.tordevex.status.videomaker.MyApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;


    public static Retrofit getRetrofit() {

        // Built on the first call and reused afterwards. MyApplication.baseUrl is read only at
        // that first call, so later changes to it are not seen.
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit rejects a base URL whose path does not end in a slash, so
            // MyApplication.baseUrl must end with one if it has a path.
            builder.baseUrl(MyApplication.baseUrl);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // This interceptor runs for every request the client sends, and it copies the request
            // with the extra headers before passing it on down the chain.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();

                    // addHeader appends rather than replaces, so both headers are added on top of
                    // whatever the request already carries.
                    requestBuilder.addHeader("Authorization", "com.tordevex.status.videomaker");
                    requestBuilder.addHeader("content-type", "application/json");
                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            });
            // The connect and read timeouts are each 100 seconds, and a slower server fails the
            // call with a timeout.
            httpClient.connectTimeout(100, TimeUnit.SECONDS);
            httpClient.readTimeout(100, TimeUnit.SECONDS);
            builder.client(httpClient.build());
            // Gson maps the JSON bodies onto response types such as CountResponse and
            // MoreAppResponse.
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit;
    }
}
