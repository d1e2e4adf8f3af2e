/*
 * Extends the shared metric storage with a per-resource map of percentages and a stored total
 * percentage, both kept in the same database file as the inherited values. afterOpenDb creates or
 * reopens them once the base structures exist, and beforeClose clears them, so while the storage
 * is closed every accessor here returns an empty result or null, or does nothing. Each accessor
 * first calls checkOrOpen and then holds the shared read lock, which keeps open, close and delete
 * waiting until the call finishes.
 */
package com.e1c.langtool.internal.stat.db;

import java.io.File;
import java.util.Map;

import org.mapdb.Atomic;
import org.mapdb.BTreeKeySerializer;
import org.mapdb.DB;
import org.mapdb.Serializer;

public class LanguageMetricStorage
	extends MetricStorage
{
	private static final String TOTAL_PERCENTAGE = "totalPercentage"; //$NON-NLS-1$
	private Map<Long, MetricPercentage> percentage;
	private Atomic.Var<MetricPercentage> totalPercentage;

	public LanguageMetricStorage(File dbFile)
	{
		super(dbFile);
	}
	
	public MetricPercentage getTotalPercentage()
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (totalPercentage == null)
				return new MetricPercentage();
			return totalPercentage.get();
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public void setTotalPercentage(MetricPercentage totalPercentage)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (this.totalPercentage == null)
				return;
			this.totalPercentage.set(totalPercentage);
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricPercentage getMetricPercentage(long id)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (percentage == null)
				return null;
			return percentage.get(id);
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricPercentage putMetricPercentage(long id, MetricPercentage data)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (percentage == null)
				return null;
			MetricPercentage result = percentage.put(id, data);
			if (result != null)
			{
				// When an existing entry is replaced, the stored total is reset to an empty
				// percentage; adding under a new id leaves the total unchanged. The nested
				// setTotalPercentage takes the read lock again, which the reentrant lock allows.
				setTotalPercentage(new MetricPercentage());
			}
			return result;
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricPercentage removeMetricPercentage(long id)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (percentage == null)
				return null;
			MetricPercentage result = percentage.remove(id);
			if (result != null)
			{
				// Removing an existing entry resets the stored total in the same way; removing an
				// unknown id leaves it untouched.
				setTotalPercentage(new MetricPercentage());
			}
			return result;
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	

	@Override
	protected void afterOpenDb(DB db)
	{
		// One serializer instance is shared by the tree map values and the total variable.
		Serializer<MetricPercentage> valueSerializer = new MetricPercentageSerializer();
		percentage = db.createTreeMap("percentage") //$NON-NLS-1$
			.keySerializer(BTreeKeySerializer.ZERO_OR_POSITIVE_LONG)
			.valueSerializer(valueSerializer)
			.valuesOutsideNodesEnable()
			.counterEnable()
			.makeOrGet();
		if (db.exists(TOTAL_PERCENTAGE))
		{
			totalPercentage = db.getAtomicVar(TOTAL_PERCENTAGE);
		}
		else
		{
			totalPercentage = db.createAtomicVar(TOTAL_PERCENTAGE, new MetricPercentage(), valueSerializer);
		}
	}
	
	@Override
	protected void beforeClose()
	{
		percentage = null;
		totalPercentage = null;
		super.beforeClose();
	}
	

}
