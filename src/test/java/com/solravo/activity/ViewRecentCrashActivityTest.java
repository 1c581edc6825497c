/*
 * Checks that ViewRecentCrashActivity shows the newest crash report, shows the no_crash_report
 * string when there is none, and refuses an intent not made by IntentUtil.forceStaticMethodIntent.
 * Report files are written straight into PathManager.crashFolder before the activity is built.
 */
package com.solravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solravo.appbase.R;
import com.solravo.path.PathManager;
import com.solravo.utils.IntentUtil;

import java.io.File;
import java.nio.file.Files;

import cn.liuyanbing.surveyor.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRecentCrashActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    private static ViewRecentCrashActivity open() {
        // Only an intent from forceStaticMethodIntent gets through setup, as
        // refusesAnIntentItDidNotMake shows.
        return Robolectric.buildActivity(ViewRecentCrashActivity.class,
            IntentUtil.forceStaticMethodIntent(RuntimeEnvironment.getApplication(), ViewRecentCrashActivity.class)).setup().get();
    }

    private static String text(ViewRecentCrashActivity activity) {
        return ((TextView) activity.findViewById(R.id.recent_crash_text)).getText().toString();
    }

    @Test
    public void showsTheNewestCrashReportAndHomeGoesBack() throws Exception {
        Files.write(new File(PathManager.crashFolder(), "crash_20260101_120000_000.txt").toPath(), "old".getBytes());
        // Between the two crash_ files, the screen must pick the one with the later timestamp.
        Files.write(new File(PathManager.crashFolder(), "crash_20261201_120000_000.txt").toPath(), "newest".getBytes());
        // The __collect__ file has the latest stamp but is not a crash report, so "newest" must
        // win over "device".
        Files.write(new File(PathManager.crashFolder(), "__collect___20261231_120000_000.txt").toPath(), "device".getBytes());
        ViewRecentCrashActivity activity = open();
        assertEquals("newest", text(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutReportsSaysSo() {
        // With no files in the crash folder, the text is the no_crash_report string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_crash_report), text(open()));
    }

    @Test
    public void refusesAnIntentItDidNotMake() {
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ViewRecentCrashActivity.class);
        // A plain intent to the same class makes setup throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(ViewRecentCrashActivity.class, plain).setup());
    }
}
