/*
 * Static helpers for plugins: an MD5 hex digest, UTF-8 URL encoding, AES/ECB/PKCS5 encryption with
 * Base64 text, and device identifiers read from UserUtils. Config lookups go through the
 * ConfigReader singleton. Most identifier getters turn null into "" so callers can concatenate
 * them directly. The methods keep no state of their own and can be called in any order.
 */
package com.ct108.sdk;

import android.util.Base64;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.JSONHelper;
import com.ct108.sdk.common.PackageUtils;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 供插件调用系统相关的api
 */
public class Utils {

    /**
     * MD5摘要
     * 
     * @param inStr 源字符串
     * @return 小写十六进制的摘要字符串
     */
    public static String MD5(String inStr) {
        // Null input yields "" instead of a digest.
        if (inStr == null) {
            return "";
        }
        // The table is uppercase, and the finished string is lowercased at the end.
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };
        try {
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            byte[] buffer = inStr.getBytes();
            MessageDigest mdTemp;
            mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex characters. Because the byte is sign-extended to int,
                // the high nibble needs the & 0xf mask: byte 0xAB (-85) gives 0xA then 0xB, i.e.
                // "ab" after lowercasing. A 16-byte MD5 digest therefore yields 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            Locale locale = Locale.getDefault();
            return new String(str).toLowerCase(locale);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 使用UTF-8进行url编码
     * 
     * @param inStr 源字符串
     * @return 编码后的字符串
     */
    public static String UrlEncode(String inStr) {
        try {
            // On UnsupportedEncodingException the input is returned unchanged.
            inStr = URLEncoder.encode(inStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return inStr;
    }

    /**
     * 获取设备的imei号
     * 
     * @return imei号
     */
    public static String getImei() {
        // A null from UserUtils becomes "". The same mapping is used for the system id, SIM serial
        // and IMSI below.
        return UserUtils.getImei() == null ? "" : UserUtils.getImei();
    }

    /**
     * 获取系统ID
     * 
     * @return 系统ID，如果没有则返回空字符串
     */
    public static String getSystemId() {
        return UserUtils.getSystemId() == null ? "" : UserUtils.getSystemId();
    }

    /**
     * 获取用户的wifi id
     * 
     * @return wifi id
     */
    public static String getWifiId() {
        String wifiid = UserUtils.getWifi();
        if (wifiid != null) {
            // Strips NUL characters that the wifi id may carry.
            wifiid = wifiid.replace("\0", "");
        } else {
            wifiid = "";
        }
        return wifiid;
    }

    /**
     * 获取sim卡的序列号
     * 
     * @return sim卡序列号，如果没有则返回空字符串
     */
    public static String getSimSerialNumber() {
        return UserUtils.getSimSerialNumber() == null ? "" : UserUtils.getSimSerialNumber();
    }

    /**
     * 获取sim卡的imsi
     * 
     * @return sim卡的imsi，如果没有则返回空字符串
     */
    public static String getImsi() {
        return UserUtils.getImsi() == null ? "" : UserUtils.getImsi();
    }

    /**
     * 获取用户手机设备的UniqueID
     * 
     * @return 唯一ID
     */
    public static String getHallUniqueID() {
        // Unlike the identifier getters above, this passes the UserUtils value through without
        // mapping null to "".
        return UserUtils.getHallUniqueID();
    }

    /**
     * 获取游戏版本code
     * 
     * @return 游戏版本code
     */
    public static int getVersionCode() {
        return PackageUtils.getVersionCode();
    }

    /**
     * Only when the active SDK name equals "TCY" (ignoring case) does it read
     * sk.sk_sms_pay_channel_id from that SDK's config entry. Otherwise, or when "sk" is absent or
     * JSON null, it returns "".
     */
    public static String getSmsPayChannelId() {
        String smsPayChannelID = "";
        String usingSdkName = ConfigReader.getInstance().getUsingSDKName();
        if (usingSdkName.equalsIgnoreCase("TCY")) {
            JSONObject jsonSdk = ConfigReader.getInstance().getUserSDK();
            if (jsonSdk != null && jsonSdk.has("sk") && !jsonSdk.isNull("sk")) {
                JSONObject skObject = JSONHelper.getJSONObject(jsonSdk, "sk");
                if (skObject != null) {
                    smsPayChannelID = JSONHelper.getJSONString(skObject, "sk_sms_pay_channel_id");
                }
            }
        }
        return smsPayChannelID;
    }

    /**
     * 判断是否是调试模式
     * 
     * @return 1:是调试模式; 0:非调试模式
     */
    public static int isDebug() {
        // Returns an int instead of a boolean: 1 for debug, 0 otherwise.
        return ConfigReader.getInstance().isDebug() ? 1 : 0;
    }

    /**
     * AES的加密/解密方法
     * 
     * @param source 待加密/解密的字符串
     * @param aesKey 密钥，必须为16位
     * @param encryptFlag 标记，如果是0，则为加密；非0为解密
     * @return 加密/解密的结果
     */
    public static String AES(String source, String aesKey, int encryptFlag) {
        String result = null;
        // Empty or null source, or a key that is not exactly 16 characters, returns null, while a
        // failure inside the cipher returns "". Sixteen ASCII characters give a 16-byte AES-128
        // key.
        if (source == null || source.equals("") || aesKey == null || aesKey.length() != 16) {
            return result;
        }
        try {
            byte[] raw = aesKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // PKCS5 padding rounds output up to whole 16-byte blocks. A 5-byte input encrypts to
            // one 16-byte block, which Base64 turns into 24 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (encryptFlag == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(source.getBytes("utf-8"));
                // Base64.DEFAULT ends the output with a newline, which trim removes; line breaks
                // inside longer output remain.
                result = Base64.encodeToString(encrypted, Base64.DEFAULT).trim();
            } else {
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                // Decryption expects the Base64 form produced by the encrypt branch; the decoder
                // accepts the embedded line breaks.
                byte[] decoded = Base64.decode(source, Base64.DEFAULT);
                byte[] decrypted = cipher.doFinal(decoded);
                result = new String(decrypted, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }
}
