/*
 * Exercises the update helper's dialogs and its download start on Robolectric's main looper, with
 * the loopback cloud server set up once for the class. Dialog tests take the latest shown
 * AlertDialog and press a button through click. They then check the app's ignored-version or
 * ignored-date fields, the default preferences, and any service or activity that was started.
 * installApk answers asynchronously from Configuration records saved to that server, so its
 * results are awaited.
 */
package com.solravo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.king.app.updater.UpdateConfig;
import com.king.app.updater.service.DownloadService;

import cn.leancloud.LCObject;
import cn.liuyanbing.surveyor.AppTestSupport;
import cn.liuyanbing.surveyor.MainActivity;
import cn.liuyanbing.surveyor.SurveyorApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    private final SurveyorApp app = (SurveyorApp) RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.cloudServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    /**
     * performClick only queues the dialog's work on the main looper; idling runs that work, after
     * which the dialog must be closed. The dialog is returned so a test can still read its title
     * and buttons.
     */
    private AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * An AlertDialog hides a button that was given no text, so null here means the dialog has no
     * such button.
     */
    private String text(AlertDialog dialog, int button) {
        View view = dialog.getButton(button);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void updateDialogCanBeSilencedForThisVersion() {
        // With false the dialog offers all three buttons; the forced test passes true and gets
        // only the positive one.
        UpdateUtils.getInstance().showUpdate(activity, "修复问题", "12", "http://127.0.0.1/app.apk", false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        assertEquals("立即更新", text(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("以后再说", text(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("不再提醒", text(dialog, DialogInterface.BUTTON_NEUTRAL));

        // Ignoring stores the version string as the number 12, both in the app field and in
        // preferences, and starts no download.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(12, app.ignoredVersionCode);
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(app).getInt("ignoredVersionCode", 0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void forcedUpdateOnlyDownloads() {
        UpdateUtils.getInstance().showUpdate(activity, "必须更新", "13", "http://127.0.0.1/app.apk", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNull(text(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertNull(text(dialog, DialogInterface.BUTTON_NEUTRAL));

        // A forced update cannot be ignored, so pressing update leaves ignoredVersionCode at 0 and
        // starts the download service.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.ignoredVersionCode);
        // Two toasts appear: showedToast finds the earlier one, while the latest toast carries the
        // second message.
        assertTrue(ShadowToast.showedToast("请在通知栏查看下载进度"));
        TextView latest = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("正在后台下载", latest.getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Resolving the intent proves that DownloadService is declared to the package manager, not
        // just named.
        assertNotNull(app.getPackageManager().resolveService(service, 0));
        // The download settings travel as a Parcelable UpdateConfig under the app_update_config
        // extra.
        UpdateConfig config = service.getParcelableExtra("app_update_config");
        assertEquals("http://127.0.0.1/app.apk", config.getUrl());
    }

    @Test
    public void notificationIsAcknowledgedByDate() {
        UpdateUtils.getInstance().showNotification(activity, "通知", "服务器维护", "20261217");
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("通知", shadowOf(dialog).getTitle().toString());
        assertEquals("我知道了", text(dialog, DialogInterface.BUTTON_POSITIVE));
        // The date string is kept as the same number, both in the app field and in preferences.
        assertEquals(20261217, app.ignoredNotificationDate);
        assertEquals(20261217, PreferenceManager.getDefaultSharedPreferences(app).getInt("ignoredNotificationDate", 0));
    }

    /**
     * Saves a Configuration record with this key and value to the cloud server through the
     * LeanCloud SDK; installApk later looks the value up by its key.
     */
    private static void configure(String key, String value) throws Exception {
        LCObject configuration = new LCObject("Configuration");
        configuration.put("key", key);
        configuration.put("value", value);
        configuration.save();
    }

    @Test
    public void installFollowsTheConfiguredAddress() throws Exception {
        configure("apkUrl", "http://127.0.0.1/surveyor.apk");
        configure("pageUrl", "http://127.0.0.1/download");

        // An apk address starts DownloadService with that address, a page address is opened with
        // ACTION_VIEW, and an unknown key only shows the no configuration toast.
        UpdateUtils.getInstance().installApk(activity, "apkUrl");
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        UpdateConfig config = shadowOf(app).getNextStartedService().getParcelableExtra("app_update_config");
        assertEquals("http://127.0.0.1/surveyor.apk", config.getUrl());

        UpdateUtils.getInstance().installApk(activity, "pageUrl");
        AppTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/download", view.getDataString());

        UpdateUtils.getInstance().installApk(activity, "missing");
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null && "no configuration".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString()));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
