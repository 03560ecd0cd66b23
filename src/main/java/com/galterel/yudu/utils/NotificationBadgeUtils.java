package com.galterel.yudu.utils;

import android.content.Context;

/**
 * Keeps the unread notification badge count in the app preferences.
 */
public class NotificationBadgeUtils {

    public static void setBadge(Context context, int count) {
        context.getSharedPreferences("yudu_preference", Context.MODE_PRIVATE).edit()
                .putInt("notification_count", count).apply();
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
