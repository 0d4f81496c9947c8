package com.selrivio.seller.base;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.soloader.SoLoader;
import com.selrivio.seller.network.CookieStore;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of BaseApplication (its "Test" prefix rule). The host has no
 * native library folder, so Fresco's SoLoader is put in its test mode before the app starts, and
 * has no network beyond this machine, so Fresco's image fetches fail at once instead of reaching
 * the image hosts. Each test gets a new Application, as a new process would, so the CookieStore
 * that holds the last one starts over too.
 */
public class TestBaseApplication extends BaseApplication {
    static class NoNetwork extends BaseNetworkFetcher<FetchState> {
        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
            return new FetchState(consumer, context);
        }

        @Override
        public void fetch(FetchState state, Callback callback) {
            callback.onFailure(new IOException("offline"));
        }
    }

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
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setNetworkFetcher(new NoNetwork()).build());
    }
}
