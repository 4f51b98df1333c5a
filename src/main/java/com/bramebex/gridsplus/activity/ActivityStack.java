/*
 * Keeps one process-wide stack of activities so that code anywhere can reach or close them.
 * Callers push each activity, read the most recent one, and finish one activity or all of them.
 * getInstance creates the single shared instance on first use.
 */
package com.bramebex.gridsplus.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private Stack<Activity> activityStack;

    private static ActivityStack instance;

    private ActivityStack() {
        activityStack = new Stack<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public Activity getTopActivity() {
        return activityStack.size() == 0 ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activityStack == null || activityStack.size() <= 0 || activity == null) {
            return;
        }
        activity.finish();
        activityStack.remove(activity);
    }

    public void finishAllActivities() {
        if (activityStack == null) {
            return;
        }
        // Each pass finishes and removes the current top entry, so the newest activity closes
        // first and the loop ends once the stack is empty.
        while (activityStack.size() > 0) {
            Activity activity = getTopActivity();
            if (activity == null) {
                break;
            }
            finishActivity(activity);
        }
    }
}
