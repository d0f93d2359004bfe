package com.xl.basic.coreutils.application;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the application and the objects registered with it, for code that has no context.
 */
public class XLApplicationBase {
    public static class LAZY_LOAD {
        public static final XLApplicationBase sInstance = new XLApplicationBase();
    }

    public Application mApplication;
    public Context mConfigurationContext;
    public final ConcurrentHashMap<Class<?>, Object> mGlobalObjects = new ConcurrentHashMap<>();

    public static Application get() {
        return getApplication();
    }

    public static Application getApplication() {
        return LAZY_LOAD.sInstance.mApplication;
    }

    /**
     * The context whose configuration the UI uses; the application until one is set.
     */
    public Context getConfigurationContext() {
        return mConfigurationContext == null ? mApplication : mConfigurationContext;
    }

    public void putGlobalObject(Class<?> cls, Object object) {
        mGlobalObjects.put(cls, object);
    }
}
