/*
 * Stand-in for the user library's device-id helpers (com.uc108.mobile.tcy.userlibrary.UserUtils).
 * Each id is read from Android's services of the context given to UserApi.init; "" or null where
 * the device has none, or the app may not read it.
 */
package com.uc108.mobile.tcy.userlibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;

public class UserUtils {
    private static final String TAG = "UserUtils";

    /** Reads one id from the context given to UserApi.init; null without it or without the permission. */
    private interface Reader {
        String read(Context ctx);
    }

    private static String read(String what, Reader reader) {
        Context ctx = UserApi.getContext();
        if (ctx == null) {
            return null;
        }
        try {
            return reader.read(ctx);
        } catch (SecurityException e) {
            Log.w(TAG, what + ": " + e.getMessage());
            return null;
        }
    }

    private interface PhoneReader {
        String read(TelephonyManager tm);
    }

    /** Reads one id from the TelephonyManager; null on a device without one. */
    private static String phone(String what, PhoneReader reader) {
        return read(what, ctx -> {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : reader.read(tm);
        });
    }

    public static String getImei() {
        return phone("imei", tm -> tm.getDeviceId());
    }

    public static String getImsi() {
        return phone("imsi", tm -> tm.getSubscriberId());
    }

    public static String getSimSerialNumber() {
        return phone("sim serial", tm -> tm.getSimSerialNumber());
    }

    /** The Wi-Fi MAC address. */
    public static String getWifi() {
        return read("wifi", ctx -> {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        });
    }

    /** Settings.Secure.ANDROID_ID. */
    public static String getSystemId() {
        return read("system id", ctx -> Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** MD5 (lower-case hex) of imei, system id and Wi-Fi MAC; null when the device has none of them. */
    public static String getHallUniqueID() {
        String ids = nonNull(getImei()) + nonNull(getSystemId()) + nonNull(getWifi());
        if (ids.isEmpty()) {
            return null;
        }
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(ids.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "hall id: " + e.getMessage());
            return null;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
