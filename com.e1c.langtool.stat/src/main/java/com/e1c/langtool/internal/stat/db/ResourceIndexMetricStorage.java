/*
 * Adds to the base storage a persistent map from resource path to long id and a counter that
 * issues new ids, both created in afterOpenDb and dropped in beforeClose. Each new id is one more
 * than the last issued, and the counter is stored in the database file, so ids stay unique across
 * sessions.
 */
package com.e1c.langtool.internal.stat.db;

import com.e1c.langtool.collector.PathSerializer;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.mapdb.Atomic;
import org.mapdb.DB;
import org.mapdb.Serializer;

public class ResourceIndexMetricStorage
	extends MetricStorage
{
	
	private Atomic.Long lastId;
	private Map<IPath, Long> resources;

	public ResourceIndexMetricStorage(File file)
	{
		super(file);
	}

	public Map<IPath, Long> getResources()
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			// Returns the map itself, or null if the storage could not be opened.
			return resources;
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public Long getResourceId(IPath path)
	{
		if (path == null || path.isEmpty())
			return null;
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			return resources.get(path);
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}

	public long getResourceIdOrNew(IPath path)
	{
		// Null or empty paths get id 0 without opening the store; getResourceId returns null for
		// them instead.
		if (path == null || path.isEmpty())
			return 0L;
		
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			// computeIfAbsent calls newId only for unknown paths, so a known path keeps its id.
			return resources.computeIfAbsent(path, p -> newId());
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	@Override
	protected void afterOpenDb(DB db)
	{
		lastId = db.getAtomicLong("lastId"); //$NON-NLS-1$
		
		Serializer<IPath> pathSerializer = new PathSerializer();
		resources = db.createHashMap("resources") //$NON-NLS-1$
			.keySerializer(pathSerializer)
			.valueSerializer(Serializer.LONG)
			.counterEnable()
			.makeOrGet();
	}
	
	@Override
	protected void beforeClose()
	{
		resources = null;
		lastId = null;
		super.beforeClose();
	}

	private Long newId()
	{
		return lastId.incrementAndGet();
	}
}
