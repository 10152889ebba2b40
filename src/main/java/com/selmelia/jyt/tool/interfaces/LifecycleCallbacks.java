/*
 * Adapter over Application.ActivityLifecycleCallbacks that keeps ActivityManager's registry in
 * step with Activity creation and destruction. Every event is forwarded to an abstract hook with
 * the matching name. Subclasses implement the hooks rather than the on* methods, so registry
 * bookkeeping cannot be skipped by an override.
 */
package com.selmelia.jyt.tool.interfaces;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velvotro.landing.model.ActivityManager;

/**
 * Activity生命周期回调：记录存活的Activity，再交给子类的各个钩子
 */
public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    protected abstract void activityCreated(Activity activity, Bundle savedInstanceState);

    protected abstract void activityStarted(Activity activity);

    protected abstract void activityResumed(Activity activity);

    protected abstract void activityPaused(Activity activity);

    protected abstract void activityStopped(Activity activity);

    protected abstract void activitySaveInstanceState(Activity activity, Bundle outState);

    protected abstract void activityDestroyed(Activity activity);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registering before the hook runs means activityCreated already sees the activity
        // tracked.
        ActivityManager.register(activity);
        activityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        activitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unregistering first means the activity is no longer tracked when activityDestroyed runs.
        ActivityManager.unregister(activity);
        activityDestroyed(activity);
    }
}
