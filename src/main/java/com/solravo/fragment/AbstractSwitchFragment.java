/*
 * Passes a fragment's show and hide changes on to listeners registered with it, in the order they
 * were registered.
 */
package com.solravo.fragment;

import androidx.fragment.app.Fragment;

import com.solravo.livedata.SwitchMutableLiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSwitchFragment extends Fragment implements SwitchMutableLiveData.ISwitch {

    private final List<SwitchMutableLiveData.ISwitchListener> switchListeners = new ArrayList<>();

    public void register(SwitchMutableLiveData.ISwitchListener switchListener) {
        // Duplicates are skipped using equals, so a listener registered twice is still notified
        // only once per change.
        if (switchListeners.contains(switchListener)) {
            return;
        }
        this.switchListeners.add(switchListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (SwitchMutableLiveData.ISwitchListener switchListener : this.switchListeners) {
            // The flag is inverted, so listeners get true when shown, false when hidden.
            switchListener.onSwitchChanged(!hidden);
        }
    }
}
