package com.e1c.langtool.stat;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.common.Pair;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Interface for providing statistics for resources.
 */
public interface StatisticsProvider {

    /**
     * Retrieves the statistics for the specified resource context.
     * 
     * @param translationSource The resource context for which the statistics are requested.
     * @return The statistics for the specified resource context.
     */
    default @NonNull Statistics getStatistic(@NonNull TranslationSource translationSource) {
        // Looks up by project-relative path, so a source and its path give the same statistics.
        // Both lookups are @NonNull, so an implementation returns a statistics object for unknown
        // paths rather than null.
        return getStatistic(translationSource.getProjectRelativePath());
    }

    /**
     * Retrieves the statistics for the specified project relative path.
     * 
     * @param relativePath The project relative path for which the statistics are requested.
     * @return The statistics for the specified project relative path.
     */
    @NonNull
    Statistics getStatistic(@NonNull IPath relativePath);

    /**
     * Retrieves the statistics for the specified path.
     * 
     * @param relativePath The group path for which the statistics are requested.
     * @return The statistics for the specified group path.
     */
    @NonNull
    Statistics getGroupStatistic(@NonNull IPath relativePath);

    /**
     * Retrieves the total statistics across all resources and path.
     * 
     * @return The total statistics for the project.
     */
    @NonNull
    Statistics getTotalValueStatistic();

    /**
     * Provides an iterator over all entries in the statistics.
     * 
     * @return An entries iterator with statistics for the project.
     */
    @NonNull
    Iterator<Pair<IPath, Statistics>> statisticsIterator();

    /**
     * Get the metrics available in current project
     * 
     * @return collection of available metrics
     */
    @NonNull
    Collection<Metric> getAvailableMetrics();
}
