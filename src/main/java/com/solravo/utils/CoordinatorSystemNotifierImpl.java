/*
 * Passes reported coordinate system names to every registered listener, but only once startMonitor
 * has run; earlier reports are dropped, not kept.
 */
package com.solravo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：坐标系变化通知，开始监听后才把上报的坐标系转给监听者
 */
public class CoordinatorSystemNotifierImpl {

    public interface OnCoordinateSystemListener {
        void onCoordinateSystem(String coordinateSystem);
    }

    private final List<OnCoordinateSystemListener> listeners = new ArrayList<>();
    private volatile boolean monitoring = false;

    public void register(OnCoordinateSystemListener listener) {
        listeners.add(listener);
    }

    public void startMonitor() {
        monitoring = true;
    }

    public void notifyCoordinateSystem(String coordinateSystem) {
        if (!monitoring) {
            return;
        }
        // Listeners run on the notifying thread in registration order; one registered twice hears
        // each report twice.
        for (OnCoordinateSystemListener listener : listeners) {
            listener.onCoordinateSystem(coordinateSystem);
        }
    }
}
