/*
 * Wraps the local account store in UserApi. Each delete, list, last-user or save call first
 * initialises the store with the SDK context if that has not happened yet.
 */
package com.ct108.sdk;

import android.content.Context;

import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.ArrayList;

/**
 * 本地保存的账号（用户库）
 */
public class Ct108UserUtils {

    private static boolean inited = false;

    /**
     * 用户库在第一次使用前用SDK的上下文初始化
     */
    private static synchronized void ensureInit() {
        // inited is set only after a real init. While the SDK context is still null nothing is
        // initialised and the next call tries again, and the UserApi call that follows still runs.
        if (!inited) {
            Context context = Ct108Sdk.getContext();
            if (context != null) {
                UserApi.init(context);
                inited = true;
            }
        }
    }

    /**
     * 删除账号（用户名不区分大小写）
     */
    public static void deleteUser(String userName) {
        ensureInit();
        UserApi.deleteUser(userName);
    }

    /**
     * @return 所有账号，最后登录的在末尾
     */
    public static ArrayList<UserInfo> getUserInfoList() {
        ensureInit();
        return UserApi.getUserList();
    }

    /**
     * @return 最后登录的账号，没有时为null
     */
    public static UserInfo getLastUserInfo() {
        ensureInit();
        return UserApi.getLastUser();
    }

    /**
     * 保存账号，同名（不区分大小写）账号被替换
     * 
     * @param setAsLast - true时设为最后登录的账号
     */
    public static void setUserNameAndPassword(String userName, String password, int userId,
            boolean setAsLast) {
        ensureInit();
        UserApi.saveUser(userName, password, userId, setAsLast);
    }
}
