/*
 * Replacement for the Banner 1.4 library (com.youth.banner), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * Shows its pictures one at a time, moving to the next every delay; a tap reports the position of
 * the one shown. It draws no indicator: the indicator gravity and banner style are accepted for
 * the callers and not used.
 */
public class Banner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    /**
     * Stays 0 without setDelayTime, so pictures turn with no pause; the library defaults to 2000
     * ms.
     */
    private int delayTime;
    private OnBannerListener listener;
    private List<?> images;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            getChildAt(current).setVisibility(View.GONE);
            current = (current + 1) % getChildCount();
            getChildAt(current).setVisibility(View.VISIBLE);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setIndicatorGravity(int gravity) {
    }

    public void setBannerStyle(int style) {
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setImages(List<?> images) {
        this.images = images;
    }

    /**
     * Makes one ImageView a picture through the ImageLoader, shows the first, and turns to the
     * next every delay when there is more than one.
     */
    public void start() {
        handler.removeCallbacks(next);
        removeAllViews();
        current = 0;
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(i), imageView);
            imageView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnBannerClick(position);
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        if (images.size() > 1) {
            handler.postDelayed(next, delayTime);
        }
    }

    /**
     * Stops turning once the view is gone (the dialog closed).
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
