/*
 * Command-line application that takes the project folder from the first argument and the export
 * files from the rest. It gets the statistics service from the OSGi registry and keeps the
 * service, the project and the project's manager in fields. The print and export methods use those
 * fields, so start must set them before either runs. Statistics are computed by background jobs,
 * so each step that changes them is followed by a join on the service's job family before
 * printing. The command loop reads standard input until it ends, then saves the workspace.
 */
package com.e1c.langtool.stat.example;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.FormatterUtil;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Plays the IDE's part: opens a project folder in the workspace, prints its translation statistics
 * and exports them. Then an empty input line refreshes and prints again, {@code export <file>}
 * exports, and the end of input stops the application.
 */
public class StatisticsApplication implements IApplication {

	private StatisticsService service;
	private IProject project;
	private StatisticsManager manager;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The first application argument is the project folder; any further arguments are export
		// files.
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (args == null || args.length == 0) {
			System.err.println("Usage: run.sh <workspace> <project folder> [export file...]");
			return Integer.valueOf(1);
		}
		// Made absolute and normalized, so the path can match a known project's location in
		// openProject.
		project = openProject(Path.of(args[0]).toAbsolutePath().normalize());
		service = service(StatisticsService.class);
		// The project's manager listens to the project's translation storage from now on.
		manager = service.getManager(project);
		// Prints each change event as its type, path and language code, with "-" for a missing
		// path or language.
		service.addStatisticChangeListener(event -> System.out.println("event " + event.getType() + " "
				+ (event.getPath() == null ? "-" : event.getPath()) + " "
				+ (event.getLanguage() == null ? "-" : event.getLanguage().getLanguageCode())));
		waitForStatistics();
		// The total of an empty store starts the first computation.
		Adapters.adapt(project, Statistics.class);
		// Waits for the computation that the adapt call started, so the first print shows computed
		// values.
		waitForStatistics();
		print();
		// Starts at 1 because index 0 is the project folder.
		for (int i = 1; i < args.length; i++) {
			export(args[i]);
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// readLine returns null at the end of input, which ends the loop.
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			if (line.isBlank()) {
				// Picks up file changes made outside the workspace; the resulting statistics jobs
				// are then joined before printing.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
				waitForStatistics();
				print();
			} else if (line.startsWith("export ")) {
				// "export  out.xls" becomes "out.xls" after trim.
				export(line.substring("export ".length()).trim());
			} else {
				System.out.println("Commands: an empty line refreshes, export <file> exports.");
			}
		}
		// As the IDE does on exit, so that the next start finds the project.
		ResourcesPlugin.getWorkspace().save(true, null);
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
		// The application ends with its input.
	}

	/**
	 * Makes the folder a workspace project at its location, or opens the one the workspace holds.
	 */
	private static IProject openProject(Path folder) throws Exception {
		// Matches projects by location, not by name, so a project created by an earlier run at the
		// same folder is reopened.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = IPath.fromOSString(folder.toString());
		for (IProject known : workspace.getRoot().getProjects()) {
			if (location.equals(known.getLocation())) {
				known.open(null);
				return known;
			}
		}
		// A new project is named after the folder's last segment, e.g. /work/demo gives "demo".
		IProject created = workspace.getRoot().getProject(location.lastSegment());
		IProjectDescription description = workspace.newProjectDescription(created.getName());
		description.setLocation(location);
		created.create(description, null);
		created.open(null);
		return created;
	}

	private static <T> T service(Class<T> type) {
		BundleContext context = FrameworkUtil.getBundle(StatisticsApplication.class).getBundleContext();
		// Used both for the statistics service and, on each print, for the project manager.
		return context.getService(context.getServiceReference(type));
	}

	private static void waitForStatistics() throws InterruptedException {
		// Blocks until no job of the statistics family is running or waiting.
		Job.getJobManager().join(StatisticsService.FAMILY_JOB_NAME, null);
	}

	private void print() {
		StatisticsProvider provider = service.getProvider(project);
		List<TranslateLanguage> languages = service(ITranslatingProjectManager.class).getProject(project)
				.getInterfaceLanguages();
		List<Pair<IPath, Statistics>> entries = new ArrayList<>();
		provider.statisticsIterator().forEachRemaining(entries::add);
		// Sorted by path string, so the output order is the same on each print.
		entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));
		for (Pair<IPath, Statistics> entry : entries) {
			print(entry.getKey().toString(), entry.getValue(), languages);
		}
		print("Total", provider.getTotalValueStatistic(), languages);
		// The adapter may give null, which prints as "-".
		TranslateLanguage language = Adapters.adapt(project, TranslateLanguage.class);
		System.out.println("Language: " + (language == null ? "-" : language.getName()));
	}

	private void print(String name, Statistics statistics, List<TranslateLanguage> languages) {
		System.out.println(name);
		// Each metric gives one line: title and source value, then each language's value and
		// percentage, as in "  <title>: 3 | <language> 1 (33.33%)".
		for (Metric metric : service.getMetrics()) {
			StringBuilder line = new StringBuilder("  ").append(metric.getTitle()).append(": ")
					.append(statistics.getMetricValue(metric));
			for (TranslateLanguage language : languages) {
				line.append(" | ").append(language.getName()).append(' ')
						.append(statistics.getMetricValue(metric, language)).append(" (")
						.append(FormatterUtil.format(statistics.getMetricPercentage(metric, language))).append("%)");
			}
			System.out.println(line);
		}
	}

	private void export(String file) {
		try {
			// The file name is resolved against the working directory.
			manager.exportStatistics(Path.of(file).toAbsolutePath());
			System.out.println("Exported " + file);
		} catch (Exception e) {
			System.out.println("Export failed: " + e.getMessage());
		}
	}
}
