/*
 * Checks that stopping the bundle withdraws StatisticsService from the OSGi registry. Starting it
 * again publishes a new instance that is already active: it receives collecting-cache changes and
 * recomputes an edited file.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.bundle;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e1c.langtool.stat.StatisticsService;
import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The activator publishes the service and activates it; stopping withdraws it.
 */
public class StartStopTest {

	@Test
	public void stopWithdrawsAndStartRepublishesAnActiveService() throws Exception {
		IProject project = computedSample("restarted");
		StatisticsService before = service();
		// Looks the service up through another bundle's context, because a stopped bundle's own
		// context is no longer valid.
		BundleContext platform = FrameworkUtil.getBundle(IProject.class).getBundleContext();
		bundle().stop();
		try {
			assertNull(platform.getServiceReference(StatisticsService.class));
		} finally {
			bundle().start();
		}
		StatisticsService after = service();
		// The restarted bundle publishes a new instance, not the old one again.
		assertNotSame(before, after);

		// The new service listens to the collecting cache.
		Recorder recorder = new Recorder(project);
		after.addStatisticChangeListener(recorder);
		try {
			waitForJobs();
			// two.strings now has the interface texts Close and Exit. German translates only
			// Close, so 1 of 2 (50%).
			write(project, "b/c/two.strings", "Close\nExit\nmodel:Document\n");
			waitForJobs();
			assertValues(project, after.getProvider(project).getStatistic(path("b/c/two.strings")), INTERFACE, 2, 0, 0,
					1, 50);
		} finally {
			after.removeStatisticChangeListener(recorder);
		}
	}
}
