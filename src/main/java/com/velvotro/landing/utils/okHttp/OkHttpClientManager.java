/*
 * Sends asynchronous GET and POST requests with OkHttp and reports each outcome to a
 * ResultCallback. Both paths build a request with an optional User-Agent and go through enqueue.
 * enqueue maps timeouts, refused connections, other IO failures, non-success status codes and body
 * read errors to separate callback methods.
 */
package com.velvotro.landing.utils.okHttp;

import com.alibaba.fastjson.JSON;
import com.velvotro.landing.utils.HttpUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 异步请求
 */
public class OkHttpClientManager {

    /**
     * requestType 为 1 时参数以JSON请求体发送，否则以表单发送
     */
    public static final int REQUEST_TYPE_JSON = 1;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One shared client. The per-call clients derived from it with newBuilder share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void postAsyn(int mode, int requestType, String url, ResultCallback callback, Map mapParams,
                                Map<String, Object> params, String userAgent, int connectTimeout, int readTimeout,
                                int writeTimeout) {
        RequestBody body;
        // In JSON mode only params is serialized, using fastjson. In form mode only mapParams is
        // used and it must be non-null; each key and value is converted with String.valueOf, so a
        // null value is sent as "null".
        if (requestType == REQUEST_TYPE_JSON) {
            body = RequestBody.create(JSON.toJSONString(params), JSON_TYPE);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Object entry : mapParams.entrySet()) {
                Map.Entry<?, ?> param = (Map.Entry<?, ?>) entry;
                form.add(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
            body = form.build();
        }
        // Timeouts are in seconds. For example, 10, 30 and 30 give a 10 s connect timeout and 30 s
        // read and write timeouts.
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        enqueue(client, newRequest(url, userAgent).post(body).build(), callback);
    }

    public static void getAsync(String url, ResultCallback callback, Map mapParams, String userAgent) {
        String query = HttpUtils.getParams(0, mapParams);
        // The query is joined with "&" when the URL already has "?", so "a?x=1" plus "y=2" gives
        // "a?x=1&y=2". An empty query leaves the URL as it is.
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        enqueue(CLIENT, newRequest(fullUrl, userAgent).get().build(), callback);
    }

    private static Request.Builder newRequest(String url, String userAgent) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null && !userAgent.isEmpty()) {
            builder.header("User-Agent", userAgent);
        }
        return builder;
    }

    private static void enqueue(OkHttpClient client, final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts are checked first. ConnectException covers a connection that could not
                // be made, and any other IOException goes to onError.
                if (e instanceof SocketTimeoutException) {
                    callback.onTimeout(request);
                } else if (e instanceof ConnectException) {
                    callback.onConnectException();
                } else {
                    callback.onError(request, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status outside 200 to 299 is reported to onError with an IOException
                    // such as "HTTP 404", and the body is not read.
                    if (!response.isSuccessful()) {
                        callback.onError(request, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // string() reads the whole body into memory; a null body becomes "".
                    callback.onResponse(response.body() == null ? "" : response.body().string());
                } catch (IOException e) {
                    callback.onError(request, e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return.
                    response.close();
                }
            }
        });
    }

    /**
     * 请求结果回调，可能在子线程执行
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        public abstract void onTimeout(Request request);

        public abstract void onConnectException();
    }
}
