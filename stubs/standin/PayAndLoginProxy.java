/*
 * Stand-in for the vendor's login proxy (oauthlogin.debug.example:1806, the channel login check)
 * and pay proxy (payproxy.debug.example:3091: order creation, pay result record, pay verify
 * image) — shared/protocol.md E21-E24. Signs are checked with the channel appkey as JniHelper
 * makes them. Runs under StandInServer.LOCK.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class PayAndLoginProxy {

    /** Game currency per yuan, told to the 360 pay UI as res_client_rate. */
    static final int RATE = 10;

    static final class Order {
        final String orderNo;
        final Map<String, String> params;
        final Map<String, String> extInfo = new LinkedHashMap<String, String>();
        int status;
        String callBackData;

        Order(String orderNo, Map<String, String> params) {
            this.orderNo = orderNo;
            this.params = new LinkedHashMap<String, String>(params);
        }
    }

    static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    static String lastOrderNo;
    private static int orderSeq = 1;
    private static final Set<String> usedNonces = new HashSet<String>();

    private PayAndLoginProxy() {
    }

    // ---------------------------------------------------------------------------------- E22

    /** GET /<loginproxyname>.aspx?code=..&dg=..&appid=188..&uin=..&sign=..&name=..&osname=..&hardinfo=.. */
    static Reply handleLogin(Req req) throws JSONException {
        if (!req.key.equals("/" + StandInServer.loginProxyName.toLowerCase(Locale.ROOT) + ".aspx")) {
            return Reply.notFound();
        }
        // The client URL-encodes only the name here: the values read are taken as sent.
        String code = req.rawParam("code");
        String dg = req.rawParam("dg");
        String appid = req.rawParam("appid");
        String uin = req.rawParam("uin");
        if (code == null || dg == null || appid == null || !appid.startsWith("188")) {
            return refuse("参数错误", "bad query");
        }
        if (!StandInServer.signMatches(code + appid.substring(3) + dg, req.rawParam("sign"))) {
            return refuse("签名错误", "bad sign");
        }
        String qid = QihooAccounts.userIdOf(code);
        if (qid == null) {
            return refuse("360登录凭证无效", "unknown 360 token");
        }
        if (uin != null && !uin.isEmpty() && !uin.equals(qid)) {
            return refuse("360用户不匹配", "uin " + uin + " is not " + qid);
        }
        AccountHandler.User u = null;
        for (AccountHandler.User x : AccountHandler.users.values()) {
            if (qid.equals(x.qid)) {
                u = x;
            }
        }
        if (u == null) {
            u = AccountHandler.newUser(AccountHandler.generatedName("360@"), StandInServer.token(12), 64, null, false,
                    appid);
            u.qid = qid;
        }
        // The token the client logs in with is the account's password.
        JSONObject ext = new JSONObject().put("userid", u.id).put("name", u.name).put("token", u.password);
        JSONObject data = new JSONObject().put("result_code", 1).put("result_msg", "").put("ext_info", ext);
        return Reply.json(new JSONObject().put("data", data), "channel user " + u.name + " (" + u.id + ") for 360 " + qid);
    }

    // ---------------------------------------------------------------------------------- E21, E23, E24

    static Reply handlePay(Req req) throws Exception {
        if (req.key.endsWith("/verifycode.aspx")) {
            String[] code = ImageCodes.issue();
            JSONObject ext = new JSONObject().put("verify_code_image", URLEncoder.encode(code[1], "UTF-8"))
                    .put("verify_code_key", code[0]);
            JSONObject data = new JSONObject().put("result_code", 1).put("result_msg", "").put("ext_info", ext);
            return Reply.json(new JSONObject().put("data", data), "image code " + code[0]);
        }
        if (req.rawQuery.isEmpty()) {
            return Reply.notFound();
        }
        if (!StandInServer.paySignOk(req.rawQuery)) {
            return refuse("签名错误", "bad sign");
        }
        Map<String, String> p = req.params();
        if (!StandInServer.payProxyName.equals(p.get("way_op")) && !"ctcard".equals(p.get("way_op"))) {
            return refuse("不支持的支付方式", "way_op " + p.get("way_op"));
        }
        String nonce = p.get("nonce_str");
        if (nonce == null || nonce.isEmpty() || !usedNonces.add(nonce)) {
            return refuse("重复的请求", "nonce missing or used");
        }
        if (req.key.equals("/thirdpay/returntrade.aspx")) {
            return payResult(p);
        }
        return createOrder(req, p);
    }

    /** E23: any other path on the pay host (JniHelper uses /thirdpay/createtrade.aspx). */
    private static Reply createOrder(Req req, Map<String, String> p) throws JSONException {
        String partner = p.get("partner_app_id");
        if (partner != null && !partner.equals(StandInServer.partnerAppId)) {
            return refuse("应用不存在", "partner_app_id " + partner);
        }
        BigDecimal price;
        try {
            price = new BigDecimal(p.get("price"));
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }
        if (price.signum() <= 0) {
            return refuse("价格错误", "price " + p.get("price"));
        }
        AccountHandler.User u = null;
        try {
            u = AccountHandler.users.get(Integer.parseInt(p.get("user_id")));
        } catch (Exception e) {
            // not a user id
        }
        if (u == null) {
            return refuse("用户不存在", "user_id " + p.get("user_id"));
        }
        boolean card = "ctcard".equals(p.get("way_op"));
        if (u.qid == null && !card) {
            return refuse("该用户不是360账号", "user " + u.name + " has no 360 account");
        }
        String orderNo = "QH" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", orderSeq++);
        Order o = new Order(orderNo, p);
        if (card) {
            return cardOrder(o);
        }
        String userName = p.get("user_name") == null ? u.name : p.get("user_name");
        String exchange = p.get("exchange_id") == null ? "1" : p.get("exchange_id");
        o.extInfo.put("res_client_amount", price.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        o.extInfo.put("res_client_rate", String.valueOf(RATE));
        o.extInfo.put("res_client_product_name",
                price.multiply(BigDecimal.valueOf(RATE)).stripTrailingZeros().toPlainString() + "游戏币");
        o.extInfo.put("res_client_product_id", exchange);
        o.extInfo.put("res_client_notify_uri",
                "http://payproxy.debug.example:3091/thirdpay/notify/" + StandInServer.payProxyName + ".aspx");
        o.extInfo.put("res_client_app_user_name", userName);
        o.extInfo.put("res_client_app_user_id", String.valueOf(u.id));
        o.extInfo.put("res_client_app_order_id", orderNo);
        o.extInfo.put("res_client_qihoo_user_id", u.qid);
        orders.put(orderNo, o);
        lastOrderNo = orderNo;
        JSONObject data = new JSONObject().put("result_code", 1).put("result_msg", "").put("order_no", orderNo)
                .put("ext_info", new JSONObject(o.extInfo));
        return Reply.json(new JSONObject().put("data", data), "order " + orderNo + " (" + req.path + ", " + price + " yuan)");
    }

    /** E23 for a card (way_op=ctcard, JniHelper.GetctcardOrderUrl): card_pwd is JniHelper.b of the password. */
    private static Reply cardOrder(Order o) throws JSONException {
        String no = o.params.get("card_no");
        String pwd = o.params.get("card_pwd");
        if (no == null || no.isEmpty() || pwd == null || StandInServer.plain("###" + pwd + "###") == null) {
            return refuse("卡号或卡密错误", "card_no missing or card_pwd does not decrypt");
        }
        orders.put(o.orderNo, o);
        lastOrderNo = o.orderNo;
        JSONObject data = new JSONObject().put("result_code", 1).put("result_msg", "").put("order_no", o.orderNo);
        return Reply.json(new JSONObject().put("data", data), "card order " + o.orderNo + " (card " + no + ")");
    }

    /** E24: client_pay_status 1 paid, 2 failed, 4 cancelled; a paid order stays paid. */
    private static Reply payResult(Map<String, String> p) throws JSONException {
        Order o = orders.get(p.get("order_no"));
        if (o == null) {
            return refuse("订单不存在", "unknown order " + p.get("order_no"));
        }
        String s = p.get("client_pay_status");
        if (!"1".equals(s) && !"2".equals(s) && !"4".equals(s)) {
            return refuse("支付状态错误", "status " + s);
        }
        if (o.status == 1) {
            return refuse("订单已支付", o.orderNo + " already paid");
        }
        // the record names the client the order was made for ("" when it named none)
        String client = o.params.get("app_client_id");
        if (!(client == null ? "" : client).equals(p.get("app_client_id"))) {
            return refuse("客户端不符", "app_client_id " + p.get("app_client_id"));
        }
        o.status = Integer.parseInt(s);
        o.callBackData = p.get("call_back_data");
        JSONObject data = new JSONObject().put("result_code", 1).put("result_msg", "");
        return Reply.json(new JSONObject().put("data", data), "order " + o.orderNo + " status " + s);
    }

    private static Reply refuse(String message, String note) throws JSONException {
        JSONObject data = new JSONObject().put("result_code", 0).put("result_msg", message);
        return Reply.json(new JSONObject().put("data", data), "refused: " + note);
    }
}
