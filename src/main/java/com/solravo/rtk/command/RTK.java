/*
 * Static holder for the coordinate-system notifier; coordinatorSystemNotifier stays null until
 * init runs.
 */
package com.solravo.rtk.command;

import com.solravo.utils.CoordinatorSystemNotifierImpl;

/**
 * 功能：RTK 命令，接收机上报的坐标系经由通知器转出
 */
public class RTK {
    public static CoordinatorSystemNotifierImpl coordinatorSystemNotifier;

    public static void init(CoordinatorSystemNotifierImpl notifier) {
        coordinatorSystemNotifier = notifier;
    }
}
