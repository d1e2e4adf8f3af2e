/*
 * Checks the statistics after a full recompute of the sample project, for each source file, each
 * folder above it, and the project total. Values are checked per metric and per interface
 * language. A second test checks that reading the total of a project with an empty store schedules
 * the recompute job.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.MODEL;
import static com.e1c.langtool.stat.tests.TestWorkspace.SAMPLE;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.jobPending;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/**
 * Full statistics of a translating project.
 */
public class FullStatisticsTest {

	@Test
	public void computesFilesFoldersAndTotal() throws Exception {
		IProject project = computedSample("full");
		StatisticsProvider provider = service().getProvider(project);
		// Folder a holds only one.strings, so the folder's values equal the file's.
		for (String path : new String[] { "a/one.strings", "a" }) {
			Statistics one = provider.getStatistic(IPath.fromOSString(path));
			// The interface texts are Open and Save. English has both (100%), and German only Open
			// (50%).
			assertValues(project, one, INTERFACE, 2, 2, 100, 1, 50);
			// The model text is Catalog. English is not a model language and counts 0, while
			// German has it.
			assertValues(project, one, MODEL, 1, 0, 0, 1, 100);
			assertValues(project, one, ALL, 3, 2, 66.67f, 2, 66.67f);
		}
		// Both b/c and b contain just two.strings, so all three paths carry the same values.
		for (String path : new String[] { "b/c/two.strings", "b/c", "b" }) {
			Statistics two = provider.getStatistic(IPath.fromOSString(path));
			assertValues(project, two, INTERFACE, 1, 0, 0, 1, 100);
			assertValues(project, two, MODEL, 1, 0, 0, 1, 100);
			assertValues(project, two, ALL, 2, 0, 0, 2, 100);
		}
		Statistics total = provider.getTotalValueStatistic();
		assertValues(project, total, INTERFACE, 3, 2, 66.67f, 2, 66.67f);
		assertValues(project, total, MODEL, 2, 0, 0, 2, 100);
		// Totals add the per-language counts and divide by the summed base: English 2 of 5 is 40%,
		// German 4 of 5 is 80%.
		assertValues(project, total, ALL, 5, 2, 40, 4, 80);
	}

	@Test
	public void totalOfAnEmptyStoreStartsTheComputation() throws Exception {
		// Drains earlier jobs so that the pending check below is not satisfied by unrelated work.
		waitForJobs();
		// Registered after its files, so that no translation change has touched the store.
		IProject project = createProject("lazy", Arrays.copyOfRange(SAMPLE, 2, SAMPLE.length));
		// Writing langtool.properties last makes the project start translating only at this point.
		write(project, SAMPLE[0], SAMPLE[1]);
		// The total is read before any computation. The same object is checked after the jobs
		// finish, so it reflects values computed later.
		Statistics total = service().getProvider(project).getTotalValueStatistic();
		assertTrue(jobPending());
		// The family lookup returns the scheduled job, which carries this display name.
		assertEquals("Recomputing translation statistics",
				Job.getJobManager().find(StatisticsService.FAMILY_JOB_NAME)[0].getName());
		waitForJobs();
		assertValues(project, total, ALL, 5, 2, 40, 4, 80);
	}
}
