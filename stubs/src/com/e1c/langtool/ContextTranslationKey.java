package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

import java.util.Objects;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's translation key: a text of a source file, identified by the file's
 * project-relative path, the text and its kind. Keys are equal when all three are.
 */
public final class ContextTranslationKey {
	private final IPath resourceId;
	private final String text;
	private final FeatureSettings featureSettings;

	public ContextTranslationKey(IPath resourceId, String text, FeatureSettings featureSettings) {
		this.resourceId = resourceId;
		this.text = text;
		this.featureSettings = featureSettings;
	}

	public IPath getResourceId() {
		return resourceId;
	}

	public String getText() {
		return text;
	}

	public FeatureSettings getFeatureSettings() {
		return featureSettings;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ContextTranslationKey other)) {
			return false;
		}
		return Objects.equals(resourceId, other.resourceId) && Objects.equals(text, other.text)
				&& featureSettings == other.featureSettings;
	}

	@Override
	public int hashCode() {
		return Objects.hash(resourceId, text, featureSettings);
	}
}
