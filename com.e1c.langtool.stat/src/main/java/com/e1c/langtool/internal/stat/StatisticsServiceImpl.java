/*
 * Hands out one statistics provider and one recompute manager per project, both backed by a
 * per-project metric storage that is created only for projects being translated. activate
 * subscribes to collecting-cache changes and translating-project changes. Cache changes either
 * queue paths in the AsyncRecomputer or remove a project's statistics, and project events either
 * create a manager or drop the project's manager, provider and storage. Change listeners are kept
 * in the service and copied onto every manager, existing or new, and their presence turns on
 * automatic recomputation through a flag shared with the recomputer. deactivate closes all
 * storages and empties the caches.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.collector.ICollectingCacheChangeListener;
import com.e1c.langtool.collector.ICollectingCacheManager;
import com.e1c.langtool.internal.stat.db.ProjectMetricStorage;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslatingProjectChangeEvent;
import com.e1c.langtool.platform.TranslatingProjectChangeListener;
import com.e1c.langtool.stat.ComputerEngine;
import com.e1c.langtool.stat.GroupProvider;
import com.e1c.langtool.stat.IExporterRegistry;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.StatisticsChangeListener;
import com.e1c.langtool.stat.StatisticsComputer;
import com.e1c.langtool.stat.StatisticsManager;
import com.e1c.langtool.stat.StatisticsProvider;
import com.e1c.langtool.stat.StatisticsService;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Общая реализация сервиса статистики.
 * Создает локальный для проекта сервис статистики ({@link StatisticsProvider}).
 * Создает локальный для проекта менеджер пересчета статистики ({@link StatisticsManager}).
 */
public class StatisticsServiceImpl implements StatisticsService {

    /**
     * Returned for projects that are not being translated. It is never put into the managers map,
     * so the next call checks the project again.
     */
    private static final StatisticsManager EMPTY_MANAGER = new EmptyStatisticsManager();

    private static final StatisticsProvider EMPTY_PROVIDER = new EmptyStatisticsProvider();

    /**
     * These listeners are kept here so that every manager created later receives them too.
     */
    private final ListenerList<StatisticsChangeListener> changeListeners = new ListenerList<>();

    /**
     * These are per-project caches. Entries are created lazily by getProvider and getManager, and
     * they are removed on deregistration, when a project stops being translated, or by deactivate.
     */
    private final Map<IProject, StatisticsProvider> providers = new ConcurrentHashMap<>();
    private final Map<IProject, CompositeStatisticsManager> managers = new ConcurrentHashMap<>();
    /**
     * A project's provider and manager take their storage from this map, so both use the same
     * ProjectMetricStorage instance.
     */
    private final Map<IProject, ProjectMetricStorage> storages = new ConcurrentHashMap<>();

    private final ITranslatingProjectManager translatingProjectManager;

    private final ICollectingCacheManager collectingCacheManager;

    /**
     * Forwards the project and path of each collecting-cache event to cacheChanged.
     */
    private final ICollectingCacheChangeListener cacheChangeListener = event -> {
        cacheChanged(event.getProject(), event.getPath());
    };

    private final ITranslationStorageManager storageManager;

    private final StatisticsComputerRegistry computerRegistry;
    private final GroupProviderRegistry groupProviderRegistry;

    private final AsyncRecomputer recomputer;

    // Признак наличия слушателей статистики: пока он установлен, асинхронный пересчет
    // может запускаться автоматически
    private final AtomicBoolean autoStart = new AtomicBoolean();

    private final TranslatingProjectChangeListener projectChangeListener = this::projectChanged;
    private final IExporterRegistry exporterRegistry;

    /**
     * Создает сервис статистики.
     * 
     * @param translatingProjectManager
     *            Интерфейс управления проектами на локализации
     * @param collectingCacheManager
     *            Менеджер кэша сбора информации о переводе.
     * @param storageManager
     *            Менеджер хранилищ переводов
     * @param engine
     *            Движок расчета статистики
     * @param groupProviderRegistry
     *            Реестр вариантов группировки
     * @param computerRegistry
     *            Реестр расчетчиков метрик
     * @param exporterRegistry
     *            Реестр экспортеров статистики
     */
    @Inject
    public StatisticsServiceImpl(ITranslatingProjectManager translatingProjectManager,
            ICollectingCacheManager collectingCacheManager, ITranslationStorageManager storageManager,
            ComputerEngine engine, GroupProviderRegistry groupProviderRegistry,
            StatisticsComputerRegistry computerRegistry, IExporterRegistry exporterRegistry) {

        this.translatingProjectManager = translatingProjectManager;
        this.collectingCacheManager = collectingCacheManager;
        this.storageManager = storageManager;
        this.computerRegistry = computerRegistry;
        this.groupProviderRegistry = groupProviderRegistry;
        this.exporterRegistry = exporterRegistry;
        // The recomputer receives the autoStart object itself, so later changes made by the add
        // and remove listener methods are visible to it.
        this.recomputer = new AsyncRecomputer(this, engine, autoStart);
    }

