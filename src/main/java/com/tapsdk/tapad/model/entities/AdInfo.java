package com.tapsdk.tapad.model.entities;

/**
 * One ad's install details; compared by identity.
 */
public class AdInfo {
    public MaterialInfo materialInfo;

    /**
     * Tracked when the installer is launched for this ad.
     */
    public String installStartUrl;

    /**
     * Tracked once a package matching materialInfo.packageName is installed.
     */
    public String installedUrl;
}
