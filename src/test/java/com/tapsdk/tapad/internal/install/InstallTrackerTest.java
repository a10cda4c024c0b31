/*
 * Tests InstallTracker with a Robolectric Activity and a MockWebServer that records the tracking
 * GETs. Starting an install sends the start URL and launches the system installer, and a
 * package-installed event sends the installed URL only for the ad with that package name.
 */
package com.tapsdk.tapad.internal.install;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackerTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    private Activity activity;

    private File apk;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        apk = new File(activity.getCacheDir(), "ad.apk");
        // createNewFile returns false if the file already exists, so the test fails rather than
        // reuse an old file.
        assertTrue(apk.createNewFile());
    }

    /**
     * Builds an ad whose two tracking URLs point at the mock server, so each tracked event shows
     * up as a recorded request path.
     */
    private AdInfo ad(String packageName) {
        AdInfo ad = new AdInfo();
        ad.materialInfo = new MaterialInfo();
        ad.materialInfo.packageName = packageName;
        ad.installStartUrl = server.url("/start").toString();
        ad.installedUrl = server.url("/installed").toString();
        return ad;
    }

    @Test
    public void installTracksStartLaunchesInstallerReportsResultAndIgnoresRepeatWithinOneSecond() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        InstallTracker.create(activity, apk, ad("com.example.start")).install(result::set);
        // Runs what install queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.intent.getAction());
        // The APK is handed over as a content URI from a file provider under the cache directory,
        // not as a file path.
        assertEquals("content://com.tapsdk.tapad.com.tds.ad.fileprovider/cache/ad.apk", started.intent.getDataString());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Tracking is sent on an OkHttp thread, so the request is awaited for up to five seconds.
        assertEquals("/start", server.takeRequest(5, SECONDS).getPath());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // The callback receives true here even though the installer returns RESULT_CANCELED.
        assertEquals(Boolean.TRUE, result.get());

        InstallTracker.create(activity, apk, ad("com.example.start")).install(result::set);
        shadowOf(Looper.getMainLooper()).idle();
        // An immediate second install of the same package launches nothing and sends no start
        // request within 300 ms.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(server.takeRequest(300, MILLISECONDS));
    }

    @Test
    public void packageInstalledTracksOnlyTheMatchingAd() throws Exception {
        InstallTracker.addAd(ad("com.example.installed"));

        InstallTracker.onPackageInstalled("com.example.other");
        // No request within 300 ms shows that a non-matching package is ignored.
        assertNull(server.takeRequest(300, MILLISECONDS));
        InstallTracker.onPackageInstalled("com.example.installed");
        assertEquals("/installed", server.takeRequest(5, SECONDS).getPath());
    }
}
