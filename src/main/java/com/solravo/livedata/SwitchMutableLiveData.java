/*
 * LiveData gated by an outside switch. While off, setValue keeps only the latest value instead of
 * dispatching, and turning the switch on dispatches that value once. E.g. off, set 1, set 2, on
 * delivers only 2 to observers.
 */
package com.solravo.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * 功能：带开关的 LiveData；关着时值先留着，打开时送出最新的值
 * (Java lets no class implement its own nested interface: the switch gets a listener that calls
 * onSwitchChanged.)
 */
public class SwitchMutableLiveData<T> extends MutableLiveData<T> {

    public interface ISwitchListener {
        void onSwitchChanged(boolean on);
    }

    public interface ISwitch {
        void register(ISwitchListener switchListener);
    }

    /**
     * Starts on, so values pass straight through until the switch first reports off.
     */
    private boolean on = true;
    /**
     * Tracks a pending value separately from heldValue, so a held null is still delivered when the
     * switch turns on.
     */
    private boolean held = false;
    private T heldValue;

    public SwitchMutableLiveData(ISwitch iSwitch) {
        iSwitch.register(this::onSwitchChanged);
    }

    @Override
    public void setValue(T value) {
        if (on) {
            super.setValue(value);
        } else {
            heldValue = value;
            held = true;
        }
    }

    public void onSwitchChanged(boolean on) {
        this.on = on;
        if (on && held) {
            T value = heldValue;
            // Pending state is cleared before dispatch, so a value an observer sets during
            // dispatch is not wiped afterwards.
            held = false;
            heldValue = null;
            super.setValue(value);
        }
    }
}
