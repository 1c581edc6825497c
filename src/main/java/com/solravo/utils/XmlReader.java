/*
 * Returns the text of two XML resources shipped with the app; readText walks every parse event to
 * the end and joins each text node it meets.
 */
package com.solravo.utils;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.solravo.appbase.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能：读取随应用发布的 XML 文本
 */
public class XmlReader {

    public static String readAgreementPolicySummaryXml() {
        return readText(R.xml.agreement_policy_summary);
    }

    public static String readDataSyncPolicyXml() {
        return readText(R.xml.data_sync_policy);
    }

    /**
     * @return 文件中的文本，读取失败或没有文本时为 null
     */
    private static String readText(int xmlRes) {
        StringBuilder text = new StringBuilder();
        try (XmlResourceParser parser = Utils.getApp().getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT) {
                    // Each node is trimmed and appended without a separator: nodes "Hello " and "
                    // world" give "Helloworld".
                    text.append(parser.getText().trim());
                }
            }
        } catch (Exception e) {
            Log.e("XmlReader", "read xml", e);
            return null;
        }
        // A document with only whitespace text also yields null, because every node trims to
        // empty.
        return text.length() == 0 ? null : text.toString();
    }
}
