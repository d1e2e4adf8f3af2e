/*
 * Checks that the platform adapter manager turns a file, a folder or the whole project into its
 * Statistics. It also checks that a resource adapts to a TranslateLanguage only when the project
 * has a single interface language.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.ALL;
import static com.e1c.langtool.stat.tests.TestWorkspace.assertValues;
import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Statistics;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * The adapters that plugin.xml registers.
 */
public class AdaptersTest {

	@Test
	public void adaptsResourcesToStatisticsAndLanguage() throws Exception {
		IProject project = computedSample("adapted");
		IAdapterManager adapters = Platform.getAdapterManager();
		// The all-texts metric of a/one.strings has 3 texts. English translates Open and Save,
		// which is 2 of 3 (66.67%), and German translates Open and Catalog, also 2.
		assertValues(project, adapters.getAdapter(project.getFile("a/one.strings"), Statistics.class), ALL, 3, 2,
				66.67f, 2, 66.67f);
		assertValues(project, adapters.getAdapter(project.getFolder("b/c"), Statistics.class), ALL, 2, 0, 0, 2, 100);
		// The project level sums both files: 3 plus 2 gives 5 texts. English has 2 of 5 (40%), and
		// German has 2 plus 2, so 4 of 5 (80%).
		assertValues(project, adapters.getAdapter(project, Statistics.class), ALL, 5, 2, 40, 4, 80);
		// Two interface languages: no single language.
		assertNull(adapters.getAdapter(project.getFile("a/one.strings"), TranslateLanguage.class));
		// With a single interface language the adapter answers it, here for a folder handle x that
		// is never created.
		IProject single = createProject("single", "langtool.properties", "interfaceLanguages=fr\n");
		assertEquals("fr", adapters.getAdapter(single.getFolder("x"), TranslateLanguage.class).getLanguageCode());
	}
}
