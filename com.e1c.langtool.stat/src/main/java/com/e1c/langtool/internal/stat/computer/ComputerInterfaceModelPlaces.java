/*
 * Counts translation keys and translated keys for one language, for the
 * interface-model-place-count metric. The base value is every key given. The translated value
 * keeps only keys whose feature settings suit the language and that have a non-empty stored
 * translation.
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

public final class ComputerInterfaceModelPlaces implements StatisticsComputer
{

	/**
	 * Field injection: the manager stays null until the injector has filled in this instance, so
	 * the compute methods need an injected instance.
	 */
	@Inject
	private ITranslationStorageManager storageManager;

	@Override
	public Metric getMetric()
	{
		return InterfaceModelPlaceCountMetric.getInstance();
	}

	@Override
	public int computeBaseValue(IProject project, Collection<ContextTranslationKey> keys)
	{
		// Takes every key without filtering. For example, 5 keys give a base value of 5 whatever
		// their feature settings.
		return keys.size();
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
			// A key counts only if its feature is valid for the language and its stored
			// translation is non-empty. For example, with 5 keys, 3 valid for the language and 2
			// of those stored non-empty, the result is 2.
			if (TranslationUtils.isValidFeatureForLanguage(featureSettings, language))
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
