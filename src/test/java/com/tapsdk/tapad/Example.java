/*
 * Shows the SDK in use from a Robolectric test: an HTTP GET whose JSON envelope is parsed into a
 * caller's own model, then an APK install started from an Activity. Results are printed to
 * standard out rather than asserted.
 */
package com.tapsdk.tapad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tapsdk.tapad.internal.http.ApiResponse;
import com.tapsdk.tapad.internal.http.HttpClient;
import com.tapsdk.tapad.internal.http.util.JsonType;
import com.tapsdk.tapad.internal.install.InstallTracker;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's part, under Robolectric: fetch an ad envelope from a local server, then start the
 * install of its APK. Run it with the command in the README's "Example" section.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Needs a JSONObject constructor, which JsonParser finds by reflection even though it is
     * package-private.
     */
    static class Ad {
        final String title;

        Ad(JSONObject json) {
            title = json.optString("title");
        }
    }

    @Test
    public void run() throws Exception {
        // try-with-resources shuts the server down once the request is done.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"title\":\"Hello ad\"}}"));
            HttpClient client = new HttpClient.Builder().setBaseUrl(server.url("/").toString())
                    .setClient(new OkHttpClient()).setUserAgent("Example/1.0").build();
            // The anonymous JsonType subclass keeps ApiResponse<Ad> at runtime, so the envelope is
            // built with Ad as its data class.
            ApiResponse<Ad> response = client.getParsed(new JsonType<ApiResponse<Ad>>() {}, "ad");
            System.out.println("success: " + response.success + ", title: " + response.data.title);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(activity.getCacheDir(), "ad.apk");
        apk.createNewFile();
        InstallTracker.create(activity, apk, new AdInfo()).install(success -> { });
        // Runs whatever the install queued on the paused main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("installer: " + intent.getAction() + " " + intent.getData());
    }
}
