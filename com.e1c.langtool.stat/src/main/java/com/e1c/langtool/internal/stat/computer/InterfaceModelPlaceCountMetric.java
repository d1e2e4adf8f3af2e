/*
 * A process-wide singleton Metric identified by the interface-model-place-count ID. It takes its
 * title and description from Messages and sums values through the ADD grouping rule. Equality and
 * hash code depend only on the class and the ID, so instances compare equal even if more than one
 * were ever created.
 */
package com.e1c.langtool.internal.stat.computer;

import com.e1c.langtool.internal.stat.GroupingMetrics;
import com.e1c.langtool.stat.GroupingRule;
import com.e1c.langtool.stat.Metric;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

class InterfaceModelPlaceCountMetric implements Metric
{

	private static final String ID = "interface-model-place-count"; //$NON-NLS-1$

	/**
	 * Volatile so that a thread reading a non-null reference also sees a fully constructed object
	 * under double-checked locking.
	 */
	private static volatile InterfaceModelPlaceCountMetric instance;

	public static InterfaceModelPlaceCountMetric getInstance()
	{
		// Reading the volatile field once into a local avoids a second volatile read on the fast
		// path, once the instance exists.
		InterfaceModelPlaceCountMetric localInstance = instance;
		if (localInstance == null)
		{
			synchronized (InterfaceModelPlaceCountMetric.class)
			{
				localInstance = instance;
				// The check is repeated under the class lock because another thread may have
				// created the instance between the first check and acquiring the lock.
				if (localInstance == null)
				{
					instance = localInstance = new InterfaceModelPlaceCountMetric();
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
		InterfaceModelPlaceCountMetric other = (InterfaceModelPlaceCountMetric)obj;
		return Objects.equals(ID, other.getID());
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getTitle()
	{
		return Messages.CountInterfaceModelPlaceMetricComputer_Title;
	}

	@Override
	public String getDescription()
	{
		return Messages.CountInterfaceModelPlaceMetricComputer_Description;
	}

	@Override
	public @NonNull GroupingRule getGroupingRule()
	{
		return GroupingMetrics.ADD;
	}

}
