/*
 * Shared fixture for the tests. It builds workspace projects from path and content pairs, reaches
 * StatisticsService and the translating-project manager through the OSGi registry, waits for and
 * detects jobs of the statistics family, restarts the bundle, and locates each project's store
 * folder. SAMPLE yields known counts: 3 interface texts and 2 model texts, English translating 2
 * and German 4. Recorder keeps one project's change events and renders them as strings for
 * comparison.
 */
package com.e1c.langtool.stat.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsChangeEvent;
import com.e1c.langtool.stat.StatisticsChangeListener;
import com.e1c.langtool.stat.StatisticsService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Workspace projects and the services the tests reach through the OSGi registry.
 */
final class TestWorkspace {
	/**
	 * Two interface languages, German also a model language; sources in folders a and b/c.
	 */
	static final String[] SAMPLE = { //
			"langtool.properties", "interfaceLanguages=en,de\nmodelLanguages=de\n", //
			"a/one.strings", "Open\nSave\nmodel:Catalog\n", //
			"a/one.strings.en", "Open=Open\nSave=Save\n", //
			"a/one.strings.de", "Open=Öffnen\nCatalog=Katalog\n", //
			"b/c/two.strings", "Close\nmodel:Document\n", //
			"b/c/two.strings.de", "Close=Schließen\nDocument=Dokument\n" };

	/**
	 * Metric IDs as registered; metric() resolves each one to its Metric through the service.
	 */
	static final String INTERFACE = "interface-place-count";
	static final String MODEL = "model-place-count";
	static final String ALL = "interface-model-place-count";

	private TestWorkspace() {
	}

	/**
	 * The statistics bundle; its context serves the lookups, and the tests stop and start it.
	 */
	static Bundle bundle() {
		return FrameworkUtil.getBundle(StatisticsService.class);
	}

	/**
	 * Fails the test with the type's name when nothing of that type is published, instead of
	 * returning null.
	 */
	static <T> T service(Class<T> type) {
		BundleContext context = bundle().getBundleContext();
		ServiceReference<T> reference = context.getServiceReference(type);
		assertNotNull(reference, type.getName() + " is not published");
		return context.getService(reference);
	}

	static StatisticsService service() {
		return service(StatisticsService.class);
	}

	/**
	 * orElseThrow raises NoSuchElementException when no registered metric has the given ID.
	 */
	static Metric metric(String id) {
		return service().getMetrics().stream().filter(metric -> metric.getID().equals(id)).findFirst().orElseThrow();
	}

	/**
	 * Searches only interface languages, so a code that is only a model language would not be
	 * found.
	 */
	static TranslateLanguage language(IProject project, String code) {
		return service(ITranslatingProjectManager.class).getProject(project).getInterfaceLanguages().stream()
				.filter(language -> language.getLanguageCode().equals(code)).findFirst().orElseThrow();
	}

	/**
	 * Creates a new project (any older one of that name is deleted) with the given path and content
	 * pairs.
	 */
	static IProject createProject(String name, String... pathsAndContents) throws CoreException {
		// getProject returns a handle even when no project exists; exists tells whether an earlier
		// run left one behind.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Deletes the content too, forced, so files from an earlier run cannot leak into the
			// new project.
			project.delete(true, true, null);
		}
		// One workspace operation batches the create, open and writes, so listeners see a single
		// resource change instead of one per file.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project.create(null);
			project.open(null);
			write(project, pathsAndContents);
		}, null);
		return project;
	}

	/**
	 * Creates the sample project and computes its full statistics.
	 */
	static IProject computedSample(String name) throws Exception {
		// Drains earlier jobs first so that they do not overlap this project's recompute.
		waitForJobs();
		IProject project = createProject(name, SAMPLE);
		// Starts the recompute explicitly, because without a listener nothing recomputes on its
		// own.
		service().getManager(project).startRecomputeFullStatistic();
		waitForJobs();
		return project;
	}

	static void write(IProject project, String... pathsAndContents) throws CoreException {
		// The arguments alternate path and content, so the loop steps by 2. An odd count fails at
		// i + 1 with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			IFile file = project.getFile(pathsAndContents[i]);
			// Creates each missing parent folder from the top down, leaving out the last segment,
			// which is the file. For b/c/two.strings, the counts 1 and 2 give b and then b/c.
			for (int segments = 1; segments < file.getProjectRelativePath().segmentCount(); segments++) {
				IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(segments));
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
			}
			ByteArrayInputStream content = new ByteArrayInputStream(
					pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			// An existing file has its contents replaced without local history, so an edit shows
			// up as a content change, not as a new file.
			if (file.exists()) {
				file.setContents(content, true, false, null);
			} else {
				file.create(content, true, null);
			}
		}
	}

	/**
	 * Checks a metric's base value, and its value and percentage for English and German.
	 */
	static void assertValues(IProject project, Statistics statistics, String metricId, int base, int english,
			float englishPercent, int german, float germanPercent) {
		Metric metric = metric(metricId);
		TranslateLanguage en = language(project, "en");
		TranslateLanguage de = language(project, "de");
		// Comparing the three counts as one list reports all of them in a single failure message.
		assertEquals(List.of(base, english, german), List.of(statistics.getMetricValue(metric),
				statistics.getMetricValue(metric, en), statistics.getMetricValue(metric, de)), metricId);
		// Percentages are compared within 0.01, so 66.67f matches two thirds.
		assertEquals(englishPercent, statistics.getMetricPercentage(metric, en), 0.01f, metricId + " en %");
		assertEquals(germanPercent, statistics.getMetricPercentage(metric, de), 0.01f, metricId + " de %");
	}

	static void waitForJobs() throws InterruptedException {
		// join blocks until no job of the statistics family is waiting, sleeping or running.
		Job.getJobManager().join(StatisticsService.FAMILY_JOB_NAME, null);
	}

	static boolean jobPending() {
		// find also returns jobs that are waiting or sleeping, so work that is scheduled but not
		// yet running counts as pending.
		return Job.getJobManager().find(StatisticsService.FAMILY_JOB_NAME).length > 0;
	}

	static IPath path(String path) {
		return IPath.fromOSString(path);
	}

	static File storeFolder(IProject project) {
		// Each project's store lies under the bundle's state location, in stat followed by the
		// project name.
		return Platform.getStateLocation(bundle()).append("stat").append(project.getName()).toFile();
	}

	/**
	 * Drains jobs first so that stopping the bundle does not cut off a recompute.
	 */
	static void restart() throws Exception {
		waitForJobs();
		bundle().stop();
		bundle().start();
	}

	/**
	 * Records the events it is sent about one project.
	 */
	static final class Recorder implements StatisticsChangeListener {
		/**
		 * CopyOnWriteArrayList lets events arrive from job threads while the test reads or clears
		 * the list.
		 */
		final List<StatisticsChangeEvent> events = new CopyOnWriteArrayList<>();
		private final IProject project;

		Recorder(IProject project) {
			this.project = project;
		}

		@Override
		public void statisticsChanged(StatisticsChangeEvent event) {
			// Drops events about other projects that share the workspace.
			if (event.getProject().equals(project)) {
				events.add(event);
			}
		}

		/**
		 * Renders each event as its type and path, plus the language code when one is set.
		 * Project-level events show null as the path.
		 */
		List<String> describe() {
			return events.stream()
					.map(event -> event.getType() + " " + event.getPath()
							+ (event.getLanguage() == null ? "" : " " + event.getLanguage().getLanguageCode()))
					.toList();
		}
	}
}
