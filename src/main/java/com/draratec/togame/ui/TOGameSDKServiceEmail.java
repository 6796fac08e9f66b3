/*
 * Shows a customer-service email dialog whose only action is the close button, which dismisses it.
 * The email text view is bound but given no text here, so the text shown comes from the layout.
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
 * 功能描述: 邮箱窗口
 */
public class TOGameSDKServiceEmail extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_customer_service_email, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvEmail = view.findViewById(R.id.t1gTvEmail);
        t1gIvClose.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window parameters are applied in onStart, after the dialog exists, as in the other
        // dialogs of this package.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }
}
