/*
 * Queues changed resource paths for each project and runs one delayed background job that
 * recomputes their statistics through the engine. Callers add paths with addToQueue and then ask
 * for a run. scheduleCompute runs only when the shared autoStart flag is set, while
 * scheduleComputeFullStat always runs. The job drains the map one project at a time and takes each
 * entry out before recomputing it, so paths queued in the meantime go into a fresh set for the
 * next run. An empty path, or more than 100 queued paths, makes the job recompute the whole
 * project instead of single resources.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.ComputerEngine;
import com.e1c.langtool.stat.GroupProvider;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class managed resources that required update statistic.
 * And schedule async job that run update statistic in 
 *  @see {@link ComputerEngine#compute(IProject, IProgressMonitor)}
 */
public class AsyncRecomputer {
	
	/**
	 * Delay in milliseconds before the job starts, during which further changes can still be
	 * queued for the same run.
	 */
	private static final long ASYNC_RECOMPUTE_DELAY = 500;

	private final StatisticsService statisticService;
	private final ComputerEngine engine;
	/**
	 * Maps each project to its pending paths. The values are concurrent key sets, so listener
	 * threads can add while the job iterates, and a path queued twice is kept once.
	 */
	private final Map<IProject, Collection<IPath>> recomputed = new ConcurrentHashMap<>();
	/**
	 * Every request reuses this one job instance and reschedules it, rather than creating parallel
	 * jobs.
	 */
	private final RecomputeJob asyncRecompute = new RecomputeJob();
	/**
	 * Read on each scheduleCompute call, so a change made by the flag's owner takes effect at
	 * once.
	 */
	private final AtomicBoolean autoStart;

	public AsyncRecomputer(StatisticsService statisticService, ComputerEngine engine, AtomicBoolean autoStart) {
		super();
		this.statisticService = statisticService;
		this.engine = engine;
		this.autoStart = autoStart;
	}

	public void scheduleComputeFullStat() {
		asyncRecompute.schedule(ASYNC_RECOMPUTE_DELAY);
	}

	public void scheduleCompute() {
		if (autoStart.get()) {
			asyncRecompute.schedule(ASYNC_RECOMPUTE_DELAY);
		}
	}

	/**
	 * Pending paths are dropped before the stored statistic is deleted, so a later run finds
	 * nothing queued for this project.
	 */
	public void startRemoveStatistic(IProject project) {
		cleanQueue(project);
		StatisticsManager manager = statisticService.getManager(project);
		manager.removeStatistic();
	}

	/**
	 * The emptied set stays in the map. The job later removes it and calls recompute with no
	 * files, which computes nothing.
	 */
	public void cleanQueue(IProject project) {
		Collection<IPath> queue = recomputed.get(project);
		if (queue != null) {
			queue.clear();
		}
	}

	public void addToQueue(IProject project, IPath path) {
		// computeIfAbsent on ConcurrentHashMap is atomic, so two threads queuing for the same new
		// project share one set.
		recomputed.computeIfAbsent(project, p -> ConcurrentHashMap.newKeySet()).add(path);
	}

	public void removeFromQueue(IProject project, IPath path) {
		for (Iterator<Map.Entry<IProject, Collection<IPath>>> iterator = recomputed.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<IProject, Collection<IPath>> entry = iterator.next();
			if (project.equals(entry.getKey())) {
				for (Iterator<IPath> fileIterator = entry.getValue().iterator(); fileIterator.hasNext();) {
					if (path.equals(fileIterator.next())) {
						fileIterator.remove();
					}
				}
			}
		}
	}

	private class RecomputeJob extends Job {

		public RecomputeJob() {
			super(Messages.AsyncRecomputer_Recompute);
		}

		@Override
		public boolean belongsTo(Object family) {
			// Family membership lets CompositeStatisticsProvider find this job through the job
			// manager while it is waiting or running.
			return StatisticsService.FAMILY_JOB_NAME.equals(family);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The ConcurrentHashMap iterator is weakly consistent: entries added during the pass
			// may or may not be visited in this run.
			for (Iterator<Map.Entry<IProject, Collection<IPath>>> iterator = recomputed.entrySet().iterator(); iterator
					.hasNext();) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				Map.Entry<IProject, Collection<IPath>> entry = iterator.next();
				IProject project = entry.getKey();
				// An inaccessible project's entry is dropped and the pass goes on with the other
				// projects.
				if (!project.isAccessible()) {
					iterator.remove();
					continue;
				}
				Collection<IPath> files = entry.getValue();
				// The entry leaves the map before recomputing, so paths queued for this project
				// during the work start a new set instead of joining the one in use.
				iterator.remove();
				recompute(project, files, monitor);
			}
			return Status.OK_STATUS;
		}

		private void recompute(IProject project, Collection<IPath> files, IProgressMonitor monitor) {
			StatisticsManager statisticManager = statisticService.getManager(project);
			for (IPath path: files) {
				if (monitor.isCanceled()) {
					// The taken paths go back to the queue, so the next run recomputes them.
					files.forEach(queued -> addToQueue(project, queued));
					return;
				}
				// Whole project requested or too many changes: recompute everything
				if (path.isEmpty() || files.size() > 100) {
					// Example: with 101 queued paths the first iteration already takes this
					// branch. cleanQueue then clears any paths queued for the project during the
					// full pass.
					engine.compute(project, monitor);
					cleanQueue(project);
					return;
				}
				// Parent group entries are deleted first so that computeParents rebuilds them from
				// the refreshed resource value.
				for (GroupProvider provider : statisticService.getGroupProviders()) {
					for (IPath group : provider.getParents(path, project)) {
						statisticManager.removeStatistic(group);
					}
				}
				statisticManager.removeStatistic(path);
				engine.computeResource(project, path, monitor);
				engine.computeParents(project, path, monitor);
			}

			// The total is recomputed once, after all paths. It is reached only when the loop ends
			// without an early return.
			if (!files.isEmpty()) {
				engine.computeTotalValue(project, monitor);
			}
		}
	}

}
