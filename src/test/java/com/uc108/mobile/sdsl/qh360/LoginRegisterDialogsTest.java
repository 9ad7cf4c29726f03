/*
 * Drives the user centre's login and registration dialogs through their views: ids are looked up
 * by resource name, and each click is followed by idle() so the main looper runs what it posted.
 * Results reach the Recorder that TcyPluginWrapper.init registers, and StandInServer's records
 * (users, failed logins, image and SMS codes) let the tests type the right codes and check server
 * state. Names and mobiles come from a shared Random so tests do not clash over accounts on
 * StandInServer. The helpers open the form, log in, open a registration tab and fill a page; the
 * last tests check the name, password and phone validators, the result codes JsonParseUtils
 * reports, and Countdown's timing driven by the main looper clock.
 */
package com.uc108.mobile.sdsl.qh360;

import static com.ct108.plugin.callback.TcySDKListener.LOGIN_CANCALED;
import static com.ct108.plugin.callback.TcySDKListener.LOGIN_FAILED;
import static com.ct108.plugin.callback.TcySDKListener.LOGIN_SUCCESSED;
import static com.ct108.plugin.callback.TcySDKListener.REGISTER_FAILED;
import static com.ct108.plugin.callback.TcySDKListener.REGISTER_SUCCEES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.JsonParseUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.UserDownList;
import com.ct108.usersdk.tools.Utility;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Issue 9: the user centre's login and registration screens as a player uses them, on the stand-in
 * server, each ending in the game's listener (through UserSdkCallback); then the rules they rest on.
 */
