/*
 * Holds an unmodifiable copy of per-key float percentages; the no-argument form holds an empty
 * map.
 */
package com.e1c.langtool.internal.stat.db;

import java.util.Map;

public final class MetricPercentage
{
	private final Map<String, Float> values;
	
	public MetricPercentage()
	{
		this.values = Map.of();
	}
	
	public MetricPercentage(Map<String, Float> values)
	{
		this.values = Map.copyOf(values);
	}
	
	public Map<String, Float> getPercentage()
	{
		return values;
	}
	
}
