package com.draratec.togame.ui.view.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.draratec.togame.R;

/**
 * A floating menu with a logo view and left and right menu layouts; clicks on menu buttons are
 * forwarded to a single OnClickListener.
 */
public class TOGameSDKFloatViewMenu extends TOGameSDKBaseFloatDailog implements View.OnClickListener {

    private OnClickListener onClickListener;

    private OnLongClickListener onLongClickListener;

    private View dotView;
    private View t1gIvMsgDotLeft;
    private View t1gIvMsgDotRight;

    public TOGameSDKFloatViewMenu(Context context) {
        super(context);
    }

    @Override
    protected View getLeftView(LayoutInflater layoutInflater, View.OnTouchListener onTouchListener) {
        View layout = layoutInflater.inflate(R.layout.t1g_menu_float_view_left, null);
        layout.findViewById(R.id.t1gIvFloatView).setOnTouchListener(onTouchListener);
        layout.findViewById(R.id.t1gIvAccount).setOnClickListener(this);
        layout.findViewById(R.id.t1gIvActive).setOnClickListener(this);
        layout.findViewById(R.id.t1gIvCustomer).setOnClickListener(this);
        View layLeftView = layout.findViewById(R.id.t1gLlMsg);
        t1gIvMsgDotLeft = layout.findViewById(R.id.t1gIvMsgDot);
        layLeftView.setOnClickListener(this);
        return layout;
    }

    @Override
    protected View getRightView(LayoutInflater layoutInflater, View.OnTouchListener onTouchListener) {
        View layout = layoutInflater.inflate(R.layout.t1g_menu_float_view_right, null);
        layout.findViewById(R.id.t1gIvFloatView).setOnTouchListener(onTouchListener);
        layout.findViewById(R.id.t1gIvAccount).setOnClickListener(this);
        layout.findViewById(R.id.t1gIvActive).setOnClickListener(this);
        layout.findViewById(R.id.t1gIvCustomer).setOnClickListener(this);
        View layRightView = layout.findViewById(R.id.t1gLlMsg);
        t1gIvMsgDotRight = layout.findViewById(R.id.t1gIvMsgDot);
        layRightView.setOnClickListener(this);
        return layout;
    }

    @Override
    protected View getLogoView(LayoutInflater layoutInflater) {
        View layout = layoutInflater.inflate(R.layout.t1g_menu, null);
        dotView = layout.findViewById(R.id.t1gIvMsgDotNotify);
        return layout;
    }

    /**
     * Undoes every shrink and drag effect, including any running animation, so the logo returns to
     * full size and opacity at its resting position.
     */
    @Override
    protected void resetLogoViewSize(int side, View view) {
        view.clearAnimation();
        view.setTranslationX(0.0F);
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setAlpha(1.0F);
    }

    @Override
    protected void dragingLogoViewOffset(View view, boolean isLeft, boolean isCenter, float offset) {
    }

    @Override
    public void shrinkLeftLogoView(View view) {
        // Integer division of the width before the float conversion, so an odd width such as 101
        // pushes the logo 50 pixels left, half of it off the left edge.
        view.setTranslationX(-view.getWidth() / 2);
        view.setAlpha(0.5F);
    }

    @Override
    public void shrinkRightLogoView(View view) {
        // Mirror of the left shrink: a width of 101 moves the logo 50 pixels right, and the half
        // alpha dims the part that stays visible.
        view.setTranslationX(view.getWidth() / 2);
        view.setAlpha(0.5F);
    }

    @Override
    public void leftViewOpened(View leftView, View logoView) {
    }

    @Override
    public void rightViewOpened(View rightView, View logoView) {
    }

    @Override
    public void leftOrRightViewClosed(View logoView) {
    }

    @Override
    protected void onDestoryed() {
        // Only dismissed when the dialog is application-level and the context is an Activity; in
        // every other case the dialog is left showing.
        if (isApplictionDialog() && getContext() instanceof Activity) {
            dismiss();
        }
    }

    @Override
    protected void longPress() {
        if (null != onLongClickListener) {
            onLongClickListener.onCustomerLongClick();
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is toggled first, before any listener call, so every button press also opens or
        // closes the float view.
        openOrClose();
        if (v.getId() == R.id.t1gIvAccount) {
            if (null != onClickListener) {
                onClickListener.onAccountClick();
            }
        } else if (v.getId() == R.id.t1gIvCustomer) {
            if (null != onClickListener) {
                onClickListener.onCustomerClick();
            }
        } else if(v.getId()== R.id.t1gLlMsg){
            if (null!=onClickListener){
                onClickListener.onMsgClick();
            }
        } else if(v.getId() == R.id.t1gIvActive){
            if (null!=onClickListener){
                onClickListener.onActiveClick();
            }
        }
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * The logo dot is only changed when it is not already visible, while the side-menu message
     * dots are always set, so each call keeps both sides in step.
     */
    public void showDot(){
        if (dotView.getVisibility()!=View.VISIBLE){
            dotView.setVisibility(View.VISIBLE);
        }
        // A side dot is null until its side layout has been inflated, so each one is checked
        // before use.
        if (null!=t1gIvMsgDotRight) t1gIvMsgDotRight.setVisibility(View.VISIBLE);
        if (null!=t1gIvMsgDotLeft) t1gIvMsgDotLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Only the logo dot is hidden here; the message dots on the side menus keep their state until
     * hideMsgDot is called.
     */
    public void hideDot() {
        if (dotView.getVisibility()==View.VISIBLE){
            dotView.setVisibility(View.GONE);
        }
    }

    public void hideMsgDot() {
        // INVISIBLE rather than GONE keeps each message dot's space in its layout, so the side
        // menu does not reflow when the dot toggles.
        if (null!=t1gIvMsgDotRight) t1gIvMsgDotRight.setVisibility(View.INVISIBLE);
        if (null!=t1gIvMsgDotLeft) t1gIvMsgDotLeft.setVisibility(View.INVISIBLE);
    }

    public void showMsgDot(){
        if (null!=t1gIvMsgDotRight) t1gIvMsgDotRight.setVisibility(View.VISIBLE);
        if (null!=t1gIvMsgDotLeft) t1gIvMsgDotLeft.setVisibility(View.VISIBLE);
    }

    public interface OnLongClickListener {

        void onCustomerLongClick();
    }

    public interface OnClickListener {

        void onAccountClick();

        void onCustomerClick();

        void onMsgClick();

        void onActiveClick();
    }
}
