// Stand-in for the QiNiu SDK's UploadManager. The served SDK picks its upload hosts by zone over
// https and can't be pointed elsewhere, so this one POSTs the file's bytes (OkHttp) to
// <galridor.backend or https://upload.qiniup.com>/qiniu/upload?key=<key> with the header
// "Authorization: UpToken <token>", on a background thread, and calls the handler on the main
// thread with the key, a ResponseInfo (200 = stored, else the error) and the JSON answer
// ({"key":..,"hash":..}; on failure {"error":..}, never null).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private static final String DEFAULT_HOST = "https://upload.qiniup.com";
    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** @param threads how many uploads may run at once */
    public UploadManager(Configuration config, int threads) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
        executor = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
            Thread t = new Thread(r, "qiniu-upload");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * options is ignored here, unlike the SDK, which takes per-upload params, a MIME type, a
     * progress handler and a cancellation signal from it.
     */
    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        executor.execute(() -> {
            ResponseInfo info;
            JSONObject json;
            String host = System.getProperty("galridor.backend", DEFAULT_HOST);
            try {
                HttpUrl url = HttpUrl.get(host).newBuilder().addPathSegments("qiniu/upload")
                        .addQueryParameter("key", key).build();
                Request request = new Request.Builder().url(url)
                        .header("Authorization", "UpToken " + token)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build();
                if (!file.isFile()) throw new IOException("file not found: " + file);
                try (Response response = client.newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    json = parse(body);
                    String error = response.code() == 200 ? null : json.optString("error", response.message());
                    info = new ResponseInfo(response.code(), error, url.host());
                    if (error != null && !json.has("error")) json.put("error", error);
                }
            } catch (IOException | IllegalArgumentException | JSONException e) {
                info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e.getMessage()), host);
                json = errorJson(info.error);
            }
            ResponseInfo result = info;
            JSONObject answer = json;
            mainHandler.post(() -> handler.complete(key, result, answer));
        });
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return errorJson(body);
        }
    }

    private static JSONObject errorJson(String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", error);
        } catch (JSONException ignored) {
            // a String value is always accepted
        }
        return json;
    }
}
