package com.xl.basic.appcustom;

/**
 * The product's server addresses and report keys. Each is a setting: a system property of the same
 * name overrides the default, so a run points the API at the server it starts on this machine.
 */
public class AppCustom {
    public static final String XL_PRODUCT_API_BASE_URL = setting("XL_PRODUCT_API_BASE_URL", "http://localhost:18765");
    public static final String HUBBLE_DOMAIN = setting("HUBBLE_DOMAIN", "");
    public static final String HUBBLE_APP_ID = setting("HUBBLE_APP_ID", "");
    public static final String HUBBLE_SECRET_KEY = setting("HUBBLE_SECRET_KEY", "");
    public static final String XL_ACCOUNT_APP_KEY = setting("XL_ACCOUNT_APP_KEY", "");
    public static final String APPSFLAYER_KEY = setting("APPSFLAYER_KEY", "");

    private static String setting(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
