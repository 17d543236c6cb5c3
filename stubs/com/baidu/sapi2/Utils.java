/*
 * Stand-in for the Baidu sign-in SDK (sapi2): the form checks the sign-in and register screens
 * run before they submit, and opening a web page.
 * Rules: a password is 6 to 14 characters without spaces; a phone number is 11 digits starting
 * with 1; a user name is 1 to 14 letters, digits, underscores or CJK characters.
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern USERNAME = Pattern.compile("^[\\w\\u4e00-\\u9fa5]{1,14}$");

    /** Not null and not blank. */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isValidPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 14 && !s.contains(" ");
    }

    public static boolean isValidEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isValidPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    static boolean isValidUsername(String s) {
        return s != null && USERNAME.matcher(s).matches();
    }

    /** Opens the page in the browser. */
    public static void startWap(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
