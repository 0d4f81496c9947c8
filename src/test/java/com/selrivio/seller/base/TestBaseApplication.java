package com.selrivio.seller.base;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of BaseApplication (its "Test" prefix rule). The host has no
 * native library folder, so Fresco's SoLoader is put in its test mode before the app starts.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
