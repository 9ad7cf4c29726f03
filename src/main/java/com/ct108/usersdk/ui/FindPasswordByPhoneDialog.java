/*
 * Resets a password using an SMS code sent to the account's phone, and logs in automatically on
 * success. init inflates the page, shows the given mobile number, creates one PasswordByMobile for
 * the username and immediately requests a code, so building this object already sends an SMS. The
 * logic object calls back in three roles: save progress and result, SMS send progress and result,
 * and a countdown. The countdown shows the remaining time on the resend view and greys it out
 * until it finishes. Submit checks the password and a non-empty code locally before calling Save.
 * The back view and the back key both return to the username entry dialog.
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
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByMobile;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * @ClassName: FindPasswordByPhoneDialog
 * @Description: 通过手机短信找回密码
 */
public class FindPasswordByPhoneDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener,
OnSendSmsCodeListener {

    private View view;
    private TextView inputverifycode;
    private ImageView showpasswordimg;
    private EditText inputpassword;
    private TextView errorname;
    private TextView acquireVerifyCode;// 获取验证码
    private TextView phonnum;
    private Dialog dialog;
    /**
     * Created once in init and reused for every resend and submit, so the new password and code
     * are set on it before each Save.
     */
    private PasswordByMobile pwdByMobile = null;
    private String mobile;
    private String username;
    /**
     * Tracks the resend view's look, so each countdown greys it out only on its first tick.
     */
    private boolean isbuttonclickable = true;

    public FindPasswordByPhoneDialog(Context context, String dialogstring, String username, String mobile) {
        super(context, dialogstring);
        this.username = username;
        this.mobile = mobile;
        init();
    }

    private void init() {


        view = findLayoutByName("ct108_findpassword_byphone");

        // OnClick
        setOnClickListener(view, "commit_playGame", this);
        setOnClickListener(view, "back", this);
        setOnClickListener(view, "shutdown_dialog", this);
        setOnClickListener(view, "acuqire_verify_again", this);
        showpasswordimg = (ImageView) setOnClickListener(view, "show_password", this);
        inputpassword = (EditText) findViewByName(view, "password");
        inputverifycode = (TextView) findViewByName(view, "verifycode");
        errorname = (TextView) findViewByName(view, "errorRegisterText");
        acquireVerifyCode = (TextView) findViewByName(view, "acuqire_verify_again");
        phonnum = (TextView) findViewByName(view, "phoneNumber");
        // The number shown is the one passed to the constructor.
        phonnum.setText(mobile);

        pwdByMobile = new PasswordByMobile(context, username, null);
        pwdByMobile.setOnSetPasswordListener(this);
        // The first code is requested while the page is built, before show; each request gets a
        // new countdown listener.
        pwdByMobile.sendSmsCodeByName(username, this, new CountDownEvent());
    }

    public void show() {
        dialog = Utility.createAlertDialog(context, view);
        dialog.show();
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {// 实现响应android返回事件
                    @Override
                    public boolean onBackKeyClicked() {
                        // The back key always returns to username entry, whatever the dialog key
                        // is.
                        onback();

                        return true;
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
        DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");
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
    @InjectHandlerEvent(name = "commit_playGame")
    private void onCommit() {
        hideErrorMsg();

        String password = inputpassword.getText().toString();
        String verifycode = inputverifycode.getText().toString();

        // 合格检查

        if (Utility.isVaildPassword(password) && UnicodeHelper.isUTF8(password.getBytes())) {
            // The password is checked before the code, so when both are wrong only the password
            // error appears.
            if (verifycode.equals("")) {
                showErrorMsg("请输入短信验证码");
            } else {
                if (pwdByMobile != null) {
                    pwdByMobile.setNewPassword(password);
                    pwdByMobile.setCode(verifycode);
                    pwdByMobile.Save();
                }
            }
        } else {
            showErrorMsg("新密码不符合规范");
        }
    }

    // 点击重新获取验证码
    @InjectHandlerEvent(name = "acuqire_verify_again")
    private void onSendSmsCode() {
        if (pwdByMobile != null) {
            // Requests another code for the same username through the same logic object, with a
            // new countdown.
            pwdByMobile.sendSmsCodeByName(username, this, new CountDownEvent());
        } 
    }

    private final class CountDownEvent implements OnCountdownListener {

        @Override
        public void onCount(int seconds, String msg) {
            // The tick's text comes from msg; the seconds value is not used here.
            acquireVerifyCode.setText(msg);
            // Only the first tick after a reset changes the background; later ticks only update
            // the text.
            if (isbuttonclickable) {
                setButtonClickable(false);
            }
        }

        @Override
        public void onCountDownFinished() {
            setButtonClickable(true);
        }

    }

    // 点击按钮监听
    @Override
    public void onClick(View v) {
        onExcuteClick(this, v.getId());
    }

    @Override
    public void onSavePwdCompleted(boolean successed, String msg) {
        hideLoading();
        if (successed) {
            close();
            // Unlike the device-info page, success here always leads to auto-login with the stored
            // game id and extra info.
            Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_SHORT).show();
            Ct108UserSdk.AutoLogin(Ct108UserSdk.getGameID(), Ct108UserSdk.getExtInfo());

        } else {
            showErrorMsg(msg);
        }
    }

    @Override
    public void onRequestStartSavePwd() {
        showLoading();
    }

    @Override
    public void onSendSmsCodeCompleted(boolean successed, String msg) {
        hideLoading();
        if (!successed) {
            // A null or empty failure message is replaced with a generic unknown-error text.
            showErrorMsg(msg == null || msg.equals("") ? "未知错误" : msg);
        }
    }

    @Override
    public void onRequestStartSendSms() {
        showLoading();
    }

    @Override
    public void onBerforSendSms() {
        // Only hides loading, the same as a completed send does.
        hideLoading();
    }

    /**
     * Changes only the look, not the view's clickable state: clickable picks the normal drawable
     * and color 0xFF4E4E4E, otherwise the pressed drawable and color 0xFFB9B9B9.
     */
    private void setButtonClickable(boolean clickable) {
        String background = clickable ? "ct108_register_button" : "ct108_button3_back_press";
        int color = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;

        int drawableid = PackageUtils.getIdByName(context, "drawable", background);
        acquireVerifyCode.setBackgroundDrawable(context.getResources().getDrawable(drawableid));

        acquireVerifyCode.setTextColor(color);
        isbuttonclickable = clickable;
    }

}
