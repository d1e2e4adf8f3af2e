/*
 * Computes translation statistics for a project at several scopes: single files, the groups that
 * contain them, individual groups and the whole project. compute runs a multi-threaded collection
 * over every file, turns each file's context keys into per-metric base values and per-language
 * translated values through the registered StatisticsComputer instances, stores that file result,
 * and folds it into shared group and project totals with each metric's GroupingRule.
 * computeResource collects a single file. computeTotalValue, computeParents and computeGroup
 * collect nothing; they re-aggregate statistics the provider already holds, so they only reflect
 * file results stored earlier. Every public method returns CANCEL_STATUS if the monitor is already
 * cancelled, and OK_STATUS without doing any work when the project is inaccessible or not
 * translating.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.collector.ProjectMultiThreadCollectingOperation;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.ComputerEngine;
import com.e1c.langtool.stat.GroupProvider;
import com.e1c.langtool.stat.GroupingRule;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsComputer;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ComputerEngineImpl
    implements ComputerEngine
{
    private final StatisticsService statisticsService;
    private final ITranslatingProjectManager translatingProjectManager;
    private final IFeatureValueCollectingService collectingService;
    /**
     * The computer registry supplies the per-metric calculators used for file values. The group
     * provider registry maps a path to its parent groups and a group to its member resources.
     * computeBaseMetrics and computeMetrics key results by each computer's metric ID, so two
     * computers for the same metric ID overwrite each other's result.
     */
    private final StatisticsComputerRegistry computerRegistry;
    private final GroupProviderRegistry groupProviderRegistry;

    @Inject
    public ComputerEngineImpl(StatisticsService statisticsService, ITranslatingProjectManager translatingProjectManager,
        IFeatureValueCollectingService collectingService, GroupProviderRegistry groupProviderRegistry,
        StatisticsComputerRegistry computerRegistry)
    {
        this.statisticsService = statisticsService;
        this.translatingProjectManager = translatingProjectManager;
        this.collectingService = collectingService;
        this.computerRegistry = computerRegistry;
        this.groupProviderRegistry = groupProviderRegistry;
    }

    /**
     * Rebuilds only the project-level statistic from the per-resource statistics already stored by
     * the provider. For each resource returned by StatUtils.getResources and each metric, the
     * stored base value and the stored per-language values are folded into running totals.
     */
    @Override
    public IStatus computeTotalValue(IProject project, IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }
        if (!project.isAccessible())
        {
            return Status.OK_STATUS;
        }
        ITranslatingProject translating = translatingProjectManager.getProject(project);
        if (!translating.isTranslating())
        {
            return Status.OK_STATUS;
        }
        StatisticsManager statisticsManager = statisticsService.getManager(project);
        StatisticsProvider statisticsProvider = statisticsService.getProvider(project);
        List<TranslateLanguage> languages = translating.getInterfaceLanguages();
        Collection<Metric> metrics = statisticsService.getMetrics();

        // The outer key is the metric ID. The inner map of totalValues is keyed by language code.
        Map<String, Integer> totalBaseValues = new ConcurrentHashMap<>();
        Map<String, Map<String, Integer>> totalValues = new ConcurrentHashMap<>();

        Collection<IPath> resources = StatUtils.getResources(project.getProjectRelativePath(), project);
        for (IPath resource : resources)
        {
            Statistics stat = statisticsProvider.getStatistic(resource);
            for (Metric metric : metrics)
            {
                // Seeding 0 first guarantees that computeIfPresent finds an entry, so the first
                // resource is combined with 0. For example, with a rule that adds and stored
                // values 5 and 3, the total goes 0, then 5, then 8.
                totalBaseValues.computeIfAbsent(metric.getID(), k -> 0);
                totalBaseValues.computeIfPresent(metric.getID(),
                    (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric), value));

                Map<String, Integer> langTotal = totalValues.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                for (TranslateLanguage language : languages)
                {
                    // Languages a metric does not apply to get no entry, so computePercentage
                    // produces no percentage for them either.
                    if (!metric.isApplicable(language))
                    {
                        continue;
                    }
                    langTotal.computeIfAbsent(language.getLanguageCode(), k -> 0);
                    langTotal.computeIfPresent(language.getLanguageCode(),
                        (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric, language), value));
                }
            }
        }
        // compute for project because resources list empty
        if (resources.isEmpty())
        {
            // With no resources the loop above adds nothing, so zeros are seeded for every metric
            // and applicable language. An empty project therefore still stores a statistic with 0
            // values and 0 percent rather than empty maps.
            for (Metric metric : metrics)
            {
                totalBaseValues.computeIfAbsent(metric.getID(), k -> 0);
                Map<String, Integer> langTotal = totalValues.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                for (TranslateLanguage language : languages)
                {
                    if (!metric.isApplicable(language))
                    {
                        continue;
                    }
                    langTotal.computeIfAbsent(language.getLanguageCode(), k -> 0);
                }
            }
        }
        // Percentages come from the aggregated totals, not from averaging the per-resource
        // percentages.
        Map<String, Map<String, Float>> totalPercentage = computePercentage(totalBaseValues, totalValues, languages);
        Statistics stat = new PersistentStatistics(totalBaseValues, totalValues, totalPercentage);
        // Only the project entry is replaced; per-resource and group entries stay as they are.
        statisticsManager.updateProjectStatistic(stat);
        return Status.OK_STATUS;
    }

    /**
     * Full recomputation. It removes all stored statistics, collects every file of the project
     * through the collecting operation, stores each file's statistic, and then stores one
     * statistic per group and one for the whole project.
     */
    @Override
    public IStatus compute(IProject project, IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }
        if (!project.isAccessible())
        {
            return Status.OK_STATUS;
        }
        StatisticsManager statisticsManager = statisticsService.getManager(project);
        ITranslatingProject translating = translatingProjectManager.getProject(project);
        if (!translating.isTranslating())
        {
            return Status.OK_STATUS;
        }
        // Interface texts are always collected, from child objects and sub-resources, with caching
        // enabled. Model texts are added only when the project has model languages.
        var paramBuilder = CollectingParameters.builder()
            .enableCache()
            .collectChildObjects()
            .collectSubResources()
            .collectInterface();
        if (!translating.getModelLanguages().isEmpty())
        {
            paramBuilder.collectModel();
        }
        ProjectMultiThreadCollectingOperation operation = ProjectMultiThreadCollectingOperation.Builder.newBuilder()
            .collectingService(collectingService)
            .threadNamePrefix("Project-statisticss-")
            .operationTaskName(Messages.ComputerEngineImpl_Statistic_computer_job)
            .parameters(paramBuilder.build())
            .project(project)
            .build();

        // Only interface languages are measured, even when model values are also collected.
        List<TranslateLanguage> languages = translating.getInterfaceLanguages();

        // These maps are shared by every invocation of the action below, which the multi-threaded
        // operation may run concurrently. Each computeIfAbsent or compute call on a
        // ConcurrentHashMap is atomic per key, so concurrent files updating the same group or
        // metric do not lose updates.
        Map<String, Integer> totalBaseValues = new ConcurrentHashMap<>();
        Map<String, Map<String, Integer>> totalValues = new ConcurrentHashMap<>();
        Map<IPath, Map<String, Integer>> groupBaseValues = new ConcurrentHashMap<>();
        Map<IPath, Map<String, Map<String, Integer>>> groupValues = new ConcurrentHashMap<>();
        // Runs once per collected file. It skips files with no values, or when cancellation has
        // been requested. Otherwise it builds the file's statistic from its distinct context keys,
        // stores it, and adds it to every parent group and to the project totals.
        BiConsumer<IFile, Collection<FeatureValue>> action = (IFile file, Collection<FeatureValue> fValues) ->
        {
            if (fValues.isEmpty())
            {
                return;
            }
            // Cancellation only stops further files from being added here. Totals gathered so far
            // are still stored after process returns, and the method then returns OK_STATUS.
            if (monitor.isCanceled())
            {
                return;
            }
            IPath path = file.getProjectRelativePath();
            // Several feature values can share one context key. Collecting them into a set counts
            // each key once for the computers.
            Collection<ContextTranslationKey> keys = fValues.stream()
                .map(FeatureValue::getContextKey)
                .collect(Collectors.toSet());
            if (keys.isEmpty())
            {
                return;
            }
            Map<String, Integer> baseValues = computeBaseMetrics(project, keys);
            Map<String, Map<String, Integer>> values = computeMetrics(project, keys, languages);
            Map<String, Map<String, Float>> percentage = computePercentage(baseValues, values, languages);
            Statistics stat = new PersistentStatistics(baseValues, values, percentage);
            // store value of resource
            statisticsManager.updateFullStatistic(path, stat);
            // add to group statistic
            appendGroupBase(groupBaseValues, path, stat, project);
            // The group helpers read the values back from stat, while the total helpers take the
            // raw maps; both hold the same numbers.
            appendGroupValue(groupValues, path, stat, languages, project);
            appendTotalBase(totalBaseValues, baseValues);
            appendTotalValue(totalValues, values, languages);
        };
        // Clearing first means a file that yields no values this time keeps no stale entry. New
        // per-file entries are then written one by one while processing runs.
        statisticsManager.removeStatistic();
        // Totals and group maps are read only after process returns, so they include every file
        // the action handled up to that point.
        operation.process(action, monitor);
        // store total
        Map<String, Map<String, Float>> totalPercentage = computePercentage(totalBaseValues, totalValues, languages);
        Statistics stat = new PersistentStatistics(totalBaseValues, totalValues, totalPercentage);
        statisticsManager.updateProjectStatistic(stat);
        // store group statistic
        for (Map.Entry<IPath, Map<String, Integer>> entry : groupBaseValues.entrySet())
        {
            Map<String, Integer> bValue = entry.getValue();
            // add group value statistic
            Map<String, Map<String, Integer>> values = groupValues.get(entry.getKey());
            Map<String, Map<String, Float>> groupPercentage = computePercentage(bValue, values, languages);
            Statistics statGroup = new PersistentStatistics(bValue, values, groupPercentage);
            statisticsManager.updateFullStatistic(entry.getKey(), statGroup);
        }
        return Status.OK_STATUS;
    }

    /**
     * Recomputes and stores the statistic of one file only. Parent groups and the project total
     * are not touched here. They change only when computeParents, computeGroup, computeTotalValue
     * or compute runs, and those read this stored value back.
     */
    @Override
    public IStatus computeResource(IProject project, IPath path, IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }
        if (!project.isAccessible())
        {
            return Status.OK_STATUS;
        }
        ITranslatingProject translating = translatingProjectManager.getProject(project);
        if (!translating.isTranslating())
        {
            return Status.OK_STATUS;
        }
        Collection<TranslateLanguage> languages = translating.getInterfaceLanguages();
        var paramBuilder = CollectingParameters.builder()
            .enableCache()
            .collectChildObjects()
            .collectSubResources()
            .collectInterface();
        if (!translating.getModelLanguages().isEmpty())
        {
            paramBuilder.collectModel();
        }
        // A concurrent set lets the consumer be called from any thread the collecting service
        // uses, and it keeps each key once.
        Collection<ContextTranslationKey> keys = ConcurrentHashMap.newKeySet();
        Consumer<FeatureValue> action = (FeatureValue feature) -> keys.add(feature.getContextKey());
        collectingService.collectFile(project.getFile(path), paramBuilder.build(), action, monitor);
        // Unlike compute, which skips files without values, a file that yields no keys still gets
        // a statistic. It holds whatever the computers return for an empty key set.
        Map<String, Integer> baseValues = computeBaseMetrics(project, keys);
        Map<String, Map<String, Integer>> values = computeMetrics(project, keys, languages);
        Map<String, Map<String, Float>> percentage = computePercentage(baseValues, values, languages);
        Statistics stat = new PersistentStatistics(baseValues, values, percentage);
        StatisticsManager statisticsManager = statisticsService.getManager(project);
        statisticsManager.updateFullStatistic(path, stat);
        return Status.OK_STATUS;
    }

    /**
     * Refreshes every group that contains path, for every group provider. Each group is
     * re-aggregated from the stored statistics of all its member resources, so a file statistic
     * updated by computeResource is picked up. If two providers report the same group path, both
     * member lists are folded into one entry.
     */
    @Override
    public IStatus computeParents(IProject project, IPath path, IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }
        if (!project.isAccessible())
        {
            return Status.OK_STATUS;
        }
        ITranslatingProject translating = translatingProjectManager.getProject(project);
        if (!translating.isTranslating())
        {
            return Status.OK_STATUS;
        }
        StatisticsManager statisticsManager = statisticsService.getManager(project);
        StatisticsProvider provider = statisticsService.getProvider(project);
        List<TranslateLanguage> languages = translating.getInterfaceLanguages();
        Collection<Metric> metrics = statisticsService.getMetrics();

        Map<IPath, Map<String, Integer>> groupBaseValues = new ConcurrentHashMap<>();
        Map<IPath, Map<String, Map<String, Integer>>> groupValues = new ConcurrentHashMap<>();

        for (GroupProvider groupProvider : groupProviderRegistry.get())
        {
            Collection<IPath> groups = groupProvider.getParents(path, project);
            for (IPath group : groups)
            {
                Collection<IPath> resources = groupProvider.getResources(group, project);
                for (IPath resource : resources)
                {
                    Statistics stat = provider.getStatistic(resource);
                    // Group maps are created only once a member resource exists. A group with no
                    // resources therefore gets no entry, and its stored statistic is left
                    // unchanged.
                    Map<String, Integer> baseValues = groupBaseValues.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
                    Map<String, Map<String, Integer>> values = groupValues.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
                    for (Metric metric : metrics)
                    {
                        baseValues.computeIfAbsent(metric.getID(), k -> 0);
                        baseValues.computeIfPresent(metric.getID(),
                            (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric), value));
                        Map<String, Integer> langValue = values.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                        for (TranslateLanguage language : languages)
                        {
                            if (!metric.isApplicable(language))
                            {
                                continue;
                            }
                            langValue.computeIfAbsent(language.getLanguageCode(), k -> 0);
                            langValue.computeIfPresent(language.getLanguageCode(),
                                (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric, language), value));
                        }
                    }
                }
            }
        }
        for (Map.Entry<IPath, Map<String, Integer>> entry : groupBaseValues.entrySet())
        {
            Map<String, Integer> bValue = entry.getValue();
            // add group value statistic
            Map<String, Map<String, Integer>> values = groupValues.get(entry.getKey());
            Map<String, Map<String, Float>> groupPercentage = computePercentage(bValue, values, languages);
            Statistics statGroup = new PersistentStatistics(bValue, values, groupPercentage);
            statisticsManager.updateFullStatistic(entry.getKey(), statGroup);
        }
        return Status.OK_STATUS;
    }

    /**
     * Recomputes one group from the stored statistics of its members, combining the member lists
     * that every provider returns for that path. The result is stored under the group path through
     * updateFullStatistic, the same store used for files.
     */
    @Override
    public IStatus computeGroup(IProject project, IPath group, IProgressMonitor monitor)
    {
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }
        if (!project.isAccessible())
        {
            return Status.OK_STATUS;
        }
        ITranslatingProject translating = translatingProjectManager.getProject(project);
        if (!translating.isTranslating())
        {
            return Status.OK_STATUS;
        }
        StatisticsManager statisticsManager = statisticsService.getManager(project);
        StatisticsProvider statisticsProvider = statisticsService.getProvider(project);
        List<TranslateLanguage> languages = translating.getInterfaceLanguages();
        Collection<Metric> metrics = statisticsService.getMetrics();

        Map<String, Integer> totalBaseValues = new ConcurrentHashMap<>();
        Map<String, Map<String, Integer>> totalValues = new ConcurrentHashMap<>();

        for (GroupProvider groupProvider : groupProviderRegistry.get())
        {
            Collection<IPath> resources = groupProvider.getResources(group, project);
            for (IPath resource : resources)
            {
                Statistics stat = statisticsProvider.getStatistic(resource);
                for (Metric metric : metrics)
                {
                    totalBaseValues.computeIfAbsent(metric.getID(), k -> 0);
                    totalBaseValues.computeIfPresent(metric.getID(),
                        (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric), value));

                    Map<String, Integer> langTotal = totalValues.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                    for (TranslateLanguage language : languages)
                    {
                        if (!metric.isApplicable(language))
                        {
                            continue;
                        }
                        langTotal.computeIfAbsent(language.getLanguageCode(), k -> 0);
                        langTotal.computeIfPresent(language.getLanguageCode(),
                            (k, value) -> metric.getGroupingRule().apply(stat.getMetricValue(metric, language), value));
                    }
                }
            }
            // compute for group because resources list empty
            if (resources.isEmpty())
            {
                // Runs for each provider that returns no members, seeding zeros so a group with no
                // resources still stores 0 values rather than empty maps.
                for (Metric metric : metrics)
                {
                    totalBaseValues.computeIfAbsent(metric.getID(), k -> 0);
                    Map<String, Integer> langTotal = totalValues.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                    for (TranslateLanguage language : languages)
                    {
                        if (!metric.isApplicable(language))
                        {
                            continue;
                        }
                        langTotal.computeIfAbsent(language.getLanguageCode(), k -> 0);
                    }
                }
            }
        }
        Map<String, Map<String, Float>> totalPercentage = computePercentage(totalBaseValues, totalValues, languages);
        Statistics stat = new PersistentStatistics(totalBaseValues, totalValues, totalPercentage);
        statisticsManager.updateFullStatistic(group, stat);
        return Status.OK_STATUS;
    }

    /**
     * Asks each registered computer for its base value over the key set. The results are keyed by
     * metric ID in a plain HashMap that is local to a single call.
     */
    private Map<String, Integer> computeBaseMetrics(IProject project, Collection<ContextTranslationKey> keys)
    {
        Map<String, Integer> result = new HashMap<>();
        for (StatisticsComputer computer : computerRegistry.get())
        {
            result.put(computer.getMetric().getID(), computer.computeBaseValue(project, keys));
        }
        return result;
    }

    /**
     * For each computer, computes the translated value for every language its metric applies to.
     * Results are keyed by metric ID and then by language code, and languages the metric does not
     * apply to are left out.
     */
    private Map<String, Map<String, Integer>> computeMetrics(IProject project, Collection<ContextTranslationKey> keys,
        Collection<TranslateLanguage> languages)
    {
        Map<String, Map<String, Integer>> result = new HashMap<>();
        for (StatisticsComputer computer : computerRegistry.get())
        {
            Metric metric = computer.getMetric();
            Map<String, Integer> langResult = result.computeIfAbsent(metric.getID(), k -> new HashMap<>());
            for (TranslateLanguage language : languages)
            {
                if (!metric.isApplicable(language))
                {
                    continue;
                }
                langResult.put(language.getLanguageCode(), computer.computeTranslatedValue(project, keys, language));
            }
        }
        return result;
    }

    /**
     * Derives percentage = translated / base * 100 for each metric that has both a base value and
     * a language map. Only languages present in that map get a value. For example, base 40 and
     * translated 30 give 75.0, while base 0 gives 0 instead of dividing by zero.
     */
    private Map<String, Map<String, Float>> computePercentage(Map<String, Integer> baseValues,
        Map<String, Map<String, Integer>> values, Collection<TranslateLanguage> languages)
    {
        Map<String, Map<String, Float>> result = new HashMap<>();
        for (Map.Entry<String, Integer> entry : baseValues.entrySet())
        {
            Map<String, Integer> langValues = values.get(entry.getKey());
            if (langValues == null)
            {
                continue;
            }
            Map<String, Float> langResult = result.computeIfAbsent(entry.getKey(), k -> new HashMap<>());
            for (Map.Entry<String, Integer> langEntry : langValues.entrySet())
            {
                int langValue = langEntry.getValue();
                int baseValue = entry.getValue();
                float percentage = 0;
                // Any non-positive translated or base value yields 0 percent. This also avoids
                // division by zero.
                if (langValue > 0 && baseValue > 0)
                {
                    percentage = (float)langValue / baseValue * 100.f;
                }
                langResult.put(langEntry.getKey(), percentage);
            }
        }
        return result;
    }

    /**
     * Folds the file's per-language values into every parent group reported by any provider,
     * seeding 0 before each combine. It passes the file value first and the current group value
     * second to the grouping rule.
     */
    private void appendGroupValue(Map<IPath, Map<String, Map<String, Integer>>> groupValues, IPath path, Statistics stat,
        List<TranslateLanguage> languages, IProject project)
    {
        Collection<Metric> metrics = statisticsService.getMetrics();
        for (GroupProvider groupProvider : groupProviderRegistry.get())
        {
            Collection<IPath> groups = groupProvider.getParents(path, project);
            for (IPath group : groups)
            {
                Map<String, Map<String, Integer>> values = groupValues.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
                for (Metric metric : metrics)
                {
                    Map<String, Integer> langValue = values.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                    for (TranslateLanguage language : languages)
                    {
                        if (!metric.isApplicable(language))
                        {
                            continue;
                        }
                        langValue.computeIfAbsent(language.getLanguageCode(), k -> 0);
                        langValue.computeIfPresent(language.getLanguageCode(),
                            (k, v) -> metric.getGroupingRule().apply(stat.getMetricValue(metric, language), v));
                    }
                }
            }
        }
    }

    /**
     * Same folding as appendGroupValue, but for the base value of each metric. This pairing keeps
     * groupBaseValues and groupValues holding the same group keys.
     */
    private void appendGroupBase(Map<IPath, Map<String, Integer>> groupBaseValues, IPath path, Statistics stat, IProject project)
    {
        Collection<Metric> metrics = statisticsService.getMetrics();
        for (GroupProvider groupProvider : groupProviderRegistry.get())
        {
            Collection<IPath> groups = groupProvider.getParents(path, project);
            for (IPath group : groups)
            {
                Map<String, Integer> baseValues = groupBaseValues.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
                for (Metric metric : metrics)
                {
                    String id = metric.getID();
                    baseValues.computeIfAbsent(id, k -> 0);
                    GroupingRule groupingRule = metric.getGroupingRule();
                    baseValues.computeIfPresent(id,
                        (k, v) -> groupingRule.apply(stat.getMetricValue(metric), v));
                }
            }
        }
    }

    /**
     * Adds one file's per-language values to the project totals. A metric or language missing from
     * the file's map counts as 0 through getOrDefault. Here the running total is passed first and
     * the file value second, the reverse of the group helpers.
     */
    private void appendTotalValue(Map<String, Map<String, Integer>> totalValues, Map<String, Map<String, Integer>> values,
        Collection<TranslateLanguage> languages)
    {
        for (Metric metric : statisticsService.getMetrics())
        {
            for (TranslateLanguage language : languages)
            {
                if (!metric.isApplicable(language))
                {
                    continue;
                }
                Map<String, Integer> langTotal = totalValues.computeIfAbsent(metric.getID(), k -> new ConcurrentHashMap<>());
                String langCode = language.getLanguageCode();
                int value = values.getOrDefault(metric.getID(), Map.of()).getOrDefault(langCode, 0);
                langTotal.computeIfAbsent(language.getLanguageCode(), k -> 0);
                langTotal.compute(langCode, (k, current) -> metric.getGroupingRule().apply(current, value));
            }
        }
    }

    /**
     * Adds one file's base values to the project totals, one entry per metric known to the
     * service. As in appendTotalValue, the running total is the first argument to the grouping
     * rule.
     */
    private void appendTotalBase(Map<String, Integer> totalBaseValues, Map<String, Integer> baseValues)
    {
        for (Metric metric : statisticsService.getMetrics())
        {
            String id = metric.getID();
            totalBaseValues.computeIfAbsent(id, k -> 0);
            totalBaseValues.compute(id, (k, value) -> metric.getGroupingRule().apply(value, baseValues.get(id)));
        }
    }
}
