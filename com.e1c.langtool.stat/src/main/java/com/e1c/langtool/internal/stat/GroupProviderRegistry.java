/*
 * Reads the group providers declared under the metric computer extension point and keeps them for
 * the life of the registry. The first call to get builds the collection with double-checked
 * locking on a volatile field, and later calls return that same unmodifiable collection. Each
 * groupProvider element is instantiated from its class attribute; one that fails is logged and
 * skipped, so it does not abort the load.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.GroupProvider;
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
 * Класс для загрузки описанных посредством расширения возможных вариантов группировок.
 */
@Singleton
public class GroupProviderRegistry {

    private static final String ATT_GROUP_PROVIDER = "groupProvider"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$
    /**
     * This is the same extension point that StatisticsComputerRegistry reads; the two registries
     * tell their entries apart only by element name.
     */
    private static final String EXTENSION_POINT_ID = "com.e1c.langtool.stat.metricComputer"; //$NON-NLS-1$

    /**
     * The field is null until the first load. It is volatile so that a thread reading it non-null
     * also sees the fully built collection.
     */
    private volatile Collection<GroupProvider> providers;

    /**
     * Возвращает коллекцию зарегистрированных вариантов группировки из всех расширений плагинов.
     * 
     * @return Коллекция зарегистрированных вариантов группировки
     */
    public Collection<GroupProvider> get() {
        // Double-Checked locking
        if (this.providers == null) {
            synchronized (this) {
                // The second null check inside the lock keeps two callers that race past the first
                // check from loading twice.
                if (this.providers == null) {
                    this.providers = loadProviders();
                }
            }
        }

        return this.providers;
    }

    /**
     * Загружается зарегистрированные вариантов группировки из всех расширений плагинов.
     * 
     * @return Коллекция загруженных вариантов группировки
     */
    private Collection<GroupProvider> loadProviders() {
        Collection<GroupProvider> groupProviders = new ArrayList<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
        for (IConfigurationElement ce : config) {
            String elementName = ce.getName();
            // Elements with other names, such as computer, belong to the other registry and are
            // ignored here.
            if (elementName.equals(ATT_GROUP_PROVIDER)) {
                try {
                    // A class that is not a GroupProvider throws ClassCastException, which is
                    // caught and logged by the same handler.
                    GroupProvider provider = (GroupProvider) ce.createExecutableExtension(ATT_CLASS);
                    groupProviders.add(provider);
                } catch (Exception e) {
                    StatPlugin.getDefault().getLog().log(
                            new Status(IStatus.ERROR, "com.e1c.langtool.stat", "Couldn't instantiate extension", e)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        return Collections.unmodifiableCollection(groupProviders);
    }

}
