/*
 * Shows a full-screen dialog holding a WebView that loads a given URL, and sends the user back to
 * the login dialog when it is dismissed. Show does nothing for a null or empty URL. Otherwise it
 * builds the dialog in init, shows it, and then sets up the WebView so that links open inside it
 * with JavaScript on. Any dismissal, whether from the back view or elsewhere, runs one listener
 * that notifies DialogHelper and then calls Ct108UserSdk.ShowLoginDialog. The context must be an
 * Activity, because the window size is read through casts to Activity.
 */
package com.ct108.usersdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

/**
 * @ClassName: AccountToActive
 * @Description: 强制用户跳转到网页激活
 */
public class AccountToActive implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private LinearLayout layoutWeb;
    private String url;
    private WebView wv;

    public AccountToActive(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Sizes the window to the full screen width and to the screen height minus the status bar; for
     * example, a 1920-pixel-high screen whose visible frame starts at 72 gives a height of 1848.
     */
    private void setParams(WindowManager.LayoutParams lay) {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect rect = new Rect();
        // 从当前Activity中获取顶层View
        View view = ((Activity) context).getWindow().getDecorView();
        // 从顶层View中获取可视Rect
        view.getWindowVisibleDisplayFrame(rect);
        // The top edge of the visible frame is taken as the status bar height.
        int statusBarHeight = rect.top;

        // 高度为屏幕高度减去状态栏高度，宽度为屏幕宽度
        int height = metrics.heightPixels - statusBarHeight;
        lay.height = height;
        lay.width = metrics.widthPixels;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        if ((url == null) || TextUtils.isEmpty(url)) {
            return;
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        layoutWeb = (LinearLayout) mInflater.inflate(PackageUtils.getIdByName(context, "layout", "ct108_account_active"), null);

        // The dialog uses a themed wrapper of the context, and the title feature must be removed
        // before setContentView, as Android requires.
        dialog = new Dialog(Utility.getContextThemeWrapper(context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutWeb);

        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        // The window attributes are edited before the dialog is shown, so it opens at this size.
        setParams(lay);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogHelper.closeUserDialog(context);
                Ct108UserSdk.ShowLoginDialog();// 关闭后显示登录页面
            }
        });

        View v_back = layoutWeb.findViewById(PackageUtils.getIdByName(context, "id", "back"));
        // The back view is optional in the layout; without it, the dialog can only be closed some
        // other way, such as the system back key.
        if (v_back != null) {
            v_back.setOnClickListener(AccountToActive.this);
        }
    }

    public void Show() {
        if ((url == null) || TextUtils.isEmpty(url)) {
            return;
        }
        init();
        if (dialog != null) {
            dialog.show();
            // The WebView is set up only after show; it was inflated with the layout in init.
            wv = (WebView) layoutWeb.findViewById(PackageUtils.getIdByName(context, "id", "ct108_webView1"));
            if (wv != null) {
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation is loaded in this same WebView rather than handed to
                        // another app.
                        view.loadUrl(url);
                        return true;
                    }
                });
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl(url);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing runs the listener set in init, so the back view also leads to the login
        // dialog.
        dialog.dismiss();

    }

}
