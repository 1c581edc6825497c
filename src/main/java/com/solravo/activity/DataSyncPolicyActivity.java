/*
 * Shows the data sync policy text and lets the user flip a stored sync permission with one button.
 * Orientation and fullscreen follow BaseApp.isLandscape and are set before super.onCreate. A tap
 * reads the LocalConfig entry on a pool thread, toggles and saves it, then sets the button label
 * on the UI thread from the saved value.
 */
package com.solravo.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.Utils;

import com.solravo.BaseApp;
import com.solravo.appbase.R;
import com.solravo.appbase.databinding.ActivityDataSyncPolicyBinding;
import com.solravo.data.base.config.LocalConfig;
import com.solravo.data.base.config.LocalConfigConstants;
import com.solravo.data.database.AppDataBase;
import com.solravo.utils.ThreadPoolUtil;
import com.solravo.utils.XmlReader;

import org.polaric.colorful.ColorfulActivity;

public class DataSyncPolicyActivity extends ColorfulActivity{

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		if (((BaseApp) Utils.getApp()).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//隐藏 状态栏
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		// View binding supplies the text view and the bottom button; the toolbar is still found by
		// id.
		final ActivityDataSyncPolicyBinding binding = ActivityDataSyncPolicyBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());


		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}



		String content = XmlReader.readDataSyncPolicyXml();
		// A null policy text leaves the layout's own text in place.
		if (content != null) {
			binding.activityUserAgreementPrivacyPolicyTextview.setText(content);
		}

		binding.bottomButton.setOnClickListener(v->{
			ThreadPoolUtil.execute(() -> {
				// Database access stays on the pool thread; the entry is looked up under a fixed
				// key string, the same one used when a new entry is created below.
				LocalConfig localConfig = AppDataBase.getInstance().localConfigDao().findData("LocalConfigConstants.class.getName() + _IS_USER_ALLOWED_SYNC");
				// 切换同步开关：已存在且未开启则开启，否则关闭（或新建默认项）
				if (null != localConfig && !LocalConfigConstants.STRING_YES.equals(localConfig.value)) {
					// Example: a saved NO becomes YES here and the label turns to close_data_sync;
					// a saved YES goes to the else branch, becomes NO, and the label turns to
					// open_data_sync.
					localConfig.value = LocalConfigConstants.STRING_YES;
					AppDataBase.getInstance().localConfigDao().save(localConfig);
				} else {
					if (null == localConfig) {
						// A missing entry is created by LocalConfig.noItem and saved; its value
						// then decides the label.
						localConfig = LocalConfig.noItem("LocalConfigConstants.class.getName() + _IS_USER_ALLOWED_SYNC");
					} else {
						localConfig.value = LocalConfigConstants.STRING_NO;
					}
					AppDataBase.getInstance().localConfigDao().save(localConfig);
				}

				// Computed from the value just saved, so the label names the action the next tap
				// takes.
				boolean isAllowSyncing = LocalConfigConstants.STRING_YES.equals(localConfig.value);

				runOnUiThread(() -> {
					if (isAllowSyncing) {
						binding.bottomButton.setText(R.string.close_data_sync);
					} else {
						binding.bottomButton.setText(R.string.open_data_sync);
					}
				});
			});
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the activity, and the superclass result is still returned.
		switch (item.getItemId()) {
			case android.R.id.home://返回按钮
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
