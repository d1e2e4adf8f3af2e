package com._1c.g5.wiring;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Stand-in for the IDE's service wiring: creates the class named after ':' in a plugin.xml
 * {@code class} attribute through the plug-in's injector, so that its {@code @Inject} members are
 * filled.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
		implements IExecutableExtensionFactory, IExecutableExtension {

	private String className;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// The registry hands on the text after ':' as data.
		className = data instanceof String ? ((String) data).trim() : null;
	}

	@Override
	public Object create() throws CoreException {
		Bundle bundle = getBundle();
		try {
			return getInjector().getInstance(bundle.loadClass(className));
		} catch (ClassNotFoundException | RuntimeException e) {
			throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(),
					"Cannot create " + className, e)); //$NON-NLS-1$
		}
	}

	protected abstract Bundle getBundle();

	protected abstract Injector getInjector();
}
