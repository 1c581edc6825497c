package cn.liuyanbing.surveyor;

import com.blankj.utilcode.util.Utils;
import com.solravo.RepositoryBaseApp;

public class SurveyorApp extends RepositoryBaseApp {

  @Override
  public void onCreate() {
    // BaseApp reads Utils.getApp() at once: hand it this Application first.
    Utils.init(this);
    super.onCreate();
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
  protected void initTtsManager() {
  }
}
