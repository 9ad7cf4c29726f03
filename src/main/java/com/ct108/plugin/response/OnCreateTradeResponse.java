/*
 * Handles the server's reply to an order-creation request and reports the outcome to an
 * OrderCreateCallback. The callback gets 0 on success, -2 when the server's result_code is not 1,
 * and -3 when the reply cannot be parsed. On success it merges the server's ext_info with product
 * and role fields copied from the request params, adds order_no, and records that order number on
 * the TcyPlugin singleton. The TcyPlugin.isPayOrder flag is cleared first, whatever the outcome.
 */
package com.ct108.plugin.response;

import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.JSONHelper;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnCreateTradeResponse implements IHttpRequest.Response {
    private final OrderCreateCallback callback;
    private final Hashtable<String, String> params;

    public OnCreateTradeResponse(OrderCreateCallback callback, Hashtable<String, String> params) {
        this.callback = callback;
        this.params = params;
    }

    /**
     * Returns "" for a null table, an absent key or a null value. Hashtable.put throws
     * NullPointerException on null values, so the puts below must never receive null.
     */
    private String getHashtableValue(Hashtable<String, String> ht, String key) {
        String v = "";
        if (ht == null) {
            v = "";
        } else {
            if (ht.containsKey(key)) {
                v = ht.get(key);
                if (v == null)
                    v = "";
            } else {
                v = "";
            }
        }

        return v;
    }

    @Override
    public void OnListener(JSONObject response) {
        // Cleared before any parsing so that a rejected reply or a JSON error still resets the
        // flag.
        TcyPlugin.isPayOrder = false;
        try {

            // A missing "data" object or "result_code" throws JSONException, which the catch below
            // reports as -3.
            JSONObject data = response.getJSONObject("data");
            int result_code = data.getInt("result_code");
            String errmsg = JSONHelper.getJSONString(data, "result_msg", "创建订单失败");
            // Only 1 counts as success: a result_code of 0 or 2 both end here with -2 and the
            // server's result_msg or the default text.
            if (result_code != 1) { // 创建订单失败
                callback.OnCreateResult(-2, errmsg, null);
                return;
            }
            JSONObject jExtInfo = JSONHelper.getJSONObject(data, "ext_info");
            Hashtable<String, String> extInfoHashtable = JSONHelper.ConvertToMap(jExtInfo);

            // Guarded so the puts below always have a table to write into.
            if (extInfoHashtable == null) {
                extInfoHashtable = new Hashtable<String, String>();
            }
            // With null params, only the ext_info fields and order_no are passed on.
            if (params != null) {
                extInfoHashtable.put("Product_Id", getHashtableValue(params, "Product_Id"));
                extInfoHashtable.put("Product_Name", getHashtableValue(params, "Product_Name"));
                extInfoHashtable.put("Product_Price", getHashtableValue(params, "Product_Price"));
                extInfoHashtable.put("Product_Count", getHashtableValue(params, "Product_Count"));
                extInfoHashtable.put("Role_Id", getHashtableValue(params, "Role_Id"));
                extInfoHashtable.put("Role_Name", getHashtableValue(params, "Role_Name"));
                extInfoHashtable.put("Role_Balance", getHashtableValue(params, "Role_Balance"));
                extInfoHashtable.put("App_name", getHashtableValue(params, "App_name"));
            }
            String order_no = JSONHelper.getJSONString(data, "order_no");
            extInfoHashtable.put("order_no", order_no);
            // Stored on the singleton before the callback runs, so code reacting to the callback
            // can already read it.
            TcyPlugin.getInstance().setLastPayOrder(order_no);
            callback.OnCreateResult(0, "", extInfoHashtable);
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception's own message becomes the callback text, and no extras are passed.
            callback.OnCreateResult(-3, e.getMessage(), null);
        }
    }
}
