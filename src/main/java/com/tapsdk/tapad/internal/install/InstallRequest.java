/*
 * Holds the activity, APK file and ad for one install and starts it through an InstallFragment
 * attached to that activity. install reads the activity from its weak reference, then reuses the
 * fragment tagged InstallFragment.TAG or adds a new one before calling installApk.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstallRequest {

    /**
     * Weak so the request does not keep a finished activity alive; install does nothing once it
     * has been collected.
     */
    private final WeakReference<Activity> activityRef;

    private final File apkFile;

    private final AdInfo adInfo;

    public InstallRequest(Activity activity, File apkFile, AdInfo adInfo) {
        this.activityRef = new WeakReference<>(activity);
        this.apkFile = apkFile;
        this.adInfo = adInfo;
    }

    private void startInstall(Activity activity, InstallCallback callback) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Any failure here, such as a rejected fragment transaction, is swallowed and the callback
        // is never invoked.
        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            InstallFragment installFragment = (InstallFragment) fragmentManager.findFragmentByTag(InstallFragment.TAG);
            if (installFragment == null) {
                installFragment = new InstallFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // commitNow attaches the fragment synchronously so it has a context before
                    // installApk runs; the older branch commits asynchronously.
                    fragmentManager.beginTransaction().add(installFragment, InstallFragment.TAG).commitNowAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().add(installFragment, InstallFragment.TAG).commitAllowingStateLoss();
                }
            }
            installFragment.installApk(callback, apkFile, adInfo);
        } catch (Exception ignore) {

        }
    }

    public void install(InstallCallback callback) {
        if (activityRef.get() != null) {
            startInstall(activityRef.get(), callback);
        }
    }

    public interface InstallCallback {

        void onInstallResult(boolean success);
    }
}
