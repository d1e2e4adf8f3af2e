package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Stand-in for the IDE's translation reader of one project. The translations of
 * {@code a/b.strings} into {@code de} are the lines {@code text=translation} of
 * {@code a/b.strings.de}.
 */
public interface IProjectTranslationReader {

	/**
	 * @return the stored translation of the key's text, or null
	 */
	String getStoredTranslation(ContextTranslationKey key, TranslateLanguage language,
			ITranslationStorageProvider.Storage.Type... types);

	void addValueChangedListener(IStorageValueChangedListener listener);
}
