/*
 * A small loading dialog that the user cannot cancel, with an optional message and a fixed size in
 * dp from config constants, centered on a translucent background. A message set with setMsg before
 * the view is built replaces the default loading text. isShowing reports whether the underlying
 * dialog exists and is visible.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKLoading extends DialogFragment {

    private TextView t1gTvMsg;
    /**
     * Read only in initView, so setMsg after the view exists does not change the shown text.
     */
    private String msg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Requested before the layout is inflated, since window features must be set before
        // content is added.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Neither back nor an outside touch closes it, so the caller must dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return inflater.inflate(R.layout.t1g_loading, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gTvMsg = view.findViewById(R.id.t1gTvMsg);
        // A null or empty message falls back to the default loading string.
        if (!TextUtils.isEmpty(msg)) {
            t1gTvMsg.setText(msg);
        } else {
            t1gTvMsg.setText(getResources().getString(R.string.t1g_loading));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The config sizes are in dp and are converted to pixels for the current screen density
        // before being set on the window.
        int width = TOGameSDKDensityUtils.dp2px(getActivity(), TOGameSDKConfig.LOADING_VIEW_WIDTH);
        int height = TOGameSDKDensityUtils.dp2px(getActivity(), TOGameSDKConfig.LOADING_VIEW_HEIGHT);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tran80)));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns false before the dialog is created or after it has been released, instead of
     * touching a null dialog.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
