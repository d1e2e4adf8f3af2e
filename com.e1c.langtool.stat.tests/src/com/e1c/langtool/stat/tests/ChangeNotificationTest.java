/*
 * Checks that automatic recompute runs only while at least one statistics listener is registered.
 * An edit made with no listener leaves no job, and the first listener schedules a job that handles
 * the queued file. After the last listener is removed, edits and removals cause neither jobs nor
 * recorded events.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.SAMPLE;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.jobPending;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Change notification, which switches automatic recompute on and off.
 */
public class ChangeNotificationTest {

	@Test
	public void firstListenerStartsRecomputeAndLastOneStopsIt() throws Exception {
		// Drains earlier jobs so that the jobPending checks below see only work caused by this
		// test.
		waitForJobs();
		IProject project = createProject("notified", SAMPLE);
		write(project, "a/one.strings", "Open\n");
		assertFalse(jobPending());

		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			// Adding the first listener is by itself enough to schedule the recompute job.
			assertTrue(jobPending());
			waitForJobs();
			// The file queued while nobody listened.
			assertEquals(Set.of("ADD a/one.strings", "ADD a", "UPDATE null"), Set.copyOf(recorder.describe()));
			// The project-level update comes last, after the file and its folder have been
			// announced.
			assertEquals("UPDATE null", recorder.describe().get(recorder.events.size() - 1));
		} finally {
			service().removeStatisticChangeListener(recorder);
		}

		recorder.events.clear();
		write(project, "a/one.strings", "Open\nSave\n");
		// With the listener gone, the edit schedules no job.
		assertFalse(jobPending());
		service().getManager(project).removeStatistic();
		// The events were cleared above, so any event here would have to come from the
		// project-level removal.
		assertTrue(recorder.events.isEmpty());
	}
}
