/*
 * Stand-in for the user library's saved account record (com.uc108.mobile.tcy.userlibrary.UserInfo).
 */
package com.uc108.mobile.tcy.userlibrary;

/**
 * One remembered account: name, password (or token) and user id.
 */
public class UserInfo {
    private final String name;
    private final String password;
    private final int userId;

    public UserInfo(String name, String password, int userId) {
        this.name = name;
        this.password = password;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getUserId() {
        return userId;
    }
}
