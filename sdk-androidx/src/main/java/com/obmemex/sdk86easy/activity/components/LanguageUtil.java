/*
 * Builds a Context whose configuration uses the locale chosen for a language tag, so an activity
 * can use it when it attaches its base context.
 */
package com.obmemex.sdk86easy.activity.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {

    /**
     * Keys are lower-case tags, and every Chinese variant, including zh-cn, maps to Traditional
     * Chinese.
     */
    private static Map<String, Locale> mSupportLanguage = new HashMap<String, Locale>(2) {{
        put("en", Locale.ENGLISH);
        put("zh-hant", Locale.TRADITIONAL_CHINESE);
        put("zh", Locale.TRADITIONAL_CHINESE);
        put("zh-tw", Locale.TRADITIONAL_CHINESE);
        put("zh-cn", Locale.TRADITIONAL_CHINESE);
        put("zh-hk", Locale.TRADITIONAL_CHINESE);
    }};

    private static Context createConfigResources(Context context, String type) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Lower-casing the tag lets inputs such as "zh-HK" or "EN" match the keys.
        configuration.setLocale(mSupportLanguage.get(type.toLowerCase()));
        return context.createConfigurationContext(configuration);

    }

    public static Context attachBaseContext(Context c, String type) {
        return createConfigResources(c, type);
    }

}
