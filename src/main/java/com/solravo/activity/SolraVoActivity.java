/*
 * Base activity that fixes the start-up order for its subclasses. The IntentUtil intent check runs
 * first, then orientation and fullscreen are set from isLandscape, then super.onCreate runs, and
 * onSolraVoCreate comes last. startActivityIntent builds start intents with
 * IntentUtil.forceStaticMethodIntent.
 */
package com.solravo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solravo.utils.IntentUtil;

import org.polaric.colorful.ColorfulActivity;

/**
 * onCreate is final; subclasses put their setup in onSolraVoCreate.
 */
public abstract class SolraVoActivity extends ColorfulActivity {

    /**
     * Subclass setup; runs last in onCreate, after super.onCreate.
     */
    protected abstract void onSolraVoCreate(@Nullable Bundle savedInstanceState);
    /**
     * True gives sensor landscape with the status bar hidden; false gives portrait with it shown.
     */
    protected abstract boolean isLandscape();

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        //校验activity的intent参数
        IntentUtil.checkStaticMethodStartActivity(this);

        //设置屏幕方向
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//隐藏 状态栏
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        onSolraVoCreate(savedInstanceState);
    }

    /**
     * 添加 返回键 监听器
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Home goes through onBackPressed and is consumed, while the other activities here call
        // finish directly.
        switch (item.getItemId()) {
            case android.R.id.home://返回按钮
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 功能:校验intent参数并启动activity
     */
    protected static Intent startActivityIntent(Context context, Class<?> cls) {
        // Callers start the target activity with the returned intent.
        return IntentUtil.forceStaticMethodIntent(context, cls);
    }
}
