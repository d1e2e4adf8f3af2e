/*
 * Stores the computed statistics of one project in its metric storage and notifies listeners of
 * each change. Update methods turn a Statistics object into per-metric maps that keep only
 * positive values. They write either project totals or per-resource entries, once for the plain
 * values and once for each interface language, and the removal methods delete the same entries.
 * The constructor registers a listener on the project's translation reader. Each translation
 * change therefore deletes the affected stored statistic and, when a resource is known, queues it
 * on the shared AsyncRecomputer. Export chooses an exporter from the file extension and feeds it
 * the service's provider for this project.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.internal.stat.db.MetricPercentage;
import com.e1c.langtool.internal.stat.db.MetricValues;
import com.e1c.langtool.internal.stat.db.ProjectMetricStorage;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.ChangeType;
import com.e1c.langtool.stat.ExportFormat;
import com.e1c.langtool.stat.IExporterRegistry;
import com.e1c.langtool.stat.IStatisticsExporter;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsChangeEvent;
import com.e1c.langtool.stat.StatisticsChangeListener;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.StorageValueChangeEvent;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Manage statistics for project.
 *
 */
public class CompositeStatisticsManager implements StatisticsManager {
	private final IProject project;

	private final ProjectMetricStorage storage;
	private final StatisticsService statisticsService;
	private final ITranslatingProjectManager translatingProjectManager;
	private final AsyncRecomputer recomputer;
	/**
	 * Held in a field so that one fixed listener instance is registered with the reader.
	 */
	private final IStorageValueChangedListener storageListener = this::storageTranslationChanged;

	/**
	 * ListenerList iterates over a snapshot, so a listener may add or remove listeners while an
	 * event is being fired.
	 */
	private final ListenerList<StatisticsChangeListener> changeListeners = new ListenerList<>();
	private final IExporterRegistry exporterRegistry;

