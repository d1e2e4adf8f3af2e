/*
 * Groups statistics by workspace folder. A folder group is identified by its project-relative
 * path, where the empty path stands for the project itself. Parents are found by walking up the
 * container chain, and the files of a group are gathered by StatUtils.getResources.
 */
package com.e1c.langtool.internal.stat;

import com.e1c.langtool.stat.GroupProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Группировка по папке.
 */
public final class FolderProvider implements GroupProvider {

    private static final String ID_GROUP = "folder-group"; //$NON-NLS-1$

    @Override
    public String getID() {
        return ID_GROUP;
    }

    @Override
    public IPath getPath(@NonNull Object group, IProject project) {
        if (group instanceof IFolder)
            return ((IFolder) group).getProjectRelativePath();
        return null;
    }

    @Override
    public Collection<IPath> getParents(IPath path, IProject project) {
        Collection<IPath> collection = new ArrayList<>();
        IPath parent = getParent(path, project);
        // The walk stops at null or at the empty path, so the project level itself is never
        // listed. For a/b/c.bsl the result is a/b, then a, and then the project's empty path ends
        // the loop.
        while (!Objects.isNull(parent) && !parent.isEmpty()) {
            collection.add(parent);
            parent = getParent(parent, project);
        }
        return collection;
    }

    @Override
    public IPath getParent(IPath path, IProject project) {
        IContainer parent = null;
        if (!path.isEmpty()) {
            // The path is turned into a file handle only to reach its parent container; the
            // resource does not need to exist for the handle to be built.
            parent = project.getFile(path).getParent();
        }
        // An empty input path leaves parent null and returns null, which also ends the loop in
        // getParents.
        if (parent == null)
            return null;

        return parent.getProjectRelativePath();
    }

    @Override
    public Collection<IPath> getResources(IPath path, IProject project) {
        return StatUtils.getResources(path, project);
    }
}
