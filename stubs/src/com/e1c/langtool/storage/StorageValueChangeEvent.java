package com.e1c.langtool.storage;

import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Stand-in for the IDE's translation storage change: the key whose translations changed, and the
 * language.
 */
public final class StorageValueChangeEvent {
	private final Object translationKey;
	private final TranslateLanguage language;

	public StorageValueChangeEvent(Object translationKey, TranslateLanguage language) {
		this.translationKey = translationKey;
		this.language = language;
	}

	public Object getTranslationKey() {
		return translationKey;
	}

	public TranslateLanguage getLanguage() {
		return language;
	}
}
