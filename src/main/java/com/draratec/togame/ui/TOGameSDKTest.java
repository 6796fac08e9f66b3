/*
 * A small modal message dialog with a single OK button, which the store dialog uses to report a
 * failed Google Play purchase. The text is set through setMsg before show and kept in the saved
 * instance state so it survives recreation. initView shows it, or a fixed placeholder when it is
 * empty. onStart gives the window a fixed dp size, centered on a translucent background.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.app.DialogFragment;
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
import com.draratec.togame.utils.TOGameSDKDensityUtils;

public class TOGameSDKTest extends DialogFragment {
    /**
     * The no-title feature is requested here because a window feature must be requested before
     * content is set, and the fragment sets its dialog's content after this method returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCanceledOnTouchOutside(false); //设置外界触摸无效
        // Back and outside taps are both ignored, so only the OK button closes it. Set on the
        // fragment, which applies it to its dialog again once the dialog is set up.
        setCancelable(false);
        return inflater.inflate(R.layout.t1g_test, container);
    }

    private TextView t1gTvMsg;
    private TextView tvOk;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment recreated by the system does not get setMsg called again. The text therefore
        // comes from the saved state, or the placeholder would appear.
        if (savedInstanceState != null) {
            msg = savedInstanceState.getString("msg");
        }
        initView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onViewCreated under the same "msg" key.
        outState.putString("msg", msg);
    }

    private void initView(View view) {
        t1gTvMsg = view.findViewById(R.id.t1gTvMsg);
        tvOk = view.findViewById(R.id.tvOk);
        // A null or empty message shows the fixed placeholder text instead.
        if( !TextUtils.isEmpty(msg) ){
            t1gTvMsg.setText(msg);
        }else{
            t1gTvMsg.setText("msg为空");
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is fixed in dp and converted to pixels for the device, so the box looks the
        // same physical size on every screen density.
        int width = TOGameSDKDensityUtils.dp2px(getActivity(), 200);
        int height = TOGameSDKDensityUtils.dp2px(getActivity(), 120);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tran80)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    private String msg;
    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * Returns false while no dialog exists, e.g. before show or after the fragment is gone.
     * Otherwise it returns the dialog's own showing state.
     */
    public boolean isShowing(){
        boolean isShow = false;
        Dialog dialog = getDialog();
        if( dialog != null ){
            isShow = dialog.isShowing();
        }
        return isShow;
    }
}
