/*
 * Checks PayUtils against StandInServer: IPay.isPay lets one pay run at a time, a second onPay
 * meanwhile gets -2, and cancelPayment reports 0 while a pay is running but -1 when none is.
 * Orders made from PayArgumentInfo or from a named pay way with card details are looked up by
 * order_no on the server to check what was sent. The second test checks that each refusal reports
 * -1 and leaves the flag clear.
 */
package com.ct108.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ct108.plugin.ChannelTestCase;
import com.ct108.sdk.JniHelper;
import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.user.MCallBack;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;

import standin.StandInServer;

/** PayUtils: one order at a time, by prepared arguments or by a named pay way (ctcard). */
public class PayUtilsTest extends ChannelTestCase {

    /** The result of one pay call. */
    static class Result implements MCallBack {
        /**
         * code is volatile and set last, so a thread that sees it non-null also sees msg and data.
         */
        volatile Integer code;
        String msg;
        HashMap<String, Object> data;

        @Override
        public void onCompleted(int result, String msg, HashMap<String, Object> data) {
            this.msg = msg;
            this.data = data;
            code = result;
        }

        /** The order this result names, as the pay proxy recorded it. */
        StandInServer.OrderRecord order() {
            // Fails with the pay message unless the result was 0, before the order is looked up by
            // its order_no.
            assertEquals(msg, 0, (int) code);
            return StandInServer.order((String) data.get("order_no"));
        }
    }

    private PayArgumentInfo args(String roleId) {
        // The channel pay way with the goods that ChannelTestCase builds for this role id.
        return new PayArgumentInfo(app, "qh360pay", goods(roleId));
    }

    @Test
    public void payUtilsCreatesOneOrderAtATimeAndCancelFreesIt() throws Exception {
        // A logged-in user id, so the server accepts the orders.
        String uid = login(1000).get("userid");
        final Result first = new Result(), busy = new Result(), cancel = new Result(), card = new Result();
        PayUtils.onPay(args(uid), first);
        PayUtils.onPay(args(uid), busy);
        // The second pay, made while the first is still running, is refused at once with -2.
        assertEquals(-2, (int) busy.code);
        // An IPay whose only use is cancelPayment, which acts on the pay state shared by all IPay
        // instances.
        IPay any = new IPay() {
            @Override
            public String getUrl() {
                return null;
            }
        };
        any.setPayCallback(cancel);
        any.cancelPayment();
        // Cancelling while the first order is running reports 0 and frees the flag, so the card
        // pay below is not refused as busy.
        assertEquals(0, (int) cancel.code);
        PayUserInfo user = new PayUserInfo();
        user.userId = Integer.parseInt(uid);
        user.gameId = 1000;
        user.price = "10";
        PayCardInfo c = new PayCardInfo();
        c.cardNo = "CT20260001";
        c.cardPassword = "pw+/= 卡密0123456789";
        PayUtils.onPay("ctcard", user, c, null, card);
        await("both orders", () -> first.code != null && card.code != null);
        assertEquals(uid, first.order().params.get("user_id"));
        StandInServer.OrderRecord o = card.order();
        assertEquals("ctcard", o.params.get("way_op"));
        assertEquals(uid, o.params.get("user_id"));
        assertEquals("10", o.params.get("price"));
        assertEquals("CT20260001", o.params.get("card_no"));
        // The card password goes to the server encrypted; decrypting it with JniHelper.a shows
        // '+', '/', '=', space and Chinese all survive the request.
        assertEquals(c.cardPassword, JniHelper.a(o.params.get("card_pwd")));
        any.cancelPayment();
        // No pay is running now, so cancel reports -1.
        assertEquals(-1, (int) cancel.code);
    }

    @Test
    public void everyRefusalFreesThePayFlag() throws Exception {
        // no arguments, a pay way with no JniHelper.Get<name>OrderUrl, an order the server refuses
        Result none = new Result(), unknown = new Result();
        final Result refused = new Result();
        // Null arguments, a pay way with no order URL, and role id "1", which the server does not
        // know.
        PayUtils.onPay(null, none);
        PayUtils.onPay("alipay", new PayUserInfo(), null, null, unknown);
        PayUtils.onPay(args("1"), refused);
        await("the refusal", () -> refused.code != null);
        assertEquals(-1, (int) none.code);
        assertEquals(-1, (int) unknown.code);
        assertEquals(-1, (int) refused.code);
        assertEquals("用户不存在", refused.msg);
        // After all three refusals the flag is clear, so a later pay would not be refused as busy.
        assertFalse(IPay.isPay);
    }
}
