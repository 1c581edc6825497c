/*
 * Lets an activity require being opened through its own start method: that method builds the
 * intent here, tagged with the target's class name, and the activity then calls
 * checkStaticMethodStartActivity.
 */
package com.solravo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 功能：只允许通过 activity 的静态方法启动；静态方法用这里做的 intent，onCreate 中校验
 */
public class IntentUtil {
    private static final String EXTRA_STATIC_METHOD = "com.solravo.utils.IntentUtil.staticMethod";

    /**
     * 做一个标记过的 intent，标记记下目标 activity 的类名
     */
    public static Intent forceStaticMethodIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_STATIC_METHOD, cls.getName());
        return intent;
    }

    /**
     * intent 不是 forceStaticMethodIntent 为这个 activity 做的，就抛出异常
     */
    public static void checkStaticMethodStartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        String target = intent == null ? null : intent.getStringExtra(EXTRA_STATIC_METHOD);
        // A missing intent or extra leaves target null; equals then fails, so that throws too.
        if (!activity.getClass().getName().equals(target)) {
            throw new IllegalStateException(activity.getClass().getName() + " must be started through its static start method");
        }
    }
}
