/*
 * Lets the user set a new password for an account identified by device information. It serves two
 * modes: recovery for a given username, or the user center for the logged-in user. A null username
 * in the constructor selects user-center mode and takes the name from UserData. Submitting checks
 * the text locally, then hands it to PasswordByHardInfo, which reports back through the
 * OnSetPasswordListener methods. These show loading when the request starts, then hide it and
 * either close with a toast or show the error. After success, recovery mode starts auto-login,
 * while user-center mode reopens the previous dialog if there is one.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByHardInfo;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * @ClassName: FindPasswordByHIDialog
 * @Description: 通过设备号找回密码,从向导界面找回密码，从用户界面修改密码，都放在此页面中
 */
public class FindPasswordByHIDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener {

    private View view;
    private ImageView showpasswordimg;
    private EditText inputpassword;
    private TextView errorname;
    private Dialog dialog;
    private String username;
    /**
     * True only when the constructor was given a null username.
     */
    private boolean isfromusercenter = false;

    public FindPasswordByHIDialog(Context context, String dialogstring, String username) {
        super(context, dialogstring);
        if (username == null) {
            this.username = UserData.getInstance().getUserName();
            isfromusercenter = true;
        } else {
            this.username = username;
        }
        init();
    }

    private void init() {
        view = findLayoutByName("ct108_findpassword_byhardinfo");


        setOnClickListener(view, "reset_register", this);
        setOnClickListener(view, "back", this);
        // With no previous dialog key, the back view is hidden, and the back-key listener below
        // does not consume the key either.
        if (!needBackButton()) {
            findViewByName(view, "back").setVisibility(View.INVISIBLE);
        }
        setOnClickListener(view, "shutdown_dialog", this);
        // setOnClickListener returns the view, so the eye icon is both wired and kept for swapping
        // its drawable.
        showpasswordimg = (ImageView) setOnClickListener(view, "show_password", this);
        inputpassword = (EditText) findViewByName(view, "password");
        errorname = (TextView) findViewByName(view, "errorRegisterText");
    }

    public void show() {
        dialog = Utility.createAlertDialog(context, view);

        dialog.show();
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {// 实现响应android返回事件
                    @Override
                    public boolean onBackKeyClicked() {
                        if (needBackButton()) {// 返回上一页
                            onback();
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        DialogHelper.closeUserDialog(context);
    }

    // 点击显示密码
    @InjectHandlerEvent(name = "show_password")
    private void onShowPassword() {
        // Only the exact text-password type counts as hidden; any other type, such as visible
        // password, switches back to hidden.
        if (inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
            showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
            // 光标移到文字末尾
            inputpassword.setSelection(inputpassword.length());
        } else {
            inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
            showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
            inputpassword.setSelection(inputpassword.length());
        }
    }

    // 点击关闭页面
    @InjectHandlerEvent(name = "shutdown_dialog")
    private void onShutDown() {

        close();
    }

    // 点击返回
    @InjectHandlerEvent(name = "back")
    private void onback() {
        close();
        // Reopens the dialog named by the key this one was created with; onback is also the
        // back-key path.
        DialogHelper.showUserDialog(dialogstring);
    }

    private void hideErrorMsg() {
        errorname.setText("");
        errorname.setVisibility(View.INVISIBLE);
    }

    private void showErrorMsg(String msg) {
        errorname.setText(msg);
        errorname.setVisibility(View.VISIBLE);
    }

    // 点击提交密码
    @InjectHandlerEvent(name = "reset_register")
    private void onCommit() {
        // Clears the previous error first, so only the result of this attempt is shown.
        hideErrorMsg();
        String newPassword = inputpassword.getText().toString();

        // 合格检查
        if (Utility.isVaildPassword(newPassword) && UnicodeHelper.isUTF8(newPassword.getBytes())) {
            // Both the password rule and a UTF-8 check on the default-charset bytes must pass
            // before any request is made; a new PasswordByHardInfo is built for each submit.
            PasswordByHardInfo pwd = new PasswordByHardInfo(context, username, newPassword);
            pwd.setOnSetPasswordListener(this);
            pwd.Save();
        } else {
            showErrorMsg("新密码不符合规范");
        }
    }

    // 点击按钮监听
    @Override
    public void onClick(View v) {
        onExcuteClick(this, v.getId());
    }

    @Override
    public void onSavePwdCompleted(boolean successed, String msg) {
        // Loading is hidden on both outcomes; on failure the page stays open and shows the
        // message.
        hideLoading();
        if (successed) {
            close();
            Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_LONG).show();
            // Recovery mode logs in again with the stored game id and extra info; user-center mode
            // with no previous key just closes.
            if (!isfromusercenter) {
                Ct108UserSdk.AutoLogin(Ct108UserSdk.getGameID(), Ct108UserSdk.getExtInfo());
            } else if (needBackButton()) {
                DialogHelper.showUserDialog(dialogstring);
            }
        } else {
            showErrorMsg(msg);
        }
    }

    @Override
    public void onRequestStartSavePwd() {
        // Called when the save request starts, and paired with the hideLoading in
        // onSavePwdCompleted.
        showLoading();
    }
}
