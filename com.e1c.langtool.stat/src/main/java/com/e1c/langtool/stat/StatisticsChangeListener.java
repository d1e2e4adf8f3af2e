package com.e1c.langtool.stat;

import java.util.EventListener;

/**
 * Listener for statistics changes notifications.
 */
@FunctionalInterface
public interface StatisticsChangeListener extends EventListener {

    /**
     * Invoked when the statistics have changed.
     *
     * @param event An Object describing the Statistics change.
     */
    void statisticsChanged(StatisticsChangeEvent event);

}
