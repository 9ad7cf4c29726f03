/*
 * Drives every user-centre screen in turn under Robolectric and checks that each opens with its
 * controls in their first state. It first signs in a fresh one-key account through AutoLogin,
 * because later screens show that account's name. Each SCREENS row is then split into a dialog
 * mode, extras handed to DialogHelper.showUserDialog, and view checks run against the dialog that
 * appears. The signed-in name stands in for @ in extras and expected texts. The phone set on
 * UserData stands in, masked, for #.
 */
package com.uc108.mobile.sdsl.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.tools.DialogHelper;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** Issue 5: every user-centre screen opens with its controls present and in their first state. */
public class UserScreensTest extends SdkTestCase {

    /**
     * Extra appended to several rows' heads; it parses to key DialogString with value
     * DIALOG_USER_CENTER.
     */
    private static final String DS = "DialogString=DIALOG_USER_CENTER";

    /**
     * MODE [extra=value...] : checks. A check is "id" (shown), "-id" (present, not shown), "id=text"
     * (shown with that text) or "id+" (shown, checked or selected); @ is the user's name, # the
     * masked phone.
     */
    private static final String[] SCREENS = {
        "DIALOG_USER_SWITCHACCOUNT : user=@ password login one_key_register personality_register"
            + " forget_password shutdown_dialog login_username_up -errorhint -verifycode_layout",
        "DIALOG_USER_LOGINBYUSERINFO UserName=@ Password=wrong1 : errorhint user=@ login",
        "DIALOG_USER_REGISTER_NORMAL : registerbyphone+ registerbyusername vPager back phonenum"
            + " verifycode acuqire_verify_again register_checkbox readedtext user_protocol"
            + " -register_phone_clear user",
        "DIALOG_USER_CENTER : username=@ usersex switchaccount modifypassword bindphone modifysex modifyname back",
        "DIALOG_USER_MODIFYNAME " + DS + " : username=@ user save back shutdown_button -errorName -username_clear",
        "DIALOG_USER_MODIFYSEX " + DS + " : layout_male layout_female buttonmale buttonfemale male+ female"
            + " save back shutdown_button -errorName",
        "DIALOG_USER_MODIFYPWDBYPHONE " + DS + " : phonenum=# acquire verifyCode password show_password"
            + " alterPassword back -errortext",
        "DIALOG_USER_MODIFYPWDBYHARDINFO : password show_password reset_register shutdown_dialog"
            + " -back -errorRegisterText",
        "DIALOG_USER_MODIFYPWDBYPASSWORD " + DS + " : password new_password show_password"
            + " show_new_password alterPassword2_save shutdown_button back -errortext",
        "DIALOG_USER_MOBILEBIND : phone phone_find_verify_code acquire_verify_bind commit"
            + " shutdown_button -back -phone_clear -errortext",
        "DIALOG_USER_MOBILEBINDED " + DS + " : phoneNumber=# alterPhone tcy_customer_service shutdown_button back",
        "DIALOG_USER_MOBILEUNBINDANDBIND " + DS + " : alterPhone=# acquire_verify verifyCode commit back -text",
        "DIALOG_USER_MOBILEUNBIND : alterPhone=# acquire_verify verifyCode commit shutdown_button -back",
        "DIALOG_USER_ACTIVITY ActiveUrl=http://sdk.debug.example:1910/active : ct108_webView1 back",
        "DIALOG_INPUT_USERNAME UserName=@ : findUser=@ find_register login_username_up back"
            + " shutdown_dialog -errorhint",
        "DIALOG_FIND_PASSWORD_BY_PHONE UserName=@ MobilePhone=13812345678 : phoneNumber=13812345678"
            + " verifycode password show_password acuqire_verify_again commit_playGame back",
        "DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE : website customerservice back shutdown_dialog",
        "DIALOG_MODIFY_USERNAME_AND_PASSWORD : usernametext=@ username password show_password modify"
            + " shutdown_dialog -username_clear -errorRegisterText",
    };

    @Test
    public void everyScreenOpensWithItsControls() throws Exception {
        Recorder recorder = new Recorder();
        TcyPluginWrapper.init(Robolectric.buildActivity(Activity.class).setup().get(), recorder);
        // No saved account: auto-login registers one key and shows the new account.
        Ct108UserSdk.AutoLogin(ExampleGame.GAME_ID, null);
        // With no saved account, the screen that shows the one-key registration result is awaited
        // through its name view.
        Dialog d = awaitDialog("one_key_name");
        String name = text(d, "one_key_name");
        assertNotNull(StandInServer.user(name));
        assertTrue(view(d, "one_key_password").isShown() && view(d, "alter_now").isShown());
        click(d, "playgame_now");
        awaitCode(recorder, TcySDKListener.LOGIN_SUCCESSED);
        // The login-success extra must carry the same name the dialog showed.
        assertEquals(name, recorder.extra(TcySDKListener.LOGIN_SUCCESSED).get("name"));
        // Screens checked with # expect this number masked as 138*****678: the first three and
        // last three digits are kept.
        UserData.getInstance().setMobile("13812345678");

        for (String row : SCREENS) {
            // The separator is " : " with spaces, so the colon inside the ActiveUrl value
            // (host:1910) stays in the head.
            String[] parts = row.split(" : ");
            String[] head = parts[0].split(" ");
            HashMap<String, Object> extras = new HashMap<String, Object>();
            for (int i = 1; i < head.length; i++) {
                // Limit 2 keeps any later '=' inside the value rather than splitting it further.
                String[] kv = head[i].split("=", 2);
                extras.put(kv[0], kv[1].replace("@", name));
            }
            DialogHelper.showUserDialog(head[0], extras);
            String[] checks = parts[1].split(" ");
            // The dialog is awaited on the first check's id, with any "=text" or "+" cut off. For
            // example, "username=@" gives username and "registerbyphone+" gives registerbyphone.
            d = awaitDialog(checks[0].replaceAll("[=+].*", ""));
            for (String check : checks) {
                // A leading '-' and a trailing '+' are stripped before splitting on '='. So
                // "-errorhint" gives [errorhint], "male+" gives [male] and "phonenum=#" gives
                // [phonenum, #].
                String[] idText = check.replaceAll("^-|\\+$", "").split("=");
                View v = view(d, idText[0]);
                // Row mode plus raw check, used as the assertion message so a failure names the
                // screen and check.
                String what = head[0] + " " + check;
                assertNotNull(what, v);
                // A view must be shown unless its check starts with '-'; '-' views must be present
                // but hidden.
                assertEquals(what, !check.startsWith("-"), v.isShown());
                if (idText.length > 1)
                    assertEquals(what, idText[1].replace("@", name).replace("#", "138*****678"),
                            ((TextView) v).getText().toString());
                // Checkable views must be checked. Others, such as tab headers, must report
                // isSelected instead.
                if (check.endsWith("+"))
                    assertTrue(what, v instanceof Checkable ? ((Checkable) v).isChecked() : v.isSelected());
            }
            // Each dialog is closed and idle() called before the next row opens its screen.
            d.dismiss();
            idle();
        }
    }
}
