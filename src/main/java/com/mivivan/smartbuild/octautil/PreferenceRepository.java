/*
 * Persists a single flag, whether smart lock is enabled, in an app-private shared-preferences
 * file.
 */
package com.mivivan.smartbuild.octautil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Okta sign-in settings of this device.
 */
public class PreferenceRepository {
    private static final String PREFS = "okta_settings";
    private static final String KEY_SMART_LOCK = "smart_lock";
    private final SharedPreferences preferences;

    public PreferenceRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void enableSmartLock(boolean enable) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // failed write is not reported to the caller.
        preferences.edit().putBoolean(KEY_SMART_LOCK, enable).apply();
    }
}
