package com.ct108.usersdk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;

/**
 * 使用自定义布局ct108_toast（文字在id为message的TextView中）的Toast。
 * 布局不存在时退回系统样式的Toast。
 */
public class Ct108Toast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// The system toast carries the text as well, so the result still reads like Toast.makeText.
		Toast toast = Toast.makeText(context, text, duration);
		try {
			int layoutId = PackageUtils.getIdByName(context, "layout", "ct108_toast");
			if (layoutId != 0) {
				View view = LayoutInflater.from(context).inflate(layoutId, null);
				TextView message = (TextView) view.findViewById(PackageUtils.getIdByName(context, "id", "message"));
				if (message != null) {
					message.setText(text);
					toast.setView(view);
				}
			}
		} catch (Exception e) {
			// 布局加载失败时使用系统Toast
			e.printStackTrace();
		}
		return toast;
	}
}
