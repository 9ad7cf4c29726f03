/*
 * Drives the drop-down list of saved login names under a username field. After construction and an
 * optional callback, onInit must run first: it finds the arrow button and input row by resource
 * name and disables the arrow when fewer than two members are saved. Each arrow click rebuilds the
 * name list and a PopupWindow sized to it. The adapter reports selection, deletion and completion
 * back through this object, which forwards selection to the callback and updates the stored
 * members.
 */
package com.ct108.usersdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.OnUserDownListAdapterListener;
import com.ct108.usersdk.listener.OnUserDownListListener;

import java.util.ArrayList;

public class UserDownList implements View.OnClickListener,
		OnUserDownListAdapterListener {
	private UserContext userCtx;
	private PopupWindow popupWindow;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	private UserDownListAdapter adapter;
	private ImageButton up;
	// 控件的id
	private int id_loginuser_up;
	private int id_username_edit;
	private OnUserDownListListener callback;
	private Context context;
	private View view;
	/**
	 * Used to leave the current name out of the list; a selection replaces it.
	 */
	private String lastUserName; // 最后一次登录成功的用户名
	/**
	 * Positions passed to onDeleteitem index this list.
	 */
	private ArrayList<String> names;

	public void setUserDownListCallback(OnUserDownListListener cb) {
		callback = cb;
	}

	public UserDownList(Context context, View view, String lastUserName) {
		this.context = context;
		this.view = view;
		this.lastUserName = lastUserName;
	}

	public void onInit() {
		userCtx = new UserContext(context);
		id_loginuser_up = PackageUtils.getIdByName(context, "id",
				"login_username_up");
		id_username_edit = PackageUtils.getIdByName(context, "id",
				"username_edit");
		up = (ImageButton) view.findViewById(id_loginuser_up);
		Configuration mConfiguration = context.getResources()
				.getConfiguration(); // 获取设置的配置信息
		orientation = mConfiguration.orientation;
		up.setOnClickListener(this);

		if (!blnCanShowDownList()) {
			setNoDownList();
		}
		if (callback != null) {
			callback.OnInitDownList();
		}
	}

	private void setNoDownList() {
		// Swaps the arrow drawable and disables the button so no list can open.
		int drawableid = PackageUtils.getIdByName(context, "drawable",
				"ct108_arrow_down");
		up.setBackgroundResource(drawableid);
		up.setEnabled(false);
	}

	private boolean blnCanShowDownList() {
		if (userCtx.getMemberSize() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		if (id_loginuser_up == v.getId() && blnCanShowDownList()) {
			// When the field's top sits high on screen, at 120 dip or less in portrait or 10 dip
			// or less in landscape, the soft keyboard is hidden and the list opens 500 ms later;
			// otherwise it opens at once.
			if (isOpen(Unitchange.px2dip(context, location[1]))) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doOnClick();
					}
				}, 500);
			} else {
				doOnClick();
			}
		}
	}

	private void doOnClick() {
		// Builds a new list and popup on each call.
		downShowUsername();

		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view.findViewById(id_username_edit));
		} else {
			popupWindow.dismiss();
		}
	}

	public PopupWindow getPopupWindow() {
		return this.popupWindow;
	}

	private ArrayList<String> removeUsernameWhichOnText(
			ArrayList<MemberInfo> members, final String lastUserName) {
		int len = members.size();
		ArrayList<String> str = new ArrayList<String>();
		// Walks the members from last to first. It skips the current name, ignoring case, and
		// exact duplicates. Example: members a, b, a, c with current name C give [a, b]. A null
		// current name skips none.
		for (int i = len - 1; i >= 0; i--) {
			String name = members.get(i).getName();
			if (name.equalsIgnoreCase(lastUserName)) {
				continue;
			}
			if (str.contains(name)) {
				continue;
			}
			str.add(name);
		}
		return str;
	}

	private void refreshDown() {
		ArrayList<String> usernames = null;
		if (userCtx.getMemberSize() >= 2) { // 用户名集合内一对以上的账号密码
			// An empty current name falls back to the last saved user's name.
			if (lastUserName == null || lastUserName.equals("")) {
				lastUserName = Ct108UserUtils.getLastUserInfo().getName();
			}
			usernames = removeUsernameWhichOnText(userCtx.getMembers(),
					lastUserName);
		}
		// With fewer than two members, names stays null.
		names = usernames;
	}

	private boolean isOpen(int Y) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			if (Y > 120) {
				return false;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			if (Y > 10) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("InlinedApi")
	private void downShowUsername() {
		ListView listView = new ListView(context);
		refreshDown();
		
		adapter = new UserDownListAdapter(context, view,this,names);
		adapter.setDownMenuCallback(this);
		listView.setAdapter(adapter);
		

		LinearLayout ll = (LinearLayout) view.findViewById(id_username_edit);
		int height = 0;
		// Height is in rows of the input row's height: up to 4.5 rows when the view is over 200
		// dip tall, otherwise up to 2.25 rows. Example: 40 px rows and 6 names give 180 px, and 1
		// name gives 40 px.
		if (Unitchange.px2dip(context, view.getHeight()) > 200) {
			if (adapter.getCount() > 4) {
				height = ll.getHeight() * 4 + ll.getHeight() / 2;
			} else {
				height = ll.getHeight() * adapter.getCount();
			}
		} else {
			if (adapter.getCount() > 2) {
				height = ll.getHeight() * 2 + ll.getHeight() / 4;
			} else {
				height = ll.getHeight() * adapter.getCount();
			}
		}

		// 设置弹出浮现框的宽和高
		popupWindow = new PopupWindow(listView, ll.getWidth(), height, true);
		popupWindow.setFocusable(true);
		// 设置单击弹出框外部关闭PopupWindow
		popupWindow
				.setBackgroundDrawable(context
						.getResources()
						.getDrawable(
								PackageUtils.getIdByName(context, "color",
										"ct108_white")));

		adapter.getCount();

	}

	@Override
	public void onSelected(String name, String password) {
		this.lastUserName = name; // 如果选中，替换之前的onText的值
		if (callback != null) {
			callback.OnSelectedItem(name, password);
		}
	}

	@Override
	public void onDeleteitem(int position) {
		// Positions past the end of the list, or a null list, are ignored.
		if (names != null && names.size() > position) {
			String name = names.get(position);
			userCtx.removeMember(name);
		}
	}

	@Override
	public void onCompletedSelect() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		// A deletion can leave fewer than two members, so the arrow is checked again.
		if (!blnCanShowDownList()) {
			setNoDownList();
		}
	}

}
