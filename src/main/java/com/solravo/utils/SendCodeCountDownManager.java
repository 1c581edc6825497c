/*
 * Runs a resend cooldown for a verification-code button, kept in one lazily created instance so
 * the remaining time is not lost between calls to start. start checks lastEndTime to decide
 * whether a new send is allowed and tells the listener the result. It then drives the bound
 * TextView from a runnable that is posted again on the main-thread handler until the time runs
 * out.
 */
package com.solravo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.solravo.appbase.R;

/**
 * 功能：验证码获取冷静倒计时管理器
 */
public class SendCodeCountDownManager {
    private static SendCodeCountDownManager instance       = null;
    /**
     * Milliseconds still to count down; the runnable lowers this by the interval on each tick.
     */
    private        long                     millisInFuture;
    /**
     * Wall-clock time in milliseconds at which the current cooldown ends; 0 means no cooldown is
     * active.
     */
    private        long                     lastEndTime;
    private final  Handler                  handler        = new Handler(Looper.getMainLooper());
    private        TextView                 bindView;
    private        Runnable                 runnable;

    /**
     * 获取单例
     *
     * @return 返回单例
     */
    public static SendCodeCountDownManager getInstance() {
        if (instance == null) {
            instance = new SendCodeCountDownManager();
        }
        return instance;
    }

    private SendCodeCountDownManager() {
    }

    /**
     * Clears the cooldown so the next start counts as a valid send; a runnable that is already
     * posted keeps running.
     */
    public void resetRemainingTime() {
        lastEndTime = 0;
        millisInFuture = 0;
    }

    /**
     * @param millisInFuture    总时间
     * @param countDownInterval 间隔时间
     */
    public void start(final Context context, long millisInFuture, final long countDownInterval,
                      TextView _bindView, OnCountDownListener onCountDownListener) {
        instance.bindView = _bindView;
        // Once the window has ended, a new one opens and the send is allowed. Otherwise only the
        // remaining time is counted down and the listener is told the send is refused.
        if (System.currentTimeMillis() > instance.lastEndTime) {
            instance.lastEndTime = System.currentTimeMillis() + millisInFuture;
            instance.millisInFuture = millisInFuture;
            onCountDownListener.onSendValid();
        } else {
            instance.millisInFuture = instance.lastEndTime - System.currentTimeMillis();
            onCountDownListener.onSendInvalid();
        }

        // Removes the previous runnable so that two timers never update the view at the same time.
        cancel();

        runnable = new Runnable() {
            @Override
            public void run() {
                // The interval is subtracted before anything is shown. With 60000 and 1000, the
                // first tick shows 59 and the button is enabled again on the 60th tick.
                instance.millisInFuture -= countDownInterval;
                if (instance.millisInFuture > 0) {
                    // 倒计时进行中
                    instance.bindView.setClickable(false);
                    instance.bindView.setEnabled(false);
                    instance.bindView.setText(String.format(context.getString(R.string.format_obtain_verification_code_again), instance.millisInFuture / 1000));
                    instance.bindView.setTextColor(context.getColor(R.color.color_8a8a8a));
                    handler.postDelayed(this, countDownInterval);
                } else {
                    // 倒计时结束
                    instance.bindView.setClickable(true);
                    instance.bindView.setEnabled(true);
                    instance.bindView.setText(R.string.obtain_verification_code_again);
                    instance.bindView.setTextColor(ColorUtil.getColorPrimary(context));
                    // Dropping the view and the runnable when finished means a later cancel has
                    // nothing to remove.
                    instance.bindView = null;
                    runnable = null;
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * 停止计时器
     */
    private void cancel() {
        if (runnable != null) handler.removeCallbacks(runnable);
    }

    public interface OnCountDownListener {
        void onSendValid();

        void onSendInvalid();
    }
}
