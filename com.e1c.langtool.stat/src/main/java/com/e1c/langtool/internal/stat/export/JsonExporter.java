/*
 * Builds a whole JSON document in memory and writes it as pretty-printed UTF-8 text. The root
 * object holds a single Data array whose elements each have Path, Language and a Metrics object
 * keyed by metric title. Each metric entry holds SourceValue, TranslatedValue and Percentage.
 * Resource elements come first, sorted by path through sortStatisticsByPath, one per resource and
 * language. One Total element per language follows, built from the provider's total statistics.
 */
package com.e1c.langtool.internal.stat.export;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.stat.FormatterUtil;
import com.e1c.langtool.stat.IStatisticsExporter;
import com.e1c.langtool.stat.Metric;
import com.e1c.langtool.stat.Statistics;
import com.e1c.langtool.stat.StatisticsProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class JsonExporter implements IStatisticsExporter {
    @Override
    public void export(Path path, StatisticsProvider statisticsProvider, Collection<TranslateLanguage> languages,
            Collection<Metric> metrics) throws IOException {
        // The file is opened, and an existing file's contents replaced, before any JSON is built.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(path.toString()), StandardCharsets.UTF_8))) {
            // Pretty printing only adds indentation and line breaks; it does not change the
            // content.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonObject rootObject = new JsonObject();
            JsonArray dataArray = new JsonArray();

            List<Pair<IPath, Statistics>> sortedPairs = sortStatisticsByPath(statisticsProvider.statisticsIterator());
            for (Pair<IPath, Statistics> pair : sortedPairs) {
                IPath resourcePath = pair.getKey();
                Statistics statistics = pair.getValue();
                // Each resource gives one element per language, so 3 resources and 2 languages
                // give 6 elements before the totals.
                for (TranslateLanguage language : languages) {
                    JsonObject dataObject = new JsonObject();
                    dataObject.addProperty("Path", resourcePath.toString()); //$NON-NLS-1$
                    dataObject.addProperty("Language", language.getName()); //$NON-NLS-1$

                    JsonObject metricsObject = new JsonObject();
                    for (Metric metric : metrics) {
                        int sourceValue = statistics.getMetricValue(metric);
                        int translatedValue = statistics.getMetricValue(metric, language);
                        float percentTranslatedValue = statistics.getMetricPercentage(metric, language);

                        JsonObject metricObject = new JsonObject();
                        metricObject.addProperty("SourceValue", sourceValue); //$NON-NLS-1$
                        metricObject.addProperty("TranslatedValue", translatedValue); //$NON-NLS-1$
                        // The counts are stored as JSON numbers, while Percentage is stored as the
                        // string returned by FormatterUtil.format.
                        metricObject.addProperty("Percentage", FormatterUtil.format(percentTranslatedValue)); //$NON-NLS-1$
                        // Entries are keyed by metric title, and adding an existing key to a
                        // JsonObject replaces it, so metrics that share a title leave only the
                        // last one.
                        metricsObject.add(metric.getTitle(), metricObject);
                    }
                    dataObject.add("Metrics", metricsObject); //$NON-NLS-1$
                    dataArray.add(dataObject);
                }
            }

            // Generate data for the Total row
            for (TranslateLanguage language : languages) {
                JsonObject totalObject = new JsonObject();
                // Total elements carry the literal Path value Total and follow every resource
                // element in the array.
                totalObject.addProperty("Path", "Total"); //$NON-NLS-1$ //$NON-NLS-2$
                totalObject.addProperty("Language", language.getName()); //$NON-NLS-1$

                JsonObject totalMetricsObject = new JsonObject();
                for (Metric metric : metrics) {
                    // The provider's total statistics are requested again for each value rather
                    // than held in a local variable.
                    int sourceValue = statisticsProvider.getTotalValueStatistic().getMetricValue(metric);
                    int translatedValue = statisticsProvider.getTotalValueStatistic().getMetricValue(metric, language);
                    float percentTranslatedValue = statisticsProvider.getTotalValueStatistic().getMetricPercentage(metric, language);

                    JsonObject metricObject = new JsonObject();
                    metricObject.addProperty("SourceValue", sourceValue); //$NON-NLS-1$
                    metricObject.addProperty("TranslatedValue", translatedValue); //$NON-NLS-1$
                    metricObject.addProperty("Percentage", FormatterUtil.format(percentTranslatedValue)); //$NON-NLS-1$
                    totalMetricsObject.add(metric.getTitle(), metricObject);
                }
                totalObject.add("Metrics", totalMetricsObject); //$NON-NLS-1$
                dataArray.add(totalObject);
            }

            rootObject.add("Data", dataArray); //$NON-NLS-1$

            // Convert the entire JSON object to a string
            String jsonString = gson.toJson(rootObject);

            // Write to a file
            writer.write(jsonString);
        }
    }
}
