/*
 * An OkHttp interceptor that lets the request proceed, reads the whole response body into a
 * string, and returns a copy of the response whose fresh body is built from that string with the
 * original media type.
 */
package com.example.jumper_health_international.fetalheart.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {

    private String TAG = "okhttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Re-wrap the body so it can still be read downstream
        MediaType mediaType = response.body().contentType();
        // string() consumes the body stream, so the new body below is built from this buffered
        // copy. The full body is held in memory.
        String content = response.body().string();
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
