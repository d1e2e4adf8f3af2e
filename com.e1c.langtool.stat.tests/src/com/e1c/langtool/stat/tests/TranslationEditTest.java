/*
 * Checks that rewriting one translation file of a sample project whose statistics are already
 * computed drops that file's statistics with a REMOVE event for its path and language, and that
 * the file and the project total are computed again once background jobs finish. The recorder is
 * removed in finally, so a failed assertion does not leave it receiving events in later tests.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Translation edits in the project's translation storage.
 */
public class TranslationEditTest {

	@Test
	public void translationEditDropsAndRecomputesThatFile() throws Exception {
		IProject project = computedSample("translated");
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			// Waits for background jobs before the edit.
			waitForJobs();
			write(project, "a/one.strings.en", "Open=Open\n");
			assertTrue(recorder.describe().contains("REMOVE a/one.strings en"), recorder.describe().toString());
			waitForJobs();
			StatisticsProvider provider = service().getProvider(project);
			// The percentages follow from the counts: 1 of 2 is 50.
			assertValues(project, provider.getStatistic(path("a/one.strings")), INTERFACE, 2, 1, 50, 1, 50);
			// 1 of 3 gives 33.33 and 2 of 3 gives 66.67, rounded to two decimals.
			assertValues(project, provider.getTotalValueStatistic(), INTERFACE, 3, 1, 33.33f, 2, 66.67f);
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
	}
}
