package com.ct108.sdk.usercenter;

/**
 * 保存在本地的一个账号：用户名和密码。
 */
public class MemberInfo {
	private String name;
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
