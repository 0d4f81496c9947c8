package com.selrivio.seller.util;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
    /**
     * Gson leaves null fields out, so a partly filled body stays partial.
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
