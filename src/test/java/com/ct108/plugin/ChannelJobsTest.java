package com.ct108.plugin;

import static com.ct108.plugin.callback.TcySDKListener.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ct108.plugin.common.TcyUserInfo;
import com.ct108.sdk.qh360.QH360LoginResponse;
import com.ct108.sdk.qh360.OnLoginSuccessedListener;
import com.ct108.sdk.qh360.QH360Plugin;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.QihooAccounts;
import standin.StandInServer;

/** The 360 channel jobs (issue 8) from the game's calls to the listener and the servers' state. */
public class ChannelJobsTest extends ChannelTestCase {
    private static final String MATRIX = "com.qihoo.gamecenter.sdk.matrix.Matrix";

    private PluginProtocol plugin() {
        return TcyPluginWrapper.getPlugin();
    }

    private void broadcast(int code) {
        app.sendBroadcast(new Intent(TcyListenerWrapper.ACTION_CALLBACK).setPackage(app.getPackageName())
                .putExtra("resultCode", code).putExtra("msg", "m" + code));
        idle();
    }

    @Test
    public void initKeepsOnePluginActivityAndReceiverPerContextUntilTheLastDestroy() throws Exception {
        assertTrue(plugin() instanceof QH360Plugin);
        IPluginActivity first = TcyPluginActivityWrapper.getInstance().map.get(game.toString());
        TcyPluginWrapper.init(game, rec);
        assertSame(first, TcyPluginActivityWrapper.getInstance().map.get(game.toString()));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder rec2 = new Recorder();
        TcyPluginWrapper.init(other, rec2);
        assertEquals(2, TcyPluginActivityWrapper.getInstance().map.size());
        broadcast(42);
        assertEquals(1, rec.calls.size());
        assertEquals("m42", rec.message(42));
        assertTrue(rec2.heard(42));
        TcyPluginWrapper.onDestroy(game);
        assertNotNull(get(MATRIX, "sContext"));
        TcyPluginWrapper.onDestroy(other);
        assertNull("the plugin is destroyed with the last context", get(MATRIX, "sContext"));
        assertTrue(TcyPluginActivityWrapper.getInstance().map.isEmpty());
        broadcast(43);
        assertFalse(rec.heard(43) || rec2.heard(43));
    }

    @Test
    public void channelLoginWithGameId1000LogsTheChannelUserIn() throws Exception {
        Hashtable<String, String> extra = login(1000);
        TcyUserInfo info = TcyPlugin.getInstance().getUserInfo();
        assertEquals(extra.get("userid"), String.valueOf(info.getUserId()));
        assertEquals(extra.get("name"), info.getUserName());
        assertEquals(extra.get("token"), info.getToken());
        StandInServer.UserRecord u = StandInServer.user(info.getUserName());
        assertEquals(info.getUserId(), u.id);
        assertEquals(64, u.type);
        assertTrue(u.passwordIs(info.getToken()));
        await("360 user lookup", () -> plugin().getUserId() != null);
        assertEquals(u.qid, plugin().getUserId());
        // issue 12: game id 1000 is "1000" (not "01000") in the appid and in the login sign
        Method m = TcyPlugin.class.getDeclaredMethod("getLoginUrl", int.class);
        m.setAccessible(true);
        String url = (String) m.invoke(TcyPlugin.getInstance(), 1000);
        assertTrue(url, url.contains("appid=1881000&"));
        assertTrue(url, url.contains("&sign=" + md5(plugin().getSessionID() + "1000" + "6") + "&"));
    }

    @Test
    public void channelLoginCancelAndProxyRefusal() throws Exception {
        Matrix.setNextLoginCancelled();
        assertEquals(LOGIN_CANCALED, answer(() -> AppProtocol.getInstance().login(1000, null)));
        // a 360 id from an earlier account, then a login whose token 360 and the login proxy refuse
        set("com.ct108.sdk.qh360.QH360Plugin", "qhuid", "1");
        Field f = QH360Plugin.class.getDeclaredField("loginSuccessedListener");
        f.setAccessible(true);
        QH360LoginResponse response = new QH360LoginResponse((OnLoginSuccessedListener) f.get(plugin()));
        assertEquals(LOGIN_FAILED, answer(() -> response.onFinished("{\"error_code\":0,\"data\":{\"code\":\"t0\"}}")));
        assertEquals("360登录凭证无效", rec.message(LOGIN_FAILED));
        assertNull("the earlier account's id is dropped", plugin().getUserId());
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull("the loading dialog was shown", loading);
        assertFalse(loading.isShowing());
        assertNull(TcyPlugin.getInstance().getUserInfo());
    }

    @Test
    public void userCentreOpensFromModifyNameAndEnterPlatformAndItsSwitchLogsInAgain() throws Exception {
        Hashtable<String, String> user = login(1000);
        AppProtocol.getInstance().modifyName();
        Dialog centre = awaitDialog("switchaccount");
        assertEquals(user.get("name"), text(centre, "username"));
        click(centre, "back");
        assertFalse(centre.isShowing());
        String session = plugin().getSessionID();
        AppProtocol.getInstance().enterPlatform();
        Dialog again = awaitDialog("switchaccount");
        ShadowLog.clear();
        assertEquals(LOGIN_SUCCESSED, answer(() -> click(again, "switchaccount")));
        assertEquals(user.get("userid"), rec.extra(LOGIN_SUCCESSED).get("userid"));
        assertNotEquals(session, plugin().getSessionID());
        assertTrue(ShadowLog.getLogsForTag("Matrix").get(0).msg.startsWith("function 258 "));
    }

