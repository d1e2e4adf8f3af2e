/*
 * Checks incremental recompute while a registered listener keeps automatic recompute on. An edited
 * source file is recomputed together with its folders and the project total. A closed project with
 * queued paths must not hold back another project's recompute. Closing and reopening a project
 * removes its stored statistics.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Incremental recompute on collecting-cache changes.
 */
public class IncrementalTest {

	@Test
	public void editedSourceIsRecomputedWithItsFoldersAndTotal() throws Exception {
		IProject project = computedSample("incremental");
		// The recorder is here only to keep automatic recompute running; its events are not
		// checked.
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			waitForJobs();
			// The new content adds Exit. Interface base becomes 3: English has 2 of 3 (66.67%),
			// and German still has only Open, 1 of 3 (33.33%).
			write(project, "a/one.strings", "Open\nSave\nExit\nmodel:Catalog\n");
			waitForJobs();
			StatisticsProvider provider = service().getProvider(project);
			assertValues(project, provider.getStatistic(path("a/one.strings")), INTERFACE, 3, 2, 66.67f, 1, 33.33f);
			assertValues(project, provider.getStatistic(path("a")), INTERFACE, 3, 2, 66.67f, 1, 33.33f);
			// The file that was not edited keeps its earlier values.
			assertValues(project, provider.getStatistic(path("b/c/two.strings")), INTERFACE, 1, 0, 0, 1, 100);
			// The interface total is 3 plus 1, so 4. English has 2 of 4, and German has 1 plus 1
			// of 4, both 50%.
			assertValues(project, provider.getTotalValueStatistic(), INTERFACE, 4, 2, 50, 2, 50);
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
	}

	@Test
	public void projectClosedWithQueuedPathsHoldsBackNoOtherProject() throws Exception {
		IProject closed = computedSample("abandoned");
		IProject project = computedSample("waiting");
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			waitForJobs();
			// This edit queues a path for a project that is closed right after it.
			write(closed, "a/one.strings", "Open\n");
			closed.close(null);
			waitForJobs();
			// The waiting project's edit must still be processed, giving the same numbers as in
			// the first test.
			write(project, "a/one.strings", "Open\nSave\nExit\nmodel:Catalog\n");
			waitForJobs();
			assertValues(project, service().getProvider(project).getTotalValueStatistic(), INTERFACE, 4, 2, 50, 2, 50);
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
	}

	@Test
	public void wholeProjectChangeRemovesItsStatistics() throws Exception {
		IProject project = computedSample("reopened");
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			// Closing and reopening a project counts as a change to the whole project. It removes
			// the project's statistics and is announced as REMOVE with a null path.
			project.close(null);
			project.open(null);
			assertTrue(recorder.describe().contains("REMOVE null"));
			assertFalse(service().getProvider(project).statisticsIterator().hasNext());
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
	}
}
