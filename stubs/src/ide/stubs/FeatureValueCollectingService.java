package ide.stubs;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's text collection: each non-empty line of a {@code .strings} file is one
 * text, a model text when it starts with {@code model:}, an interface text otherwise.
 */
final class FeatureValueCollectingService implements IFeatureValueCollectingService {
	private static final String MODEL_PREFIX = "model:"; //$NON-NLS-1$

	@Override
	public void collectFile(IFile file, CollectingParameters parameters, Consumer<FeatureValue> action,
			IProgressMonitor monitor) {
		File source = file.getLocation().toFile();
		if (!source.isFile()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(source.toPath(), StandardCharsets.UTF_8)) {
				if (line.isEmpty()) {
					continue;
				}
				boolean model = line.startsWith(MODEL_PREFIX);
				if (model ? parameters.isCollectModel() : parameters.isCollectInterface()) {
					String text = model ? line.substring(MODEL_PREFIX.length()) : line;
					action.accept(new FeatureValue(new ContextTranslationKey(file.getProjectRelativePath(), text,
							model ? FeatureSettings.MODEL : FeatureSettings.INTERFACE)));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
