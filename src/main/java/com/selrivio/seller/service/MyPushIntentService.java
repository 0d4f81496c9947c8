/*
 * Receives messages from the push SDK service, parses each payload as JSON into a PushInfo, and
 * turns it into an order notification. onReceiveMessageData loads cookies and then calls
 * showNotification. showNotification replaces the title, posts an order-state event on the default
 * EventBus, and builds a notification whose sound depends on whether the message names one. The
 * other callbacks only log. Every push is posted under the same notification id, so a new push
 * replaces the one already on screen.
 */
package com.selrivio.seller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.selrivio.seller.R;
import com.selrivio.seller.entity.PushInfo;
import com.selrivio.seller.entity.event.EventOrderStateChanged;
import com.selrivio.seller.func.home.HomeActivity;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class MyPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.log(" onReceiveServicePid");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.log(" onReceiveClientId");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        Logger.log(" 收到推送---------" + new String(payload));
        // The payload bytes are decoded with the platform default charset, and Gson maps the JSON
        // fields onto PushInfo.
        PushInfo pushInfo = new Gson().fromJson(new String(payload), PushInfo.class);
        Logger.log(" onReceiveMessageData" + new String(payload) + "    ");

        ApiClient.loadCookies();
        showNotification(context, pushInfo);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.log(" onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Logger.log(" onReceiveCommandResult");
    }

    private void showNotification(Context context, PushInfo pushInfo) {
        Logger.log("显示通知： " + pushInfo);
        // Any title carried in the payload is overwritten, so every notification shows the same
        // heading.
        pushInfo.title = "订单提醒";
        // Subscribers hear about the order change before the notification is built, whatever the
        // payload contains.
        EventBus.getDefault().post(new EventOrderStateChanged(2));

        // The request code is fixed at 0 and FLAG_CANCEL_CURRENT is set, so each push cancels the
        // previous pending intent and only the newest tap target is live; a tap opens
        // HomeActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, HomeActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

        // From Android 8 the channel's sound plays, so a message asking for the bundled sound goes
        // to a channel that carries it.
        String channelId = TextUtils.isEmpty(pushInfo.sound) ? "order" : "order_sound";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);

        // Points at the bundled raw sound through this package name and the resource id.
        String soundUri = "android.resource://com.selrivio.seller/" + R.raw.aeep;
        Notification build = null;
        // The builder's own sound is used below Android 8; on newer versions the channel's sound
        // is used instead.
        if (!TextUtils.isEmpty(pushInfo.sound)) {
            build = mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pushInfo.title)
                    .setContentText(pushInfo.msg)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(Uri.parse(soundUri))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();
        } else {
            build = mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(pushInfo.title)
                    .setContentText(pushInfo.msg)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();
            // With no named sound, the default sound, vibration and lights are switched on
            // directly on the built Notification.
            build.defaults |= Notification.DEFAULT_ALL;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 shows a notification only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its sound, so each of the
            // two channels keeps the settings it was first created with.
            NotificationChannel channel = new NotificationChannel(channelId, "订单提醒", NotificationManager.IMPORTANCE_HIGH);
            if (!TextUtils.isEmpty(pushInfo.sound)) {
                channel.setSound(Uri.parse(soundUri), new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 makes each push overwrite the last notification rather than stack.
        notificationManager.notify(1, build);
    }
}
