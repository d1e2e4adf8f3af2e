/*
 * Adapts a workspace project to Statistics by asking the StatisticsService for that project's
 * provider and returning its total-value statistic. Statistics is the single adapter type this
 * factory declares.
 */
package com.e1c.langtool.internal.stat.adapters;

import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.annotation.NonNull;

public class ProjectStatisticAdapterFactory implements IAdapterFactory
{

	private static final Class<?>[] CLASSES = new Class<?>[] { Statistics.class };
	private final StatisticsService statisticService;

	@Inject
	public ProjectStatisticAdapterFactory(StatisticsService statisticService)
	{
		this.statisticService = statisticService;
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		if (!(adaptableObject instanceof IProject project))
		{
			return null;
		}

		if (adapterType == Statistics.class)
		{
			@NonNull
			StatisticsProvider provider = statisticService.getProvider(project);
			// No path is passed here: a project maps to the provider's overall total, while files
			// and folders are looked up by their project-relative path.
			return adapterType.cast(provider.getTotalValueStatistic());
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return CLASSES;
	}

}
