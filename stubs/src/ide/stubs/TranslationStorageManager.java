package ide.stubs;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageValueChangeEvent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's translation storage. The translations of {@code a/b.strings} into
 * {@code de} are the lines {@code text=translation} of {@code a/b.strings.de}; adding, changing or
 * removing that file is reported to the project's listeners. A project that stops translating
 * drops its storage and listeners.
 */
final class TranslationStorageManager implements ITranslationStorageManager, IResourceChangeListener {
	private final Map<IProject, ProjectTranslationReader> readers = new ConcurrentHashMap<>();

	@Override
	public IProjectTranslationReader getTranslationReader(IProject project) {
		return readers.computeIfAbsent(project, ProjectTranslationReader::new);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(delta -> {
				IResource resource = delta.getResource();
				if (resource.getType() != IResource.FILE) {
					// A project opened or closed keeps its files.
					return (delta.getFlags() & IResourceDelta.OPEN) == 0;
				}
				if (resource.getProjectRelativePath().toString().equals(TranslatingProject.SETTINGS_FILE)
						&& !new TranslatingProject(resource.getProject()).isTranslating()) {
					// The project stopped translating: its storage goes, with its listeners. The
					// translating-project manager listens before this one and has told the plug-ins.
					readers.remove(resource.getProject());
				}
				IPath source = resource.getProjectRelativePath().removeFileExtension();
				ProjectTranslationReader reader = readers.get(resource.getProject());
				if (reader != null && TranslationUtils.SOURCE_EXTENSION.equals(source.getFileExtension())
						&& (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
					String code = resource.getFileExtension();
					TranslateLanguage language = new TranslatingProject(resource.getProject()).getInterfaceLanguages()
							.stream()
							.filter(known -> known.getLanguageCode().equals(code))
							.findFirst()
							.orElse(new TranslateLanguage(code, false));
					StorageValueChangeEvent change = new StorageValueChangeEvent(
							new ContextTranslationKey(source, null, null), language);
					reader.listeners.forEach(listener -> listener.valueChanged(change));
				}
				return true;
			});
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	private static final class ProjectTranslationReader implements IProjectTranslationReader {
		private final IProject project;
		private final List<IStorageValueChangedListener> listeners = new CopyOnWriteArrayList<>();

		ProjectTranslationReader(IProject project) {
			this.project = project;
		}

		@Override
		public String getStoredTranslation(ContextTranslationKey key, TranslateLanguage language,
				ITranslationStorageProvider.Storage.Type... types) {
			IPath location = project.getLocation();
			if (location == null) {
				return null;
			}
			File translations = location.append(key.getResourceId())
					.addFileExtension(language.getLanguageCode())
					.toFile();
			if (!translations.isFile()) {
				return null;
			}
			try {
				for (String line : Files.readAllLines(translations.toPath(), StandardCharsets.UTF_8)) {
					int separator = line.indexOf('=');
					if (separator >= 0 && line.substring(0, separator).equals(key.getText())) {
						return line.substring(separator + 1);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return null;
		}

		@Override
		public void addValueChangedListener(IStorageValueChangedListener listener) {
			listeners.add(listener);
		}
	}
}
