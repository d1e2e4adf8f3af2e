/*
 * Checks the three metrics from the extension point. It covers their titles in the order
 * getMetrics returns them, descriptions that start with "Number of", and which languages each
 * metric applies to.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.INTERFACE;
import static com.e1c.langtool.stat.tests.TestWorkspace.MODEL;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.language;
import static com.e1c.langtool.stat.tests.TestWorkspace.metric;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * The metrics registered on the extension point.
 */
public class MetricsTest {

	@Test
	public void metricsHaveTitlesAndTheModelMetricAppliesToModelLanguages() throws Exception {
		// German is both an interface and a model language, while English is an interface language
		// only.
		IProject project = createProject("metrics", "langtool.properties", "interfaceLanguages=en,de\nmodelLanguages=de\n");
		// The same order appears in ReadingTest's metric IDs and in the export column groups.
		assertEquals(List.of("Interface texts", "Model texts", "All texts"),
				service().getMetrics().stream().map(Metric::getTitle).toList());
		assertTrue(service().getMetrics().stream().allMatch(metric -> metric.getDescription().startsWith("Number of")));
		TranslateLanguage english = language(project, "en");
		TranslateLanguage german = language(project, "de");
		// The model-text metric applies only to model languages: yes for German, no for English.
		// The interface and all-texts metrics apply to English.
		assertTrue(metric(MODEL).isApplicable(german));
		assertFalse(metric(MODEL).isApplicable(english));
		assertTrue(metric(INTERFACE).isApplicable(english));
		assertTrue(metric(ALL).isApplicable(english));
	}
}
