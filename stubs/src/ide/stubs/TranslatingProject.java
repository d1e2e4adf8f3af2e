package ide.stubs;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's translating project: the languages that the project's
 * {@code langtool.properties} lists, read when the object is made.
 */
final class TranslatingProject implements ITranslatingProject {
	static final String SETTINGS_FILE = "langtool.properties"; //$NON-NLS-1$

	private final IProject project;
	private final List<TranslateLanguage> interfaceLanguages;
	private final List<TranslateLanguage> modelLanguages;

	TranslatingProject(IProject project) {
		this.project = project;
		Properties settings = new Properties();
		IPath location = project.getLocation();
		File file = location == null ? null : location.append(SETTINGS_FILE).toFile();
		if (file != null && file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				settings.load(reader);
			} catch (IOException e) {
				// An unreadable file makes the project not translating.
				settings.clear();
			}
		}
		List<String> modelCodes = codes(settings.getProperty("modelLanguages")); //$NON-NLS-1$
		this.interfaceLanguages = codes(settings.getProperty("interfaceLanguages")).stream() //$NON-NLS-1$
				.map(code -> new TranslateLanguage(code, modelCodes.contains(code)))
				.toList();
		this.modelLanguages = modelCodes.stream().map(code -> new TranslateLanguage(code, true)).toList();
	}

	private static List<String> codes(String list) {
		if (list == null) {
			return List.of();
		}
		return Arrays.stream(list.split(",")).map(String::trim).filter(code -> !code.isEmpty()).toList(); //$NON-NLS-1$
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public boolean isTranslating() {
		return !interfaceLanguages.isEmpty();
	}

	@Override
	public List<TranslateLanguage> getInterfaceLanguages() {
		return interfaceLanguages;
	}

	@Override
	public List<TranslateLanguage> getModelLanguages() {
		return modelLanguages;
	}
}
