/*
 * Application entry point. It binds Utils to this Application and lets the RepositoryBaseApp chain
 * start up. Then it points LeanCloud's persisted files into the app's files folder and its caches
 * into the cache folder, and initializes LeanCloud with settings read through AppConfig. The
 * remaining overrides fix the package name as application id, a light theme, an angleNotNumber of
 * 0, the external folder name "Surveyor" and an empty TTS setup.
 */
package cn.liuyanbing.surveyor;

import com.blankj.utilcode.util.Utils;
import com.solravo.RepositoryBaseApp;

import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;

import java.io.File;

public class SurveyorApp extends RepositoryBaseApp {

  @Override
  public void onCreate() {
    // BaseApp reads Utils.getApp() at once: hand it this Application first.
    Utils.init(this);
    super.onCreate();
    initLeanCloud();
  }

  /**
   * LeanCloud：缓存与登录用户文件放在应用目录（否则写进工作目录），id、key 与服务器地址取自设置
   */
  private void initLeanCloud() {
    // Both bases end in "/" because each subfolder path below is formed by plain string
    // concatenation, e.g. files + "data/".
    String cache = new File(getCacheDir(), "leancloud").getAbsolutePath() + "/";
    String files = new File(getFilesDir(), "leancloud").getAbsolutePath() + "/";
    AppConfiguration.configCacheSettings(files + "persistFiles/", files + "data/", cache + "file/",
        cache + "PaasKeyValueCache", cache + "command/", cache + "stats/", new InMemorySetting());
    LeanCloud.initialize(AppConfig.instance.leanCloudAppId(), AppConfig.instance.leanCloudAppKey(),
        AppConfig.instance.leanCloudServerUrl());
  }

  @Override
  public String applicationId() {
    return getPackageName();
  }

  @Override
  public boolean isThemeDark() {
    return false;
  }

  @Override
  public int angleNotNumber() {
    return 0;
  }

  @Override
  protected String externalStorageFolderName() {
    return "Surveyor";
  }

  @Override
  protected void initTtsManager() {
  }
}
