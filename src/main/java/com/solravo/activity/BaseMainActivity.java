/*
 * Base for the launch activity, holding app initialization until the user accepts the user
 * agreement and privacy policy. A subclass calls checkAgreementPermission, which reads
 * BaseApp.userAgreementAgree (loaded at startup) and either shows PrivacyDialog or calls
 * initialize directly. Agreeing sets the flag, saves it to the default preferences file that
 * BaseApp reads on the next launch, then calls initialize; declining finishes the activity.
 */
package com.solravo.activity;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;

import com.solravo.BaseApp;
import com.solravo.appbase.R;
import com.solravo.ui.PrivacyDialog;
import com.solravo.utils.XmlReader;

import org.polaric.colorful.ColorfulActivity;

/**
 * 入口activity，需要显示用户协议以及隐私政策，同意后再初始化
 */
public abstract class BaseMainActivity extends AppCompatActivity {

    /**
     * Final so every view passed in gets the background switch; the layout-id overload of
     * setContentView does not go through here.
     */
    @Override
    public final void setContentView(View view) {
        ColorfulActivity.autoSwitchRootViewBgColor(view);
        super.setContentView(view);
    }


    /**
     * 检查 用户协议和隐私政策是否同意
     */
    public void checkAgreementPermission() {
        if (!((BaseApp) Utils.getApp()).userAgreementAgree) {//未同意 用户协议和隐私政策
            //用户协议
            showAgreementPrivacy();
        } else { //如果已经同意了隐私政策协议，则初始化app相关信息
            initialize();
        }
    }

    /**
     * Empty by default; subclasses put setup that must wait for consent here. It runs when
     * checkAgreementPermission finds consent already given, or after the user taps agree.
     */
    protected void initialize() {

    }

    /**
     * 用户协议和隐私政策
     */
    private void showAgreementPrivacy() {

        // The summary text and the three key strings go to the dialog's content together.
        String summary = XmlReader.readAgreementPolicySummaryXml();

        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        String key3 = getResources().getString(R.string.privacy_tips_key3);

        PrivacyDialog.Builder builder = new PrivacyDialog.Builder(BaseMainActivity.this);
        builder.title(R.string.user_agreement_and_privacy_policy)
            .content(summary, key1, key2, key3)
            .confirm(R.string.agree, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //用户点击同意 ,用这种方式表示用户同意
                    ((BaseApp) Utils.getApp()).userAgreementAgree = true;

                    // The default SharedPreferences file is '<package>_preferences', the same file
                    // BaseApp reads with SPUtils, so the dialog is skipped on later launches;
                    // apply writes in the background.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseMainActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("userAgreementAgree", ((BaseApp) Utils.getApp()).userAgreementAgree);
                    editor.apply();

                    initialize();
                }
            })
            .cancel(R.string.give_up_and_exit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining closes only this activity and leaves userAgreementAgree false, so
                    // the dialog shows again next time.
                    finish();
                }
            }).build().show();
    }

}
