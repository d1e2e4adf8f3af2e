/*
 * Computes the interface-place-count metric. Both counts are limited to keys whose feature
 * settings mark them as interface. The translated count also requires the feature to be valid for
 * the language and a non-empty translation stored by the project's translation reader.
 */
package com.e1c.langtool.internal.stat.computer;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.StatisticsComputer;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.google.inject.Inject;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.annotation.NonNull;

public final class ComputerInterfacePlaces implements StatisticsComputer
{
	/**
	 * Filled in by field injection, so the compute methods work only on an injected instance.
	 */
	@Inject
	private ITranslationStorageManager storageManager;

	@Override
	public Metric getMetric()
	{
		return InterfacePlaceCountMetric.getInstance();
	}

	@Override
	public int computeBaseValue(IProject project, Collection<ContextTranslationKey> keys)
	{
		// An empty key collection gives 0. Each key whose feature settings report isInterface adds
		// one.
		int count = 0;
		for (ContextTranslationKey key : keys)
		{
			if (key.getFeatureSettings()
				.isInterface())
			{
				count++;
			}
		}
		return count;
	}

	@Override
	public int computeTranslatedValue(IProject project, Collection<ContextTranslationKey> keys,
			TranslateLanguage language)
	{
		@NonNull
		IProjectTranslationReader reader = storageManager.getTranslationReader(project);
		int count = 0;
		for (ContextTranslationKey key : keys)
		{
			FeatureSettings featureSettings = key.getFeatureSettings();
			// The same isInterface filter as the base count comes first, so the translated count
			// is always a subset and can never exceed the base value. For example, 4 interface
			// keys with 3 stored non-empty give 3 out of 4.
			if (featureSettings.isInterface() && TranslationUtils.isValidFeatureForLanguage(featureSettings, language))
			{
				String translation = reader.getStoredTranslation(key, language);
				if (StringUtils.isNotEmpty(translation))
				{
					count++;
				}
			}
		}
		return count;
	}

}
