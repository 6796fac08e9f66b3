package com.draratec.togame.ui.view.floatmenu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draratec.togame.listener.TOGameSDKActivityLifeCycleListener;

/**
 * A small window over the game's activity that holds the logo, or in its place the left or right
 * side view. The logo rests at the left or right screen edge, can be dragged and snaps to the
 * nearer edge when let go, and shrinks after a few seconds at rest. A tap opens or closes the side
 * view of its edge; a long press calls longPress.
 */
public abstract class TOGameSDKBaseFloatDailog {

    /**
     * Sides handed to resetLogoViewSize.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    /**
     * Time in ms at rest before the logo shrinks; restarted on every release and when the side
     * view closes.
     */
    private static final long SHRINK_DELAY = 3000;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    /**
     * On the main looper, so the runnables that touch views run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A touch must move more than this, summed over x and y, to count as a move rather than a tap.
     */
    private final int touchSlop;

    /**
     * The window's content: the logo and both side views, only one of them visible at a time.
     */
    private final FrameLayout rootView;
    private final View logoView;
    private final View leftView;
    private final View rightView;

    private boolean isShowing;
    private boolean isOpen;
    /**
     * The window first sits at the left edge, at x 0 and a third of the way down the screen.
     */
    private boolean isLeft = true;
    /**
     * Set by shrinkRunnable and cleared on the next touch down; no shrink is posted while it is
     * set.
     */
    private boolean isShrunk;

    // State of the current touch on the logo.
    private float downRawX;
    private float downRawY;
    /**
     * Window position when the drag began, counted from the left and top edges.
     */
    private int downX;
    private int downY;
    /**
     * isMoved means the touch passed the slop, so it is no tap or long press; isDragging also
     * needs the side view closed.
     */
    private boolean isMoved;
    private boolean isDragging;
    private boolean isLongPressed;

