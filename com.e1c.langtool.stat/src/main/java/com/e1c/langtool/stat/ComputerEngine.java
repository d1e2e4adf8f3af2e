/*
 * Declares the computation entry points for a project's statistics: the whole project, a single
 * resource path, that path's parent groups, a group path, and the project total. Every call takes
 * a progress monitor and returns a non-null IStatus for its outcome.
 */
package com.e1c.langtool.stat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.annotation.NonNull;

public interface ComputerEngine {

    @NonNull IStatus compute(@NonNull IProject project, @NonNull IProgressMonitor monitor);

    @NonNull IStatus computeResource(@NonNull IProject project, @NonNull IPath path, @NonNull IProgressMonitor monitor);

    @NonNull IStatus computeParents(@NonNull IProject project, @NonNull IPath path, @NonNull IProgressMonitor monitor);

    @NonNull IStatus computeGroup(@NonNull IProject project, @NonNull IPath path, @NonNull IProgressMonitor monitor);

    @NonNull IStatus computeTotalValue(@NonNull IProject project, @NonNull IProgressMonitor monitor);

}
