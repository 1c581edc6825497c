/*
 * Runs the send-code countdown singleton against a TextView and a recording listener, moving
 * Robolectric's main-looper clock forward to check the label, colour and enabled state after each
 * stretch. A second test calls start again mid-countdown and again after the end, to show that a
 * restart keeps the remaining time only while the countdown is running. tearDown resets the
 * singleton, since its remaining time would otherwise carry into the next test.
 */
package com.solravo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.widget.TextView;

import cn.liuyanbing.surveyor.AppTestSupport;
import cn.liuyanbing.surveyor.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The manager's own clock (System.currentTimeMillis) follows Robolectric's clock.
@Config(instrumentedPackages = "com.solravo.utils")
@RunWith(RobolectricTestRunner.class)
public class SendCodeCountDownManagerTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final TextView view = new TextView(activity);
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each callback by name, so the order of calls can be compared as a list string such
     * as [valid, invalid].
     */
    private final SendCodeCountDownManager.OnCountDownListener listener = new SendCodeCountDownManager.OnCountDownListener() {
        @Override
        public void onSendValid() {
            calls.add("valid");
        }

        @Override
        public void onSendInvalid() {
            calls.add("invalid");
        }
    };

    @After
    public void tearDown() throws Exception {
        SendCodeCountDownManager.getInstance().resetRemainingTime();
        AppTestSupport.resetLibraryState();
    }

    private void start() {
        SendCodeCountDownManager.getInstance().start(activity, 60_000, 1000, view, listener);
        // The first tick is posted to the main looper, so idling runs it before any assertion
        // reads the view.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countsDownAndEndsInThePrimaryColour() {
        start();
        assertEquals("[valid]", calls.toString());
        assertFalse(view.isEnabled());
        assertEquals("59秒后重新获取", view.getText().toString());
        assertEquals(0xff8a8a8a, view.getCurrentTextColor());

        // 59_000 ms more brings the clock to the full 60_000 ms, where the countdown ends and the
        // view is enabled again.
        ShadowLooper.idleMainLooper(59_000);
        assertTrue(view.isEnabled());
        assertEquals("重新获取验证码", view.getText().toString());
        TypedArray theme = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        assertEquals(theme.getColor(0, 0), view.getCurrentTextColor());
        theme.recycle();

        // Once ended, the countdown leaves the view alone.
        view.setText("");
        ShadowLooper.idleMainLooper(5_000);
        assertEquals("", view.getText().toString());
    }

    @Test
    public void restartGoesOnWithTheTimeLeftUntilTheEnd() {
        start();
        ShadowLooper.idleMainLooper(20_000);
        // After 20_000 ms, a second start while the countdown is running calls onSendInvalid and
        // keeps counting: 59 at start, less 20, gives 39.
        start();
        assertEquals("[valid, invalid]", calls.toString());
        assertEquals("39秒后重新获取", view.getText().toString());

        // 20_000 + 41_000 = 61_000 ms passes the 60_000 ms end, so start begins a fresh countdown
        // with onSendValid and 59 again.
        ShadowLooper.idleMainLooper(41_000);
        start();
        assertEquals("[valid, invalid, valid]", calls.toString());
        assertEquals("59秒后重新获取", view.getText().toString());
    }
}
