/*
 * Application base that prepares process-wide services at startup and holds user settings that
 * screens read and write. onCreate first initializes the log database and the crash handler. It
 * then picks a data-folder setup by package name, where an unknown package throws, and initializes
 * BCSdk, where a failure throws, before calling the subclass's initTtsManager. After that it
 * routes POI's StAX factories to Aalto and loads saved preference values into the public fields.
 * Old log records are purged on a pool thread last, so LogDatabase must already be initialized by
 * then. Subclasses supply identity, theme, orientation and angle settings through the abstract
 * methods.
 */
package com.solravo;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import cn.leancloud.types.LCGeoPoint;
import cn.liuyanbing.surveyor.BCSdk;

import com.solravo.crash.CrashHandler;
import com.solravo.log.LogDatabase;
import com.solravo.path.PathManager;
import com.solravo.utils.ThreadPoolUtil;
import com.hjq.permissions.XXPermissions;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

@Keep
public abstract class BaseApp extends MultiDexApplication {

  /**
   * API handle from the opensdk library, null until setWxApi stores one.
   */
  protected IWXAPI wxApi;

  /**
   * Mirrors the saved agreement flag; BaseMainActivity reads it to decide whether to show the
   * agreement dialog and sets it when the user agrees.
   */
  public boolean userAgreementAgree = false;
  /**
   * Loaded from the '<package>_preferences' file in onCreate; each numeric field defaults to 0 and
   * each location string to empty when nothing is stored.
   */
  public int ignoredVersionCode = 0;
  public int ignoredDeviceOsVersionCode = 0;
  public int ignoredDeviceGnssVersionCode = 0;
  public long ignoredFirmwareVersionCode = 0;
  public int ignoredNotificationDate = 0;
  public String lastRTKLocation = "";
  public String lastPhoneLocation = "";
  public LCGeoPoint avGeoPoint = null;//网络开放平台定位数据

  @Override
  public void onCreate() {
    super.onCreate();
    LogDatabase.init(getApplicationContext());
    CrashHandler.getInstance().init(getApplicationContext());


    // The package name of the running app decides the storage layout below.
    String packageName = Utils.getApp().getApplicationInfo().packageName;

    if ("cn.liuyanbing.surveyor".equals(packageName) || "com.solravo.pad".equals(packageName)) {
      // For these two packages, setup runs here unless data is kept on external storage and
      // all-files access is granted; in that case RepositoryBaseApp switches to the external
      // folder instead.
      if (!PathManager.useExternalStorageSaveData(this) || !XXPermissions.isGranted(this, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"})) {
        PathManager.setup(getApplicationContext());
      }
    } else if ("com.solravo.controlnetwork".equals(packageName)
        || "com.solravo.controlnetwork.tj".equals(packageName)
        || "com.solravo.controlnetwork.tj.leveling".equals(packageName)
        || "com.solravo.controlnetwork.pla".equals(packageName)) {
      PathManager.setupWithProject(getApplicationContext(), new File(getFilesDir(), "Project").getAbsolutePath(), "NOPROJECT");
    } else if ("zone.a.dimap".equals(packageName)) {
      PathManager.setup(getApplicationContext(), new File(getFilesDir(), "Project").getAbsolutePath());
    } else {
      // Any other package stops startup, since no data folder would be configured.
      throw new IllegalArgumentException("包名错误,导致appfolder()错误");
    }

    // A false result from the SDK init aborts startup with a RuntimeException.
    if (!BCSdk.init(this, "")) {
      throw new RuntimeException("bcSystem.init failure");
    }
    initTtsManager();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
    }

    // Points Apache POI's StAX factory lookups at the Aalto implementations, so office-document
    // XML is read and written through Aalto.
    System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");

    // The file name matches the default SharedPreferences file, so values written through
    // PreferenceManager, such as userAgreementAgree in BaseMainActivity, are read back here on the
    // next start.
    ignoredVersionCode = SPUtils.getInstance(getPackageName() + "_preferences").getInt("ignoredVersionCode", 0);
    ignoredDeviceOsVersionCode = SPUtils.getInstance(getPackageName() + "_preferences").getInt("ignoredDeviceOsVersionCode", 0);
    ignoredDeviceGnssVersionCode = SPUtils.getInstance(getPackageName() + "_preferences").getInt("ignoredDeviceGnssVersionCode", 0);
    ignoredFirmwareVersionCode = SPUtils.getInstance(getPackageName() + "_preferences").getLong("ignoredFirmwareVersionCode", 0L);
    ignoredNotificationDate = SPUtils.getInstance(getPackageName() + "_preferences").getInt("ignoredNotificationDate", 0);
    userAgreementAgree = SPUtils.getInstance(getPackageName() + "_preferences").getBoolean("userAgreementAgree", false);
    lastRTKLocation = SPUtils.getInstance(getPackageName() + "_preferences").getString("lastRTKLocation", "");
    lastPhoneLocation = SPUtils.getInstance(getPackageName() + "_preferences").getString("lastPhoneLocation", "");

    //清空旧的日志
    ThreadPoolUtil.execute(() -> {
      // Runs on a pool thread so the database delete does not hold up startup.
      LogDatabase.getInstance().logRecordDao().deleteOldRecords();
      Log.d("__test__log", "clear old log");
    });
  }

  /**
   * Hook called once in onCreate, right after BCSdk init succeeds.
   */
  protected abstract void initTtsManager();

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Levels other than TRIM_MEMORY_MODERATE get only the superclass handling.
    switch (level) {
      case TRIM_MEMORY_MODERATE://手机运行内存不足，该进程已在后台，关闭所有界面
        ActivityUtils.finishAllActivities();
        break;
    }
  }

  /**
   * 配置 应用标识（包名）
   */
  public abstract String applicationId();

  /**
   * 配置 是否暗色主题
   *
   * @return true,是暗色主题；false,是亮色主题
   */
  public abstract boolean isThemeDark();

  public abstract int angleNotNumber();

  /**
   * RepositoryBaseApp answers this from Device; activities read it to choose landscape fullscreen
   * or portrait.
   */
  public abstract boolean isLandscape();

  public IWXAPI getWxApi() {
    return wxApi;
  }

  public void setWxApi(IWXAPI wxApi) {
    this.wxApi = wxApi;
  }
}