	public CompositeStatisticsManager(IProject project, ProjectMetricStorage storage, StatisticsService statisticsService,
			ITranslatingProjectManager translatingProjectManager, ITranslationStorageManager storageManager,
			AsyncRecomputer recomputer, IExporterRegistry exporterRegistry) {
		super();
		this.project = project;
		this.storage = storage;
		this.statisticsService = statisticsService;
		this.translatingProjectManager = translatingProjectManager;
		this.recomputer = recomputer;
		this.exporterRegistry = exporterRegistry;

		// Registered during construction, so each manager reacts to translation changes from the
		// moment it exists.
		@NonNull
		IProjectTranslationReader reader = storageManager.getTranslationReader(project);
		reader.addValueChangedListener(storageListener);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void updateProjectStatistic(Statistics statistics) {
		ITranslatingProject translating = translatingProjectManager.getProject(getProject());
		Collection<Metric> metrics = getMetrics();
		// Plain project totals are written first. Each interface language then gets its own values
		// and percentages.
		MetricValues values = new MetricValues(getStatisticValues(metrics, statistics));
		storage.setTotalValues(values);
		for (TranslateLanguage tl : translating.getInterfaceLanguages()) {
			values = new MetricValues(getStatisticValues(metrics, statistics, tl));
			storage.setTotalValues(tl, values);

			MetricPercentage percentage = new MetricPercentage(getStatisticPercentage(metrics, statistics, tl));
			storage.setTotalPercentage(tl, percentage);
		}
		// The event is fired only after every storage write, so listeners see complete totals.
		StatisticsChangeEvent event = new StatisticsChangeEvent(project, ChangeType.UPDATE, statistics);
		fireChange(event);
	}

	@Override
	public void updateProjectLanguageStatistic(TranslateLanguage tl, Statistics statistics) {
		// Unlike updateProjectStatistic, this writes one language's totals and fires no event.
		Collection<Metric> metrics = getMetrics();
		MetricValues values = new MetricValues(getStatisticValues(metrics, statistics, tl));
		storage.setTotalValues(tl, values);
		MetricPercentage percentage = new MetricPercentage(getStatisticPercentage(metrics, statistics, tl));
		storage.setTotalPercentage(tl, percentage);
	}

	@Override
	public void updateFullStatistic(IPath resource, Statistics statistics) {
		ITranslatingProject translating = translatingProjectManager.getProject(getProject());
		Collection<Metric> metrics = getMetrics();
		MetricValues values = new MetricValues(getStatisticValues(metrics, statistics));
		// A non-null return means an entry already existed. The non-short-circuit | makes every
		// put run even after changed becomes true.
		boolean changed = storage.putValues(resource, values) != null;
		for (TranslateLanguage tl : translating.getInterfaceLanguages()) {
			values = new MetricValues(getStatisticValues(metrics, statistics, tl));
			changed = changed | storage.putValues(resource, tl, values) != null;
			MetricPercentage percentage = new MetricPercentage(getStatisticPercentage(metrics, statistics, tl));
			changed = changed | storage.putPercentage(resource, tl, percentage) != null;
		}
		// Example: a resource seen for the first time in a project with two languages gets five
		// puts that all return null, giving ADD. Any earlier entry gives UPDATE.
		ChangeType type = changed ? ChangeType.UPDATE : ChangeType.ADD;
		StatisticsChangeEvent event = new StatisticsChangeEvent(project, type, resource, statistics);
		fireChange(event);
	}

	@Override
	public void updateLanguageStatistic(IPath resource, TranslateLanguage tl, Statistics statistics) {
		Collection<Metric> metrics = getMetrics();
		MetricValues values = new MetricValues(getStatisticValues(metrics, statistics, tl));
		boolean changed = storage.putValues(resource, tl, values) != null;
		MetricPercentage percentage = new MetricPercentage(getStatisticPercentage(metrics, statistics, tl));
		changed = changed | storage.putPercentage(resource, tl, percentage) != null;
		ChangeType type = changed ? ChangeType.UPDATE : ChangeType.ADD;
		StatisticsChangeEvent event = new StatisticsChangeEvent(project, type, resource, tl, statistics);
		fireChange(event);
	}

	@Override
	public void removeStatistic() {
		// delete reports whether anything was stored, and listeners hear of a removal only in that
		// case.
		boolean changed = storage.delete();
		if (changed){
			StatisticsChangeEvent event = new StatisticsChangeEvent(project, ChangeType.REMOVE);
			fireChange(event);
		}
	}

	@Override
	public void removeStatistic(TranslateLanguage tl) {
		boolean changed = storage.delete(tl);
		if (changed){
			StatisticsChangeEvent event = new StatisticsChangeEvent(project, ChangeType.REMOVE, tl);
			fireChange(event);
		}
	}

	@Override
	public void removeStatistic(IPath resource) {
		ITranslatingProject translating = translatingProjectManager.getProject(getProject());
		boolean changed = storage.removeValues(resource) != null;
		// Per-language entries are removed only for the project's current interface languages.
		for (TranslateLanguage tl : translating.getInterfaceLanguages()) {
			changed = changed | storage.removeValues(resource, tl) != null;
			changed = changed | storage.removePercentage(resource, tl) != null;
		}
			
		if (changed) {
			StatisticsChangeEvent event = new StatisticsChangeEvent(project, ChangeType.REMOVE, resource);
			fireChange(event);
		}
	}

	@Override
	public void removeStatistic(IPath resource, TranslateLanguage tl) {
		boolean changed = storage.removeValues(resource, tl) != null;
		changed = changed | storage.removePercentage(resource, tl) != null;
		if (changed) {
			StatisticsChangeEvent event = new StatisticsChangeEvent(project, ChangeType.REMOVE, resource, tl);
			fireChange(event);
		}
	}

	@Override
	public void startRecomputeFullStatistic() {
		// A project's project-relative path is empty, which the recompute job treats as a
		// whole-project request. scheduleComputeFullStat runs even when autoStart is off.
		recomputer.addToQueue(project, project.getProjectRelativePath());
		recomputer.scheduleComputeFullStat();
	}

	@Override
	public void exportStatistics(Path path) throws IOException {
		// The extension is taken from the whole path string and matched to an enum constant by
		// name. Example: ".../out.Json" gives "json", then the lookup
		// ExportFormat.valueOf("JSON"). A name with no dot gives "" and ends in the "Unsupported
		// file format" exception.
		String fileExtension = getExtension(path.toString()).toLowerCase();
		ExportFormat exportFormat;
		try {
			exportFormat = ExportFormat.valueOf(fileExtension.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(String.format("Unsupported file format: %s", fileExtension), e);
		}

		IStatisticsExporter exporter = exporterRegistry.getExporter(exportFormat);
		// A format can be known to the enum and still have no registered exporter. That case is
		// reported as IllegalStateException, apart from unknown extensions.
		if (exporter == null) {
			throw new IllegalStateException(String.format("Exporter for format %s not found", exportFormat));
		}

		Collection<TranslateLanguage> languages = translatingProjectManager.getProject(project).getInterfaceLanguages();
		// The exporter reads values through the service's provider, which sees what the update
		// methods stored.
		StatisticsProvider provider = statisticsService.getProvider(project);
		Collection<Metric> metrics = statisticsService.getMetrics();
		exporter.export(path, provider, languages, metrics);
	}

	/**
	 * Add listener for statistics changes.
	 */
	public void addStatisticChangeListener(StatisticsChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Remove listener for statistics changes.
	 */
	public void removeStatisticChangeListener(StatisticsChangeListener l) {
		changeListeners.remove(l);
	}

	protected void fireChange(StatisticsChangeEvent event) {
		// Each listener runs inside SafeRunner, and the outer catch logs anything that escapes, so
		// one failing listener does not stop delivery to the others.
		for (StatisticsChangeListener l : changeListeners) {
			try {
				SafeRunner.run(() -> l.statisticsChanged(event));
			} catch (Throwable e) {
				StatPlugin.logError(e);
			}
		}
	}

	private Collection<Metric> getMetrics() {
		return statisticsService.getMetrics();
	}

	/**
	 * Only positive values are kept. Example: metrics A=3 and B=0 give {A:3}, and readers such as
	 * CompositeStatisticsProvider default the missing B to 0.
	 */
	private Map<String, Integer> getStatisticValues(Collection<Metric> metrics, Statistics statistics) {
		Map<String, Integer> result = new HashMap<>();
		for (Metric m : metrics) {
			int value = statistics.getMetricValue(m);
			if (value > 0) {
				result.put(m.getID(), value);
			}
		}
		return result;
	}

	private Map<String, Integer> getStatisticValues(Collection<Metric> metrics, Statistics statistics,
			TranslateLanguage language) {
		Map<String, Integer> result = new HashMap<>();
		for (Metric m : metrics) {
			int value = statistics.getMetricValue(m, language);
			if (value > 0) {
				result.put(m.getID(), value);
			}
		}
		return result;
	}

	/**
	 * Same filtering for percentages: only values above 0 are stored.
	 */
	private Map<String, Float> getStatisticPercentage(Collection<Metric> metrics, Statistics statistics,
			TranslateLanguage language) {
		Map<String, Float> result = new HashMap<>();
		for (Metric m : metrics) {
			float value = statistics.getMetricPercentage(m, language);
			if (value > 0) {
				result.put(m.getID(), value);
			}
		}
		return result;
	}

	private void storageTranslationChanged(StorageValueChangeEvent event) {
		TranslateLanguage language = event.getLanguage();
		IPath path = null;
		// Only a ContextTranslationKey carries a resource, so any other key type is handled as a
		// change without a path.
		if (event.getTranslationKey() instanceof ContextTranslationKey) {
			path = ((ContextTranslationKey) event.getTranslationKey()).getResourceId();
		}

		// With no path, the project-wide or per-language statistic is deleted and nothing is
		// queued. With a path, only that resource is deleted and then queued for recompute, which
		// still depends on the autoStart flag.
		if (path == null && language == null) {
			removeStatistic();
		} else if (path == null) {
			removeStatistic(language);
		} else if (language == null) {
			removeStatistic(path);
			recomputer.addToQueue(project, path);
			recomputer.scheduleCompute();
		} else {
			removeStatistic(path, language);
			recomputer.addToQueue(project, path);
			recomputer.scheduleCompute();
		}
	}

	private static final String getExtension(String fileName) {
		// Splits at the last dot. With no dot it returns "".
		int extIndex = fileName.lastIndexOf('.');
		if (extIndex != -1) {
			return fileName.substring(extIndex+1);
		}
		return "";
	}
}
