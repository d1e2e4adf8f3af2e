package com.e1c.langtool.stat;

import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.jdt.annotation.NonNull;

/**
 * The overload without a language gives the base value, and the overload with a language gives the
 * translated value. The exporters write them as the source and translation columns next to
 * getMetricPercentage.
 */
public interface Statistics {

    /**
     * Returns the value of the specified metric for the given translation language. This can be used to retrieve metric values after statistics calculation.
     *
     * @param metric            - The metric to retrieve.
     * @param translateLanguage - The translation language for which the metric value is requested.
     * @return The value of the metric for the specified language.
     */
    int getMetricValue(@NonNull Metric metric, @NonNull TranslateLanguage translateLanguage);

    /**
     * Returns the calculated metric value for the specified translation language in percentage format. This is useful for visualizing the relative metric data.
     *
     * @param metric            - The metric for which the value is requested.
     * @param translateLanguage - The translation language for which the metric value is requested.
     * @return The calculated metric value in percentage format.
     */
    float getMetricPercentage(@NonNull Metric metric, @NonNull TranslateLanguage translateLanguage);

    /**
     * Returns the base value of the specified metric.
     *
     * @param metric - The metric to retrieve.
     * @return Base the value of the metric.
     */
    int getMetricValue(@NonNull Metric metric);

}
