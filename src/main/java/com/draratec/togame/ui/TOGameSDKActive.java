/*
 * Shows a dialog with a banner of images built from the banner beans passed to setData, and
 * records on dismiss whether the user asked not to see it again today. setData has to run before
 * the view is created, since initView reads data and imageList; with no data, the dialog dismisses
 * itself right after it appears. Tapping a slide opens its link_url through an ACTION_VIEW intent.
 * The checkbox starts from showToday and is written back through updateShowToday.
 */
package com.draratec.togame.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.bean.TOGameSDKBannerBean;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKDensityUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TOGameSDKActive extends TOGameSDKBaseDialog implements View.OnClickListener {
    //轮播图实体类
    private List<TOGameSDKBannerBean> data;
    //轮播图数据中需要使用的图片链接
    private ArrayList<String> imageList;
    //轮播图控件
    private Banner t1gBanner;
    //关闭按钮
    private ImageView t1gIvClose;
    //今日不再显示
    private CheckBox t1gCbShow;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_active, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gBanner = view.findViewById(R.id.t1gBanner);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gCbShow = view.findViewById(R.id.t1gCbShow);

        // The box starts checked when a stamp that isToday accepts is already stored, so reopening
        // the dialog keeps the user's earlier choice.
        t1gCbShow.setChecked(!TOGameSDKSharedPreferences.showToday(getActivity()));

        // Nothing to show, so the dialog closes once it is up, after the views are bound.
        if (data == null || data.size() <= 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }

        // The close listener and the banner are only set up when there is data; the early return
        // above leaves them unbound.
        t1gIvClose.setOnClickListener(this);

        t1gBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path is one of the imageList strings; the same default drawable covers
                // loading, failure and a null URL.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getActivity())
                        .load((String) path)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.t1g_banner_default_img)
                                .error(R.drawable.t1g_banner_default_img)
                                .fallback(R.drawable.t1g_banner_default_img))
                        .into(imageView);
            }
        });
        // Slides advance every 2500 ms.
        t1gBanner.setDelayTime(2500);
        //设置指示器位置（当banner模式中有指示器时）
        t1gBanner.setIndicatorGravity(6);
        //设置banner样式
        t1gBanner.setBannerStyle(1);
        //设置点击事件
        t1gBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes data directly because setData built imageList from data in the
                // same order.
                String link_url = data.get(position).getLink_url();
                if (TextUtils.isEmpty(link_url)) {
                    return;
                }
                Uri content_url = Uri.parse(link_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this link (e.g. one without a scheme): the tap does nothing.
                }
            }
        });
        //设置图片集合
        t1gBanner.setImages(imageList);
        //banner设置方法全部调用完毕时最后调用
        t1gBanner.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the window at 524 by 340 dp, converted to pixels for the current screen, once the
        // dialog exists.
        windowParams(getDialog(), TOGameSDKDensityUtils.dp2px(getActivity(), 524),
                TOGameSDKDensityUtils.dp2px(getActivity(), 340));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            dismiss();
        }
    }

    public List<TOGameSDKBannerBean> getData() {
        return data;
    }

    /**
     * data must not be null; the image URLs are copied into imageList in order, so banner
     * positions map back to data entries.
     */
    public void setData(List<TOGameSDKBannerBean> data) {
        this.data = data;
        imageList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            imageList.add(data.get(i).getImg_url());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the early dismiss for empty data, which comes after
        // t1gCbShow is bound.
        if (t1gCbShow.isChecked()) {
            // Storing the current time makes showToday return false while that stamp counts as
            // today; storing 0 makes it return true again, so unchecking undoes an earlier choice.
            TOGameSDKSharedPreferences.updateShowToday(getActivity(), System.currentTimeMillis());
        } else {
            TOGameSDKSharedPreferences.updateShowToday(getActivity(), 0);
        }
        super.onDismiss(dialog);
    }
}
