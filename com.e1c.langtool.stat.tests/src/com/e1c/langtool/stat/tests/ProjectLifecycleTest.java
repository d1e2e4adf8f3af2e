/*
 * Checks how the store follows a project's translating state. The project starts translating when
 * langtool.properties appears and then gets index.db plus per-language files. Deleting that file,
 * or clearing its language list, empties the store folder. Other tests check that an edit made
 * after translating resumes survives a restart, and that delete on a closed ProjectMetricStorage
 * also removes files of languages it was not given.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.SAMPLE;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.restart;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.storeFolder;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static com.e1c.langtool.stat.tests.TestWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.internal.stat.db.MetricPercentage;
import com.e1c.langtool.internal.stat.db.ProjectMetricStorage;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Translating-project lifecycle.
 */
public class ProjectLifecycleTest {

	@Test
	public void registeredProjectGetsStatisticsAndLosesThemWhenDeregistered() throws Exception {
		// Writes every sample file except langtool.properties, so the project is not translating
		// yet.
		IProject project = createProject("lifecycle", Arrays.copyOfRange(SAMPLE, 2, SAMPLE.length));
		assertFalse(service().getProvider(project).statisticsIterator().hasNext());
		write(project, SAMPLE[0], SAMPLE[1]);
		// Recompute is started explicitly because no listener is registered.
		service().getManager(project).startRecomputeFullStatistic();
		waitForJobs();
		File store = storeFolder(project);
		assertTrue(new File(store, "index.db").exists());
		// The store has index.db, and German, which has translations here, gets de.db.
		assertTrue(new File(store, "de.db").exists());

		// Deleting langtool.properties ends translating: the store folder is emptied and the
		// provider returns nothing.
		project.getFile(SAMPLE[0]).delete(true, null);
		assertEquals(0, store.list().length);
		assertFalse(service().getProvider(project).statisticsIterator().hasNext());
	}

	@Test
	public void projectThatStopsTranslatingLosesItsStatistics() throws Exception {
		IProject project = computedSample("stopped");
		// An empty interface language list also ends translating and empties the store folder.
		write(project, SAMPLE[0], "interfaceLanguages=\n");
		assertEquals(0, storeFolder(project).list().length);
	}

	@Test
	public void translationEditAfterTranslatingResumesKeepsTheStoreRight() throws Exception {
		IProject project = computedSample("resumed");
		// Deletes and rewrites langtool.properties, so the project stops and then resumes
		// translating before the recompute.
		project.getFile(SAMPLE[0]).delete(true, null);
		write(project, SAMPLE[0], SAMPLE[1]);
		service().getManager(project).startRecomputeFullStatistic();
		// The listener keeps automatic recompute running so that the edit below is processed.
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			waitForJobs();
			// English now translates only Open. The interface total becomes 1 of 3 for English
			// (33.33%), while German keeps Open and Close, 2 of 3 (66.67%).
			write(project, "a/one.strings.en", "Open=Open\n");
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
		// The restart shows that the edit reached the stored files.
		restart();
		assertValues(project, service().getProvider(project).getTotalValueStatistic(), INTERFACE, 3, 1, 33.33f, 2,
				66.67f);
	}

	@Test
	public void closedStoreDeletesFilesOfLanguagesItWasNotGiven() throws Exception {
		IProject project = createProject("late-languages");
		// The storage is built directly with English as its only language.
		ProjectMetricStorage storage = new ProjectMetricStorage(project, List.of(new TranslateLanguage("en", false)));
		// Reading German totals and writing French data both use languages outside the list the
		// storage was given.
		storage.getTotalValues(new TranslateLanguage("de", false));
		storage.putPercentage(path("a"), new TranslateLanguage("fr", false), new MetricPercentage());
		storage.close();
		// fr.db remains on disk after close.
		assertTrue(new File(storeFolder(project), "fr.db").exists());
		// delete after close still removes fr.db, and the folder is left empty.
		storage.delete();
		assertEquals(List.of(), List.of(storeFolder(project).list()));
	}
}
