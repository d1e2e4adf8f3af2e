/*
 * A StatisticsProvider with no data. Every per-path, group and total lookup returns the same
 * statistic whose values and percentages are all 0, the iterator is empty, and no metrics are
 * listed. Aggregations in ComputerEngineImpl that read from this provider therefore produce
 * all-zero totals.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;

public final class EmptyStatisticsProvider
    implements StatisticsProvider
{
    /**
     * One shared instance serves every lookup. It holds no state, so sharing it between callers
     * and paths changes no result.
     */
    private static final Statistics EMPTY_STAT = new Statistics()
    {

        @Override
        public int getMetricValue(Metric metric)
        {
            return 0;
        }

        @Override
        public int getMetricValue(Metric metric, TranslateLanguage language)
        {
            return 0;
        }

        @Override
        public float getMetricPercentage(Metric metric, TranslateLanguage language)
        {
            return 0.f;
        }
    };

    @Override
    public @NonNull Statistics getStatistic(@NonNull IPath path)
    {
        return EMPTY_STAT;
    }

    @Override
    public @NonNull Statistics getGroupStatistic(@NonNull IPath path)
    {
        return EMPTY_STAT;
    }

    @Override
    public @NonNull Iterator<Pair<IPath, Statistics>> statisticsIterator()
    {
        // Callers iterating over stored statistics see no entries at all.
        return Collections.emptyIterator();
    }

    @Override
    public @NonNull Collection<Metric> getAvailableMetrics()
    {
        // Collections.emptyList is immutable, so callers cannot add metrics to the returned list.
        return Collections.emptyList();
    }

    @Override
    public @NonNull Statistics getTotalValueStatistic()
    {
        return EMPTY_STAT;
    }

}
