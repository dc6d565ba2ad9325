/*
 * Static helpers for device facts: OS and build fields, country detection, language, a build-tag
 * and file check, and several identifiers. getDeviceId caches its result in SessionStore and
 * tries, in order, the advertising id, a secure setting read on API 29 and above, and
 * generateDeviceId. generateDeviceId hashes a string joined from a secure setting, the serial and
 * a UUID built from Build field lengths. The advertising id and a remote id are fetched on RxJava
 * threads and saved to SessionStore, and an optional callback runs once a value is cached or the
 * fetch has ended.
 */
package com.vellaria.ad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Throws so the class is never instantiated, not even through reflection.
     */
    private DeviceUtils() {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }


    /**
     * Turns each byte into two hex digits: masking with 0xFF maps a negative byte such as -1 to
     * 255, giving ff, and a one-digit result such as a for 10 gets the padding string from
     * StringDecoder put in front. The whole result is upper-cased.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int temp = bytes[i] & 0xFF;
            String temp_str = Integer.toHexString(temp);
            if (temp_str.length() == 1) {
                stringBuilder.append(StringDecoder.decode("", ""));
            }
            stringBuilder.append(temp_str);
        }
        return stringBuilder.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Any exception gives an empty string; the platform call itself may return null when the
     * setting is absent.
     */
    private static String getSecureSetting(@NonNull Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @Nullable
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads a value through a class and method looked up by reflection, takes its first three
     * characters as an mcc and maps a fixed set of codes to result strings, with 310, 311, 312 and
     * 316 sharing one. An unlisted code, a null or short value, a non-numeric prefix or a failed
     * lookup all end in null.
     */
    @SuppressLint("PrivateApi")
    private static String getCountryFromMcc() {
        try {
            Class<?> reflectedClass = Class.forName(StringDecoder.decode("", ""));
            Method method = reflectedClass.getMethod(StringDecoder.decode("", ""), String.class);
            String value = (String) method.invoke(reflectedClass, StringDecoder.decode("", ""));
            String mcc = value.substring(0, 3);
            switch (Integer.parseInt(mcc)) {
                case 204:
                    return StringDecoder.decode("", "");
                case 232:
                    return StringDecoder.decode("", "");
                case 247:
                    return StringDecoder.decode("", "");
                case 255:
                    return StringDecoder.decode("", "");
                case 262:
                    return StringDecoder.decode("", "");
                case 283:
                    return StringDecoder.decode("", "");
                case 310:
                case 311:
                case 312:
                case 316:
                    return StringDecoder.decode("", "");
                case 330:
                    return StringDecoder.decode("", "");
                case 414:
                    return StringDecoder.decode("", "");
                case 434:
                    return StringDecoder.decode("", "");
                case 450:
                    return StringDecoder.decode("", "");
                case 455:
                    return StringDecoder.decode("", "");
                case 460:
                    return StringDecoder.decode("", "");
                case 619:
                    return StringDecoder.decode("", "");
                case 634:
                    return StringDecoder.decode("", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * An empty result from detectCountry is replaced by a default string; getRegionCode below has
     * the same body.
     */
    public static String getCountryCode(Context context) {
        String code = detectCountry(context);
        return TextUtils.isEmpty(code) ? StringDecoder.decode("", "") : code;
    }


    public static String getRegionCode(Context context) {
        String code = detectCountry(context);
        return TextUtils.isEmpty(code) ? StringDecoder.decode("", "") : code;
    }


    /**
     * Returns the first two-letter code from the SIM country, then from the reflective mcc lookup
     * on CDMA phones or the network country on others, and then from the country of the first
     * configured locale. No match, or any exception, gives an empty string, so the result is never
     * null.
     */
    @NonNull
    public static String detectCountry(Context context) {
        String iso;
        try {
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            if (tm != null) {
                iso = tm.getSimCountryIso();
                if (iso != null && iso.length() == 2) {
                    return iso;
                }
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    iso = getCountryFromMcc();
                } else {
                    iso = tm.getNetworkCountryIso();
                }
                if (iso != null && iso.length() == 2) return iso;
            }
            //如果SIM卡获取不了，则尝试从本地语言设置读取
            iso = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (iso != null && iso.length() == 2) return iso;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lookup order is the cached id, the advertising id, the secure setting on API 29 and above,
     * and finally the generated id. On a first call the advertising id is usually still empty
     * because its fetch runs in the background, so a fallback supplies the value. The first
     * non-empty value is lower-cased and cached, and later calls return it unchanged.
     */
    public static String getDeviceId(@NonNull Context context) {
        String deviceId = SessionStore.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getAdvertisingId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getSecureSettingOnQ(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateDeviceId(context);
            }
        }
        if (!TextUtils.isEmpty(deviceId)) {
            // Lower-casing puts ids from every source in one form, since bytesToHex produces
            // upper-case text.
            deviceId = deviceId.toLowerCase();
            SessionStore.setDeviceId(context, deviceId);
        }
        return deviceId;
    }


    /**
     * Concatenates a prefix from StringDecoder with the last decimal digit of the length of each
     * of eight Build fields, so a BRAND of length 7 adds the digit 7. It then builds a UUID from
     * that string's hash and the hash of Build.SERIAL, with each int widened to long. Any
     * exception gives an empty string.
     */
    private static String generateHardwareUuid() {
        String m_szDevIDShort;
        try {
            m_szDevIDShort = StringDecoder.decode("", "")
                    + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                    + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Cached after the first call. Non-empty parts are joined with a separator after each of the
     * first three, then hashed by digest and turned into hex; getTelephonyId returns an empty
     * string, so the first part is always skipped. If hashing yields nothing, the unhashed joined
     * string is kept, and only an empty joined string leads to a random UUID. That result is
     * stored too, so it comes back on every later call.
     */
    public static String generateDeviceId(@NonNull Context context) {
        String id = SessionStore.getGeneratedDeviceId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        StringBuilder stringBuffer = new StringBuilder();
        String deviceId = getTelephonyId(context);
        String secureSetting = getSecureSetting(context);
        String serialId = getSerial();
        String uuid = generateHardwareUuid();
        uuid = uuid.replace(StringDecoder.decode("", ""), "");

        if (deviceId != null && deviceId.length() > 0) {
            stringBuffer.append(deviceId);
            stringBuffer.append(StringDecoder.decode("", ""));
        }
        if (secureSetting != null && secureSetting.length() > 0) {
            stringBuffer.append(secureSetting);
            stringBuffer.append(StringDecoder.decode("", ""));
        }
        if (serialId != null && serialId.length() > 0) {
            stringBuffer.append(serialId);
            stringBuffer.append(StringDecoder.decode("", ""));
        }
        if (uuid != null && uuid.length() > 0) {
            stringBuffer.append(uuid);
        }

        String result = stringBuffer.toString();
        if (stringBuffer.length() > 0) {
            try {
                byte[] bytes = digest(stringBuffer.toString());
                String hash = bytesToHex(bytes);
                if (hash != null && hash.length() > 0) {
                    result = hash;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (TextUtils.isEmpty(result)) {
            result = UUID.randomUUID().toString();
            result = result.replace(StringDecoder.decode("", ""), "");
        }
        SessionStore.setGeneratedDeviceId(context, result);
        return result;
    }

    /**
     * Returns the cached advertising id, or on a cache miss starts a background fetch and returns
     * right away, usually with an empty string.
     */
    public static String getAdvertisingId(@NonNull Context context) {
        return getAdvertisingIdAsync(context, null);
    }


    /**
     * On a cache hit the callback runs at once on the caller's thread; on a miss it runs later on
     * an io scheduler thread when fetchAdvertisingId finishes. The array lets the background task
     * write a result, but this method reads it right after scheduling, so a fetched id reaches
     * callers mainly through SessionStore.
     */
    public static String getAdvertisingIdAsync(@NonNull Context context, Runnable callback) {
        String aaid = SessionStore.getAdvertisingId(context);
        if (!TextUtils.isEmpty(aaid)) {
            if (callback != null) {
                callback.run();
            }
            return aaid;
        }
        final String[] output = {""};
        Schedulers.io().scheduleDirect(() -> fetchAdvertisingId(context, output, callback));
        return output[0];
    }

    /**
     * Hashes the input's bytes using an algorithm name and charset from StringDecoder; any failure
     * returns an empty array, which bytesToHex turns into an empty string.
     */
    private static byte[] digest(String input) {
        try {
            MessageDigest alga = MessageDigest.getInstance(StringDecoder.decode("", ""));

            alga.reset();
            alga.update(input.getBytes(StringDecoder.decode("", "")));

            byte[] bytes = alga.digest();

            return bytes;
        } catch (Exception e) {
        }
        return "".getBytes();
    }


    @SuppressLint("HardwareIds")
    private static String getTelephonyId(@NonNull Context context) {
        return "";
    }


    /**
     * Returns null below API 29; on API 29 and above it returns the setting, which itself may be
     * null.
     */
    @Nullable
    public static String getSecureSettingOnQ(@NonNull Context context) {
        // Check if running on Android Q or later（API 29以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String value = Settings.Secure.getString(context.getContentResolver(),
                    StringDecoder.decode("", ""));
            return value;
        }
        return null;
    }

    @Nullable
    public static String getBrand() {
        return Build.BRAND;
    }

    @Nullable
    public static String getModel() {
        return Build.MODEL;
    }


    /**
     * 若尚未缓存，则在后台读取远程地址的第一行并保存，然后执行runnable
     */
    public static void ensureRemoteId(Runnable runnable) {
        // On a cache hit the runnable runs at once on the caller's thread; otherwise it runs on a
        // new thread after fetchRemoteId, whether or not that fetch stored anything.
        if (!TextUtils.isEmpty(SessionStore.getRemoteId())) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        Schedulers.newThread().scheduleDirect(() -> fetchRemoteId(runnable));
    }


    private static String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取系统语言
     *
     * @return language
     */
    @NonNull
    public static String getLanguage(Context context) {
        // Gives the lower-case language code of the configuration's primary locale, for example
        // en.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * True when Build.TAGS contains a marker string or any of three file paths exists; the checks
     * stop at the first match, and false means none matched.
     */
    public static boolean hasBuildTagOrFile() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains(StringDecoder.decode("", ""))) return true;

        File file = new File(StringDecoder.decode("", ""));
        if (file.exists()) {
            return true;
        }
        file = new File(StringDecoder.decode("", ""));
        if (file.exists()) {
            return true;
        }
        file = new File(StringDecoder.decode("", ""));
        if (file.exists()) {
            return true;
        }
        return false;
    }


    /**
     * Runs on an io thread. Every failure of the Play services lookup ends as an empty id after an
     * AppLog call, which prints nothing.
     */
    private static void fetchAdvertisingId(Context context, String[] output, Runnable callback) {
        String aaid = null;
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            AppLog.printErrorPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (GooglePlayServicesNotAvailableException e) {
            AppLog.printErrorPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (Exception e) {
            AppLog.printErrorPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.toString());
        }
        String id;
        if (info != null) {
            id = info.getId();
        } else {
            id = "";
        }

        // The id is kept unless it equals the excluded value
        if (TextUtils.isEmpty(id) || !StringDecoder.decode("", "").equals(id)) {
            aaid = id;
        }

        // Only a non-empty id is cached, so a missing or excluded id leaves the store empty and
        // the next call fetches again.
        if (!TextUtils.isEmpty(aaid)) {
            SessionStore.setAdvertisingId(context, aaid);
        }
        output[0] = aaid;

        // The callback runs on this background thread in every outcome, failures included.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Reads the first line from a URL given by StringDecoder and caches its trimmed text when it
     * is non-empty. The callback still runs after an IOException.
     */
    private static void fetchRemoteId(Runnable callback) {
        try {
            URL url = new URL(StringDecoder.decode("", ""));
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = in.readLine();
            String str = line == null ? "" : line.trim();
            if (!TextUtils.isEmpty(str)) {
                SessionStore.setRemoteId(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.run();
        }
    }

}
