/*
 * Entry point to the statistics service: it hands out a provider and a manager for each project,
 * lists the group providers and metrics, and adds or removes listeners for statistics change
 * events. FAMILY_JOB_NAME holds the job family name Statistics.
 */
package com.e1c.langtool.stat;

import com._1c.g5.wiring.IManagedService;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.annotation.NonNull;

public interface StatisticsService extends IManagedService {
    
    String FAMILY_JOB_NAME = "Statistics";
    
    @NonNull
    StatisticsProvider getProvider(@NonNull IProject project);

    @NonNull
    Collection<GroupProvider> getGroupProviders();

    @NonNull StatisticsManager getManager(@NonNull IProject project);

    @NonNull
    Collection<Metric> getMetrics();

    void addStatisticChangeListener(@NonNull StatisticsChangeListener listener);

    void removeStatisticChangeListener(@NonNull StatisticsChangeListener listener);
}
