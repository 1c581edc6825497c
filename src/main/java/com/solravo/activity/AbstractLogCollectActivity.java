/*
 * Screen that gathers diagnostic files into a zip and shares it. Tapping the share button shows
 * the loading view and hands the work to a pool thread. That thread reads the log and cache check
 * boxes, asks collectExtras for extra files and error text, and passes everything to collect.
 * collect assembles the file list, adds a device-info error file, zips it all under the external
 * cache dir and hands the zip back. The result is posted to mainHandler 1.5 s later, which hides
 * the loading view and shares the file; a failed zip shows a toast instead. The menu also opens
 * ViewRecentCrashActivity.
 */
package com.solravo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;

import com.solravo.appbase.R;
import com.solravo.crash.CrashHandler;
import com.solravo.crash.LogCollectUtil;
import com.solravo.file.FileOperator;
import com.solravo.path.PathManager;
import com.solravo.utils.ThreadPoolUtil;
import com.solravo.zip.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.polaric.colorful.ColorfulActivity;

public abstract class AbstractLogCollectActivity extends ColorfulActivity {

  /**
   * Chooses sensor landscape with fullscreen, or portrait, in onCreate.
   */
  protected abstract boolean isLandscape();

  /**
   * Passed to FileOperator.shareFile when the zip is shared.
   */
  protected abstract String applicationId();

  /**
   * Override to use another layout; the share_button, loading, log_check and cache_check views are
   * each optional, and a missing one is skipped or read as unchecked.
   */
  protected int layoutRes(){
    return R.layout.activity_collect_crash_log_layout;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Orientation and fullscreen are applied before super.onCreate, as in SolraVoActivity.
    if (isLandscape()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//隐藏 状态栏
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    super.onCreate(savedInstanceState);
    setContentView(layoutRes());
    Toolbar mToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    View shareBtn = findViewById(R.id.share_button);
    if(shareBtn != null){
      shareBtn.setOnClickListener(v->{
        // The loading view stays visible until mainHandler or the failure path in collect hides
        // it.
        View loading = findViewById(R.id.loading);
        if(loading != null) {
          loading.setVisibility(View.VISIBLE);
        }
        ThreadPoolUtil.execute(()->{
          CheckBox checkBoxLog = findViewById(R.id.log_check);
          // A missing check box counts as unchecked, so that kind of file is left out.
          boolean log = checkBoxLog != null && checkBoxLog.isChecked();
          CheckBox checkBoxCache = findViewById(R.id.cache_check);
          boolean cache = checkBoxCache != null && checkBoxCache.isChecked();

          // Collection continues only when collectExtras calls the delegate; if an override never
          // calls it, the loading view stays visible.
          collectExtras((files, error)-> {
            collect(this, error, files, log, cache, zipPath -> {
              Message msg = Message.obtain();
              msg.what = MSG_COMPLETE;
              msg.obj = zipPath;
              // The zip reaches the main thread 1500 ms later, where the loading view is hidden
              // and the file shared.
              mainHandler.sendMessageDelayed(msg, 1500);
            });
          });
        });
      });
    }
  }

  /**
   * Receives extra files to include and extra error text that opens the collected error file.
   */
  protected interface IExtrasLogDelegate{
    void onGet(@NonNull List<File> files, @NonNull String error);
  }

  /**
   * By default the delegate is called at once on the calling thread with no files and empty error
   * text; a null delegate does nothing.
   */
  protected void collectExtras(@Nullable IExtrasLogDelegate delegate){
    if(delegate == null){
      return;
    }
    delegate.onGet(new ArrayList<>(), "");
  }

  /**
   * Message code used only between the share task and mainHandler.
   */
  private static final int MSG_COMPLETE = 1020;
  private final Handler mainHandler = new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(@NonNull Message msg) {
      // An obj that is not a File shows the error toast instead of sharing.
      if(MSG_COMPLETE == msg.what){
        if(msg.obj instanceof File){
          File zip = (File) msg.obj;
          View loading = findViewById(R.id.loading);
          if(loading != null) {
            loading.setVisibility(View.GONE);
          }
          FileOperator.shareFile(AbstractLogCollectActivity.this, zip, applicationId());
        }
        else{
          showCollectError(AbstractLogCollectActivity.this);
        }
      }
    }
  };

  protected interface ICollectCallback{
    void onSuccess(File zipFile);
  }

  /**
   * Runs on the calling worker thread and touches the UI only through runOnUiThread. Files are
   * gathered in this order: extras, log files from LogCollectUtil, every file under the backup
   * folder, then the saved error file.
   */
  @WorkerThread
  private static void collect(@NonNull Activity activity,
                              @NonNull String extrasError,
                              @Nullable List<File> extrasFiles,
                              boolean collectLog,
                              boolean collectCache,
                              @NonNull ICollectCallback callback){
    StringBuilder logError = new StringBuilder();

    List<File> files = new ArrayList<>();

    if(extrasFiles != null) {
      files.addAll(extrasFiles);
    }

    if (collectLog) {
      LogCollectUtil.collectLogs(files::addAll);
    }

    if (collectCache) {
      FileOperator.foreachFolder(PathManager.backupFolder(), files::add);
    }

    // Error text layout: the extras text, three line breaks, then one 'key:value' line per device
    // field; for extras 'E' and a field os=11 this gives 'E\n\n\nos:11\n'. Field order follows the
    // HashMap.
    logError.append(extrasError);
    logError.append("\n");
    logError.append("\n");
    logError.append("\n");

    Map<String, String> device = new HashMap<>();
    CrashHandler.collectDeviceInfo(activity, device);
    for (Map.Entry<String, String> entry : device.entrySet()) {
      logError.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
    }

    // The text is saved through CrashHandler.save with the '__collect__' argument; a null path or
    // a file that does not exist is simply left out of the zip.
    String errorFile = CrashHandler.save(logError.toString(), "__collect__");
    if (errorFile != null) {
      File error = new File(errorFile);
      if (error.exists()) {
        files.add(error);
      }
    }

    File externalCacheDir = activity.getExternalCacheDir();
    // The zip goes under 'sharedFiles' in the app's external cache dir.
    File zipPath = ZipUtil.collect(files, new File(externalCacheDir, "sharedFiles"));
    // A null zip hides the loading view and shows the error toast on the UI thread; the callback is
    // never called.
    if(zipPath == null){
      activity.runOnUiThread(()->{
        View loading = activity.findViewById(R.id.loading);
        if(loading != null) {
          loading.setVisibility(View.GONE);
        }
        showCollectError(activity);
      });
    }
    else{
      callback.onSuccess(zipPath);
    }
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Home finishes the activity and still returns the superclass result; the recent-log item
    // opens ViewRecentCrashActivity and is consumed.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.view_recent_log) {
      ViewRecentCrashActivity.start(this);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the menu that holds view_recent_log.
    getMenuInflater().inflate(R.menu.menu_activity_base_collect_log, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Used both by mainHandler and by the failure path in collect, so it takes a Context rather than
   * relying on this activity.
   */
  protected static void showCollectError(Context context){
    Toast.makeText(context, "收集信息失败", Toast.LENGTH_SHORT).show();
  }
}
