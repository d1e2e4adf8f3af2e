/*
 * Splits a project's statistics across one index database and one database per language, all under
 * the plugin state location in stat/<project name>/. The index storage maps each resource path to
 * a long id and holds the language-independent values. Each language storage is opened lazily and
 * cached by language code, and it keys its values and percentages by those same ids, so ids must
 * always come from the index. languageCodes records every code passed in or first used, so delete
 * can remove a language's files even when its storage was never opened.
 */
package com.e1c.langtool.internal.stat.db;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.internal.stat.StatPlugin;
import com.e1c.langtool.platform.TranslateLanguage;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class ProjectMetricStorage
{
	private static final String DB_FOLDER = "stat"; //$NON-NLS-1$
	private static final String DB_FILE_NAME_INDEX = "index.db"; //$NON-NLS-1$
	
	/**
	 * Shared empty results returned when no entry exists for a path.
	 */
	private static final MetricValues EMPTY_VALUES = new MetricValues();
	private static final MetricPercentage EMPTY_PERCENTAGE = new MetricPercentage();
	
	private final IProject project;
	private final Map<String, LanguageMetricStorage> languageStorages;
	private final ResourceIndexMetricStorage indexStorage;
	/**
	 * Concurrent set, as it is seeded here and also added to from the per-language computeIfAbsent
	 * callbacks.
	 */
	private final Collection<String> languageCodes;

	public ProjectMetricStorage(IProject project, Collection<TranslateLanguage> languages)
	{
		languageStorages = new ConcurrentHashMap<>();
		this.project = project;
		languageCodes = languages
			.stream()
			.map(TranslateLanguage::getLanguageCode)
			.collect(Collectors.toCollection(ConcurrentHashMap::newKeySet));
		// The index storage object is created here, but its file opens only on first use or
		// through open.
		indexStorage = new ResourceIndexMetricStorage(getStorageFileIndex(project));
	}
	
	public MetricValues getTotalValues()
	{
		return indexStorage.getTotalValues();
	}
	
	public void setTotalValues(MetricValues totalValues)
	{
		indexStorage.setTotalValues(totalValues);
	}
	
	public MetricValues getTotalValues(TranslateLanguage language)
	{
		// computeIfAbsent creates the language storage only on first use and records its code;
		// that storage opens its own file on its first call.
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).getTotalValues();
	}
	
	public void setTotalValues(TranslateLanguage language, MetricValues totalValues)
	{
		languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).setTotalValues(totalValues);
	}
	
	public MetricPercentage getTotalPercentage(TranslateLanguage language)
	{
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).getTotalPercentage();
	}
	
	public void setTotalPercentage(TranslateLanguage language, MetricPercentage totalPercentage)
	{
		languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).setTotalPercentage(totalPercentage);
	}
	
	public MetricValues getValues(IPath path)
	{
		// getResourceIdOrNew allocates an id for a path not seen before, so even this read adds to
		// the index; an empty path maps to id 0.
		long id = indexStorage.getResourceIdOrNew(path);
		MetricValues values = indexStorage.getMetricValues(id);
		if (values == null)
			return EMPTY_VALUES;
		return values;
	}
	
	public boolean isEmpty()
	{
		Map<IPath, Long> resources = indexStorage.getResources();
		// getResources returns null when the index could not be opened, and that case counts as
		// empty.
		if (Objects.isNull(resources))
			return true;
		return resources.isEmpty();
	}
	
	public boolean valuesExists(IPath path)
	{
		// An empty or root path stands for the whole project and is answered from the stored
		// totals.
		if (path.isEmpty() || path.isRoot())
		{
			return !indexStorage.getTotalValues().getValues().isEmpty();
		}
		else if (Objects.isNull(indexStorage.getResourceId(path)))
		{
			return false;
		}
		// Both lookups use getResourceId, so unlike getValues this check never allocates an id for
		// an unknown path.
		return !Objects.isNull(indexStorage.getMetricValues(indexStorage.getResourceId(path)));
	}
	
	public MetricValues getValues(IPath path, TranslateLanguage language)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		MetricValues values = languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).getMetricValues(id);
		if (values == null)
			return EMPTY_VALUES;
		return values;
	}
	
	public MetricValues putValues(IPath path, MetricValues values)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		// Replacing an existing entry also resets the index's stored total to empty.
		return indexStorage.putMetricValues(id, values);
	}
	
	public MetricValues putValues(IPath path, TranslateLanguage language, MetricValues values)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).putMetricValues(id, values);
	}
	
	public MetricValues removeValues(IPath path)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		return indexStorage.removeMetricValues(id);
	}
	
	public MetricValues removeValues(IPath path, TranslateLanguage language)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).removeMetricValues(id);
	}

	public MetricPercentage getPercentage(IPath path, TranslateLanguage language)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		MetricPercentage values = languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).getMetricPercentage(id);
		if (values == null)
			return EMPTY_PERCENTAGE;
		return values;
	}
	
	public MetricPercentage putPercentage(IPath path, TranslateLanguage language, MetricPercentage percentage)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).putMetricPercentage(id, percentage);
	}
	
	public MetricPercentage removePercentage(IPath path, TranslateLanguage language)
	{
		long id = indexStorage.getResourceIdOrNew(path);
		return languageStorages.computeIfAbsent(language.getLanguageCode(), langCode -> {
			languageCodes.add(langCode);
			File file = getStorageFileLanguage(project, language);
			return new LanguageMetricStorage(file);
		}).removeMetricPercentage(id);
	}
	
	public Iterator<IPath> resourceIterator()
	{
		// Iterates the index map's own key set rather than a copy.
		return indexStorage.getResources().keySet().iterator();
	}
	
	public void open()
	{
		// Only the index is opened here; language storages open on first use.
		indexStorage.open();
	}
	
	public void close()
	{
		// Each language storage is closed separately, so one failure is logged without skipping
		// the rest; the cache is then emptied so later calls create fresh storages.
		for (var entry : languageStorages.entrySet())
		{
			try
			{
				entry.getValue().close();
			}
			catch (Exception e)
			{
				StatPlugin.logError(e);
			}
		}
		languageStorages.clear();
		indexStorage.close();
	}
	
	public boolean delete()
	{
		for (var entry : languageStorages.entrySet())
		{
			entry.getValue().delete();
		}
		languageStorages.clear();
		
		indexStorage.delete();
		
		// Files of languages whose storages were never opened are removed here by their file name.
		for (String languageCode : languageCodes)
		{
			File file = getStorageFileLanguage(project, languageCode);
			if (file.exists())
			{
				TranslationUtils.cleanUpMabDbFiles(file);
			}
		}
		
		// Returns true whatever the individual deletions did.
		return true;
	}

	public boolean delete(TranslateLanguage language)
	{
		// An open storage is removed from the cache before its files are deleted; otherwise the
		// files are cleaned directly, and the result says whether the language file existed
		// beforehand.
		LanguageMetricStorage storage = languageStorages.get(language.getLanguageCode());
		if (storage != null)
		{
			languageStorages.remove(language.getLanguageCode());
			storage.delete();
			return true;
		}
		else
		{
			File file = getStorageFileLanguage(project, language);
			boolean result = file.exists();
			TranslationUtils.cleanUpMabDbFiles(file);
			return result;
		}
	}

	private static File getStorageFileIndex(IProject project)
	{
		// The index file is <state location>/stat/<project name>/index.db.
		IPath path = Platform.getStateLocation(StatPlugin.getDefault().getBundle());
		IPath folder = path.append(DB_FOLDER).append(project.getName());
		return folder.append(DB_FILE_NAME_INDEX).toFile();
	}
	
	private static File getStorageFileLanguage(IProject project, TranslateLanguage language)
	{
		return getStorageFileLanguage(project, language.getLanguageCode());
	}
	
	private static File getStorageFileLanguage(IProject project, String languageCode)
	{
		IPath path = Platform.getStateLocation(StatPlugin.getDefault().getBundle());
		IPath folder = path.append(DB_FOLDER).append(project.getName());
		// A language file sits beside the index as <language code>.db, for example
		// stat/<project>/en.db for the code en.
		return folder.append(languageCode + ".db").toFile(); //$NON-NLS-1$
	}

}
