package com.draratec.togame.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * "Get code" button countdown: start() disables the button and shows the seconds left ("60s",
 * "59s", ...); after 60 seconds the button's own text comes back and it is enabled again.
 */
public class TOGameSDKCodeCountTime {

    private TextView textView;
    private CharSequence text;
    private CountDownTimer timer;

    public TOGameSDKCodeCountTime(Context context, TextView textView) {
        this.textView = textView;
        this.text = textView.getText();
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TOGameSDKCodeCountTime.this.textView.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                TOGameSDKCodeCountTime.this.textView.setText(text);
                setEnable(true);
            }
        };
    }

    public void setEnable(boolean enable) {
        textView.setEnabled(enable);
    }

    public void start() {
        setEnable(false);
        textView.setText("60s");
        timer.start();
    }
}
