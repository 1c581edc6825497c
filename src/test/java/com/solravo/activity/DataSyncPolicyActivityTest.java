/*
 * Checks that DataSyncPolicyActivity shows the policy text from XmlReader, and that each press of
 * its bottom button flips a stored LocalConfig value between STRING_NO and STRING_YES while the
 * label alternates between the open and close strings. The stored value is read through
 * AppDataBase's localConfigDao on a worker thread.
 */
package com.solravo.activity;

import static org.junit.Assert.assertEquals;
import static cn.liuyanbing.surveyor.AppTestSupport.await;
import static cn.liuyanbing.surveyor.AppTestSupport.onWorker;

import android.widget.Button;
import android.widget.TextView;

import com.solravo.appbase.R;
import com.solravo.data.base.config.LocalConfig;
import com.solravo.data.base.config.LocalConfigConstants;
import com.solravo.data.database.AppDataBase;

import cn.liuyanbing.surveyor.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncPolicyActivityTest {
    /**
     * Used verbatim as the row key looked up in stored().
     */
    private static final String KEY = "LocalConfigConstants.class.getName() + _IS_USER_ALLOWED_SYNC";

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    private static String stored() throws Exception {
        return onWorker(() -> {
            // null when no row exists for the key yet.
            LocalConfig config = AppDataBase.getInstance().localConfigDao().findData(KEY);
            return config == null ? null : config.value;
        });
    }

    /** Presses the button and waits for the label the press sets. */
    private static String press(Button button) throws Exception {
        // Clearing the label first means the wait ends only on the label that this press sets,
        // even when it matches the old one.
        button.setText("");
        button.performClick();
        await(() -> button.getText().length() > 0);
        return button.getText().toString();
    }

    @Test
    public void showsPolicyAndEachPressTogglesTheStoredItem() throws Exception {
        DataSyncPolicyActivity activity = Robolectric.buildActivity(DataSyncPolicyActivity.class).setup().get();
        String policy = ((TextView) activity.findViewById(R.id.activity_user_agreement_privacy_policy_textview)).getText().toString();
        assertEquals(com.solravo.utils.XmlReader.readDataSyncPolicyXml(), policy);
        Button button = activity.findViewById(R.id.bottom_button);
        String open = activity.getString(R.string.open_data_sync);
        String close = activity.getString(R.string.close_data_sync);

        // The first press stores STRING_NO and the button then offers to open sync; later presses
        // alternate from there.
        assertEquals(open, press(button));
        assertEquals(LocalConfigConstants.STRING_NO, stored());
        assertEquals(close, press(button));
        assertEquals(LocalConfigConstants.STRING_YES, stored());
        assertEquals(open, press(button));
        assertEquals(LocalConfigConstants.STRING_NO, stored());
    }
}
