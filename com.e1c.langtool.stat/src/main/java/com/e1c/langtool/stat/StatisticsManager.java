package com.e1c.langtool.stat;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.platform.TranslateLanguage;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Interface for managing statistics in a project.
 */
public interface StatisticsManager {

    /**
     * Retrieves the project managed by this {@link StatisticsManager}.
     * 
     * @return The project being tracked for statistics.
     */
    @NonNull
    IProject getProject();

    /**
     * Updates the total statistics for the project.
     * 
     * @param statistics The total statistics to be updated.
     */
    void updateProjectStatistic(@NonNull Statistics statistics);

    /**
     * Updates the total statistics for the project for specific language.
     * 
     * @param language   The language of statistics.
     * @param statistics The statistics to be updated.
     */
    void updateProjectLanguageStatistic(@NonNull TranslateLanguage language, @NonNull Statistics statistics);

    /**
     * Updates statistics for the specified resource, using its project relative path.
     * 
     * @param source     The resource for which the project relative path will be applied.
     * @param statistics The statistics to be updated.
     */
    default void updateFullStatistic(@NonNull TranslationSource source, @NonNull Statistics statistics) {
        // The source is reduced to its project-relative path. Updating through the source or
        // through that path therefore targets the same entry.
        updateFullStatistic(source.getProjectRelativePath(), statistics);
    }

    /**
     * Updates statistics for the specified resource.
     * 
     * @param path       The resource path relative to the project.
     * @param statistics The statistics to be updated.
     */
    void updateFullStatistic(@NonNull IPath path, @NonNull Statistics statistics);

    /**
     * Updates statistics for the specified resource and the specific language, using its project relative path.
     * 
     * @param source     The source for which the project relative path will be applied.
     * @param language   The language of statistics.
     * @param statistics The statistics to be updated.
     */
    default void updateLanguageStatistic(@NonNull TranslationSource source, @NonNull TranslateLanguage language, @NonNull Statistics statistics) {
        // Same path resolution as the full update, so language updates through the source and
        // through the path reach the same entry.
        updateLanguageStatistic(source.getProjectRelativePath(), language, statistics);
    }

    /**
     * Updates statistics for the specified resource for specific language.
     * 
     * @param path       The resource path relative to the project.
     * @param language   The language of statistics.
     * @param statistics The statistics to be updated.
     */
    void updateLanguageStatistic(@NonNull IPath path, @NonNull TranslateLanguage language, @NonNull Statistics statistics);

    /**
     * Removes statistics for the managed project.
     */
    void removeStatistic();

    /**
     * Removes statistics for the specific language.
     * 
     * @param language The language of statistics.
     */
    void removeStatistic(@NonNull TranslateLanguage language);

    /**
     * Removes statistics for the specified resource, using its project relative path.
     * 
     * @param context The resource for which the project relative path will be applied.
     */
    default void removeStatistic(@NonNull TranslationSource context) {
        // Removes the resource's statistics for all languages by delegating to the path overload.
        removeStatistic(context.getProjectRelativePath());
    }

    /**
     * Removes statistics for the specified resource.
     * 
     * @param resource The resource path relative to the project.
     */
    void removeStatistic(IPath resource);

    /**
     * Removes statistics for the specified resource for specific language.
     * 
     * @param context  The context for which the project relative path will be applied.
     * @param language The language of statistics.
     */
    default void removeStatistic(@NonNull TranslationSource context, @NonNull TranslateLanguage language) {
        // Removes only the given language for the resource, by its project-relative path.
        // Statistics for other languages are kept.
        removeStatistic(context.getProjectRelativePath(), language);
    }

    /**
     * Removes statistics for the specified resource for specific language.
     * 
     * @param context  The resource path relative to the project.
     * @param language The language of statistics.
     */
    void removeStatistic(@NonNull IPath context, @NonNull TranslateLanguage language);

    /**
     * Starts recomputing the entire statistics for this project.
     */
    void startRecomputeFullStatistic();

    /**
     * Exports statistics to the specified path.
     * 
     * @param path The path where the statistics will be exported.
     * @throws IOException If an I/O error occurs during export.
     */
    void exportStatistics(Path path) throws IOException;
}
