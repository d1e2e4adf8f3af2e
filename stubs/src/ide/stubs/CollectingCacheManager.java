package ide.stubs;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.ICollectingCacheChangeListener;
import com.e1c.langtool.collector.ICollectingCacheManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's collecting cache. A {@code .strings} file added, changed or removed is
 * reported with its project-relative path; a project opened or closed with an empty path.
 */
final class CollectingCacheManager implements ICollectingCacheManager, IResourceChangeListener {
	private final List<ICollectingCacheChangeListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addChangeListener(ICollectingCacheChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ICollectingCacheChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(delta -> {
				IResource resource = delta.getResource();
				if (resource.getType() == IResource.PROJECT && (delta.getFlags() & IResourceDelta.OPEN) != 0) {
					fire(new ICollectingCacheChangeListener.Event(resource.getProject(), IPath.EMPTY));
					return false;
				}
				if (TranslationUtils.getTranslationSource(resource) != null && (delta.getKind() != IResourceDelta.CHANGED
						|| (delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
					fire(new ICollectingCacheChangeListener.Event(resource.getProject(),
							resource.getProjectRelativePath()));
				}
				return true;
			});
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	private void fire(ICollectingCacheChangeListener.Event change) {
		listeners.forEach(listener -> listener.cacheChanged(change));
	}
}
