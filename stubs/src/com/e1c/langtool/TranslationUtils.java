package com.e1c.langtool;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the IDE's translation utilities. A translation source is a file with the extension
 * {@code strings}; an interface text is valid for every language, a model text for model languages.
 */
public final class TranslationUtils {

	public static final String SOURCE_EXTENSION = "strings"; //$NON-NLS-1$

	private TranslationUtils() {
	}

	/**
	 * @return the source of a {@code .strings} file, or null for any other resource
	 */
	public static TranslationSource getTranslationSource(IResource resource) {
		if (resource instanceof IFile file && SOURCE_EXTENSION.equals(file.getFileExtension())) {
			return new TranslationSource(file);
		}
		return null;
	}

	public static boolean isModelLanguage(TranslateLanguage language) {
		return language.isModel();
	}

	public static boolean isValidFeatureForLanguage(FeatureSettings settings, TranslateLanguage language) {
		return settings.isInterface() || isModelLanguage(language);
	}

	/**
	 * Deletes a MapDB file with its {@code .p} and {@code .t} companions.
	 */
	public static void cleanUpMabDbFiles(File file) {
		for (String suffix : new String[] { "", ".p", ".t" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new File(file.getPath() + suffix).delete();
		}
	}
}