public class LoginRegisterDialogsTest extends SdkTestCase {
    /**
     * Source of the random suffixes in fresh and freshMobile.
     */
    private static final Random RND = new Random();
    private final Recorder rec = new Recorder();
    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TcyPluginWrapper.init(game, rec);
        // Runs whatever init posted to the main looper before a test starts acting.
        idle();
    }

    // ------------------------------------------------------------------------------- the jobs

    @Test
    public void autoLoginLogsTheSavedAccountInWithoutAFormAndShowsTheFormAfterAFailure() throws Exception {
        String name = fresh("al");
        // Registering saves the account as the last one, which AutoLogin logs in.
        int id = register(name, "pass1234");
        Ct108UserSdk.AutoLogin(1234, new JSONObject().put("from", "test"));
        Hashtable<String, String> extra = awaitExtra(LOGIN_SUCCESSED);
        assertEquals(name, extra.get("name"));
        assertEquals(String.valueOf(id), extra.get("userid"));
        assertEquals(1234, Ct108UserSdk.getGameID());
        // No shown dialog contains the login form's arrow, so the login went through without the
        // form.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertNull("no login form", d.findViewById(id("login_username_up")));

        rec.calls.clear();
        // Saves a wrong password for the same account, so the next AutoLogin fails on the server.
        Ct108UserUtils.setUserNameAndPassword(name, "wrong123", id, true);
        Ct108UserSdk.AutoLogin(1234, null);
        awaitCode(rec, LOGIN_FAILED);
        // The failure both reaches the listener and opens the form with the server's message and
        // the saved name filled in.
        Dialog form = awaitDialog("login_username_up");
        assertEquals("密码错误", rec.message(LOGIN_FAILED));
        assertEquals("密码错误", text(form, "errorhint"));
        assertEquals(name, text(form, "user"));
        // One request was made and refused.
        assertEquals(1, StandInServer.user(name).failedLogins);

        // After a failed login the next AutoLogin shows the form without trying the account.
        form.dismiss();
        rec.calls.clear();
        Ct108UserSdk.AutoLogin(1234, null);
        Dialog again = awaitDialog("login_username_up");
        // A new form, with an empty error line, no callback, and still one failed login: the saved
        // account was not tried again.
        assertNotEquals(form, again);
        assertEquals("", text(again, "errorhint"));
        assertTrue(rec.calls.isEmpty());
        assertEquals(1, StandInServer.user(name).failedLogins);
    }

    /** Issue 6 too: a name registered by Register/Register logs in, CurrentUser gives that user. */
    @Test
    public void loginFormRefusesAWrongPasswordThenLogsTheTypedUserInAndSavesItAsLast() throws Exception {
        String name = fresh("lf");
        int id = register(name, "pass1234");
        // A different saved account fills the form first, so the test shows typing replaces it.
        Ct108UserUtils.setUserNameAndPassword("someoneelse", "pass0000", 7, true);
        Dialog form = loginForm();
        assertEquals("someoneelse", text(form, "user"));

        // A wrong password leaves the form open with the server's message.
        logIn(form, name, "wrong123", LOGIN_FAILED);
        assertEquals("密码错误", rec.message(LOGIN_FAILED));
        assertEquals("密码错误", text(form, "errorhint"));
        assertTrue(form.isShowing());

        Hashtable<String, String> extra = logIn(form, name, "pass1234", LOGIN_SUCCESSED);
        assertEquals(String.valueOf(StandInServer.user(name).id), extra.get("userid"));
        // The id reported to the game matches both the server's record and the id register
        // returned.
        assertEquals(String.valueOf(id), extra.get("userid"));
        assertEquals(name, extra.get("name"));
        assertEquals(id, UserData.getInstance().getUserId());
        assertEquals(name, Ct108UserSdk.GetUserName());
        assertTrue(Ct108UserSdk.GetIsLogined());
        assertEquals("恭喜您，登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        // The account just typed in, with its password, is now the last saved account.
        UserInfo last = Ct108UserUtils.getLastUserInfo();
        assertEquals(name, last.getName());
        assertEquals("pass1234", last.getPassword());
    }

    @Test
    public void autoLoginWithNoSavedAccountRegistersOneKeyShowsItAndPlayOrAlterNowLogIn() throws Exception {
        // With no saved account, AutoLogin registers a one-key account and shows its name and
        // password.
        Ct108UserSdk.AutoLogin(1234, null);
        Dialog shown = awaitDialog("playgame_now");
        String name = text(shown, "one_key_name");
        StandInServer.UserRecord user = StandInServer.user(name);
        // One-key names contain '~', which the registration form refuses.
        assertTrue(name, user.oneKey && name.contains("~"));
        assertTrue(user.passwordIs(text(shown, "one_key_password")));
        assertTrue(rec.heard(REGISTER_SUCCEES));
        assertEquals("恭喜您，注册成功", ShadowToast.getTextOfLatestToast());

        // Play now logs that one-key account in and closes its dialog.
        click(shown, "playgame_now");
        Hashtable<String, String> extra = awaitExtra(LOGIN_SUCCESSED);
        assertEquals(name, extra.get("name"));
        assertEquals(String.valueOf(user.id), extra.get("userid"));
        assertFalse(shown.isShowing());

        // The form's one-key button registers another account; "alter now" logs it in and opens
        // the change-name-and-password screen for it.
        rec.calls.clear();
        click(loginForm(), "one_key_register");
        Dialog second = awaitDialog("alter_now");
        String other = text(second, "one_key_name");
        assertNotEquals(name, other);
        click(second, "alter_now");
        assertEquals(other, awaitExtra(LOGIN_SUCCESSED).get("name"));
        // The screen that opens shows the new account's name.
        assertEquals(other, text(awaitDialog("usernametext"), "usernametext"));
        assertFalse(second.isShowing());
    }

    @Test
    public void oneKeyDialogStillLogsInAndClosesAfterAFailedAlterNow() throws Exception {
        Ct108UserSdk.AutoLogin(1234, null);
        Dialog shown = awaitDialog("alter_now");
        String name = text(shown, "one_key_name");
        // While the account needs activation, alter now fails into the activation page but the
        // one-key dialog stays open; once cleared, play now still logs in.
        StandInServer.setNeedsActivation(name, true);
        click(shown, "alter_now");
        awaitDialog("ct108_webView1");
        assertTrue(shown.isShowing());
        StandInServer.setNeedsActivation(name, false);
        click(shown, "playgame_now");
        assertEquals(name, awaitExtra(LOGIN_SUCCESSED).get("name"));
        assertFalse(shown.isShowing());
    }

    @Test
    public void registerByUserNameCreatesTheAccountAndLogsItIn() throws Exception {
        // the game names a recommender at init; registration sends it
        Hashtable<String, String> args = new Hashtable<String, String>();
        args.put("RecommenderID", "7788");
        // Init again with a recommender id; the server's record shows registration sent it.
        TcyPluginWrapper.init(game, rec, args);
        View page = openRegister("registerbyusername", "user");
        String name = fresh("rn");
        // A valid name and password with the terms accepted; a successful registration goes on to
        // log in.
        fill(page, "user", name, "pass1234", true);
        Hashtable<String, String> extra = awaitExtra(LOGIN_SUCCESSED);
        assertTrue(rec.heard(REGISTER_SUCCEES));
        StandInServer.UserRecord user = StandInServer.user(name);
        assertTrue(user.passwordIs("pass1234"));
        assertEquals("7788", user.recommender);
        assertEquals(name, extra.get("name"));
        assertEquals(String.valueOf(user.id), extra.get("userid"));
        assertEquals("恭喜你，注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, Ct108UserUtils.getLastUserInfo().getName());
    }

    @Test
    public void registerByPhoneWithTheSmsCodeCreatesTheAccountWhichLogsInByItsMobile() throws Exception {
        View page = openRegister("registerbyphone", "phonenum");
        String mobile = freshMobile();
        put(page, "phonenum", mobile);
        // The code is read from the server's record of the last SMS sent to this mobile.
        String code = requestSms(page, mobile);
        advance(1);
        // One second in, the countdown button shows 119 seconds left.
        assertEquals("119秒后可获取", text(page, "acuqire_verify_again"));
        put(page, "verifycode", code);
        // The phone page's fields are reused: the mobile is put back and the password set before
        // registering.
        fill(page, "phonenum", mobile, "pass1234", true);
        Hashtable<String, String> extra = awaitExtra(LOGIN_SUCCESSED);
        assertTrue(rec.heard(REGISTER_SUCCEES));
        StandInServer.UserRecord user = StandInServer.user(mobile);
        assertEquals(mobile, user.mobile);
        assertTrue(user.passwordIs("pass1234"));
        assertEquals(user.name, extra.get("name"));
        assertEquals("恭喜您，注册成功", ShadowToast.getTextOfLatestToast());

        // UserTask sends an 11-digit 13/14/15/17/18 login name as a mobile, anything else as a name.
        rec.calls.clear();
        Ct108UserSdk.LoginByUserinfo(mobile, "pass1234");
        // The mobile logs in, and the game is given the server's user name, not the mobile.
        assertEquals(user.name, awaitExtra(LOGIN_SUCCESSED).get("name"));
        rec.calls.clear();
        // Twelve digits are not a mobile, so the login is sent as a user name that does not exist.
        Ct108UserSdk.LoginByUserinfo(mobile + "0", "pass1234");
        awaitCode(rec, LOGIN_FAILED);
        assertEquals("用户不存在", rec.message(LOGIN_FAILED));
    }

    @Test
    public void loginOfAnAccountNeedingActivationOpensTheActivationPageOnItsUrl() throws Exception {
        String name = fresh("ac");
        int id = register(name, "pass1234");
        StandInServer.setNeedsActivation(name, true);
        Dialog form = loginForm();
        type(form, "user", name);
        type(form, "password", "pass1234");
        click(form, "login");
        Dialog page = awaitDialog("ct108_webView1");
        // The activation page runs in userActivity, whose intent carries the dialog mode and the
        // ActiveUrl.
        Intent intent = userActivity.getIntent();
        assertEquals("DIALOG_USER_ACTIVITY", intent.getStringExtra(DialogHelper.DIALOG_MODE));
        String url = intent.getStringExtra("ActiveUrl");
        // The activation URL names the user id and a key.
        assertTrue(url, url.startsWith("http://sdk.debug.example:1910/User/Activate?UserID=" + id + "&Key="));
        assertEquals(url, shadowOf((WebView) view(page, "ct108_webView1")).getLastLoadedUrl());
        assertEquals("账号需要激活", text(form, "errorhint"));
        // The form shows the activation message and the game hears no login success.
        assertFalse(rec.heard(LOGIN_SUCCESSED));
    }

    // ------------------------------------------------------------ branches of the login form

    @Test
    public void repeatedWrongPasswordsShowTheImageCodeRowAndOnlyTheRightCodeLogsIn() throws Exception {
        String name = fresh("ic");
        register(name, "pass1234");
        Dialog form = loginForm();
        View row = view(form, "verifycode_layout");
        for (int i = 0; i < 3; i++)
            logIn(form, name, "wrong123", LOGIN_FAILED);
        // The image-code row is still hidden after three failures.
        assertEquals(View.GONE, row.getVisibility());

        // The fourth attempt is refused for the missing image code even with the right password,
        // and the row appears.
        logIn(form, name, "pass1234", LOGIN_FAILED);
        assertEquals("请输入验证码", text(form, "errorhint"));
        assertEquals(View.VISIBLE, row.getVisibility());
        // A null old image means any image counts.
        Drawable image = awaitNewImage(form, null);

        type(form, "verify_code", "nope");
        // A wrong code is refused, and a new image is fetched with the code field cleared.
        logIn(form, name, "pass1234", LOGIN_FAILED);
        assertEquals("验证码错误", text(form, "errorhint"));
        awaitNewImage(form, image);

        // The code the server last drew lets the login through and resets the failed-login count
        // to zero.
        type(form, "verify_code", StandInServer.lastImageCodeText());
        assertEquals(name, logIn(form, name, "pass1234", LOGIN_SUCCESSED).get("name"));
        assertEquals(0, StandInServer.user(name).failedLogins);
    }

    @Test
    public void arrowListsTheOtherSavedAccountsToPickOrDelete() throws Exception {
        Ct108UserUtils.setUserNameAndPassword("alpha1", "pwA111", 1, true);
        Ct108UserUtils.setUserNameAndPassword("beta22", "pwB222", 2, true);
        Ct108UserUtils.setUserNameAndPassword("gamma3", "pwC333", 3, true);
        Dialog form = loginForm();
        // The most recently saved account fills the form.
        assertEquals("gamma3", text(form, "user"));
        assertEquals("pwC333", text(form, "password"));

        UserDownList down = openList(form);
        ListAdapter rows = ((ListView) down.getPopupWindow().getContentView()).getAdapter();
        // The list shows the other saved accounts, newest first, without the one in the form.
        assertEquals(Arrays.asList("beta22", "alpha1"), names(rows));
        // Picking a row fills in its name and saved password and closes the popup.
        rows.getView(0, null, null).performClick();
        assertEquals("beta22", text(form, "user"));
        assertEquals("pwB222", text(form, "password"));
        assertFalse(down.getPopupWindow().isShowing());

        down = openList(form);
        rows = ((ListView) down.getPopupWindow().getContentView()).getAdapter();
        // With beta22 in the form, the list now shows gamma3 and alpha1.
        assertEquals(Arrays.asList("gamma3", "alpha1"), names(rows));
        // Deleting a row removes the account from the list and from the saved accounts, leaving
        // two.
        rows.getView(1, null, null).findViewById(id("delete_item")).performClick();
        assertEquals(Arrays.asList("gamma3"), names(rows));
        assertNull(UserContext.getUserByName("alpha1"));
        assertEquals(2, Ct108UserUtils.getUserInfoList().size());
    }

    @Test
    public void clearButtonsEmptyTheFieldsAndCloseOrBackCancelTheLogin() throws Exception {
        Ct108UserUtils.setUserNameAndPassword("alpha1", "pwA111", 1, true);
        Dialog form = loginForm();
        // With one saved account the arrow is disabled, since there is nothing else to list.
        assertFalse("one account: no list", view(form, "login_username_up").isEnabled());
        // Each clear button empties only its own field.
        click(form, "username_clear");
        assertEquals("", text(form, "user"));
        assertEquals("pwA111", text(form, "password"));
        click(form, "password_clear");
        assertEquals("", text(form, "password"));

        // Closing the form cancels the login and finishes userActivity.
        click(form, "shutdown_dialog");
        awaitCode(rec, LOGIN_CANCALED);
        assertFalse(form.isShowing());
        assertTrue(userActivity.isFinishing());

        rec.calls.clear();
        form = loginForm();
        // Back cancels the login the same way.
        pressBack(form);
        awaitCode(rec, LOGIN_CANCALED);
        assertFalse(form.isShowing());
    }

    // ---------------------------------------------------- branches of the registration pages

    @Test
    public void registerByUserNameRefusesBadInputTakenNamesAndNamesTheServerRefuses() throws Exception {
        String taken = fresh("tk");
        register(taken, "pass1234");
        View page = openRegister("registerbyusername", "user");
        // With the terms unchecked, even a valid name and password are refused with the terms
        // message.
        assertEquals("请阅读并接受《同城游服务条款》", fill(page, "user", "abcd", "pass1234", false));
        String[][] cases = { { "", "pass1234", "请输入用户名" }, { "abcd", "", "请输入密码" },
                { "abc", "pass1234", "用户名不符合规范" }, { "一二三四五六七八九", "pass1234", "用户名不符合规范" },
                { "abcd", "pass1", "密码不符合规范" }, { "abcd", "pass!234", "密码不符合规范" },
                { "13912345678", "pass1234", "用户名为手机号，请使用手机注册" } };
        // Each case is refused on the page, and the error line names the rule broken; the last
        // sends a mobile-like name to phone registration.
        for (String[] c : cases)
            assertEquals(c[0] + "/" + c[1], c[2], fill(page, "user", c[0], c[1], true));

        fill(page, "user", taken, "pass1234", true);
        // A taken name is refused by the server, so its message appears later and must be awaited.
        awaitText(page, "用户已被注册");

        // The '~' passes the page's checks but the server refuses it, and no account is made.
        String refused = fresh("a~");
        fill(page, "user", refused, "pass1234", true);
        awaitCode(rec, REGISTER_FAILED);
        assertEquals("用户名不能包含~或@", rec.message(REGISTER_FAILED));
        assertEquals("用户名不能包含~或@", text(page, "errorRegisterText"));
        assertNull(StandInServer.user(refused));
    }

    @Test
    public void registerByPhoneRefusesBadNumbersEarlyResendsAndAWrongCode() throws Exception {
        View page = openRegister("registerbyphone", "phonenum");
        click(page, "acuqire_verify_again");
        assertEquals("请输入手机号", text(page, "errorRegisterText"));
        // A 169 prefix is refused before any request.
        put(page, "phonenum", "16912345678");
        click(page, "acuqire_verify_again");
        assertEquals("手机号不符合规范", text(page, "errorRegisterText"));

        String mobile = freshMobile();
        put(page, "phonenum", mobile);
        String code = requestSms(page, mobile);
        advance(1);
        // Asking again during the countdown is refused with the seconds left, shown on the page,
        // in a toast, and logged by UserSdkCallback.
        click(page, "acuqire_verify_again");
        assertEquals("请等待119秒重新获取短信验证码", text(page, "errorRegisterText"));
        assertEquals("请等待119秒重新获取短信验证码", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("UserSdkCallback");
        assertEquals("action:9\t state:-1\t msg:请等待119秒重新获取短信验证码", sdk.get(sdk.size() - 1).msg);
        advance(125); // each tick re-arms a second after it ran: two minutes and a little
        // Once the countdown ends, the button's text is back to its first state.
        assertEquals("获取验证码", text(page, "acuqire_verify_again"));

        put(page, "verifycode", "");
        // With the terms unchecked, the terms message comes before the empty-code check.
        assertEquals("请阅读并接受《示例平台服务条款》", fill(page, "phonenum", mobile, "pass1234", false));
        assertEquals("验证码不符合规范", fill(page, "phonenum", mobile, "pass1234", true));
        put(page, "verifycode", code);
        // With a code in place, the short password is refused next.
        assertEquals("密码不符合规范", fill(page, "phonenum", mobile, "pass1", true));
        // Any six digits other than the real code; the server then refuses it and no account is
        // made.
        put(page, "verifycode", code.equals("000000") ? "111111" : "000000");
        fill(page, "phonenum", mobile, "pass1234", true);
        awaitCode(rec, REGISTER_FAILED);
        assertEquals("短信验证码错误", rec.message(REGISTER_FAILED));
        assertEquals("短信验证码错误", text(page, "errorRegisterText"));
        assertNull(StandInServer.user(mobile));
    }

    // ------------------------------------------------------------------------- the rules

    @Test
    public void nameLengthCountsChineseAsTwoPasswordIsSixToSixteenLettersOrDigitsPhoneHasKnownPrefix() {
        for (String ok : new String[] { "abcd", "ab中", "中文", "abcdefghijklmnop", "一二三四五六七八" })
            assertTrue(ok, Utility.isVaildName(ok));
        for (String bad : new String[] { null, "abc", "中a", "abcdefghijklmnopq", "一二三四五六七八九" })
            assertFalse(bad, Utility.isVaildName(bad));
        for (String ok : new String[] { "abc123", "ABCdef0123456789" })
            assertTrue(ok, Utility.isVaildPassword(ok));
        for (String bad : new String[] { null, "abc12", "abcdef01234567890", "abc 123", "abc!123", "密码abc123" })
            assertFalse(bad, Utility.isVaildPassword(bad));
        for (String ok : new String[] { "13912345678", "14912345678", "15912345678", "17912345678", "18912345678" })
            assertTrue(ok, Utility.isVaildPhonenumber(ok));
        for (String bad : new String[] { null, "16912345678", "19912345678", "1391234567", "139123456789" })
            assertFalse(bad, Utility.isVaildPhonenumber(bad));
    }

    @Test
    public void parsersReportNetworkFailuresAndServerRefusalsAsMinusOneAndBadAnswersAsMinusThree()
            throws Exception {
        final List<Object[]> got = new ArrayList<Object[]>();
        MCallBack cb = new MCallBack() {
            @Override
            public void onCompleted(int result, String msg, HashMap<String, Object> data) {
                // Each call's result, message and data are kept in call order.
                got.add(new Object[] { result, msg, data });
            }
        };
        JsonParseUtils.getRegisterInfo(cb, -1, "x", null);
        JsonParseUtils.getRegisterInfo(cb, 0, "", json("{StatusCode:20202,Message:'用户名已被注册'}"));
        JsonParseUtils.getRegisterInfo(cb, 0, "", null);
        JsonParseUtils.getRegisterInfo(cb, 0, "", json("{StatusCode:0}"));
        JsonParseUtils.getLoginInfo(cb, -1, "x", null);
        JsonParseUtils.getLoginInfo(cb, 0, "", json("{StatusCode:20120,Message:'请输入验证码'}"));
        JsonParseUtils.getLoginInfo(cb, 0, "", json("{StatusCode:20114,Message:'账号需要激活',Data:{ActiveUrl:'u'}}"));
        JsonParseUtils.getLoginInfo(cb, 0, "", json("{StatusCode:20114,Message:'m'}"));
        JsonParseUtils.getLoginInfo(cb, 0, "", json("{StatusCode:0,Data:{UserID:1,UserName:'n',AccessToken:'t'}}"));
        JsonParseUtils.getLoginInfo(cb, 0, "", null);
        JsonParseUtils.getCheckResult(cb, 0, "", json("{StatusCode:20201,Message:'m'}"));
        // Each line is result, message and data as printed by HashMap: a failed request gives -1,
        // a server refusal -1 with its message, and a missing or unusable answer -3.
        String[] expected = { "-1 网络请求失败 null", "-1 用户名已被注册 null", "-3 数据解析为空 null", "-3 数据解析失败 null",
                "-1 网络请求失败 null", "-1 请输入验证码 {Message=请输入验证码, StatusCode=20120}",
                "-1 账号需要激活 {ActiveUrl=u}", "-1 m {Message=m, StatusCode=20114}", "-3 数据解析失败 null",
                "-3 数据出现空值 null", "-3 数据解析失败 null" };
        // The count check catches an extra or missing callback.
        assertEquals(expected.length, got.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], got.get(i)[0] + " " + got.get(i)[1] + " " + got.get(i)[2]);
    }

    @Test
    public void countdownTicksEverySecondFinishesAfter120AndRestartsWithoutASecondTicker() {
        final List<String> ticks = new ArrayList<String>();
        final int[] finished = { 0 };
        OnCountdownListener listener = new OnCountdownListener() {
            @Override
            public void onCount(int seconds, String msg) {
                ticks.add(seconds + " " + msg);
            }

            @Override
            public void onCountDownFinished() {
                finished[0]++;
            }
        };
        Countdown.createCountDown(listener, 3, "Mobile1");
        Countdown c = Countdown.get(3);
        // The stored mobile is compared ignoring case, and null counts as a change.
        assertFalse(c.isChangeOperator("mobile1"));
        assertTrue(c.isChangeOperator("mobile2"));
        assertTrue(c.isChangeOperator(null));
        advance(1);
        // The first tick comes after one second with 119 left.
        assertEquals(Arrays.asList("119 119秒后可获取"), ticks);
        advance(10);
        // Ten more ticks: 119 - 10 = 109.
        assertEquals(109, c.getCount());

        Countdown.createCountDown(listener, 3, "Mobile2");
        c = Countdown.get(3);
        advance(1);
        // Restarting the same type starts again from 120; after one second it is 119, not less, so
        // the old ticker no longer counts.
        assertEquals(119, c.getCount());
        advance(119);
        assertEquals(0, c.getCount());
        // At zero the countdown is not yet over; the next tick reports zero and finishes it once.
        assertFalse(c.isOverTime());
        assertEquals(0, finished[0]);
        advance(1);
        assertEquals("0 获取验证码", ticks.get(ticks.size() - 1));
        assertEquals(1, finished[0]);
        assertTrue(c.isOverTime());
        int count = ticks.size();
        advance(5);
        // Finished countdowns tick no more.
        assertEquals(count, ticks.size());

        Countdown.createCountDown(listener, 3, "Mobile3");
        // Destroying removes the countdown before it ticks, and nothing more is reported.
        Countdown.destoryCountDown(3);
        advance(2);
        assertNull(Countdown.get(3));
        assertEquals(count, ticks.size());
    }

    // ------------------------------------------------------------------------- helpers

    private static String fresh(String prefix) {
        // The prefix plus a base-36 random number.
        return prefix + Integer.toString(RND.nextInt(Integer.MAX_VALUE), 36);
    }

    private static String freshMobile() {
        // 139 and eight random digits: an eleven-digit mobile the phone rule accepts.
        return String.format("139%08d", RND.nextInt(100000000));
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** Registers a user name through the SDK (Register/Register); it is saved as the last account. */
    private int register(String name, String password) throws Exception {
        // Reg registers without the dialog; the callbacks are cleared afterwards so later waits
        // don't see this success.
        new Register(game, name, password).Reg();
        awaitCode(rec, REGISTER_SUCCEES);
        rec.calls.clear();
        return StandInServer.user(name).id;
    }

    private Hashtable<String, String> awaitExtra(int code) throws Exception {
        awaitCode(rec, code);
        return rec.extra(code);
    }

    private Dialog loginForm() throws Exception {
        Ct108UserSdk.ShowLoginDialog();
        return awaitDialog("login_username_up");
    }

    private Hashtable<String, String> logIn(Dialog form, String name, String password, int code) throws Exception {
        rec.calls.clear();
        // The name is typed only if it differs from what the form shows.
        if (!name.equals(text(form, "user")))
            type(form, "user", name); // typing a flagged name fetches a new image code
        type(form, "password", password);
        click(form, "login");
        return awaitExtra(code);
    }

    /** Waits until the image-code view shows a picture other than the one given. */
    private Drawable awaitNewImage(final Dialog form, final Drawable old) throws Exception {
        final ImageView image = (ImageView) view(form, "acquire_verify_image");
        // A new Drawable object counts as a new image code.
        await("a new image code", () -> image.getDrawable() != null && image.getDrawable() != old);
        // Each new image comes with an empty code field.
        assertEquals("", text(form, "verify_code"));
        return image.getDrawable();
    }

    private UserDownList openList(Dialog form) {
        View arrow = view(form, "login_username_up");
        assertTrue(arrow.isEnabled());
        arrow.performClick();
        advance(1); // the list opens after the keyboard is hidden (500 ms)
        // The arrow's click listener is the UserDownList that owns the popup.
        UserDownList down = (UserDownList) shadowOf(arrow).getOnClickListener();
        PopupWindow popup = down.getPopupWindow();
        assertTrue(popup.isShowing());
        return down;
    }

    private static List<String> names(ListAdapter rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            names.add(rows.getItem(i).toString());
        return names;
    }

    /** Opens the register dialog from the login form on one tab; returns that tab's page. */
    private View openRegister(String tab, String fieldOfPage) throws Exception {
        click(loginForm(), "personality_register");
        Dialog dialog = awaitDialog("vPager");
        click(dialog, tab);
        View v = view(dialog, fieldOfPage);
        // Climbs to the view whose parent is the ViewPager, which is the tab's page; both tabs use
        // ids such as password and register, so lookups must be scoped to one page.
        while (!(v.getParent() instanceof ViewPager))
            v = (View) v.getParent();
        return v;
    }

    /** Fills a registration page, sets its terms box, presses register; returns the error line. */
    private String fill(View page, String nameField, String name, String password, boolean terms) {
        put(page, nameField, name);
        put(page, "password", password);
        CheckBox box = (CheckBox) page.findViewById(id("register_checkbox"));
        // Clicking the text beside the box toggles it; it is clicked only when the box is not
        // already as asked.
        if (box.isChecked() != terms)
            click(page, "readedtext");
        assertEquals(terms, box.isChecked());
        click(page, "register");
        // Read right after the click, so it holds only the page's own checks; server answers
        // arrive later and need awaitText or awaitCode.
        return text(page, "errorRegisterText");
    }

    private String requestSms(View page, final String mobile) throws Exception {
        click(page, "acuqire_verify_again");
        // The registration countdown exists once the code request has gone through.
        await("the count-down", () -> Countdown.get(SmsCodeSender.TYPE_REGISTER) != null);
        return StandInServer.lastSmsCode(mobile);
    }

    private void awaitText(final View page, final String text) throws Exception {
        await(text, () -> text.equals(text(page, "errorRegisterText")));
    }

    private void put(View root, String idName, String text) {
        ((TextView) root.findViewById(id(idName))).setText(text);
    }

    private void click(View root, String idName) {
        root.findViewById(id(idName)).performClick();
        // Runs what the click posted to the main looper.
        idle();
    }

    private String text(View root, String idName) {
        return ((TextView) root.findViewById(id(idName))).getText().toString();
    }

    private static void advance(int seconds) {
        // Moves the main looper's clock forward, running delayed tasks such as countdown ticks
        // that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
