package com.e1c.langtool.collector;

import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's text collection. Each non-empty line of a {@code .strings} file is one
 * text: a line starting with {@code model:} is a model text, any other an interface text.
 */
public interface IFeatureValueCollectingService {

	/**
	 * Hands the action one value per text of the kinds that the parameters ask for.
	 */
	void collectFile(IFile file, CollectingParameters parameters, Consumer<FeatureValue> action,
			IProgressMonitor monitor);
}
