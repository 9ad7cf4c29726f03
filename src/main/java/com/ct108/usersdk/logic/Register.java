/*
 * Registers a new account in one of three modes fixed at construction: one-key, mobile number or
 * user name. Reg dispatches on the mode. The name path asks the server whether the name exists and
 * then calls register. The mobile path checks the number and posts a message to m_Handler so the
 * app can collect an SMS code, which comes back through regMobileSmsCode or HandlerMobileReg and
 * also ends in register. Every registration reply lands in onCompleted, which saves credentials on
 * success and notifies the listeners and the SDK Register action.
 */
package com.ct108.usersdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.tools.Utility;
import com.ct108.usersdk.ui.BaseDialog;
import com.ct108.usersdk.ui.ProgressBarDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The object itself is the MCallBack for the final registration request.
 */
public class Register extends BaseDialog implements MCallBack {

    /** 注册完成 */
    RegisterCompleted registerCompleted;

    /**
     * Receives the registration outcome; on success the name and password are the ones taken from
     * the server reply.
     */
    public interface RegisterCompleted {
        public void OnRegSuccessed(String userName, String pwd);

        public void OnRegFaild(String msg);
    }

    /** 手机注册完成 */
    RegisterCompleted mobileRegCompleted;

    /** 用户名或手机号 */
    private String userName;
    /** 密码 */
    private String password;

    /**
     * 手机的短信验证码
     */
    private String smsCode;

    /**
     * When null, the mobile path stops quietly after the number check.
     */
    OnMobileRegListener onMobileRegListener;

    /**
     * 加载提示对话框
     */
    ProgressBarDialog loading;

    public void setOnMobileRegListener(OnMobileRegListener l) {
        this.onMobileRegListener = l;
    }

    /**
     * 注册类型
     */
    enum RegType {
        AUTO, MOBILE, USERNAME
    }

    /**
     * Assigned only in the constructors in this class, so one object follows one registration
     * path.
     */
    RegType regType;

    /**
     * 用户注册
     *
     * @param userName
     *            用户名
     * @param password
     *            密码
     */
    public Register(Context context, String userName, String password) {
        super(context, null);
        this.context = context;
        this.userName = userName;
        this.password = password;
        // A name accepted as a phone number takes the mobile path; every other name takes the
        // user-name path.
        regType = Utility.isVaildPhonenumber(userName) ? RegType.MOBILE
                : RegType.USERNAME;
    }

    /**
     * With no name or password the mode is AUTO, so register sends only the shared fields through
     * registerOneKey.
     */
    public Register(Context context) {
        super(context, null);
        regType = RegType.AUTO;
    }

    public void setRegisterCompleted(RegisterCompleted l) {
        this.registerCompleted = l;
    }

    /**
     * 注册用户
     */
    public void Reg() {
        // The default is installed first so the later paths can call registerCompleted without a
        // null check.
        checkRegisterCompletedEvent();
        if (regType == RegType.AUTO) {
            register();
        } else if (regType == RegType.MOBILE) {
            regMobile();
        } else if (regType == RegType.USERNAME) {
            regUserName();
        }
    }

    private void checkRegisterCompletedEvent() {
        // 检测是否设置了注册完成事件
        if (registerCompleted == null) {
            // The default reports failures as the SDK's Register action and ignores success, since
            // onCompleted already reports success.
            registerCompleted = new RegisterCompleted() {

                @Override
                public void OnRegSuccessed(String userName, String pwd) {
                }

                @Override
                public void OnRegFaild(String msg) {
                    Ct108UserSdk.onActionCallback(ActionCallback.Register, -1, msg);
                }
            };
        }
    }

    private void regUserName() {
        if (checkRegisterInfo()) {
            showLoading();
            // 检测用户名是否被注册
            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("UserName", userName);
            UserTask.checkUserNameExists(postData, new MCallBack() {

                @Override
                public void onCompleted(int result, String msg,
                                        HashMap<String, Object> data) {
                    hideLoading();
                    if (result == 0 && data != null) {
                        // data must hold a Boolean under Data; true means the name is taken and no
                        // registration is sent.
                        boolean exist = (Boolean) data.get("Data");
                        if (exist) {
                            registerCompleted.OnRegFaild("用户已被注册");
                        } else {
                            register();
                        }
                    } else {
                        registerCompleted.OnRegFaild(msg);
                    }
                }
            });
        }
    }

    /**
     * 注册手机
     */
    private void regMobile() {
        if (checkRegisterInfo()) {

            showLoading();
            // 检测手机号是否被注册
            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("Mobile", userName);
            UserTask.checkMobileExists(postData, new MCallBack() {

                @Override
                public void onCompleted(int result, String msg,
                                        HashMap<String, Object> data) {
                    hideLoading();
                    if (result == 0 && data != null) {
                        boolean exist = (Boolean) data.get("Data");
                        if (exist) {
                            registerCompleted.OnRegFaild("手机号已被注册");
                        } else {
                            // 注册手机的先不掉服务器注册，返回成功让他输入验证码后再调服务器
                            if (m_Handler != null) {
                                Message m = new Message();
                                m.obj = userName;
                                m_Handler.sendMessage(m);
                            }
                        }
                    } else {
                        registerCompleted.OnRegFaild(msg);
                    }
                }
            });
        }
    }

