/*
 * Reads the metric computers declared under the metric computer extension point on first demand
 * and caches them for the life of the registry. get uses double-checked locking on a volatile
 * field, so concurrent first callers trigger one load and all receive the same unmodifiable
 * collection. Only computer elements are read. Each is instantiated from its class attribute, and
 * one that fails to load or is not a StatisticsComputer is logged and left out.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.StatisticsComputer;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Класс для загрузки описанных посредством расширения расчетчиков метрик.
 */
@Singleton
public class StatisticsComputerRegistry {

    private static final String ATT_COMPUTER = "computer"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$
    /**
     * GroupProviderRegistry reads the groupProvider elements of this same point.
     */
    private static final String EXTENSION_POINT_ID = "com.e1c.langtool.stat.metricComputer"; //$NON-NLS-1$

    /**
     * The field is volatile so that the unlocked first read in get sees either null or a fully
     * built collection.
     */
    private volatile Collection<StatisticsComputer> computerRegistry;

    /**
     * Возвращает коллекцию зарегистрированных расчетчиков метрик из всех расширений плагинов.
     * 
     * @return Коллекция зарегистрированных расчетчиков метрик
     */
    public Collection<StatisticsComputer> get() {
        // Double-Checked locking
        if (this.computerRegistry == null) {
            synchronized (this) {
                if (this.computerRegistry == null) {
                    // The load runs at most once per registry. If no extension is found, the empty
                    // collection is non-null, so it is cached too and the load is not tried again.
                    this.computerRegistry = loadComputerRegistry();
                }
            }
        }

        return this.computerRegistry;
    }

    /**
     * Загружается зарегистрированные расчетчики метрик из всех расширений плагинов.
     * 
     * @return Коллекция загруженных расчетчиков метрик
     */
    private Collection<StatisticsComputer> loadComputerRegistry() {
        Collection<StatisticsComputer> computers = new ArrayList<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
        for (IConfigurationElement ce : config) {
            String elementName = ce.getName();
            if (elementName.equals(ATT_COMPUTER)) {
                try {
                    // Any exception thrown while creating one entry is caught below, so the
                    // remaining elements are still loaded.
                    StatisticsComputer computer = (StatisticsComputer) ce.createExecutableExtension(ATT_CLASS);
                    computers.add(computer);
                } catch (Exception e) {
                    StatPlugin.getDefault().getLog().log(
                            new Status(IStatus.ERROR, "com.e1c.langtool.stat", "Couldn't instantiate extension", e)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        // Callers such as StatisticsServiceImpl.getMetrics iterate this collection directly, and
        // it cannot be changed through the returned view.
        return Collections.unmodifiableCollection(computers);
    }

}
