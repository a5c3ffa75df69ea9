/*
 * Sets up shared state in onCreate in a fixed order: the base class first, then CacheManager, then
 * GuardService, so the service starts after the cache has a context. Activities register
 * themselves through addActivity.
 */
package com.syrevex.lb;

import android.app.Activity;
import android.content.Intent;

import com.syrevex.lb.context.GlobalContext;
import com.syrevex.lb.manager.CacheManager;
import com.syrevex.lb.service.GuardService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the open screens, gives CacheManager its context and starts the
 * background OSS token refresh.
 */
public class MyApplication extends GlobalContext {

    /**
     * addActivity appends to this list and getActivities hands it out as is, so callers see and
     * can change the live list.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.getInstance().initContext(this);
        startService(new Intent(this, GuardService.class));
    }

    /**
     * The cast holds only when GlobalContext.getInstance returns this application.
     */
    public static MyApplication getInstance() {
        return (MyApplication) GlobalContext.getInstance();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public List<Activity> getActivities() {
        return activities;
    }
}
