/*
 * Sends each tracking URL as a GET through one shared OkHttp client. enqueue returns at once, and
 * the outcome arrives on an OkHttp thread, where an error is only written to the debug log.
 */
package com.tapsdk.tapad.internal.tracker;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports tracking URLs with a GET in the background; a failure is only logged.
 */
public final class TrackingClient {
    private static final TrackingClient INSTANCE = new TrackingClient();

    /**
     * One client for every call, so connections and threads are pooled.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private TrackingClient() {
    }

    public static TrackingClient getInstance() {
        return INSTANCE;
    }

    public void trackUrl(String url) {
        try {
            okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TapADLogger.d("track failed " + url + ": " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any status counts as done; closing the body frees its connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building the request, such as a malformed URL.
            TapADLogger.d("track failed " + url + ": " + e);
        }
    }
}
