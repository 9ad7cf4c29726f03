/*
 * Stand-in for the vendor's account server (sdk.debug.example:1910): login, current user,
 * registration, SMS codes, phone binding, password and name changes, login image codes
 * (shared/protocol.md E1-E20). Answers are the envelope {"StatusCode","Message","Data"} with the
 * types JsonParseUtils casts to. Runs under StandInServer.LOCK.
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class AccountHandler {

    /** Failed logins of a user after which login needs an image code (20120). */
    static final int FAILS_BEFORE_CODE = 3;
    static final long SMS_LIFETIME_MS = 10 * 60 * 1000L;

    // Status codes the client reads by value, and the server's own refusals.
    static final int NOT_LOGGED_IN = 10003;
    static final int NO_USER = 20101;
    static final int WRONG_PASSWORD = 20102;
    static final int NEEDS_ACTIVATION = 20114;
    static final int NEEDS_CODE = 20120;
    static final int WRONG_CODE = 20121;
    static final int BAD_NAME = 20201;
    static final int NAME_TAKEN = 20202;
    static final int BAD_PASSWORD = 20203;
    static final int BAD_MOBILE = 20204;
    static final int MOBILE_TAKEN = 20205;
    static final int WRONG_SMS = 20206;
    static final int NOT_BOUND = 20207;
    static final int NOT_ALLOWED = 20208;
    static final int BAD_REQUEST = 20209;

    static final class User {
        final int id;
        String name;
        String password; // plain text
        int sex = -1;
        final int type;
        String mobile;
        /** The five MobileHardInfo values (plain) sent at registration. */
        final Map<String, String> regHardInfo;
        final boolean oneKey;
        final String regFrom;
        String qid;
        boolean renamedOnce;
        int failedLogins;
        String activationKey;
        String recommender;

        User(int id, String name, String password, int type, Map<String, String> regHardInfo, boolean oneKey,
                String regFrom) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.type = type;
            this.regHardInfo = regHardInfo;
            this.oneKey = oneKey;
            this.regFrom = regFrom;
        }
    }

    private static final class Sms {
        final String code;
        final int userId;
        final long expires;

        Sms(String code, int userId) {
            this.code = code;
            this.userId = userId;
            this.expires = System.currentTimeMillis() + SMS_LIFETIME_MS;
        }
    }

    static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static int nextId = 100001;
    /** "purpose|mobile" -> code; purposes: register, 7 bind, 4 unbind, 13 password. */
    private static final Map<String, Sms> sms = new HashMap<String, Sms>();
    /** mobile -> last code sent to it (read-out). */
    static final Map<String, String> lastSms = new HashMap<String, String>();
    /** sid cookie -> user id; hardware info -> user id of the last login from it. */
    private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private static final Map<String, Integer> loginByHardInfo = new HashMap<String, Integer>();
    private static Integer lastLogin;

    private static final String[] HARD_KEYS = { "WifiID", "SystemID", "ImeiID", "ImsiID", "SimSerialNO" };

    private AccountHandler() {
    }

    static Reply handle(Req req) throws Exception {
        String k = req.key;
        if (k.equals("/user/activate")) {
            return activate(req);
        }
        if (k.equals("/user/vaildcode")) {
            String[] code = ImageCodes.issue();
            JSONObject data = new JSONObject().put("VerifyCodeImage", code[1]).put("CodeID", code[0]);
            return answer(0, "", data, "image code " + code[0]);
        }
        JSONObject in;
        try {
            in = req.json();
        } catch (JSONException e) {
            return answer(BAD_REQUEST, "请求格式错误", null, "body is not JSON");
        }
        if (k.equals("/login/authorize")) return login(in);
        if (k.equals("/user/currentuser")) return currentUser(req, in);
        if (k.equals("/register/register")) return register(in);
        if (k.equals("/register/checkusernameexist")) return checkNameExists(in);
        if (k.equals("/register/checkmobileexist")) return checkMobileExists(in);
        if (k.equals("/register/checkusernameisvaild")) return checkNameValid(in);
        if (k.equals("/register/sendsmscode")) return sendRegisterSms(in);
        if (k.equals("/user/sendsmscode")) return sendSms(in, false);
        if (k.equals("/user/sendsmscodenologin")) return sendSms(in, true);
        if (k.equals("/user/bindmobile")) return bindMobile(in);
        if (k.equals("/user/unbindmobile")) return unbindMobile(in);
        if (k.equals("/user/updatepassword")) return updatePassword(in);
        if (k.equals("/user/updatepasswordbybindmobile")) return updatePasswordByMobile(in);
        if (k.equals("/user/updatepasswordbymobileclient")) return resetPasswordByDevice(in);
        if (k.equals("/user/updateusername")) return updateName(in);
        if (k.equals("/user/updatesex")) return updateSex(in);
        if (k.equals("/user/updateusernameandpassword")) return updateNameAndPassword(in);
        if (k.equals("/user/isbindmobile")) return boundMobileOf(in);
        if (k.equals("/user/checkuser")) return checkUser(in);
        if (k.equals("/user/getverifyflags")) return verifyFlags(in);
        return Reply.notFound();
    }

    // ---------------------------------------------------------------------------------- E1, E2

    private static Reply login(JSONObject in) throws JSONException {
        User u;
        if (in.has("UserName")) {
            u = byName(in.optString("UserName"));
        } else if (in.has("Mobile")) {
            u = byNameOrMobile(in.optString("Mobile"));
        } else {
            u = users.get(in.optInt("UserID"));
        }
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (u.failedLogins >= FAILS_BEFORE_CODE) {
            String code = in.optString("VerifyCode", "");
            String codeId = in.optString("CodeID", "");
            if (code.isEmpty() || codeId.isEmpty()) {
                return answer(NEEDS_CODE, "请输入验证码", null, "needs image code (" + u.name + ")");
            }
            if (!ImageCodes.check(codeId, code)) {
                return answer(WRONG_CODE, "验证码错误", null, "wrong image code (" + u.name + ")");
            }
        }
        if (!u.password.equals(StandInServer.plain(in.optString("Password", "")))) {
            u.failedLogins++;
            return answer(WRONG_PASSWORD, "密码错误", null, "wrong password (" + u.name + ", " + u.failedLogins + ")");
        }
        u.failedLogins = 0;
        if (u.activationKey != null) {
            JSONObject data = new JSONObject().put("ActiveUrl",
                    "http://sdk.debug.example:1910/User/Activate?UserID=" + u.id + "&Key=" + u.activationKey);
            return answer(NEEDS_ACTIVATION, "账号需要激活", data, "needs activation (" + u.name + ")");
        }
        String sid = StandInServer.token(24);
        sessions.put(sid, u.id);
        loginByHardInfo.put(hardInfoKey(in.optJSONObject("MobileHardInfo")), u.id);
        lastLogin = u.id;
        JSONObject data = new JSONObject();
        data.put("UserID", u.id);
        data.put("UserName", u.name);
        data.put("AccessToken", StandInServer.token(32));
        data.put("ExpiredTimestamp", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600));
        Reply r = answer(0, "", data, "login " + u.name + " (" + u.id + ")");
        r.headers.add(new String[] { "Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly" });
        return r;
    }

    /** E2: the user of the sid cookie; else the last login from the same device; else the last login. */
    private static Reply currentUser(Req req, JSONObject in) throws JSONException {
        Integer id = sessions.get(req.cookies.get("sid"));
        String how = "cookie";
        if (id == null) {
            id = loginByHardInfo.get(hardInfoKey(in.optJSONObject("MobileHardInfo")));
            how = "device";
        }
        if (id == null) {
            id = lastLogin;
            how = "last login";
        }
        User u = id == null ? null : users.get(id);
        if (u == null) {
            return answer(NOT_LOGGED_IN, "用户未登录", null, "no session");
        }
        JSONObject info = new JSONObject();
        info.put("Password", u.type == 64 ? u.password : StandInServer.signed(u.password));
        info.put("ID", "");
        info.put("Name", "");
        info.put("NativeCity", "");
        info.put("RegFrom", u.regFrom == null ? "" : u.regFrom);
        info.put("Country", "");
        info.put("City", "");
        info.put("Sex", u.sex == 1 ? 1 : 0);
        info.put("HandPhone", u.mobile == null ? "" : u.mobile);
        info.put("Type", u.type);
        JSONObject data = new JSONObject();
        data.put("UserInfo", info);
        data.put("IsBindMobile", u.mobile != null);
        data.put("IsOneKeyRegHardInfo", oneKeyOnThisDevice(u, in.optJSONObject("MobileHardInfo")));
        return answer(0, "", data, "user " + u.name + " (by " + how + ")");
    }

    private static Reply activate(Req req) {
        User u = users.get(parseInt(req.param("UserID")));
        if (u == null || u.activationKey == null || !u.activationKey.equals(req.param("Key"))) {
            return Reply.html("<html><body>激活链接无效</body></html>", "activation refused");
        }
        u.activationKey = null;
        return Reply.html("<html><body>账号已激活，请重新登录</body></html>", "activated " + u.name);
    }

    // ---------------------------------------------------------------------------------- E3-E7

    private static Reply register(JSONObject in) throws JSONException {
        Map<String, String> hard = hardInfo(in.optJSONObject("MobileHardInfo"));
        String regFrom = in.optString("RegFrom", "");
        User u;
        String answerPassword;
        if (in.has("Mobile")) {
            String mobile = in.optString("Mobile");
            String password = in.optString("Password", "");
            if (!isMobile(mobile)) {
                return answer(BAD_MOBILE, "手机号格式不正确", null, "bad mobile");
            }
            if (byMobile(mobile) != null) {
                return answer(MOBILE_TAKEN, "手机号已被注册", null, "mobile taken");
            }
            if (!validPassword(password)) {
                return answer(BAD_PASSWORD, "密码须为6-16位字母或数字", null, "bad password");
            }
            if (!useSms("register", mobile, in.optString("SmsCode", null), 0)) {
                return answer(WRONG_SMS, "短信验证码错误", null, "wrong sms code");
            }
            u = newUser(generatedName("tcy~"), password, 0, hard, false, regFrom);
            u.mobile = mobile;
            answerPassword = password;
        } else if (in.has("UserName")) {
            String name = in.optString("UserName").trim();
            String signedPassword = in.optString("Password", "");
            String password = StandInServer.plain(signedPassword);
            String bad = chosenNameProblem(name);
            if (bad != null) {
                return answer(BAD_NAME, bad, null, "bad name");
            }
            if (byName(name) != null) {
                return answer(NAME_TAKEN, "用户名已被注册", null, "name taken");
            }
            if (!validPassword(password)) {
                return answer(BAD_PASSWORD, "密码须为6-16位字母或数字", null, "bad password");
            }
            u = newUser(name, password, 0, hard, false, regFrom);
            answerPassword = signedPassword;
        } else {
            u = newUser(generatedName("tcy~"), StandInServer.token(8), 0, hard, true, regFrom);
            answerPassword = u.password;
        }
        u.recommender = in.optString("RecommenderID", null);
        JSONObject data = new JSONObject().put("UserID", u.id).put("UserName", u.name).put("Password", answerPassword);
        return answer(0, "", data, "registered " + u.name + " (" + u.id + ")");
    }

    private static Reply checkNameExists(JSONObject in) throws JSONException {
        String name = in.optString("UserName", "");
        if (name.isEmpty()) {
            return answer(BAD_NAME, "用户名不能为空", false, "no name");
        }
        boolean exists = byName(name) != null;
        return answer(0, "", exists, exists ? "name exists" : "name free");
    }

    private static Reply checkMobileExists(JSONObject in) throws JSONException {
        String mobile = in.optString("Mobile", "");
        if (!isMobile(mobile)) {
            return answer(BAD_MOBILE, "手机号格式不正确", false, "bad mobile");
        }
        boolean exists = byMobile(mobile) != null;
        return answer(0, "", exists, exists ? "mobile exists" : "mobile free");
    }

    private static Reply checkNameValid(JSONObject in) throws JSONException {
        String name = in.optString("UserName", "").trim();
        String bad = chosenNameProblem(name);
        if (bad == null && byName(name) != null) {
            bad = "用户名已被注册";
        }
        return answer(0, bad == null ? "用户名可用" : bad, bad == null, bad == null ? "name valid" : "name invalid");
    }

    private static Reply sendRegisterSms(JSONObject in) throws JSONException {
        String mobile = in.optString("Mobile", "");
        if (!isMobile(mobile)) {
            return answer(BAD_MOBILE, "手机号格式不正确", null, "bad mobile");
        }
        if (byMobile(mobile) != null) {
            return answer(MOBILE_TAKEN, "手机号已被注册", null, "mobile taken");
        }
        issueSms("register", mobile, 0);
        return answer(0, "", null, "sms sent");
    }

    // ---------------------------------------------------------------------------------- E8-E13

    /** E8: type 7 bind (new number), 4 unbind (bound number) while logged in; 13 password without login. */
    private static Reply sendSms(JSONObject in, boolean noLogin) throws JSONException {
        int type = in.optInt("VerifyCodeType", -1);
        String mobile = in.optString("Mobile", "");
        User u = users.get(in.optInt("UserID", 0));
        if (noLogin ? type != 13 : type != 7 && type != 4) {
            return answer(BAD_REQUEST, "验证码类型错误", null, "bad type " + type);
        }
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (!isMobile(mobile)) {
            return answer(BAD_MOBILE, "手机号格式不正确", null, "bad mobile");
        }
        if (type == 7) {
            if (u.mobile != null) {
                return answer(NOT_ALLOWED, "账号已绑定手机，请先解绑", null, "already bound");
            }
            if (byMobile(mobile) != null) {
                return answer(MOBILE_TAKEN, "该手机号已绑定其他账号", null, "mobile taken");
            }
        } else if (!mobile.equals(u.mobile)) {
            return answer(NOT_BOUND, "手机号与账号绑定的手机不符", null, "not the bound mobile");
        }
        issueSms(String.valueOf(type), mobile, u.id);
        return answer(0, "", null, "sms sent (type " + type + ")");
    }

    private static Reply bindMobile(JSONObject in) throws JSONException {
        JSONObject v = in.optJSONObject("verifyData");
        if (v == null || v.optInt("VerifyCodeType", -1) != 7) {
            return answer(BAD_REQUEST, "请求参数错误", null, "bad request");
        }
        User u = users.get(v.optInt("UserID", 0));
        String mobile = v.optString("Mobile", "");
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (u.mobile != null) {
            return answer(NOT_ALLOWED, "账号已绑定手机，请先解绑", null, "already bound");
        }
        if (byMobile(mobile) != null) {
            return answer(MOBILE_TAKEN, "该手机号已绑定其他账号", null, "mobile taken");
        }
        if (!useSms("7", mobile, v.optString("VerifyCode", null), u.id)) {
            return answer(WRONG_SMS, "短信验证码错误", null, "wrong sms code");
        }
        u.mobile = mobile;
        return answer(0, "", null, "bound " + mobile + " to " + u.name);
    }

    /**
     * Refuses an SMS-checked request on the bound mobile (verifyData: VerifyCodeType, UserID,
     * Mobile) that is malformed, of an unknown user or not on the user's bound mobile; else null.
     */
    private static Reply boundMobileRefusal(JSONObject v, int type) throws JSONException {
        if (v == null || v.optInt("VerifyCodeType", -1) != type) {
            return answer(BAD_REQUEST, "请求参数错误", null, "bad request");
        }
        User u = users.get(v.optInt("UserID", 0));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (u.mobile == null || !u.mobile.equals(v.optString("Mobile", ""))) {
            return answer(NOT_BOUND, "手机号与账号绑定的手机不符", null, "not the bound mobile");
        }
        return null;
    }

    private static Reply unbindMobile(JSONObject in) throws JSONException {
        JSONObject v = in.optJSONObject("verifyData");
        Reply refused = boundMobileRefusal(v, 4);
        if (refused != null) {
            return refused;
        }
        User u = users.get(v.optInt("UserID", 0));
        String mobile = u.mobile;
        if (!useSms("4", mobile, v.optString("VerifyCode", null), u.id)) {
            return answer(WRONG_SMS, "短信验证码错误", null, "wrong sms code");
        }
        u.mobile = null;
        return answer(0, "", null, "unbound " + mobile + " from " + u.name);
    }

    /** E11: by old password (verifyData.Password) or by the one-key device (verifyData.HardInfo). */
    private static Reply updatePassword(JSONObject in) throws JSONException {
        JSONObject v = in.optJSONObject("verifyData");
        if (v == null) {
            return answer(BAD_REQUEST, "请求参数错误", null, "bad request");
        }
        User u = users.get(v.optInt("UserID", 0));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (v.has("Password")) {
            if (!u.password.equals(StandInServer.plain(v.optString("Password")))) {
                return answer(WRONG_PASSWORD, "原密码错误", null, "wrong old password");
            }
        } else if (!oneKeyOnThisDevice(u, v.optJSONObject("HardInfo"))) {
            return answer(NOT_ALLOWED, "设备信息不符", null, "not the registering device");
        }
        return setPassword(u, StandInServer.plain(in.optString("newPassword", "")));
    }

    private static Reply updatePasswordByMobile(JSONObject in) throws JSONException {
        JSONObject v = in.optJSONObject("verifyData");
        Reply refused = boundMobileRefusal(v, 13);
        if (refused != null) {
            return refused;
        }
        User u = users.get(v.optInt("UserID", 0));
        String mobile = u.mobile;
        String password = StandInServer.plain(in.optString("newPassword", ""));
        if (!validPassword(password)) {
            return answer(BAD_PASSWORD, "密码须为6-16位字母或数字", null, "bad password");
        }
        if (!useSms("13", mobile, v.optString("VerifyCode", null), u.id)) {
            return answer(WRONG_SMS, "短信验证码错误", null, "wrong sms code");
        }
        return setPassword(u, password);
    }

    /** E13: by name and the one-key device; verifyData.ID carries the client's user id (0 when none). */
    private static Reply resetPasswordByDevice(JSONObject in) throws JSONException {
        JSONObject v = in.optJSONObject("verifyData");
        if (v == null || !v.has("ID")) {
            return answer(BAD_REQUEST, "请求参数错误", null, "no verifyData.ID");
        }
        User u = byNameOrMobile(v.optString("UserName", ""));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (!oneKeyOnThisDevice(u, v.optJSONObject("HardInfo"))) {
            return answer(NOT_ALLOWED, "该账号不是本机一键注册的账号", null, "not the registering device");
        }
        return setPassword(u, StandInServer.plain(in.optString("newPassword", "")));
    }

    private static Reply setPassword(User u, String password) throws JSONException {
        if (!validPassword(password)) {
            return answer(BAD_PASSWORD, "密码须为6-16位字母或数字", null, "bad password");
        }
        u.password = password;
        u.failedLogins = 0;
        return answer(0, "", null, "password of " + u.name + " changed");
    }

    // ---------------------------------------------------------------------------------- E14-E19

    private static Reply updateName(JSONObject in) throws JSONException {
        User u = users.get(in.optInt("UserID", 0));
        if (u == null || !u.name.equalsIgnoreCase(in.optString("OldUserName", ""))) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        String problem = renameProblem(u, in.optString("NewUserName", "").trim());
        if (problem != null) {
            return answer(NOT_ALLOWED, problem, null, "rename refused");
        }
        String old = u.name;
        u.name = in.optString("NewUserName").trim();
        u.renamedOnce = true;
        return answer(0, "", null, "renamed " + old + " -> " + u.name);
    }

    private static Reply updateSex(JSONObject in) throws JSONException {
        User u = users.get(in.optInt("UserID", 0));
        int sex = in.optInt("Sex", -1);
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (sex != 0 && sex != 1) {
            return answer(BAD_REQUEST, "性别参数错误", null, "bad sex " + sex);
        }
        u.sex = sex;
        return answer(0, "", null, "sex of " + u.name + " = " + sex);
    }

    /** E16 (after one-key registration): plain new password, 3-field plain HardInfo; name first, then password. */
    private static Reply updateNameAndPassword(JSONObject in) throws JSONException {
        User u = users.get(in.optInt("UserID", 0));
        if (u == null || !u.name.equalsIgnoreCase(in.optString("OldUserName", ""))) {
            return partial("用户不存在", false, "unknown user");
        }
        JSONObject v = in.optJSONObject("verifyData");
        JSONObject hard = v == null ? null : v.optJSONObject("HardInfo");
        for (String key : new String[] { "WifiID", "SystemID", "ImeiID" }) {
            if (hard == null || u.regHardInfo == null || !u.regHardInfo.get(key).equals(hard.optString(key, null))) {
                return partial("设备信息不符", false, "not the registering device");
            }
        }
        String newName = in.optString("NewUserName", "").trim();
        String problem = renameProblem(u, newName);
        if (problem != null) {
            return partial(problem, false, "rename refused");
        }
        String old = u.name;
        u.name = newName;
        u.renamedOnce = true;
        String password = in.optString("newPassword", "");
        if (!validPassword(password)) {
            return partial("密码须为6-16位字母或数字", true, "renamed " + old + " -> " + newName + ", bad password");
        }
        u.password = password;
        return answer(0, "", null, "renamed " + old + " -> " + newName + ", password changed");
    }

    private static Reply partial(String message, boolean nameDone, String note) throws JSONException {
        JSONObject data = new JSONObject().put("IsUpdateUserNameSuccessed", nameDone).put("IsUpdatePasswordSuccessed", false);
        return answer(NOT_ALLOWED, message, data, note);
    }

    /** E17: the bound mobile of a user, by name or by mobile. */
    private static Reply boundMobileOf(JSONObject in) throws JSONException {
        User u = in.has("Mobile") ? byNameOrMobile(in.optString("Mobile")) : byName(in.optString("UserName", ""));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        if (u.mobile == null) {
            return answer(NOT_BOUND, "该账号未绑定手机", null, "not bound");
        }
        JSONObject data = new JSONObject().put("UserID", u.id).put("UserName", u.name).put("Mobile", u.mobile);
        return answer(0, "", data, u.name + " bound to " + u.mobile);
    }

    /** E18: what "forgot password" may offer for this name (or mobile) on this device. */
    private static Reply checkUser(JSONObject in) throws JSONException {
        User u = byNameOrMobile(in.optString("UserName", ""));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        String masked = u.mobile == null ? "" : u.mobile.substring(0, 3) + "*****" + u.mobile.substring(8);
        JSONObject data = new JSONObject();
        data.put("MobilePhone", masked);
        data.put("IsBindMobile", u.mobile != null);
        data.put("IsOneKeyRegHardInfo", oneKeyOnThisDevice(u, in.optJSONObject("MobileHardInfo")));
        return answer(0, "", data, "checked " + u.name);
    }

    private static Reply verifyFlags(JSONObject in) throws JSONException {
        User u = users.get(in.optInt("UserID", 0));
        if (u == null) {
            return answer(NO_USER, "用户不存在", null, "unknown user");
        }
        JSONObject data = new JSONObject();
        data.put("IsVerifiedEmail", false);
        data.put("IsVerifiedIDCard", false);
        data.put("IsVerifiedIDCard2", false);
        data.put("IsVerifiedMobile", u.mobile != null);
        return answer(0, "", data, "flags of " + u.name);
    }

    // ---------------------------------------------------------------------------------- helpers

    /** The envelope; data null leaves "Data" out. */
    private static Reply answer(int status, String message, Object data, String note) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("StatusCode", status);
        o.put("Message", message);
        if (data != null) {
            o.put("Data", data);
        }
        return Reply.json(o, status + " " + note);
    }

    static User byName(String name) {
        if (name == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    static User byNameOrMobile(String s) {
        User u = byMobile(s);
        return u != null ? u : byName(s);
    }

    static User newUser(String name, String password, int type, Map<String, String> hard, boolean oneKey,
            String regFrom) {
        User u = new User(nextId++, name, password, type, hard, oneKey, regFrom);
        users.put(u.id, u);
        return u;
    }

    /** A free name "<prefix>NNNNNN" (prefix with '~' or '@', so the client lets it be renamed once). */
    static String generatedName(String prefix) {
        String name;
        do {
            name = prefix + StandInServer.digits(6);
        } while (byName(name) != null);
        return name;
    }

    /** Null if a name a user chose is acceptable; '~' and '@' mark generated names only. */
    private static String chosenNameProblem(String name) {
        int length = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            length += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
        }
        if (length < 4 || length > 16) {
            return "用户名须为4-16个字符";
        }
        if (name.indexOf('~') >= 0 || name.indexOf('@') >= 0) {
            return "用户名不能包含~或@";
        }
        if (name.matches("1[3-9]\\d{9}")) {
            return "用户名不能是手机号";
        }
        return null;
    }

    private static String renameProblem(User u, String newName) {
        if (u.renamedOnce || (u.name.indexOf('~') < 0 && u.name.indexOf('@') < 0)) {
            return "用户名只能修改一次";
        }
        String bad = chosenNameProblem(newName);
        if (bad != null) {
            return bad;
        }
        User other = byName(newName);
        return other != null && other != u ? "用户名已被注册" : null;
    }

    private static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.length() <= 16;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    private static void issueSms(String purpose, String mobile, int userId) {
        String code = StandInServer.digits(6);
        sms.put(purpose + "|" + mobile, new Sms(code, userId));
        lastSms.put(mobile, code);
        StandInServer.log("SMS to " + mobile + " (" + purpose + "): " + code);
    }

    /** True (and the code is used up) when it is the pending code for this purpose, mobile and user. */
    private static boolean useSms(String purpose, String mobile, String code, int userId) {
        Sms s = sms.get(purpose + "|" + mobile);
        if (s == null || code == null || !s.code.equals(code.trim()) || s.expires < System.currentTimeMillis()
                || (s.userId != 0 && s.userId != userId)) {
            return false;
        }
        sms.remove(purpose + "|" + mobile);
        return true;
    }

    /** The five hardware values in plain text ("" for absent ones); null for no block. */
    static Map<String, String> hardInfo(JSONObject block) {
        if (block == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String key : HARD_KEYS) {
            String v = StandInServer.plain(block.optString(key, ""));
            m.put(key, v == null ? "" : v);
        }
        return m;
    }

    private static String hardInfoKey(JSONObject block) {
        Map<String, String> m = hardInfo(block);
        return m == null ? "" : m.toString();
    }

    /** True when u was made by one-key registration with exactly this hardware block. */
    private static boolean oneKeyOnThisDevice(User u, JSONObject block) {
        Map<String, String> m = hardInfo(block);
        return u.oneKey && m != null && m.equals(u.regHardInfo);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
