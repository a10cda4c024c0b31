/*
 * Holds the package name of an ad's material.
 */
package com.tapsdk.tapad.model.entities;

public class MaterialInfo {
    public String packageName;
}
