// Stand-in for Getui's PushManager: a client id after initialize, and sendTransmitMessage to play a push into the registered GTIntentService.
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String CLIENT_ID = UUID.randomUUID().toString().replace("-", "");
    private boolean initialized;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        initialized = true;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return initialized ? CLIENT_ID : null;
    }

    /** Test hook: hands a pass-through message to a new instance of the registered service, on the caller's thread; false if none is registered. */
    public boolean sendTransmitMessage(Context context, byte[] payload) {
        if (intentService == null) return false;
        try {
            GTIntentService service = intentService.getDeclaredConstructor().newInstance();
            service.attachContext(context);
            service.onReceiveMessageData(context, new GTTransmitMessage(payload));
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
