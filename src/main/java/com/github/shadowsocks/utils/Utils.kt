/*
 * Logs a throwable to Crashlytics, then prints its stack trace.
 */
package com.github.shadowsocks.utils

import com.crashlytics.android.Crashlytics

fun printLog(t: Throwable) {
    Crashlytics.logException(t)
    t.printStackTrace()
}
