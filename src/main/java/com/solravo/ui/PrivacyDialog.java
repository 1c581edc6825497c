/*
 * Wraps AlertDialog.Builder into a dialog that cannot be cancelled. Its message is a summary with
 * every occurrence of each key coloured blue, and its two buttons forward clicks to
 * View.OnClickListener. build only creates the dialog; showing it is left to the caller.
 */
package com.solravo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * 功能：用户协议与隐私政策对话框，摘要中的关键字高亮显示
 */
public class PrivacyDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            // setCancelable(false) blocks back-button and outside-touch dismissal, so the user
            // must press a button.
            builder = new AlertDialog.Builder(context).setCancelable(false);
        }

        public Builder title(int title) {
            builder.setTitle(title);
            return this;
        }

        public Builder content(String summary, String... keys) {
            // A null summary becomes empty text, so nothing is highlighted.
            SpannableString content = new SpannableString(summary == null ? "" : summary);
            for (String key : keys) {
                // Each search resumes after the end of the previous match, so overlapping hits are
                // skipped: key "aa" in "aaa" colours only the first two characters.
                for (int start = content.toString().indexOf(key); start >= 0; start = content.toString().indexOf(key, start + key.length())) {
                    content.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            builder.setMessage(content);
            return this;
        }

        public Builder confirm(int text, View.OnClickListener listener) {
            // The DialogInterface callback is adapted by looking up the pressed button's view; the
            // dialog still dismisses itself after the click.
            builder.setPositiveButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
            return this;
        }

        public Builder cancel(int text, View.OnClickListener listener) {
            builder.setNegativeButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
            return this;
        }

        public AlertDialog build() {
            return builder.create();
        }
    }
}
