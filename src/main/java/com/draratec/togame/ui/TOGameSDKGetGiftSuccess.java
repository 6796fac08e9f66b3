/*
 * A dialog that shows a redeemed gift's name and code and copies the code to the clipboard. The
 * caller supplies the code bean through setCdkeyBean before the dialog builds its view. The bean
 * is written to saved state under "cdkey" and read back in onViewCreated, so a recreated dialog
 * shows the same code. If no bean is present when the view is built, the dialog closes itself.
 */
package com.draratec.togame.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.bean.TOGameSDKCdkeyBean;

public class TOGameSDKGetGiftSuccess extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvSuccess;
    private TextView t1gTvGiftName;
    private TextView t1gTvGiftNumber;
    private TextView t1gTvCopy;
    private TextView t1gTvExchange;

    private ClipboardManager cm;

    /**
     * Must be set before the view is created; a null value here makes initView close the dialog.
     */
    private TOGameSDKCdkeyBean cdkeyBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_get_gift_success, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a recreated dialog has saved state, and there the saved bean replaces whatever the
        // field held.
        if (savedInstanceState != null) {
            cdkeyBean = savedInstanceState.getParcelable("cdkey");
        }
        initView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null bean is saved as null, which after recreation leads to the self-dismiss path in
        // initView.
        outState.putParcelable("cdkey", cdkeyBean);
    }

    private void initView(View view) {
        // Looked up once per view creation and used by the copy button.
        cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvSuccess = view.findViewById(R.id.t1gTvSuccess);
        t1gTvGiftName = view.findViewById(R.id.t1gTvGiftName);
        t1gTvGiftNumber = view.findViewById(R.id.t1gTvGiftNumber);
        t1gTvCopy = view.findViewById(R.id.t1gTvCopy);
        t1gTvExchange = view.findViewById(R.id.t1gTvExchange);

        t1gIvClose.setOnClickListener(this);
        t1gTvCopy.setOnClickListener(this);

        if (cdkeyBean == null) {
            // Closed once the dialog is up: dismissing here would drop the dialog that the
            // fragment still sets this view on.
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        // Skipped when the bean is null, so the code and name views keep their layout text while
        // the posted dismiss is pending.
        t1gTvGiftNumber.setText(cdkeyBean.getCdkey());
        t1gTvGiftName.setText(cdkeyBean.getGift_name());
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvCopy) {
            // Copies the shown text rather than the bean field, with no clip label, so this path
            // copies what the user sees.
            ClipData clipData = ClipData.newPlainText(null, t1gTvGiftNumber.getText());
            cm.setPrimaryClip(clipData);
            showToast(res.getString(R.string.t1g_copy_success));
        }
    }

    public TOGameSDKCdkeyBean getCdkeyBean() {
        return cdkeyBean;
    }

    /**
     * Takes effect only if called before the view is created, since initView reads the field once.
     */
    public void setCdkeyBean(TOGameSDKCdkeyBean bean) {
        this.cdkeyBean = bean;
    }
}
