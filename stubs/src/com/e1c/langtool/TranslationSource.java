package com.e1c.langtool;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's translation source: a {@code .strings} file of a project.
 */
public final class TranslationSource {
	private final IFile file;

	TranslationSource(IFile file) {
		this.file = file;
	}

	public IPath getProjectRelativePath() {
		return file.getProjectRelativePath();
	}
}
