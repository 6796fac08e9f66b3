/*
 * Shows the user agreement in a dialog sized by the base class's default windowParams; the close
 * icon and the agree button both just dismiss it, and nothing about the choice is stored or
 * reported here.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;

/**
 * 用户协议
 */
public class TOGameSDKAgreement extends TOGameSDKBaseDialog implements View.OnClickListener {
    //关闭按钮
    private ImageView t1gIvClose;
    //用户协议内容
    private TextView t1gTvContent;
    //同意按钮
    private TextView t1gTvAgree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_agreement, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvContent = view.findViewById(R.id.t1gTvContent);
        t1gTvAgree = view.findViewById(R.id.t1gTvAgree);

        t1gIvClose.setOnClickListener(this);
        t1gTvAgree.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart because the dialog window exists by then.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        // Agree and close take the same path, so a caller cannot tell which one was tapped.
        if (v.getId() == R.id.t1gTvAgree || v.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }
}
