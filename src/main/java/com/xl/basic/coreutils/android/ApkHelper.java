/*
 * startView itself throws ActivityNotFoundException when no activity resolves a URI. That
 * exception moves launchAppMarket on to its web fallback, and after that to doing nothing.
 */
package com.xl.basic.coreutils.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApkHelper {
    /**
     * Opens the store page of the package; with no store app, its web page.
     */
    public static void launchAppMarket(Context context, String packageName) {
        try {
            startView(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            try {
                startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
            } catch (ActivityNotFoundException ignored) {
                // nothing can show the store page
            }
        }
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A context that isn't an activity has no task to start into, so a new task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Resolving first lets callers handle a missing handler as one exception type.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException(uri);
        }
        context.startActivity(intent);
    }
}
