package com.draratec.togame.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities so subclasses hear every resume but only the stop that leaves no
 * activity started, treating the app as going to the background. A switch between the app's own
 * activities starts the new one before the old one stops, so it is not reported.
 */
public abstract class TOGameSDKActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

    private int started = 0;

    public TOGameSDKActivityLifeCycleListener() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityResumedTOGame(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // Uses <= rather than == so a stop without a matching counted start still reports the
        // background event instead of being missed.
        if (started <= 0) {
            onActivityPausedTOGame(activity);
        }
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
