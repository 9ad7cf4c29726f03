/*
 * Drives the SDK's account screens end to end under Robolectric: each test logs a fresh user in
 * through the login dialogs, opens a screen with a static Ct108UserSdk call, fills and clicks
 * views found by their resource id names, then checks three places, namely the codes the Recorder
 * heard, the client's UserData and saved last-user info, and StandInServer's record of the
 * account. The helpers build on one another: oneKeyUser and normalUser end in loggedIn, which
 * clears the recorder so that later checks see only the change under test. The sms helper reads
 * the server's last code for a number, so SMS screens can be completed in-process. Each dialog is
 * found by waiting for one that holds a known view id.
 */
package com.uc108.mobile.sdsl.qh360;

import static com.ct108.plugin.callback.TcySDKListener.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.PasswordByMobile;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The user centre (issue 10): each account change goes through Ct108UserSdk and its dialogs, and
 * is checked on the game's listener, the local state and the stand-in server.
 */
public class UserCentreTest extends SdkTestCase {
    /**
     * Game id passed to every login entry point used here (ShowLoginDialog and AutoLogin).
     */
    private static final int GAME = 1001;
    /**
     * PWD is the password normalUser registers with; NEW is the target of each password change,
     * and both the server and the saved login are compared against it.
     */
    private static final String PWD = "pass1234", NEW = "newpass56";
    /**
     * Source of the random digits in names and phone numbers, so each test's accounts and numbers
     * are new to the server even if it keeps accounts from earlier tests.
     */
    private static final Random RND = new Random();
    /**
     * Recreated per test; loggedIn clears it, so after a login it holds only the callbacks that
     * came later.
     */
    private Recorder rec;

    @Before
    public void initPlugin() {
        // JUnit runs the base class's @Before first, so this init comes after resetSdk has cleared
        // the wrapper's isInit and listener.
        rec = new Recorder();
        // Registers rec as the game's listener; every code the tests await arrives here.
        TcyPluginWrapper.init(Robolectric.buildActivity(Activity.class).setup().get(), rec);
    }

    @Test
    public void userCentreShowsTheAccountAndEachScreenReturnsToIt() throws Exception {
        String name = oneKeyUser();
        Ct108UserSdk.ShowUserCenter();
        Dialog c = awaitDialog("usersex");
        assertEquals(name, text(c, "username"));
        // A freshly registered one-key user shows sex 0, meaning the ct108_icon_sex0 drawable.
        assertSexIcon(c, 0);
        assertEquals(View.VISIBLE, view(c, "modifyname").getVisibility());
        String[] rows = { "modifyname", "modifysex", "modifypassword", "bindphone" };
        String[] screens = { "user", "layout_female", "reset_register", "acquire_verify_bind" };
        // Each row opens a screen that is recognised by a view id it holds; pressing back there
        // must bring the centre back, and the centre is looked up again each time rather than
        // reused.
        for (int i = 0; i < rows.length; i++) {
            click(c, rows[i]);
            pressBack(awaitDialog(screens[i]));
            c = awaitDialog("usersex");
        }
    }

    @Test
    public void changeNameThenSexFromTheUserCentre() throws Exception {
        String old = oneKeyUser(), name = "nm" + digits(8);
        String pwd = Ct108UserUtils.getLastUserInfo().getPassword();
        Ct108UserSdk.ShowUserCenter();
        click(awaitDialog("usersex"), "modifyname");
        Dialog d = awaitDialog("user");
        type(d, "user", name);
        click(d, "save");
        succeeds(MODIFYNAME_SUCCESS);
        // The rename moves the account: the old name no longer resolves, the new record is marked
        // renamedOnce, and the saved login keeps the same password under the new name.
        assertNull(StandInServer.user(old));
        assertTrue(StandInServer.user(name).renamedOnce);
        assertEquals(name, UserData.getInstance().getUserName());
        assertSaved(name, pwd);
        Dialog c = awaitDialog("usersex");
        assertEquals(name, text(c, "username"));
        // After one rename the row is hidden, so the centre offers a rename only once.
        assertEquals(View.GONE, view(c, "modifyname").getVisibility());
        click(c, "modifysex");
        d = awaitDialog("layout_female");
        // Picking the female layout is the change; the server then records sex 1 and the centre
        // shows the sex1 icon.
        click(d, "layout_female");
        click(d, "save");
        succeeds(MODIFYSEX_SUCCESS);
        assertEquals(1, StandInServer.user(name).sex);
        assertSexIcon(awaitDialog("usersex"), 1);
    }