    private final Runnable shrinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before the subclass shrinks the logo, so the next touch down restores its size.
            isShrunk = true;
            if (isLeft) {
                shrinkLeftLogoView(logoView);
            } else {
                shrinkRightLogoView(logoView);
            }
        }
    };

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Set first, so the release after a long press neither opens the side view nor starts
            // a drag.
            isLongPressed = true;
            longPress();
        }
    };

    /**
     * Tells a tap, a drag and a long press apart on the logo and on the side views' logo.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch stops the shrink countdown; the release restarts it.
                    handler.removeCallbacks(shrinkRunnable);
                    if (isShrunk) {
                        isShrunk = false;
                        resetLogoViewSize(isLeft ? LEFT : RIGHT, logoView);
                    }
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    isMoved = false;
                    isDragging = false;
                    isLongPressed = false;
                    // Fires unless a release, a cancel or a move past the slop comes first.
                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Distance is summed from the down point: with a slop of 24, dx 15 and dy 10
                    // give 25 and count as a move.
                    if (!isMoved && !isLongPressed && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                        isMoved = true;
                        handler.removeCallbacks(longPressRunnable);
                        // Only the logo is dragged; an open side view stays where it is.
                        if (!isOpen) {
                            isDragging = true;
                            // At rest on the right, the window has RIGHT gravity and x 0. Its
                            // left-based x is worked out before switching to LEFT gravity, so it
                            // does not jump: a 120 px window on a 1080 px screen starts at 960.
                            downX = isLeft ? 0 : screenWidth() - rootView.getWidth();
                            // y already counts from the top under either gravity.
                            downY = layoutParams.y;
                            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        }
                    }
                    if (isDragging) {
                        layoutParams.x = (int) (downX + dx);
                        layoutParams.y = (int) (downY + dy);
                        windowManager.updateViewLayout(rootView, layoutParams);
                        // Screen 1080, window 120, x 400: centre 460 is left of 540. It is 80 from
                        // the middle, not under 60, so it is not centred, and the offset is 460.
                        float half = screenWidth() / 2f;
                        float centre = layoutParams.x + rootView.getWidth() / 2f;
                        boolean left = centre < half;
                        dragingLogoViewOffset(logoView, left, Math.abs(centre - half) < rootView.getWidth() / 2f,
                                left ? centre : screenWidth() - centre);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Any release or cancel drops a pending long press.
                    handler.removeCallbacks(longPressRunnable);
                    if (isDragging) {
                        isDragging = false;
                        // Same rule as while dragging; a centre exactly at the middle goes right.
                        isLeft = layoutParams.x + rootView.getWidth() / 2f < screenWidth() / 2f;
                        moveToEdge();
                    } else if (!isMoved && !isLongPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        openOrClose();
                    }
                    restartShrink();
                    break;
            }
            // Every event is consumed, so the view keeps getting the whole gesture and its own
            // click listeners never fire.
            return true;
        }
    };

    /**
     * With TYPE_APPLICATION the window needs an activity's token, so context has to be the
     * activity it floats over; the destroy check below also compares against it.
     */
    public TOGameSDKBaseFloatDailog(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // These run from this constructor, before the subclass's own fields are initialised.
        logoView = getLogoView(layoutInflater);
        logoView.setOnTouchListener(onTouchListener);
        // The side views get the listener, so their logo can take taps and long presses too.
        leftView = getLeftView(layoutInflater, onTouchListener);
        rightView = getRightView(layoutInflater, onTouchListener);
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        rootView = new FrameLayout(context);
        rootView.addView(logoView);
        rootView.addView(leftView);
        rootView.addView(rightView);

        // An application window: it takes the activity's token and goes with it. Touches outside it
        // and the keys stay with the game.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Transparent parts of the views show the game beneath.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A third of the screen height, e.g. 640 px on a 1920 px screen.
        layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new TOGameSDKActivityLifeCycleListener() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity given here ends the window; unregistering keeps the
                // application from holding on to this object.
                if (activity == TOGameSDKBaseFloatDailog.this.context) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    onDestoryed();
                }
            }

            @Override
            public void onActivityResumedTOGame(Activity activity) {
            }

            @Override
            public void onActivityPausedTOGame(Activity activity) {
            }
        });
    }

    /**
     * Adding a view that is already added throws, hence the guard.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;
        windowManager.addView(rootView, layoutParams);
        restartShrink();
    }

    /**
     * Takes the window away; an open side view is closed first, so the next show starts with the
     * logo.
     */
    public void dismiss() {
        if (!isShowing) {
            return;
        }
        if (isOpen) {
            openOrClose();
        }
        isShowing = false;
        // No shrink or long press can then run on a removed window.
        handler.removeCallbacks(shrinkRunnable);
        handler.removeCallbacks(longPressRunnable);
        // Removed at once, so show can add it again straight away.
        windowManager.removeViewImmediate(rootView);
    }

    /**
     * Shows the side view of the logo's edge in place of the logo, or the logo again.
     */
    public void openOrClose() {
        if (isOpen) {
            isOpen = false;
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
            leftOrRightViewClosed(logoView);
            restartShrink();
        } else {
            isOpen = true;
            // The shrink countdown is stopped while the logo is hidden.
            handler.removeCallbacks(shrinkRunnable);
            logoView.setVisibility(View.GONE);
            // The side view opened is the one on the edge where the logo rests.
            if (isLeft) {
                leftView.setVisibility(View.VISIBLE);
                leftViewOpened(leftView, logoView);
            } else {
                rightView.setVisibility(View.VISIBLE);
                rightViewOpened(rightView, logoView);
            }
        }
    }

    /**
     * Always true: the type is set once in the constructor and layoutParams is private.
     */
    protected boolean isApplictionDialog() {
        return layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Read each time, so a change of orientation is picked up.
     */
    private int screenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With RIGHT gravity x counts from the right edge, so x 0 is the edge on either side.
     */
    private void moveToEdge() {
        layoutParams.gravity = (isLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        layoutParams.x = 0;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * The old post is removed first, so at most one shrink is pending; nothing is posted while
     * hidden, open or already shrunk.
     */
    private void restartShrink() {
        handler.removeCallbacks(shrinkRunnable);
        if (isShowing && !isOpen && !isShrunk) {
            handler.postDelayed(shrinkRunnable, SHRINK_DELAY);
        }
    }

    /**
     * The three view getters are called once, from the constructor.
     */
    protected abstract View getLogoView(LayoutInflater layoutInflater);

    protected abstract View getLeftView(LayoutInflater layoutInflater, View.OnTouchListener onTouchListener);

    protected abstract View getRightView(LayoutInflater layoutInflater, View.OnTouchListener onTouchListener);

    /**
     * Called on the first touch of a shrunk logo; side is 0 for the left edge, 1 for the right.
     */
    protected abstract void resetLogoViewSize(int side, View logoView);

    /**
     * Called while the logo is dragged: the nearer side, whether the logo covers the screen's
     * middle, and the distance in pixels of its centre from the nearer edge.
     */
    protected abstract void dragingLogoViewOffset(View logoView, boolean isLeft, boolean isCenter, float offset);

    /**
     * Called on the main thread after SHRINK_DELAY at rest.
     */
    public abstract void shrinkLeftLogoView(View logoView);

    public abstract void shrinkRightLogoView(View logoView);

    /**
     * logoView is passed even though it is already hidden.
     */
    public abstract void leftViewOpened(View leftView, View logoView);

    public abstract void rightViewOpened(View rightView, View logoView);

    /**
     * Called after the logo is visible again.
     */
    public abstract void leftOrRightViewClosed(View logoView);

    /**
     * Called when the activity the window belongs to is destroyed.
     */
    protected abstract void onDestoryed();

    /**
     * Called on the main thread after the long-press timeout, when the touch has not passed the
     * slop; the release after it opens nothing.
     */
    protected abstract void longPress();
}
