/*
 * Tests of application start-up and app-wide behavior: each drives SurveyorApp or MainActivity and
 * checks loaded settings, storage folders, the agreement dialog, coordinate system saving, chart
 * scaling, memory trimming and crash reports. Database reads and writes go through onWorker to run
 * off the main thread, and await polls a condition while running the main looper.
 */
package cn.liuyanbing.surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.liuyanbing.surveyor.AppTestSupport.await;
import static cn.liuyanbing.surveyor.AppTestSupport.onWorker;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.solravo.data.database.KeyValue;
import com.solravo.data.database.KeyValueDb;
import com.solravo.data.database.ProjectDb;
import com.solravo.data.database.DBQueryConstant;
import com.solravo.data.surveyor.designdata.project.ProjectRecord;
import com.solravo.log.LogDatabase;
import com.solravo.log.LogRecord;
import com.solravo.path.PathManager;
import com.solravo.rtk.command.RTK;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.hellocharts.AxisScaleController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric builds a new application per test and has already run its onCreate; tests
     * needing other settings call onCreate again.
     */
    private final SurveyorApp app = (SurveyorApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so cached preferences and
        // provider folders do not carry into the next test.
        AppTestSupport.resetLibraryState();
    }

    private int oldLogRecords() throws Exception {
        return onWorker(() -> {
            // Counts log rows more than seven days old: the cutoff is now minus 7 × 86,400,000 =
            // 604,800,000 ms.
            android.database.Cursor c = LogDatabase.getInstance().query("SELECT COUNT(*) FROM LogRecord WHERE time < ?",
                new Object[]{System.currentTimeMillis() - 7L * 86400_000L});
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n;
        });
    }

    @Test
    public void startLoadsSettingsAndDropsOldLogRecords() throws Exception {
        // With no storage preference stored, the crash folder must lie under the app's own
        // external files folder.
        assertTrue(PathManager.crashFolder().getAbsolutePath().startsWith(app.getExternalFilesDir(null).getAbsolutePath()));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.solravo.crash.CrashHandler);
        // The first onCreate saw empty preferences, so the agreement is still unset here.
        assertFalse(app.userAgreementAgree);

        // commit writes synchronously, so the second onCreate reads all three values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ignoredVersionCode", 7)
            .putBoolean("userAgreementAgree", true).putString("lastRTKLocation", "30.1,120.2").commit();
        onWorker(() -> {
            LogRecord old = new LogRecord();
            // Thirty days back is 30 × 86,400,000 = 2,592,000,000 ms, beyond int range, hence the
            // long literal.
            old.time = System.currentTimeMillis() - 30L * 86400_000L;
            LogDatabase.getInstance().logRecordDao().insert(old);
            return null;
        });
        app.onCreate();
        // The old rows may go only after onCreate returns, so the count is polled until zero, up
        // to 500 times 10 ms apart.
        await(() -> oldLogRecords() == 0);
        assertEquals(7, app.ignoredVersionCode);
        assertTrue(app.userAgreementAgree);
        assertEquals("30.1,120.2", app.lastRTKLocation);
    }

    @Test
    public void startWithExternalStorageChosenAndGrantedUsesTheAppFolder() throws Exception {
        File external = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.addExternalDir(external.getAbsolutePath());
        // Tying the package to the app's uid lets the AppOpsManager mode set next apply to this
        // app.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // MODE_ALLOWED for the manage-external-storage operation is the all-files access grant.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useExternalStorageSaveData", true).commit();

        app.onCreate();
        // With access granted and the preference on, the crash folder must sit directly in a
        // Surveyor folder under the storage root.
        assertEquals(new File(external, "Surveyor"), PathManager.crashFolder().getParentFile());
    }

    @Test(expected = IllegalArgumentException.class)
    public void startRefusesAnUnlistedPackage() {
        // Renaming the package before another onCreate makes start-up meet a package outside its
        // list; it must throw IllegalArgumentException.
        app.getApplicationInfo().packageName = "com.example.other";
        app.onCreate();
    }

    @Test
    public void agreementDialogShowsSummaryAndStoresAgreement() {
        // setup takes the activity through creation to visible; with no agreement stored, the
        // agreement dialog appears.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CharSequence message = shadowOf(dialog).getMessage();
        // The message must hold privacy_tips_key2's text, found but not at its very start (at >
        // 0), plus three colored spans.
        String key2 = app.getString(com.solravo.appbase.R.string.privacy_tips_key2);
        Spanned spanned = (Spanned) message;
        int at = message.toString().indexOf(key2);
        assertTrue(at > 0);
        assertEquals(3, spanned.getSpans(0, message.length(), ForegroundColorSpan.class).length);
        // Spans over [at, at + 1) are those covering the phrase's first character; the first of
        // them must begin exactly there.
        assertEquals(at, spanned.getSpanStart(spanned.getSpans(at, at + 1, ForegroundColorSpan.class)[0]));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("userAgreementAgree", false));
        assertFalse(controller.get().isFinishing());

        // The next start goes straight on.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void givingUpClosesTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(app.userAgreementAgree);
    }

    private ProjectRecord project(String id) throws Exception {
        return onWorker(() -> ProjectDb.getInstance().rawQueryData(DBQueryConstant.findById("Project", id)));
    }

    private static void setCurrentProject(String id) throws Exception {
        // Saves currentProjectId in the key-value table on a worker thread; the test later
        // repoints the same key from p1 to a missing id.
        onWorker(() -> {
            KeyValue current = new KeyValue();
            current.key = "currentProjectId";
            current.value = id;
            KeyValueDb.getInstance().keyValueDao().save(current);
            return null;
        });
    }

    @Test
    public void coordinateSystemIsSavedIntoTheCurrentProjectOnceMonitored() throws Exception {
        onWorker(() -> {
            ProjectRecord record = new ProjectRecord();
            record.id = "p1";
            ProjectDb.getInstance().save(record);
            return null;
        });
        setCurrentProject("p1");
        // A report before monitoring starts must leave the project unchanged; the sleep gives any
        // stray write time to land first.
        RTK.coordinatorSystemNotifier.notifyCoordinateSystem("before");
        Thread.sleep(100);
        assertNull(project("p1").coordinateSystem);

        // Starting twice must still be accepted, and a later report must then reach the current
        // project.
        app.startCoordinatorSystemMonitor();
        app.startCoordinatorSystemMonitor();
        RTK.coordinatorSystemNotifier.notifyCoordinateSystem("CGCS2000");
        await(() -> "CGCS2000".equals(project("p1").coordinateSystem));

        // With the current id naming no project, a report must neither create that project nor
        // change p1.
        setCurrentProject("none");
        RTK.coordinatorSystemNotifier.notifyCoordinateSystem("WGS84");
        Thread.sleep(100);
        assertNull(project("none"));
        assertEquals("CGCS2000", project("p1").coordinateSystem);
    }

    @Test
    public void chartScaleFollowsTheDistanceUnit() {
        // With the default unit the scale passes values through unchanged: 12.5 stays 12.5.
        assertEquals(12.5, AxisScaleController.instance.scale(12.5), 1e-9);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distanceUnit", "FOOT").commit();
        // After switching to FOOT without a restart, 0.3048 m, one foot, scales to 1.0.
        assertEquals(1.0, AxisScaleController.instance.scale(0.3048), 1e-9);
    }

    @Test
    public void lowMemoryFinishesActivitiesOnlyAtModerateLevel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the MODERATE level must finish the open activity; the lower BACKGROUND level leaves
        // it running.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertFalse(activity.isFinishing());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashLeavesAReportAndReachesThePreviousHandler() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        // A second start in the same process must keep the handler that was there before the app.
        com.solravo.crash.CrashHandler.getInstance().init(app);
        com.solravo.crash.CrashHandler.getInstance().init(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Exactly this one crash must reach the earlier handler, even after two inits.
        assertEquals(Collections.singletonList(crash), previous);
        File[] reports = PathManager.crashFolder().listFiles();
        assertEquals(1, reports.length);
        String text = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        assertTrue(text.contains("MODEL="));
    }
}
