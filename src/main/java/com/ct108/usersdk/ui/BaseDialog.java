/*
 * Base for the user dialogs. It holds the context and the caller's dialog key, and gives
 * subclasses helpers that inflate layouts and find views by resource name through PackageUtils.
 * Clicks are dispatched through ReflectionHelper using the clicked view's id. A single
 * ProgressBarDialog is created on first use and reused for loading.
 */
package com.ct108.usersdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.usersdk.tools.ReflectionHelper;

/**
 * @ClassName: BaseDialog
 * @Description: 用户相关界面基类
 */
public abstract class BaseDialog {
    protected Context context;
    protected String dialogstring;

    public BaseDialog(Context context, String dialogstring) {
        super();
        this.context = context;
        this.dialogstring = dialogstring;
    }

    /**
     * Created on the first showLoading and kept for later calls; hideLoading before any
     * showLoading does nothing.
     */
    ProgressBarDialog loading;

    protected void onExcuteClick(Object object, int id) {
        ReflectionHelper.onExecuteClick(object, id);
    }

    protected LinearLayout findLayoutByName(String name) {
        int id = PackageUtils.getIdByName(context, "layout", name);
        return (LinearLayout) LayoutInflater.from(context).inflate(id, null);
    }

    protected View findViewByName(View layout, String name) {
        int id = PackageUtils.getIdByName(context, "id", name);
        return layout.findViewById(id);
    }

    /**
     * Returns the found view, or null when there is none, so callers can wire it, cast it and keep
     * it as a field in one step.
     */
    protected View setOnClickListener(View layout, String name, View.OnClickListener listener) {
        View view = findViewByName(layout, name);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressBarDialog(context);
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.close();
        }
    }

    /**
     * @Description: 是否需要响应android系统返回键
     */
    public boolean needBackButton() {
        // A null key is treated as having no earlier page, so the back button and back key are not
        // handled.
        return dialogstring != null;
    }

}
