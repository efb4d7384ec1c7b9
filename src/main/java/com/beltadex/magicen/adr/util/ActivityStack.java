/*
 * Keeps live activities in a static Stack so other code can fetch the top activity or one of a
 * given class, and finish activities by instance or by class. Activities enter only through push;
 * finishActivity is the only method here that removes one. The stack is created on the first push,
 * and both finish methods use it without a null check, so they expect push to have run first.
 */
package com.beltadex.magicen.adr.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 栈管理器记录每个activity
 **/
public class ActivityStack {
    /**
     * Static and shared by every caller; it stays null until the first push.
     */
    public static Stack<Activity> stack;
    private static ActivityStack instance;

    /**
     * 单例模式
     */
    private ActivityStack() {
    }

    /**
     * 获取单例
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 把当前Activity推入栈中
     */
    public void push(Activity activity) {
        if (stack == null) {
            stack = new Stack<Activity>();
        }
        // Pushing the same activity twice stores it twice.
        stack.add(activity);
    }

    /**
     * 获取某个Activity
     */
    public Activity getActivity(Class<?> cls) {
        if (stack != null)
            for (Activity activity : stack) {
                // Requires an exact class match, so subclasses do not match; the oldest matching
                // activity is returned.
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        return null;
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity peek() {
        if (stack == null || stack.empty()) {
            return null;
        }
        // lastElement is the most recently pushed activity.
        return stack.lastElement();
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            stack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivities(Class<?> cls) {
        // Walks from the top down because each removal shifts later indexes. With matches at
        // indexes 1 and 3, removing 3 first leaves 1 in place for the next step.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass().equals(cls)) {
                finishActivity(stack.get(i));
            }
        }
    }
}
