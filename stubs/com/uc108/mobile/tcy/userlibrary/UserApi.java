/*
 * Stand-in for the user library's account store (com.uc108.mobile.tcy.userlibrary.UserApi).
 * The remembered accounts are kept as JSON text in the app's SharedPreferences ("tcy_userlibrary").
 */
package com.uc108.mobile.tcy.userlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved accounts, oldest first; the last user is the last element.
 */
public class UserApi {
    private static final String TAG = "UserApi";
    private static final String PREFS = "tcy_userlibrary";
    private static final String KEY_USERS = "users";

    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized Context getContext() {
        return sContext;
    }

    /** The saved users, oldest first; empty before init. */
    public static synchronized ArrayList<UserInfo> getUserList() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (sContext == null) {
            return users;
        }
        String text = prefs().getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                users.add(new UserInfo(o.getString("name"), o.optString("password", ""), o.optInt("userId")));
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad saved users, ignored", e);
        }
        return users;
    }

    /** The last user, or null when none is saved. */
    public static synchronized UserInfo getLastUser() {
        ArrayList<UserInfo> users = getUserList();
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }

    /**
     * Saves a user, replacing one of the same name (ignoring case). When last is true the user
     * becomes the last user; otherwise it keeps its place (a new one goes just before the last user).
     */
    public static synchronized void saveUser(String name, String password, int userId, boolean last) {
        checkInit();
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        ArrayList<UserInfo> users = getUserList();
        UserInfo user = new UserInfo(name, password, userId);
        int index = indexOf(users, name);
        if (last) {
            if (index >= 0) {
                users.remove(index);
            }
            users.add(user);
        } else if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(Math.max(0, users.size() - 1), user);
        }
        store(users);
    }

    /** Forgets the user of that name (ignoring case). */
    public static synchronized void deleteUser(String name) {
        checkInit();
        ArrayList<UserInfo> users = getUserList();
        int index = indexOf(users, name);
        if (index >= 0) {
            users.remove(index);
            store(users);
        }
    }

    private static int indexOf(ArrayList<UserInfo> users, String name) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void store(ArrayList<UserInfo> users) {
        JSONArray array = new JSONArray();
        try {
            for (UserInfo u : users) {
                JSONObject o = new JSONObject();
                o.put("name", u.getName());
                o.put("password", u.getPassword() == null ? "" : u.getPassword());
                o.put("userId", u.getUserId());
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY_USERS, array.toString()).commit();
    }

    private static void checkInit() {
        if (sContext == null) {
            throw new IllegalStateException("UserApi.init(Context) has not been called");
        }
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
