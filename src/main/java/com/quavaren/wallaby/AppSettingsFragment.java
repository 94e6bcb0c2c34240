/*
 * Adds push topic subscriptions to the shared settings screen. initializePush takes the push API
 * from _featureSupport, and once the view exists the subscriptions row appears only when
 * canShowPushSubscriptions holds. showPushSubscriptions opens a multiple choice list preset from
 * the saved topic set. onListItemsChosen saves the ticked topics and refreshes the rows, and
 * connectStatusViewForSettingType writes the chosen count into the row's status.
 */
package com.quavaren.wallaby;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jacobsmedia.view.ListDialogFragment;
import com.quavaren.wallaby.api.ApiType;
import com.quavaren.wallaby.api.JacaPush;
import com.quavaren.wallaby.feature.AppSettingsCommon;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * The settings screen, with the push API's subscriptions: its topics, chosen in a list and kept
 * in the "settings" preferences, and shown as a count in the subscriptions row.
 */
public class AppSettingsFragment extends AppSettingsCommonFragment {

    private static final String SUBSCRIPTIONS = "com.quavaren.wallaby.PUSH_SUBSCRIPTIONS";

    public JacaPush _pushApi;

    @Override
    public void initializePush() {
        // The cast takes the returned API to be a JacaPush. A null result leaves _pushApi null,
        // which keeps the subscriptions row hidden and the status untouched.
        _pushApi = (JacaPush) _featureSupport.getApiOfType(ApiType.JACAPUSH);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (canShowPushSubscriptions()) {
            _adapter.showPushSubscriptions();
        }
    }

    /** While push is on and the push API has topics. */
    @Override
    public boolean canShowPushSubscriptions() {
        // _pushApi is tested first, so a missing API never reaches _topics.
        return _pushApi != null && !_pushApi._topics.isEmpty() && _featureSupport.isPushMessagingEnabled();
    }

    private Set<String> getSubscriptions() {
        // With nothing saved, an empty set comes back and every topic starts unticked.
        return _sharedPreferences.getStringSet(SUBSCRIPTIONS, new HashSet<>());
    }

    @Override
    public void showPushSubscriptions() {
        Set<String> subscriptions = getSubscriptions();
        // This array's order is the order of the dialog rows and of the checked flags.
        // onListItemsChosen maps flag i back to _topics.get(i), so the two orders must agree.
        String[] topics = _pushApi._topics.toArray(new String[0]);
        boolean[] checked = new boolean[topics.length];
        for (int i = 0; i < topics.length; i++) {
            checked[i] = subscriptions.contains(topics[i]);
        }
        ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.setting_push_subscriptions_name, topics, checked);
        dialog._multiChoiceListener = this;
        dialog.show(getChildFragmentManager(), "subscriptions");
    }

    @Override
    public void onListItemsChosen(@NonNull ListDialogFragment dialog, boolean[] checked) {
        HashSet<String> subscriptions = new HashSet<>();
        // The saved set is rebuilt from the flags alone, so a topic saved earlier but no longer
        // offered drops out. With topics {news, sport} and flags {false, true}, the stored set is
        // {sport}.
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                subscriptions.add(_pushApi._topics.get(i));
            }
        }
        _sharedPreferences.edit().putStringSet(SUBSCRIPTIONS, subscriptions).apply();
        // Redrawing the rows lets the status row recount against the new set.
        _adapter.notifyDataSetChanged();
    }

    /** The subscriptions row tells how many topics are chosen. */
    @Override
    public void connectStatusViewForSettingType(TextView statusView, AppSettingsCommon.SettingType type) {
        if (type == AppSettingsCommon.SettingType.PUSH_SUBSCRIPTIONS_WITH_STATUS && _pushApi != null) {
            Context context = statusView.getContext();
            // Only the saved topics that the push API still offers count.
            Set<String> subscriptions = new HashSet<>(getSubscriptions());
            // Filtering a copy leaves the stored set as it is. With {news, old} saved and topics
            // {news, sport}, the row shows 1 of 2.
            subscriptions.retainAll(_pushApi._topics);
            statusView.setText(context.getString(R.string.feature_app_settings_push_subscriptions_status_format,
                    subscriptions.size(), _pushApi._topics.size()));
        }
    }
}
