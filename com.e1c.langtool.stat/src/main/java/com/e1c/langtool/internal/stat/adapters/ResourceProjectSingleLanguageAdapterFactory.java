/*
 * Adapts any workspace resource to the TranslateLanguage of its project, asking the injected
 * ITranslatingProjectManager for the project's translation settings. A language is returned only
 * when the project is translating and lists exactly one interface language. Anything else gives
 * null.
 */
package com.e1c.langtool.internal.stat.adapters;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.google.inject.Inject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.annotation.NonNull;

public class ResourceProjectSingleLanguageAdapterFactory implements IAdapterFactory
{

	private static final Class<?>[] CLASSES = new Class<?>[] { TranslateLanguage.class };

	private final ITranslatingProjectManager translatingProjectManager;

	@Inject
	public ResourceProjectSingleLanguageAdapterFactory(ITranslatingProjectManager translatingProjectManager)
	{
		super();
		this.translatingProjectManager = translatingProjectManager;
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		if (!(adaptableObject instanceof IResource resource))
		{
			return null;
		}

		if (adapterType == TranslateLanguage.class)
		{
			@NonNull
			ITranslatingProject translating = translatingProjectManager.getProject(resource.getProject());
			// The size check makes the answer unambiguous. With interface languages [en] the
			// result is en. With [en, de], or with an empty list, no language is chosen and the
			// method falls through to null.
			if (translating.isTranslating() && translating.getInterfaceLanguages()
				.size() == 1)
			{
				return adapterType.cast(translating.getInterfaceLanguages().get(0));
			}
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return CLASSES;
	}

}
