/*
 * Gives read access to the stored statistics of one project as Statistics views that query the
 * metric storage on every call. Missing metric IDs read as 0, which matches the manager storing
 * only positive values. Empty or root paths, and also null for getStatistic, get one shared
 * all-zero view. getTotalValueStatistic also starts a full recompute through the service's manager
 * when the storage is empty and no job of the statistics family exists.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.internal.stat.db.ProjectMetricStorage;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.NonNull;

public class CompositeStatisticsProvider implements StatisticsProvider {
	private final ProjectMetricStorage storage;
	private final IProject project;
	private final StatisticsService statisticService;
	/**
	 * One shared view of the project totals. Each call reads the storage, so values written later
	 * become visible without a new view.
	 */
	private final Statistics projectStat = new Statistics() {

		@Override
		public int getMetricValue(Metric metric) {
			return CompositeStatisticsProvider.this.storage.getTotalValues().getValues().getOrDefault(metric.getID(), 0);
		}

		@Override
		public int getMetricValue(Metric metric, TranslateLanguage language) {
			return CompositeStatisticsProvider.this.storage.getTotalValues(language).getValues().getOrDefault(metric.getID(), 0);
		}

		@Override
		public float getMetricPercentage(Metric metric, TranslateLanguage language) {
			return CompositeStatisticsProvider.this.storage.getTotalPercentage(language).getPercentage().getOrDefault(metric.getID(), 0f);
		}

	};
	/**
	 * Static, so every provider returns the same instance for paths without statistics.
	 */
	private static final Statistics EMPTY_STAT = new Statistics() {

		@Override
		public int getMetricValue(Metric metric) {
			return 0;
		}

		@Override
		public int getMetricValue(Metric metric, TranslateLanguage language) {
			return 0;
		}

		@Override
		public float getMetricPercentage(Metric metric, TranslateLanguage language) {
			return 0;
		}

	};

	public CompositeStatisticsProvider(IProject project, ProjectMetricStorage storage,
			StatisticsService statisticService) {
		super();
		this.statisticService = statisticService;
		this.storage = storage;
		this.project = project;
	}

	@Override
	public Statistics getStatistic(IPath path) {
		// Null is accepted here, but not in getGroupStatistic, whose parameter is @NonNull.
		if (path == null || path.isEmpty() || path.isRoot()) {
			return EMPTY_STAT;
		}
		// The view captures the path and reads the storage lazily, so a view taken before a
		// recompute shows the values written afterwards.
		return new Statistics() {

			@Override
			public int getMetricValue(Metric metric) {
				return CompositeStatisticsProvider.this.storage.getValues(path).getValues().getOrDefault(metric.getID(),
						0);
			}

			@Override
			public int getMetricValue(Metric metric, TranslateLanguage language) {
				return CompositeStatisticsProvider.this.storage.getValues(path, language).getValues()
						.getOrDefault(metric.getID(), 0);
			}

			@Override
			public float getMetricPercentage(Metric metric, TranslateLanguage language) {
				return CompositeStatisticsProvider.this.storage.getPercentage(path, language).getPercentage()
						.getOrDefault(metric.getID(), 0f);
			}

		};
	}

	@NonNull
	@Override
	public Statistics getGroupStatistic(@NonNull IPath path) {
		if (path.isEmpty() || path.isRoot()) {
			return EMPTY_STAT;
		}
		// Reads the same storage entries as getStatistic. Group statistics are kept under their
		// own paths, which is why the recomputer deletes them with removeStatistic(group).
		return new Statistics() {

			@Override
			public int getMetricValue(Metric metric) {
				return CompositeStatisticsProvider.this.storage.getValues(path).getValues().getOrDefault(metric.getID(),
						0);
			}

			@Override
			public int getMetricValue(Metric metric, TranslateLanguage language) {
				return CompositeStatisticsProvider.this.storage.getValues(path, language).getValues()
						.getOrDefault(metric.getID(), 0);
			}

			@Override
			public float getMetricPercentage(Metric metric, TranslateLanguage language) {
				return CompositeStatisticsProvider.this.storage.getPercentage(path, language).getPercentage()
						.getOrDefault(metric.getID(), 0f);
			}

		};
	}

	@Override
	public Statistics getTotalValueStatistic() {
		// find returns the family's jobs that are waiting, sleeping or running, such as the
		// AsyncRecomputer job. In that case the current totals are returned without asking for
		// another run.
		if (Job.getJobManager().find(StatisticsService.FAMILY_JOB_NAME).length > 0) {
			return projectStat;
		}
		if (storage.isEmpty()) {
			// The returned view keeps reading the empty storage, so it shows 0 until the queued
			// job writes new totals.
			statisticService.getManager(project).startRecomputeFullStatistic();
		}
		return projectStat;
	}

	@Override
	public Collection<Metric> getAvailableMetrics() {
		return statisticService.getMetrics();
	}

	@NonNull
	@Override
	public Iterator<Pair<IPath, Statistics>> statisticsIterator() {
		return new Iterator<Pair<IPath,Statistics>>() {
			private final Iterator<IPath> iterator;
			{
				// The storage's resource iterator is obtained once, when this iterator is created.
				iterator = storage.resourceIterator();
			}

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Pair<IPath, Statistics> next() {
				IPath path = iterator.next();
				// Each path is paired with a lazy getStatistic view instead of a copy of its
				// values.
				return new Pair<>(path, getStatistic(path));
			}
			
		};
	}

}
