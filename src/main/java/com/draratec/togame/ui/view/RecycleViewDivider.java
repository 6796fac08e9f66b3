/*
 * Draws a solid light-grey band under every row of a RecyclerView. The constructor converts the
 * height from dp to pixels once. getItemOffsets reserves that many pixels below each row, and
 * onDraw paints a rectangle into the reserved gap across the list's width, inside its left and
 * right padding.
 */
package com.draratec.togame.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draratec.togame.utils.TOGameSDKDensityUtils;

/**
 * A light grey line of the given height (dp) under each row.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private int height;
    private Paint paint;

    public RecycleViewDivider(Context context, float height) {
        this.height = TOGameSDKDensityUtils.dp2px(context, height);
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the first row gets no line above it while the last row
        // gets one below.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The band starts at the child's bottom edge, where the gap reserved by getItemOffsets
            // begins.
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
