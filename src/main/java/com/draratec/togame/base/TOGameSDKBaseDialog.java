/*
 * Base DialogFragment that SDK dialogs extend for shared helpers: a custom-layout toast that is
 * reused, window styling and sizing, and a loading dialog that is replaced each time it is shown.
 * onCreate caches Resources in res, so res is null until onCreate has run. showLoading always
 * dismisses and drops any earlier loading fragment before creating a new one, so at most one
 * loading instance is tracked. show adds the fragment through a transaction committed with state
 * loss allowed, so a call made after the host saved its state still goes through.
 */
package com.draratec.togame.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.draratec.togame.R;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKBaseDialog extends DialogFragment {

    protected Resources res;
    protected Toast toast;
    protected TOGameSDKLoading loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
    }

    /**
     * 显示吐司
     */
    protected void showToast(String msg) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // A fresh view is inflated on every call, with a null parent, even when the Toast itself
        // is reused.
        View v = getActivity().getLayoutInflater().inflate(R.layout.t1g_toast, null);
        ((TextView) (v.findViewById(R.id.t1gTvToast))).setText(msg);

        // One Toast is kept per dialog, and later calls swap in the new view and show it again.
        if (toast == null) {
            toast = new Toast(getActivity());
        }
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param dialog
     * @see 设置Dialog的样式
     */
    protected void dialogStyle(Dialog dialog) {
        // requestWindowFeature only takes effect before the dialog's content is set, so call this
        // before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Neither an outside touch nor the back key closes the dialog, so subclasses must dismiss
        // it themselves.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * @param dialog
     * @param width
     * @param height
     * @see 修改Dialog的参数
     */
    protected void windowParams(Dialog dialog, int width, int height) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        win.getAttributes().dimAmount = 0.0f;
        WindowManager.LayoutParams lpWin = win.getAttributes();
        lpWin.gravity = Gravity.CENTER;
        // Both values are pixels, set directly on the window's layout params.
        lpWin.width = width;
        lpWin.height = height;
        win.setAttributes(lpWin);
    }

    /**
     * @param dialog
     * @see 修改Dialog的参数
     */
    protected void windowParams(Dialog dialog) {
        // The default size comes from the TOGameSDKConfig dp dimensions converted with dp2px, then
        // the pixel overload applies it.
        int width = TOGameSDKDensityUtils.dp2px(getActivity(), TOGameSDKConfig.VIEW_WIDTH);
        int height = TOGameSDKDensityUtils.dp2px(getActivity(), TOGameSDKConfig.VIEW_HEIGHT);
        windowParams(dialog, width, height);
    }

    /**
     * 显示Loading
     */
    protected void showLoading() {
        showLoading(null);
    }

    /**
     * @param string 显示Loading
     */
    protected void showLoading(String string) {
        // Dismissing first also nulls the field, so the null check below always builds a new
        // TOGameSDKLoading and no earlier message carries over.
        dismissLoading();
        if (loading == null) {
            loading = new TOGameSDKLoading();
        }
        loading.setMsg(string);
        // Every loading dialog uses the tag "togamesdk_dialog_tag" in the host's fragment manager.
        loading.show(getFragmentManager(), "togamesdk_dialog_tag");
    }

    /**
     * 关闭Loading
     */
    protected void dismissLoading() {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so isLoading reports
            // false until the next showLoading.
            loading = null;
        }
    }

    protected boolean isLoading() {
        if (loading != null) {
            return loading.isShowing();
        }
        return false;
    }

    /**
     * 显示窗口
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(this, tag);
            // Committing with state loss allowed means the dialog may not be restored if the
            // host's saved state is later used.
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }
}
