package com.ct108.usersdk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.OnUserDownListAdapterListener;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.ArrayList;

/**
 * 账号下拉列表的适配器：每行一个保存过的用户名和一个删除按钮（布局ct108_login_username_adapter）。
 * 点击一行回调onSelected（带保存的密码）和onCompletedSelect；点击删除回调onDeleteitem，
 * 然后从列表中移除该行，列表删空时回调onCompletedSelect。
 */
public class UserDownListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;
	private OnUserDownListAdapterListener callback;
	private int id_layout;
	private int id_username_text;
	private int id_delete_item;

	/**
	 * @param view 宿主布局（下拉框所属的登录界面）
	 * @param host 创建此适配器的UserDownList，默认作为回调
	 * @param names 显示的用户名，可以为null（列表为空）
	 */
	public UserDownListAdapter(Context context, View view, UserDownList host,
			ArrayList<String> names) {
		this.context = context;
		this.names = names;
		this.callback = host;
		id_layout = PackageUtils.getIdByName(context, "layout",
				"ct108_login_username_adapter");
		id_username_text = PackageUtils.getIdByName(context, "id",
				"login_username_text");
		id_delete_item = PackageUtils.getIdByName(context, "id", "delete_item");
	}

	public void setDownMenuCallback(OnUserDownListAdapterListener callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(id_layout, parent, false);
		}
		final String name = names.get(position);
		TextView text = (TextView) row.findViewById(id_username_text);
		text.setText(name);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect(name);
			}
		});
		View delete = row.findViewById(id_delete_item);
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDelete(position);
				}
			});
		}
		return row;
	}

	/**
	 * 选中账号：列表中只有用户名，密码从保存的账号中取
	 */
	private void onSelect(String name) {
		UserInfo user = UserContext.getUserByName(name);
		String password = user == null ? "" : user.getPassword();
		if (callback != null) {
			callback.onSelected(name, password);
			callback.onCompletedSelect();
		}
	}

	/**
	 * 删除账号。The listener is told first: UserDownList reads the name at this position from
	 * the same list, so the row is removed only afterwards.
	 */
	private void onDelete(int position) {
		if (names == null || position < 0 || position >= names.size()) {
			return;
		}
		if (callback != null) {
			callback.onDeleteitem(position);
		}
		names.remove(position);
		notifyDataSetChanged();
		if (names.isEmpty() && callback != null) {
			callback.onCompletedSelect();
		}
	}
}
