/*
 * The static instance and the injector live only between start and stop: start sets them before
 * building the service, and stop clears them last. The static log helpers depend on that instance.
 * The order in start is injector, then activation, then registration, so a consumer that looks the
 * service up in the registry gets one that is already activated.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.StatisticsService;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the translation statistics plug-in. Each start builds the injector, activates
 * {@link StatisticsService} and publishes it in the OSGi service registry; stop withdraws and
 * deactivates it.
 */
public class StatPlugin extends Plugin {

    public static final String PLUGIN_ID = "com.e1c.langtool.stat"; //$NON-NLS-1$

    /**
     * Volatile, so a thread calling getDefault or log sees the instance that start stored.
     */
    private static volatile StatPlugin plugin;

    private Injector injector;

    private ServiceRegistration<StatisticsService> serviceRegistration;

    public static StatPlugin getDefault() {
        return plugin;
    }

    public static void log(IStatus status) {
        // Valid only while the bundle is started, since plugin is null before start and after
        // stop.
        plugin.getLog().log(status);
    }

    public static void logError(Throwable throwable) {
        log(createErrorStatus(throwable.getMessage(), throwable));
    }

    public static IStatus createErrorStatus(String message, Throwable throwable) {
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable);
    }

    public Injector getInjector() {
        return injector;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Both modules are given to one injector, so the service's dependencies are resolved from
        // either.
        injector = Guice.createInjector(new ExternalDependenciesModule(this), new ServiceModule());
        StatisticsService service = injector.getInstance(StatisticsService.class);
        service.activate();
        // Registered after activate, so the registry never offers a service that is not yet
        // active.
        serviceRegistration = context.registerService(StatisticsService.class, service, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        try {
            // Null when start failed before registering, in which case nothing is deactivated.
            if (serviceRegistration != null) {
                serviceRegistration.unregister();
                serviceRegistration = null;
                injector.getInstance(StatisticsService.class).deactivate();
            }
        } finally {
            injector = null;
            plugin = null;
            super.stop(context);
        }
    }
}
