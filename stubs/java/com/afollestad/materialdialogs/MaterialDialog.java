/*
 * Builds on the platform AlertDialog, unlike the library, whose MaterialDialog is a Dialog with
 * its own layout, so AlertDialog and Robolectric shadow calls work on the result.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Stand-in for material-dialogs 0.9.x (not served in an AndroidX form), on android.app.AlertDialog:
 * only the builder calls the code makes. As in the library, a button closes the dialog after its callback.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Context context) {
        super(context);
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private boolean canceledOnTouchOutside = true;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNeutral;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getString(titleRes));
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            positiveText = context.getString(positiveRes);
            return this;
        }

        public Builder neutralText(int neutralRes) {
            neutralText = context.getString(neutralRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            negativeText = context.getString(negativeRes);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public MaterialDialog build() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            button(dialog, BUTTON_POSITIVE, positiveText, onPositive, DialogAction.POSITIVE);
            button(dialog, BUTTON_NEUTRAL, neutralText, onNeutral, DialogAction.NEUTRAL);
            // The negative button never gets a callback here, unlike the library's Builder, which
            // offers onNegative.
            button(dialog, BUTTON_NEGATIVE, negativeText, null, DialogAction.NEGATIVE);
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private static void button(MaterialDialog dialog, int which, CharSequence text,
                                   SingleButtonCallback callback, DialogAction action) {
            if (text == null) {
                return;
            }
            dialog.setButton(which, text, (DialogInterface d, int w) -> {
                if (callback != null) {
                    callback.onClick(dialog, action);
                }
            });
        }
    }
}
