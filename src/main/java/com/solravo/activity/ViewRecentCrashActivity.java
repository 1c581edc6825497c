/*
 * Shows the text of the newest crash report in the crash folder, or a no-report message when there
 * is none. recentCrash picks the newest file by comparing names, which relies on CrashHandler.save
 * naming files crash_ followed by a fixed-width timestamp.
 */
package com.solravo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.Utils;

import com.solravo.BaseApp;
import com.solravo.appbase.R;
import com.solravo.path.PathManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 功能：查看最近一次崩溃报告（CrashHandler 存在崩溃文件夹中的 crash_*.txt）
 */
public class ViewRecentCrashActivity extends SolraVoActivity {

    public static void start(Activity activity) {
        activity.startActivity(startActivityIntent(activity, ViewRecentCrashActivity.class));
    }

    @Override
    protected void onSolraVoCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_recent_crash);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, hence the check before enabling the up button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView text = findViewById(R.id.recent_crash_text);
        File recent = recentCrash();
        if (recent == null) {
            text.setText(R.string.no_crash_report);
            return;
        }
        try {
            // The file is read on the main thread and decoded as UTF-8.
            text.setText(new String(Files.readAllBytes(recent.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A read failure puts the exception text in the view instead of closing the screen.
            text.setText(e.toString());
        }
    }

    /**
     * 文件名中的时间可排序，名字最大的就是最近的
     */
    @Nullable
    private static File recentCrash() {
        // listFiles returns null when the folder cannot be listed; the filter keeps only names
        // starting with crash_.
        File[] reports = PathManager.crashFolder().listFiles((dir, name) -> name.startsWith("crash_"));
        File recent = null;
        if (reports != null) {
            for (File report : reports) {
                // Names follow the fixed-width pattern crash_yyyyMMdd_HHmmss_SSS.txt, so string
                // order matches time order down to the millisecond, and the largest name is the
                // newest.
                if (recent == null || report.getName().compareTo(recent.getName()) > 0) {
                    recent = report;
                }
            }
        }
        return recent;
    }

    @Override
    protected boolean isLandscape() {
        return ((BaseApp) Utils.getApp()).isLandscape();
    }
}
