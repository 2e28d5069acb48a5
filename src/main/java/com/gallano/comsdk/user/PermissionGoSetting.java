/*
 * Builds one settings intent for the activity's own package and starts it from that activity, then
 * returns at once without reading any result.
 */
package com.gallano.comsdk.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's own page in the system settings, where the user can grant its permissions.
 */
public class PermissionGoSetting {
    public static void start(Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
