/*
 * Builds the account management screen from a named layout, fills it from the shared UserData
 * singleton, and routes taps on its rows to handler methods. Each click goes through onClick to
 * onExcuteClick, which dispatches by view id to the method whose InjectHandlerEvent name matches.
 * Every handler first calls close, which dismisses this dialog and tells DialogHelper. It then
 * either opens the next user dialog by its key or asks AppProtocol to switch accounts. init runs
 * in the constructor, so the layout is already filled when show wraps it in a new alert dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * @ClassName: AccountManagerDialog
 * @Description: 用户账号管理页面
 */
public class AccountManagerDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout layout;
    /**
     * Holds the alert dialog only while it is shown; close sets it back to null, so a second close
     * only notifies DialogHelper.
     */
    private Dialog dialog;

    public AccountManagerDialog(Context context, String dialogstring) {
        super(context, dialogstring);
        init();
    }

    private void init() {
        // The layout is inflated once here and reused by every show; all later view lookups search
        // inside it.
        layout = findLayoutByName("ct108_usercenter_frame");

        // onClick
        setOnClickListener(layout, "switchaccount", this);
        setOnClickListener(layout, "back", this);

        setOnClickListener(layout, "modifypassword", this);
        setOnClickListener(layout, "bindphone", this);
        setOnClickListener(layout, "modifysex", this);
        setOnClickListener(layout, "modifyname", this);

        /**
         * 如果游戏不支持切换账号，则隐藏切换账号按钮
         */
        if (!AppProtocol.getInstance().isSupportSwitchAccount()) {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
            // rename row below.
            findViewByName(layout, "switchaccount").setVisibility(View.INVISIBLE);
        }

        // When the name may not be changed, the rename row is removed with GONE, so the rows below
        // move up; the rule itself is in Utility.isNameCanBeModify.
        if (!Utility.isNameCanBeModify(UserData.getInstance().getUserName())) {
            View modifyViewLine = layout.findViewById(PackageUtils.getIdByName(context, "id", "modifyname"));
            modifyViewLine.setVisibility(View.GONE);
        }

        ImageView showIV = (ImageView) layout.findViewById(PackageUtils.getIdByName(context, "id", "usersex"));
        int sex = UserData.getInstance().getSex();
        // The icon name is built from the sex value, e.g. sex 1 looks up drawable ct108_icon_sex1,
        // so each sex value stored in UserData needs its own drawable.
        int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_icon_sex" + sex);
        showIV.setBackgroundDrawable(context.getResources().getDrawable(drawableid));

        TextView nametv = (TextView) layout.findViewById(PackageUtils.getIdByName(context, "id", "username"));
        nametv.setText(UserData.getInstance().getUserName());
    }

    public void show() {
        // A new dialog is created on each show call around the same inflated layout.
        dialog = Utility.createAlertDialog(context, layout);
        dialog.show();
    }

    private void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // DialogHelper is told even when the dialog is already null.
        DialogHelper.closeUserDialog(context);
    }

    /**
     * 点击返回
     */
    @InjectHandlerEvent(name = "back")
    private void onBack() {
        close();
    }

    /**
     * 点击切换账号
     */
    @InjectHandlerEvent(name = "switchaccount")
    private void onSwitchAccount() {
        close();
        // Closing first means this screen is gone before the host handles the account switch with
        // the stored game id and extra info.
        AppProtocol.getInstance().accountSwitch(Ct108UserSdk.getGameID(), Ct108UserSdk.getExtInfo());
    }

    /**
     * 点击修改用户名
     */
    @InjectHandlerEvent(name = "modifyname")
    private void onModifyName() {
        close();
        DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME", getDialogHashMap());
    }

    /**
     * 点击修改性别
     */
    @InjectHandlerEvent(name = "modifysex")
    private void onModifySex() {
        close();
        DialogHelper.showUserDialog("DIALOG_USER_MODIFYSEX", getDialogHashMap());
    }

    /**
     * 点击修改密码
     */
    @InjectHandlerEvent(name = "modifypassword")
    private void onModifyPassword() {
        close();

        // The password page is picked by account kind: a bound phone takes priority over a
        // device-registered account, and any other account changes by old password.
        if (UserData.getInstance().isBindMobile()) {
            DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPHONE", getDialogHashMap());
        } else if (UserData.getInstance().isCurrentMobileRegUser()) {
            DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", getDialogHashMap());
        } else {
            DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPASSWORD", getDialogHashMap());
        }
    }

    /**
     * 点击绑定手机
     */
    @InjectHandlerEvent(name = "bindphone")
    private void onBindPhone() {
        close();

        // A phone that is already bound opens the bound-state page instead of the binding form.
        if (UserData.getInstance().isBindMobile()) {
            DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED", getDialogHashMap());
        } else {
            DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND", getDialogHashMap());
        }
    }

    private HashMap<String, Object> getDialogHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A new map is built for each call and carries this screen's key under DialogString for
        // the next dialog.
        map.put("DialogString", "DIALOG_USER_CENTER");
        return map;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so a handler only runs for views that init registered with this
        // listener.
        onExcuteClick(this, v.getId());
    }

}
