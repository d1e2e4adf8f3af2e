package com.e1c.langtool.stat;

import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Interface for metric statistics, which provides basic information about the metric such as its ID, title, description and grouping rule.
 */
public interface Metric {
    
    /**
     * Retrieves the unique identifier for the metric.
     *
     * @return Metric ID.
     */
    @NonNull
    String getID();
    
    /**
     * Retrieves the title of the metric.
     *
     * @return Metric title.
     */
    @NonNull
    String getTitle();
    
    /**
     * Retrieves the description of the metric.
     *
     * @return Metric description.
     */
    @NonNull
    String getDescription();
    
    /**
     * Retrieves the grouping rule used to aggregate data for this metric.
     * The grouping rule defines how individual data points are combined into a single metric value.
     * For example, summation, averaging, or other aggregation methods can be applied.
     * 
     * @return The grouping rule for this metric.
     */
    @NonNull
    GroupingRule getGroupingRule();
    
    /**
     * Checks if the metric is applicable to the given translate language. This can be used to filter out metrics that are not relevant or meaningful for a specific language.
     * 
     * @param language - The translate language to check for applicability.
     * @return {@code true} if the metric is applicable; {@code false} otherwise.
     */
    default boolean isApplicable(@NonNull TranslateLanguage language) {
        // By default a metric applies to every language. The exporters shown here do not consult
        // this check and write every requested metric for every requested language.
        return true;
    }
}