    @Test
    public void oneKeyAccountChangesNameAndPasswordTogether() throws Exception {
        Ct108UserSdk.AutoLogin(GAME, null);
        Dialog d = awaitDialog("one_key_name");
        String old = text(d, "one_key_name"), name = "nm" + digits(8);
        // alter_now logs in first and then opens the form that changes name and password in one
        // commit.
        click(d, "alter_now");
        loggedIn();
        d = awaitDialog("usernametext");
        assertEquals(old, text(d, "usernametext"));
        type(d, "username", name);
        type(d, "password", NEW);
        click(d, "modify");
        succeeds(MODIFYPASSWORD_SUCCESS);
        // That one commit reports both codes, the name change as well as the password change.
        assertTrue(rec.heard(MODIFYNAME_SUCCESS));
        assertNull(StandInServer.user(old));
        assertPassword(name, NEW);
        assertEquals(name, UserData.getInstance().getUserName());
    }

    @Test
    public void changePasswordWithTheOldOne() throws Exception {
        String name = normalUser();
        // A user who registered with a password gets the old-password screen (alterPassword2_save)
        // rather than the SMS one.
        fromCentre("modifypassword");
        Dialog d = awaitDialog("alterPassword2_save");
        type(d, "password", PWD);
        type(d, "new_password", NEW);
        click(d, "alterPassword2_save");
        succeeds(MODIFYPASSWORD_SUCCESS);
        assertPassword(name, NEW);
        awaitDialog("usersex");
    }

    @Test
    public void changePasswordBySmsToTheBoundPhone() throws Exception {
        String name = oneKeyUser(), m = boundPhone();
        fromCentre("modifypassword");
        Dialog d = awaitDialog("alterPassword");
        // The number is masked to its first three and last three digits, e.g. 13123456789 shows as
        // 131*****789.
        assertEquals(masked(m), text(d, "phonenum"));
        type(d, "verifyCode", sms(d, "acquire", m));
        type(d, "password", NEW);
        click(d, "alterPassword");
        succeeds(MODIFYPASSWORD_SUCCESS);
        assertPassword(name, NEW);
    }

    /** The server takes a reset by device only with the user id (issue 12: read under "ID"). */
    @Test
    public void changePasswordByDeviceInfoOfAOneKeyAccount() throws Exception {
        String name = oneKeyUser();
        // A one-key user without a phone gets the device reset screen, which asks only for the new
        // password.
        Ct108UserSdk.ShowModifyPasswordDialog();
        Dialog d = awaitDialog("reset_register");
        type(d, "password", NEW);
        click(d, "reset_register");
        succeeds(MODIFYPASSWORD_SUCCESS);
        assertPassword(name, NEW);
    }

    @Test
    public void bindShowUnbindAndReplaceThePhone() throws Exception {
        String name = oneKeyUser(), m1 = boundPhone(), m2 = mobile();
        assertEquals(m1, StandInServer.user(name).mobile);
        fromCentre("bindphone");
        Dialog d = awaitDialog("tcy_customer_service");
        assertEquals(masked(m1), text(d, "phoneNumber"));
        // Replacing a number first proves the old one with its SMS code, then leads to the bind
        // screen for the new one.
        click(d, "alterPhone");
        d = awaitDialog("acquire_verify");
        assertEquals(masked(m1), text(d, "alterPhone"));
        type(d, "verifyCode", sms(d, "acquire_verify", m1));
        click(d, "commit");
        bind(awaitDialog("acquire_verify_bind"), m2);
        // After the swap no account answers to the old number, and the account's mobile is the new
        // one.
        assertNull(StandInServer.user(m1));
        assertEquals(m2, StandInServer.user(name).mobile);
    }

    @Test
    public void findPasswordBySmsThenLogInWithIt() throws Exception {
        String name = oneKeyUser(), m = boundPhone();
        Dialog d = forgotPassword(name);
        // Asking for a code on the find page opens the code form; the code is read from the
        // server.
        String code = sms(d, "find_register", m);
        d = awaitDialog("commit_playGame");
        assertEquals(masked(m), text(d, "phoneNumber"));
        type(d, "verifycode", code);
        type(d, "password", NEW);
        click(d, "commit_playGame");
        succeeds(MODIFYPASSWORD_SUCCESS);
        loggedInAs(name, NEW);
    }

