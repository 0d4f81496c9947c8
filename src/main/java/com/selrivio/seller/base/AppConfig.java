package com.selrivio.seller.base;

/**
 * App-wide values kept in memory: the session cookie and the last location fix.
 */
public class AppConfig {
    public static String mCookie = "";
    public static boolean isCookieChanged;
    public static double mLatitude;
    public static double mLongitude;
}
