/*
 * Stand-in for 360's account side (the accounts behind the 360 game SDK and 360's open API):
 * one 360 account per device, access tokens, and the real-name record. Used in-process by the
 * 360 SDK stand-in (Matrix) and by the stand-in server's https://openapi.360.cn/user/me.json.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class QihooAccounts {

    private static final Map<String, String> qidByDevice = new HashMap<String, String>();
    private static final Map<String, String> qidByToken = new HashMap<String, String>();
    /** qid -> 1 minor, 2 adult; absent = no real name registered. */
    private static final Map<String, Integer> realName = new HashMap<String, Integer>();
    private static long nextQid = 1500000001L;

    private QihooAccounts() {
    }

    /**
     * Logs the device's 360 account in (creating it on the device's first login) and returns a
     * new access token for it (32 of [0-9A-Za-z], URL-safe). The same deviceKey always reaches the same
     * account.
     */
    public static synchronized String login(String deviceKey) {
        String key = String.valueOf(deviceKey);
        // Each device key maps to one account for good, whereas on 360 a device can sign in to any
        // account.
        String qid = qidByDevice.get(key);
        if (qid == null) {
            qid = String.valueOf(nextQid++);
            qidByDevice.put(key, qid);
            StandInServer.log("360 account " + qid + " created for device " + key);
        }
        String token = StandInServer.token(32);
        qidByToken.put(token, qid);
        StandInServer.log("360 login of account " + qid);
        return token;
    }

    /** The 360 user id (digits) the token was issued for, or null for an unknown token. */
    public static synchronized String userIdOf(String token) {
        return token == null ? null : qidByToken.get(token);
    }

    /** 0 no real name registered (or unknown qid), 1 minor, 2 adult. */
    public static synchronized int realNameStatus(String qid) {
        Integer s = qid == null ? null : realName.get(qid);
        return s == null ? 0 : s;
    }

    /** Records the account's real name as adult or minor; an unknown qid is ignored (logged). */
    public static synchronized void registerRealName(String qid, boolean adult) {
        if (qid == null || !qidByDevice.containsValue(qid)) {
            StandInServer.log("real name for unknown 360 account " + qid + " ignored");
            return;
        }
        realName.put(qid, adult ? 2 : 1);
    }

    /** The body of user/me.json for an access token: the account, or 360's error object. */
    static synchronized JSONObject meJson(String token) throws JSONException {
        String qid = userIdOf(token);
        JSONObject o = new JSONObject();
        if (qid == null) {
            o.put("error_code", "4010201");
            o.put("error", "access token不可用");
        } else {
            // The name, avatar, sex and area are fixed here; 360 returns the account's own
            // profile.
            o.put("id", qid);
            o.put("name", "360U" + qid);
            o.put("avatar", "");
            o.put("sex", "未知");
            o.put("area", "");
        }
        return o;
    }
}
