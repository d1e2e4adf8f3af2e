/*
 * Checks each StatisticsManager write at file level and at project level: full updates,
 * per-language updates, and removals by path, by language or for the whole project. After each
 * call, the provider's stored values are read back. At the end, the recorded events are compared
 * in call order, each naming its type, path and language.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.language;
import static com.e1c.langtool.stat.tests.TestWorkspace.metric;
import static com.e1c.langtool.stat.tests.TestWorkspace.path;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static com.e1c.langtool.stat.tests.TestWorkspace.waitForJobs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.tests.TestWorkspace.Recorder;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/**
 * Manager updates and removals, each announced to the listeners.
 */
public class ManagerUpdatesTest {

	@Test
	public void updatesAndRemovalsAreStoredAndAnnounced() throws Exception {
		waitForJobs();
		IProject project = createProject("updated", "langtool.properties", "interfaceLanguages=en,de\n");
		StatisticsManager manager = service().getManager(project);
		StatisticsProvider provider = service().getProvider(project);
		TranslateLanguage en = language(project, "en");
		TranslateLanguage de = language(project, "de");
		IPath path = path("x.strings");
		Recorder recorder = new Recorder(project);
		service().addStatisticChangeListener(recorder);
		try {
			waitForJobs();
			// The first update names a translation source for a file that was never created and is
			// announced as ADD. The second update uses the plain path and is an UPDATE of the same
			// entry.
			manager.updateFullStatistic(TranslationUtils.getTranslationSource(project.getFile("x.strings")),
					statistics(4, 2, 50));
			manager.updateFullStatistic(path, statistics(4, 2, 50));
			// The fake statistics give 4 as the base and 2 for every language, so both en and de
			// read 2.
			assertEquals(List.of(4, 2, 2), values(provider.getStatistic(path), en, de));
			manager.updateLanguageStatistic(path, de, statistics(4, 3, 75));
			// Only German changes, to 3; English keeps 2.
			assertEquals(List.of(4, 2, 3), values(provider.getStatistic(path), en, de));
			assertEquals(75f, provider.getStatistic(path).getMetricPercentage(metric(ALL), de));
			manager.removeStatistic(path, de);
			// Removing German at this path zeroes only German's count.
			assertEquals(List.of(4, 2, 0), values(provider.getStatistic(path), en, de));
			manager.removeStatistic(path);
			// After the whole path is removed, all three values read 0.
			assertEquals(List.of(0, 0, 0), values(provider.getStatistic(path), en, de));

			manager.updateProjectStatistic(statistics(4, 2, 50));
			// Overrides German on the project total. No event for this call appears in the
			// expected list below.
			manager.updateProjectLanguageStatistic(de, statistics(4, 1, 25));
			assertEquals(List.of(4, 2, 1), values(provider.getTotalValueStatistic(), en, de));
			// Removing English at project level zeroes only English's count.
			manager.removeStatistic(en);
			assertEquals(List.of(4, 0, 1), values(provider.getTotalValueStatistic(), en, de));
			manager.removeStatistic();
			assertEquals(List.of(0, 0, 0), values(provider.getTotalValueStatistic(), en, de));

			// Project-level events carry a null path, and language-specific events append the
			// language code.
			assertEquals(List.of("ADD x.strings", "UPDATE x.strings", "UPDATE x.strings de", "REMOVE x.strings de",
					"REMOVE x.strings", "UPDATE null", "REMOVE null en", "REMOVE null"), recorder.describe());
		} finally {
			service().removeStatisticChangeListener(recorder);
		}
	}

	/**
	 * Reads the all-texts metric as base, English and German, in that order, so the result
	 * compares against List.of(base, en, de).
	 */
	private static List<Integer> values(Statistics statistics, TranslateLanguage en, TranslateLanguage de) {
		Metric metric = metric(ALL);
		return List.of(statistics.getMetricValue(metric), statistics.getMetricValue(metric, en),
				statistics.getMetricValue(metric, de));
	}

	/**
	 * The same base value, translated value and percentage for every metric and language.
	 */
	private static Statistics statistics(int base, int translated, float percent) {
		// Answers every query with fixed numbers whatever the metric or language, so each expected
		// read follows directly from the arguments.
		return new Statistics() {
			@Override
			public int getMetricValue(Metric metric) {
				return base;
			}

			@Override
			public int getMetricValue(Metric metric, TranslateLanguage language) {
				return translated;
			}

			@Override
			public float getMetricPercentage(Metric metric, TranslateLanguage language) {
				return percent;
			}
		};
	}
}
