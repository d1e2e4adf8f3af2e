/*
 * A lazily created singleton Metric for the interface-place-count ID. It uses localized title and
 * description strings from Messages and the ADD grouping rule. Identity is based on class and ID
 * alone, matching the hash code built from the same ID.
 */
package com.e1c.langtool.internal.stat.computer;

import com.e1c.langtool.internal.stat.GroupingMetrics;
import com.e1c.langtool.stat.GroupingRule;
import com.e1c.langtool.stat.Metric;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

class InterfacePlaceCountMetric implements Metric
{
	private static final String ID = "interface-place-count"; //$NON-NLS-1$

	private static volatile InterfacePlaceCountMetric instance;

	/**
	 * Double-checked locking: the unlocked read handles the common case, and the locked recheck
	 * ensures that at most one instance is assigned to the volatile field.
	 */
	public static InterfacePlaceCountMetric getInstance()
	{
		InterfacePlaceCountMetric localInstance = instance;
		if (localInstance == null)
		{
			synchronized (InterfacePlaceCountMetric.class)
			{
				localInstance = instance;
				if (localInstance == null)
				{
					instance = localInstance = new InterfacePlaceCountMetric();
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
		// The exact-class comparison keeps other Metric types that happen to carry an equal ID
		// from matching.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		InterfacePlaceCountMetric other = (InterfacePlaceCountMetric)obj;
		return Objects.equals(ID, other.getID());
	}

	@Override
	public String getTitle()
	{
		return Messages.CountInterfacePlaceMetricComputer_Title;
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getDescription()
	{
		return Messages.CountInterfacePlaceMetricComputer_Description;
	}

	@Override
	public @NonNull GroupingRule getGroupingRule()
	{
		return GroupingMetrics.ADD;
	}
}
