package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Stand-in for the IDE's project collecting operation: collects every source of a project on a few
 * threads and hands each file with its values to an action.
 */
public final class ProjectMultiThreadCollectingOperation {
	private static final int THREADS = 2;

	private final IFeatureValueCollectingService collectingService;
	private final String threadNamePrefix;
	private final String operationTaskName;
	private final CollectingParameters parameters;
	private final IProject project;

	private ProjectMultiThreadCollectingOperation(Builder builder) {
		this.collectingService = builder.collectingService;
		this.threadNamePrefix = builder.threadNamePrefix;
		this.operationTaskName = builder.operationTaskName;
		this.parameters = builder.parameters;
		this.project = builder.project;
	}

	public void process(BiConsumer<IFile, Collection<FeatureValue>> action, IProgressMonitor monitor) {
		List<IFile> files = new ArrayList<>();
		try {
			project.accept(resource -> {
				if (TranslationUtils.getTranslationSource(resource) != null) {
					files.add((IFile) resource);
				}
				return true;
			});
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		SubMonitor progress = SubMonitor.convert(monitor, operationTaskName, files.size());
		AtomicInteger threadNumber = new AtomicInteger();
		ExecutorService executor = Executors.newFixedThreadPool(THREADS,
				task -> new Thread(task, threadNamePrefix + threadNumber.incrementAndGet()));
		try {
			List<Future<?>> results = new ArrayList<>();
			for (IFile file : files) {
				results.add(executor.submit(() -> {
					List<FeatureValue> values = new ArrayList<>();
					collectingService.collectFile(file, parameters, values::add, monitor);
					action.accept(file, values);
				}));
			}
			for (Future<?> result : results) {
				result.get();
				progress.worked(1);
			}
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			executor.shutdownNow();
		}
	}

	public static final class Builder {
		private IFeatureValueCollectingService collectingService;
		private String threadNamePrefix;
		private String operationTaskName;
		private CollectingParameters parameters;
		private IProject project;

		public static Builder newBuilder() {
			return new Builder();
		}

		public Builder collectingService(IFeatureValueCollectingService collectingService) {
			this.collectingService = collectingService;
			return this;
		}

		public Builder threadNamePrefix(String threadNamePrefix) {
			this.threadNamePrefix = threadNamePrefix;
			return this;
		}

		public Builder operationTaskName(String operationTaskName) {
			this.operationTaskName = operationTaskName;
			return this;
		}

		public Builder parameters(CollectingParameters parameters) {
			this.parameters = parameters;
			return this;
		}

		public Builder project(IProject project) {
			this.project = project;
			return this;
		}

		public ProjectMultiThreadCollectingOperation build() {
			return new ProjectMultiThreadCollectingOperation(this);
		}
	}
}
