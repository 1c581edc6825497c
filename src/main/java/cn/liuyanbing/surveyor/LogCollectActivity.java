/*
 * Log collection screen that takes its orientation and application id from the running BaseApp.
 * Both casts throw ClassCastException if the app held by Utils is not a BaseApp.
 */
package cn.liuyanbing.surveyor;

import com.blankj.utilcode.util.Utils;
import com.solravo.BaseApp;
import com.solravo.activity.AbstractLogCollectActivity;

/**
 * 功能：日志收集界面
 */
public class LogCollectActivity extends AbstractLogCollectActivity {

  @Override
  protected boolean isLandscape() {
    return ((BaseApp) Utils.getApp()).isLandscape();
  }

  @Override
  protected String applicationId() {
    return ((BaseApp) Utils.getApp()).applicationId();
  }
}
