/*
 * Checks that ComputerEngine.computeGroup rebuilds the statistics of one folder group from the
 * stored statistics of the resources under it. The group's own entry is removed first, so the
 * rebuild cannot simply reuse it.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.metric;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.internal.stat.StatPlugin;
import com.e1c.langtool.stat.ComputerEngine;
import com.e1c.langtool.stat.StatisticsProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * One group recomputed from its resources' stored statistics.
 */
public class ComputeGroupTest {

	@Test
	public void groupIsRebuiltFromItsResources() throws Exception {
		IProject project = computedSample("grouped");
		IPath group = path("b");
		StatisticsProvider provider = service().getProvider(project);
		// Only group b's entry is removed; b/c/two.strings and b/c stay stored for the rebuild to
		// read. Until then the base value of b reads as 0.
		service().getManager(project).removeStatistic(group);
		assertEquals(0, provider.getGroupStatistic(group).getMetricValue(metric(ALL)));

		// The engine is taken from the plugin's injector and called directly, not through a job.
		ComputerEngine engine = StatPlugin.getDefault().getInjector().getInstance(ComputerEngine.class);
		assertTrue(engine.computeGroup(project, group, new NullProgressMonitor()).isOK());
		// Group b holds only two.strings: 2 texts, none in English (0%) and both in German (100%).
		assertValues(project, provider.getGroupStatistic(group), ALL, 2, 0, 0, 2, 100);
	}
}
