/*
 * Remembers ads whose apps may be installed, and when a package is reported as installed, sends
 * the installed tracking URL of a remembered ad with that package name. Entries live in a static
 * set shared by all callers.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.tracker.TrackingClient;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class InstallTracker {

    private static final Set<AdInfo> pendingAds = new HashSet<>();

    public static InstallRequest create(Activity activity, File apkFile, AdInfo adInfo) {
        pendingAds.add(adInfo);
        return new InstallRequest(activity, apkFile, adInfo);
    }

    public static void addAd(AdInfo adInfo) {
        pendingAds.add(adInfo);
    }

    public static void onPackageInstalled(String packageName) {
        AdInfo matchedAd = null;
        // HashSet order is unspecified, so when two ads share a package name, which one gets
        // tracked is not fixed.
        for (AdInfo adInfo : pendingAds) {
            if (adInfo.materialInfo != null && adInfo.materialInfo.packageName != null && adInfo.materialInfo.packageName.equals(packageName)) {
                matchedAd = adInfo;
                break;
            }
        }

        if (matchedAd != null && !TextUtils.isEmpty(matchedAd.installedUrl)) {
            TrackingClient.getInstance().trackUrl(matchedAd.installedUrl);
        }
    }
}
