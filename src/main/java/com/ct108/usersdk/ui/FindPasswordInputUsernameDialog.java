/*
 * Collects a user name for password recovery, checks it locally, asks the server about that
 * account, and then opens the recovery dialog that fits the reply. The constructor inflates the
 * layout and wires four buttons to handlers marked with InjectHandlerEvent. It also fills the name
 * field from the account drop-down list or from the passed name. show() then builds the alert
 * dialog. onClick routes each click through onExcuteClick to the handler whose annotation name
 * matches the view, and the server reply arrives in OnGetUserInfoCompleted.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnGetUserInfoListener;
import com.ct108.usersdk.listener.OnUserDownListListener;
import com.ct108.usersdk.logic.GetUserInfoByUserName;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.UserDownList;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class FindPasswordInputUsernameDialog extends BaseDialog implements View.OnClickListener, OnGetUserInfoListener, OnUserDownListListener {

    private LinearLayout layout_find_password;
    private EditText inputname;
    private TextView errorname;
    /**
     * Name captured when the user submits; OnGetUserInfoCompleted sends this value on, not later
     * edits to the field.
     */
    private String username;
    /**
     * Null until show() runs; close() dismisses it and resets it to null, so a second close() does
     * not dismiss again.
     */
    private Dialog dialog;
    private ImageButton usernameclear;

    public FindPasswordInputUsernameDialog(Context context_, String dialogstring_, String username_) {
        super(context_, dialogstring_);
        init(username_);
    }

    private void init(String username_) {
        layout_find_password = findLayoutByName("ct108_findpassword_inputusername");
        setOnClickListener(layout_find_password, "find_register", this);
        setOnClickListener(layout_find_password, "back", this);
        setOnClickListener(layout_find_password, "shutdown_dialog", this);
        setOnClickListener(layout_find_password, "username_clear", this);

        inputname = (EditText) findViewByName(layout_find_password, "findUser");
        usernameclear = (ImageButton) findViewByName(layout_find_password, "username_clear");
        errorname = (TextView) findViewByName(layout_find_password, "errorhint");

        // The passed name is written after the list is set up, so a non-empty name replaces any
        // text the list's init callback put in the field during onInit.
        displayName(username_);
        if (username_ != null && !username_.equals("")) {
            inputname.setText(username_);
        }

        inputname.addTextChangedListener(new Ct108TextChangedListener(){
            @Override
            public void afterTextChanged(Editable arg0) {
                super.afterTextChanged(arg0);

                // Keeps the clear button in step with the text, e.g. deleting the last character
                // hides it.
                if (inputname.getText().toString().equals(""))
                    usernameclear.setVisibility(View.INVISIBLE);
                else
                    usernameclear.setVisibility(View.VISIBLE);
            }
        });
    }

    public void show() {
        dialog = Utility.createAlertDialog(context, layout_find_password);
        dialog.show();
        // Returning true consumes the back key; onBack closes this dialog and reopens the
        // switch-account dialog.
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
            public boolean onBackKeyClicked() {
                onBack();
                return true;
            }
        });
    }

    private void close() {
        if (dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        DialogHelper.closeUserDialog(context);
    }

    public void onClick(View view) {
        // Clears the previous error before dispatching, so an old message does not outlive a new
        // click.
        hideErrorMsg();
        onExcuteClick(this, view.getId());
    }

    @InjectHandlerEvent(name = "shutdown_dialog")
    private void onClose() {
        close();
    }

    @InjectHandlerEvent(name = "username_clear")
    private void onClear() {
        inputname.setText("");
    }


    @InjectHandlerEvent(name = "back")
    private void onBack() {
        close();
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
    }

    @InjectHandlerEvent(name = "find_register")
    private void onNextStep() {
        // An empty name fails first, then a name whose default-charset bytes are not valid UTF-8;
        // only a name passing both starts the lookup.
        username = inputname.getText().toString();
        if (username.equals(""))
            showErrorMsg("请输入用户名");
        else if (!UnicodeHelper.isUTF8(username.getBytes()))
            showErrorMsg("用户名不符合规范");
        else {
            // The lookup reports to this object through OnGetUserInfoCompleted, which hides the
            // loading indicator shown next.
            new GetUserInfoByUserName(username, this);
            showLoading();
        }
    }

    private void hideErrorMsg() {
        errorname.setText("");
        errorname.setVisibility(View.INVISIBLE);
    }

    private void showErrorMsg(String msg) {
        this.errorname.setText(msg);
        this.errorname.setVisibility(View.VISIBLE);
    }

    public void OnGetUserInfoCompleted(boolean successed, String msg, HashMap<String, Object> data) {
        hideLoading();
        if (successed) {
            close();
            // Phone recovery takes priority: with IsBindMobile and IsOneKeyRegHardInfo both true,
            // the phone dialog opens; with neither true, customer service is offered.
            boolean isbindmobile = (Boolean) data.get("IsBindMobile");
            boolean isonekeyreg = (Boolean) data.get("IsOneKeyRegHardInfo");
            String mobilephone = (String) data.get("MobilePhone");

            if (isbindmobile) {
                HashMap<String, Object> userdata = new HashMap<String, Object>();
                userdata.put("UserName", username);
                userdata.put("MobilePhone", mobilephone);
                DialogHelper.showUserDialog("DIALOG_FIND_PASSWORD_BY_PHONE", userdata);
            } else if (isonekeyreg) {
                HashMap<String, Object> userdata = new HashMap<String, Object>();
                userdata.put("UserName", username);
                // Passes the same identifier that LoginDialog uses to open the username-input
                // dialog.
                userdata.put("DialogString", "DIALOG_INPUT_USERNAME");
                DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", userdata);
            } else {
                DialogHelper.showUserDialog("DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE");
            }
        } else {
            // A null or empty server message is replaced with a generic fallback text.
            msg = msg == null || msg.equals("") ? "未知错误" : msg;
            showErrorMsg(msg);
        }

    }

    /**
     * @see UserDownList
     * @param username_ the user name to preselect in the list
     */
    private void displayName(String username_) {
        UserDownList display_username = new UserDownList(context, layout_find_password, username_);
        display_username.setUserDownListCallback(this);
        display_username.onInit();
    }


    @Override
    public void OnInitDownList() {
        // Prefills the field with the stored current user's name, if there is one.
        UserContext userinfo = new UserContext(context);
        MemberInfo info = userinfo.getCurrentuser();
        if (info != null) inputname.setText(info.getName());

    }

    @Override
    public void OnSelectedItem(String username, String password) {
        // Only the chosen account name is copied; setting it also updates the clear button through
        // the text watcher.
        inputname.setText(username);
    }
}
