/*
 * A StatisticsManager that keeps nothing: every update, remove, recompute and export call returns
 * without effect. When statisticsService.getManager hands out this manager, ComputerEngineImpl
 * still computes statistics, but every result it stores is discarded.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsManager;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;

public final class EmptyStatisticsManager
    implements StatisticsManager
{
    @Override
    public @NonNull IProject getProject()
    {
        return null;
    }

    @Override
    public void updateProjectStatistic(@NonNull Statistics statistics)
    {
    }

    @Override
    public void updateProjectLanguageStatistic(@NonNull TranslateLanguage language, @NonNull Statistics statistics)
    {
    }

    @Override
    public void updateFullStatistic(@NonNull IPath path, @NonNull Statistics statistics)
    {
    }

    @Override
    public void updateLanguageStatistic(@NonNull IPath path, @NonNull TranslateLanguage language, @NonNull Statistics statistics)
    {
    }

    @Override
    public void removeStatistic()
    {
    }

    @Override
    public void removeStatistic(@NonNull TranslateLanguage language)
    {
    }

    @Override
    public void removeStatistic(IPath path)
    {
    }

    @Override
    public void removeStatistic(@NonNull IPath path, @NonNull TranslateLanguage language)
    {
    }

    /**
     * Starts no recomputation, so stored statistics never change through this manager.
     */
    @Override
    public void startRecomputeFullStatistic()
    {
    }

    /**
     * Writes nothing to the given path.
     */
    @Override
    public void exportStatistics(Path path)
    {
    }
}
