package ide.stubs;

import com.e1c.langtool.collector.ICollectingCacheManager;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the IDE's translation plug-ins: registers the four services that the statistics
 * plug-in takes from the OSGi registry, and listens to the workspace for them.
 */
public final class Activator implements BundleActivator {
	private final List<ServiceRegistration<?>> registrations = new ArrayList<>();
	private final List<IResourceChangeListener> listeners = new ArrayList<>();

	@Override
	public void start(BundleContext context) {
		TranslatingProjectManager projects = new TranslatingProjectManager();
		CollectingCacheManager cache = new CollectingCacheManager();
		TranslationStorageManager storage = new TranslationStorageManager();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (IResourceChangeListener listener : List.of(projects, cache, storage)) {
			workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
			listeners.add(listener);
		}
		registrations.add(context.registerService(ITranslatingProjectManager.class, projects, null));
		registrations.add(context.registerService(ICollectingCacheManager.class, cache, null));
		registrations.add(context.registerService(ITranslationStorageManager.class, storage, null));
		registrations.add(context.registerService(IFeatureValueCollectingService.class,
				new FeatureValueCollectingService(), null));
	}

	@Override
	public void stop(BundleContext context) {
		registrations.forEach(ServiceRegistration::unregister);
		registrations.clear();
		listeners.forEach(ResourcesPlugin.getWorkspace()::removeResourceChangeListener);
		listeners.clear();
	}

	static void log(CoreException e) {
		ILog.of(Activator.class).log(e.getStatus());
	}
}
