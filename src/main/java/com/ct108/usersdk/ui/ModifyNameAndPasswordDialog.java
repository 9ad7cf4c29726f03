/*
 * Dialog that lets the signed-in user choose a new username and a new password in one submission,
 * with the current name shown for reference. The constructor inflates and wires the layout once.
 * show() wraps it in an alert dialog, and close() dismisses it and tells DialogHelper the user
 * dialog is gone. Clicks go through onClick to the base class's onExcuteClick, and the
 * @InjectHandlerEvent names on the handlers match the view names wired in init. onCommit validates
 * both fields locally and starts ModifyPasswordAndUserName with this dialog as listener; the
 * outcome arrives in OnModifyPasswordAndUserNameCompleted.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnModifyPasswordAndUserNameListener;
import com.ct108.usersdk.logic.ModifyPasswordAndUserName;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class ModifyNameAndPasswordDialog extends BaseDialog implements View.OnClickListener, OnModifyPasswordAndUserNameListener, View.OnFocusChangeListener {
    private TextView inputname;
    private EditText inputpassword;
    private TextView errorname;
    private ImageButton username_clear;
    
    private ImageView showpasswordimg;
    private int id_username_clear;
    
    /**
     * Null until show() runs and reset to null by close(), so a second close() skips the dismiss
     * but still notifies DialogHelper.
     */
    private Dialog dialog;
    private View view;
    
    /**
     * Written by onCommit on every attempt, including attempts that then fail validation.
     */
    private String newusername;
    private String newpassword;
    
    public ModifyNameAndPasswordDialog(Context context, String dialogstring)
    {
        super(context, dialogstring);
        init();
    }
    
    private void init()
    {
        view = findLayoutByName("ct108_modify_username_and_password");
        setOnClickListener(view, "shutdown_dialog", this);
        setOnClickListener(view, "modify", this);

        showpasswordimg = (ImageView)setOnClickListener(view, "show_password", this);
        inputname = (TextView)findViewByName(view, "username");
        inputpassword = (EditText)findViewByName(view, "password");
        errorname = (TextView)findViewByName(view, "errorRegisterText");
  
        TextView tv = (TextView)findViewByName(view, "usernametext");
        // Shows the name currently signed in, read from Ct108UserSdk, above the field for the new
        // one.
        tv.setText(Ct108UserSdk.GetUserName());
        
        // The clear button is resolved by resource id and given this listener directly; its click
        // reaches the username_clear handler.
        id_username_clear = PackageUtils.getIdByName(context, "id", "username_clear");
        username_clear = (ImageButton)view.findViewById(id_username_clear);
        view.findViewById(id_username_clear).setOnClickListener(this);
        inputname.setOnFocusChangeListener(this);

        // Shows the clear button only while the name field has text; emptying the field through
        // onClearUsername fires this too and hides it.
        inputname.addTextChangedListener(new Ct108TextChangedListener()
            {
                @Override
                public void afterTextChanged(Editable arg0)
                {
                    super.afterTextChanged(arg0);
                    if (inputname.getText().toString().equals(""))
                    {
                        username_clear.setVisibility(View.GONE);
                    }
                    else
                    {
                        username_clear.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    public void show()
    {
        dialog = Utility.createAlertDialog(context, view);
        
        dialog.show();
		
        // Each call warns that the username can be changed only once.
        Ct108Toast.makeText(context, "只有一次修改用户名的机会", Toast.LENGTH_LONG).show();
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
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Losing focus hides the clear button even when text is present; gaining focus shows it
        // only for non-empty text, matching the text watcher.
        if(hasFocus && !inputname.getText().toString().equals(""))
        {
            username_clear.setVisibility(View.VISIBLE);
        }
        else
        {
            username_clear.setVisibility(View.GONE);
        }
    }
    
    @InjectHandlerEvent(name = "show_password")
    private void onShowPassword()
    {
        //隐藏密码和显示密码切换
        if(inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
        {
            // Any other input type falls to the masking branch.
            inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
    		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		// Changing the input type can move the caret, so it is put back at the end of the
    		// typed password.
    		inputpassword.setSelection(inputpassword.length());
        }
        else
        {
            inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
    		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    		inputpassword.setSelection(inputpassword.length());
        }
    }
    
    @InjectHandlerEvent(name = "shutdown_dialog")
    private void onShutDown()
    {
        close();
    }
    
    @InjectHandlerEvent(name = "username_clear")
    private void onClearUsername()
    {
        inputname.setText("");
    }
    
    private void hideErrorMsg()
    {
        errorname.setText("");
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when an
        // error appears.
        errorname.setVisibility(View.INVISIBLE);
    }
    
    private void showErrorMsg(String msg)
    {
        errorname.setText(msg);
        errorname.setVisibility(View.VISIBLE);
    }
    
    @InjectHandlerEvent(name = "modify")
    private void onCommit()
    {
        // Clears the previous attempt's error first; after that only the first failing check is
        // shown.
        hideErrorMsg();
        newusername = inputname.getText().toString();
        newpassword = inputpassword.getText().toString();
        // The name must pass Utility's name rule, and its bytes in the platform default charset
        // must pass the UTF-8 check; the password gets the same two checks below.
        if (!Utility.isVaildName(newusername) || !UnicodeHelper.isUTF8(newusername.getBytes()))
        {
            showErrorMsg("新用户名不符合规范");
            return;
        }
        
        if (!Utility.isVaildPassword(newpassword) || !UnicodeHelper.isUTF8(newpassword.getBytes()))
        {
            showErrorMsg("新密码不符合规范");
            return;
        }
        
        // A new logic object is made for every valid commit. The loading indicator shown after the
        // request starts is hidden in the completion callback.
        ModifyPasswordAndUserName modify = new ModifyPasswordAndUserName(context, this);
        modify.update(newusername, newpassword);
        showLoading();
    }

    @Override
    public void onClick(View v)
    {
        // Forwards the clicked view's id, with this object, to the base class's dispatcher.
        onExcuteClick(this, v.getId());
    }

    @Override
    public void OnModifyPasswordAndUserNameCompleted(boolean successed,
            String msg, HashMap<String, Object> data)
    {
        // Full success closes the dialog with a success toast. On failure, the result map tells
        // whether the name change alone went through.
        hideLoading();
        if (successed)
        {
            Ct108Toast.makeText(context, "用户名和密码修改成功", Toast.LENGTH_LONG).show();
			close();
        }else
        {
            if((Boolean)data.get("IsUpdateUserNameSuccessed"))
            {
				// Name changed but password did not. This dialog closes, the dialog named
				// DIALOG_USER_MODIFYPWDBYHARDINFO opens, and the toast carries the failure reason
				// from msg.
				close();
                DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO");
                Ct108Toast.makeText(context, "用户名修改成功，密码修改失败原因：\n" + msg, Toast.LENGTH_LONG).show();
            }else
            {
                // Nothing changed, so the dialog stays open with the message under the fields.
                showErrorMsg(msg);
            }
        }
    }
}
