package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;

/**
 * Stand-in for the IDE's collected feature value: one text of a source file.
 */
public final class FeatureValue {
	private final ContextTranslationKey contextKey;

	public FeatureValue(ContextTranslationKey contextKey) {
		this.contextKey = contextKey;
	}

	public ContextTranslationKey getContextKey() {
		return contextKey;
	}
}
