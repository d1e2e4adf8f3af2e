package com.e1c.langtool.collector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's collecting cache listener. An event carries the project-relative path of
 * a changed source, or an empty path when the whole project changed.
 */
@FunctionalInterface
public interface ICollectingCacheChangeListener {

	void cacheChanged(Event event);

	final class Event {
		private final IProject project;
		private final IPath path;

		public Event(IProject project, IPath path) {
			this.project = project;
			this.path = path;
		}

		public IProject getProject() {
			return project;
		}

		public IPath getPath() {
			return path;
		}
	}
}
