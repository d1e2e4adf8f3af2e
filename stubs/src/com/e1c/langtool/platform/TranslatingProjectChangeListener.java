package com.e1c.langtool.platform;

/**
 * Stand-in for the IDE's listener to translating-project changes.
 */
@FunctionalInterface
public interface TranslatingProjectChangeListener {

	void projectChanged(TranslatingProjectChangeEvent event);
}
