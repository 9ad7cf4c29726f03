/*
 * Keeps a static, in-memory list of saved accounts, loaded from Ct108UserUtils.getUserInfoList
 * with the passwords masked. Each construction initializes UserApi once per process and rebuilds
 * this list, so all instances share the list that was loaded last. Name lookups ignore case, and
 * the static helpers read the store directly rather than the list.
 */
package com.ct108.sdk.usercenter;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.ArrayList;

public class UserContext {
	public final static String DBNAME                   = "userinfo";
	public final static String DBMEMBER                 = "member";
	private Context                                context;
	/**
	 * Static, so UserApi.init runs only for the first UserContext constructed.
	 */
	private static boolean         isInited = false;
	private static ArrayList<MemberInfo>           members;

	public UserContext(Context context) {
		this.context = context;
		Init();
	}
	
	private synchronized void Init(){
		if (!isInited) {
			UserApi.init(context);
			isInited = true;
		}
		members = new ArrayList<MemberInfo>();
		getMemberList();
	}
	
	/**
	 * Removes the first case-insensitive match from the cached list, then deletes the user from
	 * the store even when nothing in the cache matched.
	 */
	public void removeMember(String userName){
		MemberInfo found = null;
		for (MemberInfo item : getMembers()) {
			if (item.getName().equalsIgnoreCase(userName)) {
				found = item;
				break;
			}
		}
		if (found != null) {
			members.remove(found);
		}
		Ct108UserUtils.deleteUser(userName);
	}
	
	public int getMemberSize() {
		if (members != null && !members.isEmpty()) {
			return members.size();
		}
		return 0;
	}

	/**
	 * An empty cache triggers a reload from the store.
	 */
	public ArrayList<MemberInfo> getMembers() {
		if (members == null || members.isEmpty()) {
			return getMemberList();
		}
		return members;
	}

	private ArrayList<MemberInfo> getMemberList() {
		ArrayList<UserInfo> userList = Ct108UserUtils.getUserInfoList();
		
		if (userList == null || userList.isEmpty()) {
			return members;
		}
		
		for (UserInfo u : userList) {
			MemberInfo member = new MemberInfo();
			member.setName(u.getName());
			// Cached members never hold real passwords; only getCurrentuser copies the stored
			// password.
			member.setPassword("******");
			members.add(member);
		}
		return members;
	}
	
	public MemberInfo getCurrentuser(){
		MemberInfo member = null;
		UserInfo user = Ct108UserUtils.getLastUserInfo();
		if (user != null) {
			member = new MemberInfo();
			member.setName(user.getName());
			member.setPassword(user.getPassword());
		}
		return member;
	}
	
	/**
	 * For a known name, deletes the stored record and saves it again with its own name, password
	 * and id, passing true as the last flag. An unknown name does nothing.
	 */
	public static void onSelectedUser(String userName) {
		UserInfo user = getUserByName(userName);
		
		if (user != null) {
			Ct108UserUtils.deleteUser(userName);
			Ct108UserUtils.setUserNameAndPassword(user.getName(), user.getPassword(), user.getUserId(), true);
		}
	}
	
	/**
	 * Returns the first stored user whose name matches ignoring case, or null.
	 */
	public static UserInfo getUserByName(String userName) {
		ArrayList<UserInfo> userList = Ct108UserUtils.getUserInfoList();
		if (userList == null || userList.isEmpty()) {
			return null;
		} else {
			for (UserInfo u : userList) {
				if (u.getName().equalsIgnoreCase(userName)) {
					return u;
				}
			}
		}
		return null;
	}
}
