/*
 * Keeps one context and builds short toasts and loading dialogs from it. The dialog is returned
 * unshown, so the caller shows and dismisses it.
 */
package com.teltetra.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.lorribex.gdxq.activity.R;

/**
 * Toasts and loading dialogs for one context.
 */
public class ToastUtil {
    private Context context;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public void showDefultToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A loading dialog: a spinner and the text "正在加载..." (layout dialog_progress).
     */
    public Dialog getMyProgressDialog() {
        Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialog_progress);
        // Touches outside do not close it, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The same loading dialog; callers put their own message into its R.id.tv_loadingMsg.
     */
    public Dialog getMyProgressDialog2() {
        return getMyProgressDialog();
    }
}
