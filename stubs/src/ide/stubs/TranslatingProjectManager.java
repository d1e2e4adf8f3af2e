package ide.stubs;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslatingProjectChangeEvent;
import com.e1c.langtool.platform.TranslatingProjectChangeEvent.EventType;
import com.e1c.langtool.platform.TranslatingProjectChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's translating-project manager. It reads each project's
 * {@code langtool.properties} and reports REGISTERED when the file appears, CHANGED when it
 * changes and DEREGISTERED when it goes.
 */
final class TranslatingProjectManager implements ITranslatingProjectManager, IResourceChangeListener {
	private final List<TranslatingProjectChangeListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public ITranslatingProject getProject(IProject project) {
		return new TranslatingProject(project);
	}

	@Override
	public void addPostChangeListener(TranslatingProjectChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePostChangeListener(TranslatingProjectChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		for (IResourceDelta projectDelta : event.getDelta().getAffectedChildren()) {
			IResourceDelta settings = projectDelta.findMember(IPath.fromOSString(TranslatingProject.SETTINGS_FILE));
			// A project opened or closed keeps its files.
			if (settings == null || (projectDelta.getFlags() & IResourceDelta.OPEN) != 0) {
				continue;
			}
			EventType type = switch (settings.getKind()) {
				case IResourceDelta.ADDED -> EventType.REGISTERED;
				case IResourceDelta.REMOVED -> EventType.DEREGISTERED;
				default -> (settings.getFlags() & IResourceDelta.CONTENT) != 0 ? EventType.CHANGED : null;
			};
			if (type != null) {
				TranslatingProjectChangeEvent change = new TranslatingProjectChangeEvent(type,
						getProject((IProject) projectDelta.getResource()));
				listeners.forEach(listener -> listener.projectChanged(change));
			}
		}
	}
}
