/*
 * Caches successful responses for requests that carry a positive cacheTime header. The cache key
 * is the URL plus, for POST, the body text. On a hit it builds a 200 JSON response from the stored
 * string without calling the network. On a miss it proceeds, and it stores the body only when the
 * status is 200 and the body parses as a RespInfo with non-null data. Requests without the header
 * pass straight through, and the ResponseCache this interceptor owns holds the entries.
 */
package com.beltadex.magicen.adr.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.util.JsonUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络请求缓存拦截器
 */

public class CacheInterceptor implements Interceptor {

    private ResponseCache cache;

    public CacheInterceptor(Context context) {
        cache = new ResponseCache(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cacheTime = request.header("cacheTime");
        // The header's value is both the switch and the lifetime passed to the cache; a missing,
        // zero or negative value sends the request on unchanged.
        if (!TextUtils.isEmpty(cacheTime) && Integer.parseInt(cacheTime) > 0) {
            String cacheKey;
            {
                String url = request.url().toString();
                RequestBody requestBody = request.body();
                Charset charset = Charset.forName("UTF-8");
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                // For POST the body text is appended to the URL so that two posts to the same URL
                // with different bodies get different keys, e.g. URL U with body {"id":1} gives
                // the key U{"id":1}.
                if (request.method().equals("POST")) {
                    MediaType mediaType = requestBody.contentType();
                    // The body is decoded with its declared charset, falling back to UTF-8 when
                    // the content type names none.
                    if (mediaType != null) charset = mediaType.charset(Charset.forName("UTF-8"));

                    Buffer buffer = new Buffer();
                    try {
                        // Writing the body into a local Buffer reads it for the key; an
                        // IOException is only printed and the key is built from whatever reached
                        // the buffer.
                        requestBody.writeTo(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    builder.append(buffer.readString(charset));
                    buffer.close();
                }
                cacheKey = builder.toString();
            }
            // A null or empty stored value counts as a miss.
            String cacheValue = cache.get(cacheKey);
            if (TextUtils.isEmpty(cacheValue)) {
                Response response = null;
                try {
                    response = chain.proceed(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is rethrown after printing, so the caller still sees the
                    // network failure.
                    throw e;
                }

                if (response != null && response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    MediaType mediaType = responseBody.contentType();
                    BufferedSource source = responseBody.source();
                    // Requesting Long.MAX_VALUE buffers the whole body, and reading a clone of the
                    // buffer leaves the original bytes in place for whoever consumes the returned
                    // response.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();

                    Charset charset = Charset.forName("UTF-8");
                    if (mediaType != null) {
                        charset = mediaType.charset(Charset.forName("UTF-8"));
                    }

                    String bodyString = buffer.clone().readString(charset);
                    Messages.RespInfo respInfo = JsonUtils.fromJson(bodyString, Messages.RespInfo.class);
                    // A 200 body that yields null from fromJson, or whose data field is null, is
                    // returned but not cached.
                    if (respInfo != null && respInfo.data != null) {
                        cache.put(cacheKey, bodyString, Integer.parseInt(cacheTime));
                    }
                }
                return response;
            } else {
                // A hit is served as a built 200 response with a JSON body made from the stored
                // string; the chain is not called.
                return new Response.Builder().code(200).message("SUCCESS").request(chain.request())
                        .protocol(Protocol.HTTP_1_0).body(ResponseBody.create(MediaType.parse("application/json"), cacheValue))
                        .addHeader("content-type", "application/json").build();
            }
        } else {
            return chain.proceed(request);
        }
    }
}
