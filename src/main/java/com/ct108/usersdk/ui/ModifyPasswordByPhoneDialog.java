/*
 * Dialog for setting a new password with an SMS code sent to the user's mobile number, which is
 * shown masked. Tapping acquire creates a PasswordByMobile, registers this dialog for its results
 * and asks it to send the code, while OnCountDownEvent restyles the acquire button during the
 * countdown. Committing requires that a code was requested in this dialog and that the code field
 * is not empty. It then fills the same PasswordByMobile with user name, new password and code and
 * calls Save. SMS and save callbacks drive the loading indicator, the error label and closing;
 * back handling follows needBackButton().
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
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByMobile;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class ModifyPasswordByPhoneDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener, OnSendSmsCodeListener
{
    private TextView verifycode;
    private EditText inputpassword;
    private TextView errortext;
    private TextView acquirebutton;
    private ImageView showpasswordimg;
    
    private Dialog dialog;
    private View view;
    
    /**
     * Tracks the acquire button's current style, not whether clicks are accepted. onCount uses it
     * so the greyed style is applied only on the first tick.
     */
    private boolean isbuttonclickable = true;
    /**
     * Null until the first code request, and each request replaces it. onCommit reuses the latest
     * one, so password and code go to the object that sent the SMS.
     */
    PasswordByMobile pwdByMobile = null;
    
    public ModifyPasswordByPhoneDialog(Context context, String dialogstring) {
        super(context, dialogstring);
        init();
    }
    
    private void init()
    {
        this.view = findLayoutByName("ct108_modify_password_by_phone");

        setOnClickListener(this.view, "alterPassword", this);
        setOnClickListener(this.view, "back", this);
        if (!needBackButton()) {
            View v = findViewByName(view, "back");
            v.setVisibility(View.INVISIBLE);
        }
        setOnClickListener(this.view, "shutdown_button", this);
        showpasswordimg = (ImageView)setOnClickListener(this.view, "show_password", this);

        acquirebutton = (TextView)setOnClickListener(this.view, "acquire", this);
        inputpassword = (EditText)findViewByName(this.view, "password");
        verifycode = (TextView)findViewByName(this.view, "verifyCode");
        errortext = (TextView)findViewByName(this.view, "errortext");

        TextView phonenumtext = (TextView)findViewByName(this.view, "phonenum");
        String phone = UserData.getInstance().getMobile();
        // The number is shown only in the masked form returned by UserData.getHidePhone.
        phonenumtext.setText(UserData.getHidePhone(phone));
    }

    public void show()
    {
        dialog = Utility.createAlertDialog(context, view);
        
        dialog.show();
        // The back key is consumed, through onBack, only when needBackButton() is true.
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
     * When visible is false the text is ignored and the label is emptied, keeping its space with
     * INVISIBLE.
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
    		// Puts the caret back at the end of the password after the input type changes.
    		inputpassword.setSelection(inputpassword.length());
        }else{
        	inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
    		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		inputpassword.setSelection(inputpassword.length());
        }
    }
    
    @InjectHandlerEvent(name = "shutdown_button")
    private void onShutDown()
    {
        close();
    }

    @InjectHandlerEvent(name = "alterPassword")
    private void onCommit()
    {
        String userName = UserData.getInstance().getUserName();
        String newPassword = inputpassword.getText().toString();
        String verifycodestring = verifycode.getText().toString();
        
        // The password is checked before the code state, so a bad password is reported even when
        // no code has been requested.
        if ((!Utility.isVaildPassword(newPassword)) || !UnicodeHelper.isUTF8(newPassword.getBytes()))
        {
            SetErrorHint(true, "密码不符合规范");
            return;
        }
        
        // A non-null pwdByMobile is the only sign that acquire was pressed. The code itself is
        // checked here only for being non-empty before it is sent with Save.
        if (pwdByMobile == null)
        {
            SetErrorHint(true, "请先获取短信验证码");
            return;
        }
        else
        {
            if (verifycodestring.equals(""))
            {
                SetErrorHint(true, "验证码错误");
                return;
            }
        }
        
        SetErrorHint(false, null);
        // Fills the object created in onSendCode; the user name is read again from UserData.
        pwdByMobile.setUsername(userName);
        pwdByMobile.setNewPassword(newPassword);
        pwdByMobile.setCode(verifycodestring);
        pwdByMobile.Save();
    }
    
    @InjectHandlerEvent(name = "acquire")
    private void onSendCode()
    {
        String userName = UserData.getInstance().getUserName();
		// The new password starts empty and is filled in by onCommit. The listener is set here so
		// a later Save reports back to this dialog.
		pwdByMobile = new PasswordByMobile(context, userName, "");
		pwdByMobile.setOnSetPasswordListener(this);
        // This dialog receives the SMS callbacks and a fresh OnCountDownEvent receives the
        // countdown ticks. Pressing acquire again starts another request with a new object.
        pwdByMobile.sendSmsCodeByName(userName, this, new OnCountDownEvent());
    }

    @InjectHandlerEvent(name = "back")
    private void onBack()
    {
        close();
        DialogHelper.showUserDialog(dialogstring);
    }

    @Override
    public void onClick(View v)
    {
        onExcuteClick(this, v.getId());
    }

	@Override
	public void onSavePwdCompleted(boolean successed, String msg) {
		hideLoading();
		if (successed)
		{
			// On success the dialog closes, then the toast shows. The previous dialog reopens only
			// when a back target exists.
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
	public void onRequestStartSavePwd() {
		showLoading();
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg)
	{
	    hideLoading();
        if (!successed)
        {
            // A null or empty failure message is replaced by a generic unknown-error text so the
            // label is never blank; success shows nothing here.
            if((msg == null) || msg.equals("")){
                msg = "未知错误";
            }
            SetErrorHint(true,msg);
        }
	}

    @Override
    public void onRequestStartSendSms()
    {
        showLoading();
    }

    /**
     * Applies the enabled or greyed drawable and text colour to the acquire button and records the
     * state. Both colours are opaque ARGB greys, and the disabled one is lighter.
     */
    private void setButtonClickable(boolean clickable)
    {
        String background;
        int color;
        if(clickable){
        	background = "ct108_register_button";
        	color = 0xff4e4e4e;
        }else{
        	background = "ct108_button3_back_press";
        	color = 0xffb9b9b9;
        }
        int id = PackageUtils.getIdByName(context, "drawable", background);
		acquirebutton.setBackgroundDrawable(context.getResources().getDrawable(id));
		acquirebutton.setTextColor(color);
		isbuttonclickable = clickable;
    }
    
    /**
     * Receives countdown ticks from PasswordByMobile. Each tick puts the supplied text on the
     * button, and the finish event restores the enabled style.
     */
    private final class OnCountDownEvent implements OnCountdownListener
    {
        @Override
        public void onCount(int Seconds, String msg)
        {
            acquirebutton.setText(msg);
            if(isbuttonclickable){
				setButtonClickable(false);
            }
        }

        @Override
        public void onCountDownFinished()
        {
            setButtonClickable(true);
        }
    }

    @Override
    public void onBerforSendSms()
    {
        // Also hides the loading indicator, as onSendSmsCodeCompleted does.
        hideLoading();
    }
}
