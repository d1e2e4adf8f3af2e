package com.e1c.langtool.platform;

import java.util.Locale;
import java.util.Objects;

/**
 * Stand-in for the IDE's translation language: a language code, its English name, and whether the
 * project translates model texts into it. Two languages are equal when their codes are.
 */
public final class TranslateLanguage {
	private final String languageCode;
	private final boolean model;

	public TranslateLanguage(String languageCode, boolean model) {
		this.languageCode = languageCode;
		this.model = model;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getName() {
		return Locale.forLanguageTag(languageCode).getDisplayLanguage(Locale.ENGLISH);
	}

	public boolean isModel() {
		return model;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TranslateLanguage other && Objects.equals(languageCode, other.languageCode);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(languageCode);
	}

	@Override
	public String toString() {
		return languageCode;
	}
}
