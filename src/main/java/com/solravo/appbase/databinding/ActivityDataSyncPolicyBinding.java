/*
 * View binding for the data sync policy layout. inflate builds the view tree without a parent,
 * looks up the text view and the bottom button, and keeps them with the root. getRoot returns the
 * root LinearLayout for the caller to attach.
 */
package com.solravo.appbase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solravo.appbase.R;

/**
 * View binding for activity_data_sync_policy.xml, written by hand in the form the Android Gradle
 * plugin generates (this build has no such plugin).
 */
public final class ActivityDataSyncPolicyBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView activityUserAgreementPrivacyPolicyTextview;
    @NonNull
    public final Button bottomButton;

    private ActivityDataSyncPolicyBinding(@NonNull LinearLayout rootView, @NonNull TextView textView, @NonNull Button bottomButton) {
        this.rootView = rootView;
        this.activityUserAgreementPrivacyPolicyTextview = textView;
        this.bottomButton = bottomButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDataSyncPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's XML layout params are not applied
        // until the caller adds it to a parent.
        View root = inflater.inflate(R.layout.activity_data_sync_policy, null, false);
        // The cast throws if the layout root is not a LinearLayout. If an id is absent from the
        // layout, findViewById returns null and the field holds null despite its NonNull mark.
        return new ActivityDataSyncPolicyBinding((LinearLayout) root,
                root.findViewById(R.id.activity_user_agreement_privacy_policy_textview),
                root.findViewById(R.id.bottom_button));
    }
}
