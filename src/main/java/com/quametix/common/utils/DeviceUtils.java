/*
 * Reads device properties and builds a device identifier that persists through CacheStore.
 * getDeviceId tries the cached value, then the advertising ID, then a secure setting on Android Q
 * and later, then getPseudoId. getPseudoId hashes a concatenation of system identifiers. The
 * advertising ID and a remote text value load on RxJava schedulers and reach callers only through
 * CacheStore on later calls. Other methods return Build fields, country, screen size and language.
 * Several of them catch exceptions and return "", null or 0 instead.
 */
package com.quametix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import cache.CacheStore;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class DeviceUtils {

    private DeviceUtils() {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    /**
     * 字节数组转大写十六进制字符串
     *
     * @param b bytes
     * @return hex string
     */
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append(StringDecoder.decode("", ""));
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Any exception is printed and "" is returned; a setting that does not exist comes back as
     * null from Settings.Secure.
     */
    private static String getSecureSetting(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return 获取 SDK 版本号
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return Android versionName. for example "5.1"
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("PrivateApi")
    private static String getOperatorCountry() {
        String countryCode = null;
        try {
            Class<?> clazz = Class.forName(StringDecoder.decode("", ""));
            Method method = clazz.getMethod(StringDecoder.decode("", ""), String.class);
            String operator = (String) method.invoke(clazz, StringDecoder.decode("", ""));
            //获取移动国家码
            int i = Integer.parseInt(operator.substring(0, 3));
            switch (i) {
                case 204:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 232:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 247:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 262:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 283:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 414:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 434:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 450:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 455:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 460:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 330:
                    countryCode = StringDecoder.decode("", "");
                    break;
                // These four numbers share one result.
                case 310:
                case 311:
                case 312:
                case 316:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 634:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 619:
                    countryCode = StringDecoder.decode("", "");
                    break;
                case 255:
                    countryCode = StringDecoder.decode("", "");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * The SIM's ISO code wins when it is exactly two characters. Otherwise CDMA phones use
     * getOperatorCountry and other phone types use the network ISO code, again accepted only at
     * length two. A null context, a missing TelephonyManager or no valid code gives "". Case is
     * kept as the source supplies it.
     */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            //1.SIM卡 判断 如果有，取SIM卡2L国家码
            String mcc = telephonyManager.getSimCountryIso();
            if (mcc != null && mcc.length() == 2) {
                return mcc;
            }
            //2,非SIM卡
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                //2.1 phoneType = CDMA
                mcc = getOperatorCountry();
            } else {
                //2.2 其他 phoneType
                mcc = telephonyManager.getNetworkCountryIso();
            }
            if (mcc != null && mcc.length() == 2) {
                return mcc;
            }
        }
        return "";
    }

    /**
     * A cached ID is reused unless it is empty or on the two-entry block list. A fresh ID comes
     * from the advertising ID, which is often empty on the first call because it loads in the
     * background, then the Q-and-later secure setting, then the pseudo ID. The result is
     * lowercased. If it is blocked, it is replaced by a decoded format of a random 0..9999 and the
     * current millis. Only a non-empty result is saved.
     */
    public static String getDeviceId(Context context) {
        List<String> limitedList = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        String didStr = CacheStore.getDeviceId(context);
        if (!TextUtils.isEmpty(didStr) && !limitedList.contains(didStr)) {
            return didStr;
        }

        String adzId = getAdvertisingId(context);
        if (TextUtils.isEmpty(adzId)) {
            adzId = getSecureSettingSinceQ(context);
            if (TextUtils.isEmpty(adzId)) {
                adzId = getPseudoId(context);
            }
        }
        if (!TextUtils.isEmpty(adzId)) {
            adzId = adzId.toLowerCase();
            if (limitedList.contains(adzId)) {
                Random random = new Random();
                adzId = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), random.nextInt(10000), System.currentTimeMillis());
            }
            CacheStore.saveDeviceId(context, adzId);
        }
        return adzId;
    }

    /**
     * The name comes from a Settings.Global entry, falling back to Build.DEVICE. It is then
     * filtered by StringUtils.replaceMatches and removeSpecialChars. A null context or any
     * exception returns "".
     */
    public static String getDeviceName(Context context) {
        try {
            String deviceName = Settings.Global.getString(context.getContentResolver(), StringDecoder.decode("", ""));
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Build.DEVICE;
            }
            if (!TextUtils.isEmpty(deviceName)) {
                deviceName = StringUtils.replaceMatches(deviceName);
                if (!TextUtils.isEmpty(deviceName)) {
                    deviceName = StringUtils.removeSpecialChars(deviceName);
                }
            }
            return deviceName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备HardwareUuid
     *
     * @return 设备HardwareUuid
     */
    private static String getHardwareUuid() {
        // The expression begins with a String, so each int is appended as text rather than summed.
        // Each term is the last digit of a Build field's length; for example, a 12-character MODEL
        // adds "2". The seed's hashCode fills the high 64 bits of the UUID and SERIAL's hashCode
        // fills the low 64, so the value depends only on those Build fields.
        try {
            String id = StringDecoder.decode("", "") +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            return new UUID(id.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On a cache miss, the non-empty legacy ID, secure setting, serial and hardware UUID are
     * joined with decoded separators. getLegacyId returns "", so it adds nothing. The joined text
     * is digested and hex-encoded. If hashing fails, digestBytes returns an empty array, toHex
     * gives "", and the raw joined text is kept. With nothing joined, a random UUID is used
     * instead. Whatever results is always cached.
     */
    public static String getPseudoId(Context context) {
        String pidStr = CacheStore.getPseudoId(context);
        if (!TextUtils.isEmpty(pidStr)) {
            return pidStr;
        }
        StringBuilder ids = new StringBuilder();
        String legacyId = getLegacyId(context);
        String secureSetting = getSecureSetting(context);
        String serial = getSerial();
        String hardwareUuid = getHardwareUuid().replace(StringDecoder.decode("", ""), "");

        if (legacyId != null && legacyId.length() > 0) {
            ids.append(legacyId);
            ids.append(StringDecoder.decode("", ""));
        }
        if (secureSetting != null && secureSetting.length() > 0) {
            ids.append(secureSetting);
            ids.append(StringDecoder.decode("", ""));
        }
        if (serial != null && serial.length() > 0) {
            ids.append(serial);
            ids.append(StringDecoder.decode("", ""));
        }
        if (hardwareUuid != null && hardwareUuid.length() > 0) {
            ids.append(hardwareUuid);
        }
        String pid = ids.toString();
        if (ids.length() > 0) {
            try {
                byte[] c = digestBytes(ids.toString());
                String hex = toHex(c);
                if (hex != null && hex.length() > 0) {
                    pid = hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(pid)) {
            pid = UUID.randomUUID().toString().replace(StringDecoder.decode("", ""), "");
        }
        CacheStore.savePseudoId(context, pid);
        return pid;
    }

    /**
     * The one-element array gives the lambda a mutable slot. On a cache miss the load is scheduled
     * on the io scheduler and the slot is returned as it stands at return time. A later successful
     * load caches the ID, so later calls return it.
     */
    public static String getAdvertisingId(Context context) {
        String idStr = CacheStore.getAdvertisingId(context);
        if (!TextUtils.isEmpty(idStr)) {
            return idStr;
        }

        String[] strings = {""};

        Schedulers.io().scheduleDirect(() -> {
            //子线程执行
            loadAdvertisingId(context, strings);
        });
        return strings[0];
    }

    /**
     * Algorithm and charset names are decoded. Any failure returns an empty array, which callers
     * treat as "no hash".
     */
    private static byte[] digestBytes(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            messageDigest.reset();
            messageDigest.update(content.getBytes(StringDecoder.decode("", "")));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    @SuppressLint({"HardwareIds"})
    private static String getLegacyId(Context context) {
        return "";
    }

    /**
     * Below Android Q this returns null without querying Settings.
     */
    public static String getSecureSettingSinceQ(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("", "")) : null;
    }

    /**
     * 返回手机品牌.
     *
     * @return like Xiaomi
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 返回手机型号.
     *
     * @return like M356KW
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the cached value, or "" at once while fetchRemoteValue runs on a new thread;
     * successRun then runs on that worker thread.
     */
    public static String getCachedRemoteValue(Runnable successRun) {
        if (!TextUtils.isEmpty(CacheStore.getRemoteValue())) {
            return CacheStore.getRemoteValue();
        }
        Schedulers.newThread().scheduleDirect(() -> {
            //子线程执行
            fetchRemoteValue(successRun);
        });
        return "";
    }

    /**
     * 返回手机序列号.
     *
     * @return like F6HN826153388
     */
    public static String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs a non-null context; it returns the language of the configuration's primary locale.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 检查 Build.TAGS 及若干文件是否存在.
     */
    public static boolean hasMarkerTagOrFiles() {
        // The || chain stops at the first hit: the decoded tag in Build.TAGS, or any of three
        // decoded paths existing.
        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains(StringDecoder.decode("", ""))) ||
                (new File(StringDecoder.decode("", ""))).exists() ||
                (new File(StringDecoder.decode("", ""))).exists() ||
                (new File(StringDecoder.decode("", ""))).exists();
    }

    /**
     * Every failure is logged through LogUtils and leaves adInfo null, so id stays "". An empty ID
     * passes through as "", a null ID as null, and an ID equal to the decoded placeholder is
     * dropped to null. Only a non-empty ID is cached.
     */
    private static void loadAdvertisingId(Context context, String[] strings) {
        String advertisingId = null;
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            LogUtils.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (GooglePlayServicesNotAvailableException e) {
            LogUtils.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.toString());
        }
        String id = "";
        if (null != adInfo) {
            id = adInfo.getId();
        }
        if (TextUtils.isEmpty(id)
                || !StringDecoder.decode("", "").equals(id)) {
            advertisingId = id;
        }
        if (!TextUtils.isEmpty(advertisingId)) {
            CacheStore.saveAdvertisingId(context, advertisingId);
        }
        strings[0] = advertisingId;
    }

    /**
     * Only the trimmed first line is read, and a non-empty line overwrites the cached value. Only
     * IOException is caught, so successRun is skipped when opening or reading fails, but it still
     * runs when the line is empty.
     */
    private static void fetchRemoteValue(Runnable successRun) {
        try {
            URL url = new URL(StringDecoder.decode("", ""));
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = in.readLine();
            String present_value = line != null ? line.trim() : "";
            if (!TextUtils.isEmpty(present_value)) {
                CacheStore.saveRemoteValue(present_value);
            }
            if (null != successRun) {
                successRun.run();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context gives 0; otherwise the size is the current DisplayMetrics pixel width, and
     * the height method below works the same way.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
