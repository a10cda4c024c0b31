/*
 * Runs a package install from a headless Fragment so the install screen's result comes back
 * through onActivityResult. installApk stores the caller's callback in a field, reports an
 * install-start tracking URL when one is set, builds an ACTION_INSTALL_PACKAGE intent for the APK
 * and starts it with REQUEST_INSTALL. onActivityResult then reports true for that request code and
 * false for any other. Requests within a second of the previous accepted one are dropped.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.tapsdk.tapad.internal.tracker.TrackingClient;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class InstallFragment extends Fragment {

    public static final int REQUEST_INSTALL = 1;

    public final static String TAG = "InstallFragment";

    private InstallRequest.InstallCallback callback;

    /**
     * -1 means no install yet; values come from elapsedRealtime, so wall-clock changes do not
     * shift the one-second window.
     */
    private volatile long lastInstallTime = -1;

    public void installApk(final InstallRequest.InstallCallback callback, File apkFile, AdInfo adInfo) {
        // Ignore repeated requests arriving within one second
        if (lastInstallTime == -1 || SystemClock.elapsedRealtime() - lastInstallTime > 1000) {
            // Stamped before posting, so a call at 5800 ms after one at 5000 ms is dropped even
            // while the first is still queued, while one at 6001 ms proceeds.
            lastInstallTime = SystemClock.elapsedRealtime();
            // new Handler() binds to the calling thread's Looper, so installApk must be called on
            // a thread that has one; the work runs on a later pass of that loop.
            Handler handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adInfo != null && adInfo.materialInfo != null) {
                        TapADLogger.d("startInstall " + adInfo.materialInfo.packageName);
                    }
                    if (adInfo != null && adInfo.installStartUrl != null && adInfo.installStartUrl.length() > 0) {
                        TrackingClient.getInstance().trackUrl(adInfo.installStartUrl);
                    }

                    // Overwrites any earlier callback, so only the most recent request is reported
                    // in onActivityResult.
                    InstallFragment.this.callback = callback;

                    if (apkFile != null && apkFile.exists()) {
                        Intent installAgentIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        Uri uri = null;
                        // From Android N a file Uri cannot be passed to another app, so a
                        // FileProvider content Uri with read permission is used; its authority
                        // must match a provider the host app declares with this suffix.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installAgentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Context context = getContext();
                            if (context != null) {
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".com.tds.ad.fileprovider", apkFile);
                            }
                        } else {
                            installAgentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            uri = Uri.fromFile(apkFile);
                        }
                        // With no context, or a missing APK, nothing is started and the callback
                        // is never invoked.
                        if (uri != null) {
                            installAgentIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivityForResult(installAgentIntent, REQUEST_INSTALL);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TapADLogger.d("install callback:" + requestCode);
        // The result code is not examined: any return from the install screen for this request
        // counts as success.
        if (requestCode == REQUEST_INSTALL) {
            if (data != null) {
                TapADLogger.d("install callback:" + data.toString());
                if (data.getExtras() != null) {
                    TapADLogger.d("install callback result:" + data.getExtras());
                }
            }
            if (callback != null) {
                callback.onInstallResult(true);
                return;
            }
        }

        // Reached only for request codes other than REQUEST_INSTALL.
        if (callback != null) {
            callback.onInstallResult(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
