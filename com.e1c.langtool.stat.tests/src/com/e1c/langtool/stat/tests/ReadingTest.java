/*
 * Checks reading through a project's StatisticsProvider: the paths it iterates, its available
 * metrics, the registered group provider, file statistics looked up by translation source, and
 * group statistics. A project without langtool.properties gets an empty provider. That provider
 * has no data or metrics, reports a total of zero, schedules no job, and comes with a manager
 * whose project is null.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.MODEL;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.jobPending;
import static com.e1c.langtool.stat.tests.TestWorkspace.metric;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.stat.GroupProvider;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Reading statistics.
 */
public class ReadingTest {

	@Test
	public void readsThroughTheProjectsProvider() throws Exception {
		IProject project = computedSample("reading");
		StatisticsService service = service();
		StatisticsProvider provider = service.getProvider(project);
		List<String> paths = new ArrayList<>();
		// The iterator yields pairs keyed by path. They are sorted before comparing, so the check
		// does not depend on iteration order.
		provider.statisticsIterator().forEachRemaining(pair -> paths.add(pair.getKey().toString()));
		Collections.sort(paths);
		// The two files and every folder above them are stored; the project root is not among the
		// keys.
		assertEquals(List.of("a", "a/one.strings", "b", "b/c", "b/c/two.strings"), paths);
		assertEquals(List.of(INTERFACE, MODEL, ALL), provider.getAvailableMetrics().stream().map(Metric::getID).toList());
		assertEquals(List.of("folder-group"), service.getGroupProviders().stream().map(GroupProvider::getID).toList());
		// A lookup by translation source gives the same values as a lookup by path.
		assertValues(project, provider.getStatistic(TranslationUtils.getTranslationSource(project.getFile("a/one.strings"))),
				ALL, 3, 2, 66.67f, 2, 66.67f);
		// Group b holds only two.strings: 2 texts, none in English and both in German.
		assertValues(project, provider.getGroupStatistic(path("b")), ALL, 2, 0, 0, 2, 100);
	}

	@Test
	public void projectNotTranslatingGetsTheEmptyProviderAndManager() throws Exception {
		waitForJobs();
		// There is no langtool.properties, so the project is not translating.
		IProject project = createProject("plain", "a/one.strings", "Open\n");
		StatisticsProvider provider = service().getProvider(project);
		assertFalse(provider.statisticsIterator().hasNext());
		assertTrue(provider.getAvailableMetrics().isEmpty());
		// The empty provider answers the total with 0. metric(ALL) comes from the service and does
		// not depend on the project.
		assertEquals(0, provider.getTotalValueStatistic().getMetricValue(metric(ALL)));
		// Unlike a translating project with an empty store, reading this total schedules nothing.
		assertFalse(jobPending());
		assertNull(service().getManager(project).getProject());
	}
}