    /**
     * 通过手机号的短信验证码注册
     *
     * @param smsCode
     */
    public void regMobileSmsCode(String smsCode) {
        // Reports through registerCompleted, which Reg sets up; a null or empty code sends
        // nothing.
        if (regType != RegType.MOBILE) {
            registerCompleted.OnRegFaild("手机号格式不合法");
        } else if (TextUtils.isEmpty(smsCode)) {
            registerCompleted.OnRegFaild("短信验证码不能为空");
        } else {
            this.smsCode = smsCode;
            register();
        }
    }

    /**
     * A Handler built with no Looper argument runs handleMessage on the Looper of the thread that
     * created this object.
     */
    final Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (onMobileRegListener != null) {
                onMobileRegListener.onStartMobileSendSmsCode(userName, password);
            }
        }

    };

    /**
     * Unlike regMobileSmsCode, this does nothing outside MOBILE mode and skips the empty-code
     * check. Its listener is kept alongside registerCompleted, so both hear the result.
     */
    public void HandlerMobileReg(String smsCode,
                                 RegisterCompleted mobileRegCompleted) {
        // 注册手机号后掉服务器注册请求
        if (regType == RegType.MOBILE) {
            this.smsCode = smsCode;
            this.mobileRegCompleted = mobileRegCompleted;
            register();
        }
    }

    /**
     * 注册
     */
    private void register() {
        showLoading();
        int downloadGroupId = ConfigReader.getInstance().getDownGroupId();
        if (downloadGroupId == 0)// 当没有配置DownGroupId时，默认为6
        {
            downloadGroupId = 6;
        }
        // These fields are shared by all three modes; each mode then adds its own and picks the
        // UserTask call whose reply comes back to onCompleted.
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("RegFrom", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
        postData.put("RegIP", com.ct108.sdk.common.Utility.getIpAddress(context));
        postData.put("UserType", 0);
        postData.put("Sex", -1);
        postData.put("OSName", 6);
        postData.put("DownloadGroup", downloadGroupId);
        postData.put("RecommenderID", PackageUtils.getTcyRecommender(context,
                Ct108UserSdk.getGameID()));
        // 手机注册
        if (regType == RegType.MOBILE) {
            postData.put("Password", password);
            postData.put("Mobile", userName);
            postData.put("SmsCode", smsCode);
            UserTask.registerMobile(postData, this);
        } else if (regType == RegType.USERNAME) {
            postData.put("Password", password);
            postData.put("UserName", userName);
            UserTask.registerUserInfo(postData, this);
        } else {
            // 自动生成用户名
            UserTask.registerOneKey(postData, this);
        }
    }

    /**
     * 检测注册输入框信息
     */
    private boolean checkRegisterInfo() {
        // 检测用户名合法性
        boolean result = false;
        // In MOBILE mode the phone number held in userName must also pass the name rule.
        if (!Utility.isVaildName(userName)) {
            registerCompleted.OnRegFaild("用户名不符合规范");
            return result;
        }
        // 密码检测
        if (!Utility.isVaildPassword(password)) {
            registerCompleted.OnRegFaild("密码不符合规范");
            return result;
        }
        result = true;

        // 输入正确
        return result;
    }

    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {

        // The loading dialog is hidden first, whatever the outcome.
        hideLoading();
        // 注册失败
        if (result != 0) {
            if (registerCompleted != null) {
                registerCompleted.OnRegFaild(msg);
            }
            if (mobileRegCompleted != null) {
                mobileRegCompleted.OnRegFaild(msg);
            }
            // On failure the SDK receives the server's own nonzero result, not -1.
            Ct108UserSdk.onActionCallback(ActionCallback.Register, result, msg);
        } else {
            // 注册成功设置用户信息到内存中
            String userName = data.get("UserName").toString();
            String passWord = data.get("Password").toString();
            int userId = (Integer) data.get("UserID");
            // Credentials are stored before any listener runs.
            Ct108UserUtils.setUserNameAndPassword(userName, passWord, userId, true);
            if (registerCompleted != null) {
                registerCompleted.OnRegSuccessed(userName, passWord);
            }
            if (mobileRegCompleted != null) {
                mobileRegCompleted.OnRegSuccessed(userName, passWord);
            }
            // Here result is always 0, so Register is reported with a success status.
            Ct108UserSdk.onActionCallback(ActionCallback.Register, result, msg);
        }
    }

    /**
     * 获取验证码监听器
     */

    public interface OnMobileRegListener {
        /**
         * Called from m_Handler once the mobile number is found to be free; mobile is the number
         * that was entered as the user name.
         */
        public void onStartMobileSendSmsCode(String mobile, String password);
    }

}
