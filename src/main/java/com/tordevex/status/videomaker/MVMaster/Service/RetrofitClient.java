package com.tordevex.status.videomaker.MVMaster.Service;

import com.tordevex.status.videomaker.MyApplication;

import ec.a0_2;
import ec.c0_2;
import ec.u_2;
import ec.x_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import uc.m_2;

public class RetrofitClient {

    private static m_2 retrofit;


    public static m_2 getRetrofit() {

        // Built on the first call and reused afterwards. MyApplication.previewPath is read only at
        // that first call, so later changes to it are not seen.
        if (retrofit == null) {
            m_2.b builder = new m_2.b();
            builder.b(MyApplication.previewPath);
            x_2.b httpClient = new x_2.b();
            httpClient.a(new u_2() {
                @Override
                public c0_2 a(u_2.a chain) throws IOException {
                    a0_2 original = chain.e();

                    // Request customization: add request headers
                    a0_2.a requestBuilder = original.g();

                    // Every request sent through this client gets these two headers, added to a
                    // copy of the original request.
                    requestBuilder.a("Authorization", "com.tordevex.status.videomaker");
                    requestBuilder.a("content-type", "application/json");
                    a0_2 request = requestBuilder.b();

                    return chain.c(request);
                }
            });
            httpClient.e(100, TimeUnit.SECONDS);
            httpClient.f(100, TimeUnit.SECONDS);
            builder.f(httpClient.c());
            builder.a(vc.a.d());
            retrofit = builder.d();
        }
        return retrofit;
    }
}
