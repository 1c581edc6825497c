/*
 * Drives LogCollectActivity's share flow: files are written into the PathManager log and backup
 * folders, checkboxes are set, share is clicked, and the main looper is run until a chooser intent
 * starts. The zip left in the external cache's sharedFiles folder is then opened to check which
 * entries it holds. Other tests cover a failed zip, the menu link to ViewRecentCrashActivity and
 * closing through home.
 */
package cn.liuyanbing.surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.solravo.activity.ViewRecentCrashActivity;
import com.solravo.appbase.R;
import com.solravo.path.PathManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogCollectActivityTest {
    /**
     * Each test instance builds a new activity taken through create, start and resume.
     */
    private final LogCollectActivity activity = Robolectric.buildActivity(LogCollectActivity.class).setup().get();
    /**
     * The activity writes the zip here; tests read it back, and one blocks it with a plain file.
     */
    private final File shared = new File(activity.getExternalCacheDir(), "sharedFiles");

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    private static void write(File file, String text) throws Exception {
        // Creates parent folders such as the backup subfolder p1 before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** Runs the pool and the main looper (1.5 s at a time) until the condition holds. */
    private static void awaitDelayed(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each check first advances the main looper by 1.5 s, so main-thread posts delayed up to
        // that long run before the condition is read.
        AppTestSupport.await(() -> {
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    @Test
    public void shareZipsLogsBackupsAndReportAndOffersTheZip() throws Exception {
        write(new File(PathManager.logFolder(), "20260101.log"), "started");
        write(new File(PathManager.backupFolder(), "p1/points.csv"), "1,2");
        ((CheckBox) activity.findViewById(R.id.cache_check)).setChecked(true);
        activity.findViewById(R.id.share_button).performClick();
        // The loading view shows as soon as share is clicked and is hidden again once the chooser
        // starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        awaitDelayed(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is offered through the app's FileProvider authority, and its last path segment
        // is the zip's file name.
        assertEquals("cn.liuyanbing.surveyor.fileprovider", uri.getAuthority());

        File[] zips = shared.listFiles();
        assertEquals(1, zips.length);
        assertEquals(zips[0].getName(), uri.getLastPathSegment());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
            // The collect report is the entry named crash/__collect__…, and its text includes the
            // device's "MODEL:" line.
            String report = names.stream().filter(n -> n.startsWith("crash/__collect__")).findFirst().get();
            assertTrue(new String(zip.getInputStream(zip.getEntry(report)).readAllBytes()).contains("MODEL:"));
        }
        // Log files are stored under log/ in the zip.
        assertTrue(names.contains("log/20260101.log"));
        assertTrue(names.contains("p1/points.csv"));
    }

    @Test
    public void uncheckedBoxesLeaveOutLogsAndBackups() throws Exception {
        write(new File(PathManager.logFolder(), "20260101.log"), "started");
        write(new File(PathManager.backupFolder(), "b.csv"), "1,2");
        ((CheckBox) activity.findViewById(R.id.log_check)).setChecked(false);
        activity.findViewById(R.id.share_button).performClick();
        awaitDelayed(() -> shadowOf(activity).peekNextStartedActivity() != null);
        try (ZipFile zip = new ZipFile(shared.listFiles()[0])) {
            assertEquals(1, zip.size());
            assertTrue(zip.entries().nextElement().getName().startsWith("crash/__collect__"));
        }
    }

    @Test
    public void zipFailureShowsTheToast() throws Exception {
        // A plain file at the sharedFiles path stops the zip from being written there.
        write(shared, "a file where the folder should be");
        activity.findViewById(R.id.share_button).performClick();
        AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("收集信息失败", ShadowToast.getTextOfLatestToast());
        // Running 2 s of main-looper time shows that no chooser starts after the failure.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void menuOpensTheRecentCrashScreenAndHomeCloses() {
        shadowOf(activity).clickMenuItem(R.id.view_recent_log);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewRecentCrashActivity.class.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent shows that ViewRecentCrashActivity accepts
        // it.
        Robolectric.buildActivity(ViewRecentCrashActivity.class, started).setup();

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Idling the main looper lets the finish request take effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
