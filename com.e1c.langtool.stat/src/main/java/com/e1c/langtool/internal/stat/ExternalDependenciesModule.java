/*
 * Guice module that makes four interfaces from other bundles injectable. Each one is bound with
 * toService, so it resolves to a service obtained through the inherited module and not to a class
 * in this bundle. StatisticsServiceImpl receives three of these four through its constructor.
 */
package com.e1c.langtool.internal.stat;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.collector.ICollectingCacheManager;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.eclipse.core.runtime.Plugin;

/**
 * Модуль для получения внешних Guice зависимостей.
 */
public class ExternalDependenciesModule extends AbstractServiceAwareModule {

    /**
     * Конструктор.
     * 
     * @param plugin
     *            Плагин
     */
    public ExternalDependenciesModule(Plugin plugin) {
        // The inherited module keeps this plugin, and the toService bindings below are resolved
        // with it.
        super(plugin);
    }

    @Override
    protected void doConfigure() {
        bind(ITranslatingProjectManager.class).toService();
        bind(ICollectingCacheManager.class).toService();
        bind(IFeatureValueCollectingService.class).toService();
        bind(ITranslationStorageManager.class).toService();
    }

}
