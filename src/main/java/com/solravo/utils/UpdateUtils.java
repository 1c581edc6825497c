/*
 * Shows app update and notice dialogs and starts APK downloads. showUpdate offers a download and,
 * unless forced, a way to skip the offered version; showNotification records that a notice was
 * acknowledged. Both store their value as an int on BaseApp and in the default shared preferences.
 * installApk looks up a download address in a remote configuration entry, then either downloads it
 * with AppUpdater or opens it with a viewer.
 */
package com.solravo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solravo.BaseApp;
import com.solravo.core.R;
import com.solravo.data.firstpage.configuration.ConfigurationRecord;
import com.solravo.data.sync.utils.LeanCloudConfigLoader;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.UpdateConfig;

/**
 * 功能：版本更新管理
 */

public class UpdateUtils {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile UpdateUtils instance = null;

    private UpdateUtils() {
    }

    public static UpdateUtils getInstance() {
        if (null == instance) {
            synchronized (UpdateUtils.class) {
                if (instance == null) {
                    instance = new UpdateUtils();
                }
            }
        }
        return instance;
    }

    //显示更新对话框
    public void showUpdate(final Context context, String content, final String versionCode, final String url, boolean forceShow) {
        // The dialog cannot be dismissed by touching outside it, so the user has to pick a button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.update_title)
                .content(content)
                .positiveText(R.string.update_yes)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        downLoadApk(context, url);
                    }
                });

        // A forced update shows only the download button. Otherwise the neutral and negative
        // buttons are added, and the negative one has no handler of its own.
        if (!forceShow) {
            // versionCode must be a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise.
            builder.neutralText(R.string.not_remind_again)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ((BaseApp) Utils.getApp()).ignoredVersionCode = Integer.parseInt(versionCode);

                            // Saving under ignoredVersionCode keeps the choice across restarts,
                            // while BaseApp holds the same value for the current run.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.getApp());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ignoredVersionCode", ((BaseApp) Utils.getApp()).ignoredVersionCode);
                            editor.apply();
                        }
                    })
                    .negativeText(R.string.update_no);
        }

        builder.show();
    }

    public void showNotification(final Context context, String title, String content, final String date) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.i_know)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // date must be a numeric string, because it is parsed as an int and stored
                        // under ignoredNotificationDate in the same way as the skipped version.
                        dialog.dismiss();

                        ((BaseApp) Utils.getApp()).ignoredNotificationDate = Integer.parseInt(date);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.getApp());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ignoredNotificationDate", ((BaseApp) Utils.getApp()).ignoredNotificationDate);
                        editor.apply();
                    }
                })
                .show();
    }

    //下载Apk
    public void downLoadApk(Context context, String url) {
        // Shows two toasts, one with fixed text and one from resources, then passes the URL to
        // AppUpdater, which downloads in the background.
        Toast.makeText(context, "请在通知栏查看下载进度", Toast.LENGTH_SHORT).show();
        ToastUtils.showShort(R.string.downloading_background);
        UpdateConfig config = new UpdateConfig();
        config.setUrl(url);
        new AppUpdater(context, config).start();
    }

    //安装APK
    public void installApk(Context context, String apkUrlConfig) {
        // The key names a remote configuration record whose value is the download address; if the
        // record is missing, only a toast is shown.
        LeanCloudConfigLoader.findInBackground(apkUrlConfig, (ConfigurationRecord config) -> {
            if (config == null) {
                ToastUtils.showShort("no configuration");
            } else {
                String apkUrl = config.value;
                // An address ending in .apk is downloaded directly, and any other address is
                // opened with ACTION_VIEW.
                if (apkUrl.endsWith(".apk")) {
                    downLoadApk(context, apkUrl);
                } else {
                    Uri uri = Uri.parse(apkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });
    }
}
