/*
 * Dialog for changing the signed-in user's password by entering the current one and a new one.
 * init wires the views and hides the back arrow when needBackButton() is false, and show() applies
 * the same rule to the hardware back key. onCommit checks both passwords locally, then hands the
 * user name, new password and old password to PasswordByOldPwd. Its callbacks,
 * onRequestStartSavePwd and onSavePwdCompleted, drive the loading indicator and the outcome. Going
 * back, by arrow or key, closes this dialog and reopens the one named by dialogstring.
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
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByOldPwd;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class ModifyPasswordByPasswordDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener
{
    private EditText inputpassword;
    private EditText inputnewpassword;
    private TextView errortext;
    private Dialog dialog;
    private View view;
    /**
     * Toggle icons for the two password fields; each switches only its own field.
     */
    private ImageView showpasswordimg, shownewpasswordimg;
    
    public ModifyPasswordByPasswordDialog(Context context, String dialogstring)
    {
        super(context, dialogstring);
        init();
    }
    
    private void init()
    {
        this.view = findLayoutByName("ct108_modify_password_by_password");

        setOnClickListener(this.view, "alterPassword2_save", this);

        inputpassword = (EditText)findViewByName(view, "password");
        inputnewpassword = (EditText)findViewByName(view, "new_password");
        errortext = (TextView)findViewByName(view, "errortext");
        
        // setOnClickListener returns the view it wired, so the close button is made visible in the
        // same step.
        setOnClickListener(this.view, "shutdown_button", this).setVisibility(View.VISIBLE);
        setOnClickListener(this.view, "back", this);
        // Without a back target the arrow stays registered but is hidden, and it keeps its space.
        if (!needBackButton())
        {
            View v = findViewByName(view, "back");
            v.setVisibility(View.INVISIBLE);
        }
        
        showpasswordimg = (ImageView)setOnClickListener(view, "show_password", this);
        shownewpasswordimg = (ImageView)setOnClickListener(view, "show_new_password", this);
    }

    public void show()
    {
        dialog = Utility.createAlertDialog(context, view);
        
        dialog.show();
        // Set after show(). The back key is consumed only when needBackButton() is true and onBack
        // has run; otherwise the listener returns false.
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener()
            {
                @Override
                public boolean onBackKeyClicked() {
                    boolean result = false;
                    if(needBackButton())
                    {
                        onBack();
                        result = true;
                    }

                    return result;
                }
            });
    }

    public void close()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        DialogHelper.closeUserDialog(context);
    }

    /**
     * When visible is false the text argument is ignored and the label is emptied and made
     * INVISIBLE, keeping its layout space; callers pass null in that case.
     */
    private void SetErrorHint(boolean visible, String text)
    {
        if (visible)
        {
            errortext.setText(text);
            errortext.setVisibility(View.VISIBLE);
            return;
        }
        errortext.setText("");
        errortext.setVisibility(View.INVISIBLE);
    }
    
    @InjectHandlerEvent(name = "show_password")
    private void onShowPassword()
    {
    	//隐藏密码和显示密码切换
        if(inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
        	inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        	int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
    		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		// Changing the input type can move the caret, so it is put back at the end of the
    		// text.
    		inputpassword.setSelection(inputpassword.length());
        }else{
        	inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
    		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		inputpassword.setSelection(inputpassword.length());
        }
    }
    
    @InjectHandlerEvent(name = "show_new_password")
    private void onShowNewPassword()
    {
    	//隐藏密码和显示密码切换
        if(inputnewpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
        	inputnewpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        	int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
    		shownewpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		// Same caret restore as for the current-password field.
    		inputnewpassword.setSelection(inputnewpassword.length());
        }else{
        	inputnewpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
    		shownewpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		inputnewpassword.setSelection(inputnewpassword.length());
        }
    }
    
    @InjectHandlerEvent(name = "shutdown_button")
    private void onShutDown()
    {
        close();
    }
    
    @InjectHandlerEvent(name = "back")
    private void onBack()
    {
        // This dialog is closed and DialogHelper notified before the previous dialog is shown
        // again.
        close();
        DialogHelper.showUserDialog(dialogstring);
    }

    @InjectHandlerEvent(name = "alterPassword2_save")
    private void onCommit()
    {
        // The user name comes from the UserData singleton at commit time, not from any field in
        // the layout.
        String userName = UserData.getInstance().getUserName();
        String password = inputpassword.getText().toString();
        String newPassword = inputnewpassword.getText().toString();
        
        // The current password must meet the same rules as the new one, so malformed input is
        // rejected before any request is made. Only the first failing field is reported.
        if ((!Utility.isVaildPassword(password)) || !UnicodeHelper.isUTF8(password.getBytes()))
        {
            SetErrorHint(true, "原密码不符合规范");
            return;
        }
        
        if ((!Utility.isVaildPassword(newPassword)) || !UnicodeHelper.isUTF8(newPassword.getBytes()))
        {
            SetErrorHint(true, "新密码不符合规范");
            return;
        }
        
        // Clears any earlier error before the request starts.
        SetErrorHint(false, null);
        // The new password goes in through the constructor and the old one through a setter. The
        // listener is set before Save, so both the start and completion callbacks reach this
        // dialog.
        PasswordByOldPwd psdByOldPwd = new PasswordByOldPwd(context, userName, newPassword);
        psdByOldPwd.setOldPwd(password);
        psdByOldPwd.setOnSetPasswordListener(this);
        psdByOldPwd.Save();
    }

    @Override
    public void onClick(View v)
    {
        onExcuteClick(this, v.getId());
    }

    @Override
    public void onSavePwdCompleted(boolean successed, String msg)
    {
        hideLoading();
        // On success the dialog closes, then the toast shows. The previous dialog returns only
        // when a back target exists. On failure the dialog stays open with the message.
        if (successed)
        {
            close();
            Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_LONG).show();
            if (needBackButton())
            {
                DialogHelper.showUserDialog(dialogstring);
            }
        }else
        {
            SetErrorHint(true, msg);
        }
    }

    @Override
    public void onRequestStartSavePwd()
    {
        // Called by PasswordByOldPwd when saving begins; paired with hideLoading in
        // onSavePwdCompleted.
        showLoading();
    }
}
