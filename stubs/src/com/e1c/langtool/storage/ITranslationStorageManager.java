package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the IDE's translation storage manager: gives each project's translation reader.
 */
public interface ITranslationStorageManager {

	IProjectTranslationReader getTranslationReader(IProject project);
}
