/*
 * Writes debug-level messages to logcat under the tag seller.
 */
package com.selrivio.seller.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("seller", msg);
    }
}
