/*
 * Manages one MapDB file holding a per-resource map of integer metric values, keyed by
 * non-negative long ids, plus a stored total. Public accessors call checkOrOpen, which opens the
 * file lazily and on failure deletes and recreates it, then work under the read lock. open, close
 * and delete take the write lock, so they wait for accessors already running. Subclasses add their
 * own structures in afterOpenDb, which runs at the end of doOpen, and drop them in beforeClose,
 * which runs before the database is closed.
 */
package com.e1c.langtool.internal.stat.db;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.internal.stat.StatPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IStatus;
import org.mapdb.Atomic;
import org.mapdb.BTreeKeySerializer;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

public abstract class MetricStorage
{
	private static final String TOTAL_VALUES = "totalValues"; //$NON-NLS-1$
	private static final String VERSION_KEY = "version"; //$NON-NLS-1$
	
	/**
	 * A file stamped with any other positive version is deleted and recreated on open.
	 */
	private static final int STORAGE_VERSION = 2;
	
	protected final ReadWriteLock initLock = new ReentrantReadWriteLock(false);
	/**
	 * Volatile so open can return early without the lock once another thread has finished opening;
	 * while false, accessors return empty totals or null, or do nothing.
	 */
	private volatile boolean initialized;
	private final File dbFile;
	private DB db;
	private Map<Long, MetricValues> values;
	private Atomic.Var<MetricValues> totalValues;
	
	
	public MetricStorage(File dbFile)
	{
		this.dbFile = dbFile;
	}

	public MetricValues getTotalValues()
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (!initialized)
				return new MetricValues();
			return totalValues.get();
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public void setTotalValues(MetricValues totalValues)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (!initialized)
				return;
			this.totalValues.set(totalValues);
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricValues getMetricValues(long id)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (!initialized)
				return null;
			return values.get(id);
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricValues putMetricValues(long id, MetricValues data)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (!initialized)
				return null;
			MetricValues result = values.put(id, data);
			// Replacing or removing an existing entry resets the stored total to empty; adding
			// under a new id leaves it as is.
			if (result != null)
			{
				setTotalValues(new MetricValues());
			}
			return result;
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public MetricValues removeMetricValues(long id)
	{
		checkOrOpen();
		initLock.readLock().lock();
		try
		{
			if (!initialized)
				return null;
			MetricValues result = values.remove(id);
			if (result != null)
			{
				setTotalValues(new MetricValues());
			}
			return result;
		}
		finally
		{
			initLock.readLock().unlock();
		}
	}
	
	public void open()
	{
		if (initialized)
			return;
		initLock.writeLock().lock();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			// doOpen runs with this class's loader as the thread context loader, and the caller's
			// loader is restored even if opening throws.
			Thread.currentThread().setContextClassLoader(MetricStorage.class.getClassLoader());
			doOpen();
			initialized = true;
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(loader);
			initLock.writeLock().unlock();
		}
	}
	
	public void close() 
	{
		initLock.writeLock().lock();
		try
		{
			doClose();
			initialized = false;
		}
		finally
		{
			initLock.writeLock().unlock();
		}
	}
	
	public void delete()
	{
		initLock.writeLock().lock();
		try
		{
			// close takes the write lock already held here, which the reentrant lock permits,
			// before the files are removed.
			close();
			TranslationUtils.cleanUpMabDbFiles(dbFile);
		}
		finally
		{
			initLock.writeLock().unlock();
		}
	}
	
	private void doClose()
	{
		beforeClose();
		values = null;
		totalValues = null;
		if (db != null && !db.isClosed()) 
			db.close();
		db = null;
	}
	
	protected void beforeClose()
	{}

	protected void checkOrOpen()
	{
		initLock.readLock().lock();
		try
		{
			if (initialized) 
				return;
		}
		finally
		{
			initLock.readLock().unlock();
		}
		
		// After the read check fails, the write lock is taken and the flag checked again, so only
		// one thread opens; open then takes the same write lock again.
		initLock.writeLock().lock();
		try
		{
			synchronized (this)
			{
				if (initialized)
					return;
				
				try
				{
					open();
				}
				catch (Throwable e)
				{
					// If the first open throws, the storage is closed, its files deleted and a
					// fresh open tried; a failure of that retry is only logged.
					String message = MessageFormat
						.format("Restart statistics storage because cannot open file: {0}", dbFile); //$NON-NLS-1$
					IStatus status = StatPlugin.createErrorStatus(message, e);
					StatPlugin.log(status);
					try
					{
						close();
						delete();
						open();
					}
					catch (Exception e2)
					{
						StatPlugin.logError(e2);
					}
				}
				
				// If it is still closed after the retry, the files are removed so the next call
				// starts from an empty database.
				if (!initialized)
				{
					try
					{
						delete();
					}
					catch (Exception e2)
					{
						StatPlugin.logError(e2);
					}
				}
	
			}
		}
		finally
		{
			initLock.writeLock().unlock();
		}
	}
	
	private void doOpen()
	{
		try
		{
			Files.createDirectories(dbFile.getParentFile().toPath());
		}
		catch (IOException e)
		{
			StatPlugin.logError(e);
		}
		db = openDb(dbFile);
		Atomic.Integer storageVersion = db.getAtomicInteger(VERSION_KEY);
		// A stored version of 0 is treated as a new file and only stamped; any other positive
		// value different from STORAGE_VERSION makes delete run and the database reopen.
		if (storageVersion.get() > 0 && storageVersion.get() != STORAGE_VERSION)
		{
			// Old data. Delete.
			delete();
			db = openDb(dbFile);
			storageVersion = db.getAtomicInteger(VERSION_KEY);
		}
		storageVersion.set(STORAGE_VERSION);
		
		
		Serializer<MetricValues> valueSerializer = new MetricValuesSerializer();
		values = db.createTreeMap("values") //$NON-NLS-1$
			.keySerializer(BTreeKeySerializer.ZERO_OR_POSITIVE_LONG)
			.valueSerializer(valueSerializer)
			.valuesOutsideNodesEnable()
			.counterEnable()
			.makeOrGet();
		if (db.exists(TOTAL_VALUES))
		{
			totalValues = db.getAtomicVar(TOTAL_VALUES);
		}
		else
		{
			totalValues = db.createAtomicVar(TOTAL_VALUES, new MetricValues(), valueSerializer);
		}
		
		// Subclass structures are created last, after the version check and the base structures.
		afterOpenDb(db);
	}
	
	protected void afterOpenDb(DB db)
	{}

	private DB openDb(File file)
	{
		// With transactions off, changes go to the file without commit or rollback; the database
		// is also closed at JVM shutdown.
		return DBMaker.newFileDB(file)
			.transactionDisable()
			.closeOnJvmShutdown()
			.cacheLRUEnable()
			.snapshotEnable()
			.make();
	}

}
