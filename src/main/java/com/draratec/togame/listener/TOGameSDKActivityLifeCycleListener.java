package com.draratec.togame.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts resumed activities so subclasses hear every resume but only the pause that leaves no
 * activity resumed, treating the app as going to the background.
 */
public abstract class TOGameSDKActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

    private int resumed = 0;

    public TOGameSDKActivityLifeCycleListener() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Incremented before the callback so the count already includes this activity.
        resumed++;
        onActivityResumedTOGame(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        // Uses <= rather than == so a pause without a matching counted resume still reports the
        // background event instead of being missed.
        if (resumed <= 0) {
            onActivityPausedTOGame(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public abstract void onActivityResumedTOGame(Activity activity);

    public abstract void onActivityPausedTOGame(Activity activity);


}
