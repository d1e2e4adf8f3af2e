/*
 * Checks the MapDB files kept for each project under the bundle's state location. Stored
 * statistics survive a bundle restart without any recompute. A store whose version counter differs
 * is recreated empty. A store file that cannot be opened is replaced, and a full recompute can
 * fill it again.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.bundle;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.jobPending;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.restart;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.storeFolder;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.e1c.langtool.stat.StatisticsProvider;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.mapdb.DB;
import org.mapdb.DBMaker;

/**
 * MapDB stores under the bundle's state location.
 */
public class PersistenceTest {

	@Test
	public void statisticsSurviveARestart() throws Exception {
		IProject project = computedSample("persisted");
		// restart drains jobs and then stops and starts the bundle, so the values below come from
		// the stored files.
		restart();
		StatisticsProvider provider = service().getProvider(project);
		assertValues(project, provider.getTotalValueStatistic(), ALL, 5, 2, 40, 4, 80);
		// Reading a stored total schedules no recompute, unlike the empty store in
		// FullStatisticsTest.
		assertFalse(jobPending());
		assertValues(project, provider.getStatistic(path("a/one.strings")), ALL, 3, 2, 66.67f, 2, 66.67f);
	}

	@Test
	public void storeOfAnotherVersionIsRecreated() throws Exception {
		IProject project = computedSample("versioned");
		// Drains jobs so that no recompute is still writing the store when the bundle stops.
		waitForJobs();
		bundle().stop();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Switches the context class loader for the direct MapDB open, and restores it in finally
		// before the bundle starts again.
		Thread.currentThread().setContextClassLoader(PersistenceTest.class.getClassLoader());
		try {
			// Opens index.db directly and sets its version counter to 1, which the plugin must not
			// accept as its own version.
			DB db = DBMaker.newFileDB(new File(storeFolder(project), "index.db")).transactionDisable().make();
			db.getAtomicInteger("version").set(1);
			db.close();
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
			bundle().start();
		}
		// On start the mismatched store is discarded, so the provider finds nothing stored.
		assertFalse(service().getProvider(project).statisticsIterator().hasNext());
	}

	@Test
	public void storeThatCannotBeOpenedIsReplaced() throws Exception {
		IProject project = computedSample("broken");
		waitForJobs();
		bundle().stop();
		try {
			// Overwrites index.db with a few bytes that do not form a store.
			Files.write(new File(storeFolder(project), "index.db").toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		} finally {
			bundle().start();
		}
		assertFalse(service().getProvider(project).statisticsIterator().hasNext());
		// The replaced store starts empty, and a full recompute restores the sample's totals.
		service().getManager(project).startRecomputeFullStatistic();
		waitForJobs();
		assertValues(project, service().getProvider(project).getTotalValueStatistic(), ALL, 5, 2, 40, 4, 80);
	}
}
