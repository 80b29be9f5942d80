package com.mellerel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestManage {
    private final Bundle metaData;

    private ManifestManage(Bundle metaData) {
        this.metaData = metaData;
    }

    public static ManifestManage init(Context context) {
        try {
            return new ManifestManage(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the value as text (a numeric value arrives as a number), or null when it is absent
     */
    public String meta_data(String name) {
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }
}
