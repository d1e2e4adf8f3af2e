package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the IDE's translating-project manager. A project is translating when its root holds
 * {@code langtool.properties} with a non-empty {@code interfaceLanguages} list.
 */
public interface ITranslatingProjectManager {

	/**
	 * @return the project's translation settings, never null
	 */
	ITranslatingProject getProject(IProject project);

	void addPostChangeListener(TranslatingProjectChangeListener listener);

	void removePostChangeListener(TranslatingProjectChangeListener listener);
}
