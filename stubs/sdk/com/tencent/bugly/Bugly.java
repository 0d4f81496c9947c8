// Stand-in for Tencent Bugly (crash reporting and upgrade service, not reachable here): keeps the
// application context that the app reads back, reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean debug) {
        applicationContext = context.getApplicationContext();
    }
}