    /**
     * Активация сервиса.
     */
    public void activate() {
        // Until activate runs, cache and project events reach neither the recomputer nor the maps;
        // deactivate removes both subscriptions again.
        this.collectingCacheManager.addChangeListener(cacheChangeListener);
        this.translatingProjectManager.addPostChangeListener(projectChangeListener);
    }

    /**
     * Деактивация сервиса.
     */
    public synchronized void deactivate() {
        this.collectingCacheManager.removeChangeListener(cacheChangeListener);
        this.translatingProjectManager.removePostChangeListener(projectChangeListener);

        // Storages are closed before the maps are cleared. A provider or manager that a caller
        // still holds keeps the storage instance that was closed here.
        for (Map.Entry<IProject, ProjectMetricStorage> entry : storages.entrySet()) {
            ProjectMetricStorage storage = entry.getValue();
            storage.close();
        }
        this.storages.clear();

        // These are the monitors that getManager and getProvider hold while creating entries, so
        // clearing waits for any creation already in progress.
        synchronized (managers) {
            this.managers.clear();
        }

        synchronized (providers) {
            this.providers.clear();
        }
    }

    // -------------------------------------------------------------------------
    // StatisticsService
    // -------------------------------------------------------------------------

    @Override
    public StatisticsProvider getProvider(IProject project) {
        // A null project gives null. A project that is not being translated gives the shared empty
        // provider, which is not cached.
        if (project == null) {
            return null;
        }

        synchronized (providers) {

            StatisticsProvider provider = providers.get(project);

            if (provider == null) {

                // computeIfAbsent stores nothing when the function returns null. A project that is
                // not being translated therefore gets no cached storage, and the test is repeated
                // on the next call.
                ProjectMetricStorage storage = storages.computeIfAbsent(project, (k) -> {
                    @NonNull
                    ITranslatingProject translating = translatingProjectManager.getProject(k);
                    // Only a translating project gets a storage, and that storage is created with
                    // the project's interface languages.
                    if (translating.isTranslating())
                        return new ProjectMetricStorage(k, translating.getInterfaceLanguages());

                    return null;
                });

                if (storage == null)
                    return EMPTY_PROVIDER;

                // A provider is cached only after a storage exists, so the empty provider never
                // enters the map.
                provider = new CompositeStatisticsProvider(project, storage, this);
                providers.put(project, provider);
            }

            return provider;
        }
    }

    @Override
    public void addStatisticChangeListener(StatisticsChangeListener l) {
        // Added to the service list as well as to every existing manager, so managers created
        // later subscribe it too. Both happen under the monitor that guards manager creation.
        synchronized (managers) {
            this.changeListeners.add(l);

            // Подписываем слушателя на все уже созданные менеджеры проектов
            for (Map.Entry<IProject, CompositeStatisticsManager> entry : managers.entrySet()) {
                entry.getValue().addStatisticChangeListener(l);
            }
        }

        // Any listener turns automatic recomputation on and asks the recomputer to schedule a run
        // at once.
        autoStart.set(true);
        recomputer.scheduleCompute();
    }

    @Override
    public void removeStatisticChangeListener(StatisticsChangeListener l) {
        synchronized (managers) {
            this.changeListeners.remove(l);

            // Отписываем слушателя от всех менеджеров проектов
            for (Map.Entry<IProject, CompositeStatisticsManager> entry : managers.entrySet()) {
                entry.getValue().removeStatisticChangeListener(l);
            }
        }

        // Automatic recomputation is turned off only once the last listener is gone; removing one
        // of several listeners leaves it on.
        if (changeListeners.isEmpty()) {
            autoStart.set(false);
        }
    }

