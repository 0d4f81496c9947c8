/*
 * Holds a push message's sound, info, msg, jump type and URL, and title, all as Strings.
 */
package com.selrivio.seller.entity;

import android.support.annotation.Keep;

@Keep
public class PushInfo {
    public String sound;
    public String info;
    public String msg;
    public String jumpType;
    public String jumpUrl;
    public String title;
}
