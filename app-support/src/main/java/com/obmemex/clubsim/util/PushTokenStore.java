package com.obmemex.clubsim.util;

import android.content.Context;

import java.util.regex.Pattern;

/** Keeps the push token, and the text helpers the views use. */
public class PushTokenStore {
    public static void save(Context context, String token) {
        context.getSharedPreferences("ClubSIM_notification", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static String[] split(String separator, String text) {
        return text.split(Pattern.quote(separator), -1);
    }

    public static String join(char separator, String[] parts) {
        return String.join(String.valueOf(separator), parts);
    }

    /** The count, or max followed by "+" above max: 100 with max 99 gives "99+". */
    public static String formatBadgeCount(int count, int max) {
        return count > max ? max + "+" : String.valueOf(count);
    }
}
