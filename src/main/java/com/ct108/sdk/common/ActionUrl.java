/*
 * Holds server addresses and action path constants. Each host constant picks its debug or release
 * address from ConfigReader.isDebug() once, when the class is initialized. That first access also
 * makes ConfigReader load its config file. Action names are relative paths meant to be joined to a
 * host; the full addresses are VERIFY_IMAGE, PAY_HOST, OAUTH_HOST and LOGIN_VERIFY_IMAGE.
 */
package com.ct108.sdk.common;

public class ActionUrl {
    /**
     * Ends with "/", so a relative name is appended directly, as in BaseUrlAddress +
     * REG_ACTION_NAME.
     */
    public static final String BaseUrlAddress = ConfigReader.getInstance().isDebug() ? "http://sdk.debug.example:1910/" : "http://sdk.release.example/";
    public static final String REG_ACTION_NAME = "Register/Register";
    public static final String CHECK_MOBILE_EXIST = "Register/CheckMobileExist";
    public static final String CHECK_USERNAME_EXIST = "Register/CheckUserNameExist";
    public static final String CHECK_USERNAME_VAILD = "Register/CheckUserNameIsVaild";
    public static final String REG_SEND_SMSCODE = "Register/SendSmsCode";
    public static final String SEND_SMS_CODE = "User/SendSmsCode";
    /**
     * These three begin with "/", unlike the other action names.
     */
    public static final String BIND_MOBILE = "/User/BindMobile";
    public static final String UNBIND_MOBILE = "/User/UnBindMobile";
    public static final String RESET_PASSWORD = "/User/UpdatePasswordByMobileClient";
    public static final String GET_CURRENT_LOGIN_USER = "User/CurrentUser";
    public static final String LOGIN_ACTION_NAME = "login/authorize";
    public static final String CHECK_BIND = "User/GetVerifyFlags";

    /**
     * A complete page address, not a path to join to a host.
     */
    public static final String VERIFY_IMAGE = ConfigReader.getInstance().isDebug() ? "http://payproxy.debug.example:3091/verifycode.aspx" : "http://payproxy.release.example/verifycode.aspx";
    /**
     * Host addresses end with "/" like BaseUrlAddress, so relative names can be appended to them
     * directly.
     */
    public static final String PAY_HOST = ConfigReader.getInstance().isDebug() ? "http://payproxy.debug.example:3091/" : "http://payproxy.release.example/";
    public static final String OAUTH_HOST = ConfigReader.getInstance().isDebug() ? "http://oauthlogin.debug.example:1806/" : "http://oauthlogin.release.example/";

    /**
     * A complete address on the same host as BaseUrlAddress, chosen by the same debug flag.
     */
    public static final String LOGIN_VERIFY_IMAGE = ConfigReader.getInstance().isDebug() ? "http://sdk.debug.example:1910/user/VaildCode" : "http://sdk.release.example/user/VaildCode";
    public static final String SEND_SMS_CODE_NOLOGIN = "User/SendSmsCodeNoLogin";

    public static final String UPDATE_PASSWORD = "User/UpdatePassword";
    public static final String UPDATE_USERNAME = "User/UpdateUserName";
    public static final String UPDATE_SEX = "User/UpdateSex";
    public static final String CHECK_USER = "User/CheckUser";
    public static final String CHECK_ISBINDMOBILE = "User/IsBindMobile";
    public static final String UPDATE_PASSWORDBYPHONE = "User/UpdatePasswordByBindMobile";
    public static final String UPDATA_USERNAMEANDPASSWORD = "User/UpdateUserNameAndPassword";

}
