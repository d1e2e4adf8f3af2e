package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the IDE's translating project: a workspace project with its translation languages.
 */
public interface ITranslatingProject {

	IProject getProject();

	boolean isTranslating();

	List<TranslateLanguage> getInterfaceLanguages();

	List<TranslateLanguage> getModelLanguages();
}
