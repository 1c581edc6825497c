/*
 * Main screen that runs the agreement-permission check right after the base class has finished its
 * own onCreate.
 */
package cn.liuyanbing.surveyor;

import android.os.Bundle;

import com.solravo.activity.BaseMainActivity;

public class MainActivity extends BaseMainActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkAgreementPermission();
  }
}
