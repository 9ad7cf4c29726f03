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

    private static TelephonyManager telephony() {
        Context ctx = UserApi.getContext();
        return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei() {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "imei: " + e.getMessage());
            return null;
        }
    }

    public static String getImsi() {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            Log.w(TAG, "imsi: " + e.getMessage());
            return null;
        }
    }

    public static String getSimSerialNumber() {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (SecurityException e) {
            Log.w(TAG, "sim serial: " + e.getMessage());
            return null;
        }
    }

    /** The Wi-Fi MAC address. */
    public static String getWifi() {
        Context ctx = UserApi.getContext();
        if (ctx == null) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (SecurityException e) {
            Log.w(TAG, "wifi: " + e.getMessage());
            return null;
        }
    }

    /** Settings.Secure.ANDROID_ID. */
    public static String getSystemId() {
        Context ctx = UserApi.getContext();
        if (ctx == null) {
            return null;
        }
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            Log.w(TAG, "system id: " + e.getMessage());
            return null;
        }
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