    @Override
    public StatisticsManager getManager(IProject project) {
        // As with getProvider, a null project gives null, and a project that is not being
        // translated gives the uncached empty manager.
        if (project == null) {
            return null;
        }

        synchronized (managers) {
            CompositeStatisticsManager manager = managers.get(project);

            if (manager == null) {

                // This creates storage the same way getProvider does. ConcurrentHashMap runs the
                // function at most once per key at a time, so whichever method runs first creates
                // the storage and the other reuses it.
                ProjectMetricStorage storage = storages.computeIfAbsent(project, (k) -> {
                    @NonNull
                    ITranslatingProject translating = translatingProjectManager.getProject(k);
                    if (translating.isTranslating())
                        return new ProjectMetricStorage(k, translating.getInterfaceLanguages());

                    return null;
                });

                if (storage == null)
                    return EMPTY_MANAGER;

                // The manager shares the service-wide recomputer and exporter registry, so
                // recomputation and export for every project go through the same components.
                manager = new CompositeStatisticsManager(project, storage, this, translatingProjectManager, storageManager,
                        recomputer, exporterRegistry);

                // Listeners are copied before the manager is put into the map. Because
                // addStatisticChangeListener holds the same monitor, a listener added at any
                // moment reaches either this copy or its loop over existing managers, so no
                // manager misses it.
                for (StatisticsChangeListener l : changeListeners) {
                    manager.addStatisticChangeListener(l);
                }

                managers.put(project, manager);
            }

            return manager;
        }
    }

    @Override
    public Collection<Metric> getMetrics() {
        // A new list is built on each call, with one metric per registered computer in registry
        // order; two computers that report the same metric both appear.
        Collection<Metric> metrics = new ArrayList<>();
        for (StatisticsComputer computer : computerRegistry.get()) {
            metrics.add(computer.getMetric());
        }
        return metrics;
    }

    @Override
    public @NonNull Collection<GroupProvider> getGroupProviders() {
        return groupProviderRegistry.get();
    }

    // -------------------------------------------------------------------------
    // Listener methods
    // -------------------------------------------------------------------------

    private void cacheChanged(IProject project, IPath path) {

        if (project == null)
            return;

        // A null, empty or root path means the whole project changed, so its statistics are
        // removed instead of recomputed. For src/Module.bsl only that one path is queued.
        boolean fullProject = (path == null) || path.isEmpty() || path.isRoot();

        if (fullProject) {
            recomputer.startRemoveStatistic(project);
        } else {
            recomputer.addToQueue(project, path);

            // The queued path gets a run scheduled here only when listeners exist; with none, it
            // is added to the queue and nothing is scheduled.
            if (!changeListeners.isEmpty()) {
                recomputer.scheduleCompute();
            }
        }

    }

    /**
     * Обработчик изменения состава управляемых проектов.
     * 
     * @param event
     *            Событие описывающее изменение
     */
    private void projectChanged(TranslatingProjectChangeEvent event) {
        TranslatingProjectChangeEvent.EventType type = event.getType();

        IProject project = event.getProject().getProject();

        // && binds tighter than ||, so a REGISTERED event always creates a manager, while a
        // CHANGED event creates one only if the project is still translating.
        if (type == TranslatingProjectChangeEvent.EventType.REGISTERED
                || type == TranslatingProjectChangeEvent.EventType.CHANGED && event.getProject().isTranslating()) {
            // В данном конкретном случае, нам нет смысла продолжать, мы просто создаем менеджер
            getManager(project);
        } else if (type == TranslatingProjectChangeEvent.EventType.DEREGISTERED) {
            // Просим менеджера удалить статистику
            StatisticsManager manager = getManager(project);
            manager.removeStatistic();
            // Удалить хранилище
            ProjectMetricStorage storage = storages.get(project);
            if (storage != null) {
                storage.delete();
            }
            storages.remove(project);

            synchronized (managers) {
                managers.remove(project);
            }

            synchronized (providers) {
                providers.remove(project);
            }
        } else if (type == TranslatingProjectChangeEvent.EventType.CHANGED && !event.getProject().isTranslating()) {

            synchronized (managers) {
                StatisticsManager manager = managers.remove(project);
                if (manager != null) {
                    manager.removeStatistic();
                }
            }
            // Удалить хранилище
            ProjectMetricStorage storage = storages.get(project);
            if (storage != null) {
                storage.delete();
            }
            storages.remove(project);

            synchronized (providers) {
                providers.remove(project);
            }

        }
    }

}
