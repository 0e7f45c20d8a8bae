/*
 * Holds the main activity weakly so the static field does not keep it alive; before any attach,
 * getGroup returns null.
 */
package com.nordaza.code.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 主页面 (CActivityGroup) 的引用, 供自己没有页面的帮助类发请求、弹提示
 */
public class GroupHelper {
    private static WeakReference<Activity> group = new WeakReference<Activity>(null);

    public static void attach(Activity activity) {
        group = new WeakReference<Activity>(activity);
    }

    /** 当前的主页面, 已销毁时为 null */
    public static Activity getGroup() {
        return group.get();
    }
}
