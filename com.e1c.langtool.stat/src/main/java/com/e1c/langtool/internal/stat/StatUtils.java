/*
 * Collects the project-relative paths of files under a folder of a project that have a translation
 * source, descending into every subfolder. FolderProvider uses it to list the files that belong to
 * a folder group.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.TranslationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Общий код для модулей, работающих со статистикой перевода.
 */
public final class StatUtils {

    private StatUtils() {
        // Not instantiable
    }

    public static Collection<IPath> getResources(IPath path, IProject project) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        Collection<IPath> allFiles = new ArrayList<>();
        IContainer container = null;
        // An empty path means the whole project, whose container is fetched from the workspace
        // root by the project's name; any other path is taken as a folder of the project.
        if (path.isEmpty()) {
            container = root.getProject(project.getName());
        } else {
            container = project.getFolder(path);
        }
        if (container == null)
            return Collections.emptyList();

        recursiveFindFiles(allFiles, container);
        return allFiles;
    }

    private static void recursiveFindFiles(Collection<IPath> allFiles, IContainer container) {
        try {
            // members() fails on a container that does not exist or is not open. The error is
            // logged, and the paths found so far are kept, so the result can be partial. A failure
            // inside a subfolder only cuts short that subfolder's walk.
            for (IResource resource : container.members()) {
                // A resource counts when TranslationUtils finds a translation source for it.
                // Folders are tested as well, and a folder is still walked into whether or not it
                // was added itself.
                if (!Objects.isNull(TranslationUtils.getTranslationSource(resource))) {
                    allFiles.add(resource.getProjectRelativePath());
                }
                if (resource.getType() == IResource.FOLDER) {
                    recursiveFindFiles(allFiles, (IFolder) resource);
                }
            }
        } catch (CoreException e) {
            StatPlugin.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "com.e1c.langtool.stat", "Couldn't get members", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
