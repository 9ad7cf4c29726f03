/*
 * Checks two server-facing rules against the appkey from ConfigReader: Utility.makePaySign must
 * equal md5 of the decoded, sorted query, and JniHelper's encryption must be AES/ECB with PKCS5
 * padding keyed by the appkey bytes, in MIME Base64. makeSignData and getSignData are then checked
 * to carry the password there and back through a JSON object and a map.
 */
package com.ct108.sdk.common;

import static org.junit.Assert.assertEquals;

import com.ct108.plugin.ChannelTestCase;
import com.ct108.sdk.JniHelper;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

/** The pay sign and the appkey AES that the servers check (the login sign: ChannelJobsTest). */
public class SigningRulesTest extends ChannelTestCase {

    @Test
    public void paySignSortsPairsDropsEmptyValuesAndDecodesOnce() throws Exception {
        // Worked case: b is empty and dropped; user_name decodes to "a/b c" ('+' becomes a space);
        // c decodes once to "x&y=z+", so the %2B stays a plus; d keeps its '=' signs; pairs are
        // sorted by key; host and path are not signed.
        String url = ActionUrl.PAY_HOST
                + "thirdpay/createtrade.aspx?way_op=qh360pay&b=&user_name=a%2Fb+c&a=1&c=x%26y%3Dz%2B&d=YWJj==";
        assertEquals(md5("a=1&c=x&y=z+&d=YWJj==&user_name=a/b c&way_op=qh360pay"), Utility.makePaySign(url));
    }

    @Test
    public void aesRoundTripsThroughJniHelperAndSignData() throws Exception {
        // long enough for a line break in the Base64 text
        String pwd = "密码:0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz";
        String enc = JniHelper.b(pwd);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The JDK cipher decrypts with the appkey bytes as the AES key, so the appkey must be 16,
        // 24 or 32 bytes long.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key().getBytes("UTF-8"), "AES"));
        // The MIME decoder skips line breaks, which the long password puts in the Base64 text.
        assertEquals(pwd, new String(c.doFinal(Base64.getMimeDecoder().decode(enc)), "UTF-8"));
        assertEquals(pwd, JniHelper.a(enc));
        JSONObject json = new JSONObject().put("Password", pwd).put("WifiID", "wifi").put("SystemID", "")
                .put("UserName", "u");
        // makeSignData wraps the encrypted Password in ### markers and leaves the empty SystemID
        // and UserName unchanged.
        Utility.makeSignData(json);
        assertEquals("###" + enc + "###", json.getString("Password"));
        assertEquals("", json.getString("SystemID"));
        assertEquals("u", json.getString("UserName"));
        // getSignData works on a map, so the JSON's pairs are copied across and an extra plain
        // ImeiID is added to show it is left alone.
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> k = json.keys(); k.hasNext();) {
            String key = k.next();
            map.put(key, json.get(key));
        }
        map.put("ImeiID", "imei");
        Utility.getSignData(map);
        // Whatever makeSignData did to WifiID, getSignData gives back the plain values, Password
        // included.
        assertEquals(pwd, map.get("Password"));
        assertEquals("wifi", map.get("WifiID"));
        assertEquals("imei", map.get("ImeiID"));
        assertEquals("u", map.get("UserName"));
    }
}