    /** One sender asked for two names: a failed lookup of the second leaves no number of the first. */
    @Test
    public void passwordBySmsSendsNoCodeForANameWhoseLookupFailed() throws Exception {
        String name = oneKeyUser(), m = boundPhone();
        List<String> results = new ArrayList<String>();
        OnSendSmsCodeListener l = new OnSendSmsCodeListener() {
            public void onSendSmsCodeCompleted(boolean successed, String msg) {
                results.add(successed + " " + msg);
            }

            public void onRequestStartSendSms() {
            }

            public void onBerforSendSms() {
            }
        };
        OnCountdownListener ticks = new OnCountdownListener() {
            public void onCount(int seconds, String msg) {
            }

            public void onCountDownFinished() {
            }
        };
        // Built for the bound user, but each send passes its own name, so one sender serves all
        // three calls.
        PasswordByMobile p = new PasswordByMobile(app, name, null);
        String other = "nobody" + digits(6);
        // The unknown name is tried twice, so a failed lookup after another failed lookup is
        // checked as well as one after a success.
        String[] names = { name, other, other };
        for (int i = 0; i < names.length; i++) {
            int before = results.size();
            String code = StandInServer.lastSmsCode(m);
            p.sendSmsCodeByName(names[i], l, ticks);
            // Each completed send adds one result; the message doubles as the assertion text
            // below.
            await("send " + i, () -> results.size() > before);
            assertEquals(results.get(before), i == 0, results.get(before).startsWith("true"));
            // Only the first send, for the bound user, may change the last code sent to m; the
            // clock is then moved on so that later sends fail only because of their lookup.
            assertEquals(i == 0, !Objects.equals(code, StandInServer.lastSmsCode(m)));
            // past the two-minute wait between codes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        }
    }

    @Test
    public void findPasswordByDeviceInfoThenLogInWithIt() throws Exception {
        String name = oneKeyUser();
        // With no phone bound, find_register leads to the device reset screen.
        click(forgotPassword(name), "find_register");
        Dialog d = awaitDialog("reset_register");
        type(d, "password", NEW);
        click(d, "reset_register");
        succeeds(MODIFYPASSWORD_SUCCESS);
        loggedInAs(name, NEW);
    }

    @Test
    public void findPasswordOfAnAccountWithoutPhoneOrDeviceOffersCustomerService() throws Exception {
        // An account with neither a phone nor a one-key device is offered customer service
        // instead.
        click(forgotPassword(normalUser()), "find_register");
        click(awaitDialog("customerservice"), "customerservice");
        // The click is reported to the game, and the login form's forgot-password view then shows
        // again.
        awaitCode(rec, CLICK_CUSTOMERSERVICE);
        awaitDialog("forget_password");
    }

    @Test
    public void smsScreensRefuseBadNumbersAndMissingOrWrongCodes() throws Exception {
        String name = oneKeyUser(), m = mobile();
        Ct108UserSdk.ShowBindUnbindPhoneDialog();
        Dialog d = awaitDialog("acquire_verify_bind");
        type(d, "phone", "1234567");
        // A seven-digit number is refused right after the click, before any code is sent.
        click(d, "acquire_verify_bind");
        assertEquals("手机号不符合规范", text(d, "errortext"));
        type(d, "phone", m);
        // Committing before any code was asked for is refused too.
        click(d, "commit");
        assertEquals("验证码错误", text(d, "errortext"));
        String code = sms(d, "acquire_verify_bind", m);
        // refusedCode appends "0", so e.g. 123456 becomes 1234560, which the server must refuse.
        refusedCode(d, "phone_find_verify_code", code, "commit", "errortext");
        assertFalse(UserData.getInstance().isBindMobile());
        assertNull(StandInServer.user(name).mobile);
        // The real code still binds after the wrong attempt.
        bound(d, m, code);

        Ct108UserSdk.ShowModifyPasswordDialog();
        d = awaitDialog("alterPassword");
        type(d, "password", NEW);
        // A code sent to another screen is refused here until this screen asks for its own.
        type(d, "verifyCode", code);
        click(d, "alterPassword");
        assertEquals("请先获取短信验证码", text(d, "errortext"));
        refusedCode(d, "verifyCode", sms(d, "acquire", m), "alterPassword", "errortext");
        assertFalse(changed(MODIFYPASSWORD_SUCCESS));
        assertFalse(StandInServer.user(name).passwordIs(NEW));

        Ct108UserSdk.ShowUnbindPhoneDialog();
        d = awaitDialog("acquire_verify");
        // Committing an empty code is refused in the text view.
        click(d, "commit");
        assertEquals("验证码不能为空", text(d, "text"));
        refusedCode(d, "verifyCode", sms(d, "acquire_verify", m), "commit", "text");
        // After the refused unbind, the number stays on both the server and the client.
        assertEquals(m, StandInServer.user(name).mobile);
        assertTrue(UserData.getInstance().isBindMobile());
    }

    @Test
    public void namesThatMayNotChangeAreRefused() throws Exception {
        String taken = normalUser();
        Ct108UserSdk.ShowUserCenter();
        Dialog d = awaitDialog("usersex");
        // A user who chose a name at registration has no rename row, and ShowModifyNameDialog
        // opens no rename screen.
        assertEquals(View.GONE, view(d, "modifyname").getVisibility());
        click(d, "back");
        Ct108UserSdk.ShowModifyNameDialog();
        idle();
        assertNull(showing("save"));

        // A one-key user now tries to take the first user's name through the combined form.
        d = oneKeyRegistered();
        String old = text(d, "one_key_name");
        click(d, "alter_now");
        loggedIn();
        d = awaitDialog("usernametext");
        type(d, "username", taken);
        type(d, "password", NEW);
        click(d, "modify");
        assertFalse(changed(MODIFYNAME_SUCCESS));
        assertEquals("用户名已被注册", text(d, "errorRegisterText"));
        click(d, "shutdown_dialog");
        // Cleared so the next changed() sees only the second attempt.
        rec.calls.clear();

        Ct108UserSdk.ShowModifyNameDialog();
        d = awaitDialog("save");
        // A two-letter name is refused locally, making errorName visible.
        type(d, "user", "ab");
        click(d, "save");
        assertEquals(View.VISIBLE, view(d, "errorName").getVisibility());
        type(d, "user", taken);
        click(d, "save");
        assertFalse(changed(MODIFYNAME_SUCCESS));
        assertEquals("用户名已被注册", text(d, "errorName"));
        // Neither account changed: the one-key name was never renamed and the taken account keeps
        // PWD.
        assertFalse(StandInServer.user(old).renamedOnce);
        assertTrue(StandInServer.user(taken).passwordIs(PWD));
    }

    @Test
    public void refusalsAndUnchangedChoicesShowInTheErrorLine() throws Exception {
        // Before any login the screen refuses with a toast, and the UserActivity that idle
        // launched finishes.
        Ct108UserSdk.ShowModifySexDialog();
        idle();
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertNull("no account screen without a login", showing("layout_female"));
        assertTrue(userActivity.isFinishing());

        String name = normalUser();
        Ct108UserSdk.ShowModifyPasswordDialog();
        Dialog d = awaitDialog("alterPassword2_save");
        type(d, "password", "wrong123");
        type(d, "new_password", NEW);
        click(d, "alterPassword2_save");
        assertFalse(changed(MODIFYPASSWORD_SUCCESS));
        assertEquals("原密码错误", text(d, "errortext"));
        assertPassword(name, PWD);

        Ct108UserSdk.ShowModifySexDialog();
        d = awaitDialog("layout_female");
        // Saving without picking a different sex is refused.
        click(d, "save");
        assertEquals("未检测到用户性别被修改", text(d, "errorName"));

        Dialog f = forgotPassword(name);
        type(f, "findUser", "nobody" + digits(6));
        click(f, "find_register");
        // Polled, since the refusal is shown only after background work finishes.
        await("refusal", () -> "用户不存在".equals(text(f, "errorhint")));
    }

    // ------------------------------------------------------------------------------ helpers

    /** A fresh one-key user, registered from the login form: the dialog with its name. */
    private Dialog oneKeyRegistered() throws Exception {
        Ct108UserSdk.ShowLoginDialog(GAME, null);
        // The one-key register button leads to the dialog that names the new account.
        click(awaitDialog("one_key_register"), "one_key_register");
        return awaitDialog("one_key_name");
    }

    /** A fresh one-key user, logged in; returns its name. */
    private String oneKeyUser() throws Exception {
        Dialog d = oneKeyRegistered();
        String name = text(d, "one_key_name");
        // playgame_now accepts the given name and logs in.
        click(d, "playgame_now");
        loggedIn();
        return name;
    }

    /** A fresh user with a chosen name and password PWD, registered in the register dialog. */
    private String normalUser() throws Exception {
        String name = "ut" + digits(8);
        Ct108UserSdk.ShowLoginDialog(GAME, null);
        click(awaitDialog("personality_register"), "personality_register");
        View tab = view(awaitDialog("registerbyusername"), "user");
        // Walks up from the name field to the first ancestor that holds the register button, so
        // the name and password go into the fields beside that button rather than same-id fields
        // elsewhere.
        while (tab.findViewById(id("register")) == null)
            tab = (View) tab.getParent();
        ((TextView) tab.findViewById(id("user"))).setText(name);
        ((TextView) tab.findViewById(id("password"))).setText(PWD);
        tab.findViewById(id("register")).performClick();
        loggedIn();
        return name;
    }

    private void fromCentre(String row) throws Exception {
        Ct108UserSdk.ShowUserCenter();
        click(awaitDialog("usersex"), row);
    }

    /** From the login form to the find-password page, which offers the last user's name. */
    private Dialog forgotPassword(String name) throws Exception {
        Ct108UserSdk.ShowLoginDialog(GAME, null);
        click(awaitDialog("forget_password"), "forget_password");
        Dialog d = awaitDialog("find_register");
        // The find page offers the last logged-in user's name.
        assertEquals(name, text(d, "findUser"));
        return d;
    }

    /** Awaits the login with this name, and the server and the saved account on this password. */
    private void loggedInAs(String name, String pwd) throws Exception {
        // The login must report this name in its extra, and the new password must hold on the
        // server and in the saved login.
        awaitCode(rec, LOGIN_SUCCESSED);
        assertEquals(name, rec.extra(LOGIN_SUCCESSED).get("name"));
        assertPassword(name, pwd);
    }

    /** Binds a new number to the logged-in user from the user centre's call; returns it. */
    private String boundPhone() throws Exception {
        String m = mobile();
        Ct108UserSdk.ShowBindUnbindPhoneDialog();
        // Uses the bind screen's own SMS round trip via bind.
        bind(awaitDialog("acquire_verify_bind"), m);
        return m;
    }

    private void bind(Dialog d, String m) throws Exception {
        type(d, "phone", m);
        bound(d, m, sms(d, "acquire_verify_bind", m));
    }

    /** Commits the code in the bind dialog; awaits the number on the client and the server. */
    private void bound(Dialog d, String m, String code) throws Exception {
        type(d, "phone_find_verify_code", code);
        click(d, "commit");
        UserData u = UserData.getInstance();
        // Polls the client first, then checks that the server holds the same number for the user.
        await("bound " + m, () -> u.isBindMobile() && m.equals(u.getMobile()));
        assertEquals(m, StandInServer.user(u.getUserName()).mobile);
    }

    /** Clicks the button and returns the new SMS code the server sent to m. */
    private String sms(Dialog d, String button, String m) throws Exception {
        // Before may be null when none was sent yet; Objects.equals handles that.
        String before = StandInServer.lastSmsCode(m);
        click(d, button);
        await("sms to " + m, () -> !Objects.equals(StandInServer.lastSmsCode(m), before));
        return StandInServer.lastSmsCode(m);
    }

    private void assertPassword(String name, String pwd) {
        // A change counts only if the server and the saved last login both hold the password.
        assertTrue(StandInServer.user(name).passwordIs(pwd));
        assertSaved(name, pwd);
    }

    private void assertSaved(String name, String pwd) {
        UserInfo last = Ct108UserUtils.getLastUserInfo();
        assertEquals(name, last.getName());
        assertEquals(pwd, last.getPassword());
    }

    private static String mobile() {
        // Eleven digits, e.g. "13" + "123456789".
        return "13" + digits(9);
    }

    private static String masked(String m) {
        return m.substring(0, 3) + "*****" + m.substring(8);
    }

    /** Awaits the result of a change: true on code ok, false on its failure code ok + 1. */
    private boolean changed(int ok) throws Exception {
        // Waits for either code; the result is true only if the success code came.
        await("code " + ok, () -> rec.heard(ok) || rec.heard(ok + 1));
        return rec.heard(ok);
    }

    private void succeeds(int ok) throws Exception {
        // On failure the failure code's message becomes the assertion message.
        assertTrue(rec.message(ok + 1), changed(ok));
    }

    /** Commits a wrong SMS code and awaits the server's refusal in the error line. */
    private void refusedCode(Dialog d, String field, String code, String commit, String error)
            throws Exception {
        type(d, field, code + "0");
        click(d, commit);
        await("refusal", () -> "短信验证码错误".equals(text(d, error)));
    }

    private void loggedIn() throws Exception {
        awaitCode(rec, LOGIN_SUCCESSED);
        // Clears the recorder so later checks don't match login-time callbacks.
        rec.calls.clear();
    }

    private void assertSexIcon(Dialog c, int sex) {
        // Looks up ct108_icon_sex0 or ct108_icon_sex1 and compares it with the resource the
        // usersex background was created from.
        int icon = app.getResources().getIdentifier("ct108_icon_sex" + sex, "drawable", app.getPackageName());
        assertEquals(icon, shadowOf(view(c, "usersex").getBackground()).getCreatedFromResId());
    }

    private static String digits(int n) {
        // Built one digit at a time, so leading zeros are kept and the length is exactly n.
        String s = "";
        while (s.length() < n)
            s += RND.nextInt(10);
        return s;
    }
}
