package com.selrivio.seller.base;

import com.facebook.soloader.SoLoader;
import com.selrivio.seller.network.CookieStore;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of BaseApplication (its "Test" prefix rule). The host has no
 * native library folder, so Fresco's SoLoader is put in its test mode before the app starts. Each
 * test gets a new Application, as a new process would, so the CookieStore that holds the last
 * one starts over too.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = CookieStore.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
