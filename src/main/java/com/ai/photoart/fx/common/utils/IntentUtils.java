/*
 * Static helpers that build an Intent from decoded action, extra-key and URI-prefix constants plus
 * the caller's values, then start an activity with the given context. Most wrap everything in
 * try/catch and only print the stack trace, so a failure such as no matching activity stays silent
 * to the caller. searchWeb and openProductLink instead join a decoded prefix with the argument and
 * pass the URL to DisplayUtils.openUrl without a catch of their own.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;

import java.util.Locale;

public class IntentUtils {
    /**
     * 搜索前缀
     */
    private static final String searchUrlPrefix = StringDecoder.decode("", "");

    /**
     * Prefix that openProductLink puts before a product id.
     */
    private static final String productUrlPrefix = StringDecoder.decode("", "");

    private static final String shareLinkPrefix = StringDecoder.decode("", "");

    private static final String emailPrefix = StringDecoder.decode("", "");

    /**
     * 添加日历事件，触发系统
     */
    public static void addCalendarEvent(Context context, String title, String location, String description, long startMills, long endMills) {
        // Targets the calendar events content URI. Start and end times, title, description and
        // location go in as extras under decoded keys, followed by one more integer extra of 0.
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""))
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(StringDecoder.decode("", ""), startMills)
                    .putExtra(StringDecoder.decode("", ""), endMills)
                    .putExtra(StringDecoder.decode("", ""), title)
                    .putExtra(StringDecoder.decode("", ""), description)
                    .putExtra(StringDecoder.decode("", ""), location)
                    .putExtra(StringDecoder.decode("", ""), 0);
            
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加联系人，系统触发
     */
    public static void addContact(Context context, String name, String tel, String email, String address) {
        // Targets the contacts content URI and passes name, phone, email and address as extras
        // under decoded keys.
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""))
                    .setData(ContactsContract.Contacts.CONTENT_URI)
                    .putExtra(StringDecoder.decode("", ""), name)
                    .putExtra(StringDecoder.decode("", ""), tel)
                    .putExtra(StringDecoder.decode("", ""), email)
                    .putExtra(StringDecoder.decode("", ""), address);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享wifi密码，系统触发
     */
    public static void shareWifiPassword(Context context, String psw) {
        try {
            // Only an action and one extra carrying the password are set; there is no data URI.
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), psw);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拨打电话，系统触发
     */
    public static void dial(Context context, String tel) {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            // The data URI is a decoded prefix followed by tel exactly as passed, with no
            // escaping.
            intent.setData(Uri.parse(StringDecoder.decode("", "") + tel));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开地图
     */
    public static void openMapAddress(Context context, String address) {
        try {
            // String.format uses the default locale here, and the address is substituted into the
            // decoded pattern as given.
            Uri intentUri = Uri.parse(String.format(StringDecoder.decode("", ""), address));
            Intent intent = new Intent(StringDecoder.decode("", ""), intentUri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开地图
     */
    public static void openMapLocation(Context context, double lat, double lng) {
        try {
            // Locale.ENGLISH keeps numeric output independent of device settings, so a latitude of
            // 48.5 is written with a point, not the 48,5 a German default locale would produce.
            Uri intentUri = Uri.parse(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), lat, lng));
            Intent intent = new Intent(StringDecoder.decode("", ""), intentUri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * content is appended unencoded, so characters such as spaces or '&' reach openUrl as typed.
     */
    public static void searchWeb(Context context, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append(searchUrlPrefix);
        sb.append(content);
        DisplayUtils.openUrl(context, sb.toString());
    }

    /**
     * 发送email
     */
    public static void sendEmail(Context context, String receive, String subjects, String content) {
        Intent intent = null;
        try {
            //使用隐式intent 跳转第三方邮箱handler应用
            intent = new Intent(StringDecoder.decode("", ""));
            // The recipient goes in as a one-element array, and an empty or null subject becomes
            // an empty string.
            intent.putExtra(StringDecoder.decode("", ""), new String[]{receive});
            intent.putExtra(StringDecoder.decode("", ""), TextUtils.isEmpty(subjects) ? "" : subjects);
            intent.putExtra(StringDecoder.decode("", ""), content);
            intent.setType(StringDecoder.decode("", ""));
            // Wrapping in a chooser with a decoded title lets the user pick the mail app each
            // time.
            context.startActivity(Intent.createChooser(intent, StringDecoder.decode("", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送sms
     */
    public static void sendSms(Context context, String tel, String content) {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            // tel is appended to a decoded URI prefix unescaped, and content travels as an extra.
            intent.setData(Uri.parse(StringDecoder.decode("", "") + tel));
            intent.putExtra(StringDecoder.decode("", ""), content);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as searchWeb: the id is appended to the product prefix without encoding.
     */
    public static void openProductLink(Context context, String productId) {
        StringBuilder sb = new StringBuilder();
        sb.append(productUrlPrefix);
        sb.append(productId);
        DisplayUtils.openUrl(context, sb.toString());
    }
}
