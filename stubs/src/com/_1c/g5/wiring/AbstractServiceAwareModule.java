package com._1c.g5.wiring;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the IDE's service wiring: a Guice module whose {@link #doConfigure()} binds types to
 * the OSGi services of other plug-ins, looked up through the plug-in's bundle context.
 */
public abstract class AbstractServiceAwareModule implements Module {

	private final Plugin plugin;
	private Binder binder;

	protected AbstractServiceAwareModule(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void configure(Binder binder) {
		this.binder = binder;
		try {
			doConfigure();
		} finally {
			this.binder = null;
		}
	}

	protected abstract void doConfigure();

	protected <T> ServiceBindingBuilder<T> bind(Class<T> type) {
		return new ServiceBindingBuilder<>(binder, type);
	}

	protected final class ServiceBindingBuilder<T> {
		private final Binder binder;
		private final Class<T> type;

		private ServiceBindingBuilder(Binder binder, Class<T> type) {
			this.binder = binder;
			this.type = type;
		}

		/**
		 * Binds the type to the OSGi service registered under its name.
		 */
		public void toService() {
			binder.bind(type).toProvider((Provider<T>) () -> {
				BundleContext context = plugin.getBundle().getBundleContext();
				ServiceReference<T> reference = context == null ? null : context.getServiceReference(type);
				T service = reference == null ? null : context.getService(reference);
				if (service == null) {
					throw new ProvisionException("No OSGi service " + type.getName()); //$NON-NLS-1$
				}
				return service;
			});
		}
	}
}
