package com.baidu.cloud.gallery.util;

import java.util.Locale;

/**
 * Checks of the phone's language.
 */
public class LanguageUtils {

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Chinese as written in mainland China.
     */
    public static boolean isSimleChinese() {
        return isChinese() && "CN".equals(Locale.getDefault().getCountry());
    }

    public static boolean isKorean() {
        return "ko".equals(Locale.getDefault().getLanguage());
    }
}
