/*
 * Holds one shared Preferences store named main_page_sp, created when the class loads through
 * sInstance; the constructor binds it to the configuration context when one is set, otherwise to
 * the application.
 */
package com.midevel.vpn.main;

import android.content.Context;

import com.xl.basic.coreutils.android.Preferences;
import com.xl.basic.coreutils.application.XLApplicationBase;

public class MainPageSpHelper {

    public static MainPageSpHelper sInstance = new MainPageSpHelper();

    public Preferences mPreferences;

    public MainPageSpHelper() {
        // prefer the configuration context, fall back to the application
        Context context = XLApplicationBase.LAZY_LOAD.sInstance.mConfigurationContext;
        mPreferences = new Preferences(context == null ? XLApplicationBase.getApplication() : context, "main_page_sp");
    }

}
