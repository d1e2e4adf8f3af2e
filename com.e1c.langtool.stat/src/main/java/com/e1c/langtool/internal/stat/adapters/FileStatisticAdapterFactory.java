/*
 * Adapts a workspace file to Statistics by asking the injected StatisticsService for the provider
 * of the file's project and looking up the statistic kept under the file's project-relative path.
 * Statistics is the single adapter type this factory declares.
 */
package com.e1c.langtool.internal.stat.adapters;

import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.annotation.NonNull;

public class FileStatisticAdapterFactory implements IAdapterFactory
{
	private static final Class<?>[] CLASSES = new Class<?>[] { Statistics.class };
	private final StatisticsService statisticService;

	@Inject
	public FileStatisticAdapterFactory(StatisticsService statisticService)
	{
		this.statisticService = statisticService;
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		// A non-file adaptable, including null, fails the pattern match and yields null, which the
		// adapter contract treats as no adapter.
		if (!(adaptableObject instanceof IFile file))
		{
			return null;
		}

		if (adapterType == Statistics.class)
		{
			@NonNull
			StatisticsProvider provider = statisticService.getProvider(file.getProject());
			return adapterType.cast(provider.getStatistic(file.getProjectRelativePath()));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return CLASSES;
	}

}
