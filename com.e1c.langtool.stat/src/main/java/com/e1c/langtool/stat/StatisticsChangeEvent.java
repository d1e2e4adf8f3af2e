package com.e1c.langtool.stat;

import com.e1c.langtool.internal.stat.PersistentStatistics;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.EventObject;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Event object for statistics change notifications.
 */
public class StatisticsChangeEvent extends EventObject {

    /**
     * A fixed serialVersionUID; changing it makes events serialized with the old value unreadable.
     */
    private static final long serialVersionUID = -7781810903191305060L;

    /**
     * Static empty statistics
     */
    private static final Statistics EMPTY = new PersistentStatistics(Map.of(), Map.of(), Map.of());

    /**
     * Indicates the type of change this event represents.
     */
    private final ChangeType  type;

    /**
     * Project relative path.
     */
    private final IPath       path;

    /**
     * Language for which the statistics are updated.
     */
    private final TranslateLanguage language;
    
    /**
     * Statistics object that holds various metric values. It may be empty if the event does not include detailed statistics data.
     */
    private final Statistics  statistics;

    /**
     * Every shorthand constructor ends in the full one. Statistics is EMPTY unless passed
     * explicitly, so it is null only when a caller passes null.
     */
    public StatisticsChangeEvent(IProject project, ChangeType type) {
        // The cast selects the language overload, since a bare null would be ambiguous between the
        // IPath, TranslateLanguage and Statistics overloads.
        this(project, type, (TranslateLanguage) null);
    }
    
    public StatisticsChangeEvent(IProject project, ChangeType type, TranslateLanguage language) {
        // This resolves to the path-and-language overload with a null path, which supplies EMPTY
        // statistics.
        this(project, type, null, language);
    }

    public StatisticsChangeEvent(IProject project, ChangeType type, Statistics statistics) {
        // This resolves to the path-and-statistics overload, so both path and language are null.
        this(project, type, null, statistics);
    }
    
    public StatisticsChangeEvent(IProject project, ChangeType type, IPath path) {
        this(project, type, path, EMPTY);
    }
    
    public StatisticsChangeEvent(IProject project, ChangeType type, IPath path, TranslateLanguage language) {
        this(project, type, path, language, EMPTY);
    }
    
    public StatisticsChangeEvent(IProject project, ChangeType type, IPath path, Statistics statistics) {
        this(project, type, path, null, statistics);
    }

    public StatisticsChangeEvent(IProject project, ChangeType type, IPath path, TranslateLanguage language, Statistics statistics) {
        // The project becomes the EventObject source. EventObject throws IllegalArgumentException
        // for a null source.
        super(project);
        this.type = type;
        this.path = path;
        this.language = language;
        this.statistics = statistics;
    }
    
    /**
     * Retrieves the project that this event is associated with.
     * 
     * @return The project associated with this event.
     */
    @NonNull
    public IProject getProject() {
        // The cast holds because every constructor takes an IProject as the source.
        return (IProject) getSource();
    }
    
    /**
     * Retrieves the type of change this event represents.
     * 
     * @return The type of change.
     */
    public @NonNull ChangeType getType() {
        return this.type;
    }
    
    /**
     * Retrieves the project relative path for this statistics change.
     * 
     * @return The project relative path to the resource with updated statistics.
     */
    @Nullable
    public IPath getPath() {
        return this.path;
    }
    
    /**
     * Retrieves the language for which the statistics were updated.
     * 
     * @return The language of the updated statistics.
     */
    @Nullable
    public TranslateLanguage getLanguage() {
        return this.language;
    }

    /**
     * Retrieves the statistics object affected by this change.
     * 
     * @return The updated statistics object.
     */
    @Nullable
    public Statistics getStatistics() {
        return this.statistics;
    }
}
