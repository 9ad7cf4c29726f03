/*
 * Shows a page with two ways to recover a password: a support website and a customer-service
 * action reported to the host. onClick first closes the page, then dispatches by view id to the
 * handler whose InjectHandlerEvent name matches, so each handler runs after the dialog is gone.
 * The website and customer-service handlers open the switch-account dialog and then act. The back
 * view and the Android back key both return to the username entry dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * @ClassName: FindPasswordByCustomerService
 * @Description: 通过客服找回密码
 */
public class FindPasswordByCustomerService extends BaseDialog implements View.OnClickListener {

    private Dialog dialog;
    private View view;

    public FindPasswordByCustomerService(Context context, String dialogstring) {
        super(context, dialogstring);
        init();
    }

    private void init() {
        view = findLayoutByName("ct108_findpassword_bycustomerservice");

        setOnClickListener(view, "back", this);
        setOnClickListener(view, "shutdown_dialog", this);
        setOnClickListener(view, "website", this);
        setOnClickListener(view, "customerservice", this);
    }

    public void show() {
        dialog = Utility.createAlertDialog(context, view);
        dialog.show();
        // The back key closes this page and goes to username entry, the same result as tapping the
        // back view.
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {// 实现响应android返回事件
                    @Override
                    public boolean onBackKeyClicked() {
                        close();
                        DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");
                        return true;
                    }
                });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Runs on every call, even when the dialog is already gone.
        DialogHelper.closeUserDialog(context);
    }

    // 点击返回
    @InjectHandlerEvent(name = "back")
    private void onback() {
        DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");
    }

    // 点击访问网站
    @InjectHandlerEvent(name = "website")
    private void onclickwebsite() {
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");

        Uri uri = Uri.parse("http://support.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The view intent is started from the stored context, on top of the switch-account dialog
        // opened just before.
        context.startActivity(it);
    }

    // 点击联系客服
    @InjectHandlerEvent(name = "customerservice")
    private void onclickcustomerservice() {
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
        // Result 0 is passed to the host through the SDK callback.
        Ct108UserSdk.onActionCallback(ActionCallback.Click_CustomerService, 0, null);
    }

    // 点击按钮：先关闭页面再分发事件
    @Override
    public void onClick(View v) {
        // Because close runs before dispatch, every button leaves the page, including
        // shutdown_dialog, which has no handler in this class.
        close();
        onExcuteClick(this, v.getId());
    }

}
