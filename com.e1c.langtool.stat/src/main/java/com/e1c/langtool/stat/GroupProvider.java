package com.e1c.langtool.stat;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Interface for group provider
 */
public interface GroupProvider {

    /**
     * Get ID GroupProvider
     * 
     * @return ID
     */
    @NonNull
    String getID();

    /**
     * Get path of resource for the given context
     * 
     * @param context - context resource
     * @param project - current project
     * @return path resource, or null
     */
    @Nullable
    IPath getPath(@NonNull Object context, @NonNull IProject project);

    /**
     * Get parent of resource
     * 
     * @param path - path of resource
     * @param project - current project
     * @return path of parent group, or null
     */
    @Nullable
    IPath getParent(@NonNull IPath path, @NonNull IProject project);

    /**
     * Get all parents of resource
     * 
     * @param path - path of resource
     * @param project - current project
     * @return list path of parent group, or an empty collection
     */
    @NonNull
    Collection<IPath> getParents(@NonNull IPath path, @NonNull IProject project);

    /**
     * Get all resources of group current resource
     * 
     * @param path - path of group
     * @param project - current project
     * @return list of resource, or an empty collection
     */
    @NonNull
    Collection<IPath> getResources(@NonNull IPath path, @NonNull IProject project);

}
