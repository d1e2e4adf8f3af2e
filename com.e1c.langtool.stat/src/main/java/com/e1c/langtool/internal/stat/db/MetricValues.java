/*
 * Holds an unmodifiable copy of per-key integer values; the no-argument form holds an empty map.
 */
package com.e1c.langtool.internal.stat.db;

import java.util.Map;

public final class MetricValues
{
	private final Map<String, Integer> values;
	
	public MetricValues()
	{
		this.values = Map.of();
	}
	
	public MetricValues(Map<String, Integer> values)
	{
		this.values = Map.copyOf(values);
	}
	
	public Map<String, Integer> getValues()
	{
		return values;
	}
}
