/*
 * Adapts a workspace folder to Statistics by resolving its project's StatisticsProvider and asking
 * it for the grouped statistic at the folder's project-relative path. Statistics is the single
 * adapter type this factory declares.
 */
package com.e1c.langtool.internal.stat.adapters;

import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Inject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.annotation.NonNull;

public class FolderStatisticAdapterFactory implements IAdapterFactory
{

	private static final Class<?>[] CLASSES = new Class<?>[] { Statistics.class };
	private final StatisticsService statisticService;

	@Inject
	public FolderStatisticAdapterFactory(StatisticsService statisticService)
	{
		this.statisticService = statisticService;
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		if (!(adaptableObject instanceof IFolder folder))
		{
			return null;
		}

		if (adapterType == Statistics.class)
		{
			@NonNull
			StatisticsProvider provider = statisticService.getProvider(folder.getProject());
			// Folders use getGroupStatistic instead of the per-file lookup, so the result covers
			// the folder's path as a group.
			return adapterType.cast(provider.getGroupStatistic(folder.getProjectRelativePath()));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return CLASSES;
	}

}
