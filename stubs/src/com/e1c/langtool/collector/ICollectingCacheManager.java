package com.e1c.langtool.collector;

/**
 * Stand-in for the IDE's collecting cache: tells its listeners which sources changed.
 */
public interface ICollectingCacheManager {

	void addChangeListener(ICollectingCacheChangeListener listener);

	void removeChangeListener(ICollectingCacheChangeListener listener);
}
