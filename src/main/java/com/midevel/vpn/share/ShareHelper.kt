/*
 * Shares a store link to the app as plain text through an ACTION_SEND intent.
 */
package com.midevel.vpn.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.xl.basic.appcustom.AppPackageInfo

object ShareHelper {

    @JvmStatic
    fun shareApp(context: Context) {
        // The app's own package name fills the id parameter, and the referrer value is
        // percent-encoded so it stays one query parameter.
        val text = "Secure & Fast! Midevel VPN! https://play.google.com/store/apps/details?id=${AppPackageInfo.getPackageName()}&referrer=utm_source%3Dshare%26utm_campaign%3Dlefttab"
        if (!TextUtils.isEmpty(text)) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            val packageName = ""
            val chooserName = ""
            // With a nonempty package, the send intent targets that app directly; otherwise it is
            // wrapped in a system chooser.
            val intentShare: Intent = if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName)
            } else {
                Intent.createChooser(intent, chooserName)
            }
            // Nothing starts if no activity can handle the intent. An Activity launches with
            // request code 256 so it can receive a result, while any other context needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (intentShare.resolveActivity(context.packageManager) != null) {
                if (context is Activity) {
                    context.startActivityForResult(intentShare, 256)
                } else {
                    intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intentShare)
                }
            }
        }
    }
}