    @Test
    public void exitReportsThe360Answer() throws Exception {
        Matrix.setExitAnswer(2);
        assertEquals(EXIT_SUCCESSED, answer(() -> AppProtocol.getInstance().exit()));
        Matrix.setExitAnswer(0);
        assertEquals(EXIT_CANCENLED, answer(() -> AppProtocol.getInstance().exit()));
        Matrix.setExitAnswer(1);
        assertEquals(EXIT_CANCENLED, answer(() -> AppProtocol.getInstance().exit()));
        assertEquals("进入论坛", rec.message(EXIT_CANCENLED));
    }

    @Test
    public void payCreatesASignedOrderAndReportsThe360Answer() throws Exception {
        Hashtable<String, String> goods = goods(login(1000).get("userid"));
        goods.put("through_data", "order=7&server=2");
        assertEquals(PAY_FAILED, answer(() -> AppProtocol.getInstance().pay(new Hashtable<String, String>())));
        assertEquals("创建订单参数异常", rec.message(PAY_FAILED));
        assertEquals(PAY_FAILED, answer(() -> {
            AppProtocol.getInstance().pay(goods);
            AppProtocol.getInstance().pay(goods);
        }));
        assertEquals("交易订单还未完成", rec.message(PAY_FAILED));
        // the stand-in's pay answer is unpaid (error_code -1, the user left)
        String unpaid = payResult(PAY_CANCEL, 4, goods);
        Matrix.setNextPayPaid();
        assertEquals(PAY_SUCCESSED, answer(() -> AppProtocol.getInstance().pay(goods)));
        assertNotEquals(unpaid, payResult(PAY_SUCCESSED, 1, goods));
    }

    /** Checks the order the pay answer names, and that its pay result record reached the server. */
    private String payResult(int code, int status, Hashtable<String, String> goods) throws Exception {
        awaitCode(rec, code);
        String no = rec.extra(code).get("order_no");
        assertEquals(StandInServer.lastOrderNo(), no);
        await("the pay result record", () -> StandInServer.order(no).status == status);
        StandInServer.OrderRecord o = StandInServer.order(no);
        assertEquals(rec.message(code), o.callBackData);
        assertEquals(goods.get("Role_Id"), o.params.get("user_id"));
        assertEquals("6", o.params.get("price"));
        assertEquals("qh360pay", o.params.get("way_op"));
        assertEquals("qh360", o.params.get("pay_channel"));
        assertEquals(goods.get("through_data"), o.params.get("through_data"));
        return no;
    }

    @Test
    public void realNameRegisterAndAntiAddictionQueryFollowThe360Account() throws Exception {
        login(1000);
        await("360 user lookup", () -> plugin().getUserId() != null);
        Runnable query = () -> AppProtocol.getInstance().antiAddictionQuery();
        Runnable register = () -> AppProtocol.getInstance().realNameRegister();
        assertEquals(ANIT_QUERY_RESULT_UNEXIST, answer(query));
        Matrix.setRealNameAdult(false);
        assertEquals(REALNAME_COMPLETED, answer(register));
        assertEquals(ANIT_QUERY_RESULT_BABY, answer(query));
        Matrix.setRealNameAdult(true);
        assertEquals(REALNAME_COMPLETED, answer(register));
        assertEquals(ANIT_QUERY_RESULT_ADULT, answer(query));
        assertEquals(2, QihooAccounts.realNameStatus(plugin().getUserId()));
    }

    @Test
    public void channelFailuresMapToFailureCodes() throws Exception {
        // 360 login answers other than success (0) and cancel (-1), and unreadable ones
        assertEquals(LOGIN_FAILED, answer(() -> new QH360LoginResponse(null)
                .onFinished("{\"error_code\":5,\"error_msg\":\"账号被封\"}")));
        assertEquals("账号被封", rec.message(LOGIN_FAILED));
        assertEquals(LOGIN_FAILED, answer(() -> new QH360LoginResponse(null).onFinished("<html>")));
        assertEquals("360登录失败", rec.message(LOGIN_FAILED));
        // no 360 login: the anti-addiction query fails
        assertEquals(ANTI_QUERY_FAILED, answer(() -> AppProtocol.getInstance().antiAddictionQuery()));
        // issue 12: 360 pay error_code 1 (failed; here: no 360 user id) is PAY_FAILED
        assertEquals(PAY_FAILED, answer(() -> plugin().OnPayOrder(new Hashtable<String, String>())));
    }

    @Test
    public void aRefusedOrderFreesThePayOrderFlag() throws Exception {
        assertEquals(PAY_FAILED, answer(() -> AppProtocol.getInstance().pay(goods("1"))));
        assertEquals("用户不存在", rec.message(PAY_FAILED));
        assertFalse(TcyPlugin.isPayOrder);
    }
}
