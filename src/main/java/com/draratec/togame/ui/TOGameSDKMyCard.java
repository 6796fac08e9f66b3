/*
 * Shows a dialog for entering a card number and password to store value, styled and sized by the
 * shared base dialog. It inflates its layout, looks up its fields, and listens for clicks on the
 * close button, which dismisses the dialog, and on the store-value text.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;

public class TOGameSDKMyCard extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1fTvTitle;
    private EditText t1gEtMycardNum;
    private EditText t1gEtMyCardPassword;
    private TextView t1gTvStoreValue;
    private TextView t1gTvConvertTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_pay_by_mycard, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1fTvTitle = view.findViewById(R.id.t1fTvTitle);
        t1gEtMycardNum = view.findViewById(R.id.t1gEtMycardNum);
        t1gEtMyCardPassword = view.findViewById(R.id.t1gEtMyCardPassword);
        t1gTvStoreValue = view.findViewById(R.id.t1gTvStoreValue);
        t1gTvConvertTip = view.findViewById(R.id.t1gTvConvertTip);

        t1gIvClose.setOnClickListener(this);
        t1gTvStoreValue.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are applied in onStart, after the dialog exists, as in the other
        // dialogs of this package.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvStoreValue) {

        }
    }
}
