package com.ct108.usersdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.usersdk.tools.Utility;

/**
 * 加载中的等待框（布局ct108_progressbar），不可取消，关闭时不结束UserActivity。
 * show()可以重复调用；close()在未显示时调用也安全。
 */
public class ProgressBarDialog {
	private Context context;
	private Dialog dialog;

	public ProgressBarDialog(Context context) {
		this.context = context;
	}

	public void show() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = Utility.createAlertDialog(context, createView(), true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// The host window may already be gone.
				e.printStackTrace();
			}
		}
	}

	private View createView() {
		int id = PackageUtils.getIdByName(context, "layout", "ct108_progressbar");
		if (id != 0) {
			try {
				return LayoutInflater.from(context).inflate(id, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 没有布局时只显示一个进度圈
		return new ProgressBar(context);
	}
}
