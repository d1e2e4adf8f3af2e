/*
 * A lazily created singleton Metric for model place counts. It reports the model-place-count ID,
 * titles and descriptions from Messages, and the ADD grouping rule. It also overrides
 * isApplicable, so the metric applies only to languages that TranslationUtils treats as model
 * languages.
 */
package com.e1c.langtool.internal.stat.computer;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.internal.stat.GroupingMetrics;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.GroupingRule;
import com.e1c.langtool.stat.Metric;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

class ModelPlaceCountMetric implements Metric
{
	private static final String ID = "model-place-count"; //$NON-NLS-1$

	private static volatile ModelPlaceCountMetric instance;

	/**
	 * Double-checked locking on the volatile field: the unlocked read serves later calls, and the
	 * locked recheck keeps concurrent first calls from building two instances.
	 */
	public static ModelPlaceCountMetric getInstance()
	{
		ModelPlaceCountMetric localInstance = instance;
		if (localInstance == null)
		{
			synchronized (ModelPlaceCountMetric.class)
			{
				localInstance = instance;
				if (localInstance == null)
				{
					instance = localInstance = new ModelPlaceCountMetric();
				}
			}
		}
		return localInstance;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(ID);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ModelPlaceCountMetric other = (ModelPlaceCountMetric)obj;
		// Compares IDs only after the class check, so any two instances of this class are equal
		// and hash alike, since hashCode uses the same constant ID.
		return Objects.equals(ID, other.getID());
	}

	@Override
	public String getTitle()
	{
		return Messages.CountModelPlaceMetricComputer_Title;
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getDescription()
	{
		return Messages.CountModelPlaceMetricComputer_Description;
	}

	@Override
	public @NonNull GroupingRule getGroupingRule()
	{
		return GroupingMetrics.ADD;
	}

	@Override
	public boolean isApplicable(@NonNull TranslateLanguage language)
	{
		// Restricts where the metric is used: a language for which isModelLanguage is false makes
		// the metric inapplicable, even though the computer can still count keys for it.
		return TranslationUtils.isModelLanguage(language);
	}

}
